package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics, whose implementation is not served):
 * it reads the tracking id of a tracker configuration (res/xml, as the real library does) and sends nothing.
 */
public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        // This makes a new object on each call; the library's getInstance returns one shared
        // instance.
        return new GoogleAnalytics(context);
    }

    /** The configuration is an xml resource with {@code <string name="ga_trackingId">}. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Tracker configuration not readable: " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
