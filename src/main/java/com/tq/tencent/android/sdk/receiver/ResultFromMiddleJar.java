/*
 * Relays login events from the Sdk2OpenSns jar to the forwarded SdkCallbackHandler. what 10 asks
 * the jar to start a login. what 11 parses the base login string into os, st and md5uin on
 * Tencent's mOauth and then calls requestOpenKeyWithOS, which shows a spinner and posts those
 * values. The reply reaches aLoginHandler, which calls loginSuccess or loginFailure; these dismiss
 * the static dialog, set or clear the stored openid/openkey and notify the caller. Codes -9001, 0,
 * -1 and any other value fail at once with fixed codes.
 */
package com.tq.tencent.android.sdk.receiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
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
 * 外层jar为通知结果而写的handler
 */
public class ResultFromMiddleJar extends Handler {
    /**
     * Static, so it is shared by every instance of this class, and it is a separate field from
     * ReceiverGameHallHandler's dialog.
     */
    private static ProgressDialog mProgressDialog;
    private SdkCallbackHandler ForWardSdkHandler = null;

    public ResultFromMiddleJar(SdkCallbackHandler sdkHandler) {
        ForWardSdkHandler = sdkHandler;
    }

    public void handleMessage(Message msg) {
        int result = msg.what;
        Logger.debug("on ResultFromMiddleJar msg.what:" + result);
        switch (result) {
            // 调用登录
            case 10: {
                Sdk2OpenSns.getInstance().requestLogin();
            }
            break;
            case 11: {
                // The three values must be stored on mOauth before requestOpenKeyWithOS, which
                // reads them back from there to build the request.
                String baseString = Tencent.getInstance().mOauth.getBaseLoginString();
                OpSdkParams oParams = CommonUtil.getParameters(baseString);

                Tencent.getInstance().mOauth.setOs(oParams.getValue("os"));
                Tencent.getInstance().mOauth.setSt(oParams.getValue("st"));
                Tencent.getInstance().mOauth.setMd5Uin(oParams.getValue("md5uin"));
                requestOpenKeyWithOS();
            }
            break;

            //登录结果通知
            case -9001:{
                if (ForWardSdkHandler != null) {
                    ForWardSdkHandler.onFailure(new SdkCallException(-9001, -9001, "login_network_error"));
                } else {
                    Logger.error("on ResultFromMiddleJar.handleMessage.loginnetworkerror..");
                }
            }break;
            case 0:{
                if (ForWardSdkHandler != null) {
                    ForWardSdkHandler.onFailure(new SdkCallException(0, 0, "login_exception"));
                } else {
                    Logger.error("on ResultFromMiddleJar.handleMessage.loginexception..");
                }
            }break;
            // -1 and any code not listed above share this branch and all report
            // "login_gettokenErro".
            case -1:
            default: {
                if (ForWardSdkHandler != null) {
                    ForWardSdkHandler.onFailure(new SdkCallException(-1, -1, "login_gettokenErro"));
                } else {
                    Logger.error("on ResultFromMiddleJar.handleMessage.login get token fail..");
                }
            }
            break;
        }
    }


    /**
     * 发送网络请求，执行登录操作
     */
    public void requestOpenKeyWithOS() {
        // Unlike the game-hall path, platformid comes from mOauth rather than a literal.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("st", Tencent.getInstance().mOauth.getSt());
        params.put("os", Tencent.getInstance().mOauth.getOs());
        params.put("md5uin", Tencent.getInstance().mOauth.getMd5Uin());
        params.put("tt", "0");
        params.put("lt", "7");
        params.put("appid", AppInfoConfig.getAppId());
        params.put("chid", Tencent.getInstance().getCommonChId());
        params.put("platformid", Tencent.getInstance().mOauth.getPlatformId());
        try {
            // A non-Activity context with no earlier dialog leaves the field null, so isShowing
            // throws and a toast is shown instead.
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

        // Asynchronous; the result comes back as a message to aLoginHandler.
        new AsyncHttpConnection(aLoginHandler).post(Domain.getQQHallApiEndpoint() + OpenApiSdk.URL_LOGIN, CommonUtil.generateQueryString(params));
    }

    /**
     * Bound to the Looper of the thread that constructs this object; codes 1, 2 and 3 and the
     * String array layout are handled as in the game-hall login.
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
                        // A one-element array or a non-numeric code throws inside the try and ends
                        // in the -1 failure; an empty array reaches neither callback.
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
                        // result[0] is read without a length check, so an empty array or a null
                        // obj throws and ends in the 401 failure from the catch.
                        httpCode = Integer.valueOf(result[0]);
                        if (result != null && result.length >= 2) {
                            loginFailure(CommonUtil.parseErrRsp(httpCode, result[1]));
                        } else {
                            loginFailure(new SdkCallException(401, -1, "请求异常"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginFailure(new SdkCallException(401, -1, "请求异常"));
                    }
                }
                break;
                default: {
                }
                break;
            }

        }
    };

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
            // openid and openkey are stored before onSuccess so that the callback can read them.
            OpSdkParams oParameters = CommonUtil.getParameters(strRspCnt);
            String openId = oParameters.getValue("openid");
            String openKey = oParameters.getValue("openkey");
            //将openid、openkey存入单例中
            Tencent.getInstance().setOpenKeyAndOpenId(openKey, openId);
            ForWardSdkHandler.onSuccess("login_succ", 12);
        } else {
            Logger.error("on ResultFromMiddleJar.handleMessage.login succ..");
        }
    }

    private void loginFailure(SdkCallException exp) {
        // 去除ProgressBar
        try {
            dismissLoadingDialog();
        } catch (Exception e) {
        }

        if (ForWardSdkHandler != null) {
            //清除缓存失败时
            Tencent.getInstance().setOpenKeyAndOpenId("", "");
            ForWardSdkHandler.onFailure(exp);
        } else {
            Logger.error("on ResultFromMiddleJar.handleMessage.login fail..");
        }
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
