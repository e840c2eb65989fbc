/*
 * Stand-in for the MM billing service's internals (mm.purchasesdk), which cannot be had here.
 * It keeps what it is given and answers as an unpaid billing service: init succeeds when the
 * configuration is complete, a query finds no order and an order is not paid. Only a test's
 * own call to mm.purchasesdk.b.b.setPaidForTest(true) makes it answer paid.
 */
package mm.purchasesdk.e;

import mm.purchasesdk.j.c;

/** The pre-init check and the billing channel of the app. */
public class b {
    public static class Channel {
        public String b;
    }

    private static final b instance = new b();

    public Channel b = new Channel();

    /** 0 when the app id is a registered (numeric) one, else 112. */
    public static int a() {
        String id = c.d();
        return id != null && id.matches("\\d+") ? 0 : 112;
    }

    /** The channel is the store the app was installed from. */
    public static b b() {
        String installer = c.c().getPackageManager().getInstallerPackageName(c.c().getPackageName());
        instance.b.b = installer == null ? "direct" : installer;
        return instance;
    }
}
