/*
 * Drives the home screen under Robolectric through AppStart, against the local server. Each test
 * starts at laterStart, taps views and then waits with waitFor or runUntil until the server's data
 * has loaded, before it checks what is on screen. The texts helper flattens a view tree into its
 * visible strings, and most checks index into that list. clickDrawer finds a drawer row by its
 * label in MyGlobalApp.mDrawerItems. Several checks read MyGlobalApp's static fields directly, and
 * tearDown calls reset after every test.
 */
package com.calletec.android;

import static com.calletec.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen's feeds (news, movies, flight status), the drawer's weather and Around Me, each
 * from a later start of the app (the home screen directly) against the local server at Midland, TX.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * JUnit 4 builds a new test object for each test method, so each test gets its own AppStart.
	 */
	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		// @After runs whether the test passed or failed.
		mStart.reset();
	}

	@Test
	public void aroundMeListsTheBusinessesNearTheDeviceOpensAProfileAndShowsItsBanners() {
		MainActivity home = mStart.laterStart();

		clickDrawer(home, "Around Me");
		MainContainerActivity aroundMe = mStart.runUntil(MainContainerActivity.class);
		ListView list = (ListView) aroundMe.findViewById(R.id.imprintSearch_listView);
		// The adapter is set and filled later, so the count is only read once the list has at
		// least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// the server's listings within the settings' 15 miles of the device, with their distances
		assertEquals(14, list.getAdapter().getCount());
		// subList(0, 2) keeps the first two visible texts of the row, its name and its distance;
		// any later texts in the row are not checked.
		assertEquals(Arrays.asList("First Basin Bank", "0.1 mi"), texts(list.getAdapter().getView(0, null, list)).subList(0, 2));
		List<String> second = texts(list.getAdapter().getView(1, null, list));
		assertEquals(Arrays.asList("Wadley Auto Repair", "0.4 mi"), second.subList(0, 2));
		assertTrue(texts(aroundMe.findViewById(R.id.fragment_container)).contains("Around Me"));

		// Position 1 and id 1 select the second row, the Wadley Auto Repair row checked above.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ProfileActivity profile = mStart.runUntil(ProfileActivity.class);
		// The profile gets the listing through its intent extras, and Imprint.fromBundle rebuilds
		// it from them.
		assertEquals("Wadley Auto Repair", Imprint.fromBundle(profile.getIntent().getExtras()).getName());

		// back on Around Me, its rotating banners: the server's heading banners for the search
		profile.onBackPressed();
		mStart.runUntil(MainContainerActivity.class);
		FragmentAroundMe fragment = (FragmentAroundMe) aroundMe.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The banners arrive after the screen returns, so the list is polled until it holds
		// exactly two.
		waitFor(() -> fragment.mImprintADBannerList.size() == 2);
		assertEquals("Mesquite-grilled steaks", fragment.mImprintADBannerList.get(0).getHeadline());
		assertEquals("Home loans made local", fragment.mImprintADBannerList.get(1).getHeadline());
		// A tap on the flipper's first child opens the search for that banner, which sets the
		// static search keyword checked below.
		fragment.bannerViewFlipper.getChildAt(0).performClick();
		ListMapActivity results = mStart.runUntil(ListMapActivity.class);
		assertEquals("Mesquite Grill Steakhouse", MyGlobalApp.mSearchKeyword);
		// listed before the test ends, so that no task of this search runs into the next test
		mStart.runUntil(ListMapActivity.class, top -> FavoritesJobsTest.names(results).contains("Mesquite Grill Steakhouse"));
	}

	@Test
	public void homeNewsShowTheLocalArticlesAndTheFullListOpensAnArticlesPage() {
		MainActivity home = mStart.laterStart();
		View news = home.findViewById(R.id.homeNewsContainer);
		// The container stays hidden until the news has loaded.
		waitFor(() -> news.getVisibility() == View.VISIBLE);

		// the news search by the device's place, newest first, in the ticker
		List<String> ticker = texts(news);
		assertEquals("Local News", ticker.get(0));
		assertEquals("Downtown Midland farmers market returns - Midland Reporter", ticker.get(1));
		// with two articles the ticker turns to the second one and back
		ViewFlipper flipper = (ViewFlipper) news.findViewById(R.id.newsViewFlipper);
		// Waiting for child 1 and then for child 0 shows that the flipper really cycles, not just
		// that it starts on the first article.
		waitFor(() -> flipper.getDisplayedChild() == 1);
		waitFor(() -> flipper.getDisplayedChild() == 0);

		news.findViewById(R.id.newordButton).performClick();
		// The list view only exists once the articles page is shown, and the wait also needs it to
		// be enabled before its adapter is read.
		waitFor(() -> home.findViewById(R.id.news_listView) != null && home.findViewById(R.id.news_listView).isEnabled());
		ListView list = (ListView) home.findViewById(R.id.news_listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Loop 250 lane closures this week - Permian Basin News", texts(list.getAdapter().getView(1, null, list)).get(0));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ImprintWebsiteViewActivity page = mStart.runUntil(ImprintWebsiteViewActivity.class);
		// The article's address and subtitle travel to the page as intent extras under these keys.
		assertEquals("http://www.provider.example/news/loop-250", page.getIntent().getStringExtra("imprintAccessoryUrl"));
		assertEquals("Local News", page.getIntent().getStringExtra("imprintAccessorySubTitle"));
	}

	@Test
	public void flightStatusShowsTheAirportsFlightsAndRefreshesForAnotherAirport() {
		MainActivity home = mStart.laterStart();
		View flights = home.findViewById(R.id.homeFlightContainer);
		// both tables filled: their headers and at least one flight (5 texts) each
		waitFor(() -> {
			List<String> t = texts(flights);
			// A table is its title and five column headers (6 texts), plus 5 texts for each
			// flight, so at least one flight means at least 11 texts. For example, "Departures" at
			// 2 requires "Arrivals" at 13 or later.
			return t.indexOf("Departures") >= 0 && t.indexOf("Arrivals") >= t.indexOf("Departures") + 11 && t.size() >= t.indexOf("Arrivals") + 11
					&& !t.contains("Sorry, there are no departures at this time.") && !t.contains("Sorry, there are no arrivals at this time.");
		});

		// the settings' default airport; Midland has departures and arrivals in every six hours
		List<String> shown = texts(flights);
		// Index 1 of the visible texts holds the selected airport's name, which also changes when
		// another airport is chosen.
		assertEquals("Midland International Air and Space Port", shown.get(1));
		List<String> departures = shown.subList(shown.indexOf("Departures"), shown.indexOf("Arrivals"));
		assertEquals(Arrays.asList("Departures", "Flight", "Carrier", "Destination", "Departure", "Status"), departures.subList(0, 6));
		// The first text of the first departure row is kept so that the wait below can tell when
		// Midland's rows have been replaced.
		String firstFlight = departures.get(6);

		// the user chooses Lubbock from the airports within the settings' 150 miles
		Spinner airports = (Spinner) flights.findViewById(R.id.airportSpinner);
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < airports.getAdapter().getCount(); i++) {
			choices.add(airports.getAdapter().getItem(i).toString());
		}
		assertTrue(choices.containsAll(Arrays.asList("Odessa-Schlemeyer Field", "Big Spring McMahon-Wrinkle Airport", "San Angelo Regional Airport")));
		airports.setSelection(choices.indexOf("Lubbock Preston Smith International Airport"), false);
		// Both conditions are needed: the new heading alone could appear while the old tables are
		// still shown.
		waitFor(() -> texts(flights).get(1).startsWith("Lubbock") && !texts(flights).contains(firstFlight));

		// The chosen airport is stored statically as its code.
		assertEquals("LBB", MyGlobalApp.APP_SELECTED_AIRPORT_CODE);
		assertTrue(texts(flights).containsAll(Arrays.asList("Departures", "Arrivals")));
	}

	@Test
	public void drawerShowsTheWeatherOfTheDevicesCity() {
		MainActivity home = mStart.laterStart();
		// The weather is loaded after the start into a static field, and the drawer's first row is
		// built from it.
		waitFor(() -> MyGlobalApp.HOME_WEATHER_ITEM != null);

		ListView drawer = (ListView) home.findViewById(R.id.drawer_listView);
		List<String> row = texts(drawer.getAdapter().getView(0, null, drawer));
		assertEquals("Midland", row.get(0));
		// The expected text is built from the same item, so the check holds for any temperature;
		// for example, 72 gives "72°F".
		assertEquals(MyGlobalApp.HOME_WEATHER_ITEM.getTemperature() + "°F", row.get(1));
	}

	@Test
	public void moviesStayOffAsTheServersSettingsTurnThemOff() {
		MainActivity home = mStart.laterStart();

		// The movie switch comes from the server's settings loaded at start.
		assertFalse(MyGlobalApp.SETTING_ENABLE_MOVIE);
		assertEquals(View.GONE, home.findViewById(R.id.homeMovieContainer).getVisibility());
		assertNull(home.getSupportFragmentManager().findFragmentById(R.id.homeMovieContainer));
	}

	@Test
	public void aroundMeWithTheLocationOffOnlyAlerts() {
		MainActivity home = mStart.laterStart();

		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Location is turned off on the shadow after the start, so the drawer tap sees it off.
		shadowOf(locationManager).setLocationEnabled(false);
		clickDrawer(home, "Around Me");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!",
				shadowOf(alert).getMessage().toString());
		assertTrue(MyGlobalApp.mHasShownNoLocationAlert);
		// Only the alert is shown: no activity is queued to start.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The user taps a row of the home screen's drawer. */
	private static void clickDrawer(MainActivity home, String item) {
		ListView drawer = (ListView) home.findViewById(R.id.drawer_listView);
		// The row is found by its label, so the helper does not depend on the drawer's order.
		int at = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(item);
		drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
		// Running the main looper's pending tasks lets the tap's effects, such as a started
		// activity or a dialog, happen before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts under a view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A null view, or one that is INVISIBLE or GONE, adds nothing for itself or its children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped, so list indices count only non-empty texts; buttons are
		// TextViews, so their labels are included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first and in child order, so the strings come out in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
