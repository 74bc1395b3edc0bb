/*
 * Reads and writes the viewer's settings in the app's default SharedPreferences: the last viewed
 * page index, the chosen language and the time an ad was last opened. getInstance builds a new
 * wrapper on every call, so the object holds no state of its own; setters use apply, which changes
 * the in-memory values at once and writes to disk in the background.
 */
package com.aldabex.viewer2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MainPrefs {

    private final SharedPreferences mPrefs;

    private MainPrefs(Context context){
        mPrefs= PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static MainPrefs getInstance(Context context) {
        return new MainPrefs(context);
    }

    // Keys
    public static final String PREF_KEY_LAST_VIEW_INDEX = "pref_key_last_view_index";
    public static final String PREF_KEY_LANGUAGE = "pref_key_language";
    public static final String PREF_KEY_AD_CLICK_TIME = "pref_ad_click_time";

    public static final String LANGUAGE_DEVICE_DEFAULT = "";

    public void setLastViewdIndex(int index) {
        mPrefs.edit().putInt(PREF_KEY_LAST_VIEW_INDEX, index).apply();
    }

    /**
     * Falls back to 0 when unset, so the first load opens the first page.
     */
    public int getLastViewdIndex() {
        return mPrefs.getInt(PREF_KEY_LAST_VIEW_INDEX, 0);
    }

    public String getLanguage() {
        return mPrefs.getString(PREF_KEY_LANGUAGE, LANGUAGE_DEVICE_DEFAULT);
    }

    public void setLanguage(String language) {
        mPrefs.edit().putString(PREF_KEY_LANGUAGE, language).apply();
    }

    public void setAdClickTime(long time) {
        mPrefs.edit().putLong(PREF_KEY_AD_CLICK_TIME, time).apply();
    }

    public long getAdClickTime() {
        return mPrefs.getLong(PREF_KEY_AD_CLICK_TIME, 0);
    }
}
