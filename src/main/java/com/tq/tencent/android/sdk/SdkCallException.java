/*
 * Unchecked exception that carries two integers beside its message. httpAsynSend uses -1 for both
 * when the request itself threw.
 */
package com.tq.tencent.android.sdk;

/**
 * Error of an SDK call: the HTTP status (or the call's ret), the error code and the message.
 */
public class SdkCallException extends RuntimeException {

    public static String ERR_MSG_PARAMATER = "parameter error";

    private int httpCode;
    private int errorCode;

    public SdkCallException(int httpCode, int errorCode, String msg) {
        super(msg);
        this.httpCode = httpCode;
        this.errorCode = errorCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
