/*
 * Completes a login that starts in the game hall. handleMessage takes what 2 with a Bundle; known
 * error codes end in a toast, and otherwise the openid and the A8 data are stored on the Tencent
 * and OpenApiSdk singletons. doGetNewAccessTokenInfo then shows a spinner and posts the login
 * parameters asynchronously. The reply reaches aLoginHandler, which routes to loginSuccess or
 * loginFailure. Both of those dismiss the shared static dialog, update the stored openid/openkey
 * and call the forwarded SdkCallbackHandler.
 */
package com.tq.tencent.android.sdk.receiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tq.tencent.android.sdk.Domain;
import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.common.OpSdkParams;
import com.tq.tencent.android.sdk.communicator.AsyncHttpConnection;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.sdk.R;

import java.util.HashMap;

/**
 * 接受游戏厅handler
 */
public class ReceiverGameHallHandler extends Handler {
    private SdkCallbackHandler ForWardSdkHandler = null;

    public ReceiverGameHallHandler(SdkCallbackHandler sdkHandler) {
        ForWardSdkHandler = sdkHandler;
    }

    public void handleMessage(Message msg) {
        int result = msg.what;
        Logger.debug("on ReceiverGameHallHandler, msg.what:" + result);
        switch (result) {
            case 2: {
                // 【游戏厅登录ok】
                Bundle iBundle = (Bundle) msg.obj;
                // A missing RESULT_ID reads as -1, which handleError treats as an error, so a
                // Bundle without that key shows a toast and ends the login here.
                int iResultID = iBundle.getInt("RESULT_ID", -1);
                if (handleError(iResultID)) {
                    Logger.error("ReceiverHandler iReslutID indicate some erro happened..");
                    break;
                }
                String strUserID = iBundle.getString("STARTGAME_USERID"); // 得到登录的openid用户帐号
                Tencent.getInstance().setOpenId(strUserID);

                byte[] aucA8Info = iBundle.getByteArray("HALL_MSF_D3A_ST");
                byte[] encryptA8AuthData = iBundle.getByteArray("HALL_encryptA8AuthData");
                // The stored value is the hex of the first array, a '#', then the hex of the
                // second; getA8Info returns it below, and it is posted as a8info.
                OpenApiSdk.getInstance().setA8Info("1", CommonUtil.bytes2HexString(aucA8Info) + "#" + CommonUtil.bytes2HexString(encryptA8AuthData));
                if (ForWardSdkHandler != null) {
                    // 向后台发送通知登录成功
                    doGetNewAccessTokenInfo(ForWardSdkHandler, OpenApiSdk.getInstance().getA8Info(), Tencent.getInstance().getOpenId());
                } else {
                    Logger.error("on ReceiverGameHallHandler.handleMessage erro!! msg: 传入的转发handler为空，请检查....");
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Created when this object is constructed; the no-argument Handler constructor binds to that
     * thread's Looper. Message 1 means the request failed, 2 means a reply arrived, and 3 means a
     * failed reply; for 2 and 3, msg.obj is a String array holding the status code text followed
     * by the body.
     */
    Handler aLoginHandler = new Handler() {

        public void handleMessage(Message msg) {
            String[] result = null;
            Integer httpCode = 0;
            switch (msg.what) {
                case 1://请求异常
                {
                    loginFailure(new SdkCallException(-1, -1, "请求异常"));
                }
                break;
                case 2://成功
                {
                    try {
                        result = (String[]) msg.obj;
                        // For "200"/"201" with a non-empty body the login succeeds; any other code
                        // goes to parseErrRsp. A one-element array such as ["500"] throws when
                        // result[1] is read and ends in the -1 failure. A non-numeric code fails
                        // the same way. An empty array reaches neither callback.
                        if (result.length > 0) {
                            httpCode = Integer.valueOf(result[0]);
                            if ((httpCode == 200 || httpCode == 201) && !TextUtils.isEmpty(result[1])) {
                                loginSuccess(result[1], httpCode);
                            } else {
                                loginFailure(CommonUtil.parseErrRsp(httpCode, result[1]));
                            }
                        }
                    } catch (Exception e) {
                        loginFailure(new SdkCallException(-1, -1, "请求异常"));
                    }
                }
                break;
                case 3://失败
                {
                    try {
                        result = (String[]) msg.obj;
                        if (result.length > 0) {
                            // A non-numeric code throws here and ends in the 401 failure from the
                            // catch below.
                            httpCode = Integer.valueOf(result[0]);
                            // A one-element array, like an empty one, fails with 401.
                            if (result != null && result.length >= 2) {
                                loginFailure(CommonUtil.parseErrRsp(httpCode, result[1]));
                            } else {
                                loginFailure(new SdkCallException(401, -1, "请求异常"));
                            }
                        } else {
                            loginFailure(new SdkCallException(401, -1, "请求异常"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loginFailure(new SdkCallException(401, -1, "请求异常"));
                    }
                }
                break;
                // Other message codes are ignored, and the dialog is left as it is.
                default: {
                }
                break;
            }

        }
    };

    /**
     * Static, so one dialog serves every instance of this class. It is nulled when a login ends, so
     * the next login builds a new one.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * uin is only checked for emptiness; the openid that is sent is read again from the Tencent
     * singleton. Returning early on empty input leaves no dialog shown and calls neither callback.
     */
    public void doGetNewAccessTokenInfo(SdkCallbackHandler h, final String a8Info, final String uin) {
        if (h == null) {
            throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
        }
        if (TextUtils.isEmpty(a8Info) || TextUtils.isEmpty(uin)) {
            Logger.error("on doGetNewAccessTokenInfo error, [a8Info,uin] at least is empty !!");
            return;
        }

        // The lt, tt and platformid values are fixed literals for this login path; only appid,
        // a8info, openid, chid and gt vary.
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("appid", AppInfoConfig.getAppId());
        mapParams.put("lt", "4");
        mapParams.put("a8info", a8Info);
        mapParams.put("openid", Tencent.getInstance().getOpenId());
        mapParams.put("tt", "0");
        mapParams.put("platformid", "1003");
        mapParams.put("chid",Tencent.getInstance().getCommonChId());
        mapParams.put("gt", AppInfoConfig.getLONG_CONNECT_TYPE() + "");

        try {
            // The dialog is built only for an Activity context. With any other context and no
            // earlier dialog, mProgressDialog is null, isShowing throws, and the catch shows a
            // toast instead of a spinner.
            if (Tencent.getContext() instanceof Activity) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(Tencent.getContext());
                    mProgressDialog.setMessage(Tencent.getContext().getString(R.string.sdk_logining));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
            }
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } catch (Exception e) {
            CommonUtil.showWaningToast(Tencent.getContext(), Tencent.getContext().getString(R.string.sdk_logining));
        }
        // The post returns at once; the outcome arrives later as a message to aLoginHandler.
        new AsyncHttpConnection(aLoginHandler).post(Domain.getQQHallApiEndpoint() + OpenApiSdk.URL_LOGIN, CommonUtil.generateQueryString(mapParams));

    }

    /**
     * @param strRspCnt
     * @param status 请求成功 解析数据并回调
     */
    private void loginSuccess(String strRspCnt, int status) {
        // 去除ProgressBar
        try {
            dismissLoadingDialog();
        } catch (Exception e) {
        }
        if (ForWardSdkHandler != null) {
            OpSdkParams oParameters = CommonUtil.getParameters(strRspCnt);
            String openId = oParameters.getValue("openid");
            String openKey = oParameters.getValue("openkey");
            //将openid、openkey存入单例中
            Tencent.getInstance().setOpenKeyAndOpenId(openKey, openId);
            ForWardSdkHandler.onSuccess("login_succ", 12);
        } else {
            Logger.error("on ReceiverGameHallHandler.handleMessage.login succ..");
        }
    }

    private void loginFailure(SdkCallException exp) {
        // 去除ProgressBar
        try {
            // Any exception from dismissing is swallowed so that the callback below still runs.
            dismissLoadingDialog();
        } catch (Exception e) {
        }

        if (ForWardSdkHandler != null) {
            //清除缓存失败时
            Tencent.getInstance().setOpenKeyAndOpenId("", "");
            ForWardSdkHandler.onFailure(exp);
        } else {
            Logger.error("on ReceiverGameHallHandler.handleMessage.login fail..");
        }
    }

    /**
     * @param iReslutID 处理错误信息的范围: -1,2~4,401,404,500,1000~1002; 其他返回false
     */
    private boolean handleError(int iReslutID) {
        // Returns true after showing a toast with the code appended, for example 404 gives
        // "没有数据，请重试(404)". Codes outside the listed set, such as 0 or 1, return false with no
        // toast, and the login continues.
        String errStr = null;
        switch (iReslutID) {

            case 1002:
                errStr = "请求参数不合法，请重试";
                break;
            case 2:
                errStr = "游戏ID错误";
                break;
            case 3:
                errStr = "COMSUMERKEY异常，请检查";
                break;
            case 4:
                errStr = "COMSUMERSECRET异常，请检查";
                break;
            case -1:
                errStr = "未知错误，请重试";
                break;
            case 1000:
                errStr = "请求超时，请重试";
                break;
            // 网络异常
            case 1001:
                errStr = "网络异常，请稍后再试";
                break;
            case 401:
                errStr = "签名验证错误，请重试";
                break;
            case 404:
                errStr = "没有数据，请重试";
                break;
            case 500:
                errStr = "内部错误，请重试";
                break;
            default:
                return false;
        }
        errStr += "(" + iReslutID + ")";
        CommonUtil.showWaningToast(Tencent.getContext(), errStr);
        return true;
    }

    /**
     * The field is nulled whether or not the dialog is still showing, so a dialog cancelled or never
     * shown does not keep its Activity for the next login.
     */
    private void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }


}
