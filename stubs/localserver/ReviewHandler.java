/*
 * Part of the local replacement for the app's servers (stubs/localserver): reviews of a business
 * (list, write with or without images, flag, thumbs up/down) and the owner's side (sign-in, top
 * review, post and delete a response). A business is named by its name and phone reduced to
 * letters and digits, as the app sends them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ReviewHandler {

	private static final DateTimeFormatter RESPONSE_TIME = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss ", Locale.US);

	private ReviewHandler() {
	}

	/** Whether a review is about the business "name" (and "phone", when sent). */
	private static boolean about(JSONObject review, String name, String phone) {
		if (!Store.alnum(review.optString("businessname")).equalsIgnoreCase(Store.alnum(name))) {
			return false;
		}
		return phone == null || phone.isEmpty() || Store.alnum(review.optString("businessphone")).equals(Store.alnum(phone));
	}

	private static JSONObject listingNamed(String name) {
		for (JSONObject listing : LocalServer.store.listings) {
			if (Store.alnum(listing.optString("name")).equalsIgnoreCase(Store.alnum(name))) {
				return listing;
			}
		}
		return null;
	}

	private static JSONObject review(Store store, int reviewId) {
		for (JSONObject review : store.reviews) {
			if (review.optInt("reviewid") == reviewId) {
				return review;
			}
		}
		return null;
	}

	/** The approved reviews of a business, top review first, then newest first. */
	static void list(Request request) throws Exception {
		Store store = LocalServer.store;
		String name = request.get("name", "");
		String phone = request.get("phone");
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (store) {
			for (JSONObject review : store.reviews) {
				if (review.optInt("approved") > 0 && about(review, name, phone)) {
					found.add(review);
				}
			}
			found.sort((a, b) -> a.optInt("topreview") != b.optInt("topreview") ? b.optInt("topreview") - a.optInt("topreview")
					: b.optString("date").compareTo(a.optString("date")));
			JSONObject listing = listingNamed(name);
			JSONArray answer = new JSONArray();
			for (JSONObject review : found) {
				JSONObject o = new JSONObject();
				o.put("reviewid", review.getInt("reviewid"));
				o.put("rating", review.optDouble("rating", 0));
				for (String key : new String[] {"review", "date", "city", "subject", "name", "businessname", "businessphone",
						"facebookuserid", "googleuserid", "twitteruserid", "response", "responsetimestamp", "responseemail"}) {
					o.put(key, review.optString(key, ""));
				}
				o.put("stateid", review.optInt("stateid", 1));
				o.put("approved", review.optInt("approved"));
				o.put("isadvertiser", listing != null && listing.optInt("level") > 0 ? 1 : 0);
				o.put("topreview", review.optInt("topreview"));
				o.put("promoted", review.optInt("promoted"));
				o.put("thumbsup", review.optInt("thumbsup"));
				o.put("thumbsdown", review.optInt("thumbsdown"));
				answer.put(o);
			}
			request.json(answer);
		}
	}

	/** A new review (POST, "review" as a form field or a multipart part, with "reviewimage[]" files); it shows at once. */
	static void write(Request request) throws Exception {
		Store store = LocalServer.store;
		String text = request.get("review", "").trim();
		String name = request.get("name", "").trim();
		double rating = request.getDouble("rating", -1);
		JSONObject answer;
		if (!"POST".equals(request.method)) {
			answer = result("error", "Reviews are sent with POST.");
		}
		else if (name.isEmpty()) {
			answer = result("error", "The business is missing.");
		}
		else if (text.isEmpty()) {
			answer = result("error", "Please write a review.");
		}
		else if (rating < 0 || rating > 5) {
			answer = result("error", "Please rate the business from 1 to 5 stars.");
		}
		else {
			synchronized (store) {
				JSONObject review = new JSONObject();
				review.put("reviewid", store.nextReviewId++);
				review.put("businessname", name);
				review.put("businessphone", request.get("phone", ""));
				review.put("rating", rating);
				review.put("review", text);
				review.put("subject", request.get("subject", ""));
				review.put("name", request.get("reviewername", ""));
				review.put("email", request.get("email", ""));
				review.put("city", request.get("city", ""));
				review.put("facebookuserid", request.get("facebookuserid", ""));
				review.put("googleuserid", request.get("googleuserid", ""));
				review.put("twitteruserid", request.get("twitteruserid", ""));
				review.put("sectionid", request.getInt("sectionid", 0));
				review.put("images", request.files.size());
				review.put("date", Store.now());
				review.put("approved", 1);
				store.reviews.add(review);
			}
			answer = result("success", request.files.isEmpty() ? "Thank you, your review has been posted."
					: String.format(Locale.US, "Thank you, your review and %d photo(s) have been posted.", request.files.size()));
		}
		request.json(answer);
	}

	private static JSONObject result(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("result", new JSONArray().put(message));
	}

	/** Marks a review as flagged (state 4; a review that stands has state 1) until it is checked. */
	static void flag(Request request) throws Exception {
		change(request, review -> review.put("stateid", 4));
	}

	/** One thumb up or down ("t"). */
	static void thumbs(Request request) throws Exception {
		String kind = request.get("t", "");
		if (!kind.equals("thumbsup") && !kind.equals("thumbsdown")) {
			request.text("0");
			return;
		}
		change(request, review -> review.put(kind, review.optInt(kind) + 1));
	}

	/** The business's top review (one per business). */
	static void makeTop(Request request) throws Exception {
		Store store = LocalServer.store;
		change(request, review -> {
			for (JSONObject other : store.reviews) {
				if (other != review && about(other, review.optString("businessname"), review.optString("businessphone"))) {
					other.put("topreview", 0);
				}
			}
			review.put("topreview", 1);
		});
	}

	/** Deletes the owner's response to a review. */
	static void deleteResponse(Request request) throws Exception {
		change(request, review -> {
			review.remove("response");
			review.remove("responsetimestamp");
			review.remove("responseemail");
		});
	}

	private interface Change {
		void apply(JSONObject review) throws JSONException;
	}

	/** Applies a change to the review "reviewid"; answers "1", or "0" for an unknown review. */
	private static void change(Request request, Change change) throws Exception {
		Store store = LocalServer.store;
		synchronized (store) {
			JSONObject review = review(store, request.getInt("reviewid", 0));
			if (review == null) {
				request.text("0");
				return;
			}
			change.apply(review);
		}
		request.text("1");
	}

	/** An owner signs in with the account that runs the business. */
	static void businessLogin(Request request) throws Exception {
		Store store = LocalServer.store;
		JSONObject answer;
		synchronized (store) {
			JSONObject user = store.userByName(request.get("ywreviews_username"));
			JSONObject listing = listingNamed(request.get("name", ""));
			boolean runs = false;
			JSONArray businesses = user == null ? null : user.optJSONArray("businessadmin");
			for (int i = 0; listing != null && businesses != null && i < businesses.length(); i++) {
				runs |= businesses.getInt(i) == listing.getInt("id");
			}
			if (user == null || !user.optString("password").equals(request.get("ywreviews_password"))) {
				answer = result("error", "The user name or password is not correct.");
			}
			else if (!runs) {
				answer = result("error", "This account does not manage this business.");
			}
			else {
				answer = result("success", listing.getString("name"));
			}
		}
		request.json(answer);
	}

	/** The owner's response (POST "response") to a review; answers its time as [{timestamp}]. */
	static void postResponse(Request request) throws Exception {
		Store store = LocalServer.store;
		String response = request.get("response", "").trim();
		JSONObject review;
		LocalDateTime now = LocalDateTime.now();
		synchronized (store) {
			review = review(store, request.getInt("reviewid", 0));
			if (review != null && !response.isEmpty()) {
				review.put("response", response);
				review.put("responsetimestamp", now.format(Store.DATE_TIME));
			}
		}
		if (review == null || response.isEmpty()) {
			request.json(new JSONArray());
			return;
		}
		request.json(new JSONArray().put(new JSONObject().put("timestamp", now.format(RESPONSE_TIME) + (now.getHour() < 12 ? "am" : "pm"))));
	}
}
