/*
 * Background HandlerThread that runs the SDK's blocking steps. TaskHandler, bound to this thread's
 * looper, calls the init and run methods. Each of them posts exactly one message to
 * callbackHandler whose what echoes the step (0 init, 1 query, 2 auth or order, 3 billing, 4
 * validation), with the result code in arg1 and usually the PurchaseCallback in obj. The thread
 * must be started and setCallbackHandler called before any message is handled. Steps share the
 * status held in PurchaseCode and the static auth manager.
 */
package billing.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.b.a;
import mm.purchasesdk.e.b;
import mm.purchasesdk.j.c;
import mm.purchasesdk.j.d;

public class TaskThread extends HandlerThread{

    /**
     * Shared by every instance; created lazily by checkAuth or runAuthValidation, so it is null
     * before either of them runs.
     */
    private static a authManager;
    Handler taskHandler;
    Handler callbackHandler;

    public TaskThread(String name) {
        super(name);
    }

    /**
     * Stops at the first non-zero code, config check first and then b.a(); only when both pass
     * does the full init run and report its own result.
     */
    void initTask(PurchaseCallback purchaseCallback) {
        int message = 0;
        d.a("TaskThread", "init() called");
        int checkCode = PurchaseInternal.checkConfig(c.c());
        if(checkCode != 0) {
        	sendInitResult(purchaseCallback, checkCode);
        	return;
        }
        int authResult = b.a();
        if (authResult != 0) {
        	sendInitResult(purchaseCallback, authResult);
        	return;
        }
        c.y();
        int initResult = mm.purchasesdk.c.a.a(purchaseCallback);
        c.e(b.b().b.b);
        message = initResult;
        sendInitResult(purchaseCallback, message);
    }
    
    private void sendInitResult(PurchaseCallback purchaseCallback, int resultCode) {
    	Message message = callbackHandler.obtainMessage();
        message.what = 0;
        message.arg1 = resultCode;
        message.obj = purchaseCallback;
        message.sendToTarget();
    }

    void handleOrderResult(PurchaseCallback purchaseCallback, Bundle data) {
    	// The code is stored in PurchaseCode before branching, so later steps read the same
    	// status.
    	int statusCode = mm.purchasesdk.b.b.a(authManager, data);
    	PurchaseCode.setStatusCode(statusCode);
        // 104 is reported as 102; the order id and left-day values are saved in c and also
        // forwarded in the message bundle.
        if (statusCode == 104) {
        	PurchaseCode.setStatusCode(102);
            String orderId = data.getString("OrderId");
            String leftDay = data.getString("LeftDay");
            Bundle d1 = new Bundle();
            d1.putString("OrderId", orderId);
            d1.putString("LeftDay", leftDay);
            c.h(orderId);
            c.g(leftDay);
            Message message = callbackHandler.obtainMessage();
            message.what = 2;
            message.arg1 = 102;
            message.obj = purchaseCallback;
            message.setData(d1);
            message.sendToTarget();
        } else {
            d.c("TaskThread", " order fail =" + statusCode);
            Message message = callbackHandler.obtainMessage();
            message.what = 2;
            message.arg1 = PurchaseCode.getStatusCode();
            message.obj = purchaseCallback;
            message.sendToTarget();
        }
    }

    /**
     * A non-blank order id from c after h.a.a() makes the result 101 and stores it; otherwise the
     * stored status is sent as it is.
     */
    final void runQueryTask(PurchaseCallback purchaseCallback) {
        mm.purchasesdk.h.a.a();
        String orderId = c.v();
        if (orderId != null && orderId.trim().length() != 0) {
        	PurchaseCode.setStatusCode(101);
        	sendQueryResult(purchaseCallback, 101);
        } else {
            sendQueryResult(purchaseCallback, PurchaseCode.getStatusCode());
        }
    }
    
    private void sendQueryResult(PurchaseCallback purchaseCallback, int resultCode) {
    	Message message = callbackHandler.obtainMessage();
        message.what = 1;
        message.arg1 = resultCode;
        message.obj = purchaseCallback;
        message.sendToTarget();
    }

    public static a getAuthManager() {
    	return authManager;
    }

    final void runAuthCheck(PurchaseCallback purchaseCallback) {
        checkAuth(purchaseCallback);
    }

    final void runBillingCheck(PurchaseCallback purchaseCallback) {
        int statusCode = new mm.purchasesdk.i.a().a();
        PurchaseCode.setStatusCode(statusCode);
        Message message = callbackHandler.obtainMessage();
        message.what = 3;
        message.arg1 = statusCode;
        message.obj = purchaseCallback;
        message.sendToTarget();
    }

    /**
     * Only an explicit false from the check sets 240; null or true keep the current status, which
     * is what arg1 carries.
     */
    final void runAuthValidation(PurchaseCallback purchaseCallback) {
    	Boolean checkResult;
        if(authManager == null)
            authManager = new a();
        checkResult = mm.purchasesdk.a.b.a(authManager);
        if(checkResult != null && !checkResult)
            PurchaseCode.setStatusCode(240);
        Message message = callbackHandler.obtainMessage();
        message.what = 4;
        message.arg1 = PurchaseCode.getStatusCode();
        message.sendToTarget();
    }

    /**
     * Feeds c.t() to the auth manager before checking. All three outcomes post what 2 with the
     * status. A false result first sets it to 240, e.g. a stored 0 becomes 240, while null and
     * true send it unchanged.
     */
    private int checkAuth(PurchaseCallback purchaseCallback) {
        if(authManager == null)
            authManager = new a();
        authManager.a(c.t());
        Boolean auth = mm.purchasesdk.a.b.a(authManager);
        if(auth == null) {
            d.c("TaskThread", "AuthManager checkAuth ret = null." + "code=" + PurchaseCode.getStatusCode());
            Message message = callbackHandler.obtainMessage();
            message.what = 2;
            message.arg1=PurchaseCode.getStatusCode();
            message.obj = purchaseCallback;
            message.sendToTarget();
        } else {
            if(auth) {
                d.a("TaskThread", "AuthManager checkAuth ret = " + PurchaseCode.getStatusCode());
                Message message = callbackHandler.obtainMessage();
                message.what = 2;
                message.arg1 = PurchaseCode.getStatusCode();
                message.obj = purchaseCallback;
                message.sendToTarget();
            } else {
                PurchaseCode.setStatusCode(240);
                Message message = callbackHandler.obtainMessage();
                message.what = 2;
                message.arg1 = PurchaseCode.getStatusCode();
                message.obj = purchaseCallback;
                message.sendToTarget();
            }
        }
        return 104;
    }

    public void createTaskHandler() {
        taskHandler = new TaskHandler(this, getLooper());
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * Creates the handler on first use; getLooper returns null unless start() has run, so call
     * this after starting the thread.
     */
    public Handler getTaskHandler() {
        if(taskHandler == null) {
            createTaskHandler();
        }
    	return taskHandler;
    }
}
