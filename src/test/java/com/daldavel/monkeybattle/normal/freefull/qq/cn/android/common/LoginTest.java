/*
 * Runs the QQ login from the game's static QQLogin call through the QQLogin activity to a login
 * app or the game hall, which TestApp.installLoginApp and GameHall.install set up, and on to a
 * local OpenPlatformServer whose address goes to the SDK through the tq.sdk.endpoint property.
 * Results land in shared static state: QQLogin.OpenId and OpenKey, the Tencent and OpenApiSdk
 * singletons and the engine record. Because the exchange finishes later, tests wait on those
 * fields with TestApp.waitUntil, and serve clears the QQLogin fields first. Other tests call the
 * login handlers directly to cover the spinner, hall errors and server refusals.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.daldavel.wrapper.EngineRecord;
import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.receiver.ReceiverGameHallHandler;
import com.tq.tencent.android.sdk.receiver.ResultFromMiddleJar;

import gamehall.GameHall;
import openplatform.OpenPlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** QQ login from the game's call, through the login app or the game hall and the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new server per test; its requests() log shows which paths the SDK called and in what
     * order.
     */
    private OpenPlatformServer server;

    @Before
    public void serve() throws Exception {
        server = new OpenPlatformServer();
        // start(0) takes any free port and returns the base address; the property must be set
        // before any login code runs.
        System.setProperty("tq.sdk.endpoint", server.start(0));
        // Tests wait for OpenId to become non-null, so a value left by an earlier test would end
        // every wait at once.
        QQLogin.OpenId = null;
        QQLogin.OpenKey = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Presses the game's login entry and returns the QQLogin screen that TestApp.follow builds
     * from the game's started Intent.
     */
    private static QQLogin openLogin(MainActivity game) {
        MainActivity.QQLogin();
        return TestApp.follow(game, QQLogin.class);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void loginAppLoginReachesTheEngine() throws Exception {
        TestApp.installLoginApp(27, "10001");
        MainActivity game = TestApp.start(new Intent());
        // Drains what the game's start sent to the engine, so the equality below sees only the
        // login's message.
        EngineRecord.take();
        QQLogin login = openLogin(game);
        // Login completes asynchronously; once OpenId is set the login screen has already
        // finished.
        TestApp.waitUntil(() -> QQLogin.OpenId != null);
        assertTrue(login.isFinishing());

        assertEquals(Tencent.getInstance().getOpenId(), MainActivity.GetOpenId());
        // The game passes on the SDK's openid unchanged, 32 uppercase hex digits.
        assertTrue(MainActivity.GetOpenId().matches("[0-9A-F]{32}"));
        assertEquals(Tencent.getInstance().getOpenKey(), MainActivity.GetOpenKey());
        assertEquals("QQ login succeeded\n", EngineRecord.take());
        // The first request the server saw is the getkey call, so the login goes through the
        // server before the engine is told.
        assertTrue(server.requests().get(0).startsWith("/v3/mobile/login/getkey?"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginOffersARetryThatLogsInAgain() throws Exception {
        // A null account makes the login fail, which brings up the dialog offering a retry.
        TestApp.installLoginApp(30, null);
        QQLogin login = openLogin(TestApp.start(new Intent()));
        TestApp.waitUntil(() -> latest() != null && shadowOf(latest()).getMessage().toString().contains("重新登录"));
        assertEquals("", Tencent.getInstance().getOpenId());
        assertFalse(login.isFinishing()); // the dialog's screen stays for the retry

        // Setting up an account before pressing retry lets the second attempt succeed, showing
        // that retry starts a new login instead of reusing the failed one.
        TestApp.installLoginApp(30, "10002");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> QQLogin.OpenId != null);
        assertEquals(Tencent.getInstance().getOpenId(), QQLogin.OpenId);
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedLoginCancelClosesTheLoginScreen() throws Exception {
        TestApp.installLoginApp(30, null);
        QQLogin login = openLogin(TestApp.start(new Intent()));
        TestApp.waitUntil(() -> latest() != null && shadowOf(latest()).getMessage().toString().contains("重新登录"));
        // Cancel ends the flow without another attempt and finishes the login screen.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }

    @Test
    public void missingLoginAppIsInstalledFromTheAssets() throws Exception {
        // No login app is set up here, so QQLogin asks to install one.
        QQLogin login = openLogin(TestApp.start(new Intent()));
        assertEquals(login.getString(R.string.sdk_need_loginer), shadowOf(latest()).getMessage().toString());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming writes the APK under qqsdk/Download on external storage and starts the
        // package installer on that exact path.
        File apk = new File(Environment.getExternalStorageDirectory(), "qqsdk/Download/" + QQLogin.LOGIN_APK_NAME);
        assertTrue(apk.length() > 0);
        Intent installer = shadowOf(login).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertTrue(Tencent.mStartInstallLoginer);
        assertTrue(login.isFinishing());
    }

    @Test
    public void oldLoginAppAsksForTheNewOneAndCancelCloses() {
        // A login app set up with 26 is treated as too old, so the dialog asks for a newer one.
        TestApp.installLoginApp(26, "10001");
        QQLogin login = openLogin(TestApp.start(new Intent()));
        assertEquals(login.getString(R.string.sdk_need_new_loginer), shadowOf(latest()).getMessage().toString());
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining shows the need-loginer toast, closes the screen and leaves OpenId null, so the
        // game never sees a login.
        assertEquals(login.getString(R.string.sdk_need_loginer), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertNull(QQLogin.OpenId);
    }

    @Test
    public void hallStartLogsInThroughTheHall() throws Exception {
        TestApp.installLoginApp(27, null); // QQLogin wants the login app on every platform
        GameHall.install(RuntimeEnvironment.getApplication(), "20002");
        MainActivity game = TestApp.start(new Intent().putExtra("KEY_START_FROM_HALL", true));
        // A start with KEY_START_FROM_HALL sets the SDK's platform id to "1003", and login then
        // goes through the hall.
        assertEquals("1003", Tencent.getInstance().mOauth.getPlatformId());
        openLogin(game);
        TestApp.waitUntil(() -> QQLogin.OpenId != null);

        // After a hall login the A8 info is three fields joined by '#': a 1 and two 32-digit hex
        // values.
        assertTrue(OpenApiSdk.getInstance().getA8Info().matches("1#[0-9A-F]{32}#[0-9A-F]{32}"));
        String tokenRequest = server.requests().get(0);
        // The first server request carries lt=4 and the login's openid; the request string is the
        // assertion message, so a failure shows what was sent.
        assertTrue(tokenRequest, tokenRequest.contains("lt=4") && tokenRequest.contains("openid=" + QQLogin.OpenId));
        assertFalse(QQLogin.OpenKey.isEmpty());
    }

    /** A login whose spinner the user cancelled does not leave it to the next login's Activity. */
    @Test
    public void eachLoginShowsItsSpinnerOnItsOwnActivity() throws Exception {
        TestApp.start(new Intent());
        // Gives ResultFromMiddleJar a base login string to send, since no login app supplied one
        // in this test.
        Tencent.getInstance().mOauth.setBaseLoginString("os=forged&st=1&md5uin=forged");
        // Two rounds of both handlers, each from a new Activity, show the spinner follows the
        // current SDK context and is not bound to one kept from an earlier login.
        for (int login = 0; login < 2; login++) {
            cancelSpinnerOf(outcome -> new ResultFromMiddleJar(outcome).sendEmptyMessage(11));
            cancelSpinnerOf(outcome -> new ReceiverGameHallHandler(outcome).doGetNewAccessTokenInfo(outcome, "1#AA#BB", "uin"));
        }
    }

    /** Starts a login from a new Activity, checks that its spinner is on it, cancels it and waits for the end. */
    private static void cancelSpinnerOf(java.util.function.Consumer<Outcome> login) throws Exception {
        // A newly built Activity becomes the SDK context each round, so a spinner still tied to
        // the previous one fails the assertSame.
        Tencent.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        Outcome outcome = new Outcome();
        login.accept(outcome);
        ShadowLooper.idleMainLooper();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the Activity; unwrapping it once must give exactly the
        // current SDK context.
        assertSame(Tencent.getContext(), ((ContextWrapper) spinner.getContext()).getBaseContext());
        spinner.cancel(); // the user's Back
        // The cancelled login must still end through a callback; waiting here keeps one round's
        // late callback from reaching the next.
        TestApp.waitUntil(() -> outcome.failure != null || outcome.success != null);
    }

    /** Records what a login handler was told. */
    static class Outcome implements SdkCallbackHandler {
        String success;
        SdkCallException failure;

        /**
         * Only the body is kept; the status code is dropped.
         */
        public void onSuccess(String rspContent, int statusCode) {
            success = rspContent;
        }

        public void onFailure(SdkCallException e) {
            failure = e;
        }
    }

    @Test
    public void hallErrorsAndEmptyLoginDataEndWithoutALogin() throws Exception {
        TestApp.start(new Intent());
        Outcome outcome = new Outcome();
        ReceiverGameHallHandler hall = new ReceiverGameHallHandler(outcome);
        Bundle error = new Bundle();
        error.putInt("RESULT_ID", 404);
        // Message 2 with a RESULT_ID bundle is the hall's error report, and the toast shows that
        // code in brackets, here 404.
        hall.sendMessage(hall.obtainMessage(2, error));
        ShadowLooper.idleMainLooper();
        assertEquals("没有数据，请重试(404)", ShadowToast.getTextOfLatestToast());

        // An empty A8 string or an empty uin makes the call return without a request or a
        // callback.
        hall.doGetNewAccessTokenInfo(outcome, "", "uin");
        hall.doGetNewAccessTokenInfo(outcome, "1#AA#BB", "");
        // The sleep gives any background request time to run, so the empty checks below are not
        // passing only because they ran too early.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(outcome.success);
        assertNull(outcome.failure);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void serverRefusalAndLoginAppErrorsFailTheLogin() throws Exception {
        TestApp.start(new Intent());
        Outcome outcome = new Outcome();
        // With this key and id set, message 11 sends the base login string to the server, which
        // refuses it.
        Tencent.getInstance().setOpenKeyAndOpenId("key", "id");
        Tencent.getInstance().mOauth.setBaseLoginString("os=forged&st=1&md5uin=forged");
        ResultFromMiddleJar result = new ResultFromMiddleJar(outcome);
        result.sendEmptyMessage(11);
        TestApp.waitUntil(() -> outcome.failure != null);
        // The refusal arrives as an SdkCallException with HTTP 401 and error code -21, and the
        // SDK's openid is cleared to empty.
        assertEquals(401, outcome.failure.getHttpCode());
        assertEquals(-21, outcome.failure.getErrorCode());
        assertEquals("", Tencent.getInstance().getOpenId());

        // These codes fail without contacting the server: -9001 gives a network-error message and
        // 7 gives error code -1.
        result.sendEmptyMessage(-9001);
        ShadowLooper.idleMainLooper();
        assertEquals("login_network_error", outcome.failure.getMessage());
        result.sendEmptyMessage(7);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, outcome.failure.getErrorCode());
    }

    @Test
    public void hallRequestA8InfoAndLauncherCheck() {
        MainActivity game = TestApp.start(new Intent());
        final Intent[] sent = new Intent[1];
        // The receiver sits on the application context, so it catches the broadcast whichever
        // context sends it.
        game.getApplicationContext().registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, Intent i) {
                sent[0] = i;
            }
        }, new android.content.IntentFilter(GameHall.ACTION_REQUEST), android.content.Context.RECEIVER_EXPORTED);
        OpenApiSdk.getInstance().doStartAppInGameHall();
        ShadowLooper.idleMainLooper();
        // doStartAppInGameHall broadcasts GameHall.ACTION_REQUEST carrying the app's GAME_ID.
        assertEquals(100618437, sent[0].getIntExtra("GAME_ID", 0));

        OpenApiSdk.getInstance().setA8Info("1", "AB");
        assertEquals("1#AB", OpenApiSdk.getInstance().getA8Info());
        // An empty second part clears the whole value instead of leaving "1#".
        OpenApiSdk.getInstance().setA8Info("1", "");
        assertEquals("", OpenApiSdk.getInstance().getA8Info());
        assertTrue(OpenApiSdk.getInstance().isHaveMainLauncher(game));
    }
}
