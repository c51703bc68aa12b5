package com.google.firebase.crash;

import android.util.Log;

/** Stand-in for Firebase Crash Reporting (not served): it only writes what it is given to the log. */
public class FirebaseCrash {
    public static void report(Throwable throwable) {
        // This is only logged; Firebase would upload a report.
        Log.w("FirebaseCrash", "report", throwable);
    }

    public static void log(String message) {
        Log.i("FirebaseCrash", String.valueOf(message));
    }
}
