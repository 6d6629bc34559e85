package com.calletec.android;

import static org.junit.Assert.assertEquals;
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
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deals, coupons, deal notifications and ad banners, run from the app's start against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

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
		waitFor(() -> login.findViewById(R.id.deal_notification_layout).getVisibility() == View.VISIBLE);
		login.findViewById(R.id.notificationYESbutton).performClick();
		// LoginActivity reads its result code from Activity's field, which Robolectric's
		// setResult leaves alone, so the login screen closes here without the home screen: the
		// user opens the app again
		assertTrue(login.isFinishing());
		mStart.launch().runUntil(MainActivity.class);
		assertTrue(MyGlobalApp.mHasNotificationPermission);
		// the background location service is up: it made its notification channel
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel(BackgroundLocationService.NOTIFICATION_CHANNEL_ID));

		// hours later the device reports a fix in Big Spring, as the fused location provider
		// does: the broadcast that the service registers for LocationReceiver
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyGlobalApp.dealspollingmindelay));
		int lastId = MyGlobalApp.NOTIFICATION_LAST_ID;
		deliverLocation(32.2450, -101.4790);
		waitFor(() -> MyGlobalApp.NOTIFICATION_LAST_ID != lastId);

		Notification notification = shadowOf(notifications).getNotification(MyGlobalApp.NOTIFICATION_LAST_ID);
		assertEquals("1 New Deal!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1 Deal Nearby", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DealListMapActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(1, opens.getIntExtra("CouponSortOptionIndex", 0));

		// the user taps it: the deals near the new place, nearest first, as a list and on the map
		notification.contentIntent.send();
		DealListMapActivity deals = mStart.runUntil(DealListMapActivity.class);
		waitFor(() -> deals.mDealList.size() > 0);
		assertEquals(Arrays.asList("Free oil change with any test drive", "Kids eat free on Tuesdays"),
				texts(deals.findViewById(R.id.deal_listView), R.id.coupon_headline));
		assertTrue(MyGlobalApp.mDealNotificationClicked);
		deals.findViewById(R.id.dealMapListFlipButton).performClick();
		assertEquals(1, deals.mDealListMapViewFlipper.getDisplayedChild());
		assertEquals(2, deals.marker2DealMap.size());
	}

	/** Signs in as alex on the login screen's sign-in panel. */
	private void signIn(Activity activity) {
		View terms = activity.findViewById(R.id.cbLoginVerifyTerm);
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
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(20f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		PendingIntent broadcast = PendingIntent.getBroadcast(app, 147182, new Intent(app, LocationReceiver.class), PendingIntent.FLAG_MUTABLE);
		Intent fix = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
				LocationResult.create(Arrays.asList(location)));
		broadcast.send(app, 0, fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run, in step with the wall clock, until the condition holds (30 s at most). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + AppStart.TIMEOUT_MILLIS;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The texts of the views with this id in each row of a list. */
	private static List<String> texts(View list, int id) {
		ListView listView = (ListView) list;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
