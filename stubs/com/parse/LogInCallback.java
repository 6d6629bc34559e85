// Stand-in for the Parse SDK's LogInCallback: told how a log-in ended (the Parse service and its
// SDK are not served here).
package com.parse;

public interface LogInCallback {
	/**
	 * Gets the logged-in user, or null and the error.
	 */
	void done(ParseUser user, ParseException e);
}
