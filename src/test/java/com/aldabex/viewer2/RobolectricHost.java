package com.aldabex.viewer2;

import com.facebook.soloader.SoLoader;
import com.google.firebase.database.FirebaseDatabase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Host gaps of Robolectric, where one JVM runs one app start after another: SoLoader can't find
 * native libraries on the JVM, and what a process keeps in static fields (LeakCanary's watcher,
 * ORMLite's open helper, the default EventBus, the database stand-in) starts empty for each app.
 */
public class RobolectricHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        LeakCanaryInternals.installedRefWatcher = null;
        close(clear(OpenHelperManager.class, "helper"));
        clear(OpenHelperManager.class, "instanceCount");
        clear(EventBus.class, "defaultInstance");
        clear(FirebaseDatabase.class, "sInstance");
    }

    /**
     * Empties a static field and returns what it held.
     */
    private static Object clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, field.getType() == int.class ? (Object) 0 : null);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(Object helper) {
        if (helper != null) {
            ((OrmLiteSqliteOpenHelper) helper).close();
        }
    }
}
