/*
 * Part of the local replacement for the app's servers (stubs/localserver): the CMS settings, the
 * event log, airports, weather, business claims, news and movie items, and the files of data/www
 * (listing images under /sys/, heading icons, settings images, directory covers, ad images, profile
 * images, sign-in avatars and the "verified" page).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class ContentHandler {

	/** Airports searched around a point or an airport when no radius is sent, in miles. */
	private static final double AIRPORT_MILES = 100;

	private ContentHandler() {
	}

	/** The settings; nothing new ("l" alone) when the app's stamp "t" is the current one. */
	static void settings(Request request) throws Exception {
		JSONObject settings = LocalServer.store.settings;
		long stamp = settings.getLong("l");
		if (String.valueOf(stamp).equals(request.get("t"))) {
			request.json(new JSONObject().put("l", stamp));
			return;
		}
		request.json(settings);
	}

	/** E: a batch of events (a JSON array, POST); each is kept. */
	static void events(Request request) throws Exception {
		if (!"POST".equals(request.method)) {
			request.status(405, "POST a JSON array of events");
			return;
		}
		JSONArray batch = new JSONArray(new String(request.body, "UTF-8"));
		Store store = LocalServer.store;
		synchronized (store) {
			for (int i = 0; i < batch.length(); i++) {
				JSONObject event = batch.optJSONObject(i);
				store.event("batch", event != null ? event : new JSONObject().put("value", batch.get(i)));
			}
		}
		request.json(new JSONObject().put("status", 1).put("received", batch.length()));
	}

	/** /ywservices/index.php: the service named by "s", airports or weather. */
	static void services(Request request) throws Exception {
		if ("weather".equals(request.get("s"))) {
			weather(request);
		}
		else {
			airports(request);
		}
	}

	/** Airports around an airport code ("code", "radius" in miles) or a point ("lat", "lng"), nearest first, at most "n". */
	private static void airports(Request request) throws Exception {
		Store store = LocalServer.store;
		JSONArray found = new JSONArray();
		if (!"airports".equals(request.get("s"))) {
			request.json(new JSONObject().put("airports", found));
			return;
		}
		double lat = request.getDouble("lat", Double.NaN);
		double lng = request.getDouble("lng", Double.NaN);
		String code = request.get("code");
		if (code != null) {
			for (JSONObject airport : store.airports) {
				if (airport.getString("code").equalsIgnoreCase(code.trim())) {
					lat = airport.getDouble("lat");
					lng = airport.getDouble("lng");
				}
			}
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			final double fromLat = lat;
			final double fromLng = lng;
			double radius = request.getDouble("radius", AIRPORT_MILES);
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject airport : store.airports) {
				if (Store.miles(lat, lng, airport.getDouble("lat"), airport.getDouble("lng")) <= radius) {
					near.add(airport);
				}
			}
			near.sort((a, b) -> Double.compare(Store.miles(fromLat, fromLng, a.optDouble("lat"), a.optDouble("lng")),
					Store.miles(fromLat, fromLng, b.optDouble("lat"), b.optDouble("lng"))));
			int limit = request.getInt("n", near.size());
			for (int i = 0; i < near.size() && i < limit; i++) {
				found.put(new JSONObject().put("airportname", near.get(i).getString("name")).put("airportcode", near.get(i).getString("code")));
			}
		}
		request.json(new JSONObject().put("airports", found));
	}

	/**
	 * s=weather: the weather now at the city nearest to "lat", "lng" (within nearbymiles), in
	 * Fahrenheit, or Celsius with u=c: {weather: {city, state, lat, lng, temperature, unit, code,
	 * description}}; {} when no city is near or it has no weather.
	 */
	private static void weather(Request request) throws Exception {
		Store store = LocalServer.store;
		JSONObject answer = new JSONObject();
		double lat = request.getDouble("lat", Double.NaN);
		double lng = request.getDouble("lng", Double.NaN);
		JSONObject city = Double.isNaN(lat) || Double.isNaN(lng) ? null : store.nearestCity(lat, lng);
		JSONObject place = null;
		for (JSONObject candidate : store.weather) {
			if (city != null && candidate.getString("name").equals(city.getString("name"))) {
				place = candidate;
			}
		}
		if (place == null) {
			request.json(answer);
			return;
		}
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(place.getString("timezone")));
		double hour = now.getHour() + now.getMinute() / 60.0;
		// lowest at 5:00, highest at 17:00
		double fahrenheit = place.getDouble("low") + (place.getDouble("high") - place.getDouble("low")) * (1 - Math.cos((hour - 5) / 24 * 2 * Math.PI)) / 2;
		boolean celsius = "c".equalsIgnoreCase(request.get("u"));
		JSONObject sky = place.getJSONObject(hour >= 7 && hour < 19 ? "day" : "night");
		JSONObject weather = new JSONObject();
		weather.put("city", city.getString("name"));
		weather.put("state", city.getString("state"));
		weather.put("lat", city.getDouble("lat"));
		weather.put("lng", city.getDouble("lng"));
		weather.put("temperature", Math.round(celsius ? (fahrenheit - 32) * 5 / 9 : fahrenheit));
		weather.put("unit", celsius ? "C" : "F");
		weather.put("code", sky.getInt("code"));
		weather.put("description", sky.getString("description"));
		request.json(answer.put("weather", weather));
	}

	/** A business claim; kept with the events. */
	static void claim(Request request) throws Exception {
		JSONObject claim = new JSONObject();
		for (String key : new String[] {"businessname", "businessphone", "name", "phone", "email", "pubid"}) {
			claim.put(key, request.get(key, ""));
		}
		Store store = LocalServer.store;
		synchronized (store) {
			store.event("claim", claim);
		}
		request.text("1");
	}

	/** /App/News/<Place>/ */
	static void news(Request request) throws Exception {
		feed(request, "news", "/App/News/");
	}

	/** /App/Movies/<Place>/ */
	static void movies(Request request) throws Exception {
		feed(request, "movies", "/App/Movies/");
	}

	private static void feed(Request request, String kind, String prefix) throws Exception {
		String place = request.path.substring(prefix.length());
		if (place.endsWith("/")) {
			place = place.substring(0, place.length() - 1);
		}
		// the app sends the place with its letters and digits only ("BigSpring")
		place = Store.alnum(place);
		JSONObject byPlace = LocalServer.store.feeds.getJSONObject(kind);
		Iterator<String> names = byPlace.keys();
		while (names.hasNext()) {
			String name = names.next();
			if (Store.alnum(name).equalsIgnoreCase(place)) {
				request.json(byPlace.getJSONArray(name));
				return;
			}
		}
		request.json(new JSONArray());
	}

	/** Profile images are the listing images of /sys/. */
	static void profileImage(Request request) throws Exception {
		serve(request, "sys/" + request.path.substring("/profileimages/".length()));
	}

	/** Any other GET: the file of data/www at that path, else 404. */
	static void file(Request request) throws Exception {
		serve(request, request.path);
	}

	private static void serve(Request request, String path) throws IOException {
		File root = new File(LocalServer.store.dir, "www").getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		if (!("GET".equals(request.method) || "HEAD".equals(request.method)) || !file.isFile()
				|| !file.getPath().startsWith(root.getPath() + File.separator)) {
			request.status(404, "not found: " + request.path);
			return;
		}
		request.send(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".htm") || lower.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		if (lower.endsWith(".pdf")) {
			return "application/pdf";
		}
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}
}
