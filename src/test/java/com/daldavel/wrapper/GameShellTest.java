package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common.MainActivity;
import com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game activity, driven as the engine and the user drive it. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void start() {
        // setup runs create, start, postCreate, resume and visible, so each test begins with the
        // game resumed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        // Drops what startup told the engine so each test's first take sees only its own calls.
        EngineRecord.take();
    }

    /**
     * Sleeps in real time and then runs whatever the main looper has due, for steps whose result
     * needs wall-clock time before it is posted.
     */
    private static void waitFor(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pauseAndResumeReachModulesRendererEventsVolumeAndSensor() throws Exception {
        AudioManager audio = game.audioManager;
        // Setting 7 only after the swap ends keeps the swap from overwriting it.
        waitFor(600); // the resume's volume swap
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        // The pause's volume swap is deferred too, so the volume checks below wait again first.
        controller.pause();
        assertTrue(game.wrapperEventHandler.isHoldEvent());
        assertTrue(game.wrapperRenderer.isPaused());
        assertFalse(game.wrapperData.isAppRunning());
        waitFor(600);
        // The 7 set during play is saved, and the music stream gets back the volume it had before
        // the game.
        assertEquals(7, game.previousMediaVolInGame);
        assertEquals(game.previousMediaVolOutOfGame, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(shadowOf(game.sensorManager).hasListener(game.gyroManager));

        // Stop, restart and resume follow the order Android uses when the user returns; the log
        // check below needs the modules to see all four in that order.
        controller.stop();
        controller.restart();
        controller.resume();
        assertFalse(game.wrapperEventHandler.isHoldEvent());
        assertTrue(game.wrapperData.isAppRunning());
        waitFor(600);
        // On resume the saved in-game 7 is put back.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(game.sensorManager).hasListener(game.gyroManager));
        String told = EngineRecord.take();
        // (?s) lets . cross line breaks, so other log lines may sit between the four module lines.
        assertTrue(told, told.matches("(?s).*modules: paused.*modules: stopped.*modules: restarted.*modules: resumed.*"));
        // The renderer's own "paused" must start a line; "modules: paused" alone would not satisfy
        // this.
        assertTrue(told, told.contains("\npaused") || told.startsWith("paused"));
    }

    @Test
    public void destroyStopsTheSoundAndEndsTheProcess() throws Exception {
        // A one-element array so the anonymous manager can write to it; -1 stays if exit is never
        // called.
        final int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // Allows every permission so that only exit is intercepted; checkExit records the status
        // and throws so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit held for the test");
            }
        });
        try {
            controller.pause().stop().destroy();
            // Gives the exit expected after destroy time to arrive before the manager is restored.
            Thread.sleep(700);
        } finally {
            // Restored in finally so later tests never run under this manager, even if the
            // lifecycle throws.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        String told = EngineRecord.take();
        assertTrue(told, told.contains("modules: destroyed") && told.contains("all sounds stopped and released"));
    }

    @Test
    public void keysButVolumeReachTheEngineAndBackIsConsumed() {
        // Back returns true, so it is consumed; the log then shows key codes 4 and 82, with volume
        // up left out.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals("key 4 down\nkey 82 up\n", EngineRecord.take());

        // While events are held, even a menu key is not passed on, so the record stays empty.
        game.wrapperEventHandler.setHoldEvent(true);
        game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("", EngineRecord.take());
    }

    /**
     * Clicks a button on the newest dialog, then idles the looper so any dialog that click opens
     * exists before it is read.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestTitle() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a wifi NetworkInfo in the chosen state and sets it on the shadow connectivity
        // manager for TYPE_WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @Test
    public void consentDialogsLeadToTheDownloadAndItsExitButtonStopsIt() {
        // With a mounted card and wifi up, confirming dialog 16 passes through the SD-card and
        // wifi notices and then starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setWifi(true);
        game.showDialog(16);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SD-Card Notice", latestTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wi-fi Notice", latestTitle());
        click(DialogInterface.BUTTON_POSITIVE);

        View panel = game.findViewById(R.id.ProgressStatus);
        Button exit = (Button) game.findViewById(R.id.DView_Exit_Btn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Downloading additional resources...", ((TextView) game.findViewById(R.id.progress_text)).getText().toString());
        // take also clears the record, so the next check sees only what the exit button caused.
        assertTrue(EngineRecord.take().contains("download: started"));

        // The exit button hides the panel and itself and tells the engine the user stopped the
        // download.
        exit.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
        assertTrue(EngineRecord.take().contains("download: stopped by the user"));
    }

    @Test
    public void withoutWifiRetryOffers3GAndWithoutCardTheGameEnds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without wifi, dialog 17 leads to a wifi error and then a recheck error; confirming that
        // one still starts the download.
        setWifi(false);
        game.showDialog(17);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wi-fi Error", latestTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wi-fi recheck error", latestTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(EngineRecord.take().contains("download: started"));

        // With the card removed, the same dialog goes to the card error first even though wifi is
        // still off, and confirming it finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        game.showDialog(17);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SD-Card Error", latestTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void downloadViewPlacesSkinsProgressAndBackground() {
        // A side skin's width is a share of the display width: half the part of the real width
        // that the game width leaves free. Real 1080 and game 960 give 120 * 100 / 1080 / 2 =
        // 5.56%, and 1080 * 5.56% + 0.5 truncates to 60.
        game.setSkinProperty(2);
        int real = WrapperJinterface.GetRealScreenWidth();
        int side = game.findViewById(R.id.Skin_for_CENTER_LEFT).getLayoutParams().width;
        double percent = (real - WrapperJinterface.GetScreenWidth()) * 100.0 / real / 2;
        assertEquals((int) (game.getWindowManager().getDefaultDisplay().getWidth() * percent / 100 + 0.5), side);
        assertEquals(View.VISIBLE, game.findViewById(R.id.Skin_for_CENTER_RIGHT).getVisibility());
        // Property 1 hides the side skins.
        game.setSkinProperty(1);
        assertEquals(View.GONE, game.findViewById(R.id.Skin_for_CENTER_LEFT).getVisibility());

        game.InitializeProgressStatus("loading");
        // 3 of 4 sets the bar to 75.
        game.ProgressBarStatus(3, 4);
        assertEquals(75, ((android.widget.ProgressBar) game.findViewById(R.id.progress_bar)).getProgress());

        game.initializeBackgroundImage();
        // The image is shown only after a looper pass.
        ShadowLooper.idleMainLooper();
        ImageView image = (ImageView) game.findViewById(R.id.image_bg);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Property 3 gives the FIT_END scale type.
        game.setBackgroundImageProperty(3);
        assertEquals(ImageView.ScaleType.FIT_END, image.getScaleType());
        game.dismissBackgroundImage();
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void defaultInputHandsTypedTextOrOriginalToTheEngine() {
        // The preset original fills the field when the bar opens, and a cancel falls back to it.
        WrapperJinterface.userInputStringOrigin = "Monkey";
        game.showInputControls(true);
        View bar = game.findViewById(R.id.hideDefaultInputContainer);
        EditText field = (EditText) game.findViewById(R.id.userinput);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(WrapperJinterface.IsShowInputControls);
        assertEquals("Monkey", field.getText().toString());

        field.setText("King");
        // Enter copies the field into userInputString, reports it to the engine and closes the
        // bar.
        game.findViewById(R.id.enter).performClick();
        assertEquals("King", WrapperJinterface.userInputString);
        assertTrue(EngineRecord.take().contains("default input: \"King\""));
        assertEquals(View.GONE, bar.getVisibility());

        game.showInputControls(true);
        field.setText("typed");
        // Back inside the field drops the typed text and restores the original.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Monkey", WrapperJinterface.userInputString);

        // Type 1 switches to a number field and its hint text, applied on the main looper.
        game.setEditTextInputType(1);
        ShadowLooper.idleMainLooper();
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, field.getInputType());
        assertEquals(game.getString(R.string.InfoTel), ((TextView) game.findViewById(R.id.InputInfoText)).getText().toString());
    }

    @Test
    public void textInputsReuseSlotsAndReportToTheEngine() {
        // Each create takes the lowest free slot and returns it at once; the views appear only
        // after the looper runs.
        int first = game.UicCreateTextInput(10, 20, 100, 40, 0, 77);
        int second = game.UicCreateTextInput(0, 0, 50, 40, 1, 78);
        ShadowLooper.idleMainLooper();
        assertEquals(0, first);
        assertEquals(1, second);
        FrameLayout container = (FrameLayout) game.findViewById(R.id.InputContainer);
        assertEquals(2, container.getChildCount());

        // The setters are posted, and the getters see their values only after the idle below;
        // SECURE comes back as 1, and the frame array keeps its order.
        game.UicSetTextInputProperty_TEXT(first, "abc");
        game.UicSetTextInputProperty_TEXT_COLOR(first, 0xff112233);
        game.UicSetTextInputProperty_SECURE(first, true);
        game.UicSetTextInputProperty_PLACEHOLDER(first, "name");
        game.UicSetTextInputProperty_FRAME(first, new int[] {1, 2, 3, 4});
        ShadowLooper.idleMainLooper();
        assertEquals("abc", game.UicGetTextInputProperty_TEXT(first));
        assertEquals(0xff112233, game.UicGetTextInputProperty_TEXT_COLOR(first));
        assertEquals(1, game.UicGetTextInputProperty_SECURE(first));
        assertEquals("name", game.UicGetTextInputProperty_PLACEHOLDER(first));
        assertEquals(3, game.UicGetTextInputProperty_FRAME(first)[2]);
        // A text change is reported with the slot and the callback id given at creation.
        assertTrue(EngineRecord.take().contains("text input 0 (callback 77): text changed"));

        game.UicSetTextInputProperty_FOCUS(second, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, game.UicGetTextInputProperty_FOCUS(second));
        assertTrue(EngineRecord.take().contains("text input 1 (callback 78): focus gained"));
        game.UicSetTextInputProperty_FOCUS(second, false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, game.UicGetTextInputProperty_FOCUS(second));
        assertTrue(EngineRecord.take().contains("text input 1 (callback 78): focus lost"));

        // Both setters give these nonzero codes for the values passed, and the test pins the
        // codes.
        assertEquals(-16, game.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(first, 2));
        assertEquals(-1, game.UicSetTextInputProperty_KEYBOARD_TYPE(first, 4));
        // Destroying frees the slot at once: a second destroy gives -1, length -1 and text null,
        // while the view leaves the container only after the idle.
        assertEquals(0, game.UicDestroyTextInput(first));
        assertEquals(-1, game.UicDestroyTextInput(first));
        assertEquals(-1, game.UicGetTextInputProperty_TEXT_LENGTH(first));
        assertNull(game.UicGetTextInputProperty_TEXT(first));
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        // Slot 0 is again the lowest free one, so the next create gets it.
        assertEquals(first, game.UicCreateTextInput(0, 0, 10, 10, 0, 79));
    }

    @Test
    public void textInputCallsFromTheEngineThreadRunBeforeTheFieldIsBuilt() throws Exception {
        int[] got = new int[3];
        // Runs the calls off the main thread, as the engine does; nothing posted to the main
        // looper runs until the idle below.
        Thread engine = new Thread(() -> {
            got[0] = game.UicCreateTextInput(10, 20, 100, 40, 0, 77);
            got[1] = game.UicGetTextInputProperty_FOCUS(got[0]);
            game.UicDestroyTextInput(got[0]);
            got[2] = game.UicCreateTextInput(5, 6, 70, 30, 0, 78);
        });
        engine.start();
        engine.join();
        assertEquals(-1, got[1]); // the field is not built yet
        ShadowLooper.idleMainLooper();
        assertEquals(got[0], got[2]); // the freed slot is reused before its views are gone
        // The slot holds the second input's frame, whose first value is the 5 it was created with.
        assertEquals(5, game.UicGetTextInputProperty_FRAME(got[2])[0]);
        // The destroy was handled before the build, so only one view ends up in the container.
        assertEquals(1, ((FrameLayout) game.findViewById(R.id.InputContainer)).getChildCount());
    }

    @Test
    public void focusResultsAndIntentsReachRendererAndModules() {
        // Gaining focus triggers the in-app purchase check; the result for request 5 with code -1
        // and the new intent's action are passed on to the modules.
        game.onWindowFocusChanged(true);
        game.startActivityForResult(new Intent("x"), 5);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), -1, null);
        controller.newIntent(new Intent("com.example.AGAIN"));
        String told = EngineRecord.take();
        assertTrue(told, told.contains("checking in-app purchases"));
        assertTrue(told, told.contains("modules: result (5, -1)"));
        assertTrue(told, told.contains("modules: intent:com.example.AGAIN"));
    }
}
