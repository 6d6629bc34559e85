/*
 * Part of the local replacement for the app's servers (stubs/localserver): the search server
 * (SearchServerURL + "/callback", switched by "f") and the city directory (SurfYellowDirectoryURL).
 * Listings are searched in data/listings.json by keyword, place, book, map box or radius, sorted,
 * paged and written the way the app's search parsers read them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchHandler {

	/** Radius of a map-point search without a box, in miles. */
	private static final double POINT_SEARCH_MILES = 30;
	private static final String NO_WHITE_PAGES = "No white pages in this area";

	private SearchHandler() {
	}

	static void callback(Request request) throws Exception {
		String f = request.get("f", "");
		if (f.startsWith("ps")) {
			int pageSize;
			try {
				pageSize = Integer.parseInt(f.substring(2));
			}
			catch (NumberFormatException ex) {
				pageSize = 15;
			}
			search(request, Math.max(1, pageSize));
		}
		else if (f.equals("what")) {
			keywords(request);
		}
		else if (f.startsWith("W")) {
			places(request, f.substring(1));
		}
		else if (f.startsWith("N")) {
			appKeys(request, f.substring(1));
		}
		else if (f.startsWith("e")) {
			ping(request, f.substring(1));
		}
		else if (request.get("pa") != null && request.get("pa").startsWith("latlong")) {
			reverseGeocode(request);
		}
		else if (request.get("pa") != null) {
			whitePages(request);
		}
		else {
			request.json(new JSONObject().put("notfound", 1));
		}
	}

	/** "City/Section" or "book/Section" split in two; the section is "" when absent. */
	private static String[] placeAndSection(String value) {
		if (value == null) {
			return null;
		}
		int slash = value.indexOf('/');
		return slash < 0 ? new String[] {value, ""} : new String[] {value.substring(0, slash), value.substring(slash + 1)};
	}

	/** The city of a book id (or of a place name sent as "b"). */
	private static JSONObject bookCity(String book) {
		try {
			return LocalServer.store.cityByBook(Integer.parseInt(book.trim()));
		}
		catch (NumberFormatException ex) {
			return LocalServer.store.city(book);
		}
	}

	/** "lat:<E6>;lon:<E6>;box:<a>,<b>,<c>,<d>;sort:d;rad:<miles>" as a map. */
	private static Map<String, String> options(String k) {
		Map<String, String> map = new HashMap<String, String>();
		if (k == null) {
			return map;
		}
		for (String part : k.split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				map.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
			}
		}
		return map;
	}

	/** White pages, residential, government or the business (yellow) listings. */
	private static String sectionKind(String section) {
		if (section.equalsIgnoreCase("White-Pages") || section.equalsIgnoreCase("Residential")) {
			return "Residential";
		}
		if (section.equalsIgnoreCase("Government")) {
			return "Government";
		}
		return "";
	}

	private static boolean inSection(JSONObject listing, String kind, String section) {
		String own = listing.optString("section", "");
		if (kind.equals("Residential") || kind.equals("Government")) {
			return own.equals(kind);
		}
		if (own.equals("Residential")) {
			return false;
		}
		// an app section that names a category keeps that category only
		JSONObject category = LocalServer.store.category(section.replace('-', ' '));
		return category == null || category.optString("name").equalsIgnoreCase(listing.optString("category"));
	}

	/** The listing search. */
	private static void search(Request request, int pageSize) throws Exception {
		Store store = LocalServer.store;
		String[] pa = placeAndSection(request.get("pa"));
		String[] book = placeAndSection(request.get("b"));
		String section = pa != null ? pa[1] : book != null ? book[1] : "";
		String kind = sectionKind(section);
		Map<String, String> k = options(request.get("k"));
		String keyword = request.get("go", "").trim();
		boolean everything = keyword.isEmpty() || keyword.equalsIgnoreCase("findnearbybusinesses");
		int page = Math.max(0, request.getInt("p", 0));

		// where: a book, a city, or a map point with or without a box
		JSONObject city = null;
		boolean point = false;
		double centerLat = 0;
		double centerLng = 0;
		double[] box = null;
		if (book != null) {
			city = bookCity(book[0]);
		}
		else if (pa != null && pa[0].equalsIgnoreCase("latlong")) {
			point = true;
			centerLat = request.getInt("y", 0) / 1e6;
			centerLng = request.getInt("x", 0) / 1e6;
			city = store.citiesByDistance(centerLat, centerLng).get(0);
			String[] corners = k.containsKey("box") ? k.get("box").split(",") : new String[0];
			if (corners.length == 4) {
				// sent as bottom latitude, left longitude, top latitude, right longitude (E6); taken by value
				double lat1 = Double.parseDouble(corners[0]) / 1e6;
				double lng1 = Double.parseDouble(corners[1]) / 1e6;
				double lat2 = Double.parseDouble(corners[2]) / 1e6;
				double lng2 = Double.parseDouble(corners[3]) / 1e6;
				box = new double[] {Math.min(lat1, lat2), Math.min(lng1, lng2), Math.max(lat1, lat2), Math.max(lng1, lng2)};
			}
		}
		else if (pa != null) {
			city = store.city(pa[0]);
		}
		if (city == null) {
			request.json(new JSONObject().put("notfound", 1));
			return;
		}
		if (!point) {
			centerLat = city.getDouble("lat");
			centerLng = city.getDouble("lng");
		}

		// distances are from the user ("k" lat/lon) when known, else from the searched point
		double userLat = parseE6(k.get("lat"));
		double userLng = parseE6(k.get("lon"));
		boolean hasUser = !Double.isNaN(userLat) && !Double.isNaN(userLng) && (userLat != 0 || userLng != 0);
		double refLat = hasUser ? userLat : centerLat;
		double refLng = hasUser ? userLng : centerLng;
		double radius = Double.NaN;
		if (k.containsKey("rad") && hasUser) {
			try {
				radius = Double.parseDouble(k.get("rad"));
			}
			catch (NumberFormatException ex) {
				radius = Double.NaN;
			}
		}
		else if (point && box == null) {
			radius = POINT_SEARCH_MILES;
			refLat = centerLat;
			refLng = centerLng;
		}

		JSONObject found = new JSONObject();
		JSONObject category = matchedCategory(keyword);
		found.put("sec", store.sectionId(city.getInt("book")));
		if (category != null) {
			found.put("head", category.getInt("id"));
			found.put("hname", category.getString("name"));
		}
		found.put("pubid", store.pubId);
		found.put("by", store.provider);
		found.put("city", nearbyCities(city));

		if (kind.equals("Residential") && !city.optBoolean("whitepages")) {
			found.put("nowhite", true);
			found.put("lct", 0);
			found.put("l", new JSONArray());
			request.json(found);
			return;
		}

		final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
		final Map<JSONObject, Integer> score = new HashMap<JSONObject, Integer>();
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject listing : store.listings) {
			if (!inSection(listing, kind, section)) {
				continue;
			}
			int relevance = everything ? 1 : relevance(listing, keyword);
			if (category != null && category.optString("name").equalsIgnoreCase(keyword)
					&& !category.optString("name").equals(listing.optString("category"))) {
				// a category's name (a shortcut) finds that category only
				relevance = 0;
			}
			if (relevance <= 0) {
				continue;
			}
			JSONArray locations = listing.getJSONArray("locations");
			double nearest = Double.MAX_VALUE;
			boolean inPlace = false;
			for (int i = 0; i < locations.length(); i++) {
				JSONObject location = locations.getJSONObject(i);
				double lat = location.getDouble("lat");
				double lng = location.getDouble("lng");
				double miles = Store.miles(refLat, refLng, lat, lng);
				nearest = Math.min(nearest, miles);
				if (box != null) {
					inPlace |= lat >= box[0] && lat <= box[2] && lng >= box[1] && lng <= box[3];
				}
				else if (!Double.isNaN(radius)) {
					inPlace |= miles <= radius;
				}
				else {
					inPlace |= listing.optInt("book") == city.getInt("book")
							|| store.city(location.optString("city")) == city;
				}
			}
			if (inPlace) {
				matches.add(listing);
				distance.put(listing, nearest);
				score.put(listing, relevance);
			}
		}
		if (matches.isEmpty()) {
			request.json(new JSONObject().put("notfound", 1).put("sec", found.get("sec")));
			return;
		}

		String sort = k.get("sort");
		Comparator<JSONObject> order;
		if ("d".equals(sort)) {
			order = Comparator.comparingDouble(distance::get);
		}
		else if ("a".equals(sort)) {
			order = Comparator.comparing(listing -> listing.optString("name").toLowerCase(Locale.US));
		}
		else {
			Comparator<JSONObject> byScore = Comparator.comparingInt(score::get);
			Comparator<JSONObject> byLevel = Comparator.comparingInt(listing -> listing.optInt("level"));
			order = byScore.reversed().thenComparing(byLevel.reversed()).thenComparingDouble(distance::get);
		}
		matches.sort(order);

		found.put("lct", matches.size());
		found.put("box", boxOf(matches));
		JSONArray page0 = new JSONArray();
		for (int i = page * pageSize; i < Math.min(matches.size(), (page + 1) * pageSize); i++) {
			JSONObject listing = matches.get(i);
			page0.put(feedListing(listing, distance.get(listing)));
		}
		found.put("l", page0);
		JSONArray banners = banners(city, category, matches);
		if (banners.length() > 0) {
			found.put("banners", banners);
		}
		request.json(found);
	}

	private static double parseE6(String value) {
		try {
			return Integer.parseInt(value) / 1e6;
		}
		catch (Exception ex) {
			return Double.NaN;
		}
	}

	/** How well a listing answers a keyword; 0 = not at all. */
	static int relevance(JSONObject listing, String keyword) {
		String word = keyword.toLowerCase(Locale.US);
		String name = listing.optString("name").toLowerCase(Locale.US);
		int score = 0;
		if (name.equals(word)) {
			score += 100;
		}
		else if (name.contains(word)) {
			score += 60;
		}
		for (String heading : headings(listing)) {
			String lower = heading.toLowerCase(Locale.US);
			if (lower.equals(word) || lower.contains(word)) {
				score += 50;
				break;
			}
		}
		JSONObject category = LocalServer.store.category(listing.optString("category"));
		if (category != null) {
			if (category.optString("name").equalsIgnoreCase(word)) {
				score += 40;
			}
			else if (contains(category.optJSONArray("keywords"), word)) {
				score += 30;
			}
		}
		if (contains(listing.optJSONArray("keywords"), word)) {
			score += 30;
		}
		if (listing.optString("description").toLowerCase(Locale.US).contains(word)) {
			score += 10;
		}
		return score;
	}

	private static boolean contains(JSONArray words, String word) {
		for (int i = 0; words != null && i < words.length(); i++) {
			String entry = words.optString(i).toLowerCase(Locale.US);
			if (entry.equals(word) || entry.startsWith(word + " ") || word.startsWith(entry)) {
				return true;
			}
		}
		return false;
	}

	/** The listing's heading and its other headings. */
	private static List<String> headings(JSONObject listing) {
		Set<String> all = new LinkedHashSet<String>();
		if (listing.has("heading")) {
			all.add(listing.optString("heading"));
		}
		JSONArray more = listing.optJSONArray("headings");
		for (int i = 0; more != null && i < more.length(); i++) {
			all.add(more.optString(i));
		}
		return new ArrayList<String>(all);
	}

	/** The category a keyword names: its name, one of its headings or keywords. */
	private static JSONObject matchedCategory(String keyword) {
		if (keyword.isEmpty()) {
			return null;
		}
		String word = keyword.toLowerCase(Locale.US);
		for (JSONObject category : LocalServer.store.categories) {
			if (category.optString("name").equalsIgnoreCase(word)) {
				return category;
			}
		}
		for (JSONObject category : LocalServer.store.categories) {
			JSONArray headings = category.optJSONArray("headings");
			for (int i = 0; headings != null && i < headings.length(); i++) {
				if (headings.optString(i).equalsIgnoreCase(word)) {
					return category;
				}
			}
			if (contains(category.optJSONArray("keywords"), word)) {
				return category;
			}
		}
		return null;
	}

	/** The searched city first, then the other cities within reach, nearest first. */
	private static JSONArray nearbyCities(JSONObject city) throws JSONException {
		Store store = LocalServer.store;
		JSONArray names = new JSONArray().put(Store.fullName(city));
		for (JSONObject other : store.citiesByDistance(city.getDouble("lat"), city.getDouble("lng"))) {
			if (other != city && Store.miles(city.getDouble("lat"), city.getDouble("lng"), other.getDouble("lat"),
					other.getDouble("lng")) <= store.nearbyMiles) {
				names.put(Store.fullName(other));
			}
		}
		return names;
	}

	/** [bottom latitude, left longitude, top latitude, right longitude] in E6 around every location found. */
	private static JSONArray boxOf(List<JSONObject> listings) throws JSONException {
		double bottom = 90;
		double top = -90;
		double left = 180;
		double right = -180;
		for (JSONObject listing : listings) {
			JSONArray locations = listing.getJSONArray("locations");
			for (int i = 0; i < locations.length(); i++) {
				double lat = locations.getJSONObject(i).getDouble("lat");
				double lng = locations.getJSONObject(i).getDouble("lng");
				bottom = Math.min(bottom, lat);
				top = Math.max(top, lat);
				left = Math.min(left, lng);
				right = Math.max(right, lng);
			}
		}
		double margin = 0.01;
		return new JSONArray().put(e6(bottom - margin)).put(e6(left - margin)).put(e6(top + margin)).put(e6(right + margin));
	}

	private static int e6(double degrees) {
		return (int) Math.round(degrees * 1e6);
	}

	/** The search feed's banners: heading banners (ads marked "feed") of the keyword's category or of a business found, in the city. */
	private static JSONArray banners(JSONObject city, JSONObject category, List<JSONObject> found) throws JSONException {
		Store store = LocalServer.store;
		JSONArray banners = new JSONArray();
		for (JSONObject ad : store.ads) {
			if (!ad.optBoolean("feed") || !Store.isActive(ad)) {
				continue;
			}
			JSONObject listing = store.listing(ad.optInt("listing"));
			if (listing == null || store.cityOf(listing) != city) {
				continue;
			}
			boolean sameCategory = category != null && category.optString("name").equals(listing.optString("category"));
			if (!sameCategory && !found.contains(listing)) {
				continue;
			}
			JSONObject banner = new JSONObject();
			banner.put("id", ad.getInt("adid"));
			banner.put("name", listing.getString("name"));
			banner.put("ban", ad.getString("image").replaceFirst("^sys/", ""));
			banner.put("w", ad.optInt("width"));
			banner.put("h", ad.optInt("height"));
			if (ad.has("link")) {
				banner.put("link", ad.getString("link"));
			}
			banner.put("listingid", listing.optString("listingid"));
			banners.put(banner);
		}
		return banners;
	}

	/** A listing the way the search feed carries it. */
	private static JSONObject feedListing(JSONObject listing, double miles) throws JSONException {
		Store store = LocalServer.store;
		JSONObject o = new JSONObject();
		o.put("n", listing.getString("name"));
		o.put("id", listing.getInt("id"));
		o.put("listingid", listing.optString("listingid"));
		o.put("s", store.sectionId(listing.getInt("book")));
		o.put("e", listing.optInt("level"));
		o.put("d", String.format(Locale.US, "%.1f", miles));
		if (listing.optBoolean("verified")) {
			o.put("verified", "1");
		}
		if (listing.has("noreviews")) {
			o.put("noreviews", listing.getInt("noreviews"));
		}
		JSONObject category = store.category(listing.optString("category"));
		List<String> headings = headings(listing);
		if (!headings.isEmpty()) {
			o.put("h", headings.get(0));
		}
		if (category != null) {
			JSONArray heads = new JSONArray().put(category.getString("name"));
			for (String heading : headings) {
				heads.put(heading);
			}
			o.put("heads", heads);
			o.put("hi", category.getInt("icon"));
		}
		copy(listing, "hours", o, "ha");
		copy(listing, "logo", o, "logo");
		copy(listing, "description", o, "desc");
		copy(listing, "slogan", o, "slogan");
		copy(listing, "mobtext", o, "mobtext");
		copy(listing, "mapimage", o, "mmp");
		copy(listing, "youtube", o, "youtube");
		copy(listing, "video", o, "video");
		copy(listing, "coupons", o, "cpns");
		copy(listing, "cpn", o, "cpn");
		copy(listing, "menus", o, "menus");
		copy(listing, "menu", o, "menu");
		copy(listing, "ads", o, "ads");
		copy(listing, "ad", o, "a");
		copy(listing, "ad2", o, "a2");
		JSONObject social = listing.optJSONObject("social");
		if (social != null) {
			for (String network : new String[] {"facebook", "twitter", "linkedin", "instagram", "myspace", "whatsapp"}) {
				copy(social, network, o, network);
			}
		}
		o.put("el", elements(listing));
		return o;
	}

	private static void copy(JSONObject from, String key, JSONObject to, String toKey) throws JSONException {
		if (from.has(key)) {
			to.put(toKey, from.get(key));
		}
	}

	/** The element list: per location a label, street and city, extra lines and phones; then the listing-wide entries and the terminator. */
	private static JSONArray elements(JSONObject listing) throws JSONException {
		Store store = LocalServer.store;
		JSONArray el = new JSONArray();
		JSONArray locations = listing.getJSONArray("locations");
		for (int i = 0; i < locations.length(); i++) {
			JSONObject location = locations.getJSONObject(i);
			el.put(new JSONObject().put("d", 3).put("t", location.optString("street"))
					.put("c", store.cityStateZip(listing, location))
					.put("g", location.getDouble("lat") + "," + location.getDouble("lng")));
			// extra lines go before the phones: a line after a phone starts a new element
			JSONArray lines = location.optJSONArray("lines");
			for (int j = 0; lines != null && j < lines.length(); j++) {
				el.put(new JSONObject().put("d", 12).put("t", lines.getString(j)));
			}
			if (location.has("label")) {
				el.put(new JSONObject().put("d", 2).put("t", location.getString("label")));
			}
			JSONArray phones = location.optJSONArray("phones");
			if (phones != null && phones.length() > 0) {
				StringBuilder text = new StringBuilder();
				for (int j = 0; j < phones.length(); j++) {
					text.append(j == 0 ? "" : ", ").append(phones.getString(j));
				}
				el.put(new JSONObject().put("d", 8).put("t", text.toString()));
			}
		}
		addEach(el, listing.optJSONArray("email"), 15);
		addEach(el, listing.optJSONArray("web"), 16);
		addEach(el, listing.optJSONArray("keywords"), 30);
		addEach(el, listing.optJSONArray("specs"), 31);
		JSONObject social = listing.optJSONObject("social");
		if (social != null) {
			String[][] codes = {{"facebook", "140"}, {"twitter", "141"}, {"linkedin", "142"}, {"instagram", "145"}, {"whatsapp", "147"}};
			for (String[] code : codes) {
				if (social.has(code[0])) {
					el.put(new JSONObject().put("d", Integer.parseInt(code[1])).put("t", social.getString(code[0])));
				}
			}
		}
		if (listing.has("description")) {
			el.put(new JSONObject().put("d", 153).put("t", listing.getString("description")));
		}
		if (listing.has("shortdesc")) {
			el.put(new JSONObject().put("d", 214).put("t", listing.getString("shortdesc")));
		}
		JSONObject banners = listing.optJSONObject("banners");
		if (banners != null) {
			String[][] kinds = {{"square", "13"}, {"vertical", "229"}, {"horizontal", "230"}};
			for (String[] kind : kinds) {
				JSONArray list = banners.optJSONArray(kind[0]);
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject banner = list.getJSONObject(i);
					JSONObject entry = new JSONObject().put("d", Integer.parseInt(kind[1])).put("s", banner.getString("image"))
							.put("w", banner.getDouble("w")).put("h", banner.getDouble("h"));
					if (banner.has("title")) {
						entry.put("t", banner.getString("title"));
					}
					el.put(entry);
				}
			}
		}
		// the parsers never read the last entry
		el.put(new JSONObject().put("d", 0));
		return el;
	}

	private static void addEach(JSONArray el, JSONArray values, int code) throws JSONException {
		for (int i = 0; values != null && i < values.length(); i++) {
			el.put(new JSONObject().put("d", code).put("t", values.getString(i)));
		}
	}

	/** Keywords that start with the typed text, from the categories and the place's listings. */
	private static void keywords(Request request) throws Exception {
		Store store = LocalServer.store;
		String[] pa = placeAndSection(request.get("pa"));
		String[] book = placeAndSection(request.get("b"));
		String section = pa != null ? pa[1] : book != null ? book[1] : "";
		String kind = sectionKind(section);
		JSONObject city = book != null ? bookCity(book[0]) : pa != null ? store.city(pa[0]) : null;
		if (kind.equals("Residential") && (city == null || !city.optBoolean("whitepages"))) {
			request.json(new JSONArray().put(NO_WHITE_PAGES));
			return;
		}
		String prefix = request.get("go", "").trim().toLowerCase(Locale.US);
		Set<String> candidates = new LinkedHashSet<String>();
		if (!kind.equals("Residential")) {
			for (JSONObject category : store.categories) {
				candidates.add(category.getString("name"));
				JSONArray headings = category.getJSONArray("headings");
				for (int i = 0; i < headings.length(); i++) {
					candidates.add(headings.getString(i));
				}
				JSONArray words = category.getJSONArray("keywords");
				for (int i = 0; i < words.length(); i++) {
					candidates.add(words.getString(i));
				}
			}
		}
		for (JSONObject listing : store.listings) {
			if (inSection(listing, kind, section) && (city == null || listing.optInt("book") == city.getInt("book"))) {
				candidates.add(listing.getString("name"));
			}
		}
		List<String> starts = new ArrayList<String>();
		List<String> wordStarts = new ArrayList<String>();
		Set<String> seen = new HashSet<String>();
		for (String candidate : candidates) {
			String lower = candidate.toLowerCase(Locale.US);
			if (!seen.add(lower)) {
				continue;
			}
			if (lower.startsWith(prefix)) {
				starts.add(candidate);
			}
			else if (lower.contains(" " + prefix)) {
				wordStarts.add(candidate);
			}
		}
		starts.sort(String.CASE_INSENSITIVE_ORDER);
		wordStarts.sort(String.CASE_INSENSITIVE_ORDER);
		starts.addAll(wordStarts);
		request.json(new JSONArray(starts.subList(0, Math.min(10, starts.size()))));
	}

	/** Places that start with the typed text, as [title, lat, lng]. */
	private static void places(Request request, String text) throws Exception {
		String prefix = Store.normalize(text);
		JSONArray rows = new JSONArray();
		for (JSONObject city : LocalServer.store.cities) {
			String full = Store.fullName(city);
			if (!prefix.isEmpty() && (Store.normalize(full).startsWith(prefix) || city.optString("zip").startsWith(prefix))) {
				rows.put(new JSONArray().put(full).put(city.getDouble("lat")).put(city.getDouble("lng")));
			}
		}
		request.json(rows);
	}

	/** Whether a city is known ("notfound" if not) and has white pages ("nowhite" 0 or 1). */
	private static void whitePages(Request request) throws Exception {
		String[] pa = placeAndSection(request.get("pa"));
		JSONObject city = LocalServer.store.city(pa[0]);
		if (city == null) {
			request.json(new JSONObject().put("notfound", 1));
			return;
		}
		request.json(new JSONObject().put("nowhite", city.optBoolean("whitepages") ? 0 : 1)
				.put("city", new JSONArray().put(Store.fullName(city))));
	}

	/** The cities around a point ("y"/"x" in E6), nearest first. */
	private static void reverseGeocode(Request request) throws Exception {
		Store store = LocalServer.store;
		double lat = request.getInt("y", 0) / 1e6;
		double lng = request.getInt("x", 0) / 1e6;
		JSONArray names = new JSONArray();
		for (JSONObject city : store.citiesByDistance(lat, lng)) {
			if (Store.miles(lat, lng, city.getDouble("lat"), city.getDouble("lng")) <= store.nearbyMiles) {
				names.put(Store.fullName(city));
			}
		}
		if (names.length() == 0) {
			request.json(new JSONObject().put("notfound", 1));
			return;
		}
		request.json(new JSONObject().put("city", names));
	}

	/** "latE6,lngE6,radius in meters,-pubid,1": the app keys of the cities in reach, nearest first. */
	private static void appKeys(Request request, String query) throws Exception {
		String[] parts = query.split(",");
		JSONArray keys = new JSONArray();
		if (parts.length >= 3) {
			double lat = Integer.parseInt(parts[0].trim()) / 1e6;
			double lng = Integer.parseInt(parts[1].trim()) / 1e6;
			double meters = Double.parseDouble(parts[2].trim());
			for (JSONObject city : LocalServer.store.citiesByDistance(lat, lng)) {
				if (Store.miles(lat, lng, city.getDouble("lat"), city.getDouble("lng")) * 1609.344 <= meters) {
					keys.put(city.getString("appkey"));
				}
			}
		}
		request.json(keys);
	}

	/** An event ping ("go" = element|imprint|value); kept with the other events. */
	private static void ping(Request request, String logType) throws Exception {
		JSONObject event = new JSONObject();
		event.put("logtype", logType);
		event.put("gp", request.get("gp", ""));
		event.put("place", request.get("pa", request.get("b", "")));
		event.put("data", request.get("go", ""));
		Store store = LocalServer.store;
		synchronized (store) {
			store.event("ping", event);
		}
		request.text("1");
	}

	/** The directory that covers a city ("a"), whether the city is in the network, and the directories that reach it. */
	static void directory(Request request) throws Exception {
		Store store = LocalServer.store;
		String place = request.get("a", "");
		JSONObject answer = new JSONObject();
		JSONObject city = store.city(place);
		if (city != null) {
			answer.put("in_network", "1");
			answer.put("directory", directoryOf(city));
			JSONArray additional = new JSONArray();
			for (JSONObject other : store.cities) {
				JSONArray eas = other.getJSONObject("directory").optJSONArray("eas");
				for (int i = 0; other != city && eas != null && i < eas.length(); i++) {
					if (store.city(eas.getString(i)) == city) {
						additional.put(directoryOf(other));
						break;
					}
				}
			}
			answer.put("additional", additional);
			request.json(answer);
			return;
		}
		String town = Store.normalize(place.indexOf(',') >= 0 ? place.substring(0, place.indexOf(',')) : place);
		answer.put("in_network", "0");
		for (JSONObject other : store.cities) {
			JSONArray towns = other.getJSONObject("directory").optJSONArray("towns");
			for (int i = 0; towns != null && i < towns.length(); i++) {
				if (Store.normalize(towns.getString(i)).equals(town)) {
					answer.put("directory", directoryOf(other));
					request.json(answer);
					return;
				}
			}
		}
		request.json(answer);
	}

	private static JSONObject directoryOf(JSONObject city) throws JSONException {
		JSONObject data = city.getJSONObject("directory");
		JSONObject directory = new JSONObject();
		directory.put("name", data.getString("name"));
		directory.put("section", data.optString("section"));
		directory.put("cover", data.optString("cover"));
		directory.put("nearest_city", Store.fullName(city));
		directory.put("telco", data.getJSONObject("telco"));
		directory.put("towns", data.optJSONArray("towns"));
		directory.put("eas", data.optJSONArray("eas"));
		return directory;
	}
}
