package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics' Tracker (implementation not served): a hit is only logged. */
public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        // This is only logged; the library would dispatch the hit.
        Log.i("GoogleAnalytics", trackingId + " " + params);
    }
}
