/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.fingerprint;

import android.os.Build;

/** Collects the device's fingerprint. */
public class c {
    private static String fingerprint;

    public static void a() {
        fingerprint = Integer.toHexString((Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT).hashCode());
    }
}
