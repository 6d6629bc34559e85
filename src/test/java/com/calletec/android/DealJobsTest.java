package com.calletec.android;

import static com.calletec.android.AppStart.get;
import static com.calletec.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Deals, coupons, deal notifications and ad banners, run from the app's start against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

	/**
	 * JUnit makes a new instance of this class for each test method, so every test gets its own
	 * AppStart.
	 */
	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		mStart.reset();
	}

	@Test
	public void dealNotificationNearTheDeviceOpensTheDealsNearestFirst() throws Exception {
		// the first start's login: alex signs in and says yes to deal notifications
		LoginActivity login = mStart.grantLocationPermission().launch().runUntil(LoginActivity.class);
		signIn(login);
		// The deal notification question shows only once the sign-in has gone through, so the test
		// waits for its panel before tapping yes.
		waitFor(() -> login.findViewById(R.id.deal_notification_layout).getVisibility() == View.VISIBLE);
		login.findViewById(R.id.notificationYESbutton).performClick();
		mStart.runUntil(MainActivity.class);
		assertTrue(MyGlobalApp.mHasNotificationPermission);
		// the background location service is up: it made its notification channel
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel(BackgroundLocationService.NOTIFICATION_CHANNEL_ID));

		// hours later the device reports a fix in Big Spring, as the fused location provider
		// does: the broadcast that the service registers for LocationReceiver
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyGlobalApp.dealspollingmindelay));
		// This is copied to a local so the lambda can capture it. The wait ends as soon as a new
		// notification id has been handed out.
		int lastId = MyGlobalApp.NOTIFICATION_LAST_ID;
		deliverLocation(32.2450, -101.4790);
		waitFor(() -> MyGlobalApp.NOTIFICATION_LAST_ID != lastId);

		// The notification is looked up by the id that changed, not by a fixed number.
		Notification notification = shadowOf(notifications).getNotification(MyGlobalApp.NOTIFICATION_LAST_ID);
		assertEquals("1 New Deal!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1 Deal Nearby", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DealListMapActivity.class.getName(), opens.getComponent().getClassName());
		// The notification asks for sort option 1. If the extra were absent, getIntExtra would
		// give 0 and the assertion would not hold.
		assertEquals(1, opens.getIntExtra("CouponSortOptionIndex", 0));

		// the user taps it: the deals near the new place, nearest first, as a list and on the map
		notification.contentIntent.send();
		DealListMapActivity deals = mStart.runUntil(DealListMapActivity.class);
		// The list is filled after the screen opens, so mDealList is waited on before any row is
		// read.
		waitFor(() -> deals.mDealList.size() > 0);
		assertEquals(Arrays.asList("Free oil change with any test drive", "Kids eat free on Tuesdays"),
				texts(deals.findViewById(R.id.deal_listView), R.id.coupon_headline));
		assertTrue(MyGlobalApp.mDealNotificationClicked);
		deals.findViewById(R.id.dealMapListFlipButton).performClick();
		assertEquals(1, deals.mDealListMapViewFlipper.getDisplayedChild());
		// After one tap the flipper shows child 1, and there is one marker for each deal in the
		// list.
		assertEquals(2, deals.marker2DealMap.size());
	}

	@Test
	public void aBusinesssDealIsRedeemedWithItsQrCode() throws Exception {
		// a device has its ANDROID_ID, which Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b18");
		LoginActivity login = mStart.grantLocationPermission().launch().runUntil(LoginActivity.class);
		signIn(login);
		waitFor(() -> login.findViewById(R.id.deal_notification_layout).getVisibility() == View.VISIBLE);
		login.findViewById(R.id.notificationNObutton).performClick();
		MainActivity home = mStart.runUntil(MainActivity.class);

		// the business's profile, its deals, one deal with its QR code for this user
		DealRedeemActivity deal = openDeal(home, "Wadley Auto Repair", "$19.99 oil change");
		assertEquals("Wadley Auto Repair", text(deal, R.id.imprint_business_title));
		ImageView qr = (ImageView) deal.findViewById(R.id.imprint_redeem_QR_Image);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		// split takes a regex, so the bar is escaped; a bare "|" would split between every
		// character. The redeem call below reads the fields as 0 pubid, 1 adid, 2 userid, 3
		// deviceid, 4 id and 5 pt.
		String[] code = decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).split("\\|");
		assertEquals("5001", code[1]);
		assertEquals("6", code[2]);
		// The device id in the code is the ANDROID_ID set at the start of this test.
		assertEquals("3f2a9c41d07e5b18", code[3]);

		// the business scans the code: its admin panel's redeem call; the deal's screen, waiting
		// on the push endpoint, then shows the deal as redeemed
		String answer = get(String.format("https://api.dealsdirectory.example/api/ads/index.php?action=redeem&pubid=%s&key=%s&adid=%s&userid=%s&deviceid=%s&devicetype=21&id=%s&pt=%s",
				code[0], MyGlobalApp.mDealSearchKey, code[1], code[2], code[3], code[4], code[5]));
		// The server's reply is the assertion message, so a refused redeem shows why.
		assertTrue(answer, answer.contains("\"success\""));
		View redeemed = deal.findViewById(R.id.imprint_redeemed_image);
		// The screen learns of the redeem from the server, not from this test, so the check waits
		// for the image instead of reading it at once.
		waitFor(() -> redeemed.getVisibility() == View.VISIBLE);
		assertTrue(MyGlobalApp.REFRESH_REDEEM_DEAL);
	}

	@Test
	public void aSavedDealShowsInTheFavoritesDealsTab() throws Exception {
		// A later start shows no login screen, so no user is signed in here.
		MainActivity home = mStart.laterStart();

		DealRedeemActivity deal = openDeal(home, "Midland Family Dentistry", "New patient exam $49");
		deal.findViewById(R.id.imprint_save_deal_button).performClick();
		// The confirmation is read from the newest alert dialog's message view.
		assertEquals("Saved successfully!", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

		// the drawer's Favorites, then its deals tab
		((ListView) deal.findViewById(R.id.drawer_listView)).performItemClick(null, Arrays.asList(MyGlobalApp.mDrawerItems).indexOf("Favorites"), 0);
		FavoriteActivity favorites = mStart.runUntil(FavoriteActivity.class);
		favorites.findViewById(R.id.favoriteDealsButton).performClick();
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.deal_listView).getVisibility());
		assertEquals(Arrays.asList("New patient exam $49"), texts(favorites.findViewById(R.id.deal_listView), R.id.coupon_headline));

		// tapped while the server does not answer: the deal's ad cannot be fetched, and the list stays
		AppStart.stopServer();
		ListView deals = favorites.findViewById(R.id.deal_listView);
		// The row is built by the adapter and passed as the tapped view, unlike the null view used
		// for the drawer taps.
		deals.performItemClick(deals.getAdapter().getView(0, null, deals), 0, 0);
		// No deal screen opens, so the favourites screen is still on top after the tap.
		assertEquals(favorites, mStart.top());
	}

	@Test
	public void theDrawersDealsListTheDealsNearTheDeviceAndMapThem() throws Exception {
		MainActivity home = mStart.laterStart();

		((ListView) home.findViewById(R.id.drawer_listView)).performItemClick(null, Arrays.asList(MyGlobalApp.mDrawerItems).indexOf("Deals"), 0);
		DealListMapActivity deals = mStart.runUntil(DealListMapActivity.class);
		ListView list = deals.findViewById(R.id.deal_listView);
		// The adapter and its rows arrive after the fetch, so the adapter is checked for null
		// first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(texts(list, R.id.coupon_headline).contains("New patient exam $49"));
		deals.findViewById(R.id.dealMapListFlipButton).performClick();
		assertEquals(1, deals.mDealListMapViewFlipper.getDisplayedChild());
		// There is one marker for each listed deal.
		assertEquals(list.getAdapter().getCount(), deals.marker2DealMap.size());
	}

	@Test
	public void theDrawersSwitchTurnsDealNotificationsOnAndOff() {
		MainActivity home = mStart.laterStart();
		ListView drawer = (ListView) home.findViewById(R.id.drawer_listView);
		// Drawer positions are looked up by label in mDrawerItems. indexOf gives -1 for a label
		// that is not there.
		int toggle = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf("Notifications:");
		int exit = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf("Exit");
		SharedPreferences stored = home.getSharedPreferences("MyGlobalAppSettings", Context.MODE_PRIVATE);

		drawer.performItemClick(null, toggle, 0);
		// The same drawer item flips the setting. Each tap is waited out until the service has
		// started, or, further down, has stopped.
		mStart.runUntil(MainActivity.class, screen -> mStart.isRunning(BackgroundLocationService.class));
		// The default here is false, so only a stored true passes.
		assertTrue(stored.getBoolean("LSHasNotificationPermission", false));
		// While deal notifications are on, the Exit item reads Minimize. A fresh row view is built
		// so the label is read as the adapter now makes it.
		assertEquals("Minimize", ((TextView) drawer.getAdapter().getView(exit, null, drawer).findViewById(R.id.iDrawerItemLabel)).getText().toString());

		drawer.performItemClick(null, toggle, 0);
		mStart.runUntil(MainActivity.class, screen -> !mStart.isRunning(BackgroundLocationService.class));
		// The default here is true, so only a stored false passes and a missing key does not.
		assertFalse(stored.getBoolean("LSHasNotificationPermission", true));
		assertEquals("Exit", ((TextView) drawer.getAdapter().getView(exit, null, drawer).findViewById(R.id.iDrawerItemLabel)).getText().toString());
	}

	@Test
	public void theHomeBannerOpensWhatItNamesAndTheServerGetsTheClick() throws Exception {
		MainActivity home = mStart.laterStart();

		// the ads API's popups and deals near the device, in its random order: the first one shows
		TextView headline = (TextView) home.findViewById(R.id.banner_bottom_main_headlinetext);
		// The banner's text is set only once the ads have loaded.
		waitFor(() -> headline.getText().length() > 0);
		String shown = headline.getText().toString();
		home.findViewById(R.id.banner_bottom_image_main).performClick();
		// The banner is picked in random order, so either screen may follow. runPast returns
		// whichever screen comes after the home screen.
		Activity opened = mStart.runPast(MainActivity.class);
		if (opened instanceof DealRedeemActivity) {
			// a deal's banner opens the deal
			assertEquals(shown, text(opened, R.id.coupon_headline));
		}
		else {
			// a business's banner searches for it, in its own city, and lists it
			assertTrue(opened.getClass().getSimpleName(), opened instanceof ListMapActivity);
			ListView list = (ListView) opened.findViewById(R.id.imprint_listView);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			// Which business was shown varies, so the first result is only required to have a
			// name.
			assertTrue(shown, ((Imprint) list.getAdapter().getItem(0)).getName().length() > 0);
		}
		// The click reaches the server after the screen opens. serverEvents lines read "source
		// view=N".
		waitFor(() -> serverEvents().contains("log-click view=1"));
	}

	@Test
	public void aBannerOfABusinessInAnotherTownSearchesInItsTown() throws Exception {
		MainActivity home = mStart.laterStart();
		TextView headline = (TextView) home.findViewById(R.id.banner_bottom_main_headlinetext);
		View banner = home.findViewById(R.id.banner_bottom_panel_main);
		// The banner must be up before its close button is tapped, or the hide below would prove
		// nothing.
		waitFor(() -> banner.isShown());
		home.findViewById(R.id.banner_bottom_close_button_main).performClick();
		waitFor(() -> !banner.isShown());

		// later the device is west of Odessa, where the one popup within the deals' radius is Odessa's pizzeria's;
		// the search place stays Midland
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyGlobalApp.dealspollingmindelay));
		// The banner came down before this fix, and the wait below needs it shown again with the
		// new popup.
		deliverLocation(31.87, -102.55);
		waitFor(() -> headline.getText().toString().equals("Two large pizzas $22") && banner.isShown());
		assertEquals("Midland, TX", MyGlobalApp.mSearchHomeLocationString);
		home.findViewById(R.id.banner_bottom_image_main).performClick();
		ListMapActivity results = mStart.runUntil(ListMapActivity.class);
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Jackrabbit Pizza Co", ((Imprint) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void dealRulesFixesThatLoadNothingAndAQrDealWithoutLogin() throws Exception {
		// an earlier start opted in to deal notifications
		MyGlobalApp.mHasNotificationPermission = true;
		MyGlobalApp.setDealNotification();
		MainActivity home = mStart.laterStart();
		// a deal with a QR code asks a user who is not logged in for an account
		DealRedeemActivity deal = openDeal(home, "Wadley Auto Repair", "$19.99 oil change");
		assertEquals("User Account Required", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, deal.findViewById(R.id.imprint_redeem_deal_button).getVisibility());
		assertEquals(View.GONE, deal.findViewById(R.id.imprint_redeem_QR_Image).getVisibility());

		// later the device moves
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyGlobalApp.dealspollingmindelay));
		// This is the last load's time before the fixes below, and both fixes must leave it
		// unchanged.
		long lastLoad = MyGlobalApp.NOTIFICATION_LAST_DATE;

		// a fix at driving speed moves the home location, but loads no deals
		deliverLocation(32.2450, -101.4790, 20f, (float) MyGlobalApp.dealsspeedmaxthreshold + 1);
		// Integer division keeps the E6 latitude to a thousandth of a degree. 32244 means the
		// stored value lies in 32244000..32244999, just under 32.2450 × 1e6. The fix's speed is
		// one over dealsspeedmaxthreshold, so strictly above it.
		waitFor(() -> MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1000 == 32244);
		// a fix less accurate than locationMaxCoarseAccuracy is dropped
		deliverLocation(31.8457, -102.3676, MyGlobalApp.locationMaxCoarseAccuracy + 1, 0f);
		// A dropped fix changes nothing to wait for, so the looper runs for one second and then
		// the old values are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(32244, MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1000);
		assertEquals(lastLoad, MyGlobalApp.NOTIFICATION_LAST_DATE);

	}

	/** The ad events the local server received, as "action view=N" lines. */
	private static String serverEvents() {
		try {
			// The store and its events are private fields read by name through reflection.
			// Renaming either field in LocalServer breaks this.
			Field storeField = Class.forName("localserver.LocalServer").getDeclaredField("store");
			storeField.setAccessible(true);
			Object store = storeField.get(null);
			Field eventsField = store.getClass().getDeclaredField("events");
			eventsField.setAccessible(true);
			JSONArray events = (JSONArray) eventsField.get(store);
			StringBuilder lines = new StringBuilder();
			// The events are read while holding the store's monitor, so a writer that locks the
			// store too cannot change them mid-loop.
			synchronized (store) {
				for (int i = 0; i < events.length(); i++) {
					JSONObject event = events.getJSONObject(i);
					// optString gives "" for a missing field, so such an event still yields a
					// line.
					lines.append(event.optString("source")).append(" view=").append(event.optString("view")).append('\n');
				}
			}
			return lines.toString();
		} catch (Exception e) {
			// The exception is wrapped as unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Searches for a business from the home screen, opens its profile and there one of its deals. */
	private DealRedeemActivity openDeal(MainActivity home, String business, String headline) throws Exception {
		((EditText) home.findViewById(R.id.search_keyword_textfield)).setText(business);
		home.findViewById(R.id.btnsearchgo2).performClick();
		Activity next = mStart.runPast(MainActivity.class);
		// A search may open a screen other than the results. Only on the results list is the
		// business's row tapped; otherwise the profile is expected next.
		if (next instanceof ListMapActivity) {
			// The rows arrive after the screen opens.
			waitFor(() -> findText(next.getWindow().getDecorView(), business) != null);
			clickRow(findText(next.getWindow().getDecorView(), business));
		}
		ProfileActivity profile = mStart.runUntil(ProfileActivity.class);
		waitFor(() -> findText(profile.getWindow().getDecorView(), headline) != null);
		clickRow(findText(profile.getWindow().getDecorView(), headline));
		return mStart.runUntil(DealRedeemActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The TextView that shows this text, or null. */
	private static View findText(View view, String text) {
		// EditTexts are skipped so a search box holding the same word is never matched, and hidden
		// views are skipped too. The tree is searched depth first, and the first match wins.
		if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row that holds this view: a list's item, or the nearest view with a click listener. */
	private static void clickRow(View view) {
		View child = view;
		// The walk goes up from the view, and child is always the ancestor just below v, which an
		// AdapterView needs to find the row's position. It ends at the root, whose parent is not a
		// View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				break;
			}
			// The first view with a click listener takes the tap. If none is found up to the root,
			// nothing is clicked.
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			child = v;
		}
		// This runs what the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a QR code, read as the business's scanner reads it. */
	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The pixels come as ARGB ints, row after row with a stride of the width, which is the
		// layout RGBLuminanceSource reads.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// QRCodeReader throws when the bitmap holds no readable code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Signs in as alex on the login screen's sign-in panel. */
	private void signIn(Activity activity) {
		View terms = activity.findViewById(R.id.cbLoginVerifyTerm);
		// The terms box is ticked only when it is shown.
		if (terms.isShown()) {
			terms.performClick();
		}
		activity.findViewById(R.id.login_signin_button).performClick();
		((EditText) activity.findViewById(R.id.signin_email_textfield)).setText("alex@example.com");
		((EditText) activity.findViewById(R.id.signin_password_textfield)).setText("Coupons2025");
		activity.findViewById(R.id.signin_button).performClick();
	}

	/** The location fix as the fused location provider hands it to the PendingIntent of BackgroundLocationService. */
	private static void deliverLocation(double latitude, double longitude) throws Exception {
		// The defaults are an accuracy of 20 m and a speed of 0.
		deliverLocation(latitude, longitude, 20f, 0f);
	}

	private static void deliverLocation(double latitude, double longitude, float accuracy, float speed) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		// The fix carries the current wall-clock time and the current elapsed time, as a fresh fix
		// would.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// FLAG_MUTABLE lets send() fill in the extras of fix. An immutable PendingIntent ignores
		// the fill-in, and LocationReceiver would get no result.
		PendingIntent broadcast = PendingIntent.getBroadcast(app, 147182, new Intent(app, LocationReceiver.class), PendingIntent.FLAG_MUTABLE);
		Intent fix = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
				LocationResult.create(Arrays.asList(location)));
		// The extra key is the one LocationResult.extractResult reads the result from.
		broadcast.send(app, 0, fix);
		// The broadcast is delivered on the main looper, and idling runs the receiver before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the views with this id in each row of a list. */
	private static List<String> texts(View list, int id) {
		ListView listView = (ListView) list;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, not only those on screen, so all
			// items are read.
			View row = listView.getAdapter().getView(i, null, listView);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
