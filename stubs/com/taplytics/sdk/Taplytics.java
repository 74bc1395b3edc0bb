// Stand-in for Taplytics (not served here): it keeps the push listener, and openPush does what its
// push service does when a notification is opened.
package com.taplytics.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Taplytics {
    private static final String TAG = "Taplytics";

    private static TaplyticsPushNotificationIntentListener sListener;

    public static void startTaplytics(Context context, String apiKey) {
        Log.i(TAG, "startTaplytics");
    }

    public static void setPushNotificationIntentListener(TaplyticsPushNotificationIntentListener listener) {
        sListener = listener;
    }

    /**
     * Hands an opened push's payload to the listener and starts the Intent that it returns.
     */
    public static void openPush(Context context, JSONObject payload) throws JSONException {
        if (sListener == null) {
            return;
        }
        Intent intent = sListener.setPushNotificationIntent(payload);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
