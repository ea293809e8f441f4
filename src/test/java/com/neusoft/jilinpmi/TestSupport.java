package com.neusoft.jilinpmi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.utils.RetrofitUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests: a fresh backend for each test, and waiting on the paused main looper. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** Stops the previous test's backend, starts one with fresh state and points the app at it. */
    public static BackendServer freshBackend() {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start();
        Constants.BASE_URL = server.url();
        RetrofitUtils.newInstance(Constants.BASE_URL);
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Moves the main looper's clock on, running what falls due (the app's delayed messages). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
