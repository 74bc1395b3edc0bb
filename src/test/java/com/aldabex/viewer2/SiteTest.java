/*
 * Tests FetchTask, sync from the Firebase database, opening a Taplytics push and NotificationUtil.
 * Each test serves src/test/resources/site from a fresh local HTTP server, set as the HTTP proxy
 * port, and reads results from the Firebase database or the ORMLite table.
 */
package com.aldabex.viewer2;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.data.DBHelper;
import com.aldabex.viewer2.data.ImageData.ImageORM;
import com.aldabex.viewer2.data.ListLoader;
import com.aldabex.viewer2.task.FetchTask;
import com.aldabex.viewer2.utils.NotificationUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;
import com.taplytics.sdk.Taplytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import site.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fetch, sync, push and the notification, against the site stand-in (through the HTTP proxy
 * setting) and the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer site;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        site = ComicSite.start(new File("src/test/resources/site"), 0);
        // Requests through the HTTP proxy now reach this server.
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
    }

    @After
    public void stopSite() {
        site.stop(0);
        System.setProperty("http.proxyPort", "9");
    }

    /**
     * The one-element array lets the listener hand the snapshot back; waits up to 2 s for the
     * first value and returns null if none came, while the listener stays registered.
     */
    private static DataSnapshot read(String path) throws Exception {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Wait.until(() -> read[0] != null, 2000);
        return read[0];
    }

    private boolean fetch(String... params) throws Exception {
        // Runs the task and blocks up to 10 s for its Boolean result, true when it wrote a page; a
        // timeout throws.
        return new FetchTask(app).execute(params).get(10, TimeUnit.SECONDS);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void fetchWritesANewOrChangedPageUnderItsIndex() throws Exception {
        // With only a language, the site's latest page, 4, is fetched.
        assertTrue(fetch("en"));
        ImageORM latest = read("pages/4").getValue(ImageORM.class);
        assertEquals("4", latest.mTitle);
        assertEquals("/en/pages/0004.png", latest.mEn);

        // The changed page 1 is written with both its Italian and English paths.
        assertTrue(fetch("it", "1"));
        ImageORM changed = read("pages/1").getValue(ImageORM.class);
        assertEquals("/it/pages/0001.png", changed.mIt);
        assertEquals("/en/pages/0001.png", changed.mEn);
    }

    @Test
    public void fetchWritesNothingForAnUnchangedPageAMissingOrBadImageOrAMissingPage() throws Exception {
        // 3: unchanged; 90: no image; 91: an empty src; 92: no page number in the src; 404: none.
        for (String page : new String[]{"3", "90", "91", "92", "404"}) {
            assertFalse(page, fetch("en", page));
        }
        // Nothing was written, so the pages node has no children.
        assertFalse(read("pages").getChildren().iterator().hasNext());
    }

    @Test
    public void syncCopiesNewPagesReloadsTheViewerNotifiesAndKeepsListening() throws Exception {
        final MainActivity activity = Wait.startMain().get();
        // MainActivity's FetchTask("en") writes the site's latest page, 4.
        assertTrue(Wait.until(() -> "0/4".equals(activity.getTitle().toString()), 10000));
        // The start's fetch of page 4 also leaves the new-page notification.
        Notification notification = notifications().getNotification(0);
        assertEquals(app.getString(R.string.new_page), shadowOf(notification).getContentText());

        Map<String, Object> page = new HashMap<>();
        page.put("mTitle", "5");
        page.put("mEn", "/en/pages/0005.png");
        Map<String, Object> update = new HashMap<>();
        update.put("5", page);
        // The same page goes under "5" and under "cover"; the 6 rows checked below are indexes 0
        // to 5, so the non-numeric key adds none.
        update.put("cover", page);
        FirebaseDatabase.getInstance().getReference().child("pages").updateChildren(update);
        assertTrue(Wait.until(() -> "0/5".equals(activity.getTitle().toString()), 5000));
        assertEquals(6, new ListLoader(app).loadInBackground().size());
        // The row for index 5 holds the English path taken from the database.
        assertEquals("/en/pages/0005.png", OpenHelperManager.getHelper(app, DBHelper.class).getDao().queryForId(5).mEn);
    }

    @Test
    public void openedPushFetchesEnglishAndOpensMainActivityWithThePayload() throws Exception {
        JSONObject payload = new JSONObject("{\"id\":\"7\"}");
        Taplytics.openPush(app, payload);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The payload reaches MainActivity as a JSON string extra.
        assertEquals(payload.toString(), intent.getStringExtra(MainActivity.EXTRA_DATA));
        // CLEAR_TOP is set, so activities above an existing MainActivity are cleared.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Opening the push also fetches English, which writes page 4 to the database.
        assertTrue(Wait.until(() -> read("pages/4").getValue(ImageORM.class) != null, 10000));
    }

    @Test
    public void notificationIsOneTitledWithTheAppNameAndAnEmptyMessageIsDropped() {
        // An empty message posts nothing.
        NotificationUtil.send(app, "");
        assertEquals(0, notifications().size());
        NotificationUtil.send(app, "first");
        // The second send replaces the first, leaving one notification with the latest text.
        NotificationUtil.send(app, "second");
        assertEquals(1, notifications().size());
        Notification notification = notifications().getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("second", shadowOf(notification).getContentText());
    }
}
