/*
 * Single top-level screen with a toolbar, a navigation drawer and a content area that swaps
 * fragments. onCreate applies the stored language to the resources before inflating. It then shows
 * the viewer fragment and starts a sync task plus fetch tasks for the stored language and for
 * English. Drawer picks either replace the content fragment (viewer, settings) or launch another
 * activity (website, invite, store page), and each pick sends an analytics event. mCurrentFragment
 * is kept in step with the back stack, so the volume keys flip viewer pages and back exits from
 * the viewer.
 */
package com.aldabex.viewer2.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldabex.viewer2.Constants;
import com.aldabex.viewer2.R;
import com.aldabex.viewer2.fragment.SettingFragment;
import com.aldabex.viewer2.fragment.ViewerFragment;
import com.aldabex.viewer2.pref.MainPrefs;
import com.aldabex.viewer2.task.FetchTask;
import com.aldabex.viewer2.task.SyncTask;
import com.aldabex.viewer2.utils.GAUtils;
import com.aldabex.viewer2.utils.LogUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;

public class MainActivity extends BaseAppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Intent extra key under which the application's push listener passes the notification payload
     * JSON.
     */
    public static final String EXTRA_DATA = "extra_data";

    private static final String TAG = "MainActivity";
    /**
     * Request code that onActivityResult matches to recognise the invite flow's result.
     */
    private static final int REQUEST_INVITE = 10;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.nav_view)
    NavigationView mNaviView;

    private FragmentManager mFm;

    /**
     * Fragment taken to be on screen. It is set on each show and reset from the container on every
     * back-stack change, and the key and back handlers read it.
     */
    private Fragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale must be applied before super.onCreate and setContentView so that the layout
        // and strings are inflated in the chosen language.
        String language = MainPrefs.getInstance(this).getLanguage();
        setLanguage(this, language);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        mFm = getSupportFragmentManager();
        mFm.addOnBackStackChangedListener(this);

        setSupportActionBar(mToolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mNaviView.setNavigationItemSelectedListener(this);


        // The viewer is the start screen; it goes through the normal path, so it gets a tag and a
        // back-stack entry named after its class.
        showFragment(R.id.nav_gallery);
        SyncTask task = new SyncTask(this);
        task.execute();

        language = MainPrefs.getInstance(this).getLanguage();
        LogUtils.LOGD(TAG, "language:" + language);

        // A non-empty, non-English language gets its own fetch. English is always fetched just
        // below, so "en" is excluded here to avoid fetching it twice. Example: "fr" starts two
        // fetches ("fr" and "en"); "en" or empty starts one.
        if (!TextUtils.isEmpty(language) && !"en".equals(language)) {
            new FetchTask(this).execute(language);
        }

        new FetchTask(this).execute("en");

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only while the viewer is showing. Returning true consumes the
        // key, so the system volume does not change; other keys or screens fall through to default
        // handling.
        if (mCurrentFragment instanceof ViewerFragment) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                ((ViewerFragment) mCurrentFragment).nextPage();
                GAUtils.sendVolumeDownFlipEvent(mTracker);
                return true;
            }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                ((ViewerFragment) mCurrentFragment).previousPage();
                GAUtils.sendVolumeUpFlipEvent(mTracker);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true when the drawer item should appear selected. Returns false for items that only
     * launch another activity and for unknown ids.
     */
    private boolean showFragment(int id) {
        String fragmentName;
        Fragment fragment;
        // A fragment already registered under this item's tag is reused. The back stack is popped
        // to the entry named after its class, with flag 0 keeping that entry. If nothing was
        // popped, a replace and a back-stack add are staged on a transaction.
        Fragment cacheFragment = mFm.findFragmentByTag(makeFragmentTag(id));
        if (cacheFragment != null) {
            fragmentName = cacheFragment.getClass().getName();
            boolean popped = mFm.popBackStackImmediate(fragmentName, 0);
            FragmentTransaction ft = mFm.beginTransaction();
            if (!popped) {
                ft.replace(R.id.content_main, cacheFragment);
                ft.addToBackStack(fragmentName);
            }
            ft.show(cacheFragment);
            mCurrentFragment = cacheFragment;
            return true;
        }

        // With no cached fragment, viewer and settings get new instances, committed below.
        // Website, invite and store items only start another activity and return false, so the
        // content fragment does not change.
        switch (id) {
            case R.id.nav_gallery:
                fragment = ViewerFragment.getInstance(new Bundle());
                GAUtils.sendDrawerItemClickEvent(mTracker, "nav_gallery");
                break;
            case R.id.nav_dbm:
                startDBMWeb();
                GAUtils.sendDrawerItemClickEvent(mTracker, "nav_dbm");
                return false;
            case R.id.nav_setting:
                fragment = SettingFragment.getInstance();
                GAUtils.sendDrawerItemClickEvent(mTracker, "nav_setting");
                break;
            case R.id.nav_share:
                startShare();
                GAUtils.sendDrawerItemClickEvent(mTracker, "nav_share");
                return false;
            case R.id.nav_support_us:
                openMarket();
                GAUtils.sendDrawerItemClickEvent(mTracker, "nav_support_us");
                return false;
            default:
                return false;
        }

        if (fragment != null) {
            fragmentName = fragment.getClass().getName();
            FragmentTransaction ft = mFm.beginTransaction();
            String tag = makeFragmentTag(id);
            // The tag lets a later selection of the same item find this instance. The back-stack
            // entry is named by class so it can be popped back to by name.
            ft.replace(R.id.content_main, fragment, tag);
            ft.addToBackStack(fragmentName);
            ft.commit();
            mCurrentFragment = fragment;
        }

        return true;
    }



    private void startShare() {
        // Builds the invite screen's intent from string resources; its outcome arrives in
        // onActivityResult under REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);

        // Only a successful invite result is examined, and the sent invitation IDs are only
        // logged.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d(TAG, "onActivityResult: sent invitation " + id);
                }
            }
        }
    }

    private void startDBMWeb() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Constants.DOMAIN));
        // If no app can open the web address, the failure is logged and nothing else happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogUtils.LOGE(TAG, "", ex);
        }
    }

    /**
     * A fixed prefix followed by the menu item id, so each drawer item has its own tag.
     */
    private static String makeFragmentTag(long id) {
        return "android:switcher:main:2131296333:" + id;

    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the viewer screen finishes the activity
        // instead of popping, and any other screen uses the default back handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawers();
            } else if (mCurrentFragment instanceof ViewerFragment) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return showFragment(item.getItemId());
    }

    @Override
    public void onBackStackChanged() {
        // Recomputed from the container after every push or pop, so the field tracks the visible
        // fragment even after back navigation, and the drawer highlight follows it.
        mCurrentFragment = mFm.findFragmentById(R.id.content_main);
        showNavigationSelected(mCurrentFragment);
    }

    /**
     * Checks the drawer item that matches the fragment type. For any other fragment, including
     * null, it returns false and leaves the selection as it is.
     */
    private boolean showNavigationSelected(Fragment fragment) {
        if (fragment instanceof ViewerFragment) {
            mNaviView.getMenu().findItem(R.id.nav_gallery).setChecked(true);
        } else if (fragment instanceof SettingFragment) {
            mNaviView.getMenu().findItem(R.id.nav_setting).setChecked(true);
        } else {
            return false;
        }
        return true;
    }

    private void openMarket() {
        // The market format string gets this app's package name inserted; if no store app can open
        // it, the exception is ignored.
        Uri uri = Uri.parse(String.format(Constants.PLAY_STORE_MARKET, getPackageName()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Maps a stored language code to a Locale: null or empty falls back to the device default,
     * "cn" maps to simplified Chinese, and any other value is used as a language code (for example
     * "fr" becomes new Locale("fr")).
     */
    public static void setLanguage(Context context, String language) {
        Locale wantLocale;
        if (TextUtils.isEmpty(language)) {
            wantLocale = Locale.getDefault();
        } else if ("cn".equals(language)) {
            wantLocale = Locale.SIMPLIFIED_CHINESE;
        } else {
            wantLocale = new Locale(language);
        }
        // A fresh Configuration carries only the chosen locale. API 17 and above use setLocale,
        // while older versions set the public locale field. updateConfiguration then applies it to
        // the given context's resources.
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(wantLocale);
        } else {
            config.locale = wantLocale;
        }
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
}
