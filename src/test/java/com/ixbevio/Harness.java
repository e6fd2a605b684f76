package com.ixbevio;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** Test helpers: the API stand-in, started once per class loader on a free port, and a wait that runs the main looper. */
public final class Harness {

    private static ApiServer server;

    /** Starts the stand-in if needed and points the app at it (api.url). Call from @BeforeClass, before the app boots. */
    public static synchronized ApiServer api() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.url", server.url());
        }
        return server;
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
