/*
 * Part of the local replacement for the app's servers (stubs/localserver): reverse geocoding, the
 * current service (maps.googleapis.com /maps/api/geocode/json?latlng=) and the legacy one
 * (maps.google.com /maps/geo?q=lat,lng&output=json). A point is answered with the nearest city of
 * data/places.json when it lies within nearbymiles of it, else with no result.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Answers reverse-geocoding requests in both the current and the legacy JSON shape, each built
 * from the one city that Store.nearestCity returns for the point, so a point without such a city
 * gets ZERO_RESULTS or code 602 instead of an address.
 */
final class GeocodeHandler {

	private GeocodeHandler() {
	}

	/** /maps/api/geocode/json?latlng=lat,lng&key=...: {results: [the city], status}. */
	static void geocode(Request request) throws Exception {
		JSONObject answer = new JSONObject().put("results", new JSONArray());
		if (request.get("key", "").isEmpty()) {
			request.json(answer.put("status", "REQUEST_DENIED").put("error_message", "The request is missing an API key."));
			return;
		}
		double[] point = point(request.get("latlng"));
		if (point == null) {
			request.json(answer.put("status", "INVALID_REQUEST"));
			return;
		}
		Store store = LocalServer.store;
		JSONObject city = store.nearestCity(point[0], point[1]);
		if (city == null) {
			request.json(answer.put("status", "ZERO_RESULTS"));
			return;
		}
		String state = city.getString("state");
		JSONArray components = new JSONArray();
		components.put(component(city.getString("name"), city.getString("name"), "locality", "political"));
		components.put(component(store.stateNames.optString(state, state), state, "administrative_area_level_1", "political"));
		components.put(component(store.country.getString("name"), store.country.getString("code"), "country", "political"));
		components.put(component(city.getString("zip"), city.getString("zip"), "postal_code"));
		JSONObject result = new JSONObject();
		result.put("address_components", components);
		result.put("formatted_address", formattedAddress(store, city));
		result.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", city.getDouble("lat")).put("lng", city.getDouble("lng")))
				.put("location_type", "APPROXIMATE"));
		result.put("types", new JSONArray().put("locality").put("political"));
		// The real Geocoding API returns several results for a point, from street address up to
		// country, each with a place_id; this stub returns at most one locality-level result and
		// no place_id.
		answer.getJSONArray("results").put(result);
		request.json(answer.put("status", "OK"));
	}

	/** /maps/geo?q=lat,lng&output=json: {name, Status: {code, request}, Placemark: [the city]}; code 602 and no Placemark when none. */
	static void legacy(Request request) throws Exception {
		String q = request.get("q", "");
		JSONObject answer = new JSONObject().put("name", q);
		Store store = LocalServer.store;
		double[] point = point(q);
		JSONObject city = point == null ? null : store.nearestCity(point[0], point[1]);
		if (city == null) {
			request.json(answer.put("Status", new JSONObject().put("code", 602).put("request", "geocode")));
			return;
		}
		JSONObject locality = new JSONObject().put("LocalityName", city.getString("name"))
				.put("PostalCode", new JSONObject().put("PostalCodeNumber", city.getString("zip")));
		JSONObject area = new JSONObject().put("AdministrativeAreaName", city.getString("state")).put("Locality", locality);
		JSONObject country = new JSONObject().put("CountryNameCode", store.country.getString("code"))
				.put("CountryName", store.country.getString("name")).put("AdministrativeArea", area);
		JSONObject placemark = new JSONObject();
		placemark.put("id", "p1");
		placemark.put("address", formattedAddress(store, city));
		placemark.put("AddressDetails", new JSONObject().put("Country", country).put("Accuracy", 4));
		placemark.put("Point", new JSONObject().put("coordinates", new JSONArray().put(city.getDouble("lng")).put(city.getDouble("lat")).put(0)));
		answer.put("Status", new JSONObject().put("code", 200).put("request", "geocode"));
		answer.put("Placemark", new JSONArray().put(placemark));
		request.json(answer);
	}

	/** "Midland, TX 79701, United States". */
	private static String formattedAddress(Store store, JSONObject city) {
		return String.format(Locale.US, "%s, %s %s, %s", city.optString("name"), city.optString("state"), city.optString("zip"),
				store.country.optString("name"));
	}

	private static JSONObject component(String longName, String shortName, String... types) throws Exception {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(types));
	}

	/** "lat,lng" as two numbers; null if it is not that. */
	private static double[] point(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(",");
		try {
			return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
		}
		catch (NumberFormatException ex) {
			return null;
		}
	}
}
