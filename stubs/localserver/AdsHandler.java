/*
 * Part of the local replacement for the app's servers (stubs/localserver): the ads and deals API
 * (/api/ads/index.php on its nine host names: get, log-view, log-click, qr, redemption-stats,
 * redeem) and the redemption long poll (/push-notification.js on port 8787).
 */
package localserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

final class AdsHandler {

	/** How long the long poll waits for a redemption, in seconds (system property localserver.push.seconds). */
	private static final long PUSH_WAIT_SECONDS = Long.getLong("localserver.push.seconds", 30);
	private static final SecureRandom RANDOM = new SecureRandom();

	private AdsHandler() {
	}

	static void api(Request request) throws Exception {
		String action = request.get("action", "");
		switch (action) {
			case "get":
				get(request);
				break;
			case "log-view":
			case "log-click":
				log(request, action);
				break;
			case "qr":
				qr(request);
				break;
			case "redemption-stats":
				redemptionStats(request);
				break;
			case "redeem":
				redeem(request);
				break;
			default:
				request.json(new JSONObject().put("status", "error").put("errors", new JSONArray().put("unknown action: " + action)));
		}
	}

	/** One ad by "adid", or the active ads of some types ("adtypeid" a;b;c) for a business name, book, search keyword ("heading") or around a point. */
	private static void get(Request request) throws Exception {
		Store store = LocalServer.store;
		final double lat = request.getDouble("lat", Double.NaN);
		final double lng = request.getDouble("lng", Double.NaN);
		final boolean hasPoint = !Double.isNaN(lat) && !Double.isNaN(lng);
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (request.get("adid") != null) {
			JSONObject ad = store.ad(request.getInt("adid", 0));
			if (ad != null) {
				found.add(ad);
			}
		}
		else {
			Set<Integer> types = ids(request.get("adtypeid"));
			Set<Integer> excluded = ids(request.get("noads"));
			String name = request.get("name");
			int book = request.getInt("bookid", 0);
			String heading = request.get("heading");
			double radiusKm = request.getDouble("radius", Double.NaN);
			for (JSONObject ad : store.ads) {
				JSONObject listing = store.listing(ad.optInt("listing"));
				if (!Store.isActive(ad) || listing == null || excluded.contains(ad.optInt("adid"))
						|| (!types.isEmpty() && !types.contains(ad.optInt("adtypeid")))) {
					continue;
				}
				if (name != null && !Store.alnum(name).equalsIgnoreCase(Store.alnum(listing.optString("name")))) {
					continue;
				}
				if (book > 0 && listing.optInt("book") != book) {
					continue;
				}
				if (heading != null && !heading.isEmpty() && SearchHandler.relevance(listing, heading.trim()) <= 0) {
					continue;
				}
				if (hasPoint && !Double.isNaN(radiusKm) && kilometers(listing, lat, lng) > radiusKm) {
					continue;
				}
				found.add(ad);
			}
			if ("random".equals(request.get("sort"))) {
				Collections.shuffle(found, RANDOM);
			}
			else if (hasPoint) {
				found.sort((a, b) -> Double.compare(kilometers(store.listing(a.optInt("listing")), lat, lng),
						kilometers(store.listing(b.optInt("listing")), lat, lng)));
			}
			int n = request.getInt("n", 0);
			if (n > 0 && found.size() > n) {
				found = found.subList(0, n);
			}
		}
		JSONArray ads = new JSONArray();
		for (JSONObject ad : found) {
			ads.put(adJson(ad, lat, lng));
		}
		request.json(new JSONObject().put("status", "success").put("numads", ads.length()).put("ads", ads));
	}

	private static Set<Integer> ids(String list) {
		Set<Integer> ids = new HashSet<Integer>();
		if (list != null) {
			for (String id : list.split(";")) {
				try {
					ids.add(Integer.parseInt(id.trim()));
				}
				catch (NumberFormatException ex) {
					// an empty or odd entry names no type
				}
			}
		}
		return ids;
	}

	private static double kilometers(JSONObject listing, double lat, double lng) {
		JSONObject location = listing.optJSONArray("locations").optJSONObject(0);
		return Store.miles(lat, lng, location.optDouble("lat"), location.optDouble("lng")) * 1.609344;
	}

