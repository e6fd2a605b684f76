package com.ixbevio;

import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** Test helpers: the API stand-in, started once per class loader on a free port, and a wait that runs the main looper. */
public final class Harness {

    private static ApiServer server;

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
}
