// Stand-in for Google Analytics' GoogleAnalytics: one instance per process that hands out trackers; nothing
// is sent anywhere, each tracker keeps the hits it is given.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The resource id names the tracker's configuration, which the stand-in does not need. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
