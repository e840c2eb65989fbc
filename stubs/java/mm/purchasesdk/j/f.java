/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.j;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Permission checks, and what the billing client is registered with. */
public class f {
    public static boolean d(Context ctx) {
        return ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean c(Context ctx) {
        return ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String a() { return c.d(); }
}
