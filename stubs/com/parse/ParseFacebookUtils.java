// Stand-in for the Parse SDK's ParseFacebookUtils: logs a Parse user in with Facebook (the Parse
// service and its SDK are not served here, and the sign-in services are not rebuilt). logIn shows
// no Facebook sign-in: it logs a new plain test user in at once, with an open session of the real
// Facebook SDK that holds a placeholder test-user access token, so the app's Graph API requests
// can use it.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public final class ParseFacebookUtils {
	/** A placeholder, not a real access token. */
	private static final String TEST_USER_ACCESS_TOKEN = "test-user-access-token";
	/** How long the test user's token lasts: 60 days, as a long-lived Facebook token. */
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static Session session;

	private ParseFacebookUtils() {
	}

	/**
	 * Logs the test user in and reports it to the callback on the main thread after the current
	 * event, as the real log-in reports after the sign-in screen. The session is built for the
	 * Facebook application id in the manifest (meta-data com.facebook.sdk.ApplicationId). No screen
	 * is started, so the activity code gets no result.
	 */
	public static void logIn(Collection<String> permissions, Activity activity, int activityCode,
			final LogInCallback callback) {
		Date now = new Date();
		Session newSession = new Session.Builder(activity).build();
		newSession.open(AccessToken.createFromExistingAccessToken(TEST_USER_ACCESS_TOKEN,
				new Date(now.getTime() + TOKEN_LIFETIME_MILLIS), now, AccessTokenSource.TEST_USER,
				new ArrayList<String>(permissions)), null);
		session = newSession;

		// Every log-in here makes a new user, so isNew is always true; Parse gives true only when
		// the log-in signed the user up.
		final ParseUser user = new ParseUser(true, true);
		ParseUser.setCurrentUser(user);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(user, null);
			}
		});
	}

	/**
	 * Would finish a log-in from the sign-in screen's result; logIn starts no screen and has
	 * already finished, so there is nothing to do.
	 */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The Facebook session of the last log-in, or null before one.
	 */
	public static Session getSession() {
		return session;
	}

	public static boolean isLinked(ParseUser user) {
		return user.linkedWithFacebook;
	}
}
