// Stand-in for Google Analytics (not served here): trackers write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * Makes a tracker from an XML configuration: its string ga_trackingId names the tracker.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't read the tracker configuration", e);
        }
        return new Tracker(trackingId);
    }
}
