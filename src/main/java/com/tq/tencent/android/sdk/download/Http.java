/*
 * Opens a configured HttpURLConnection for the downloads and reads bodies. getHttpConnection
 * already sends the request by asking for the status, so callers get a connection whose answer is
 * ready to read.
 */
package com.tq.tencent.android.sdk.download;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import com.tq.tencent.android.sdk.Tencent;

/**
 * HTTP helpers of the downloads.
 */
class Http {

    /**
     * An open GET connection to url, or null when the server can't be reached or answers with an
     * error status.
     */
    static HttpURLConnection getHttpConnection(String url, boolean doInput, boolean followRedirects,
                                               int connectTimeout, int readTimeout, Proxy proxy,
                                               boolean useCaches) {
        try {
            URL u = new URL(url);
            // A null proxy leaves the system's default proxy selection in place.
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            conn.setDoInput(doInput);
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(useCaches);
            // getResponseCode sends the request, a GET since no method is set. Error statuses
            // close the connection here, so callers see only null.
            if (conn.getResponseCode() >= 400) {
                conn.disconnect();
                return null;
            }
            return conn;
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O failures all become null, and the cause is lost.
            return null;
        }
    }

    /** The whole body of the answer. */
    static byte[] getByte(HttpURLConnection conn) throws java.io.IOException {
        // Reads from getInputStream, which throws for a status of 400 or higher.
        return Tencent.readBytes(conn.getInputStream());
    }
}
