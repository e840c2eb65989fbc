/*
 * Runs on TaskThread's looper and turns each message into one TaskThread call, with the
 * PurchaseCallback taken from msg.obj. The what codes match the ones TaskThread posts back: 0
 * init, 1 query, 2 auth or order result, 3 billing check, 4 auth validation; unknown codes only
 * reach super.handleMessage.
 */
package billing.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.j.d;

class TaskHandler extends Handler{

    final TaskThread taskThread;

    TaskHandler(TaskThread handlerThread, Looper looper) {
        super(looper);
        taskThread = handlerThread;
    }

    public void handleMessage(Message msg) {
        int what = msg.what;
        int resultCode = 0;
        PurchaseCallback purchaseCallback = (PurchaseCallback)msg.obj;
        d.a("TaskThread", "ReqHandler Handler id:" + Thread.currentThread().getId());
        d.a("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
        switch(what) {
            case 0:
                taskThread.initTask(purchaseCallback);
                break;

            case 1:
                taskThread.runQueryTask(purchaseCallback);
                break;

            case 2:
                resultCode = msg.arg1;
                Bundle data = msg.getData();
                // arg1 0 starts the auth check; any other value means an order result is waiting
                // in the message's data bundle.
                if(resultCode == 0) {
                	taskThread.runAuthCheck(purchaseCallback);
                } else {
                	taskThread.handleOrderResult(purchaseCallback, data);
                }
                break;

            case 3:
            	taskThread.runBillingCheck(purchaseCallback);
                break;

            case 4:
            	taskThread.runAuthValidation(purchaseCallback);
                break;
        }
        super.handleMessage(msg);
	}
}
