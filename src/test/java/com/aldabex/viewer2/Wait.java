package com.aldabex.viewer2;

import android.os.Looper;

import com.aldabex.viewer2.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background work (AsyncTasks, loaders, the network) and its main looper run.
 */
public final class Wait {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Idles the main looper until the condition holds; false when it doesn't within the time.
     */
    public static boolean until(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Idles the main looper for the whole time.
     */
    public static void idle(long millis) throws Exception {
        until(() -> false, millis);
    }

    /**
     * Starts MainActivity and waits until the viewer has loaded the pages ("current/last" title).
     */
    public static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> controller.get().getTitle().toString().contains("/"), 5000);
        return controller;
    }
}
