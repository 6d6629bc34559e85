package com.calletec.android;

import static com.calletec.android.AppStart.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites and search history, from the launcher against the local
 * server: a logged-in user adds a business to the favourites on its profile, finds it in
 * FavoriteActivity, opens and deletes favourites there; searches are remembered, re-run from the
 * history tab and cleared in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

	/**
	 * This is the screen log's line for the profile's insert alert, in the form Screen: alert
	 * "message".
	 */
	private static final String INSERTED = "ProfileActivity: alert \"Inserted successfully!\"";

	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		mStart.reset();
	}

	@Test
	public void aBusinessAddedToTheFavouritesIsListedOpenedAndDeleted() throws Exception {
		MainActivity home = logIn(mStart, laterStart(mStart), "jane@example.com", "Demo1234");
		ProfileActivity profile = openProfile(mStart, home, "Auto", "Wadley Auto Repair");

		favouriteIcon(mStart, profile).performClick();
		// The insert is confirmed only by its alert, so the wait is on the screen log.
		mStart.runUntil(ProfileActivity.class, top -> mStart.getScreens().contains(INSERTED));

		FavoriteActivity favorites = drawer(mStart, profile, "Favorites", FavoriteActivity.class);
		assertEquals("Favorites", ((TextView) favorites.findViewById(R.id.imprint_favorite_Title)).getText().toString());
		ListView list = favorites.findViewById(R.id.favorite_listView);
		// fetched again from the server, as a favourite was added: the two it kept for the user, then the new one
		mStart.runUntil(FavoriteActivity.class, top -> texts(list, R.id.imprint_title).size() == 3);
		assertEquals(Arrays.asList("Casa Ortiz Cocina", "First Basin Bank", "Wadley Auto Repair"), texts(list, R.id.imprint_title));

		// Row 2, the third, is the one just added.
		list.performItemClick(null, 2, 2);
		ProfileActivity opened = mStart.runUntil(ProfileActivity.class);
		// This must be a new profile instance, not the one the favourite was added from.
		assertTrue(opened != profile);
		assertEquals("Wadley Auto Repair", ((TextView) opened.findViewById(R.id.imprint_element_title)).getText().toString());
		// the profile's own fetch of the favourite's listing URL adds its reviews, as when opened from the search
		mStart.runUntil(ProfileActivity.class, top -> opened.myImprintRate != null && !opened.myImprintRate.getElementList().isEmpty());
		// The reopened profile must match the first one, with the same number of reviews and the
		// same categories.
		assertEquals(profile.myImprintRate.getElementList().size(), opened.myImprintRate.getElementList().size());
		assertEquals(profile.myImprint.getCategoryList(), opened.myImprint.getCategoryList());
		opened.onBackPressed();
		// list, taken above, is read again below, so the returned screen must be the same instance
		// as before.
		favorites = mStart.runUntil(FavoriteActivity.class);

		// delete the new one in the same login: confirmed, removed from the list and from the server's
		list.getAdapter().getView(2, null, list).findViewById(R.id.favorite_delete).performClick();
		mStart.runUntil(FavoriteActivity.class, top -> mStart.getScreens().contains("FavoriteActivity: alert \"Deleted successfully!\""));
		// The confirmation comes before the deletion, and both alerts sit in the screen log.
		assertTrue(mStart.getScreens().contains("FavoriteActivity: alert \"Are you sure to delete this item?\""));
		assertEquals(Arrays.asList("Casa Ortiz Cocina", "First Basin Bank"), texts(list, R.id.imprint_title));
		// The server's copy is read by user id to check that the removal reached it too.
		String kept = get("https://api.directory.example/ywusers/favorites.php?action=get&userid=" + MyGlobalApp.mLoginGlobalUser.getUserID());
		assertTrue(kept, kept.contains("Casa Ortiz Cocina") && !kept.contains("Wadley"));
	}

	@Test
	public void aFavouritesFetchThatFailsIsRetriedOnTheNextVisit() {
		MainActivity home = logIn(mStart, laterStart(mStart), "jane@example.com", "Demo1234");
		// the server does not answer when the favourites are first opened: none are listed
		AppStart.stopServer();
		FavoriteActivity favorites = drawer(mStart, home, "Favorites", FavoriteActivity.class);
		ListView list = favorites.findViewById(R.id.favorite_listView);
		// The wait is for the adapter to be set; with the server down, it is set empty.
		mStart.runUntil(FavoriteActivity.class, top -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		// it answers again: the next visit fetches the user's two
		LocalServer.start();
		// The next visit is a resume of the same screen, not a new one.
		mStart.resumeTop();
		mStart.runUntil(FavoriteActivity.class, top -> texts(list, R.id.imprint_title).size() == 2);
		assertEquals(Arrays.asList("Casa Ortiz Cocina", "First Basin Bank"), texts(list, R.id.imprint_title));
	}

	@Test
	public void searchesAreRememberedRerunFromTheHistoryAndCleared() {
		MainActivity home = laterStart(mStart);
		ListMapActivity results = search(mStart, home, "Auto");

		FavoriteActivity history = drawer(mStart, results, "History", FavoriteActivity.class);
		assertEquals("History", ((TextView) history.findViewById(R.id.imprint_favorite_Title)).getText().toString());
		ListView list = history.findViewById(R.id.history_listView);
		// Only one search has been made against this test's fresh history.
		assertEquals(Arrays.asList("Auto"), texts(list, R.id.search_keyword));

		// Tapping the history row re-runs its search in a new results screen.
		list.performItemClick(null, 0, 0);
		ListMapActivity rerun = mStart.runUntil(ListMapActivity.class);
		assertTrue(rerun != results);
		// The rerun's results arrive after its screen opens.
		mStart.runUntil(ListMapActivity.class, top -> names(rerun).contains("Wadley Auto Repair"));

		MainContainerActivity settings = drawer(mStart, rerun, "Settings", MainContainerActivity.class);
		settings.findViewById(R.id.clear_search_button).performClick();
		mStart.runUntil(MainContainerActivity.class, top -> mStart.getScreens().contains("MainContainerActivity: alert \"History is cleared successfully!\""));
		history = drawer(mStart, settings, "History", FavoriteActivity.class);
		assertEquals(0, ((ListView) history.findViewById(R.id.history_listView)).getAdapter().getCount());
	}

	@Test
	public void aGuestsFavouriteIsKeptOnThePhoneOnceAndDeletedThere() {
		ProfileActivity profile = openProfile(mStart, laterStart(mStart), "Auto", "Wadley Auto Repair");
		View favourite = favouriteIcon(mStart, profile);
		favourite.performClick();
		// The insert alert shows on each tap, so its count, 1 then 2, tells the two taps apart.
		mStart.runUntil(ProfileActivity.class, top -> Collections.frequency(mStart.getScreens(), INSERTED) == 1);
		favourite.performClick();
		mStart.runUntil(ProfileActivity.class, top -> Collections.frequency(mStart.getScreens(), INSERTED) == 2);

		// added twice, listed once; without a login nothing goes to the server
		FavoriteActivity favorites = drawer(mStart, profile, "Favorites", FavoriteActivity.class);
		ListView list = favorites.findViewById(R.id.favorite_listView);
		assertEquals(Arrays.asList("Wadley Auto Repair"), texts(list, R.id.imprint_title));
		list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_delete).performClick();
		mStart.runUntil(FavoriteActivity.class, top -> list.getAdapter().getCount() == 0);
		// Deleting the guest's one favourite empties the list kept on the phone.
		assertEquals(0, MyGlobalApp.mFavoriteList.size());
		// Without a login no server answers the delete, so its server alert never appears.
		assertFalse(mStart.getScreens().contains("FavoriteActivity: alert \"Deleted successfully!\""));
	}

	@Test
	public void theHistoryKeepsEachWordOnceNewestFirstAndAnEmptySearchIsRefused() {
		ListMapActivity results = search(mStart, laterStart(mStart), "Auto");
		// an empty search is refused and not remembered
		searchAgain(mStart, results, "");
		assertEquals("No Search Term Entered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(mStart.getScreens().contains("ListMapActivity: alert \"Please enter a keyword or business name.\""));
		searchAgain(mStart, results, "Dental");
		// "auto" differs from "Auto" only in case. The history below keeps just the newer one,
		// lists newest first, and leaves out the empty search.
		searchAgain(mStart, results, "auto");

		FavoriteActivity history = drawer(mStart, results, "History", FavoriteActivity.class);
		assertEquals(Arrays.asList("auto", "Dental"), texts(history.findViewById(R.id.history_listView), R.id.search_keyword));
	}

	/** The profile's favourites icon, the last of its icon row, once the profile has loaded. */
	static View favouriteIcon(AppStart start, ProfileActivity profile) {
		ViewGroup icons = profile.findViewById(R.id.imprint_accessory_layout);
		// The icon row is filled only once the profile has loaded.
		start.runUntil(ProfileActivity.class, top -> icons.getChildCount() > 0);
		return icons.getChildAt(icons.getChildCount() - 1);
	}

	/** A later start, which goes to the home screen without asking for a login. */
	static MainActivity laterStart(AppStart start) {
		// the app's lists as a fresh install has them, not as an earlier test in this JVM left them
		MyGlobalApp.mImprintSearchHistoryList = new SearchHistoryList();
		MyGlobalApp.mFavoriteList = new FavoritesList();
		MyGlobalApp.mOwnerClientLogins = new HashMap<String, Boolean>();
		return start.laterStart();
	}

	/** The user logs in by email from the drawer's "Log In" and comes back to the home screen. */
	static MainActivity logIn(AppStart start, MainActivity home, String email, String password) {
		// The drawer's Log In opens the login screen, and once it closes the home screen is back
		// on top.
		signIn(drawer(start, home, "Log In", MainContainerActivity.class), email, password);
		home = start.runUntil(MainActivity.class);
		assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
		return home;
	}

	/** The user logs in by email on the login screen, which closes once the server has answered. */
	static void signIn(MainContainerActivity login, String email, String password) {
		login.findViewById(R.id.cbLoginVerifyTerm).performClick();
		login.findViewById(R.id.login_signin_button).performClick();
		((EditText) login.findViewById(R.id.signin_email_textfield)).setText(email);
		((EditText) login.findViewById(R.id.signin_password_textfield)).setText(password);
		login.findViewById(R.id.signin_button).performClick();
	}

	/** Taps the home screen's shortcut of that label and waits for the results. */
	static ListMapActivity search(AppStart start, MainActivity home, String label) {
		ViewGroup grid = home.findViewById(R.id.homeGridContainer);
		for (int row = 0; row < grid.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) grid.getChildAt(row);
			for (int cell = 0; cell < cells.getChildCount(); cell++) {
				TextView text = cells.getChildAt(cell).findViewById(R.id.gridItemLabel);
				// text is null for a cell without a label, and every cell whose label matches is
				// tapped.
				if (text != null && text.getText().toString().equals(label)) {
					cells.getChildAt(cell).performClick();
				}
			}
		}
		ListMapActivity results = start.runUntil(ListMapActivity.class);
		// The results screen opens before its rows are filled, so it is returned only once it has
		// at least one name.
		start.runUntil(ListMapActivity.class, top -> !names(results).isEmpty());
		return results;
	}

	/** Searches the word from the search box of the results screen. */
	static void searchAgain(AppStart start, ListMapActivity results, String word) {
		((EditText) results.findViewById(R.id.search_keyword_textfield)).setText(word);
		results.findViewById(R.id.btnsearchgo2).performClick();
		// the search runs once the screen has drawn its next frame
		start.runUntil(ListMapActivity.class, top -> word.equals(MyGlobalApp.mSearchKeyword));
	}

	/** Searches the shortcut's category and taps the result of that name. */
	static ProfileActivity openProfile(AppStart start, MainActivity home, String label, String name) {
		return openRow(start, search(start, home, label), name);
	}

	/** Taps the result of that name. */
	static ProfileActivity openRow(AppStart start, ListMapActivity results, String name) {
		int position = names(results).indexOf(name);
		// The message lists the names found, to show what the search returned.
		assertTrue(name + " in " + names(results), position >= 0);
		((ListView) results.findViewById(R.id.imprint_listView)).performItemClick(null, position, position);
		return start.runUntil(ProfileActivity.class);
	}

	static List<String> names(ListMapActivity results) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = ((ListView) results.findViewById(R.id.imprint_listView)).getAdapter();
		// A list with no adapter yet gives an empty list instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((Imprint) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The texts of the view of that id in each row of the list. */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// getView with no recycled view builds each row, whether on screen or not.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Opens the drawer's item on the screen and waits for the screen it opens. */
	static <T extends Activity> T drawer(AppStart start, Activity screen, String item, Class<T> expected) {
		// The menu icon opens the drawer before its item is tapped.
		screen.findViewById(R.id.StickyimageViewMenu).performClick();
		// indexOf gives -1 when the drawer has no such item.
		int position = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(item);
		((ListView) screen.findViewById(R.id.drawer_listView)).performItemClick(null, position, position);
		return start.runUntil(expected);
	}
}
