/*
 * Callback pair through which the SDK reports whether an ad fetch worked.
 */
package com.tq.tencent.android.sdk.ad;

/**
 * Told whether an ad could be fetched.
 */
public interface AdListener {

    void onReceiveFailed(int errorCode);

    void onReceiveAdSucceed();
}
