/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import billing.purchasesdk.Purchase;
import billing.purchasesdk.PurchaseCallback;
import mm.purchasesdk.j.d;

/**
 * The purchase screen. An authorised order (100) is applied: the order goes to the task thread.
 * Any other result is shown, and the listener is told when the screen closes.
 */
public class s {
    private static final s instance = new s();

    public static s a() { return instance; }

    public void a(final int code, final PurchaseCallback cb, Handler ui, Handler callback, final HashMap result) {
        if (code == 100) {
            cb.notifyBeforeApply();
            Handler tasks = Purchase.getInstance().getTaskHandler();
            Message order = tasks.obtainMessage(2, 1, 0, cb);
            order.setData(new Bundle());
            tasks.sendMessage(order);
            return;
        }
        ui.post(new Runnable() {
            public void run() {
                cb.notifyAfterApply();
                cb.setResultCode(code);
                cb.setBillingInfo(result);
                cb.notifyBillingFinish();
            }
        });
    }

    /** The screen closes before the listener is told. */
    public void e() { d.a("PurchaseUI", "closed"); }

    /** Runs the auth that was waiting. */
    public void a(mm.purchasesdk.b.a auth) {
        Handler tasks = Purchase.getInstance().getTaskHandler();
        tasks.sendMessage(tasks.obtainMessage(4));
    }

    /** An order the service refused to authorise (240) is shown as such. */
    public void a(Handler ui, Handler callback, PurchaseCallback cb, mm.purchasesdk.b.a auth) {
        a(240, cb, ui, callback, null);
    }
}
