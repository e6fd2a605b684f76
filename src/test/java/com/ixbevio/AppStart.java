/*
 * main sets system properties, then runs just the start test through JUnitCore, so the RunWith
 * runner builds the Android environment. Properties carry state from main into the test: app.png
 * says whether to draw, and api.url points the app at a server. start walks from screen to screen
 * by taking the intent each activity started and building that activity from it. The process exit
 * code reports whether the walk threw.
 */
package com.ixbevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.ui.activities.children.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part, played by Robolectric. Starts the API stand-in, boots the app from its
 * launcher activity, follows each activity that the app starts, prints each screen's activity and
 * visible texts, and saves a PNG of each screen (x86_64 Linux only: NATIVE graphics).
 * Run with `mvn -q test-compile exec:java -Dexec.mainClass=com.ixbevio.AppStart -Dexec.classpathScope=test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The properties are set before JUnitCore runs, because the Robolectric runner reads its own
     * settings when it sets up the test.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // On x86_64 Linux the JVM reports os.arch as amd64, so NATIVE graphics and PNG output are
        // turned on only there; elsewhere png stays false and no image is drawn.
        boolean png = "amd64".equals(System.getProperty("os.arch")) && System.getProperty("os.name").startsWith("Linux");
        if (png) System.setProperty("robolectric.graphicsMode", "NATIVE");
        System.setProperty("app.png", String.valueOf(png));
        ApiServer server = null;
        // When api.url is already given, no local server starts and server stays null, so it is
        // not stopped later; otherwise the server listens on api.port (default 8080).
        if (System.getProperty("api.url") == null) {
            server = ApiServer.start(Integer.getInteger("api.port", 8080));
            System.setProperty("api.url", server.url());
        }
        // Request.method limits the run to the start method.
        Result r = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        if (server != null) server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Images go to app.screens, default target/screens; mkdirs is a no-op when the folder
        // exists.
        File dir = new File(System.getProperty("app.screens", "target/screens"));
        dir.mkdirs();
        // visible() attaches the window, so the decor view is measured and laid out and gets a
        // size to draw at.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        // At most ten screens are visited, and the loop ends early once an activity starts no
        // other.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            // Idling the main looper runs posted work, such as layout and delayed navigation,
            // before the screen is read.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + screen + ": " + activity.getClass().getName());
            printTexts(root);
            // A root of zero width has not been laid out, and Bitmap.createBitmap rejects a zero
            // size, so such a screen is only printed.
            if (Boolean.getBoolean("app.png") && root.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The name joins screen number and simple class name, so the first file is
                // 1-SplashActivity.png.
                File out = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("  saved " + out);
            }
            // getNextStartedActivity takes the intent off the shadow's queue; the next activity is
            // built from that same intent, so it receives its extras.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        }
    }

    /**
     * Walks the tree depth-first and prints non-empty texts; isShown is false for a hidden view
     * and for everything under it, so the whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
