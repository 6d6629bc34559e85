/*
 * Robolectric tests for a business profile's reviews, run against the local server through
 * FavoritesJobsTest's helpers for starting the app, logging in and opening profiles or rows. They
 * cover writing a review with a login, a rating, text and a gallery photo, picture names from
 * content providers, flagging, and the owner's reply, pin and delete. They also cover validation
 * messages and sharing a review on Twitter. Progress is detected by polling mStart.runUntil with a
 * condition, often an entry in AppStart's screen log written as the activity's name followed by
 * alert and the quoted message. returnFrom delivers the result of a screen started for a result,
 * as the system would.
 */
package com.calletec.android;

import static com.calletec.android.FavoritesJobsTest.laterStart;
import static com.calletec.android.FavoritesJobsTest.logIn;
import static com.calletec.android.FavoritesJobsTest.openProfile;
import static com.calletec.android.FavoritesJobsTest.openRow;
import static com.calletec.android.FavoritesJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Reviews, from the launcher against the local server: a business's
 * reviews on its profile, a new review with a rating, text and a photo, the owner's reply, pin
 * and delete, and sharing a review.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	/**
	 * Compared with the screen log as one whole entry, so every character, including the quotes,
	 * has to match.
	 */
	private static final String THANKS = "ProfileActivity: alert \"Thank you for submitting your review! "
			+ "Once it is approved within 24--48 hours, it should be up on the profile page.\"";

	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		mStart.reset();
	}

	@Test
	public void aReviewWithARatingTextAndAPhotoIsStoredAndListed() throws Exception {
		// The seeded reviews are listed in the order the server returns them.
		ProfileActivity profile = openProfile(mStart, laterStart(mStart), "Auto", "Wadley Auto Repair");
		FragmentImprintReviews reviews = reviews(profile);
		assertEquals(Arrays.asList("Slow", "Honest mechanic"), summaries(reviews));

		// the server's settings allow reviews without a login
		reviews.getView().findViewById(R.id.imprint_average_write_review_layout).performClick();
		// The server's settings let this screen open with no user logged in.
		WriteAReviewActivity write = mStart.runUntil(WriteAReviewActivity.class);
		// the user logs in from there, which fills in the name and email
		write.findViewById(R.id.imprint_review_signin).performClick();
		// The login screen comes up in MainContainerActivity. returnFrom hands its result back,
		// and after that the name and e-mail fields hold the account's values.
		MainContainerActivity login = mStart.runUntil(MainContainerActivity.class);
		signIn(login, "jane@example.com", "Demo1234");
		returnFrom(login, WriteAReviewActivity.class);
		assertEquals("jane", text(write.getWindow().getDecorView(), R.id.review_name_textfield));
		assertEquals("jane@example.com", text(write.getWindow().getDecorView(), R.id.review_email_textfield));
		((EditText) write.findViewById(R.id.search_city_textfield)).setText("Midland, TX");
		// The city typed on this screen is what the listed review later shows after the name, as
		// in "jane from Midland, TX on …".
		fill(write, "jane", "Fast oil change", 4, "In and out in twenty minutes.");
		write.findViewById(R.id.cbverifygenuine).performClick();
		// a photo from the gallery, in the second image row (the first one is never shown)
		write.findViewById(R.id.imprint_add_another_Image).performClick();
		write.findViewById(R.id.imprint_choose_file2).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		Intent wanted = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
		assertEquals("image/*", wanted.getType());
		// The gallery's result carries a file URI, so the file's own name appears next to the
		// picture row.
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(write))));
		assertEquals("oil-change.jpg", ((TextView) write.findViewById(R.id.imprint_choose_file_name2)).getText().toString());
		// the screen resumes when the gallery closes, and keeps the review typed
		mStart.resumeTop();
		// Resuming the screen after the gallery closes must not clear the review text typed
		// earlier.
		assertEquals("In and out in twenty minutes.", text(write.getWindow().getDecorView(), R.id.search_review_textfield));

		write.findViewById(R.id.imprint_review_submit).performClick();
		// Submitting finishes the write screen and brings the profile back. The profile is then
		// resumed and the test waits for the thank-you alert in the screen log.
		mStart.runUntil(ProfileActivity.class);
		assertTrue(write.isFinishing());
		profile = (ProfileActivity) mStart.resumeTop();
		mStart.runUntil(ProfileActivity.class, top -> mStart.getScreens().contains(THANKS));

		// the business's profile, opened again, lists it first
		profile.onBackPressed();
		// Going back to the results and opening the same row again reloads the reviews, and the
		// new one comes first.
		ProfileActivity again = openRow(mStart, mStart.runUntil(ListMapActivity.class), "Wadley Auto Repair");
		reviews = reviews(again);
		assertEquals(Arrays.asList("Fast oil change", "Slow", "Honest mechanic"), summaries(reviews));
		View row = row(reviews, "Fast oil change");
		assertEquals("In and out in twenty minutes.", text(row, R.id.review_text));
		assertTrue(text(row, R.id.review_user_name).startsWith("jane from Midland, TX on "));
	}

	@Test
	public void aPictureFromAnAppThatGivesNoFilePathShowsItsName() {
		ProfileActivity profile = openProfile(mStart, laterStart(mStart), "Auto", "Wadley Auto Repair");
		reviews(profile).getView().findViewById(R.id.imprint_average_write_review_layout).performClick();
		WriteAReviewActivity write = mStart.runUntil(WriteAReviewActivity.class);
		// a gallery that no longer has the picture, and a documents app whose rows name no file
		Robolectric.setupContentProvider(ProfileJobsTest.Contacts.class, "gallery.example");
		Robolectric.setupContentProvider(Documents.class, "documents.example");

		// The reused Contacts provider has no rows, so the gallery URI returns an empty cursor and
		// the shown name falls back to "41", the URI's last segment. Documents gives a display
		// name, yet the row shows the decoded last segment, image:42.
		write.findViewById(R.id.imprint_add_another_Image).performClick();
		write.findViewById(R.id.imprint_choose_file2).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/images/41")));
		assertEquals("41", text(write.getWindow().getDecorView(), R.id.imprint_choose_file_name2));
		write.findViewById(R.id.imprint_add_another_Image).performClick();
		write.findViewById(R.id.imprint_choose_file3).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://documents.example/document/image%3A42")));
		assertEquals("image:42", text(write.getWindow().getDecorView(), R.id.imprint_choose_file_name3));
	}

	/** A documents app: its rows give a picture's name, and no file path. */
	public static class Documents extends ProfileJobsTest.Contacts {
		/**
		 * Every query returns a single row with only DISPLAY_NAME, whatever columns were asked
		 * for, so a request for a path column finds nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {"receipt.jpg"});
			return cursor;
		}
	}

	@Test
	public void aFlaggedReviewIsShownFlaggedWhenTheProfileOpensAgain() {
		ProfileActivity profile = openProfile(mStart, laterStart(mStart), "Auto", "Wadley Auto Repair");
		View slow = row(reviews(profile), "Slow");
		assertEquals("Flag", text(slow, R.id.imprint_review_flag));
		slow.findViewById(R.id.imprint_review_flag).performClick();
		// The flag reply is recognized by the start of the alert text in the screen log.
		mStart.runUntil(ProfileActivity.class, top -> mStart.getScreens().stream().anyMatch(s -> s.startsWith("ProfileActivity: alert \"Thank you, we rely on")));
		// The same row view is updated in place after the flag request.
		assertEquals("Flagged", text(slow, R.id.imprint_review_flag));

		profile.onBackPressed();
		// After the profile is opened again the flag comes from the server, and only the flagged
		// review shows it.
		ProfileActivity again = openRow(mStart, mStart.runUntil(ListMapActivity.class), "Wadley Auto Repair");
		assertEquals("Flagged", text(row(reviews(again), "Slow"), R.id.imprint_review_flag));
		assertEquals("Flag", text(row(reviews(again), "Honest mechanic"), R.id.imprint_review_flag));
	}

	@Test
	public void theOwnerSignsInAndRepliesToAReview() {
		ProfileActivity profile = ownersProfile();
		View slow = row(reviews(profile), "Slow");
		assertEquals("Reply as owner", text(slow, R.id.imprint_review_replay_owner));
		slow.findViewById(R.id.imprint_review_replay_owner).performClick();

		// The owner's screen shows its response area only after the server accepts the login.
		OwnerSigninActivity owner = ownerSignIn("wadley", "Owner1234");
		mStart.runUntil(OwnerSigninActivity.class, top -> owner.findViewById(R.id.responseScrollView).getVisibility() == View.VISIBLE);
		((EditText) owner.findViewById(R.id.owner_response_textfield)).setText("Sorry for the wait, the next inspection is on us.");
		owner.findViewById(R.id.btn_response_reply).performClick();

		// After the result is handed back the profile reloads its reviews, and the button turns
		// into "Edit as owner".
		profile = returnFrom(owner, ProfileActivity.class);
		slow = row(reviews(profile), "Slow");
		assertEquals("Edit as owner", text(slow, R.id.imprint_review_replay_owner));
		assertEquals("Sorry for the wait, the next inspection is on us.", text(slow, R.id.review_owner_response_text));
		assertTrue(text(slow, R.id.review_owner_response_date).startsWith("Owner posted this on "));
	}

	@Test
	public void theOwnerSharesAReviewOnTwitter() {
		ProfileActivity profile = ownersProfile();
		row(reviews(profile), "Honest mechanic").findViewById(R.id.imprint_review_share).performClick();
		SocialShareActivity share = mStart.runUntil(SocialShareActivity.class);

		share.findViewById(R.id.share_via_twitter).performClick();
		// peek leaves the intent in the application's queue while its address parts are checked.
		Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("twitter.com", tweet.getData().getHost());
		assertEquals("/intent/tweet", tweet.getData().getPath());
		assertEquals("Check out the review for Wadley Auto Repair", tweet.getData().getQueryParameter("text"));
		// After the browser intent is started, the share screen closes and the profile returns to
		// the top.
		assertTrue(tweet.getData().getQueryParameter("url").startsWith("https://api.sharehub.example/"));
		// the share screen closes behind the browser
		mStart.runUntil(ProfileActivity.class);
	}

	@Test
	public void aReviewNeedsANameTitleRatingTheGenuineCheckAndText() {
		ProfileActivity profile = openProfile(mStart, laterStart(mStart), "Auto", "Wadley Auto Repair");
		FragmentImprintReviews reviews = reviews(profile);
		// a user who runs no business gets no owner options
		assertEquals(View.GONE, row(reviews, "Slow").findViewById(R.id.owner_menu_option_container).getVisibility());
		// The checks below run in order on the screen: a missing title and a rating of zero give
		// the same message, and the genuine box is checked only after both pass.
		reviews.getView().findViewById(R.id.imprint_average_write_review_layout).performClick();
		WriteAReviewActivity write = mStart.runUntil(WriteAReviewActivity.class);

		fill(write, "Pat Driver", "", 4, "In and out.");
		assertEquals("Name or review title or rating star is empty", submit(write));
		fill(write, "Pat Driver", "Fast oil change", 0, "In and out.");
		assertEquals("Name or review title or rating star is empty", submit(write));
		fill(write, "Pat Driver", "Fast oil change", 4, "In and out.");
		assertEquals("You must verify that this review is genuine!", submit(write));
		// the server refuses a review without text
		write.findViewById(R.id.cbverifygenuine).performClick();
		// With the box ticked the form passes the screen's checks, and the server's refusal
		// arrives as an alert titled Review Error.
		fill(write, "Pat Driver", "Fast oil change", 4, "");
		write.findViewById(R.id.imprint_review_submit).performClick();
		mStart.runUntil(WriteAReviewActivity.class, top -> mStart.getScreens().contains("WriteAReviewActivity: alert \"Please write a review.\""));
		assertEquals("Review Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theOwnerSignInChecksItsFieldsAndTheOwnerPinsAndDeletesResponses() {
		ProfileActivity profile = ownersProfile();
		row(reviews(profile), "Honest mechanic").findViewById(R.id.imprint_review_replay_owner).performClick();
		OwnerSigninActivity owner = mStart.runUntil(OwnerSigninActivity.class);
		// The response field opens holding the reply already stored for this review.
		assertEquals("Thank you Lee, see you at your next oil change!",
				((EditText) owner.findViewById(R.id.owner_response_textfield)).getText().toString());

		assertEquals("User name cannot be empty.", ownerLogIn(owner, "", "Owner1234"));
		assertEquals("The password should have at least 8 characters, and the password must include at least 3 out of the 4 "
				+ "categories of characters (upper-case letters, lower-case letters, numbers, and special characters)",
				ownerLogIn(owner, "wadley", "owner"));
		// the server refuses a wrong password
		ownerLogIn(owner, "wadley", "Wrong1234");
		// Unlike the checks above, the wrong-password alert comes after the server answers, so it
		// is awaited in the screen log.
		mStart.runUntil(OwnerSigninActivity.class, top -> mStart.getScreens().contains(
				"OwnerSigninActivity: alert \"The user name or password is not correct.\""));
		ownerLogIn(owner, "wadley", "Owner1234");
		mStart.runUntil(OwnerSigninActivity.class, top -> owner.findViewById(R.id.responseScrollView).getVisibility() == View.VISIBLE);
		((EditText) owner.findViewById(R.id.owner_response_textfield)).setText(" ");
		// A reply of only a space is rejected as empty.
		owner.findViewById(R.id.btn_response_reply).performClick();
		assertEquals("Response cannot be empty.", message());

		// pinned: the review moves to the top
		owner.findViewById(R.id.btn_response_top_review).performClick();
		// Pinning returns to the profile, and the pinned review moves above the one that used to
		// lead.
		profile = returnFrom(owner, ProfileActivity.class);
		FragmentImprintReviews reviews = reviews(profile);
		assertEquals(Arrays.asList("Honest mechanic", "Slow"), summaries(reviews));

		// the owner stays signed in for this business; the response is deleted after a confirmation
		row(reviews, "Honest mechanic").findViewById(R.id.imprint_review_replay_owner).performClick();
		// The owner's sign-in is kept for this business, so the screen opens straight to the
		// response area.
		OwnerSigninActivity again = mStart.runUntil(OwnerSigninActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.responseScrollView).getVisibility());
		again.findViewById(R.id.btn_response_delete).performClick();
		profile = returnFrom(again, ProfileActivity.class);
		// The confirmation alert appears in the screen log before the profile comes back, and
		// after the deletion the reply container is hidden.
		assertTrue(mStart.getScreens().contains("OwnerSigninActivity: alert \"Are you sure to delete this response?\""));
		View honest = row(reviews(profile), "Honest mechanic");
		assertEquals("Reply as owner", text(honest, R.id.imprint_review_replay_owner));
		assertEquals(View.GONE, honest.findViewById(R.id.owner_response_container).getVisibility());
	}

	/** The business admin logs in to the app and opens the profile of the business he runs. */
	private ProfileActivity ownersProfile() {
		// Logging in with the business admin's account makes the owner options appear on that
		// business's reviews.
		MainActivity home = logIn(mStart, laterStart(mStart), "wadley", "Owner1234");
		return openProfile(mStart, home, "Auto", "Wadley Auto Repair");
	}

	/** Signs in on the owner's screen now on top. */
	private OwnerSigninActivity ownerSignIn(String name, String password) {
		// Waits for the owner's screen to be on top before typing into it.
		OwnerSigninActivity owner = mStart.runUntil(OwnerSigninActivity.class);
		ownerLogIn(owner, name, password);
		return owner;
	}

	/** Taps the owner's login with these values; returns the message of the alert it shows at once, if any. */
	private String ownerLogIn(OwnerSigninActivity owner, String name, String password) {
		((EditText) owner.findViewById(R.id.owner_username_textfield)).setText(name);
		((EditText) owner.findViewById(R.id.owner_password_textfield)).setText(password);
		// If the tap shows no new alert, message returns the previous dialog's text, so callers
		// rely on the result only where the alert appears at once.
		owner.findViewById(R.id.imprint_owner_login).performClick();
		return message();
	}

	/**
	 * Waits for the screen to close and hands its result to the screen that started it for one
	 * (the owner's 8901, the login's 7890), as the system does.
	 */
	private <T extends Activity> T returnFrom(Activity finished, Class<T> caller) {
		// Once the caller is back on top, the finished screen's own intent identifies which
		// request for a result to answer with the code and data it set.
		T top = mStart.runUntil(caller);
		assertTrue(finished.isFinishing());
		shadowOf(top).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return top;
	}

	/**
	 * Returns null when no dialog has been shown yet.
	 */
	private static String message() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == null ? null : shadowOf(latest).getMessage().toString();
	}

	/**
	 * A rating of 0 leaves the stars empty, which the screen treats as no rating.
	 */
	private static void fill(WriteAReviewActivity write, String name, String subject, int stars, String review) {
		((EditText) write.findViewById(R.id.review_name_textfield)).setText(name);
		((EditText) write.findViewById(R.id.review_subject_textfield)).setText(subject);
		((RatingBar) write.findViewById(R.id.imprint_ratingbar)).setRating(stars);
		((EditText) write.findViewById(R.id.search_review_textfield)).setText(review);
	}

	/** Taps submit and returns the message of the alert it shows. */
	private static String submit(WriteAReviewActivity write) {
		write.findViewById(R.id.imprint_review_submit).performClick();
		return message();
	}

	/** A picture in the app's cache, as the gallery hands it over. */
	private static File photo(Activity activity) throws Exception {
		// Writes a solid 64×48 bitmap as JPEG at quality 90 into the cache directory, under the
		// name that the picture row is later expected to show.
		File file = new File(activity.getCacheDir(), "oil-change.jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The profile's review fragment, once the profile has loaded its reviews. */
	private FragmentImprintReviews reviews(ProfileActivity profile) {
		// Waits until the fragment tagged myFragmentReview has a view, because the reviews load
		// after the profile itself.
		mStart.runUntil(ProfileActivity.class, top -> profile.getSupportFragmentManager().findFragmentByTag("myFragmentReview") != null
				&& profile.getSupportFragmentManager().findFragmentByTag("myFragmentReview").getView() != null);
		return (FragmentImprintReviews) profile.getSupportFragmentManager().findFragmentByTag("myFragmentReview");
	}

	/**
	 * Reads the summary of each listed review in on-screen order.
	 */
	private static List<String> summaries(FragmentImprintReviews reviews) {
		ViewGroup rows = reviews.getView().findViewById(R.id.imprint_reviews_List_layout);
		List<String> summaries = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			summaries.add(text(rows.getChildAt(i), R.id.review_summary));
		}
		return summaries;
	}

	/**
	 * Finds the row by its summary. If none matches, indexOf gives -1 and getChildAt returns null.
	 */
	private static View row(FragmentImprintReviews reviews, String summary) {
		ViewGroup rows = reviews.getView().findViewById(R.id.imprint_reviews_List_layout);
		return rows.getChildAt(summaries(reviews).indexOf(summary));
	}

	/**
	 * Looks the id up inside the given view only, so rows with the same ids do not get mixed up.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
