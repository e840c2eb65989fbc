/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.i;

/** The billing check: 104 when the order is paid, 401 when not. */
public class a {
    public int a() {
        return mm.purchasesdk.b.b.isPaid() ? 104 : 401;
    }
}
