// Stand-in for the Lorbelix tracking SDK's Lorbelix: hands out one tracker per tracking domain (the
// real SDK sends events to its tracking service and is not served here).
package com.lorbelix.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Lorbelix {
	private static Lorbelix instance;

	private final Map<String, LorbelixTracker> trackers = new HashMap<String, LorbelixTracker>();

	private Lorbelix() {
	}

	public static synchronized Lorbelix getInstance(Context context) {
		if (instance == null) {
			instance = new Lorbelix();
		}
		return instance;
	}

	/**
	 * The same tracker for the same domain.
	 */
	public synchronized LorbelixTracker getTracker(String domain) {
		LorbelixTracker tracker = trackers.get(domain);
		if (tracker == null) {
			tracker = new LorbelixTracker();
			trackers.put(domain, tracker);
		}
		return tracker;
	}
}
