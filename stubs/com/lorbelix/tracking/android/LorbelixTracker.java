// Stand-in for the Lorbelix tracking SDK's LorbelixTracker: tracks events for one domain (the real
// SDK sends them to its tracking service and is not served here). It records every event it is
// given.
package com.lorbelix.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class LorbelixTracker {
	private final List<LorbelixEvent> trackedEvents = new ArrayList<LorbelixEvent>();

	LorbelixTracker() {
	}

	public synchronized void trackEvent(LorbelixEvent event) {
		trackedEvents.add(event);
	}

	/**
	 * Not in the SDK: the events tracked so far, oldest first.
	 */
	public synchronized List<LorbelixEvent> getTrackedEvents() {
		return new ArrayList<LorbelixEvent>(trackedEvents);
	}
}
