package com.dratafen.instant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.parse.Parse;

import bolts.Task;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app as the manifest starts it (InstantButtons, then an activity)
 * against the local backend of stubs/server, which .ci/run starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    private static Future<?> databaseMark;

    /**
     * The app's background work and the callbacks it posts end inside the test; then, as each test gets
     * a new Application, Parse is closed to be initialized again by the next one, and Material's
     * process-wide snackbar queue is dropped, so that no snackbar of this test holds back the next one's.
     */
    @After
    public void closeParse() throws Exception {
        for (int quiet = 0, t = 0; quiet < 5; t += 100) {
            assertTrue("background work still running", t < 120000);
            quiet = busy() ? 0 : quiet + 1;
            run(100);
        }
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Whether a pool of the app's background work has a task, or the database one queued since the last look. */
    private static boolean busy() {
        try {
            Field database = Class.forName("com.parse.ParseSQLiteDatabase").getDeclaredField("dbExecutor");
            Field network = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
            database.setAccessible(true);
            network.setAccessible(true);
            boolean busy = databaseMark != null && !databaseMark.isDone();
            databaseMark = ((ExecutorService) database.get(null)).submit(() -> { });
            for (Object pool : new Object[]{Task.BACKGROUND_EXECUTOR, network.get(null), AsyncTask.THREAD_POOL_EXECUTOR}) {
                busy |= ((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty();
            }
            return busy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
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

    /** Waits until no snackbar is up: one queued behind another is held weakly and can be collected. */
    public static void noSnackbar(android.app.Activity activity) {
        assertTrue(runUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) == null, 60000));
    }

    /** MainActivity as the splash starts it, once its first online page has loaded. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        return main;
    }

    /** A request to the backend with the master key of stubs/server/settings.js. */
    public static String master(String method, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Parse-Application-Id", "instantbuttons");
        http.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("MASTER_KEY", "instantbuttons-master-local"));
        http.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner s = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
