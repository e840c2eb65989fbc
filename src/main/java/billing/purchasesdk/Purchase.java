/*
 * Singleton entry point of the purchase SDK. init, query and order all go through start, which
 * creates the task thread on first use, hands the context, paycode and mode to c, and posts
 * message 0 with a fresh PurchaseCallback to that thread. Results come back to callbackHandler on
 * the main thread, which picks the dispatch by message code. The values given to c are held in its
 * static state, so each call replaces those of the call before. setAppInfo is the only method that
 * passes the app id and key on.
 */
package billing.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.j.c;

/**
 * The purchase SDK's facade. Each init, query and order runs the init task on the SDK's own
 * thread, then the query or the order, and ends in one notification to its listener on the main
 * thread.
 */
public class Purchase {

    private static Purchase instance;

    private TaskThread taskThread;
    /**
     * Main-thread handler that is given to every PurchaseCallback and is also passed along with
     * purchase results.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Routes the task thread's results: 0 init, 1 query, 2 and 3 purchase; 4 has no callback. */
    private final Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message carries the PurchaseCallback that start created as its object.
            PurchaseCallback cb = (PurchaseCallback) msg.obj;
            switch (msg.what) {
                case 0:
                    // Init results also get the task thread's handler along with the code in arg1.
                    PurchaseInternal.dispatchInitCode(taskThread.getTaskHandler(), cb, msg.arg1);
                    break;
                case 1:
                    PurchaseInternal.notifyResult(cb, msg.arg1);
                    break;
                case 2:
                case 3:
                    // Both 2 and 3 take the same path and get the UI handler and this handler.
                    PurchaseInternal.dispatchPurchaseResult(uiHandler, this, cb, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Synchronized, so threads that race on first use still get one instance.
     */
    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        c.a(appId, appKey);
    }

    public void init(Context context, OnPurchaseListener listener) {
        start(context, 0, null, listener);
    }

    public void query(Context context, String paycode, OnPurchaseListener listener) {
        start(context, 1, paycode, listener);
    }

    public void order(Context context, String paycode, OnPurchaseListener listener) {
        start(context, 2, paycode, listener);
    }

    public static String getReason(int code) {
        return PurchaseCode.getReason(code);
    }

    /** The SDK's task thread, where its UI sends the order once the user applies. */
    public synchronized Handler getTaskHandler() {
        // Synchronized, so the thread is created and started only once even if calls race.
        if (taskThread == null) {
            taskThread = new TaskThread("PurchaseTask");
            taskThread.start();
            // Wired in on creation, so the results of every later run reach callbackHandler.
            taskThread.setCallbackHandler(callbackHandler);
        }
        return taskThread.getTaskHandler();
    }

    private void start(Context context, int mode, String paycode, OnPurchaseListener listener) {
        Handler tasks = getTaskHandler();
        c.a(context.getApplicationContext());
        c.f(paycode);
        // c.a is a static field, so a second call before the first run ends overwrites the mode.
        c.a = mode;
        PurchaseCallback cb = new PurchaseCallback(listener, uiHandler, callbackHandler);
        // Every run starts with message 0, whatever the mode.
        tasks.sendMessage(tasks.obtainMessage(0, cb));
    }
}
