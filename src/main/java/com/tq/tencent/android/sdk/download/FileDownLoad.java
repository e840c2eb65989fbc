/*
 * Keeps a FIFO queue of download items and drains it on one low-priority worker thread, which
 * addDownload starts when none is alive. The worker reads the head under the lock, downloads it
 * without the lock and removes it afterwards, so the item stays queued, and its URL counts as
 * present for isUrlExist, for the whole transfer. Each transfer reports its start, progress per
 * chunk, finish or error to the single listener, from the worker thread.
 */
package com.tq.tencent.android.sdk.download;

import com.tq.tencent.android.sdk.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * Downloads urls to files, one at a time on a background thread, and tells its listener how each
 * went. A url already queued is not added again.
 */
public class FileDownLoad implements Runnable {

    /**
     * All callbacks run on the download thread, so UI work in them has to be posted to the main
     * thread.
     */
    public interface FileDownLoadListener {
        void fileDownloadStart(long fileLength, FDownLoadItem item);

        void fileDownloadFinnish(FDownLoadItem item);

        void fileDownloadUpdate(long readLen, long fileLength, FDownLoadItem item);

        void fileDownloadError(String msg, FDownLoadItem item);
    }

    public static class FDownLoadItem {
        public String url;
        public String saveFilePath;
        /**
         * Caller data carried back in every callback; this class never reads it.
         */
        public Object listenObject;

        FDownLoadItem(String url, String saveFilePath, Object listenObject) {
            this.url = url;
            this.saveFilePath = saveFilePath;
            this.listenObject = listenObject;
        }
    }

    /**
     * A Vector plus the object's own lock: the membership check, adds and removals all synchronize
     * on this.
     */
    private final Vector<FDownLoadItem> queue = new Vector<FDownLoadItem>();
    /**
     * Read before each callback; while it is null, no callbacks are made.
     */
    private FileDownLoadListener listener;
    private Thread thread;

    public void setDownLoadListener(FileDownLoadListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isUrlExist(String url) {
        for (FDownLoadItem item : queue) {
            if (item.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addDownload(String url, String saveFilePath, Object listenObj) {
        // The duplicate check also covers the item in flight, because it is removed only after its
        // download ends. Null or empty URLs are ignored without a callback.
        if (url == null || url.length() == 0 || isUrlExist(url)) {
            return;
        }
        queue.add(new FDownLoadItem(url, saveFilePath, listenObj));
        // Only one worker runs at a time; a worker that has finished is replaced by a new Thread.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            FDownLoadItem item;
            synchronized (this) {
                if (queue.isEmpty()) {
                    return;
                }
                // Read but not removed, so the item stays visible to isUrlExist while it
                // downloads.
                item = queue.get(0);
            }
            // Runs outside the lock, so addDownload can queue more items while a file transfers.
            download(item);
            synchronized (this) {
                queue.remove(0);
            }
        }
    }

    private void download(FDownLoadItem item) {
        // Timeouts of 60 s for connect and read. A null connection covers both a server that can't
        // be reached and a status of 400 or higher.
        HttpURLConnection conn = Http.getHttpConnection(item.url, true, true, 60000, 60000, null, true);
        if (conn == null) {
            error("connect error", item);
            return;
        }
        try {
            // -1 when the server sends no length; passed on as is to the start and update
            // callbacks.
            long length = conn.getContentLength();
            if (listener != null) {
                listener.fileDownloadStart(length, item);
            }
            File file = new File(item.saveFilePath);
            // Creates missing parent folders; FileOutputStream then overwrites any existing file.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            long read = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                if (listener != null) {
                    // Called after every chunk of up to 4096 bytes, with the running total.
                    listener.fileDownloadUpdate(read, length, item);
                }
            }
            out.close();
            in.close();
            if (listener != null) {
                listener.fileDownloadFinnish(item);
            }
        } catch (Exception e) {
            // Any I/O or runtime error, including one thrown by a listener callback, ends this
            // item and is reported as an error.
            Logger.error("DOWNLOAD", "--FileDownLoad-- " + e);
            error(e.toString(), item);
        } finally {
            // Runs on success and failure alike; run removes the item from the queue afterwards.
            conn.disconnect();
        }
    }

    private void error(String msg, FDownLoadItem item) {
        if (listener != null) {
            listener.fileDownloadError(msg, item);
        }
    }
}
