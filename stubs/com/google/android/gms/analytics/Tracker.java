// Stand-in for Google Analytics' Tracker (not served here): each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, mTrackingId + " screen=" + mScreenName + " " + hit);
    }
}
