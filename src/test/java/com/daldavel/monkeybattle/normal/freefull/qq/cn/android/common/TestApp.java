/*
 * Reproduces the app's start path for tests. A launcher intent drives the splash, the main looper
 * is advanced so the splash hands over, and the intent it leaves behind is built into the next
 * activity. The logged-in start depends on order. The login package must be on the device before
 * the game starts, and the static OpenId must be reset. Only then is the login triggered, its
 * activity built, and the looper pumped until an id arrives.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tq.tencent.android.sdk.view.SplashAppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts the app from its launcher as Android does, and what the tests' device has installed. */
public class TestApp {

    /** Splash with the launch's extras, then after 2 s the game it hands over to. */
    public static MainActivity start(Intent launch) {
        // Overwrites any action the caller set; callers supply only extras, which ride along to
        // the game.
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashAppActivity splash = Robolectric.buildActivity(SplashAppActivity.class, launch).setup().get();
        // Advances the looper's clock 2 s so the splash's delayed handover has run before its
        // started intent is read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Starts the game and logs in through the login app, as the game's login button does. */
    public static MainActivity startLoggedIn() throws Exception {
        installLoginApp(27, "10001");
        // A value left by an earlier test would make the wait below return at once.
        QQLogin.OpenId = null;
        MainActivity game = start(new Intent());
        MainActivity.QQLogin();
        // Robolectric only records started intents, so the QQLogin activity the call above asked
        // for runs only once it is built here.
        follow(game, QQLogin.class);
        waitUntil(() -> QQLogin.OpenId != null);
        return game;
    }

    /** Starts the activity the given one asked for last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // is followed once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Puts the QQ login app on the device, with account signed in (null: none). */
    public static void installLoginApp(int version, String account) {
        // Version and account go where the login stub reads them, versionCode and the meta-data
        // key "account"; a null account is stored as null, which the stub answers as not signed
        // in.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.qqgame.login";
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("account", account);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper, its clock going with real time, until done answers true (at most 5 s). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // The deadline is in real time, not looper time; done is checked before each round, so a
        // condition that already holds costs no wait.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A real sleep lets other threads progress; the looper then runs 20 ms of its own
            // clock so delayed posts keep pace.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
