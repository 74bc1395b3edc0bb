/*
 * Checks the page viewer inside MainActivity: one PageFragment per row, the saved position and
 * language, reloading on GetNewEvent, turning pages by tap, volume keys and menu, the one-time tip
 * and the ad hidden for twelve hours after a click. Each test starts MainActivity in @Before, and
 * several start it again to see what was saved.
 */
package com.aldabex.viewer2;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.data.DBHelper;
import com.aldabex.viewer2.data.ImageData.ImageORM;
import com.aldabex.viewer2.event.GetNewEvent;
import com.aldabex.viewer2.fragment.PageFragment;
import com.aldabex.viewer2.pref.MainPrefs;
import com.aldabex.viewer2.samples.zoomable.ZoomableDraweeView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        activity = Wait.startMain().get();
        pager = activity.findViewById(R.id.pager);
    }

    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already made for the
     * position, or makes one.
     */
    private PageFragment page(int position) {
        return (PageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    private String title() {
        return activity.getTitle().toString();
    }

    /**
     * Depth-first search returning the first ShowcaseView in the tree, or null; the loop's
     * instanceof check stops at non-group views.
     */
    private static ShowcaseView tip(View view) {
        if (view instanceof ShowcaseView) {
            return (ShowcaseView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ShowcaseView tip = tip(((ViewGroup) view).getChildAt(i));
            if (tip != null) {
                return tip;
            }
        }
        return null;
    }

    @Test
    public void viewerShowsOnePageFragmentPerRowAndReopensTheSavedPage() throws Exception {
        assertEquals("0/3", title());
        assertEquals(4, pager.getAdapter().getCount());
        // Each fragment gets its row as JSON in this argument.
        assertTrue(page(3).getArguments().getString("arg_image_data_string").contains("\"mIndex\":3"));

        pager.setCurrentItem(2);
        assertEquals("2/3", title());
        // A new start reopens the position saved when the page changed.
        activity = Wait.startMain().get();
        assertEquals("2/3", title());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void getNewEventReloadsTheList() throws Exception {
        ImageORM page = new ImageORM();
        page.mIndex = 4;
        page.mTitle = "4";
        // Index 4 goes in without the viewer knowing; only the posted event makes it reload, to 5
        // pages titled "0/4".
        OpenHelperManager.getHelper(activity, DBHelper.class).getDao().create(page);
        EventBus.getDefault().post(new GetNewEvent());
        assertTrue(Wait.until(() -> "0/4".equals(title()), 5000));
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void pageShowsTheSavedLanguageElseEnglishAndFetchesIt() throws Exception {
        MainPrefs.getInstance(activity).setLanguage("fr");
        ShadowLog.setLoggable("PageFragment", android.util.Log.DEBUG);
        ShadowLog.setLoggable("FetchTask", android.util.Log.DEBUG);
        activity = Wait.startMain().get();
        // Concatenating the two lists gives one string to search.
        String logs = ShadowLog.getLogsForTag("PageFragment") + "" + ShadowLog.getLogsForTag("FetchTask");

        // Page 2 has a French image; page 3's French source is empty, so it shows English and
        // fetches the French page-3.html, while page 2 needs no fetch.
        assertTrue(logs.contains(Constants.DOMAIN + "/fr/pages/0002.png"));
        assertTrue(logs.contains(Constants.DOMAIN + "/en/pages/0003.png"));
        assertTrue(logs.contains(Constants.DOMAIN + "/fr/page-3.html"));
        assertFalse(logs.contains(Constants.DOMAIN + "/fr/page-2.html"));
    }

    @Test
    public void tapOnThePageImageTurnsToTheNextPage() throws Exception {
        ZoomableDraweeView image = (ZoomableDraweeView) page(0).getView();
        assertNotNull(image.getController());
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point 50 ms later is a single tap: performClick runs the page's
        // click listener, which turns the page.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Wait.idle(100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void volumeKeysTurnPagesWithinTheListAndSendTheirEvents() {
        // At the first page, volume up still returns true but stays at 0.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(0, pager.getCurrentItem());
        // Five presses from 0 stop at the last index, 3.
        for (int i = 0; i < 5; i++) {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        }
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(2, pager.getCurrentItem());
        String hits = ShadowLog.getLogsForTag(Tracker.TAG).toString();
        // Each direction sends its own tracker event.
        assertTrue(hits.contains("volume_down_flip") && hits.contains("volume_up_flip"));
    }

    @Test
    public void menuJumpsToTheFirstTheLastAndThePickedPage() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_last));
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_first));
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        // action_to opens a list of all 4 pages; picking item 2 jumps there and dismisses the
        // dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_to));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((MaterialDialog) dialog).getListView();
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipShowsOnceAndAPageTurnHidesIt() throws Exception {
        ShowcaseView tip = tip(activity.getWindow().getDecorView());
        assertTrue(tip.isShowing());
        // Any page turn, here by volume key, hides the tip once idle work runs.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        Wait.idle(500);
        assertFalse(tip.isShowing());

        // On a later start the tip is either absent or hidden, since it shows once.
        activity = Wait.startMain().get();
        ShowcaseView again = tip(activity.getWindow().getDecorView());
        assertTrue(again == null || !again.isShowing());
    }

    @Test
    public void adLoadsUnlessOpenedWithinTwelveHours() throws Exception {
        View ad = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Clicking the ad hides it and saves the click time.
        ad.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        long clicked = MainPrefs.getInstance(activity).getAdClickTime();
        assertTrue(System.currentTimeMillis() - clicked < 5000);

        // A restart within 12 hours keeps it hidden.
        assertEquals(View.GONE, Wait.startMain().get().findViewById(R.id.ad_view).getVisibility());
        // 12 h is 43,200,000 ms; one second more puts the click outside the window, so the ad
        // shows again.
        MainPrefs.getInstance(activity).setAdClickTime(System.currentTimeMillis() - 12 * 3600 * 1000L - 1000);
        assertEquals(View.VISIBLE, Wait.startMain().get().findViewById(R.id.ad_view).getVisibility());
    }
}
