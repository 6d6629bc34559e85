/*
 * Part of the local replacement for the app's servers (stubs/localserver): the flight status
 * service (api.flightstats.com, /flex/flightstatus/rest/v2/json/airport/status/...), answered from
 * the daily schedules of data/flights.json. The status of a flight follows the clock: scheduled
 * before it leaves, active in the air, landed after it lands (a delay moves both).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class FlightStatsHandler {

	static final String PREFIX = "/flex/flightstatus/rest/v2/json/airport/status/";
	private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	/** One flight on one day. */
	private static final class Leg {
		final JSONObject flight;
		final ZonedDateTime departure;
		final ZonedDateTime arrival;

		Leg(JSONObject flight, ZonedDateTime departure, ZonedDateTime arrival) {
			this.flight = flight;
			this.departure = departure;
			this.arrival = arrival;
		}
	}

	private FlightStatsHandler() {
	}

	/**
	 * <code>/airport/status/{airport}/{dep|arr}/{year}/{month}/{day}/{hourOfDay}</code>: the flights
	 * leaving (dep) or reaching (arr) the airport within numHours (default 6) from that hour, at most
	 * maxFlights, by time. The hour is UTC with utc=true, else the airport's local time.
	 */
	static void airportStatus(Request request) throws Exception {
		// Any non-empty appId and appKey pass here, while FlightStats itself rejects keys it has
		// not issued.
		if (request.get("appId", "").isEmpty() || request.get("appKey", "").isEmpty()) {
			error(request, 403, "AUTH_FAILURE", "appId and appKey are required");
			return;
		}
		String[] parts = request.path.substring(PREFIX.length()).split("/");
		if (parts.length != 6 || !(parts[1].equals("dep") || parts[1].equals("arr"))) {
			error(request, 400, "BAD_REQUEST", "expected {airport}/{dep|arr}/{year}/{month}/{day}/{hourOfDay}");
			return;
		}
		Store store = LocalServer.store;
		String code = parts[0].toUpperCase(Locale.US);
		JSONObject airport = airport(store, code);
		if (airport == null) {
			error(request, 400, "UNKNOWN_AIRPORT", "unknown airport: " + code);
			return;
		}
		boolean departures = parts[1].equals("dep");
		LocalDateTime hour;
		try {
			hour = LocalDateTime.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
					Integer.parseInt(parts[5]), 0);
		}
		catch (RuntimeException ex) {
			error(request, 400, "BAD_REQUEST", "bad date or hour");
			return;
		}
		Instant from = "true".equalsIgnoreCase(request.get("utc")) ? hour.toInstant(ZoneOffset.UTC)
				: hour.atZone(zone(store, code)).toInstant();
		Instant to = from.plusSeconds(3600L * Math.max(1, Math.min(6, request.getInt("numHours", 6))));
		int maxFlights = request.getInt("maxFlights", Integer.MAX_VALUE);

		List<Leg> legs = new ArrayList<Leg>();
		for (JSONObject flight : store.flights) {
			if (!code.equals(flight.getString(departures ? "from" : "to"))) {
				continue;
			}
			ZoneId zone = zone(store, flight.getString("from"));
			LocalTime departs = LocalTime.parse(flight.getString("departs"));
			// the days whose flight can fall in the window: the window's local days and the day before (a long flight)
			LocalDate first = from.atZone(zone).toLocalDate().minusDays(1);
			LocalDate last = to.atZone(zone).toLocalDate();
			for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
				ZonedDateTime departure = ZonedDateTime.of(day, departs, zone);
				ZonedDateTime arrival = departure.plusMinutes(flight.getInt("minutes")).withZoneSameInstant(zone(store, flight.getString("to")));
				Instant time = (departures ? departure : arrival).toInstant();
				if (!time.isBefore(from) && time.isBefore(to)) {
					legs.add(new Leg(flight, departure, arrival));
				}
			}
		}
		legs.sort((a, b) -> (departures ? a.departure : a.arrival).compareTo(departures ? b.departure : b.arrival));

		JSONArray statuses = new JSONArray();
		Set<String> carriers = new LinkedHashSet<String>();
		Set<String> codes = new LinkedHashSet<String>();
		codes.add(code);
		Instant now = Instant.now();
		for (int i = 0; i < legs.size() && i < maxFlights; i++) {
			Leg leg = legs.get(i);
			statuses.put(status(leg, now));
			carriers.add(leg.flight.getString("carrier"));
			codes.add(leg.flight.getString("from"));
			codes.add(leg.flight.getString("to"));
		}

		JSONObject appendix = new JSONObject();
		JSONArray airlines = new JSONArray();
		for (JSONObject airline : store.airlines) {
			if (carriers.contains(airline.getString("fs"))) {
				airlines.put(new JSONObject(airline.toString()).put("active", true));
			}
		}
		JSONArray airports = new JSONArray();
		for (String fs : codes) {
			JSONObject a = airport(store, fs);
			// countryCode is always US here and iata repeats the fs code, where FlightStats gives
			// each airport's own values.
			airports.put(new JSONObject().put("fs", fs).put("iata", fs).put("name", a.getString("name")).put("city", a.getString("city"))
					.put("countryCode", "US").put("timeZoneRegionName", a.getString("timezone"))
					.put("latitude", a.getDouble("lat")).put("longitude", a.getDouble("lng")));
		}
		appendix.put("airlines", airlines);
		appendix.put("airports", airports);
		request.json(new JSONObject().put("appendix", appendix).put("flightStatuses", statuses));
	}

	/** A flight status: scheduled times, the status by the clock and the operational times known now. */
	private static JSONObject status(Leg leg, Instant now) throws Exception {
		JSONObject flight = leg.flight;
		int delay = flight.optInt("delay", 0);
		ZonedDateTime left = leg.departure.plusMinutes(delay);
		ZonedDateTime landed = leg.arrival.plusMinutes(delay);

		JSONObject times = new JSONObject();
		times.put("scheduledGateDeparture", date(leg.departure));
		times.put("scheduledGateArrival", date(leg.arrival));
		// Only S, A and L are ever given; FlightStats also reports cancelled, diverted and other
		// states.
		String status;
		if (now.isBefore(left.toInstant())) {
			status = "S";
			times.put("estimatedGateDeparture", date(left));
			times.put("estimatedGateArrival", date(landed));
		}
		else if (now.isBefore(landed.toInstant())) {
			status = "A";
			times.put("actualGateDeparture", date(left));
			times.put("estimatedGateArrival", date(landed));
		}
		else {
			status = "L";
			times.put("actualGateDeparture", date(left));
			times.put("actualGateArrival", date(landed));
		}

		JSONObject o = new JSONObject();
		// The id is a hash of carrier, number and date, not one issued by FlightStats.
		o.put("flightId", Math.abs((flight.getString("carrier") + flight.getString("number") + leg.departure.toLocalDate()).hashCode()));
		o.put("carrierFsCode", flight.getString("carrier"));
		o.put("flightNumber", flight.getString("number"));
		o.put("departureAirportFsCode", flight.getString("from"));
		o.put("arrivalAirportFsCode", flight.getString("to"));
		o.put("departureDate", date(leg.departure));
		o.put("arrivalDate", date(leg.arrival));
		o.put("status", status);
		o.put("operationalTimes", times);
		if (flight.has("codeshares")) {
			o.put("codeshares", flight.getJSONArray("codeshares"));
		}
		return o;
	}

	/** The time zone of the airport of this code. */
	private static ZoneId zone(Store store, String code) throws Exception {
		return ZoneId.of(airport(store, code).getString("timezone"));
	}

	/** {dateLocal, dateUtc} of a time given in its airport's zone. */
	private static JSONObject date(ZonedDateTime time) throws Exception {
		return new JSONObject().put("dateLocal", LOCAL.format(time)).put("dateUtc", UTC.format(time.withZoneSameInstant(ZoneOffset.UTC)));
	}

	/** The airport of this code, from the airport search's airports or the far-end ones; null if none. */
	private static JSONObject airport(Store store, String code) {
		for (List<JSONObject> list : List.of(store.airports, store.flightAirports)) {
			for (JSONObject airport : list) {
				if (airport.optString("code").equals(code)) {
					return airport;
				}
			}
		}
		return null;
	}

	private static void error(Request request, int code, String errorCode, String message) throws Exception {
		JSONObject error = new JSONObject().put("httpStatusCode", code).put("errorCode", errorCode).put("errorMessage", message);
		request.send(code, "application/json; charset=utf-8", new JSONObject().put("error", error).toString().getBytes("UTF-8"));
	}
}
