/*
 * Sends one form-encoded POST per call on a fresh thread and reports back through the given
 * Handler, so the outcome reaches the thread that owns the handler's Looper. Both timeouts come
 * from the SDK-wide setting. The caller's handleMessage decides what to do with each what code.
 */
package com.tq.tencent.android.sdk.communicator;

import android.os.Handler;

import com.tq.tencent.android.sdk.Tencent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form body in the background and tells the handler how it went: what 1 when the request
 * failed, 2 on an answer below 400 and 3 on an error answer, with obj = {status, body}.
 */
public class AsyncHttpConnection {

    private Handler handler;

    public AsyncHttpConnection(Handler handler) {
        this.handler = handler;
    }

    public void post(final String url, final String body) {
        // A new thread per request; nothing limits how many run at once, and a request can't be
        // cancelled.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(Tencent.getTimeoutForHTTPConnection());
                    conn.setReadTimeout(Tencent.getTimeoutForHTTPConnection());
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    // Sent as UTF-8 bytes; with this content type the body is expected to be
                    // URL-encoded already, as CommonUtil.generateQueryString produces.
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    int status = conn.getResponseCode();
                    // getInputStream throws for status 400 and up, so error answers are read from
                    // the error stream, which is null when there is no body.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String[] result = {String.valueOf(status), in == null ? "" : Tencent.readAll(in)};
                    conn.disconnect();
                    // Example: 200 sends what 2 with {"200", body}; 404 sends what 3 with {"404",
                    // the error body or ""}.
                    handler.sendMessage(handler.obtainMessage(status < 400 ? 2 : 3, result));
                } catch (Exception e) {
                    // A bad URL, a timeout, an I/O failure or a null body all end here, and no
                    // detail is passed on.
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
}
