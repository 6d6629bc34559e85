// Stand-in for Google Analytics for Android's GoogleAnalytics: hands out trackers (the real SDK
// sends hits to the analytics service and is not served here). Nothing leaves the device; the
// trackers record what they are given.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Only reports a screen view when automatic activity tracking is configured, which it is not
	 * here; so it does nothing.
	 */
	public void reportActivityStart(Activity activity) {
	}

	/**
	 * See reportActivityStart.
	 */
	public void reportActivityStop(Activity activity) {
	}
}
