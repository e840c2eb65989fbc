/*
 * Process-wide singleton that holds the SDK session: a static context, the logged-in openid and
 * openkey, an OAuth record, the friends picked for an invite, and a friends cache tied to the
 * current openid. setContext has to come first, because getAppPackageName, getFriendsProvider and
 * doRequestLogin dereference the static context. httpAsynSend runs each request on a new thread
 * with HttpURLConnection and posts the outcome to the main thread. reset closes the cache and
 * drops the instance, so the next getInstance starts empty.
 */
package com.tq.tencent.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.receiver.ReceiverGameHallHandler;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state: the context, the login (openid, openkey, platform), the friends picked for an
 * invite, the friends cache and the game's feed listener. It also sends the open API's requests.
 */
public class Tencent {

    /**
     * Static, so it outlives reset. Only setContext changes it.
     */
    private static Context sContext;
    private static Tencent mInstance;

    /**
     * Static flags that stay across instances. reset clears only mIsGetFriendsList.
     */
    public static boolean mIsGetFriendsList = false;
    public static boolean mStartInstallLoginer = false;

    public OAuth mOauth = new OAuth();

    /**
     * These start as empty strings, not null, so before login the openid and openkey request
     * fields are still added, with empty values.
     */
    private String openId = "";
    private String openKey = "";
    private FeedListener feedListener;
    private ArrayList<UserInfo> checkedList = new ArrayList<UserInfo>();
    private FriendsProvider friendsProvider;
    private String friendsProviderAccount;

    public static Context getContext() {
        return sContext;
    }

    /**
     * A context that is also a FeedListener becomes the game's feed listener.
     */
    public static void setContext(Context context) {
        sContext = context;
        // A context that is not a FeedListener leaves any earlier listener in place. One that is a
        // FeedListener creates the singleton if it does not exist yet.
        if (context instanceof FeedListener) {
            getInstance().feedListener = (FeedListener) context;
        }
    }

    /** Starts a new session: login, selection and cache are forgotten. */
    public static synchronized void reset() {
        // The cache is closed first, because once the instance is dropped nothing can reach it.
        // The static context and mStartInstallLoginer are kept.
        if (mInstance != null && mInstance.friendsProvider != null) {
            mInstance.friendsProvider.close();
        }
        mInstance = null;
        mIsGetFriendsList = false;
    }

    public static synchronized Tencent getInstance() {
        if (mInstance == null) {
            mInstance = new Tencent();
        }
        return mInstance;
    }

    public static String getVersion() {
        return "TQ.1.4";
    }

    public static int getTimeoutForHTTPConnection() {
        // 30000 ms, used for both the connect timeout and the read timeout.
        return 30000;
    }

