/*
 * Part of the local replacement for the app's servers (stubs/localserver): sign-on
 * (/api/sso/user.php: login by email or user name and password or by social login id, register,
 * forgot password, update, reset password, remove user) and favorites (/ywusers/favorites.php:
 * get, add, delete), on the in-memory accounts seeded from data/users.json.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class AccountHandler {

	private static final String[] LOGIN_TYPES = {"email", "facebook", "google", "twitter"};
	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountHandler() {
	}

	static void user(Request request) throws Exception {
		Store store = LocalServer.store;
		String action = request.get("action", "");
		JSONObject answer;
		synchronized (store) {
			switch (action) {
				case "login":
					answer = login(store, request);
					break;
				case "register":
					answer = register(store, request);
					break;
				case "forgotpassword":
					answer = forgotPassword(store, request);
					break;
				case "update":
					answer = update(store, request);
					break;
				case "resetpassword":
					answer = resetPassword(store, request);
					break;
				case "remove-user":
					answer = removeUser(store, request);
					break;
				default:
					answer = failure("Unknown action.");
			}
		}
		request.json(answer);
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("status", 0).put("errors", new JSONArray().put(message));
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("status", 1).put("errors", new JSONArray());
	}

	/** By "username" (user name or email) and "password", or by "loginid" and "logintypeid" (a social account is made at its first login). */
	private static JSONObject login(Store store, Request request) throws JSONException {
		String loginId = request.get("loginid");
		JSONObject user = null;
		if (loginId != null && !loginId.isEmpty()) {
			int type = request.getInt("logintypeid", 0);
			for (JSONObject candidate : store.users) {
				if (loginId.equals(candidate.optString("loginid")) && candidate.optInt("logintypeid") == type) {
					user = candidate;
				}
			}
			if (user == null) {
				String email = request.get("email", "");
				user = new JSONObject();
				user.put("userid", store.nextUserId++);
				user.put("email", email);
				user.put("displayname", email.contains("@") ? email.substring(0, email.indexOf('@')) : loginId);
				user.put("location", "");
				user.put("logintypeid", type);
				user.put("loginid", loginId);
				user.put("token", newToken());
				store.users.add(user);
				store.favorites.put(user.getInt("userid"), new ArrayList<JSONObject>());
			}
		}
		else {
			JSONObject named = store.userByName(request.get("username"));
			if (named != null && named.has("password") && named.getString("password").equals(request.get("password"))) {
				user = named;
			}
		}
		if (user == null) {
			return failure("The email address or password is not correct.");
		}
		return new JSONObject().put("status", 1).put("user", loginUser(store, user));
	}

	/** The "user" object of a login answer: every value as a string, the businesses the user runs as {id, name}. */
	private static JSONObject loginUser(Store store, JSONObject user) throws JSONException {
		int type = user.optInt("logintypeid");
		JSONObject o = new JSONObject();
		o.put("logintypeid", String.valueOf(type));
		o.put("logintype", type >= 0 && type < LOGIN_TYPES.length ? LOGIN_TYPES[type] : "email");
		o.put("userid", String.valueOf(user.getInt("userid")));
		o.put("token", user.getString("token"));
		o.put("email", user.optString("email"));
		o.put("location", user.optString("location"));
		o.put("loginid", user.optString("loginid"));
		o.put("displayname", user.optString("displayname"));
		if (user.has("username")) {
			o.put("username", user.getString("username"));
		}
		if (user.has("userimage")) {
			o.put("userimage", user.getString("userimage"));
		}
		JSONArray businesses = user.optJSONArray("businessadmin");
		JSONArray names = new JSONArray();
		for (int i = 0; businesses != null && i < businesses.length(); i++) {
			JSONObject listing = store.listing(businesses.getInt(i));
			if (listing != null) {
				names.put(new JSONObject().put("id", String.valueOf(listing.getInt("id"))).put("name", listing.getString("name")));
			}
		}
		o.put("businessadmin", businesses != null && businesses.length() > 0 ? String.valueOf(businesses.getInt(0)) : "0");
		o.put("businessadminnames", names);
		return o;
	}

	private static String newToken() {
		return "token-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	/** A new email account; user name and email must be free. */
	private static JSONObject register(Store store, Request request) throws JSONException {
		String username = request.get("username", "").trim();
		String email = request.get("email", "").trim();
		String password = request.get("password", "");
		if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
			return failure("User name, email address and password are required.");
		}
		if (!email.contains("@")) {
			return failure("The email address is not valid.");
		}
		if (store.userByName(username) != null || store.userByName(email) != null) {
			return failure("An account with this user name or email address already exists.");
		}
		JSONObject user = new JSONObject();
		user.put("userid", store.nextUserId++);
		user.put("username", username);
		user.put("email", email);
		user.put("password", password);
		user.put("displayname", request.get("displayname", username));
		user.put("location", "");
		user.put("logintypeid", 0);
		user.put("token", newToken());
		store.users.add(user);
		store.favorites.put(user.getInt("userid"), new ArrayList<JSONObject>());
		boolean verify = request.getInt("verifyregistration", 0) > 0;
		return new JSONObject().put("status", 1).put("user", new JSONObject()
				.put("requiresverification", verify ? "1" : "0").put("userid", String.valueOf(user.getInt("userid"))));
	}

	/** Sets the new "password" of the account with this "email". */
	private static JSONObject forgotPassword(Store store, Request request) throws JSONException {
		JSONObject user = store.userByName(request.get("email"));
		if (user == null || user.optInt("logintypeid") != 0) {
			return failure("No account uses this email address.");
		}
		String password = request.get("password", "");
		if (password.isEmpty()) {
			return failure("A new password is required.");
		}
		user.put("password", password);
		return success();
	}

	/** The user of "userid" if "token" is that user's session token. */
	private static JSONObject signedIn(Store store, Request request) {
		JSONObject user = store.user(request.getInt("userid", 0));
		return user != null && user.optString("token").equals(request.get("token")) ? user : null;
	}

	/** New user name, email and display name. */
	private static JSONObject update(Store store, Request request) throws JSONException {
		JSONObject user = signedIn(store, request);
		if (user == null) {
			return failure("Please log in again.");
		}
		String username = request.get("username", "").trim();
		String email = request.get("email", "").trim();
		for (String name : new String[] {username, email}) {
			JSONObject other = store.userByName(name);
			if (other != null && other != user) {
				return failure("This user name or email address is taken.");
			}
		}
		if (!username.isEmpty()) {
			user.put("username", username);
		}
		if (!email.isEmpty()) {
			user.put("email", email);
		}
		if (request.get("displayname") != null) {
			user.put("displayname", request.get("displayname"));
		}
		return success();
	}

	/** "newpassword" replaces "password" of "username" (with that user's "token"). */
	private static JSONObject resetPassword(Store store, Request request) throws JSONException {
		JSONObject user = store.userByName(request.get("username"));
		if (user == null || !user.optString("token").equals(request.get("token"))) {
			return failure("Please log in again.");
		}
		if (!user.optString("password").equals(request.get("password"))) {
			return failure("The current password is not correct.");
		}
		String newPassword = request.get("newpassword", "");
		if (newPassword.isEmpty()) {
			return failure("A new password is required.");
		}
		user.put("password", newPassword);
		return success();
	}

	/** Deletes the account and its favorites. */
	private static JSONObject removeUser(Store store, Request request) throws JSONException {
		JSONObject user = signedIn(store, request);
		if (user == null) {
			return failure("Please log in again.");
		}
		store.users.remove(user);
		store.favorites.remove(user.getInt("userid"));
		return success();
	}

	/** A user's favorites. */
	static void favorites(Request request) throws Exception {
		Store store = LocalServer.store;
		String action = request.get("action", "");
		int userId = request.getInt("userid", 0);
		JSONObject answer;
		synchronized (store) {
			List<JSONObject> own = store.favorites.get(userId);
			if (own == null) {
				answer = failure("Unknown user.").put("favorites", new JSONArray());
			}
			else if (action.equals("get")) {
				answer = new JSONObject().put("status", 1).put("favorites", new JSONArray(own));
			}
			else if (action.equals("add")) {
				answer = success();
				String name = request.get("name", "");
				String address = request.get("address", "");
				boolean known = false;
				for (JSONObject favorite : own) {
					known |= favorite.getString("name").equals(name) && favorite.getString("address").equals(address);
				}
				if (name.isEmpty()) {
					answer = failure("A name is required.");
				}
				else if (!known) {
					JSONObject favorite = new JSONObject();
					favorite.put("favoriteid", String.valueOf(store.nextFavoriteId++));
					favorite.put("name", name);
					favorite.put("address", address);
					favorite.put("phone", request.get("phone", ""));
					favorite.put("profile", request.get("profile", ""));
					favorite.put("datestamp", String.valueOf(Instant.now().toEpochMilli()));
					own.add(favorite);
				}
			}
			else if (action.equals("delete")) {
				JSONObject gone = null;
				for (JSONObject favorite : own) {
					if (favorite.getString("favoriteid").equals(request.get("favoriteid"))) {
						gone = favorite;
					}
				}
				answer = gone != null && own.remove(gone) ? success() : failure("No such favorite.");
			}
			else {
				answer = failure("Unknown action.");
			}
		}
		request.json(answer);
	}
}
