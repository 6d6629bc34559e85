package com.calletec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching businesses and browsing the results: from the home screen's
 * shortcuts and search box to ListMapActivity's list and map, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		mStart.reset();
	}

	@Test
	public void aHomeGridShortcutListsItsCategory() {
		MainActivity home = mStart.laterStart();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.homeGridContainer);
		// the second shortcut of the server's grid
		View auto = ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
		assertEquals("Auto", ((TextView) auto.findViewById(R.id.gridItemLabel)).getText().toString());
		auto.performClick();

		ListMapActivity results = results();
		assertEquals("Auto", MyGlobalApp.mSearchKeyword);
		assertEquals(List.of("Wadley Auto Repair"), titles(results));
	}

	@Test
	public void keywordAndPlaceSuggestionsSearchThere() {
		MainActivity home = mStart.laterStart();
		FragmentSearchInterface search = home.searchInterfaceFragment;

		// the keyword's suggestions come from the server as the user types
		search.mSearchKeyworkEditText.requestFocus();
		search.mSearchKeyworkEditText.setText("pizz");
		ListView keywords = (ListView) search.getView().findViewById(R.id.keyword_listView);
		mStart.runUntil(MainActivity.class, top -> keywords.getAdapter() != null && keywords.getAdapter().getCount() > 0);
		assertEquals(List.of("Pizza"), texts(keywords.getAdapter(), keywords, R.id.keywordSearchText));

		// the place's suggestions likewise; the user picks Odessa, which searches there
		search.mSearchLocationEditText.requestFocus();
		search.mSearchLocationEditText.setText("Odes");
		ListView places = (ListView) search.getView().findViewById(R.id.location_listView);
		mStart.runUntil(MainActivity.class, top -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		assertEquals(List.of("Odessa, TX"), texts(places.getAdapter(), places, R.id.locationSecondEntryText));
		places.performItemClick(null, 0, 0);

		ListMapActivity results = results();
		assertEquals("Odessa, TX", MyGlobalApp.mSearchHomeLocationString);
		assertEquals(List.of("Jackrabbit Pizza Co"), titles(results));
	}

	@Test
	public void residentialSearchFindsWhitePagesListings() {
		MainActivity home = mStart.laterStart();
		FragmentSearchInterface search = home.searchInterfaceFragment;
		// Midland has white pages, so the business/residential tabs are shown
		assertEquals(View.VISIBLE, search.mSubSearchTypeVerticalView.getVisibility());
		search.mResidentialTextview.performClick();
		search.mSearchKeyworkEditText.setText("Chen");
		search.mSearchGoButton2.performClick();

		ListMapActivity results = results();
		assertEquals(1, MyGlobalApp.mPageSearchOptionType);
		assertEquals(List.of("Chen, David"), titles(results));
		// a residential row opens no profile
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(results.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void resultsOnListAndMapSortRefineAndOpenAProfile() {
		MainActivity home = mStart.laterStart();
		home.searchInterfaceFragment.mSearchKeyworkEditText.setText("basin");
		home.searchInterfaceFragment.mSearchGoButton2.performClick();
		// the same screen shows each new search
		final ListMapActivity results = results();
		assertEquals(List.of("First Basin Bank", "Wadley Auto Repair", "Midland Family Dentistry", "Casa Ortiz Cocina",
				"Spraberry Well Service"), titles(results));

		// the map: a marker for each listing, shown by the flip button
		assertEquals(5, results.imprintIndexMarkerMap.size());
		assertEquals("First Basin Bank", results.imprintIndexMarkerMap.get(0).getTitle());
		results.mMapListflipButton.performClick();
		assertEquals(1, MyGlobalApp.mImprintViewModeType);
		View map = results.getSupportFragmentManager().findFragmentById(R.id.googlemapview).getView();
		mStart.runUntil(ListMapActivity.class, top -> map.getWidth() > 0);

		// the user drags the map twice toward Odessa: its area is searched each time
		results(results, () -> drag((View) map.getParent()));
		results(results, () -> drag((View) map.getParent()));
		assertTrue(results.mDataRetrievedURL.contains("pa=latlong") && results.mDataRetrievedURL.contains(";box:"));
		// the area now reaches Odessa's listing too
		assertTrue(titles(results).contains("Basin Tire Pros"));
		results.mMapListflipButton.performClick();

		// sort A-Z
		results.mRefineSortSubMenuLayout.performClick();
		results(results, () -> results.subHeaderMenuView.findViewById(R.id.azsort_textview).performClick());
		assertEquals("Sort: A-Z", ((TextView) results.subHeaderMenuView.findViewById(R.id.sortsearch_textview)).getText().toString());
		assertEquals(List.of("Casa Ortiz Cocina", "First Basin Bank", "Midland Family Dentistry", "Spraberry Well Service",
				"Wadley Auto Repair"), titles(results));

		// refine by a nearby city
		results.mRefineSearchSubMenuLayout.performClick();
		assertEquals(List.of("Odessa, TX", "Big Spring, TX"), texts(results.refineGridView.getAdapter(), results.refineGridView, R.id.iGridItemLabel));
		results(results, () -> results.refineGridView.getAdapter().getView(0, null, results.refineGridView)
				.findViewById(R.id.iGridItemLabel).performClick());
		assertEquals("Odessa, TX", MyGlobalApp.mSearchHomeLocationString);
		assertEquals(List.of("Basin Tire Pros", "First Basin Bank"), titles(results));

		// a row opens its profile
		((ListView) results.findViewById(R.id.imprint_listView)).performItemClick(null, 0, 0);
		assertEquals(9012, startedForResult(results, ProfileActivity.class.getName()).requestCode);
		ProfileActivity profile = mStart.runUntil(ProfileActivity.class);
		assertEquals("Basin Tire Pros", profile.getIntent().getStringExtra("imprintName"));
	}

	@Test
	public void voiceSearchAndCurrentLocation() {
		// the device has a speech recognizer
		android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "com.example.voice.Recognizer";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new android.content.Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		MainActivity home = mStart.laterStart();
		home.searchInterfaceFragment.mMapMicButton2.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		mStart.runUntil(MainActivity.class, top -> (started[0] = startedForResult(home, null)) != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult voice = started[0];
		assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		android.content.Intent said = new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(List.of("dentist  near me", "dentist")));
		shadowOf(home).receiveResult(voice.intent, Activity.RESULT_OK, said);
		ListMapActivity results = results();
		// the recognizer's best match, its double space closed up, is searched
		assertEquals("dentist near me", MyGlobalApp.mSearchKeyword);
		assertEquals(List.of("Midland Family Dentistry"), titles(results));

		// in the results' search box the user picks another place, then the current location
		FragmentSearchInterface search = results.searchInterfaceFragment;
		search.mSearchKeyworkEditText.setText("dentist");
		search.mSearchLocationEditText.requestFocus();
		search.mSearchLocationEditText.setText("Odes");
		ListView places = (ListView) search.getView().findViewById(R.id.location_listView);
		mStart.runUntil(ListMapActivity.class, top -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		results = results(results, () -> places.performItemClick(null, 0, 0));
		assertEquals(List.of("Odessa Smiles Orthodontics"), titles(results));
		results = results(results, () -> search.mCurrentLocationButton2.performClick());
		// the current location is the device's city
		assertEquals("Midland, TX", MyGlobalApp.mSearchHomeLocationString);
		assertEquals(List.of("Midland Family Dentistry"), titles(results));
	}

	@Test
	public void theWheelChosenInTheSettingsSearchesItsCategory() {
		MainActivity home = mStart.laterStart();
		// the server has no icon for the second shortcut: its wedge is built without one
		ShortcutItem auto = MyGlobalApp.mSettingShortcutList.get(1);
		MyGlobalApp.mSettingShortcutList.set(1, new ShortcutItem(auto.getLabel(), auto.getValue(), auto.getImageUrl() + ".missing",
				auto.getFocusImageUrl() + ".missing", auto.getBackground(), auto.getAction(), false, true, auto.getIconScale(), 0, 0, 0));
		// drawer Settings: the user chooses the wheel and saves
		ListView drawer = (ListView) home.findViewById(R.id.drawer_listView);
		drawer.performItemClick(null, java.util.Arrays.asList(MyGlobalApp.mDrawerItems).indexOf("Settings"), 0);
		MainContainerActivity settings = mStart.runUntil(MainContainerActivity.class);
		settings.findViewById(R.id.radioWheel).performClick();
		settings.findViewById(R.id.profile_setting_save).performClick();
		MainActivity again = mStart.runUntil(MainActivity.class);
		// the system resumes the home screen under the closed settings screen (AppStart leaves it as it was)
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
		assertEquals("2", MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE);
		assertEquals(View.GONE, again.mGridContainer.getVisibility());
		assertEquals(View.VISIBLE, again.mRotaryWheelView.getVisibility());

		// a tap on the wheel's selected wedge searches it, once the wheel has loaded its icons
		RotaryWheelView wheel = again.mRotaryWheelView;
		mStart.runUntil(MainActivity.class, top -> wheel.getWidth() > 0 && iconsLoaded(wheel));
		int y = again.getResources().getDisplayMetrics().widthPixels / 2
				+ (int) (20 * again.getResources().getDisplayMetrics().density);
		long now = android.os.SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, y / 2f, y, 0));
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, y / 2f, y, 0));
		// the display draws the wheel's next frame (Robolectric draws no frames), which reports the tapped wedge
		wheel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		ListMapActivity results = results();
		// the wheel starts on the first shortcut
		assertEquals("AG Services", MyGlobalApp.mSearchKeyword);
		assertEquals(List.of("Permian Feed & Seed"), titles(results));
	}

	@Test
	public void anEmptyKeywordNoResultsOrNoNetworkAreTold() {
		MainActivity home = mStart.laterStart();
		home.searchInterfaceFragment.mSearchKeyworkEditText.setText("");
		home.searchInterfaceFragment.mSearchGoButton2.performClick();
		ListMapActivity results = mStart.runUntil(ListMapActivity.class);
		mStart.runUntil(ListMapActivity.class, top -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No Search Term Entered", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("ListMapActivity: alert \"Please enter a keyword or business name.\"", mStart.getScreens().get(mStart.getScreens().size() - 1));

		// a keyword that nothing answers
		FragmentSearchInterface search = results.searchInterfaceFragment;
		search.mSearchKeyworkEditText.setText("zebra");
		results = results(results, () -> search.mSearchGoButton2.performClick());
		assertEquals("No Search Results", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(List.of(), titles(results));

		// without a network the search is not sent
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) results.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		search.mSearchKeyworkEditText.setText("pizza");
		search.mSearchGoButton2.performClick();
		mStart.runUntil(ListMapActivity.class, top -> mStart.getScreens().get(mStart.getScreens().size() - 1).contains("Wi-Fi"));
		assertEquals("Network Connection Required", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aLongResultListLoadsItsNextPageAtItsEnd() {
		MainActivity home = mStart.laterStart();
		FragmentSearchInterface search = home.searchInterfaceFragment;
		search.mSearchKeyworkEditText.setText("oilfield");
		search.mSearchLocationEditText.requestFocus();
		search.mSearchLocationEditText.setText("Big");
		ListView places = (ListView) search.getView().findViewById(R.id.location_listView);
		mStart.runUntil(MainActivity.class, top -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		ListMapActivity results = results();
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		// the server's page size is 15 of the 16 listings found
		assertEquals(15, list.getAdapter().getCount());
		assertEquals(16, results.mMaxTotalImprintCount);

		// the user scrolls to the list's end: the next page is added
		results = results(results, () -> list.setSelection(14));
		assertTrue(results.mDataRetrievedURL.contains("&p=1&"));
		List<String> titles = titles(results);
		assertEquals(16, titles.size());
		assertEquals("Osage Oilfield Services", titles.get(15));
	}


	/** ListMapActivity once its search has come back. */
	private ListMapActivity results() {
		ListMapActivity results = mStart.runUntil(ListMapActivity.class);
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		return mStart.runUntil(ListMapActivity.class, top -> !results.isRetrievingData && list.getVisibility() == View.VISIBLE);
	}

	/** ListMapActivity once the search that the user's action starts there has come back. */
	private ListMapActivity results(ListMapActivity results, Runnable action) {
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		ListAdapter before = list.getAdapter();
		action.run();
		return mStart.runUntil(ListMapActivity.class, top -> list.getAdapter() != before && !results.isRetrievingData
				&& list.getVisibility() == View.VISIBLE);
	}

	/** The user drags the map from its left edge across to its top right: the map shows what lies south-west. */
	private static void drag(View map) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = map.getWidth() * 0.05f;
		float y = map.getHeight() * 0.45f;
		float dx = map.getWidth() * 0.9f / 10;
		float dy = -map.getHeight() * 0.4f / 10;
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
		}
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 220, android.view.MotionEvent.ACTION_UP, x + 10 * dx, y + 10 * dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the wheel's worker has loaded every shortcut's icon. */
	private static boolean iconsLoaded(RotaryWheelView wheel) {
		try {
			java.lang.reflect.Field field = RotaryWheelView.class.getDeclaredField("wedgeImages");
			field.setAccessible(true);
			Object[] icons = (Object[]) field.get(wheel);
			return icons != null && icons.length > 0 && !java.util.Arrays.asList(icons).contains(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the app started for a result: the given activity, or else (null) an outside one. */
	private static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity activity, String className) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			android.content.ComponentName component = next.intent.getComponent();
			if (className == null ? component == null : component != null && className.equals(component.getClassName())) {
				return next;
			}
		}
		return null;
	}

	/** The business names of the result list's rows. */
	private static List<String> titles(ListMapActivity results) {
		ListView list = (ListView) results.findViewById(R.id.imprint_listView);
		return texts(list.getAdapter(), list, R.id.imprint_title);
	}

	private static List<String> texts(ListAdapter adapter, ViewGroup parent, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, parent).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
