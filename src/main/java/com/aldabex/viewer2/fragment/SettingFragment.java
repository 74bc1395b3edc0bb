/*
 * Settings screen built from an XML preference resource, with a language list and an app version
 * line. The language list is trimmed to the codes named in the supported_languages resource,
 * preselected from MainPrefs, and given a listener that saves a new choice, starts MainActivity
 * and finishes the current activity.
 */
package com.aldabex.viewer2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.aldabex.viewer2.R;
import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.pref.MainPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingFragment extends PreferenceFragmentCompat {

    private static final String TAG = "SettingFragment";
    private static final String PREFERENCE_LANGUAGE = "language";
    private static final String PREFERENCE_VERSION = "app_version";
    private static final CharSequence[] EMPTY_CHAR_SEQUENCE_ARRAY = new CharSequence[0];

    public static SettingFragment getInstance() {
        SettingFragment fragment = new SettingFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Marks the fragment as contributing to the options menu.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.settings);
        initPreferenceListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_setting);
    }

    private void initPreferenceListeners() {
        FragmentActivity activity = getActivity();
        ListPreference languagePreference = (ListPreference) findPreference(PREFERENCE_LANGUAGE);
        CharSequence[] allEntries = languagePreference.getEntries();
        CharSequence[] allEntryValues = languagePreference.getEntryValues();
        List<CharSequence> entries = new ArrayList<>(Arrays.asList(allEntries));
        List<CharSequence> entryValues = new ArrayList<>(Arrays.asList(allEntryValues));

        String[] supportedLanguages = getResources().getStringArray(R.array.supported_languages);
        Set<String> supportedLanguageSet = new HashSet<>(Arrays.asList(supportedLanguages));
        // Walks backwards so removing index i does not shift entries still to be checked; entries
        // and entryValues are removed together to keep them aligned. Example: values en, de, fr
        // with supported en, fr leaves en and fr.
        for (int i = entries.size() - 1; i > -1; i--) {
            CharSequence entryValue = entryValues.get(i);
            if (!supportedLanguageSet.contains(entryValue)) {
                entries.remove(i);
                entryValues.remove(i);
            }
        }

        String languageValue = MainPrefs.getInstance(activity).getLanguage();
        // toArray with a zero-length array returns a new array sized to the list.
        initListPreference(activity, languagePreference, languageValue, entries.toArray(EMPTY_CHAR_SEQUENCE_ARRAY), entryValues.toArray(EMPTY_CHAR_SEQUENCE_ARRAY));

        Preference appVersion = findPreference(PREFERENCE_VERSION);
        if (appVersion != null) {
            appVersion.setSummary("1.2.1");
        }
    }

    protected void initListPreference(Activity activity, ListPreference listPreference, String value, CharSequence[] entries, CharSequence[] entryValues) {

        listPreference.setEntries(entries);
        listPreference.setEntryValues(entryValues);

        listPreference.setValue(value);
        // If the saved value is not among the remaining entries, getEntry returns null and no
        // summary is shown.
        listPreference.setSummary(listPreference.getEntry());

        listPreference.setOnPreferenceChangeListener(new PreferenceChangeListener(activity, listPreference));
    }

    /**
     * Keeps the activity so it can start MainActivity and finish itself after a language change.
     */
    private static class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        private ListPreference mPrefView;
        private Activity mActivity;

        private PreferenceChangeListener(Activity activity, ListPreference prefView) {
            this.mActivity = activity;
            this.mPrefView = prefView;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = newValue.toString();
            // Finds the chosen value's position to show its matching display name as the summary.
            int idx = mPrefView.findIndexOfValue(value);
            mPrefView.setSummary(mPrefView.getEntries()[idx]);
            mPrefView.setValue(value);
            String preferenceKey = preference.getKey();

            // Saving to MainPrefs before starting MainActivity means pages created afterwards read
            // the new language.
            if (PREFERENCE_LANGUAGE.equals(preferenceKey)) {
                MainPrefs mainPrefs = MainPrefs.getInstance(mPrefView.getContext());
                mainPrefs.setLanguage(value);
                Intent intent = new Intent(mActivity, MainActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }

            // Returning false stops the framework from persisting the value itself; it was already
            // applied by setValue above and stored in MainPrefs.
            return false;
        }
    }
}
