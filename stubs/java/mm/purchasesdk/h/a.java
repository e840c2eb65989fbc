/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.h;

import billing.purchasesdk.PurchaseCode;
import mm.purchasesdk.j.c;

/** Looks the paycode's order up: found only when it was paid. */
public class a {
    public static void a() {
        if (mm.purchasesdk.b.b.isPaid() && c.t() != null) {
            c.h(mm.purchasesdk.b.b.orderId(c.t()));
            c.g("30");
        } else {
            c.h(null);
            PurchaseCode.setStatusCode(103);
        }
    }
}
