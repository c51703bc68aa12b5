/*
 * Application subclass that, when the process starts, sets up crash reporting, the Facebook SDK
 * and Google Analytics. It keeps itself in a static field so other code can reach the application
 * context without a Context argument.
 */
package com.lorvilor.bollaverdeliveapp;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";
    private static MyApplication instance;
    private static GoogleAnalytics analytics;
    private static Tracker defaultTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // singleton for AppContext
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        analytics = GoogleAnalytics.getInstance(this);

    }

    /**
     * Returns the application context
     *
     * @return application context
     */
    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has stored instance.
        return instance.getApplicationContext();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily on the first request and reused after that; synchronized keeps two
        // concurrent callers from each creating a tracker.
        if (defaultTracker == null) {
            defaultTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

}