    public static String getHTTPUAString() {
        // The SDK version, then the Android release and device model in parentheses.
        return "TQSDK/" + getVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getAppPackageName() {
        return sContext.getPackageName();
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenKeyAndOpenId(String openKey, String openId) {
        this.openKey = openKey;
        this.openId = openId;
    }

    /** The channel id the server is told: the app's channel, then the platform. */
    public String getCommonChId() {
        // The channel part is always -1. For example, platform 1003 gives "-1|1003".
        return "-1|" + mOauth.getPlatformId();
    }

    public FeedListener getFeedListener() {
        return feedListener;
    }

    public ArrayList<UserInfo> getCheckedList() {
        return checkedList;
    }

    public void setCheckedList(ArrayList<UserInfo> list) {
        checkedList = list;
    }

    /** The friends cache of the account logged in now. */
    public FriendsProvider getFriendsProvider() {
        // String.valueOf turns a null openId into "null", so the comparison never throws. A change
        // of openId closes the old cache and opens one for the new account.
        if (friendsProvider == null || !String.valueOf(openId).equals(friendsProviderAccount)) {
            if (friendsProvider != null) {
                friendsProvider.close();
            }
            friendsProvider = new FriendsProvider(sContext, null, openId);
            friendsProviderAccount = String.valueOf(openId);
        }
        return friendsProvider;
    }

    /** Uses the proxy set for this machine, if any. */
    public void checkProxySetting(DefaultHttpClient client) {
        // Reads the JVM's proxy properties. The port defaults to 80 when unset, and a non-numeric
        // port throws NumberFormatException.
        String host = System.getProperty("http.proxyHost");
        if (host != null && host.length() > 0) {
            int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
        }
    }

    /** The game hall's answer to doStartAppInGameHall: its login, as a bundle. */
    public static final String ACTION_HALL_RESULT = "com.tencent.qqgame.action.sdkresult";

    /**
     * On the game hall's platform (1003) the hall is asked for its login, which
     * ReceiverGameHallHandler takes; on any other the login goes through the login app.
     */
    public void doRequestLogin(final SdkCallbackHandler h, Intent intent) {
        // Compared as a string, and the getter may fall back to AppInfoConfig's platform id.
        if ("1003".equals(mOauth.getPlatformId())) {
            final Context app = sContext.getApplicationContext();
            // Registered on the application context so that the receiver does not depend on the
            // calling activity. RECEIVER_EXPORTED lets it receive broadcasts from other apps.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent result) {
                    // Unregistered before handling, so this receiver handles only the first
                    // broadcast it gets.
                    app.unregisterReceiver(this);
                    ReceiverGameHallHandler hall = new ReceiverGameHallHandler(h);
                    // The result's extras go as message 2 to a ReceiverGameHallHandler that wraps
                    // the caller's handler.
                    hall.sendMessage(hall.obtainMessage(2, result.getExtras()));
                }
            }, new IntentFilter(ACTION_HALL_RESULT), Context.RECEIVER_EXPORTED);
            // Registration comes before the hall is started, so an answer that arrives quickly is
            // not missed.
            OpenApiSdk.getInstance().doStartAppInGameHall();
        } else {
            OpenApiSdk.getInstance().doLoginFromLogger(h);
        }
    }

    /**
     * Sends one open API request off the main thread; the handler, if any, gets the answer on the
     * main thread. method is "get", "post" (form) or "post_json". The login's openid, openkey and
     * the app id go with every request.
     */
    public boolean httpAsynSend(final String endpoint, final String action, final String method,
                                HashMap<String, String> params, final SdkCallbackHandler h) {
        // If any of these is null, nothing is sent and the method returns false. params itself
        // must not be null, because the HashMap copy constructor would throw.
        if (endpoint == null || action == null || method == null) {
            return false;
        }
        // Copied so the caller's map is left unchanged. Caller values win over the defaults added
        // below.
        final HashMap<String, String> all = new HashMap<String, String>(params);
        putIfAbsent(all, "openid", openId);
        putIfAbsent(all, "openkey", openKey);
        putIfAbsent(all, "appid", AppInfoConfig.getAppId());
        putIfAbsent(all, "platformid", mOauth.getPlatformId());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Stays -1 if the request fails before a response code is read.
                int status = -1;
                String body = null;
                Exception error = null;
                try {
                    String query = CommonUtil.generateQueryString(all);
                    boolean get = method.equals("get");
                    // Endpoint and action are joined as they are, with nothing between them. A get
                    // request also appends ? and the query string, while the other methods send
                    // the parameters as the body.
                    URL url = new URL(endpoint + action + (get ? "?" + query : ""));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(getTimeoutForHTTPConnection());
                    conn.setReadTimeout(getTimeoutForHTTPConnection());
                    conn.setRequestProperty("User-Agent", getHTTPUAString());
                    if (!get) {
                        byte[] out;
                        // Any method other than get is sent as POST. Any method other than
                        // post_json is sent as a form, so "put", for example, becomes a form POST.
                        if (method.equals("post_json")) {
                            // The raw Map cast lets JSONObject take the string map, and every
                            // value goes out as a JSON string.
                            out = new JSONObject((Map) all).toString().getBytes("UTF-8");
                            conn.setRequestProperty("Content-Type", "application/json");
                        } else {
                            out = query.getBytes("UTF-8");
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        }
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        OutputStream os = conn.getOutputStream();
                        os.write(out);
                        os.close();
                    }
                    status = conn.getResponseCode();
                    // Codes of 400 and above are read from the error stream. That stream can be
                    // null, which gives an empty body.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // readAll closes the stream.
                    body = in == null ? "" : readAll(in);
                    conn.disconnect();
                } catch (Exception e) {
                    error = e;
                }
                // Without a handler the request still runs, and only its outcome is dropped.
                if (h == null) {
                    return;
                }
                final int fStatus = status;
                final String fBody = body;
                final Exception fError = error;
                main.post(new Runnable() {
                    public void run() {
                        if (fError != null) {
                            // Any thrown exception becomes an SdkCallException with -1 for both
                            // codes and the exception's message, or "null" if it had none.
                            h.onFailure(new SdkCallException(-1, -1, String.valueOf(fError.getMessage())));
                        } else if ((fStatus == 200 || fStatus == 201) && fBody.length() > 0) {
                            h.onSuccess(fBody, fStatus);
                        } else {
                            h.onFailure(CommonUtil.parseErrRsp(fStatus, fBody));
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    private static void putIfAbsent(HashMap<String, String> map, String key, String value) {
        // A key that is already present keeps the caller's value, even when that value is null. A
        // null default is never added.
        if (!map.containsKey(key) && value != null) {
            map.put(key, value);
        }
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readAll(InputStream in) throws java.io.IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /** The whole stream; the stream is closed. */
    public static byte[] readBytes(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1.
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
