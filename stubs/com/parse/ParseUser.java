// Stand-in for the Parse SDK's ParseUser: a user account with its fields (the Parse service and its
// SDK are not served here). The fields live in memory only; the current user lasts until logOut
// or the end of the process.
package com.parse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ParseUser {
	private static ParseUser currentUser;

	private final Map<String, Object> fields = new HashMap<String, Object>();
	private final boolean isNew;
	/** Whether a Facebook log-in made this user (see ParseFacebookUtils.isLinked). */
	final boolean linkedWithFacebook;

	ParseUser(boolean isNew, boolean linkedWithFacebook) {
		this.isNew = isNew;
		this.linkedWithFacebook = linkedWithFacebook;
	}

	public static synchronized ParseUser getCurrentUser() {
		return currentUser;
	}

	static synchronized void setCurrentUser(ParseUser user) {
		currentUser = user;
	}

	public static synchronized void logOut() {
		currentUser = null;
	}

	/**
	 * Whether the log-in that gave this user also signed it up.
	 */
	public boolean isNew() {
		return isNew;
	}

	public synchronized Object get(String key) {
		return fields.get(key);
	}

	/**
	 * The field as a JSONObject, or null when it is missing or of another type.
	 */
	public synchronized JSONObject getJSONObject(String key) {
		Object value = fields.get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public synchronized void put(String key, Object value) {
		// A null value is stored here; Parse's put throws IllegalArgumentException for it.
		fields.put(key, value);
	}

	/**
	 * There is no Parse server to save to; the fields stay on this object.
	 */
	public void saveInBackground() {
	}

	/**
	 * There is no Parse server to delete the user from; logOut forgets it.
	 */
	public void deleteInBackground() {
	}
}
