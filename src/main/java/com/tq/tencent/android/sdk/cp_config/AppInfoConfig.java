/*
 * Loads the properties asset lazily on first access and serves typed getters over it. Every getter
 * goes through get, which returns "" for a missing key. The SDK's context must be set before the
 * first call because loading reads its assets. createAllAppInfo writes every loaded key plus the
 * effective endpoint as JSON.
 */
package com.tq.tencent.android.sdk.cp_config;

import com.tq.tencent.android.sdk.Tencent;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

/**
 * The developer's settings, read from the app's asset tq_sdk_config.properties. The system
 * property tq.sdk.endpoint, where set, points the SDK at another server.
 */
public class AppInfoConfig {

    public static final String CONFIG_FILE = "tq_sdk_config.properties";

    private static Properties config;

    /**
     * Synchronized so that concurrent first calls load the file only once. A failed load throws
     * and leaves config null, so the next call tries again.
     */
    private static synchronized Properties config() {
        if (config == null) {
            Properties p = new Properties();
            try {
                InputStream in = Tencent.getContext().getAssets().open(CONFIG_FILE);
                // Read as UTF-8 through a Reader, because Properties.load(InputStream) assumes
                // ISO-8859-1.
                p.load(new java.io.InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("missing SDK settings " + CONFIG_FILE, e);
            }
            config = p;
        }
        return config;
    }

    private static String get(String key) {
        return config().getProperty(key, "");
    }

    public static String getAppId() {
        return get("appid");
    }

    public static String getAppKey() {
        return get("appkey");
    }

    public static String getPLATFORM_ID() {
        return get("platformid");
    }

    public static boolean isTestEnvironment() {
        // parseBoolean is true only for "true" in any letter case, so a missing key gives false.
        return Boolean.parseBoolean(get("test_environment"));
    }

    public static int getLONG_CONNECT_TYPE() {
        // A missing key gives "", and parseInt throws NumberFormatException on it; the other int
        // getters behave the same way.
        return Integer.parseInt(get("long_connect_type"));
    }

    public static int getGoodsId() {
        return Integer.parseInt(get("goodsid"));
    }

    public static int getLOGIN_SCREEN_ORIENTATION() {
        return Integer.parseInt(get("login_screen_orientation"));
    }

    public static String getEndpoint() {
        // The system property wins over the file; with neither set, the result is "".
        return System.getProperty("tq.sdk.endpoint", get("endpoint"));
    }

    /** All the settings the SDK runs with, as one JSON object. */
    public static String createAllAppInfo() {
        JSONObject o = new JSONObject();
        try {
            // Every key in the file is copied, appkey included.
            for (String key : config().stringPropertyNames()) {
                o.put(key, get(key));
            }
            // Written after the loop, so it replaces the file's endpoint with the effective one
            // when the system property is set.
            o.put("endpoint", getEndpoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
