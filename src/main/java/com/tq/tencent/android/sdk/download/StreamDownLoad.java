/*
 * Runs a single background worker that downloads queued URLs one at a time and passes each result
 * to a listener. addDownload appends a URL, skipping empty ones and URLs already queued. If no
 * live worker exists, it starts a minimum-priority thread on this object, then wakes it. run waits
 * on this object's monitor while the queue is empty, fetches the head item's bytes through Http,
 * reports downloadFinnish or downloadError, and then removes the head. stop sets the flag and
 * wakes the worker so the loop can end; listener callbacks run on the worker thread.
 */
package com.tq.tencent.android.sdk.download;

import com.tq.tencent.android.sdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * 异步获取远程文件
 */
public class StreamDownLoad implements Runnable {
    private String userAgent = null;
    private int dataBlockLength = 1024 * 4; //数据块大小
    private StreamDownLoadListener dListener;


    /**
     * run calls downloadFinnish and downloadError from the worker thread, passing the item that
     * was at the head of the queue when it was fetched.
     */
    public interface StreamDownLoadListener {
        public void downloadStart(long nTotalSize,
                                  SDownLoadItem downItem);

        public void downloadUpdate(long nDownloaded,
                                   long nTotalSize, SDownLoadItem downItem);

        public void downloadFinnish(byte[] sTemp,
                                    SDownLoadItem downItem);

        public void downloadError(String strError,
                                  SDownLoadItem downItem);

    }


    /**
     * The item being fetched stays at index 0 until its callback has run, so addDownload's
     * duplicate check also rejects a URL that is currently downloading.
     */
    private Vector<SDownLoadItem> objArr = new Vector<SDownLoadItem>();           //保存下载列表
    private ByteArrayOutputStream buff;   //保存下载的流数据

    private Thread thread;  //生成线程

    /**
     * stop sets this and nothing in this class clears it; run checks it both under the monitor and
     * in its outer loop condition.
     */
    private boolean bStop = false;

    /**
     * One queued download. Entries are matched by URL only, and the listen object is carried
     * along to be handed back in callbacks.
     */
    public static class SDownLoadItem  //下载队列
    {
        public SDownLoadItem(String url, Object listenObject) {
            this.filesURL = url;
            this.listenObject = listenObject;
        }

        public String filesURL;
        public Object listenObject;
    }


    /**
     * Synchronized, so the duplicate scan, the append, the thread check and the notify are atomic
     * with respect to other callers and to the worker's wait. For example, adding "a" while "a" is
     * still queued returns without any change.
     */
    public synchronized void addDownload(String strUrl,
                                         Object listenObj) {
        if (strUrl == null || strUrl.length() == 0) {
            return;
        }
        if (objArr == null) {
            objArr = new Vector<SDownLoadItem>();
        }
        for (int i = 0; i < objArr.size(); i++) {
            SDownLoadItem downItem = objArr.elementAt(i);
            if (downItem.filesURL.equals(strUrl)) {
                return;
            }
        }

        SDownLoadItem newItem = new SDownLoadItem(strUrl,
                listenObj);
        objArr.add(newItem);

        // 线程已不存在
        if (thread == null || !thread.isAlive()) {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        // Wakes the worker if it is blocked in wait on an empty queue; this is legal only because
        // the method holds this object's monitor.
        notify();
    }


    // 设置UA
    void setUA(String ua) {
        userAgent = ua;
    }

    public StreamDownLoad() {
    }

    public synchronized void stop() {
        bStop = true;
        notify();
    }

    @SuppressWarnings("deprecation")
    public void run() {

        while (!bStop) {
            long t = System.currentTimeMillis(); // for calculate spend time
            HttpURLConnection httpConn = null;
            InputStream is = null;

            String downloadURL = "";
            long fileLength = 0;
            synchronized (this) {
                // A loop rather than an if, so the queue is re-checked after an
                // InterruptedException or a spurious wakeup.
                while (objArr.size() <= 0 && !bStop) {
                    Logger.debug("DOWNLOAD", "--StreamDownLoad-- length less than 0 wait");
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This is reached with an empty queue only after stop. If stop arrives while items
            // remain, one more item is processed and the outer while then ends.
            if (objArr.size() <= 0)
                break;

            // The head is read, not removed, so it stays visible to addDownload's duplicate check
            // while it downloads.
            SDownLoadItem downItem = objArr.get(0);
            try {
                if (downItem == null) {
                    Logger.debug("DOWNLOAD", "--StreamDownLoad--(downItem is null)--, go to next");
                    if (!objArr.isEmpty())
                        objArr.remove(0);
                    // do not break this thread
                    continue;
                }

                downloadURL = downItem.filesURL;
                Logger.debug("DOWNLOAD", "--StreamDownLoad-- start to downUrl = " + downloadURL);
                httpConn = Http.getHttpConnection(downItem.filesURL, true, true, 60000, 60000, null, true);

                if (httpConn == null) {
                    if (dListener != null) {
                        dListener.downloadError("connect error", downItem);
                    }
                    // continue still runs the finally block, which disconnects and logs before the
                    // next item.
                    if (!objArr.isEmpty())
                        objArr.remove(0);
                    continue;
                }

                // The whole body is read into one array before the listener sees it.
                byte[] arr = Http.getByte(httpConn);
                if (dListener != null) {
                    dListener.downloadFinnish(arr, downItem);
                }
                // Removal comes after downloadFinnish, so a listener that re-adds the same URL
                // from inside that callback is rejected as a duplicate.
                if (!objArr.isEmpty())
                    objArr.remove(0);

            } catch (Throwable ex) {
                Logger.error("DOWNLOAD", ex.getMessage());
                if (!objArr.isEmpty())
                    objArr.remove(0);
                if (dListener != null) {
                    dListener.downloadError(ex.toString(), downItem);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                Logger.debug("DOWNLOAD", "--StreamDownLoad-- total spend time : " + (System.currentTimeMillis() - t) + "ms file size : " + fileLength / 1024 + "k download url : "
                        + downloadURL);
            }
        }

    }


    //数据下载监听
    public void setDownLoadListener(StreamDownLoadListener listener) {
        this.dListener = listener;
    }


    /**
     * The count includes the item currently being fetched.
     */
    public int getDownloadCount() {
        return objArr != null ? objArr.size() : 0;
    }

}
