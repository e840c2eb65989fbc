/*
 * Forwards SDK events to an OnPurchaseListener, one listener method per event. The init, query and
 * billing-finish notifications pass a tag and the code with its PurchaseCode.getReason text to
 * d.c, call the listener, then call c.q(). Billing finish takes no arguments: it reads the code
 * and map stored earlier through setResultCode and setBillingInfo, so those setters must run
 * before it.
 */
package billing.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.j.c;
import mm.purchasesdk.j.d;
import mm.purchasesdk.ui.s;

public class PurchaseCallback {

    /**
     * Stays 0 until setResultCode runs.
     */
    private int resultCode = 0;

    private OnPurchaseListener listener;

    private Handler uiHandler;

    private HashMap billingInfo = null;

    private Handler callbackHandler;

    public PurchaseCallback(OnPurchaseListener listener, Handler uiHandler, Handler callbackHandler) {
        this.listener = listener;
        this.uiHandler = uiHandler;
        this.callbackHandler = callbackHandler;
    }

    public void notifyBeforeApply() {
        listener.onBeforeApply();
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void notifyQueryFinish(int resultCode, HashMap billingInfo) {
    	d.c("onQueryFinish", "code=" + resultCode + "." + PurchaseCode.getReason(resultCode));
        listener.onQueryFinish(resultCode, billingInfo);
        c.q();
    }

    public void setBillingInfo(HashMap billingInfo) {
    	this.billingInfo = billingInfo;
    }

    public void notifyAfterApply() {
    	listener.onAfterApply();
    }

    public void notifyInitFinish(int resultCode) {
    	d.c("onInitFinish", "code=" + resultCode + "." + PurchaseCode.getReason(resultCode));
        listener.onInitFinish(resultCode);
        c.q();
    }

    public void dispatchToUi(int resultCode, HashMap billingInfo) {
    	// Hands the code, map, this object and both handlers to s.a(); no listener method is
    	// called here.
    	s.a().a(resultCode, this, uiHandler, callbackHandler, billingInfo);
    }

    public void notifyBillingFinish() {
    	d.c("onBillingfinish", "code=" + resultCode + "." + PurchaseCode.getReason(resultCode));
    	s.a().e();
        listener.onBillingFinish(resultCode, billingInfo);
        c.q();
    }
}
