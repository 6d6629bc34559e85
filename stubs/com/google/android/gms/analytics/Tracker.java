// Stand-in for Google Analytics for Android's Tracker: takes hits for one tracking id (the real SDK
// sends them to the analytics service and is not served here). It records every hit it is sent,
// with the screen name set on it, as the real tracker adds it to each hit.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * The screen of every later hit ("&cd").
	 */
	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("&tid", trackingId);
		if (screenName != null && !sent.containsKey("&cd")) {
			sent.put("&cd", screenName);
		}
		sentHits.add(sent);
	}

	/**
	 * Not in the SDK: the hits sent so far, oldest first.
	 */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
