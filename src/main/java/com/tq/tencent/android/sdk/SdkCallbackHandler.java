/*
 * httpAsynSend calls at most one of these per request, always on the main thread.
 */
package com.tq.tencent.android.sdk;

/**
 * Result of an SDK call: the server's answer, or the error it ended in.
 */
public interface SdkCallbackHandler {

    void onSuccess(String rspContent, int statusCode);

    void onFailure(SdkCallException e);
}
