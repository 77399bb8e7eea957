// Stand-in for Google Analytics (play-services-analytics, whose implementation is not served here): hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The process-wide Google Analytics instance; {@link #newTracker(String)} makes a tracker for a
 * property's tracking id.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracking id is ignored here; the library's tracker sends its hits to that id's property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
