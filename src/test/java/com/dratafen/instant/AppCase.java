package com.dratafen.instant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.Parse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app as the manifest starts it (InstantButtons, then an activity)
 * against the local backend of stubs/server, which .ci/run starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /** Each test gets a new Application, so Parse is closed to be initialized again by the next one. */
    @After
    public void closeParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Lets background work (network, Parse) answer while the main looper's clock moves on. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the app until the condition holds, at most the given time; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** MainActivity as the splash starts it, once its first online page has loaded. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        return main;
    }
}
