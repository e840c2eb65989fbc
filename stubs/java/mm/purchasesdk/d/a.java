/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.d;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The network card's address, or null without one. */
public class a {
    public static String a(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
