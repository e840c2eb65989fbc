/*
 * Walks the real start-up path: it queries the package manager for the package's
 * ACTION_MAIN/CATEGORY_LAUNCHER activity, builds it, advances the main looper two seconds so the
 * launcher's delayed hand-over fires, then builds whatever Activity the recorded Intent resolves
 * to. show prints each screen's visible view tree through print and saves a PNG of its decor view
 * under target/screens. An OpenPlatformServer is set as the SDK endpoint first and stopped at the
 * end. The startFromHall and login system properties choose a hall start and an optional login on
 * the game screen.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import openplatform.OpenPlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the manifest's launcher activity, then, after its delay, the
 * activity it hands over to. Prints what each screen shows and saves a screenshot of each to
 * target/screens. The open-platform stand-in serves the QQ SDK meanwhile; -Dlogin=ACCOUNT also
 * presses the game's QQ login. An example run (README), not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        OpenPlatformServer server = new OpenPlatformServer();
        System.setProperty("tq.sdk.endpoint", server.start(0));
        System.out.println("open-platform stand-in at " + server.baseUrl());
        // Limiting the query to the app's own package keeps launchers of other packages from
        // matching.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (System.getProperty("startFromHall") != null) {
            launch.putExtra("KEY_START_FROM_HALL", true);
        }
        // Only the first match is used, and get(0) throws if the manifest declares no launcher.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        show("splash", splash);

        // The looper is advanced two seconds so the splash's delayed start of the next Activity
        // has run before getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The handed-over Intent may name no class, so it is resolved through the package manager
        // to find the class to build.
        String target = splash.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        System.out.println("splash handed over: " + next.getAction() + " -> " + target);
        Activity game = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        show("main", game);

        if (System.getProperty("login") != null) {
            // the game's QQ login button, with the login app installed and signed in
            TestApp.installLoginApp(27, System.getProperty("login"));
            // The hall is set up only for a hall start, matching the platform the SDK chose when
            // the game started.
            if (launch.getBooleanExtra("KEY_START_FROM_HALL", false)) {
                gamehall.GameHall.install(game, System.getProperty("login"));
            }
            MainActivity.QQLogin();
            TestApp.follow(game, QQLogin.class);
            TestApp.waitUntil(() -> QQLogin.OpenId != null);
            System.out.println("QQ login: openid " + MainActivity.GetOpenId());
        }
        server.stop();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw paint
        // real pixels into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 does not change the output.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getPath());
    }

    /**
     * Prints one line per visible view, all at the same indent: views with an app resource id show
     * entry name, class, size and any text, and other TextViews show only non-empty text. A view
     * that is not visible is skipped along with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // App resource ids carry the 0x7f package prefix, so only ids above 0x7f000000 have entry
        // names in the app's resources to look up.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getContext().getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ", " + view.getWidth() + "x" + view.getHeight() + ")" + text);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
