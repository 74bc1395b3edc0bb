// Stand-in for Taplytics (not served here): the listener that makes the Intent for an opened push.
package com.taplytics.sdk;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public interface TaplyticsPushNotificationIntentListener {
    Intent setPushNotificationIntent(JSONObject payload) throws JSONException;
}
