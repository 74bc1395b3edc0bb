/*
 * Checks what the app reports, reading it back from ShadowLog: tracker hits logged under
 * Tracker.TAG after a start and after GAUtils calls, and LogUtils output under its own tag and the
 * Crashlytics tag.
 */
package com.aldabex.viewer2;

import android.util.Log;

import com.aldabex.viewer2.utils.GAUtils;
import com.aldabex.viewer2.utils.LogUtils;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLogTest {

    /**
     * Joins all entries for the tag into one string, so contains() can match a hit anywhere in it.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void pagesSendScreenViewsTheViewerDoesNotAndGAUtilsSendsEvents() throws Exception {
        Wait.startMain();
        DBMViewer app = (DBMViewer) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getDefaultTracker();
        // The tracker is made once and then returned again.
        assertSame(tracker, app.getDefaultTracker());

        String hits = logs(Tracker.TAG);
        assertTrue(hits.contains("UA-00000000-0 screen=PageFragment {type=screenview}"));
        assertFalse(hits.contains("ViewerFragment"));
        assertTrue(hits.contains("category=drawer_menu_cilck, action=nav_gallery}"));

        GAUtils.sendEvent(tracker, "c", "a", "l");
        GAUtils.sendPageMenuItemClickEvent(tracker, "action_to");
        hits = logs(Tracker.TAG);
        assertTrue(hits.contains("category=c, action=a, label=l}"));
        assertTrue(hits.contains("category=page_menu_cilck, action=action_to}"));
    }

    @Test
    public void logUtilsWritesWhenLoggableAndReportsEveryThrowable() {
        Exception warned = new Exception("warned");
        Exception hidden = new Exception("hidden");
        LogUtils.LOGD("T", "debug");
        LogUtils.LOGW("T", "warning", warned);
        // From here tag T logs only ASSERT, so LOGE's line is dropped; LOGD's line was dropped
        // too, before any setLoggable call.
        ShadowLog.setLoggable("T", Log.ASSERT);
        LogUtils.LOGE("T", "error", hidden);

        assertEquals(1, ShadowLog.getLogsForTag("T").size());
        assertEquals("warning", ShadowLog.getLogsForTag("T").get(0).msg);
        // Both throwables reach the Crashlytics tag in call order, including the one whose log
        // line was dropped.
        assertSame(warned, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
        assertSame(hidden, ShadowLog.getLogsForTag("Crashlytics").get(1).throwable);
    }
}
