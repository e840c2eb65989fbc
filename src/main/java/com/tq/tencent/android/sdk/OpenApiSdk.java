/*
 * Wraps a platform's open API for a game client: it starts login through a separate login app,
 * sends API requests, and stores a few local settings. Login work is handed to Sdk2OpenSns, and
 * its results come back through a ResultFromMiddleJar built around the caller's
 * SdkCallbackHandler. Most request methods fill a string map and pass it with an action path to
 * Tencent.getInstance().httpAsynSend. The endpoint comes from Domain, and isQzone picks between
 * paired action paths using the platform id in the shared Tencent.mOauth. setPlatformFromIntent
 * writes that id, so it should run before any method that calls isQzone.
 */
package com.tq.tencent.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.receiver.ResultFromMiddleJar;
import com.tq.tencent.android.sdk.viewutil.OpenAppInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;
import com.tq.tencent.sdk.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenApiSdk {

    /**
     * Lazily created single instance, shared by all callers that go through getInstance.
     */
    private static OpenApiSdk mInstance = null;
    private OpenAppInfo openAppInfo;

    /**
     * Creates the instance on the first call and returns the same object on every later call; the
     * check and the assignment are not synchronized.
     */
    public static OpenApiSdk getInstance() {
        if (mInstance == null) {
            mInstance = new OpenApiSdk();
        }
        return mInstance;
    }

    /**
     * log 相关接口配置
     **/
    public void doLoginFromLogger(SdkCallbackHandler sdkHandler) {
        // The setup steps below must happen before requestLogin: init passes the context, package,
        // version, orientation, OAuth holder and environment flag, the receiver is registered, and
        // the result handler is set so the login result can reach sdkHandler.
        Sdk2OpenSns sdk2OpenSns = Sdk2OpenSns.getInstance();
        //设置登录器登录信息
        sdk2OpenSns.init(
                Tencent.getContext(),
                Tencent.getInstance().getAppPackageName(),
                Tencent.getVersion(),
                AppInfoConfig.getLOGIN_SCREEN_ORIENTATION(),
                Tencent.getInstance().mOauth,
                AppInfoConfig.isTestEnvironment());

        //注册接收从登录器来的登录结果
        sdk2OpenSns.registerLoginResultReceiver();

        //设置输出结果给客户端
        sdk2OpenSns.setResultHandler(new ResultFromMiddleJar(sdkHandler));

        // Login is requested only when the login app is installed and its version is at least 27.
        // A missing app, or a version such as 26, shows an install dialog instead, and sdkHandler
        // gets no result from this call.
        if (Sdk2OpenSns.checkOpenSnsAppExist(Tencent.getContext())) {
            if (Sdk2OpenSns.getOpenSnsAppVersion(Tencent.getContext()) < 27) {//需要比当前登录器版本号大
                Log.i("--------------sdklogin", "dot start1--------");
                Logger.debug("需要安装新登录器...");
                CommonUtil.showInstallLoggerDialog(Tencent.getContext(), Tencent.getContext().getString(R.string.sdk_need_new_loginer));
            } else {
                Log.i("--------------sdklogin", "dot start2--------");
                sdk2OpenSns.requestLogin();
            }

        } else {
            Log.i("--------------sdklogin", "dot start3--------");
            Logger.debug("需要安装登录器...");
            CommonUtil.showInstallLoggerDialog(Tencent.getContext(), Tencent.getContext().getString(R.string.sdk_need_loginer));
        }
    }

    //Action 相应	action即接口路径
    public static String ACTION_PREFIX = "";
    /**
     * Unlike most constants below, the QZONE paths do not prepend ACTION_PREFIX. Because
     * ACTION_PREFIX is "", both spellings currently give the same string.
     */
    public static String ACTION_QZONE_GAME_INFO = "/v3/mobile/get_app_info";
    /**
     * These values are concatenated once, when the class is initialized. Assigning ACTION_PREFIX
     * at runtime does not change them, so a new prefix must be set in its initializer instead.
     */
    public static String ACTION_HALL_SELF = ACTION_PREFIX + "/v3/mobile/people/@me/@self";
    public static String ACTION_HALL_FRIENDS = ACTION_PREFIX + "/v3/mobile/people/@me/@friends";
    public static String ACTION_HALL_DO_PAY_PROXY = ACTION_PREFIX + "/v3/mobile/recharge";
    public static String ACTION_HALL_GAME_INFO = ACTION_PREFIX + "/v3/mobile/get_app_info";
    public static String ACTION_QZONE_GROUP_FRIENDS = "/v3/mobile/get_friends_info";    //好友
    public static String ACTION_HALL_GROUP_FRIENDS = ACTION_PREFIX + "/v3/mobile/get_friends_info";    //好友
    public static String ACTION_QZONE_FRIENDS_INFO = "/v3/user/get_multi_info";    //好友info
    public static String ACTION_QZONE_INVITE_FRIENDS = "/v3/mobile/invite_friends";        // 邀请好友
    public static String ACTION_HALL_SHARE_APP = ACTION_PREFIX + "/v3/mobile/share";    // 添加应用
    public static String ACTION_HALL_INVITE_FRIENDS = ACTION_PREFIX + "/v3/mobile/invite_friends";    // 邀请好友
    public static String ACTION_HALL_ADINFO = ACTION_PREFIX + "/v3/mobile/report/smartrp";
    public static String ACTION_HALL_AD = ACTION_PREFIX + "/v3/mobile/ad/list";
    public static String ACTION_HALL_MAGIC = ACTION_PREFIX + "/v3/mobile/people/is_gamevip/@me/@self";    //黄钻
    public static String ACTION_HALL_SQQ = ACTION_PREFIX + "/v3/mobile/people/is_sqq/@me/@self";        //大厅超级Q
    public static String ACTION_QZONE_SHARE_APP = "/v3/mobile/share";
    public static String ACTION_HALL_INVITATION_CALLBACK = "/invitation/callback";


    // 获取游戏信息
    public boolean getGameInfo(SdkCallbackHandler h) throws SdkCallException {

        HashMap<String, String> params = new HashMap<String, String>();

        // The hall path is the default and is replaced only when isQzone is true. Here both paths
        // are the same string, but GROUP_FRIENDS and INVITE_FRIENDS follow the same pattern and
        // would diverge if ACTION_PREFIX were non-empty.
        String action = ACTION_HALL_GAME_INFO;//默认用大厅的

        if (isQzone()) {//根据判断，决定用哪个
            action = ACTION_QZONE_GAME_INFO;
        }

        // Returns whatever httpAsynSend reports. The response reaches h asynchronously, and no
        // parameters are sent.
        return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(),
                action, "get", params, h);
    }


    // 获取好友关系列表
    public boolean getGroupFriends(SdkCallbackHandler h, boolean isNeedAllFriends) throws SdkCallException {

        HashMap<String, String> params = new HashMap<String, String>();
        // Sent as the text "true" or "false" through string concatenation.
        params.put("needData", "" + isNeedAllFriends);//获取全部好友

        String action = ACTION_HALL_GROUP_FRIENDS;//默认用大厅的

        if (isQzone()) {//根据判断，决定用哪个
            action = ACTION_QZONE_GROUP_FRIENDS;
        }
        return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(),
                action, "get", params, h);
    }

    /**
     * Joins the friends' open ids into one underscore-separated parameter and asks for their
     * details. An empty or null list returns false without sending a request.
     */
    public boolean getFriendInfo(SdkCallbackHandler h, ArrayList<UserInfo> mFriends) throws SdkCallException {

        if (mFriends == null || mFriends.size() == 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // The separator goes between ids only, so ids "a", "b", "c" become "a_b_c" with no
        // trailing underscore.
        for (int i = 0; i < mFriends.size(); i++) {
            UserInfo u = mFriends.get(i);
            sb.append(u.sOpenId);
            if (i < mFriends.size() - 1) {
                sb.append("_");
            }
        }

        // Empties the caller's list before the request is sent. Callers must not expect their
        // friend objects to still be there afterwards.
        mFriends.clear();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fopenids", sb.toString());

        // Always uses the QZONE path, with no isQzone check.
        String action = ACTION_QZONE_FRIENDS_INFO;
        return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(),
                action, "get", params, h);
    }

    public boolean doQZoneInviteFriends(SdkCallbackHandler h, String receiver, String title, String msg, String img, String desc, String type) {
        // h and receiver are the only required arguments. Every other null argument is simply left
        // out of the request.
        if (h == null || receiver == null ) {
            throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("receiver", receiver);
        if (title!=null) {
            params.put("title", title);
        }
        if (img!=null) {
            params.put("img", img);
        }
        if (desc!=null) {
            params.put("desc", desc);
        }
        // msg is also dropped when it is only whitespace, unlike title, img, desc and type, which
        // are sent even when blank.
        if (msg != null && msg.trim().length() > 0) {
            params.put("msg", msg);
        }
        if (type!=null) {
            params.put("type", type);
        }

        String action = ACTION_HALL_INVITE_FRIENDS;//默认用大厅的

        if (isQzone()) {//根据判断，决定用哪个
            action = ACTION_QZONE_INVITE_FRIENDS;
        }

        return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(),
                action, "post", params, h);
    }

    public boolean doQZoneShareApplication(SdkCallbackHandler h, String desc) {
        if (h == null ) {
            throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        if (desc != null && desc.trim().length() > 0) {
            params.put("desc", desc);
        }
        // This flag is added only on the QZONE share, which also uses its own endpoint.
        params.put("bqzone","1");

        String action = ACTION_QZONE_SHARE_APP;

        // The result of httpAsynSend is ignored, so this method returns true even when the send
        // reports failure.
        Tencent.getInstance().
                httpAsynSend(Domain.getQzoneApiEndpoint(),
                        action, "post", params, h);
        return true;
    }

    public boolean doQQHallShareApplication(SdkCallbackHandler h, String desc) {
        if (h == null ) {
            throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        if (desc != null && desc.trim().length() > 0) {
            params.put("desc", desc);
        }

        String action = ACTION_HALL_SHARE_APP;//默认用大厅的

        // Like the QZONE variant, it returns true whatever the send reports. This variant always
        // uses the hall endpoint and path.
        Tencent.getInstance().
                httpAsynSend(Domain.getQQHallApiEndpoint(),
                        action, "post", params, h);
        return true;
    }

    /**
     * Starts a recharge request through the hall endpoint. It is sent only when a goods id greater
     * than zero is configured; otherwise a warning toast is shown and false is returned.
     */
    public boolean doPayProxy(SdkCallbackHandler h, String goUrl, String linkid) {
        if (h == null ) {
            throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
        }
        // A null or empty goUrl falls back to this default address before encoding.
        if (TextUtils.isEmpty(goUrl)) {
            goUrl = "http://android-ret";
        }
        HashMap<String, String> params = new HashMap<String, String>();

        // The return URL is percent-encoded here, before it joins the other parameters.
        String temp = URLEncoder.encode(goUrl);
        params.put("go_url", temp);
        params.put("tt", "0");
        params.put("sdk", "true");
        // linkid is stored as given and may be null.
        params.put("linkId", linkid);

        params.put("channelId", "-1|1002");

        // getGoodsId is read twice, so the value checked and the value sent come from two separate
        // calls.
        if(AppInfoConfig.getGoodsId()>0) {
            params.put("goodsid", AppInfoConfig.getGoodsId() + "");
            String api = ACTION_HALL_DO_PAY_PROXY;

            return Tencent.getInstance().httpAsynSend(Domain.getQQHallApiEndpoint(),api , "get", params, h);
        }else{
            CommonUtil.showWaningToast(Tencent.getContext(), Tencent.getContext().getString(com.tq.tencent.sdk.R.string.sdk_goodsid_error));
        }

        return false;
    }

    public void repostInfoToServer() {

        // The request runs on its own thread, because Android forbids network calls on the main
        // thread. The response is never read, the client is shut down after it, and failures are
        // only printed, with no retry.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Builds the query from fixed values plus the app id and the current open key and
                // id. These are read when the thread runs, not when the method is called.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("cid", "1002");
                params.put("appId", AppInfoConfig.getAppId());
                params.put("it", "5");
                params.put("tt", "0");
                params.put("gt", "0");
                params.put("openkey", Tencent.getInstance().getOpenKey());
                params.put("openid", Tencent.getInstance().getOpenId());
                String apiPath = ACTION_HALL_INVITATION_CALLBACK;

                DefaultHttpClient httpConn = new DefaultHttpClient();

                // Connection timeout, proxy and user agent come from Tencent, so this request is
                // configured the same way as the rest of its HTTP traffic.
                HttpConnectionParams.setConnectionTimeout(httpConn.getParams(), Tencent.getTimeoutForHTTPConnection());
                Tencent.getInstance().checkProxySetting(httpConn);
                httpConn.getParams().setParameter("http.useragent", Tencent.getHTTPUAString());

                String aQueryParam = CommonUtil.generateQueryString(params);
                // Sent as a GET request: hall endpoint, then the callback path, then "?" and the
                // generated query string.
                String url =  Domain.getQQHallApiEndpoint() + apiPath + "?" + aQueryParam;

                HttpGet httpGet = new HttpGet(url);
                try {
                    httpConn.execute(httpGet);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The connection manager is shut down after the request whether execute succeeded
                // or threw one of the two caught exceptions.
                httpConn.getConnectionManager().shutdown();

            }
        };
        t.start();
    }

    /**
     * Maps the platform id in the shared OAuth holder to a yes/no choice. "1002" and "1012" give
     * true; "1003", "1009" and any other value give false.
     */
    public static boolean isQzone() {
        String platform = Tencent.getInstance().mOauth.getPlatformId();

        if (platform.equals("1003")
                || platform.equals("1009")
                ) {
            return false;
        } else if (platform.equals("1002")) {
            return true;
        } else if (platform.equals("1012")) {
            return true;
        }

        return false;
    }

    /**
     * Sets the platform id from launch extras. The first block wins: a non-empty base_loginstr, or
     * both okey and oid present, sets "1002" and returns at once.
     */
    public static void setPlatformFromIntent(Intent intent) {
        if (intent != null) {
            String baseLoginStr = intent.getStringExtra("base_loginstr");
            if (!TextUtils.isEmpty(baseLoginStr)) {
                Tencent.getInstance().mOauth.setPlatformId("1002");
                return;
            } else {
                String openkey = intent.getStringExtra("okey");
                String openId = intent.getStringExtra("oid");
                if (openkey != null && openId != null) {
                    Tencent.getInstance().mOauth.setPlatformId("1002");
                    return;
                }
            }
        }

        // Reached only when the first block set nothing. With KEY_START_FROM_HALL true, the id
        // becomes "1003" when both auth extras are present or both are empty. One present and one
        // missing leaves the id unchanged, and so does a false flag.
        if (intent != null) {
            String st = intent.getStringExtra("OPEN_AUTH_ST");
            String os = intent.getStringExtra("OPEN_AUTH_DATA");
            boolean isStartFromHall = intent.getBooleanExtra("KEY_START_FROM_HALL", false);

            if (st != null && os != null && isStartFromHall) {
                Logger.error("new QQHall");
                Tencent.getInstance().mOauth.setPlatformId("1003");
            } else if (isStartFromHall && TextUtils.isEmpty(st) && TextUtils.isEmpty(os)) {
                Tencent.getInstance().mOauth.setPlatformId("1003");
            }
        }
    }

    /**
     * Posts an ad report as JSON with no callback handler, so no result reaches the caller beyond
     * the boolean from httpAsynSend.
     */
    public boolean doSmartReportAdinfoAsync(String adInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", AppInfoConfig.getAppId());
        params.put("reportid", "ad");
        params.put("info", "0&ad_succ");
        params.put("adinfo", adInfo);
        params.put("tt", "0");
        // The device and SDK details are sent as one JSON string inside the parameters.
        params.put("tinfo", getAdCommonJSONStr());
        params.put("openid", Tencent.getInstance().getOpenId());
        return Tencent.getInstance().httpAsynSend(Domain.getQQHallApiEndpoint(),
                ACTION_HALL_ADINFO, "post_json", params, null);
    }

    /**
     * Broadcasts a start message to any receiver of this action. Any exception, including a
     * NumberFormatException from an app id that is not a plain integer, is logged instead of being
     * thrown.
     */
    public void doStartAppInGameHall() {
        try {
            Intent intent = new Intent("com.tencent.qqgame.action.sdkreceiver");
            intent.putExtra("MSG_ID", 2);
            intent.putExtra("GAME_ID", Integer.parseInt(AppInfoConfig.getAppId()));
            intent.putExtra("CP_CPID", 1);
            intent.putExtra("CP_SEVID", 1);
            intent.putExtra("COMSUMER_KEY", "G");
            intent.putExtra("COMSUMER_SECRET", "j");
            Tencent.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error("OpenApiSdk.doStartAppInGameHall() exception !! msg:" + e.getMessage());
            Logger.error("请检查配置是否正确...");
            e.printStackTrace();
        }
    }

    /**
     * Same one-time concatenation as the action paths above. URL_AD has no prefix.
     */
    public static String URL_LOGIN = OpenApiSdk.ACTION_PREFIX + "/v3/mobile/login/getkey";
    public static String URL_AD = "/v3/mobile/ad/list";

    /**
     * Stores type and value as "type#value" in private preferences, for example "x" and "y" become
     * "x#y". If either one is null or empty, "" is stored instead, which clears any earlier value.
     */
    public void setA8Info(String a8type, String a8enc) {
        String a8info = a8type + "#" + a8enc;
        if (TextUtils.isEmpty(a8type) || TextUtils.isEmpty(a8enc)) {
            Logger.debug("do you want clear a8 or a8ctime ?");
            a8info = "";
        }
        SharedPreferences prefer = Tencent.getContext().getSharedPreferences("tq_sdk_prefname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString("pref_a8", a8info);
        // commit writes the value synchronously, so a getA8Info call that follows sees the new
        // value.
        editor.commit();
    }

    /**
     * Returns "" both when nothing was stored and when the value was cleared. Callers cannot tell
     * these two cases apart.
     */
    public String getA8Info() {
        SharedPreferences prefer = Tencent.getContext().getSharedPreferences("tq_sdk_prefname", Context.MODE_PRIVATE);
        return prefer.getString("pref_a8", "");
    }

    public boolean isHaveMainLauncher(Context context) {
        //检测是否有主activity
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        return list != null && list.size() > 0;
    }

    //Common  公共数据
    private String getAdCommonJSONStr() {
        JSONObject jsonObject = new JSONObject();
        int screenW = Tencent.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenH = Tencent.getContext().getResources().getDisplayMetrics().heightPixels;
        try {
            // The resolution is always written as smaller side first, so it does not depend on
            // orientation: 1920 by 1080 in landscape and 1080 by 1920 in portrait both give
            // "1080*1920".
            if (screenW < screenH) {
                jsonObject.put("sr", screenW + "*" + screenH);
            } else {
                jsonObject.put("sr", screenH + "*" + screenW);
            }
            jsonObject.put("osv", Build.VERSION.RELEASE);
            jsonObject.put("sdkv", "TQ.1.4");
            jsonObject.put("mm", Build.MODEL);
            jsonObject.put("chid", Tencent.getInstance().getCommonChId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Holds the last value passed to setOpenAppInfo. It is null until that setter is called.
     */
    public OpenAppInfo getOpenAppInfo() {
        return openAppInfo;
    }

    public void setOpenAppInfo(OpenAppInfo openAppInfo) {
        this.openAppInfo = openAppInfo;
    }
}
