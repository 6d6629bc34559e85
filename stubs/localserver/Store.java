/*
 * Part of the local replacement for the app's servers (stubs/localserver): the data set and the
 * state of the service. Everything is read from the JSON files of data/ at start and then lives in
 * memory: what the requests change (accounts, favorites, reviews, redemptions, logged events) is
 * lost at stop.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class Store {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** Folder of the data set; its www/ folder holds the files served as they are. */
	final File dir;
	final int pubId;
	final String provider;
	final String searchServer;
	final double nearbyMiles;
	/** The country of the cities: code and name. */
	final JSONObject country;
	/** State names by code. */
	final JSONObject stateNames;
	final JSONObject settings;
	final List<JSONObject> cities;
	final List<JSONObject> categories;
	final List<JSONObject> listings;
	final JSONObject adTypes;
	final List<JSONObject> ads;
	final List<JSONObject> airports;
	final JSONObject feeds;
	/** Flight status: airlines, the far-end airports and the daily flights. */
	final List<JSONObject> airlines;
	final List<JSONObject> flightAirports;
	final List<JSONObject> flights;
	/** RSS feeds: news items by place and the fixed feeds by host and path. */
	final JSONObject rss;
	/** Weather by place. */
	final List<JSONObject> weather;
	/** The app store's pages. */
	final List<JSONObject> apps;

	// The state below changes with the requests; handlers lock the store around it.
	final List<JSONObject> users;
	/** Favorites by user id. */
	final Map<Integer, List<JSONObject>> favorites = new HashMap<Integer, List<JSONObject>>();
	final List<JSONObject> reviews;
	/** Redemptions: adid, userid, date ("yyyy-MM-dd HH:mm:ss"). */
	final List<JSONObject> redemptions;
	/** QR tokens handed out by action=qr that are not redeemed yet: adid, userid, deviceid, businessid. */
	final Map<String, JSONObject> openTokens = new HashMap<String, JSONObject>();
	/** One latch per QR token, counted down when the coupon is redeemed (the push long poll waits on it). */
	final Map<String, CountDownLatch> tokenLatches = new HashMap<String, CountDownLatch>();
	/** Event pings, event batches, ad views and clicks, business claims. */
	final JSONArray events = new JSONArray();
	int nextUserId;
	int nextFavoriteId = 1;
	int nextReviewId;

	private Store(File dir) throws IOException, JSONException {
		this.dir = dir;
		JSONObject places = read("places.json");
		pubId = places.getInt("pubid");
		provider = places.optString("provider", "");
		searchServer = places.getString("searchserver");
		nearbyMiles = places.optDouble("nearbymiles", 100);
		country = places.getJSONObject("country");
		stateNames = places.getJSONObject("states");
		cities = list(places.getJSONArray("cities"));
		settings = read("settings.json");
		settings.remove("about");
		categories = list(read("categories.json").getJSONArray("categories"));
		listings = list(read("listings.json").getJSONArray("listings"));
		JSONObject adData = read("ads.json");
		adTypes = adData.getJSONObject("adtypes");
		ads = list(adData.getJSONArray("ads"));
		redemptions = list(adData.getJSONArray("redemptions"));
		users = list(read("users.json").getJSONArray("users"));
		reviews = list(read("reviews.json").getJSONArray("reviews"));
		airports = list(read("airports.json").getJSONArray("airports"));
		feeds = read("feeds.json");
		JSONObject flightData = read("flights.json");
		airlines = list(flightData.getJSONArray("airlines"));
		flightAirports = list(flightData.getJSONArray("airports"));
		flights = list(flightData.getJSONArray("flights"));
		rss = read("rss.json");
		weather = list(read("weather.json").getJSONArray("places"));
		apps = list(read("store.json").getJSONArray("apps"));

		for (JSONObject user : users) {
			nextUserId = Math.max(nextUserId, user.getInt("userid"));
			List<JSONObject> own = new ArrayList<JSONObject>();
			JSONArray ids = user.optJSONArray("favorites");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject listing = listing(ids.getInt(i));
				if (listing != null) {
					own.add(favorite(listing));
				}
			}
			favorites.put(user.getInt("userid"), own);
		}
		nextUserId++;
		// a seeded review names its listing; written ones carry the business name and phone
		for (JSONObject review : reviews) {
			nextReviewId = Math.max(nextReviewId, review.getInt("reviewid"));
			JSONObject listing = listing(review.optInt("listing"));
			if (listing != null) {
				review.put("businessname", listing.getString("name"));
				review.put("businessphone", firstPhone(listing));
			}
			if (!review.has("approved")) {
				review.put("approved", 1);
			}
		}
		nextReviewId++;
	}

	static Store load(File dir) {
		try {
			return new Store(dir);
		}
		catch (IOException | JSONException ex) {
			throw new IllegalStateException("local server data in " + dir + ": " + ex, ex);
		}
	}

	private JSONObject read(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	// --- places ---

	/** "Midland, TX". */
	static String fullName(JSONObject city) {
		return city.optString("name") + ", " + city.optString("state");
	}

	/** The city a place text names: "Midland", "Midland, TX", "midland tx 79701", "Big-Spring", "79720"; null if none. */
	JSONObject city(String place) {
		if (place == null) {
			return null;
		}
		String text = normalize(place);
		for (JSONObject city : cities) {
			String name = normalize(city.optString("name"));
			String state = normalize(city.optString("state"));
			if (text.equals(name) || text.equals(city.optString("zip")) || text.equals(normalize(city.optString("appkey")))
					|| text.startsWith(name + ",") || text.equals(name + " " + state) || text.startsWith(name + " " + state + " ")) {
				return city;
			}
		}
		return null;
	}

	JSONObject cityByBook(int book) {
		for (JSONObject city : cities) {
			if (city.optInt("book") == book) {
				return city;
			}
		}
		return null;
	}

	/** Cities ordered by distance from the point, nearest first. */
	List<JSONObject> citiesByDistance(final double lat, final double lng) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(cities);
		sorted.sort((a, b) -> Double.compare(miles(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
				miles(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));
		return sorted;
	}

	/** The city nearest to the point if it lies within nearbyMiles, else null. */
	JSONObject nearestCity(double lat, double lng) {
		JSONObject city = citiesByDistance(lat, lng).get(0);
		return miles(lat, lng, city.optDouble("lat"), city.optDouble("lng")) <= nearbyMiles ? city : null;
	}

	/** Section id of a city's book, as listings carry it in "s": pubid * 1000000 + book * 1000. */
	int sectionId(int book) {
		return pubId * 1000000 + book * 1000;
	}

	static String normalize(String text) {
		return text.toLowerCase(Locale.US).replace('-', ' ').replaceAll("\\s+", " ").trim();
	}

	static String alnum(String text) {
		return text == null ? "" : text.replaceAll("[^a-zA-Z0-9]", "");
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	// --- listings and categories ---

	JSONObject listing(int id) {
		for (JSONObject listing : listings) {
			if (listing.optInt("id") == id) {
				return listing;
			}
		}
		return null;
	}

	JSONObject category(String name) {
		for (JSONObject category : categories) {
			if (category.optString("name").equalsIgnoreCase(name)) {
				return category;
			}
		}
		return null;
	}

	/** The city of a listing's book. */
	JSONObject cityOf(JSONObject listing) {
		return cityByBook(listing.optInt("book"));
	}

	/** The listing's first phone number, without a "Label:" prefix. */
	static String firstPhone(JSONObject listing) {
		JSONArray locations = listing.optJSONArray("locations");
		if (locations == null || locations.length() == 0) {
			return "";
		}
		JSONArray phones = locations.optJSONObject(0).optJSONArray("phones");
		if (phones == null || phones.length() == 0) {
			return "";
		}
		String phone = phones.optString(0);
		int colon = phone.indexOf(':');
		return colon >= 0 ? phone.substring(colon + 1).trim() : phone;
	}

	/** "City, ST zip" of a location. */
	String cityStateZip(JSONObject listing, JSONObject location) {
		JSONObject city = city(location.optString("city"));
		if (city == null) {
			city = cityOf(listing);
		}
		String state = city == null ? "" : city.optString("state");
		return String.format(Locale.US, "%s, %s %s", location.optString("city"), state, location.optString("zip")).trim();
	}

	// --- ads ---

	JSONObject ad(int adId) {
		for (JSONObject ad : ads) {
			if (ad.optInt("adid") == adId) {
				return ad;
			}
		}
		return null;
	}

	/** Whether today lies between the ad's start and end dates. */
	static boolean isActive(JSONObject ad) {
		String today = LocalDate.now().toString();
		return ad.optString("startdate", "0000-00-00").compareTo(today) <= 0 && ad.optString("enddate", "9999-99-99").compareTo(today) >= 0;
	}

	// --- users ---

	JSONObject user(int userId) {
		for (JSONObject user : users) {
			if (user.optInt("userid") == userId) {
				return user;
			}
		}
		return null;
	}

	/** The user whose user name or email address this is (letter case ignored). */
	JSONObject userByName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (JSONObject user : users) {
			if (name.equalsIgnoreCase(user.optString("username")) || name.equalsIgnoreCase(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	/** The first user of this social login type (1 Facebook, 2 Google, 3 Twitter): the sign-in stand-ins' test user. */
	JSONObject socialUser(int loginTypeId) {
		for (JSONObject user : users) {
			if (user.optInt("logintypeid") == loginTypeId && user.has("loginid")) {
				return user;
			}
		}
		return null;
	}

	/** A favorite entry for a listing, the way the app adds one (its profile is the search for the name). */
	JSONObject favorite(JSONObject listing) throws JSONException {
		JSONObject location = listing.getJSONArray("locations").getJSONObject(0);
		JSONObject city = cityOf(listing);
		String search;
		try {
			search = String.format(Locale.US, "%s/callback?gp=%d.0&f=ps15&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
					searchServer, pubId, URLEncoder.encode(fullName(city), "UTF-8").replace("+", "%20"),
					URLEncoder.encode(listing.getString("name"), "UTF-8").replace("+", "%20"),
					Math.round(city.getDouble("lat") * 1e6), Math.round(city.getDouble("lng") * 1e6));
			search = URLEncoder.encode(search, "UTF-8");
		}
		catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		JSONObject favorite = new JSONObject();
		favorite.put("favoriteid", String.valueOf(nextFavoriteId++));
		favorite.put("name", listing.getString("name"));
		favorite.put("address", location.optString("street") + "|" + cityStateZip(listing, location));
		favorite.put("phone", firstPhone(listing));
		favorite.put("profile", search);
		favorite.put("datestamp", String.valueOf(Instant.now().toEpochMilli()));
		return favorite;
	}

	static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	/** Records a logged event with the time it arrived. */
	void event(String source, JSONObject event) throws JSONException {
		event.put("source", source);
		event.put("received", now());
		events.put(event);
	}
}
