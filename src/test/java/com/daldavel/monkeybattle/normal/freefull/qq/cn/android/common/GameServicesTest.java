/*
 * Drives the game's static service entry points on MainActivity inside a Robolectric activity and
 * checks what they leave behind: purchase flags, dialogs, text sent to the engine, counter files,
 * the started store Intent and the SIM type. Each test gets a fresh activity, and the engine
 * record is drained right after setup so later comparisons see only what the test caused. Static
 * state such as bPurchasing and the paid flag of WebNetInterface outlives a test. Purchase results
 * are posted to the main looper, so checks follow an idle.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daldavel.wrapper.EngineRecord;
import com.tencent.webnet.WebNetInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Purchases, saved counters, more games and the SIM check, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * Rebuilt before every test; tests read the started Intent and system services from it and
     * create its inner myevent from it.
     */
    private MainActivity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is ignored on purpose, so that later take() comparisons hold only the
        // messages the test itself caused.
        EngineRecord.take();
    }

    @After
    public void unpaid() {
        // The paid flag is static; without this reset a paid test would make the next unpaid
        // purchase succeed.
        WebNetInterface.setPaidForTest(false);
    }

    /**
     * Callers use this right after idling the looper, so the latest dialog is the one the step
     * under test opened.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void unpaidPurchaseShowsWhyAndClearsTheState() {
        // The outcome of the request is posted to the main looper, so nothing can be asserted
        // until the idle below runs it.
        MainActivity.PreSMSBillingPoint(0);
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.bPurchasing);
        assertNull(MainActivity.mProgressDialog);
        // Index 0 is shown to the user as 计费点1, so the message numbers billing points from one.
        assertTrue(shadowOf(latest()).getMessage().toString().contains("计费点1"));
        // An unpaid purchase sends nothing to the engine.
        assertEquals("", EngineRecord.take());
    }

    @Test
    public void paidPurchaseTellsTheEngineAndUnlocksOnConfirm() {
        WebNetInterface.setPaidForTest(true);
        MainActivity.PreSMSBillingPoint(1);
        // While bPurchasing is set a new request is dropped, so curBuyItemID keeps 1 from the
        // first call.
        MainActivity.PreSMSBillingPoint(0); // ignored while the first runs
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainActivity.curBuyItemID);
        assertEquals("SMS purchase paid: item 0\n", EngineRecord.take());
        assertTrue(MainActivity.bPurchasing);
        assertEquals("购买成功!", shadowOf(latest()).getMessage().toString());

        // bPurchasing stays set until the user confirms the success dialog; its positive button
        // clears the flag and the progress dialog.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.bPurchasing);
        assertNull(MainActivity.mProgressDialog);
    }

    @Test
    public void failedSmsClearsThePurchase() {
        // The flag is set by hand so there is a purchase in flight for the callback to clear;
        // result code 1003 takes the failure path.
        MainActivity.bPurchasing = true;
        game.new myevent().SendSMSCB(1003, "mark");
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.bPurchasing);
    }

    @Test
    public void countersAreSavedAndMissingFilesCreated() {
        // Counter files are absent in a fresh test, and loading a missing file gives 0.
        assertEquals(0, MainActivity.LoadWinAccount());
        MainActivity.PlusWinAccount();
        MainActivity.PlusWinAccount();
        assertEquals(2, MainActivity.LoadWinAccount());
        // ReturnWinAccount resets rather than decrements: the count of 2 becomes 0.
        MainActivity.ReturnWinAccount();
        assertEquals(0, MainActivity.LoadWinAccount());

        assertEquals(0, MainActivity.LoadPlayAccount());
        MainActivity.PlusPlayAccount();
        // The play count is stored as plain decimal text, so one increment from 0 reads back as
        // "1".
        assertEquals("1", MainActivity.readFile("playaccount.txt"));

        // Loading with no file present writes the returned value to freemonkey.txt, which is how
        // the missing file gets created.
        int now = MainActivity.LoadNoMonkeyTime();
        assertEquals(String.valueOf(now), MainActivity.readFile("freemonkey.txt"));
        MainActivity.GetFreeMonkeys();
        assertEquals(1234, MainActivity.LoadNoMonkeyTime());
        MainActivity.SaveNoMonkeyTime();
        // SaveNoMonkeyTime stores a fresh time, so the value can only equal or follow the one read
        // at the start.
        assertTrue(MainActivity.LoadNoMonkeyTime() >= now);
    }

    @Test
    public void moreGamesOpensTheStoreAndSimTypeFollowsTheOperator() {
        // Robolectric records the started Intent instead of opening anything, so its action and
        // data can be checked.
        MainActivity.GotoMoreGames();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(game.getString(R.string.DaldaVel_URL), store.getDataString());

        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // checkSIMtype reads the SIM operator from TelephonyManager: 46001 gives 1, 46003 gives 2
        // and 31026 gives 0.
        shadowOf(tm).setSimOperator("46001");
        assertEquals(1, MainActivity.checkSIMtype());
        shadowOf(tm).setSimOperator("46003");
        assertEquals(2, MainActivity.checkSIMtype());
        shadowOf(tm).setSimOperator("31026");
        assertEquals(0, MainActivity.checkSIMtype());
    }
}
