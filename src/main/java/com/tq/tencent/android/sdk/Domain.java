/*
 * All three getters return the same value from AppInfoConfig, so the Qzone and game hall APIs go
 * to the same server as the general endpoint.
 */
package com.tq.tencent.android.sdk;

import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;

/**
 * Base URLs of the open platform's servers; the API paths are appended to them.
 */
public class Domain {

    public static String getEndPoint() {
        return AppInfoConfig.getEndpoint();
    }

    public static String getQzoneApiEndpoint() {
        return AppInfoConfig.getEndpoint();
    }

    public static String getQQHallApiEndpoint() {
        return AppInfoConfig.getEndpoint();
    }
}
