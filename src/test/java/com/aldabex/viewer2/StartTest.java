/*
 * Checks a fresh start: the application is DBMViewer, and MainActivity shows an action bar and
 * ViewerFragment in content_main over the four bundled pages.
 */
package com.aldabex.viewer2;

import android.support.v4.view.ViewPager;

import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.fragment.ViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheViewerOverTheBundledPages() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DBMViewer);
        MainActivity activity = Wait.startMain().get();

        // The title is position over last index: position 0 of 4 pages gives "0/3".
        assertEquals("0/3", activity.getTitle().toString());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ViewerFragment);
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
