/*
 * Starts the app once outside the normal test run: main runs this class's single test through
 * JUnitCore and exits with its status. The test sets up MainActivity, optionally replays a push
 * into it with newIntent, then prints the title and every notification and renders the decor view
 * to PNG, which NATIVE graphics mode gives real pixels.
 */
package com.aldabex.viewer2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.aldabex.viewer2.activity.MainActivity;
import com.taplytics.sdk.Taplytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: DBMViewer from the manifest, then MainActivity.
 * Prints the title and saves the window as target/start.png. With -Dpush=JSON, a push with that
 * payload is then opened through Taplytics. Run by `mvn test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        // Failures print their stack traces to stderr, since JUnitCore.run itself prints nothing.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Fresco and LeakCanary leave threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // gets laid out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Wait.idle(5000);

        String push = System.getProperty("push");
        // An unset or empty property skips the push.
        if (push != null && !push.isEmpty()) {
            Taplytics.openPush(activity.getApplicationContext(), new JSONObject(push));
            // Taplytics starts the activity through the application, so the intent is taken from
            // its shadow and then delivered with newIntent, as to a running activity.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            System.out.println("Push opened: " + intent + ", " + MainActivity.EXTRA_DATA + "="
                    + intent.getStringExtra(MainActivity.EXTRA_DATA));
            controller.newIntent(intent);
            Wait.idle(5000);
        }

        System.out.println("Title: " + activity.getTitle());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + shadowOf(notification).getContentTitle() + ": "
                    + shadowOf(notification).getContentText());
        }
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a missing target folder makes the
        // constructor throw.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
