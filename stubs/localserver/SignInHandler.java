/*
 * Part of the local replacement for the app's servers (stubs/localserver): stand-ins for the
 * sign-in services, which are not rebuilt. Each answers for one plain test user, the first user of
 * data/users.json with that social login type (1 Facebook, 2 Google, 3 Twitter), so that the
 * app's own login code goes on to the sign-on (/api/sso/user.php action=login with that user's
 * loginid). Google: the code-for-token exchange and the token info; Twitter: the OAuth request
 * token, access token and users/show; Facebook: the Graph API "me" request and the profile
 * picture. Tokens are placeholders; signatures and secrets are not checked.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class SignInHandler {

	private static final int FACEBOOK = 1;
	private static final int GOOGLE = 2;
	private static final int TWITTER = 3;
	private static final String ID_TOKEN_PREFIX = "test-id-token.";
	private static final SecureRandom RANDOM = new SecureRandom();

	private SignInHandler() {
	}

	// --- Google (accounts.google.com, www.googleapis.com) ---

	/** POST /o/oauth2/token (code, client_id, redirect_uri, grant_type=authorization_code): the test user's tokens. */
	static void googleToken(Request request) throws Exception {
		if (!"POST".equals(request.method)) {
			request.status(405, "POST the authorization code");
			return;
		}
		if (!"authorization_code".equals(request.get("grant_type"))) {
			request.send(400, "application/json; charset=utf-8", json(new JSONObject().put("error", "unsupported_grant_type")));
			return;
		}
		JSONObject user = user(GOOGLE);
		// Any non-empty code and client_id are accepted, and the answer always holds the first
		// Google user's tokens. Google's endpoint instead rejects a code it did not issue for that
		// client.
		if (request.get("code", "").isEmpty() || request.get("client_id", "").isEmpty() || user == null) {
			request.send(400, "application/json; charset=utf-8", json(new JSONObject().put("error", "invalid_grant")));
			return;
		}
		JSONObject answer = new JSONObject();
		answer.put("access_token", "test-access-token." + random());
		answer.put("token_type", "Bearer");
		answer.put("expires_in", 3600);
		answer.put("refresh_token", "test-refresh-token." + random());
		// This id token is the prefix plus the login id, not a signed JWT as Google issues.
		// googleTokenInfo accepts exactly this form and nothing else.
		answer.put("id_token", ID_TOKEN_PREFIX + user.getString("loginid"));
		request.json(answer);
	}

	/** GET /oauth2/v1/tokeninfo?id_token=...: the user the id token of googleToken names. */
	static void googleTokenInfo(Request request) throws Exception {
		String idToken = request.get("id_token", "");
		JSONObject user = user(GOOGLE);
		if (user == null || !idToken.equals(ID_TOKEN_PREFIX + user.getString("loginid"))) {
			request.send(400, "application/json; charset=utf-8",
					json(new JSONObject().put("error", "invalid_token").put("error_description", "Invalid Value")));
			return;
		}
		String[] names = names(user);
		JSONObject info = new JSONObject();
		info.put("user_id", user.getString("loginid"));
		info.put("email", user.optString("email"));
		info.put("verified_email", true);
		info.put("name", user.optString("displayname"));
		info.put("given_name", names[0]);
		info.put("family_name", names[1]);
		info.put("picture", user.optString("picture"));
		info.put("expires_in", 3600);
		request.json(info);
	}

	// --- Twitter (api.twitter.com, as twitter4j calls it) ---

	/** POST /oauth/request_token (OAuth, with oauth_callback): a request token. */
	static void twitterRequestToken(Request request) throws Exception {
		Map<String, String> oauth = oauth(request);
		if (oauth == null || !oauth.containsKey("oauth_callback")) {
			twitterError(request, 401, 32, "Could not authenticate you.");
			return;
		}
		request.send(200, "text/html; charset=utf-8", ("oauth_token=" + random() + "&oauth_token_secret=" + random()
				+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
	}

	/** POST /oauth/access_token (OAuth, with oauth_token and oauth_verifier): the test user's access token. */
	static void twitterAccessToken(Request request) throws Exception {
		Map<String, String> oauth = oauth(request);
		JSONObject user = user(TWITTER);
		// Only the presence of oauth_token and oauth_verifier is checked. Twitter also requires
		// them to match the request token it issued.
		if (oauth == null || !oauth.containsKey("oauth_token") || !oauth.containsKey("oauth_verifier") || user == null) {
			twitterError(request, 401, 32, "Could not authenticate you.");
			return;
		}
		String id = user.getString("loginid");
		request.send(200, "text/html; charset=utf-8", ("oauth_token=" + id + "-" + random() + "&oauth_token_secret=" + random()
				+ "&user_id=" + id + "&screen_name=" + user.optString("screenname")).getBytes(StandardCharsets.UTF_8));
	}

	/** GET /1.1/users/show.json?user_id=... (or screen_name=...): the Twitter user, if it is the test user. */
	static void twitterUser(Request request) throws Exception {
		if (oauth(request) == null) {
			twitterError(request, 400, 215, "Bad Authentication data.");
			return;
		}
		JSONObject user = user(TWITTER);
		if (user == null || !(user.getString("loginid").equals(request.get("user_id"))
				|| user.optString("screenname").equalsIgnoreCase(request.get("screen_name", "")))) {
			twitterError(request, 404, 50, "User not found.");
			return;
		}
		String picture = user.optString("picture");
		JSONObject o = new JSONObject();
		o.put("id", Long.parseLong(user.getString("loginid")));
		o.put("id_str", user.getString("loginid"));
		o.put("name", user.optString("displayname"));
		o.put("screen_name", user.optString("screenname"));
		o.put("location", user.optString("location"));
		o.put("description", "");
		o.put("protected", false);
		o.put("followers_count", 0);
		o.put("friends_count", 0);
		o.put("statuses_count", 0);
		o.put("created_at", "Wed Jan 15 18:00:00 +0000 2020");
		o.put("profile_image_url", picture.replaceFirst("^https:", "http:"));
		o.put("profile_image_url_https", picture);
		request.json(o);
	}

	// --- Facebook (graph.facebook.com) ---

	/** graph.facebook.com: /me or /v<n>/me (with an access token), and /<id>/picture. */
	static void facebook(Request request) throws Exception {
		String path = request.path.replaceFirst("^/v[0-9.]+/", "/");
		if (path.equals("/me")) {
			facebookMe(request);
		}
		else if (path.matches("/[0-9]+/picture")) {
			File file = new File(LocalServer.store.dir, "www/avatars/" + path.split("/")[1] + ".png");
			if (file.isFile()) {
				request.send(200, "image/png", Files.readAllBytes(file.toPath()));
			}
			else {
				request.status(404, "no picture");
			}
		}
		else {
			request.status(404, "not found: " + request.path);
		}
	}

	private static void facebookMe(Request request) throws Exception {
		JSONObject user = user(FACEBOOK);
		// Any non-empty access token yields the first Facebook user. The Graph API rejects tokens
		// it did not issue.
		if (request.get("access_token", "").isEmpty() || user == null) {
			JSONObject error = new JSONObject().put("message", "An active access token must be used to query information about the current user.")
					.put("type", "OAuthException").put("code", 2500);
			request.send(400, "application/json; charset=utf-8", json(new JSONObject().put("error", error)));
			return;
		}
		String[] names = names(user);
		JSONObject me = new JSONObject();
		me.put("id", user.getString("loginid"));
		me.put("name", user.optString("displayname"));
		me.put("first_name", names[0]);
		me.put("last_name", names[1]);
		me.put("email", user.optString("email"));
		request.json(me);
	}

	// --- helpers ---

	private static JSONObject user(int loginTypeId) {
		Store store = LocalServer.store;
		synchronized (store) {
			return store.socialUser(loginTypeId);
		}
	}

	/** First name and the rest of the display name. */
	private static String[] names(JSONObject user) {
		String name = user.optString("displayname").trim();
		int space = name.indexOf(' ');
		return space < 0 ? new String[] {name, ""} : new String[] {name.substring(0, space), name.substring(space + 1).trim()};
	}

	/**
	 * The parameters of an "Authorization: OAuth k="v", ..." header, with those of the query and
	 * the form body (where twitter4j sends oauth_callback and oauth_verifier); null without the
	 * header.
	 */
	private static Map<String, String> oauth(Request request) throws Exception {
		String header = request.exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>(request.params);
		for (String pair : header.substring(6).split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				params.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static void twitterError(Request request, int status, int code, String message) throws Exception {
		JSONObject error = new JSONObject().put("code", code).put("message", message);
		request.send(status, "application/json; charset=utf-8", json(new JSONObject().put("errors", new JSONArray().put(error))));
	}

	private static byte[] json(JSONObject value) {
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
