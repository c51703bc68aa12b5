package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Fabric's Crashlytics kit (not served): it only writes what it is given to the log. */
public class Crashlytics extends Kit<Void> {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * This is only logged; Crashlytics would record a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
