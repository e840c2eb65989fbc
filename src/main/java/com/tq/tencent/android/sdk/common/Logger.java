/*
 * Static wrappers over android.util.Log at debug and error level, with the fixed tag or one the
 * caller gives.
 */
package com.tq.tencent.android.sdk.common;

import android.util.Log;

/**
 * The SDK's log, under the tag "TQSDK" unless a tag is given.
 */
public class Logger {

    private static final String TAG = "TQSDK";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null", so null can be logged.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
