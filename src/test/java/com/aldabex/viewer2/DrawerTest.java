/*
 * Checks MainActivity's navigation drawer: items that leave the app start intents and return
 * false, the viewer and settings fragments swap in content_main and are reused, back closes the
 * drawer, pops settings or finishes, and the language setting saves, restarts and applies a
 * locale. Each test starts the activity afresh in @Before.
 */
package com.aldabex.viewer2;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.ListPreference;
import android.util.Log;

import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.fragment.SettingFragment;
import com.aldabex.viewer2.fragment.ViewerFragment;
import com.aldabex.viewer2.pref.MainPrefs;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavigationView nav;

    @Before
    public void start() throws Exception {
        controller = Wait.startMain();
        activity = controller.get();
        nav = activity.findViewById(R.id.nav_view);
    }

    /**
     * Calls the handler directly rather than tapping, then idles the main looper so posted work
     * runs; tests expect true for fragment items and false for items that start other apps.
     */
    private boolean select(int id) {
        boolean shown = activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
        return shown;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Runs pending transactions so the fragment is attached before the cast.
     */
    private SettingFragment settings() {
        select(R.id.nav_setting);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (SettingFragment) current();
    }

    @Test
    public void drawerOpensTheSiteTheInviteAndTheMarket() {
        ShadowActivity shadow = shadowOf(activity);
        // Items that start other apps return false, so the drawer leaves them unchecked.
        assertFalse(select(R.id.nav_dbm));
        Intent site = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Constants.DOMAIN, site.getDataString());

        assertFalse(select(R.id.nav_share));
        ShadowActivity.IntentForResult invite = shadow.getNextStartedActivityForResult();
        assertEquals(AppInviteInvitation.ACTION_INVITE, invite.intent.getAction());
        // The invite result is logged at DEBUG, so the tag must be made loggable first.
        ShadowLog.setLoggable("MainActivity", Log.DEBUG);
        // Delivers the invite's result to the activity as if the invite screen had returned one
        // id.
        shadow.receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"inv-1"}));
        assertTrue(ShadowLog.getLogsForTag("MainActivity").toString().contains("sent invitation inv-1"));

        assertFalse(select(R.id.nav_support_us));
        assertEquals("market://details?id=com.aldabex.viewer2", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void fragmentsAreReusedByTagAndTheCheckedItemFollowsTheBackStack() throws Exception {
        // Kept to show that going back to the gallery reuses this very fragment.
        Fragment viewer = current();
        assertTrue(select(R.id.nav_setting));
        assertTrue(current() instanceof SettingFragment);
        assertTrue(nav.getMenu().findItem(R.id.nav_setting).isChecked());

        assertTrue(select(R.id.nav_gallery));
        assertSame(viewer, current());
        assertTrue(nav.getMenu().findItem(R.id.nav_gallery).isChecked());
        // The title may appear later, so it is polled for up to 5 s.
        assertTrue(Wait.until(() -> "0/3".equals(activity.getTitle().toString()), 5000));
    }

    @Test
    public void backClosesTheDrawerPopsFromSettingsAndFinishesFromTheViewer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens it without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // From the viewer, back finishes unless it closes the open drawer.
        assertFalse(activity.isFinishing());
        // Robolectric draws no frames, so the drawer's close animation never ends.
        drawer.closeDrawer(GravityCompat.START, false);

        // Settings goes on the back stack, so back pops it and re-checks the gallery item.
        settings();
        activity.onBackPressed();
        assertTrue(current() instanceof ViewerFragment);
        assertTrue(nav.getMenu().findItem(R.id.nav_gallery).isChecked());
        assertFalse(activity.isFinishing());

        // With only the viewer left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewerComesBackWithItsPagesWhenTheActivityIsRecreatedInSettings() throws Exception {
        settings();
        // Recreating while settings is shown must still bring the viewer's pages back.
        controller.recreate();
        assertTrue(Wait.until(() -> "0/3".equals(controller.get().getTitle().toString()), 5000));
    }

    @Test
    public void settingsListTheSupportedLanguagesAndPickingOneRestartsInIt() throws Exception {
        // Saved before settings open, so the summary reads the French name.
        MainPrefs.getInstance(activity).setLanguage("fr");
        SettingFragment settings = settings();
        ListPreference language = (ListPreference) settings.findPreference("language");
        assertEquals("[en, fr, it, cn]", Arrays.toString(language.getEntryValues()));
        assertEquals("Français", language.getSummary().toString());
        assertEquals("1.2.1", settings.findPreference("app_version").getSummary().toString());

        // Acts as picking Italian: the listener saves it, updates the summary, finishes and starts
        // MainActivity again.
        language.callChangeListener("it");
        assertEquals("it", MainPrefs.getInstance(activity).getLanguage());
        assertEquals("Italiano", language.getSummary().toString());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // A new start applies the saved language to its resources.
        MainActivity restarted = Wait.startMain().get();
        assertEquals("it", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void setLanguageUsesTheDeviceDefaultSimplifiedChineseOrTheCode() {
        // An empty code keeps the device default, "cn" maps to simplified Chinese, and "it"
        // becomes new Locale("it").
        MainActivity.setLanguage(activity, "");
        assertEquals(Locale.getDefault(), activity.getResources().getConfiguration().locale);
        MainActivity.setLanguage(activity, "cn");
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().locale);
        MainActivity.setLanguage(activity, "it");
        assertEquals(new Locale("it"), activity.getResources().getConfiguration().locale);
    }
}
