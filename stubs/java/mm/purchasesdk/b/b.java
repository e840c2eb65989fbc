/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.b;

import android.os.Bundle;

import java.security.MessageDigest;

import mm.purchasesdk.j.c;

/** Places an order: 104 with OrderId and LeftDay when paid, 401 when not. */
public class b {
    private static boolean paid = false;

    /** Only a test may call this. */
    public static void setPaidForTest(boolean isPaid) { paid = isPaid; }

    public static boolean isPaid() { return paid; }

    public static int a(a auth, Bundle data) {
        if (!paid || auth == null || auth.b() == null) {
            return 401;
        }
        data.putString("OrderId", orderId(auth.b()));
        data.putString("LeftDay", "30");
        c.s(orderId("trade:" + auth.b() + ":" + System.currentTimeMillis()));
        return 104;
    }

    /** The order id of a request, as the service numbers it. */
    public static String orderId(String request) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(request.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", x & 0xff));
            }
            return sb.substring(0, 20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
