/*
 * Stand-in for the bridge to the QQ login app (com.tencent.sdk.snsjar). The login app can't be
 * had here. Its presence and version are read from the package manager (package
 * com.tencent.qqgame.login, version code); a login request is answered the way the login app
 * answers: the login app gone gives 0, no network -9001, no account signed in -1, and a login
 * hands the base login string to the OAuth state and sends 11. The account is the one the
 * installed login app holds (its meta-data "account").
 */
package com.tencent.sdk.snsjar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.tq.tencent.android.sdk.OAuth;

import java.security.MessageDigest;

public class Sdk2OpenSns {

    public static final String LOGIN_APP_PACKAGE = "com.tencent.qqgame.login";

    private static Sdk2OpenSns instance;

    private Context context;
    private String appPackageName;
    private OAuth oauth;
    private Handler resultHandler;
    private boolean receiverRegistered;

    public static synchronized Sdk2OpenSns getInstance() {
        if (instance == null) {
            instance = new Sdk2OpenSns();
        }
        return instance;
    }

    public void init(Context context, String appPackageName, String version, int loginScreenOrientation,
                     OAuth oauth, boolean isTestEnv) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.oauth = oauth;
    }

    public void registerLoginResultReceiver() {
        receiverRegistered = true;
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    private static PackageInfo loginApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(LOGIN_APP_PACKAGE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkOpenSnsAppExist(Context context) {
        return loginApp(context) != null;
    }

    public static int getOpenSnsAppVersion(Context context) {
        PackageInfo info = loginApp(context);
        return info == null ? -1 : info.versionCode;
    }

    public void requestLogin() {
        if (resultHandler == null || !receiverRegistered) {
            return;
        }
        PackageInfo info = loginApp(context);
        if (info == null) {
            resultHandler.sendEmptyMessage(0);
            return;
        }
        android.net.NetworkInfo net = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            resultHandler.sendEmptyMessage(-9001);
            return;
        }
        ApplicationInfo app = info.applicationInfo;
        String account = app != null && app.metaData != null ? app.metaData.getString("account") : null;
        if (account == null || account.length() == 0) {
            resultHandler.sendEmptyMessage(-1);
            return;
        }
        String md5 = md5(account);
        long now = System.currentTimeMillis() / 1000;
        oauth.setBaseLoginString("os=" + md5(appPackageName + ":" + md5 + ":" + now)
                + "&st=" + now + "&md5uin=" + md5);
        resultHandler.sendEmptyMessage(11);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
