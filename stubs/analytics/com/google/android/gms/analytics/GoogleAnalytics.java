/*
 * Stand-in for Google Analytics (play-services-analytics can't be resolved here): just the members
 * that the app calls. Nothing is sent anywhere; Tracker logs each event.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
