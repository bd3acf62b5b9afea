package com.elrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in backend (stubs/backend) once, and waits for the app's server replies while
 * idling the main looper, where AsyncTask and Volley deliver them.
 */
public final class TestSupport {

    /** The stand-in's port: Class_Global's 8765 unless -Dbackend.port sets another for this run. */
    public static final int PORT = Integer.getInteger("backend.port", 8765);

    private static int port;
    private static int tries;

    private TestSupport() {
    }

    /**
     * Starts the stand-in, and Firebase as the manifest's FirebaseInitProvider does on a device
     * (Robolectric installs no providers). A test class with its own Robolectric configuration runs
     * in a sandbox of its own, with its own copy of the stand-in: that one takes the next free port.
     */
    public static void startBackend() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        while (port == 0) {
            try {
                backend.Backend.start(PORT + tries);
                port = PORT + tries;
            } catch (Exception e) {
                if (++tries == 10) {
                    throw new AssertionError(e);
                }
            }
        }
        Class_Global.BASE_URL_IMAGES = "http://localhost:" + port + "/";
        Class_Global.BASE_URL_HOMEOWNER = Class_Global.BASE_URL_IMAGES + "homeowner/";
        Class_Global.BASE_URL_WORKMEN = Class_Global.BASE_URL_IMAGES + "workmen/";
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for the given time, for replies that nothing in particular shows. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds each answer of the stand-in for a second, until rowsWaitForTheMainThread. */
    public static void slowReplies() {
        backend.Backend.delay = 1000;
    }

    /**
     * Fails if the list's row count changes within two seconds while the main looper stands
     * still: the rows of a load may only reach the adapter when its result is delivered there.
     */
    public static void rowsWaitForTheMainThread(android.widget.AdapterView<?> list) {
        rowsWaitForTheMainThread(() -> list.getAdapter() == null ? 0 : list.getAdapter().getCount());
    }

    /** As above, for a list whose row count the given supplier reads. */
    public static void rowsWaitForTheMainThread(java.util.function.IntSupplier count) {
        int rows = count.getAsInt();
        long end = System.currentTimeMillis() + 2000;
        try {
            while (System.currentTimeMillis() < end) {
                if (count.getAsInt() != rows) {
                    throw new AssertionError("rows reached the list's adapter off the main thread");
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            backend.Backend.delay = 0;
        }
    }

    /** Fails if setting up the screen waits out the stand-in, which holds its answers five seconds meanwhile. */
    public static void opensWithoutWaitingForTheStandIn(Class<? extends Activity> screen, android.content.Intent intent) {
        backend.Backend.delay = 5000;
        long start = System.currentTimeMillis();
        try {
            org.robolectric.Robolectric.buildActivity(screen, intent).setup();
        } finally {
            backend.Backend.delay = 0;
        }
        if (System.currentTimeMillis() - start >= 5000) {
            throw new AssertionError("the screen waited for the stand-in's answer");
        }
    }

    /** Saves a login as the login screens save it. */
    public static void saveLogin(String userId, String userType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_type", userType).putBoolean("isLogin", true).commit();
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return org.robolectric.Robolectric.buildActivity(expected, intent).setup().get();
    }
}
