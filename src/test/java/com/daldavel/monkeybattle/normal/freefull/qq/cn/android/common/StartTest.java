/*
 * Follows one cold start from end to end under Robolectric. The launcher intent is resolved to the
 * splash, and the splash is run with an extra. Its main looper is then advanced so it hands over,
 * and the intent it started is resolved and built into the game activity. Between these steps a
 * file is planted in the game's resource cache, so the test can show that the game's start removes
 * the whole cache. Afterwards the test cleans up the folders it made and checks the input widths
 * and the engine's screen size.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.io.File;

import com.daldavel.wrapper.WrapperJinterface;
import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.view.SplashAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher's splash hands over to the game after 2 s; the game builds its screen. */
    @Test
    public void splashStartsTheGame() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only this package's activities are queried, so the first match must be the splash; an
        // empty list would throw IndexOutOfBoundsException here rather than fail the assert.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(SplashAppActivity.class.getName(), launcher.activityInfo.name);

        // The extra must survive the handover: the intent the splash starts is checked for it
        // below.
        launch.putExtra("KEY_START_FROM_HALL", true);
        SplashAppActivity splash = Robolectric.buildActivity(SplashAppActivity.class, launch).setup().get();
        assertTrue(!OpenApiSdk.isQzone());
        // Moves the main looper's clock 2 s forward so the splash's delayed handover runs before
        // its started intent is read.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(splash.getPackageName() + "_main", next.getAction());
        assertTrue(next.getBooleanExtra("KEY_START_FROM_HALL", false));
        assertTrue(splash.isFinishing());

        // The game is found only through the action the splash set (package name plus "_main"),
        // not by class name.
        ResolveInfo game = splash.getPackageManager().resolveActivity(next, 0);
        assertEquals(MainActivity.class.getName(), game.activityInfo.name);
        // the start clears the resource cache, sub-folders included
        File cache = new File("/data/data/" + splash.getPackageName() + "/C2S_Res");
        // top climbs to the highest ancestor of the cache folder that does not exist yet, so the
        // cleanup below removes only folders that mkdirs creates.
        File top = cache;
        while (!top.getParentFile().exists()) top = top.getParentFile();
        File cached = new File(cache, "pack1/monkey.bin");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        assertTrue(cached.exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(cache.exists());
        // Deletes each created ancestor from the bottom up, stopping at the first one that already
        // existed; if the cache's parent existed, the loop runs zero times.
        for (File dir = cache.getParentFile(); !dir.equals(top.getParentFile()); dir = dir.getParentFile()) dir.delete();

        assertNotNull((GLSurfaceView) main.findViewById(R.id.glsurfaceview));
        assertEquals(View.GONE, main.findViewById(R.id.hideDefaultInputContainer).getVisibility());
        int width = main.getWindowManager().getDefaultDisplay().getWidth();
        // 64% of the display width, rounded half up: a 480 px display gives 307.2 + 0.5, so 307.
        assertEquals((int) (width * 64 / 100.0 + 0.5), main.findViewById(R.id.userinput).getLayoutParams().width);
        // 32% likewise: 480 gives 153.6 + 0.5, so 154. The engine check below fits 480:800 into
        // the real screen: 1080 x 1920 gives min(1080, 1920 * 480 / 800 = 1152), so 1080.
        assertEquals((int) (width * 32 / 100.0 + 0.5), main.findViewById(R.id.enter).getLayoutParams().width);
        // the engine was handed the screen and fits its 480x800 game into it
        assertEquals(Math.min(WrapperJinterface.GetRealScreenWidth(), WrapperJinterface.GetRealScreenHeight() * 480 / 800),
                WrapperJinterface.GetScreenWidth());
    }
}
