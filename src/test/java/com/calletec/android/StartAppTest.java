package com.calletec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start from its launcher against the local server: the settings it downloads decide
 * the GDPR step, the login screen and what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	/**
	 * Both starts, on the server's settings and on the built-in ones, expect these same twelve
	 * labels in this order.
	 */
	private static final List<String> SHORTCUTS = Arrays.asList("AG Services", "Auto", "Beauty", "Dental",
			"Finance", "Healthcare", "Home Improvement", "Insurance", "Law", "Oil", "Restaurants", "Shopping");

	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		// The tests read static fields of MyGlobalApp that a start sets, so no start may carry
		// over into the next test.
		mStart.reset();
	}

	@Test
	public void laterStartReachesTheHomeScreenWithTheServersSettings() {
		// The settings service is now the only download.
		MainActivity home = mStart.laterStart();

		// With the server up there is no location permission request before MainActivity, unlike
		// the start without it.
		assertEquals(Arrays.asList("SplashScreenActivity", "SplashScreenActivity: GDPR alert",
				"SplashScreenActivity: about popup", "MainActivity"), mStart.getScreens());
		assertTrue(MyGlobalApp.CMS_SETTING_ALL_Variables_Refresh);
		// the server's shortcuts, with its icons, in its grid of 3 columns
		assertEquals(SHORTCUTS, gridLabels(home));
		// The first row holds one cell per column.
		assertEquals(3, ((ViewGroup) ((ViewGroup) home.findViewById(R.id.homeGridContainer)).getChildAt(0)).getChildCount());
		// Only the server's shortcuts have image URLs; built-in ones have null and a drawable
		// resource instead.
		assertEquals("https://images.directory.example/sys/ad/1053/settings/shortcut-ag.png",
				MyGlobalApp.mSettingShortcutList.get(0).getImageUrl());
		// the drawer: weather on, around me and deals with their notification switch on, no admin for this user
		assertEquals(Arrays.asList("Weather", "", "Home", "Around Me", "Deals", "Log In", "", "Favorites", "About Us", "Contact Us", "",
				"History", "Settings", "", "Notifications:", "Exit", "", "Legal"), Arrays.asList(MyGlobalApp.mDrawerItems));
		// The adapter holds every drawer item, the empty ones included.
		assertEquals(MyGlobalApp.mDrawerItems.length, home.mDrawerListViewArrayAdapter.getCount());
		// the server's header colour
		assertEquals(0xff143c78, ((ColorDrawable) home.findViewById(R.id.StickyheaderLayout).getBackground()).getColor());
	}

	@Test
	public void firstStartAsksTheUserToLogIn() {
		// the server's data as shipped: logininterval -1, log in once, on the first start
		LoginActivity login = mStart.launch().runUntil(LoginActivity.class);

		assertEquals(-1, MyGlobalApp.SETTING_LOGIN_OPTION);
		assertEquals(0, MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS);
		assertNotNull(login.findViewById(R.id.login_back));
		assertTrue(mStart.getScreens().contains("SplashScreenActivity: GDPR alert"));
	}

	@Test
	public void withoutTheSettingsServerTheAppStartsOnItsBuiltInSettings() {
		// Stopped before launch, so the settings never arrive.
		AppStart.stopServer();

		MainActivity home = mStart.launch().runUntil(MainActivity.class);

		// no GDPR alert and no about popup, as the settings that ask for them never came
		assertEquals(Arrays.asList("SplashScreenActivity",
				"SplashScreenActivity: permission request ACCESS_FINE_LOCATION", "MainActivity"),
				mStart.getScreens());
		assertFalse(MyGlobalApp.CMS_SETTING_ALL_Variables_Refresh);
		// the app's own categories with their built-in icons, and no weather in the drawer
		assertEquals(SHORTCUTS, gridLabels(home));
		assertNull(MyGlobalApp.mSettingShortcutList.get(0).getImageUrl());
		assertEquals(R.drawable.ico_agservices, MyGlobalApp.mSettingShortcutList.get(0).getRourceID());
		assertFalse(Arrays.asList(MyGlobalApp.mDrawerItems).contains("Weather"));
	}

	/** The labels of the home screen's shortcut grid, row by row. */
	private static List<String> gridLabels(MainActivity home) {
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.homeGridContainer);
		// Labels of a hidden grid would not be what the user sees, so it must be visible.
		assertEquals(View.VISIBLE, grid.getVisibility());
		List<String> labels = new ArrayList<String>();
		for (int row = 0; row < grid.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) grid.getChildAt(row);
			for (int cell = 0; cell < cells.getChildCount(); cell++) {
				TextView label = (TextView) cells.getChildAt(cell).findViewById(R.id.gridItemLabel);
				// Cells without a label view, if any, add nothing.
				if (label != null) {
					labels.add(label.getText().toString());
				}
			}
		}
		return labels;
	}
}
