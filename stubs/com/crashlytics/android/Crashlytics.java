// Stand-in for Crashlytics (not served here): a reported Throwable is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
