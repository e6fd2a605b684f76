package com.ixbevio;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the API stand-in, started once per class loader on a free port, a wait that runs the main looper, and
 * the app started from its launcher, with its drawer, its shown screen and its texts.
 */
public final class Harness {

    private static ApiServer server;
    private static ActivityController<MainActivity> running;

    /**
     * Starts the stand-in if needed and points the app at it (api.url). Call from @BeforeClass, before the app boots.
     * Each Robolectric sandbox (another @Config of shadows) has its own class loader, so its own stand-in: api.url is
     * set on every call, so that a class talks to the stand-in it reads.
     */
    public static synchronized ApiServer api() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("api.url", server.url());
        return server;
    }

    /**
     * A user who has seen the tutorial and signed up: registers through UserService against the stand-in and keeps
     * the session as the register callbacks do (RegisterGoogleCallback). The sign-up job itself is tested in RegisterTest.
     */
    public static User signUp(String name, String email) throws Exception {
        api();
        final User[] registered = new User[1];
        final Exception[] failed = new Exception[1];
        User user = new User();
        user.setName(name);
        user.setEmail(email);
        UserService.shared.register(user, AppConstants.Login.Google.Id, (error, model) -> { failed[0] = error; registered[0] = model; });
        await(() -> registered[0] != null || failed[0] != null);
        if (failed[0] != null) throw failed[0];
        AppSession.putBoolean(AppSession.Key.TutorialViewed, Boolean.TRUE);
        AppSession.setUser(registered[0]);
        AppSession.loginWith(AppSession.Key.UserLoginGoogle);
        AppSession.putString(AppSession.Key.UserToken, registered[0].getToken());
        return registered[0];
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it), or fails after 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app started from its launcher (SplashActivity) by the signed-up user, its runtime permissions granted, opened
     * by the given link or by none: the MainActivity it leads to. The one started before in this test leaves first.
     */
    public static MainActivity main(Uri link) {
        if (running != null && running.get().getApplication() == RuntimeEnvironment.getApplication()) running.pause().stop().destroy();
        // A MainActivity left by an earlier test was never destroyed, so it would still hold AppDeeplink's callback.
        AppDeeplink.shared.removeOnceDeeplinkCallback();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, link);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        running = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return running.get();
    }

    /** Taps the drawer item and waits for its screen. */
    public static Fragment open(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        await(() -> shown(main) != null && shown(main).getTag().equals(String.valueOf(item)) && shown(main).getView() != null);
        return shown(main);
    }

    /** The screen in MainActivity's frame. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The TextView (or Button) shown under view with this text, or null. */
    public static TextView text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The TextView with this text in the activity's current dialog (tag "dialog"), or null. */
    public static TextView dialogText(MainActivity main, String text) {
        ShadowLooper.idleMainLooper();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || dialog.getView() == null ? null : text(dialog.getView(), text);
    }
}
