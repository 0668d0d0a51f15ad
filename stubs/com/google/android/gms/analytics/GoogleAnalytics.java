/*
 * Stand-in for Google Play services analytics (GoogleAnalytics), which no registry serves in this
 * old form. It hands out trackers that record and log the hits they are sent; nothing leaves the
 * device.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource id (xml/analytics_app_tracker) names the tracker. */
    public Tracker newTracker(int configResId) {
        Log.i("GoogleAnalytics", "newTracker " + configResId);
        return new Tracker();
    }
}
