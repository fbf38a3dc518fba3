/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry serves. It hands out
 * trackers that log what they are sent and reach no network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource is not read: the tracker sends nowhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
