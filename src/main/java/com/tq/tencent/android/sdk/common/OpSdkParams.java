/*
 * Holds the decoded query parameters. It is filled through the package-private put, as
 * CommonUtil.getParameters does, and read by key.
 */
package com.tq.tencent.android.sdk.common;

import java.util.HashMap;

/**
 * The key/value pairs of a query string.
 */
public class OpSdkParams {

    private HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Package-private, so code outside the package can only read the values.
     */
    void put(String key, String value) {
        values.put(key, value);
    }

    /** The value of key, or null when the query had none. */
    public String getValue(String key) {
        return values.get(key);
    }
}
