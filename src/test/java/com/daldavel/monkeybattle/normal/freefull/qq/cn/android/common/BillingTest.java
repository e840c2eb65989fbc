/*
 * Robolectric tests that drive the purchase SDK through IAPListener and IAPHandler on a started
 * MainActivity, judging results by the toasts IAPHandler shows, plus two ReflectHelper calls.
 * Setup grants the two permissions, readies the SIM with a subscriber id and sets the app info;
 * teardown clears the paid flag, so each test starts unpaid. Results arrive asynchronously, so
 * shows waits for the expected toast text.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import billing.purchasesdk.Purchase;
import billing.purchasesdk.PurchaseCallback;
import billing.purchasesdk.PurchaseInternal;

import com.renlelio.mmwlan.reflect.ReflectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The purchase SDK from the game's IAPListener to IAPHandler's text, and ReflectHelper. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private MainActivity game;
    private IAPListener listener;

    @Before
    public void start() {
        game = TestApp.start(new Intent());
        // granted at install on a device
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with a subscriber id lets init succeed; the third test removes the id to
        // make init fail.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
        listener = new IAPListener(game, new IAPHandler(game));
        // Valid app info; the third test swaps in a blank key to reach a config error.
        Purchase.getInstance().setAppInfo("300008276543", "6FD0F950FFEC774F");
    }

    @After
    public void unpaid() {
        // The paid flag is static SDK state, so it is reset after every test, or a paid test would
        // carry over into the next one.
        mm.purchasesdk.b.b.setPaidForTest(false);
    }

    private static void shows(String text) throws Exception {
        try {
            // Waits for the latest toast to match. On timeout, the AssertionError is replaced by
            // one from assertEquals that shows the expected and the actual text.
            TestApp.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The README's example: each call made from the previous call's result. */
    @Test
    public void initQueryAndOrderAnswerUnpaid() throws Exception {
        final MainActivity mainActivity = game;
        final Purchase purchase = Purchase.getInstance();
        // The chain runs init, then query from onInitFinish, then order from onQueryFinish; each
        // super call still shows its toast.
        purchase.init(mainActivity, new IAPListener(mainActivity, new IAPHandler(mainActivity)) {
            @Override
            public void onInitFinish(int code) {
                super.onInitFinish(code);
                purchase.query(mainActivity, "30000827654301", this);
            }

            @Override
            public void onQueryFinish(int code, HashMap result) {
                super.onQueryFinish(code, result);
                purchase.order(mainActivity, "30000827654301", this);
            }
        });
        shows("订购结果：订购失败：未付费");
        // Exactly three toasts, one each from init, query and order, so no step ran twice.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("初始化结果：初始化成功") && ShadowToast.showedToast("查询结果：商品未订购"));
        // Reuses the listener from setup; an unknown paycode gives a different failure toast from
        // the unpaid one.
        Purchase.getInstance().order(game, "bad-code", listener);
        shows("订购结果：鉴权失败");
    }

    @Test
    public void paidOrderAndQueryCarryOrderIdAndLeftDay() throws Exception {
        mm.purchasesdk.b.b.setPaidForTest(true);
        // One-element arrays let the anonymous listener hand values back to the test method.
        final HashMap[] billed = new HashMap[1];
        final int[] code = new int[1];
        Purchase.getInstance().order(game, "30000827654301", new IAPListener(game, new IAPHandler(game)) {
            @Override
            public void onBillingFinish(int c, HashMap result) {
                code[0] = c;
                billed[0] = result;
                super.onBillingFinish(c, result);
            }
        });
        shows("订购结果：订购成功");
        assertEquals(102, code[0]); // the service's 104 is reported as 102
        assertEquals("30000827654301", billed[0].get("Paycode"));
        assertEquals("30", billed[0].get("LeftDay"));
        // The order id is checked only for its length of 20, not for its content.
        assertTrue(((String) billed[0].get("OrderId")).length() == 20);

        Purchase.getInstance().query(game, "30000827654301", listener);
        // The query after the paid order also reports 30 days left and an order id.
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("查询成功,该商品已购买,剩余时间 ： 30,OrderID ："));
    }

    @Test
    public void aFailedInitIsRetriedAndConfigChecksComeInOrder() throws Exception {
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a subscriber id, init fails; restoring the id and calling init again succeeds,
        // so a failed init is not kept.
        shadowOf(tm).setSubscriberId(null);
        Purchase.getInstance().init(game, listener);
        shows("初始化结果：计费客户端初始化失败：无法读取SIM卡");
        shadowOf(tm).setSubscriberId("460001234567890");
        Purchase.getInstance().init(game, listener);
        shows("初始化结果：初始化成功");

        // checkConfig is called directly; with everything else valid, a blank key gives 112.
        Purchase.getInstance().setAppInfo("300008276543", " ");
        assertEquals(112, PurchaseInternal.checkConfig(game));
        Purchase.getInstance().setAppInfo("300008276543", "6FD0F950FFEC774F");
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With INTERNET denied and the SIM absent at once, the result is 110, so the INTERNET
        // check comes before the SIM check; granting INTERNET again then gives 114 for the absent
        // SIM.
        assertEquals(110, PurchaseInternal.checkConfig(game));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertEquals(114, PurchaseInternal.checkConfig(game));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready again, the missing READ_PHONE_STATE alone gives 111.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(111, PurchaseInternal.checkConfig(game));
    }

    @Test
    public void onlyQueryHitsAndOrdersCarryAResultMap() throws Exception {
        // Starts non-null, so the assertion proves that the callback ran and passed null.
        final HashMap[] got = {new HashMap()};
        IAPListener recorder = new IAPListener(game, new IAPHandler(game)) {
            @Override
            public void onQueryFinish(int c, HashMap result) {
                got[0] = result;
            }
        };
        // Code 103 through notifyResult reaches onQueryFinish with a null map.
        PurchaseInternal.notifyResult(new PurchaseCallback(recorder, null, null), 103);
        assertEquals(null, got[0]);
    }

    /**
     * The target for ReflectHelper: one public static method and one public instance method.
     */
    public static class Target {
        public static String twice(String s) {
            return s + s;
        }

        public int add(Integer a, Integer b) {
            return a + b;
        }
    }

    @Test
    public void reflectHelperCallsMethodsWithParameters() throws Exception {
        // A static call by class name with explicit parameter types.
        assertEquals("abab", ReflectHelper.invokeStaticMethodByName(Target.class.getName(), "twice",
                new Class[] {String.class}, new Object[] {"ab"}));
        // An instance call; the Integer parameter types match add's declaration, and the boxed
        // result equals 5 after autoboxing.
        assertEquals(5, ReflectHelper.invokeMethod(new Target(), "add",
                new Class[] {Integer.class, Integer.class}, new Object[] {2, 3}));
    }
}
