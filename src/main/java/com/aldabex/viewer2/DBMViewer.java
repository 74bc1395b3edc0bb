/*
 * Application subclass that sets up process-wide services each time the process starts.
 * attachBaseContext loads multidex; onCreate then installs leak detection, crash and event
 * reporting, the Fresco image pipeline backed by an OkHttp client, and a push-notification SDK.
 * When a push is tapped, its listener starts a FetchTask for English and returns an intent that
 * brings MainActivity forward with the payload JSON attached. The class also creates one analytics
 * Tracker on first request and caches it; activities read it through getDefaultTracker.
 */
package com.aldabex.viewer2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.aldabex.viewer2.activity.MainActivity;
import com.aldabex.viewer2.task.FetchTask;
import com.aldabex.viewer2.utils.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.taplytics.sdk.Taplytics;
import com.taplytics.sdk.TaplyticsPushNotificationIntentListener;

import io.fabric.sdk.android.Fabric;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DBMViewer extends Application {

    private static final String TAG = "DBMViewer";

    /**
     * Stays null until the first getDefaultTracker call, then is reused; reads and writes go
     * through that synchronized method.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        Fabric.with(this, new Crashlytics(), new Answers());
        initFresco();
        initTaplytics();
    }

    private void initTaplytics() {
        Taplytics.startTaplytics(this, "YOUR_TAPLYTICS_API_KEY");

        Taplytics.setPushNotificationIntentListener(new TaplyticsPushNotificationIntentListener() {
            @Override
            public Intent setPushNotificationIntent(JSONObject payload) throws JSONException {
                LogUtils.LOGD(TAG, "" + payload.toString());
                // Each time the SDK asks this listener for an intent, an English fetch is also
                // started, before the intent is built.
                FetchTask task = new FetchTask(DBMViewer.this);
                task.execute("en");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_DATA, payload.toString());
                // CLEAR_TOP makes an existing MainActivity in the task come to the top and
                // finishes the activities above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }
        });
    }

    private void initFresco() {
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory
                .newBuilder(this, new OkHttpClient())
                .build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // libraries above start.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The synchronized method plus this null check build at most one Tracker, even when
        // activities ask for it from different threads.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }
}
