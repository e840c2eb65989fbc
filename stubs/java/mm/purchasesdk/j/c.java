/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.j;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SDK's state: app id and key, context, device, mode, paycode and the last order. */
public class c {
    /** 0 init, 1 query, 2 order. */
    public static int a = 0;

    private static String appId, appKey, deviceId, imsi, device, channel, version, paycode;
    private static String orderId, leftDay, tradeId;
    private static Context context;

    public static void a(String id, String key) { appId = id; appKey = key; }

    public static void a(Context ctx) { context = ctx; }

    public static Context c() { return context; }

    /** The device's id: a default first, then its network card's address. */
    public static void b(String id) { device = id; }

    public static void c(String s) { imsi = s; }

    public static void d(String s) { deviceId = s; }

    public static String d() { return appId; }

    public static String e() { return appKey; }

    public static void e(String s) { channel = s; }

    public static void f(String s) { paycode = s; }

    public static String f() { return paycode; }

    public static void g(String s) { leftDay = s; }

    public static void h(String s) { orderId = s; }

    public static void i(String s) { version = s; }

    public static void s(String s) { tradeId = s; }

    /** Phone mode: a ready SIM card, so the phone client identifies the user. */
    public static boolean i() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Forgets the last order once the listener has it. */
    public static void q() { orderId = null; leftDay = null; tradeId = null; }

    public static String s() { return tradeId; }

    /** The order request the auth check is given. */
    public static String t() { return paycode == null ? null : appId + ":" + paycode + ":" + imsi; }

    public static String u() { return leftDay; }

    public static String v() { return orderId; }

    /** Before each init: no order is known yet. */
    public static void y() { q(); }
}
