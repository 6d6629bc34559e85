/*
 * Runs the app end to end under Robolectric against the local server. Each test starts it through
 * an AppStart, clicks and types into real views, then checks alerts, toasts, drawer labels and the
 * static MyGlobalApp state the screens leave behind. The click helpers idle the main looper after
 * each action, so the work a click posts has run before the next assertion. alert() remembers the
 * last dialog it answered in mLastAlert and waits for a newer one, so a test that presses a dialog
 * itself must store that dialog there too. serverLogin checks what the server has stored, apart
 * from the app's own state.
 */
package com.calletec.android;

import static com.calletec.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, account and settings, each from the app's start against the
 * local server: sign-up, sign-in, social sign-in, forgotten password, skip with remember-me and the
 * deal-notification opt-in, log out, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * JUnit makes a new instance for every test method, so no two tests share this starter.
	 */
	private final AppStart mStart = new AppStart();
	/**
	 * The last alert already answered, either by alert() or by a test that pressed it directly.
	 * alert() skips it so a dismissed dialog is not read twice. It is null until the first alert.
	 */
	private Dialog mLastAlert;

	@After
	public void tearDown() {
		// An @After method runs even when the test fails, so the starter is reset after every
		// test.
		mStart.reset();
	}

	@Test
	public void signUpThenLogInAtTheFirstStartThenLogOut() {
		// The first start lands on LoginActivity, while laterStart, used in other tests, returns
		// MainActivity.
		LoginActivity login = mStart.launch().runUntil(LoginActivity.class);
		// The terms box is checked first; the last test shows that otherwise the sign-in button
		// only raises the privacy-policy alert.
		click(login, R.id.cbLoginVerifyTerm);
		click(login, R.id.login_email_button);
		type(login, R.id.signup_username_textfield, "newcomer");
		type(login, R.id.signup_email_textfield, "newcomer@example.com");
		type(login, R.id.signup_password_textfield, "Welcome-2026");
		type(login, R.id.signup_confirmpassword_textfield, "Welcome-2026");
		click(login, R.id.signup_button);
		// alert() reads the success message and then presses the dialog's button, as a user would,
		// before the next click.
		assertEquals("Signup Success !", alert());

		// the account the server stored lets the user sign in
		click(login, R.id.login_signin_button);
		type(login, R.id.signin_email_textfield, "newcomer@example.com");
		type(login, R.id.signin_password_textfield, "Welcome-2026");
		click(login, R.id.signin_button);
		// The prompt is polled for rather than expected at once, because the sign-in answer
		// arrives later than the click.
		waitFor(() -> login.findViewById(R.id.deal_notification_layout).getVisibility() == View.VISIBLE);
		// The user answers No here, and the mHasNotificationPermission assertion below checks that
		// the choice was kept.
		click(login, R.id.notificationNObutton);
		MainActivity home = mStart.runUntil(MainActivity.class);
		assertEquals("newcomer", MyGlobalApp.mLoginGlobalUser.getName());
		assertEquals("newcomer@example.com", MyGlobalApp.mLoginGlobalUser.getEmail());
		// This checks only a lower bound, because the server assigns the id. Ids 1, 3, 4 and 5
		// belong to accounts asserted elsewhere in this class, so a value above 5 shows a new
		// account.
		assertTrue(MyGlobalApp.mLoginGlobalUser.getUserID() > 5);
		assertFalse(MyGlobalApp.mHasNotificationPermission);

		// the drawer's Log In row now logs out
		assertEquals("Log Out", drawerLabel(home, "Log In"));
		// The row is still found by its item name "Log In" in mDrawerItems; only the label the
		// adapter shows has changed.
		clickDrawer(home, "Log In");
		assertEquals("Logout successful!", ShadowToast.getTextOfLatestToast());
		// A user id of 0 is the logged-out state; the last test ends on the same check.
		assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
		assertEquals("Log In", drawerLabel(home, "Log In"));
	}

	@Test
	public void skipWithRememberMeAndOptInToDealNotifications() {
		LoginActivity login = mStart.launch().runUntil(LoginActivity.class);
		// Remember-me is checked before skipping, and it is asserted below both in memory and in
		// the stored preferences.
		click(login, R.id.cbRemeberMe);
		// Skipping works without the terms box, which sign-in requires.
		click(login, R.id.login_skip_button);
		// click() has already idled the looper, so the prompt is visible without a waitFor, unlike
		// after a server sign-in.
		assertEquals(View.VISIBLE, login.findViewById(R.id.deal_notification_layout).getVisibility());
		assertTrue(text(login, R.id.deal_notification).startsWith("Would you like us to notify you when offers"));
		click(login, R.id.notificationYESbutton);
		mStart.runUntil(MainActivity.class);

		assertTrue(MyGlobalApp.mRememberMeStep);
		assertTrue(MyGlobalApp.mHasNotificationPermission);
		assertFalse(MyGlobalApp.mShowNotificationView);
		// Skipping logs no one in, so the id stays 0.
		assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
		// stored for the next start
		SharedPreferences stored = login.getSharedPreferences("MyGlobalAppSettings", Context.MODE_PRIVATE);
		// The file and key names must match the ones the app writes; otherwise getBoolean returns
		// its false default and the assertion fails.
		assertTrue(stored.getBoolean("LSRememberMeStep", false));
		assertTrue(stored.getBoolean("LSHasNotificationPermission", false));
	}

	@Test
	public void logInWithGoogleTwitterAndFacebookFromTheDrawer() {
		// A later start opens the home screen, so each login here goes through the drawer's
		// container, which openLogin opens.
		MainActivity home = mStart.laterStart();

		// Google: the sign-in page sends the browser back with a code
		MainContainerActivity container = openLogin(home);
		click(container, R.id.login_google_button);
		// The Google page is in a dialog's web view, not in its own activity, so it is taken from
		// the latest dialog.
		WebView googlePage = ShadowDialog.getLatestDialog().findViewById(R.id.webv);
		// The redirect target is localhost, the same host as the URL handed to onPageFinished
		// next.
		assertTrue(shadowOf(googlePage).getLastLoadedUrl().startsWith("https://accounts.google.com/o/oauth2/auth?redirect_uri=http://localhost"));
		// The client's onPageFinished is called as the web view would call it after the redirect,
		// with a URL that carries a code parameter.
		shadowOf(googlePage).getWebViewClient().onPageFinished(googlePage, "http://localhost/?code=4/test-code");
		// Getting the same home instance back shows that the login container closed onto it rather
		// than starting a new home.
		assertEquals(home, mStart.runPast(MainContainerActivity.class));
		assertUser(4, "Lee Google", "lee@example.com");
		assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
		// The user logs out before the next provider, because while logged in the same row acts as
		// Log Out.
		clickDrawer(home, "Log In");

		// Twitter: the authorization page sends the browser to the app's callback
		container = openLogin(home);
		click(container, R.id.login_twitter_button);
		TwitterWebviewActivity twitterPage = mStart.runUntil(TwitterWebviewActivity.class);
		WebView twitterWeb = twitterPage.findViewById(R.id.webview);
		assertTrue(shadowOf(twitterWeb).getLastLoadedUrl().startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
		// A true result means the app handles the callback URL itself instead of loading it.
		assertTrue(shadowOf(twitterWeb).getWebViewClient().shouldOverrideUrlLoading(twitterWeb,
				container.getString(R.string.twitter_callback) + "?oauth_token=t&oauth_verifier=test-verifier"));
		// Robolectric does not deliver activity results by itself, so the Twitter activity's
		// result code and intent are passed to the container here.
		shadowOf(container).receiveResult(twitterPage.getIntent(), shadowOf(twitterPage).getResultCode(), shadowOf(twitterPage).getResultIntent());
		assertEquals(home, mStart.runPast(MainContainerActivity.class));
		assertUser(5, "Kim Tweets", "kim@example.com");
		clickDrawer(home, "Log In");

		// Facebook: Parse logs the test user in, the app asks the Graph API who it is
		container = openLogin(home);
		// Facebook has no page step in this test; the button click alone completes the login.
		click(container, R.id.login_facebook_button);
		assertEquals(home, mStart.runPast(MainContainerActivity.class));
		assertUser(3, "Sam Social", "sam@example.com");
	}

	@Test
	public void resetTheForgottenPasswordThenLogInWithIt() {
		LoginActivity login = mStart.launch().runUntil(LoginActivity.class);
		click(login, R.id.cbLoginVerifyTerm);
		click(login, R.id.login_signin_button);
		// The forgotten-password link sits on the sign-in form, which is why the sign-in button is
		// clicked first.
		click(login, R.id.forgotPassword_textview);
		ForgotPasswordActivity forgot = mStart.runUntil(ForgotPasswordActivity.class);
		type(forgot, R.id.signin_email_textfield, "jane@example.com");
		// The new password is set on this screen; the sign-in with it below proves that the server
		// stored it.
		type(forgot, R.id.signin_new_password_textfield, "Sunny-Day-9");
		click(forgot, R.id.send_button);
		// The same login instance comes back, so the forgot screen finished onto it.
		assertEquals(login, mStart.runUntil(LoginActivity.class));
		// The toast is compared exactly, spelling included.
		assertEquals("Sent sucessfully!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.signin_email_textfield, "jane@example.com");
		type(login, R.id.signin_password_textfield, "Sunny-Day-9");
		click(login, R.id.signin_button);
		waitFor(() -> login.findViewById(R.id.deal_notification_layout).getVisibility() == View.VISIBLE);
		click(login, R.id.notificationNObutton);
		mStart.runUntil(MainActivity.class);
		assertUser(1, "Jane Demo", "jane@example.com");
	}

	@Test
	public void settingsChangeTheHomeLayoutClearTheHistoryEditAndDeleteTheAccount() throws Exception {
		// an earlier start: Jane logged in and searched twice; another user searched once
		MyGlobalApp.mLoginGlobalUser = jane();
		// The static field and the setter are both filled before the start, so the start finds a
		// logged-in user.
		MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);
		SearchHistoryList history = new SearchHistoryList();
		// The fourth argument is 1, Jane's user id, on two entries; the entry with 0 is the only
		// one left after clearing below.
		history.add(new SearchHistory("pizza", "Midland, TX", "1700000000", 1));
		history.add(new SearchHistory("dentist", "Midland, TX", "1700000100", 0));
		history.add(new SearchHistory("tires", "Odessa, TX", "1700000200", 1));
		MyGlobalApp.mImprintSearchHistoryList = history;
		MyGlobalApp.setSearchHistoryList(history);
		MainActivity home = mStart.laterStart();
		// The grid shows before the mode is changed to "2" below.
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeGridContainer).getVisibility());

		// the home layout: the wheel instead of the grid
		MainContainerActivity settings = openSettings(home);
		click(settings, R.id.radioWheel);
		click(settings, R.id.profile_setting_save);
		assertEquals(home, mStart.runPast(MainContainerActivity.class));
		// The mode is kept as a string, so this compares "2" as text, not as a number.
		assertEquals("2", MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeWheelView).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.homeGridContainer).getVisibility());

		// clear history: Jane's searches go, the other user's stays
		settings = openSettings(home);
		// When the settings open again, the radio button reflects the saved mode.
		assertTrue(((RadioButton) settings.findViewById(R.id.radioWheel)).isChecked());
		click(settings, R.id.clear_search_button);
		assertEquals("History is cleared successfully!", alert());
		// The three entries minus the two for user 1 leave one.
		assertEquals(1, MyGlobalApp.mImprintSearchHistoryList.size());
		assertEquals("dentist", MyGlobalApp.mImprintSearchHistoryList.get(0).getWord());

		// edit the profile: the form shows the account over the blurred home picture
		click(settings, R.id.user_edit_button);
		EditProfileActivity profile = mStart.runUntil(EditProfileActivity.class);
		assertEquals("jane", text(profile, R.id.profile_username_textfield));
		assertEquals("Jane Demo", text(profile, R.id.display_name_textfield));
		assertEquals("jane@example.com", text(profile, R.id.profile_email_textfield));
		ImageView photo = profile.findViewById(R.id.imageViewBa);
		// The blurred home picture arrives asynchronously, so the test waits until the image view
		// holds a bitmap.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		type(profile, R.id.display_name_textfield, "Jane Q. Demo");
		click(profile, R.id.save_button);
		assertEquals("Update Success!", alert());
		// The new display name is read back from the server, which proves the edit was sent; the
		// password is the account's current one.
		assertEquals("Jane Q. Demo", serverLogin("jane", "Demo1234").getJSONObject("user").getString("displayname"));
		// Back returns to the same settings container, which the next assertion checks.
		click(profile, R.id.StickybackButton);

		// delete the account, confirmed in the alert
		assertEquals(settings, mStart.runUntil(MainContainerActivity.class));
		click(settings, R.id.user_delete_button);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete Me", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// This confirm dialog is pressed directly, so it is recorded as mLastAlert; otherwise
		// alert() could take it for the result message.
		mLastAlert = confirm;
		AppStart.press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("The user has been deleted successfully!", alert());
		assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
		// With no user logged in, the settings screen hides the account block.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_user_container).getVisibility());
		// The server now refuses the old credentials and answers status 0.
		assertEquals(0, serverLogin("jane", "Demo1234").getInt("status"));
	}

	@Test
	public void theLoginScreensCheckWhatTheUserTypesAndWhatTheServerAnswers() {
		LoginActivity login = mStart.launch().runUntil(LoginActivity.class);
		// the privacy policy must be accepted first
		click(login, R.id.login_signin_button);
		// Without the terms box, the sign-in button answers with this alert instead of opening the
		// form.
		assertEquals("Check the Privacy Policy of use", alert());
		click(login, R.id.cbLoginVerifyTerm);
		click(login, R.id.login_signin_button);
		// Empty fields are turned away with an alert before the password rule is checked.
		click(login, R.id.signin_button);
		assertEquals("User name/Email is empty", alert());
		// the app's password rule (8 characters of 3 kinds), then the server's check
		type(login, R.id.signin_email_textfield, "jane@example.com");
		// "demo1234" has 8 characters of only 2 kinds, lowercase and digits, so the app's rule
		// rejects it.
		type(login, R.id.signin_password_textfield, "demo1234");
		click(login, R.id.signin_button);
		assertTrue(alert().startsWith("The password should have at least 8 characters"));
		// "Wrong-Pass1" has upper and lower case, a digit and a symbol, so it passes the app's
		// rule and the server's check decides.
		type(login, R.id.signin_password_textfield, "Wrong-Pass1");
		click(login, R.id.signin_button);
		assertEquals("The email address or password is not correct.", alert());

		// forgotten password: no email, and an email of no account
		click(login, R.id.forgotPassword_textview);
		ForgotPasswordActivity forgot = mStart.runUntil(ForgotPasswordActivity.class);
		// An empty email is refused with an alert before anything is sent.
		click(forgot, R.id.send_button);
		assertEquals("Email is empty", alert());
		type(forgot, R.id.signin_email_textfield, "nobody@example.com");
		click(forgot, R.id.send_button);
		assertEquals("No account uses this email address.", alert());
		click(forgot, R.id.StickybackButton);
		assertEquals(login, mStart.runUntil(LoginActivity.class));

		// sign-up: passwords that differ, then an email that has an account
		click(login, R.id.login_back);
		// The email button is clicked after going back from the sign-in form.
		click(login, R.id.login_email_button);
		type(login, R.id.signup_username_textfield, "janet");
		type(login, R.id.signup_email_textfield, "jane@example.com");
		type(login, R.id.signup_password_textfield, "Welcome-2026");
		type(login, R.id.signup_confirmpassword_textfield, "Welcome-2025");
		// The two passwords differ only in their last digit.
		click(login, R.id.signup_button);
		assertEquals("Password does not match the confirm password", alert());
		type(login, R.id.signup_confirmpassword_textfield, "Welcome-2026");
		click(login, R.id.signup_button);
		// The user name "janet" is new, but the email already has an account, so the sign-up is
		// refused.
		assertEquals("An account with this user name or email address already exists.", alert());

		// no network
		AppStart.stopServer();
		click(login, R.id.login_back);
		click(login, R.id.login_signin_button);
		// The sign-in fails with a generic Login Error and leaves no user logged in.
		click(login, R.id.signin_button);
		assertEquals("Login Error", alert());
		assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
	}

	// --- helpers ---

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The click fails, naming the view's resource, when the view is not shown, so a test
		// cannot click what a user could not see.
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
		view.performClick();
		// Idling the main looper runs what the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The text is set without idling the looper; the next click sends it.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the next alert, reads its message and presses its first button, as the user does. */
	private String alert() {
		// Only a showing AlertDialog that differs from the last one answered counts, so a dialog
		// that is still the latest is not read a second time.
		waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest instanceof AlertDialog && latest != mLastAlert && latest.isShowing();
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		mLastAlert = dialog;
		// The message is read through the platform's standard message view id.
		TextView message = dialog.findViewById(android.R.id.message);
		String text = message.getText().toString();
		// Pressing the positive button dismisses the dialog before the test continues.
		AppStart.press(dialog, AlertDialog.BUTTON_POSITIVE);
		return text;
	}

	private static int drawerPosition(String item) {
		// Positions come from the item names in mDrawerItems, not from the shown labels; a missing
		// name gives -1 and fails with that name.
		int position = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(item);
		assertTrue("no drawer row " + item, position >= 0);
		return position;
	}

	/** The label the drawer shows on the row of this item. */
	private static String drawerLabel(Activity activity, String item) {
		ListView list = activity.findViewById(R.id.drawer_listView);
		// A new row is built at that position with no recycled view, so it carries the current
		// label.
		View row = list.getAdapter().getView(drawerPosition(item), null, list);
		return ((TextView) row.findViewById(R.id.iDrawerItemLabel)).getText().toString();
	}

	private static void clickDrawer(Activity activity, String item) {
		ListView list = activity.findViewById(R.id.drawer_listView);
		int position = drawerPosition(item);
		// A null view is passed; the list's item click listener gets the position and the
		// adapter's id for it.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** The drawer's Log In, with the privacy policy accepted. */
	private MainContainerActivity openLogin(MainActivity home) {
		// This is the drawer's Log In, used while logged out.
		clickDrawer(home, "Log In");
		MainContainerActivity container = mStart.runUntil(MainContainerActivity.class);
		// The skip button is hidden here, unlike on the first start's login screen.
		assertEquals(View.GONE, container.findViewById(R.id.login_skip_button).getVisibility());
		click(container, R.id.cbLoginVerifyTerm);
		return container;
	}

	private MainContainerActivity openSettings(MainActivity home) {
		clickDrawer(home, "Settings");
		return mStart.runUntil(MainContainerActivity.class);
	}

	/**
	 * This is the account the settings test sets before the start; its name, display name and
	 * email are the values the profile form must show.
	 */
	private static GlobalLoginUser jane() {
		GlobalLoginUser user = new GlobalLoginUser();
		user.setUserID(1);
		user.setName("jane");
		user.setDisplayName("Jane Demo");
		user.setEmail("jane@example.com");
		user.setLoginToken("token-user-1");
		return user;
	}

	/**
	 * The three fields are compared one by one, so a failure names the one that differs.
	 */
	private static void assertUser(int userId, String displayName, String email) {
		assertEquals(userId, MyGlobalApp.mLoginGlobalUser.getUserID());
		assertEquals(displayName, MyGlobalApp.mLoginGlobalUser.getDisplayName());
		assertEquals(email, MyGlobalApp.mLoginGlobalUser.getEmail());
	}

	/** What the server's sign-on answers for this user name and password (what it has stored). */
	private static JSONObject serverLogin(String username, String password) throws Exception {
		// The user name and password go into the query as they are, so callers pass values that
		// need no URL escaping, as "jane" and "Demo1234" do.
		return new JSONObject(AppStart.get("https://accounts.directory.example/api/sso/user.php?action=login&username=" + username + "&password=" + password));
	}
}
