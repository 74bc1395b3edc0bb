/*
 * Wraps android.util.Log so that each call first checks Log.isLoggable for its tag and level. The
 * default level is INFO, so debug lines stay silent unless the tag's level is lowered on the
 * device. The overloads that take a Throwable also report it to Crashlytics whether or not the
 * line was logged.
 */
package com.aldabex.viewer2.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LogUtils {
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(final String tag, String message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message);
        }
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, cause);
        }
        // Reported even when the local log level hides the line, so failures are recorded in
        // release builds too.
        Crashlytics.logException(cause);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, cause);
        }
        Crashlytics.logException(cause);
    }

    public static void LOGW(final String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void LOGI(final String tag, String message) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message);
        }
    }
}
