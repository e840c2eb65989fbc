/*
 * Callback interface the purchase SDK reports to. Purchase hands one implementation to each init,
 * query or order, and one of the finish methods is called when that run ends.
 */
package billing.purchasesdk;

import java.util.HashMap;

/**
 * The app's listener for the purchase SDK: init, query and billing results (a code and, for
 * 101 and 102, a map with "Paycode", "OrderId", "LeftDay" and "TradeID"), and the apply and
 * download hooks.
 */
public interface OnPurchaseListener {

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap result);

    void onBillingFinish(int code, HashMap result);
}
