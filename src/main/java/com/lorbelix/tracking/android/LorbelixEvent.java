/*
 * Holds an event name and a concurrent string property map; the constructor and setters copy
 * entries in, replacing values under existing keys.
 */
package com.lorbelix.tracking.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LorbelixEvent {
	private String eventName;
	/**
	 * ConcurrentHashMap rejects null keys and values, so such entries throw NullPointerException.
	 */
	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();
	
	public LorbelixEvent(String name) {
		this(name, null);
	}

	public LorbelixEvent(String name, Map<String, String> props) {
		this.eventName = name;
		if (props != null) this.properties.putAll(props);
	}

	public String getName() {
		return this.eventName;
	}

	public Map<String, String> getProperties() {
		// Returns the live map, not a copy.
		return this.properties;
	}
	
	public void setEventProperty(Map<String, String> props) {
		this.properties.putAll(props);
	}
	
	public void setEventProperty(String key, String val) {
		this.properties.put(key, val);
	}
}
