// Stand-in for Firebase Analytics' FirebaseAnalytics: logs app events (the real SDK sends them to
// the Firebase service and is not served here). It records every event it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<Pair<String, Bundle>>();

	/** Event names. */
	public static class Event {
		public static final String SEARCH = "search";
		public static final String VIEW_ITEM = "view_item";
	}

	/** Event parameter names. */
	public static class Param {
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
		public static final String SEARCH_TERM = "search_term";
	}

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Records the event with a copy of its parameters (none when null).
	 */
	public synchronized void logEvent(String name, Bundle params) {
		loggedEvents.add(new Pair<String, Bundle>(name, params != null ? new Bundle(params) : new Bundle()));
	}

	/**
	 * Not in the SDK: the events logged so far, oldest first, as name and parameters.
	 */
	public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
		return new ArrayList<Pair<String, Bundle>>(loggedEvents);
	}
}
