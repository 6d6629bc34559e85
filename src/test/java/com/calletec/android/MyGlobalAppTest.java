/*
 * Checks static helpers of MyGlobalApp without opening any screen: email and password rules,
 * version comparison, day suffixes, and saving settings. The settings test saves values,
 * overwrites them in memory, then calls the application's onCreate to load them back. Its finally
 * block restores the static fields, because they outlive the test.
 */
package com.calletec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that MyGlobalApp's callers rely on, through the app's own application object. */
@RunWith(RobolectricTestRunner.class)
public class MyGlobalAppTest {

	@Test
	public void emailAndPasswordRulesOfTheLoginScreens() {
		assertTrue(MyGlobalApp.validateEmail("ann@shop.example"));
		assertFalse(MyGlobalApp.validateEmail("ann@"));
		assertFalse(MyGlobalApp.validateEmail(""));
		// at least 8 characters from at least 3 of upper case, lower case, digits, others
		assertTrue(MyGlobalApp.validatePassword("Secret12"));
		assertTrue(MyGlobalApp.validatePassword("secret1!"));
		// Lower case and digits are only two classes, so this fails.
		assertFalse(MyGlobalApp.validatePassword("secret12"));
		// All four classes are present, but six characters is under the minimum of 8.
		assertFalse(MyGlobalApp.validatePassword("Sec12!"));
	}

	@Test
	public void storeVersionIsComparedPartByPart() {
		// The parts are compared as numbers: 10 beats 2, where a string comparison would put "10"
		// first.
		assertEquals(1, MyGlobalApp.compareSimpleVersions("5.0.10", "5.0.2"));
		// Equal leading parts with one part fewer make the shorter version the lower one.
		assertEquals(-1, MyGlobalApp.compareSimpleVersions("5.0", "5.0.2"));
		assertEquals(0, MyGlobalApp.compareSimpleVersions("5.0.2", "5.0.2"));
	}

	@Test
	public void reviewDatesGetTheDaySuffix() {
		// The zero-padded "01" becomes "1st", and the rest of the string, including the time, is
		// kept.
		assertEquals("Mar 1st, 2021 02:30:00 PM", MyGlobalApp.addSuffixForDay("Mar 01, 2021 02:30:00 PM"));
		assertEquals("Mar 2nd, 2021", MyGlobalApp.addSuffixForDay("Mar 02, 2021"));
		assertEquals("Mar 3rd, 2021", MyGlobalApp.addSuffixForDay("Mar 03, 2021"));
		// 12 takes "th" like the other teens, while 22 takes "nd".
		assertEquals("Mar 12th, 2021", MyGlobalApp.addSuffixForDay("Mar 12, 2021"));
		assertEquals("Mar 22nd, 2021", MyGlobalApp.addSuffixForDay("Mar 22, 2021"));
		// Input that is not a date comes back unchanged.
		assertEquals("not a date", MyGlobalApp.addSuffixForDay("not a date"));
	}

	@Test
	public void settingsAreSavedAndReadBackOnTheNextStart() {
		int columns = MyGlobalApp.SETTING_GRID_COLUMS;
		String mode = MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE;
		try {
			MyGlobalApp.SETTING_GRID_COLUMS = 5;
			MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE = "2";
			MyGlobalApp.storeSettings();
			MyGlobalApp.mSortOptionIndex = 2;
			MyGlobalApp.saveSortOptionIndex();
			MyGlobalApp.mSearchKeyword = "Dental";
			MyGlobalApp.saveSearchKeyword();

			MyGlobalApp.SETTING_GRID_COLUMS = 3;
			MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE = "1";
			MyGlobalApp.mSortOptionIndex = 0;
			MyGlobalApp.mSearchKeyword = "";
			// Calling onCreate on Robolectric's application object loads the saved values again,
			// as a new start would.
			RuntimeEnvironment.getApplication().onCreate();

			assertEquals(5, MyGlobalApp.SETTING_GRID_COLUMS);
			assertEquals("2", MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE);
			assertEquals(2, MyGlobalApp.mSortOptionIndex);
			assertEquals("Dental", MyGlobalApp.mSearchKeyword);
		} finally {
			MyGlobalApp.SETTING_GRID_COLUMS = columns;
			MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE = mode;
			MyGlobalApp.mSortOptionIndex = 0;
			MyGlobalApp.mSearchKeyword = "";
		}
	}
}
