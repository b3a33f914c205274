package com.sylarex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class: holds the analytics tracker that the screens send their events through.
 */
public class PrayersApplication extends Application {

	private static final String TRACKING_ID = "UA-PRAYERS-1";
	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
