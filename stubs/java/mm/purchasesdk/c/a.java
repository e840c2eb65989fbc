/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.c;

import billing.purchasesdk.PurchaseCallback;
import billing.purchasesdk.PurchaseCode;
import billing.purchasesdk.PurchaseInternal;
import mm.purchasesdk.j.c;

/** The init call: starts the SDK and its client, 100 when both run. */
public class a {
    public static int a(PurchaseCallback cb) {
        int code = PurchaseInternal.initSdk(c.c());
        int result = code == 0 ? 100 : code;
        PurchaseCode.setStatusCode(result);
        return result;
    }
}
