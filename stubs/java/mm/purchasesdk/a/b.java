/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.a;

/** The auth check: null without a request, true for a paycode of digits, else false. */
public class b {
    public static Boolean a(mm.purchasesdk.b.a auth) {
        String request = auth.b();
        if (request == null) {
            return null;
        }
        String[] parts = request.split(":");
        return parts.length > 1 && parts[1].matches("\\d+");
    }
}
