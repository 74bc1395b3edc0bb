/*
 * Base activity that fetches the application's shared analytics Tracker in onCreate. On each
 * resume it sends a screen-view hit named after the concrete class, but only when a subclass
 * overrides reportScreenHit to return true.
 */
package com.aldabex.viewer2.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.aldabex.viewer2.DBMViewer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseAppCompatActivity extends AppCompatActivity{
    protected Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBMViewer application = (DBMViewer) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reportScreenHit()) {
            mTracker.setScreenName(getScreenName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public String getScreenName(){
        return getClass().getSimpleName();
    }

    /**
     * Defaults to false, so screen hits are sent only when a subclass opts in.
     */
    public boolean reportScreenHit() {
        return false;
    }
}