	/** An ad the way the app's ad parsers read it. */
	private static JSONObject adJson(JSONObject ad, double lat, double lng) throws JSONException {
		Store store = LocalServer.store;
		JSONObject listing = store.listing(ad.getInt("listing"));
		JSONObject location = listing.getJSONArray("locations").getJSONObject(0);
		JSONObject city = store.cityOf(listing);
		JSONObject category = store.category(listing.optString("category"));
		JSONObject o = new JSONObject();
		o.put("adid", ad.getInt("adid"));
		o.put("adtypeid", ad.getInt("adtypeid"));
		o.put("adtype", store.adTypes.optString(String.valueOf(ad.getInt("adtypeid")), "Ad"));
		o.put("lastmodified", ad.getString("lastmodified"));
		o.put("id", listing.getInt("id"));
		if (category != null) {
			o.put("headingid", category.getInt("id"));
		}
		o.put("bookid", listing.getInt("book"));
		o.put("name", listing.getString("name"));
		o.put("heading", listing.optString("heading", listing.optString("category")));
		o.put("phone", Store.firstPhone(listing));
		o.put("headline", ad.optString("headline"));
		o.put("copytext", ad.optString("copytext"));
		o.put("startdate", ad.optString("startdate"));
		o.put("enddate", ad.optString("enddate"));
		o.put("hasqr", ad.optInt("hasqr"));
		o.put("sponsored", ad.optInt("sponsored"));
		o.put("loginrequired", ad.optInt("loginrequired"));
		o.put("level", ad.optInt("level", 1));
		o.put("searchcities", city == null ? "NONE" : city.getString("name"));
		o.put("address", location.optString("street"));
		o.put("city", location.optString("city"));
		o.put("state", city == null ? "" : city.optString("state"));
		o.put("lat", location.getDouble("lat"));
		o.put("lng", location.getDouble("lng"));
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			o.put("distance", Math.round(kilometers(listing, lat, lng) * 10) / 10.0);
		}
		o.put("imagehref", ad.getString("image"));
		o.put("width", ad.optInt("width"));
		o.put("height", ad.optInt("height"));
		if (ad.has("position")) {
			o.put("position", ad.getInt("position"));
		}
		if (ad.has("action")) {
			o.put("action", ad.getString("action"));
			o.put("url", ad.optString("url"));
		}
		else {
			// every ad has an action, none for a plain deal (the profile's deals read it unchecked)
			o.put("action", "");
		}
		return o;
	}

	/** An ad was shown or tapped; kept with the events. */
	private static void log(Request request, String action) throws Exception {
		JSONObject event = new JSONObject();
		for (String key : new String[] {"adid", "userid", "deviceid", "view", "pubid", "appid"}) {
			event.put(key, request.get(key, ""));
		}
		Store store = LocalServer.store;
		synchronized (store) {
			store.event(action, event);
		}
		request.json(new JSONObject().put("status", "success"));
	}

	/** A PNG QR code "pubid|adid|userid|deviceid|businessId|token" for a signed-in user's QR deal; the token is then open for redeem. */
	private static void qr(Request request) throws Exception {
		Store store = LocalServer.store;
		JSONObject ad = store.ad(request.getInt("adid", 0));
		int userId = request.getInt("userid", 0);
		if (ad == null || ad.optInt("hasqr") <= 0 || userId <= 0 || store.user(userId) == null) {
			request.status(404, "no QR code for this deal and user");
			return;
		}
		String deviceId = request.get("deviceid", "");
		String token;
		String text;
		BitMatrix matrix;
		int[] pixels;
		// a token whose code the app's reader (zxing's QRCodeReader, no hints) reads back: it misses about one code in a hundred
		do {
			token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
			text = String.format(Locale.US, "%s|%d|%d|%s|%d|%s", request.get("pubid", String.valueOf(store.pubId)),
					ad.getInt("adid"), userId, deviceId, ad.getInt("listing"), token);
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			pixels = pixels(matrix);
		} while (!readable(matrix, pixels, text));
		synchronized (store) {
			store.openTokens.put(token, new JSONObject().put("adid", ad.getInt("adid")).put("userid", userId)
					.put("deviceid", deviceId).put("businessid", ad.getInt("listing")));
			store.tokenLatches.put(token, new CountDownLatch(1));
		}
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, matrix.getWidth(), matrix.getHeight(), pixels, 0, matrix.getWidth());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		request.send(200, "image/png", png.toByteArray());
	}

	/** The code's pixels, black on white, row by row. */
	private static int[] pixels(BitMatrix matrix) {
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return pixels;
	}

	private static boolean readable(BitMatrix matrix, int[] pixels, String text) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)))).getText().equals(text);
		} catch (ReaderException e) {
			return false;
		}
	}

	/** Coupon and redemption counts of a business ("id"). */
	private static void redemptionStats(Request request) throws Exception {
		Store store = LocalServer.store;
		int business = request.getInt("id", 0);
		int all = 0;
		int active = 0;
		Set<Integer> own = new HashSet<Integer>();
		for (JSONObject ad : store.ads) {
			if (ad.optInt("listing") == business && ad.optInt("adtypeid") == 2) {
				all++;
				active += Store.isActive(ad) ? 1 : 0;
				own.add(ad.getInt("adid"));
			}
		}
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		int total = 0;
		int onToday = 0;
		int thisWeek = 0;
		int thisMonth = 0;
		synchronized (store) {
			for (JSONObject redemption : store.redemptions) {
				if (!own.contains(redemption.optInt("adid"))) {
					continue;
				}
				LocalDate day = LocalDateTime.parse(redemption.getString("date"), Store.DATE_TIME).toLocalDate();
				total++;
				onToday += day.equals(today) ? 1 : 0;
				thisWeek += !day.isBefore(monday) && !day.isAfter(today) ? 1 : 0;
				thisMonth += day.getYear() == today.getYear() && day.getMonth() == today.getMonth() ? 1 : 0;
			}
		}
		JSONObject stats = new JSONObject();
		stats.put("numads", all);
		stats.put("numactiveads", active);
		stats.put("numinactiveads", all - active);
		stats.put("numadsredeemed", total);
		stats.put("numadsredeemedtoday", onToday);
		stats.put("numadsredeemedthisweek", thisWeek);
		stats.put("numadsredeemedthismonth", thisMonth);
		request.json(stats);
	}

	/** Redeems the coupon of a QR token ("pt") for its business ("id"), within the deal's limit per user. */
	private static void redeem(Request request) throws Exception {
		Store store = LocalServer.store;
		String token = request.get("pt", "");
		int adId = request.getInt("adid", 0);
		int userId = request.getInt("userid", 0);
		int business = request.getInt("id", 0);
		String error = null;
		JSONObject answer = null;
		synchronized (store) {
			JSONObject open = store.openTokens.get(token);
			JSONObject ad = store.ad(adId);
			if (open == null) {
				error = "This coupon code is not valid or has already been redeemed.";
			}
			else if (open.getInt("adid") != adId || open.getInt("userid") != userId || ad == null) {
				error = "This coupon code does not belong to this deal.";
			}
			else if (ad.getInt("listing") != business) {
				error = "This coupon belongs to another business.";
			}
			else if (!Store.isActive(ad)) {
				error = "This deal has expired.";
			}
			else {
				int maxRedeem = ad.optInt("maxredeem", 1);
				if (userCount(store, adId, userId) >= maxRedeem) {
					error = "This user has reached the redemption limit of this deal.";
				}
				else {
					store.redemptions.add(new JSONObject().put("adid", adId).put("userid", userId).put("date", Store.now()));
					store.openTokens.remove(token);
					store.tokenLatches.get(token).countDown();
					JSONArray history = new JSONArray();
					int total = 0;
					for (JSONObject redemption : store.redemptions) {
						if (redemption.getInt("adid") == adId) {
							total++;
							if (redemption.getInt("userid") == userId) {
								history.put(redemption.getString("date"));
							}
						}
					}
					JSONObject stats = new JSONObject().put("userredeemcount", history.length()).put("maxredeem", maxRedeem)
							.put("totalredeemcount", total).put("redemptionhistory", history);
					answer = new JSONObject().put("status", "success")
							.put("ads", new JSONArray().put(new JSONObject().put("copytext", ad.optString("copytext")).put("stats", stats)));
				}
			}
		}
		if (error != null) {
			answer = new JSONObject().put("status", "error").put("ads", new JSONArray().put(error));
		}
		request.json(answer);
	}

	private static int userCount(Store store, int adId, int userId) {
		int count = 0;
		for (JSONObject redemption : store.redemptions) {
			if (redemption.optInt("adid") == adId && redemption.optInt("userid") == userId) {
				count++;
			}
		}
		return count;
	}

	/** Answers 200 once the token's coupon is redeemed (at once if it already is), 408 after the wait, 404 for a token never handed out. */
	static void push(Request request) throws Exception {
		Store store = LocalServer.store;
		CountDownLatch latch;
		synchronized (store) {
			latch = store.tokenLatches.get(request.get("pt", ""));
		}
		if (latch == null) {
			request.status(404, "unknown token");
			return;
		}
		if (latch.await(PUSH_WAIT_SECONDS, TimeUnit.SECONDS)) {
			request.json(new JSONObject().put("status", "redeemed"));
		}
		else {
			request.status(408, "not redeemed");
		}
	}
}
