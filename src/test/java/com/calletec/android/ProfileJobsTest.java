/*
 * Robolectric tests that reach a business profile the way a user does and then check what each of
 * its controls does. openProfile walks from the home grid to a category's result list and then to
 * the business's row, and it waits on the shared AppStart until each screen has loaded. The tests
 * then tap views and inspect the intents started, the alert dialogs shown, the rows written to an
 * in-memory contacts provider and the claims the local server records. nextStarted and allow act
 * for the system: they hand over the next started activity and answer permission requests. The
 * last test writes banner and coupon lists to a parcel and reads them back.
 */
package com.calletec.android;

import static com.calletec.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A business's profile, opened as a user opens it (home screen, a category, the business's row
 * of the results), and what the user does from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * JUnit makes a new test-class instance for every test method, so each test gets its own
	 * AppStart.
	 */
	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		// Runs after every test, including a failed one, so the reset is not skipped when a test
		// stops partway.
		mStart.reset();
	}

	@Test
	public void viewsTheProfileOpenedFromTheResults() {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		// Only the last three recorded screens are compared, so any screens that came before the
		// home screen do not affect the check.
		assertEquals(Arrays.asList("MainActivity", "ListMapActivity", "ProfileActivity"),
				mStart.getScreens().subList(mStart.getScreens().size() - 3, mStart.getScreens().size()));
		assertEquals("Casa Ortiz Cocina", text(profile, R.id.imprint_element_title));
		assertEquals("Your Midland neighbors", text(profile, R.id.imprint_slogan));
		assertEquals("432-555-0111", text(profile, R.id.phone_number_textview));
		assertEquals("2101 N Midland Dr", text(profile, R.id.imprint_element_street));
		assertEquals("Midland, TX 79701", text(profile, R.id.imprint_element_city));
		// the details, deals and reviews fragments with the server's data
		List<String> details = texts(profile.findViewById(R.id.imprintProfileDetailFragment));
		assertTrue(details.toString(), details.containsAll(Arrays.asList("Web", "www.casaortizcocina.example",
				"Email", "info@casaortizcocina.example", "Social Media Sites")));
		List<String> deals = texts(profile.findViewById(R.id.imprint_deal_container_layout));
		assertTrue(deals.toString(), deals.contains("Fajitas for two $24"));
		assertEquals("Average Rating: 4.3 of 5.0 (2 reviews)", text(profile, R.id.imprint_rate_average_indicator));
		assertTrue(texts(profile.findViewById(R.id.imprint_reviews_List_layout)).contains("Best fajitas in town"));
	}

	@Test
	public void callsEmailsAndOpensWebsiteSocialDirectionsAndWhatsApp() throws Exception {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		profile.findViewById(R.id.phone_number_textview).performClick();
		// The number shown as 432-555-0111 is dialed as tel:14325550111, with the dashes dropped
		// and a leading 1 added.
		Intent call = nextStarted(profile);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:14325550111", call.getDataString());

		profile.findViewById(R.id.imprintEmailAddress).performClick();
		// The tap starts a chooser, and the actual send intent is the one it wraps in
		// EXTRA_INTENT.
		Intent email = (Intent) nextStarted(profile).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("info@casaortizcocina.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

		profile.findViewById(R.id.imprintWebsite).performClick();
		// Website and social links open in the app's own ImprintWebsiteViewActivity with the
		// address as an extra, and assertPage checks both the target class and the extra.
		assertPage(nextStarted(profile), "www.casaortizcocina.example");
		profile.findViewById(R.id.social_media_site_facebook_relativelayout).performClick();
		assertPage(nextStarted(profile), "http://www.facebook.com/casaortizcocina");
		profile.findViewById(R.id.social_media_site_instagram_relativelayout).performClick();
		assertPage(nextStarted(profile), "http://instagram.com/casaortiz");

		profile.findViewById(R.id.imprintelement_drivingdirections).performClick();
		// Directions go directly to the Maps package: saddr is the current location, and the
		// address ends with the business's coordinates at six decimals (32.022300,-102.097900) and
		// dirflg=d.
		Intent directions = nextStarted(profile);
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
		assertTrue(directions.getDataString(), directions.getDataString().startsWith("http://maps.google.com/maps?saddr=Current%20Location@"));
		assertTrue(directions.getDataString(), directions.getDataString().endsWith("@32.022300,-102.097900&dirflg=d"));
		profile.findViewById(R.id.imprintelement_navigation).performClick();
		assertTrue(nextStarted(profile).getDataString().startsWith("google.navigation:"));

		// WhatsApp: a whatsapp: link on the business's page, with WhatsApp on the phone
		profile.findViewById(R.id.imprintWebsite).performClick();
		// The page is opened again so that its WebViewClient can be tested, and a package named
		// com.whatsapp is installed first so that the page finds WhatsApp on the phone.
		ImprintWebsiteViewActivity page = mStart.runUntil(ImprintWebsiteViewActivity.class);
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(page.getPackageManager()).installPackage(whatsApp);
		WebView web = findWebView(page.getWindow().getDecorView());
		// a page opened from a file (the bundled PDF page) may read no other file or site
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		// A true result means the web view does not load the whatsapp: address itself. Instead the
		// page starts an intent aimed at the WhatsApp package that carries the same URI.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "whatsapp://send?phone=14325550111"));
		Intent chat = nextStarted(page);
		assertEquals("com.whatsapp", chat.getPackage());
		assertEquals("whatsapp://send?phone=14325550111", chat.getDataString());
	}

	@Test
	public void viewsMenusFlyersPdfsAndPhotos() {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		// The accessory icons have no ids of their own, so accessory finds each one by the
		// drawable resource it was created from.
		accessory(profile, R.drawable.profile_menu_icon).performClick();
		Intent menu = nextStarted(profile);
		assertEquals("Menu", menu.getStringExtra("imprintAccessoryTitle"));
		assertEquals(Arrays.asList("https://images.directory.example/sys/menus%2Fmenu-tacos.png"),
				menu.getStringArrayListExtra("WebFileURLList"));

		ViewGroup details = (ViewGroup) profile.findViewById(R.id.imprint_description_layout);
		// image matches pictures by content description, and only among the direct children of the
		// description layout.
		image(details, "Catering menu").performClick();
		Intent pdf = nextStarted(profile);
		assertEquals("PDF", pdf.getStringExtra("imprintAccessoryTitle"));
		// A PDF is shown through the Google Docs viewer with embedded=true, and the PDF's own
		// address is appended to the viewer URL without encoding.
		assertEquals("http://docs.google.com/gview?embedded=true&url=https://images.directory.example/sys/banners%2Fhorizontal.pdf",
				pdf.getStringExtra("imprintAccessoryUrl"));
		image(details, "Taco Tuesday").performClick();
		Intent flyer = nextStarted(profile);
		assertEquals("Menus | Flyers | Brochures", flyer.getStringExtra("imprintAccessoryTitle"));
		// For a flyer, the imprintAccessoryUrl extra holds HTML markup with an img tag, not a bare
		// address.
		assertTrue(flyer.getStringExtra("imprintAccessoryUrl").contains("<img src=\"https://images.directory.example/sys/menus%2Fmenu-tacos.png\""));

		image(details, "Our patio").performClick();
		// The photo also opens the page screen. Its extra is HTML too, and it carries the
		// picture's title as the alt text.
		ImprintWebsiteViewActivity photo = mStart.runUntil(ImprintWebsiteViewActivity.class);
		assertEquals("Photo", photo.getIntent().getStringExtra("imprintAccessoryTitle"));
		assertTrue(photo.getIntent().getStringExtra("imprintAccessoryUrl").contains("alt=\"Our patio\""));
	}

	@Test
	public void watchesTheVideoInTheAppWithoutAYouTubeApp() {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		accessory(profile, R.drawable.profile_video_icon).performClick();

		IntroVideoActivity video = mStart.runUntil(IntroVideoActivity.class);
		assertEquals("PBdir000002", video.getIntent().getStringExtra("VIDEO_ID"));
		assertEquals("https://m.youtube.com/watch?v=PBdir000002",
				shadowOf((WebView) video.findViewById(R.id.introVideoWebView)).getLastLoadedUrl());
	}

	@Test
	public void sharesTheBusinessWithItsAdThroughTheFileProvider() {
		ProfileActivity profile = openProfile("Finance", "First Basin Bank");

		profile.findViewById(R.id.imprintelement_share).performClick();
		// the ad is written to the shared folder once the user allows the storage
		allow(profile, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The tap asks for storage first, and the chooser is started only after allow answers that
		// request. nextStarted skips the permission-request intent that is queued ahead of it.
		Intent chooser = nextStarted(profile);

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals("First Basin Bank", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text starts with the name, street, city line and phone, one per line, and more may
		// follow.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("First Basin Bank\n200 W Texas Ave\nMidland, TX 79701\n432-555-0105"));
		Uri stream = (Uri) share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a FileProvider URI under the shared path, and the PNG behind it must exist
		// under MyGlobalApp.mFilePhysicalDir with a non-zero length.
		assertEquals("content://com.syrodex.www.fileprovider/files/shared/advertisement.png", stream.toString());
		assertTrue(new File(MyGlobalApp.mFilePhysicalDir, "advertisement.png").length() > 0);
	}

	@Test
	public void savesTheBusinessToThePhonesContacts() {
		// Registering the provider under ContactsContract.AUTHORITY before the profile opens
		// routes the app's contact inserts and queries to this in-memory list.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		profile.findViewById(R.id.imprintelement_add_contact).performClick();
		// allow compares the requested permissions as an ordered list, so the profile must ask for
		// write before read.
		allow(profile, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);

		assertEquals("New contact created successfully !", latestAlert());
		assertTrue(contacts.rows.toString(), contacts.has(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Casa Ortiz Cocina"));
		// The phone is saved as "432 555 0111", with spaces, while the profile shows dashes. The
		// postal row joins the street and city line with one space.
		assertTrue(contacts.has(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "432 555 0111"));
		assertTrue(contacts.has(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "2101 N Midland Dr Midland, TX 79701"));
		assertTrue(contacts.has(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "info@casaortizcocina.example"));
		assertTrue(contacts.has(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, "www.casaortizcocina.example"));
	}

	@Test
	public void claimsTheBusiness() throws Exception {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");

		profile.findViewById(R.id.imprint_claim_textview).performClick();
		MainContainerActivity claim = mStart.runUntil(MainContainerActivity.class);
		assertEquals("Claim", claim.getIntent().getStringExtra("DefaultFragmentMode"));
		assertTrue(claim.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentClaimView);
		EditText name = (EditText) claim.findViewById(R.id.claim_name_textfield);
		EditText phone = (EditText) claim.findViewById(R.id.claim_phone_textfield);
		// The claim form comes with the business's phone already filled in from the profile.
		assertEquals("432-555-0111", phone.getText().toString());
		name.setText("Rosa Ortiz");
		((EditText) claim.findViewById(R.id.claim_email_textfield)).setText("rosa@casaortizcocina.example");
		claim.findViewById(R.id.imprint_claim_submit).performClick();

		// The thank-you alert appears only after the server has answered, so the test polls for it
		// instead of asserting at once.
		waitFor(() -> latestAlert() != null && latestAlert().startsWith("Thanks!"));
		assertEquals("Thanks! You'll be contacted soon to complete the verification process.", latestAlert());
		// claims() reads the server's own event log, so these checks cover what was sent,
		// including pubid 1053 for this business.
		JSONObject stored = claims().getJSONObject(0);
		assertEquals("Casa Ortiz Cocina", stored.getString("businessname"));
		assertEquals("432-555-0111", stored.getString("businessphone"));
		assertEquals("Rosa Ortiz", stored.getString("name"));
		assertEquals("rosa@casaortizcocina.example", stored.getString("email"));
		assertEquals("1053", stored.getString("pubid"));
		// OK closes the claim screen
		AppStart.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> claim.isFinishing());
	}

	@Test
	public void claimNeedsNameEmailAndPhone() throws Exception {
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");
		profile.findViewById(R.id.imprint_claim_textview).performClick();
		MainContainerActivity claim = mStart.runUntil(MainContainerActivity.class);

		// the e-mail left empty
		claim.findViewById(R.id.imprint_claim_submit).performClick();

		// Neither name nor e-mail has been typed, and the screen itself rejects the form before
		// sending anything.
		assertEquals("Name, Email or phone is empty", latestAlert());
		// settle gives any request that was started in error time to reach the server, so the zero
		// count below means nothing was sent.
		settle();
		assertEquals(0, claims().length());
	}

	@Test
	public void contactsAndVideoFollowTheirRules() {
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ProfileActivity profile = openProfile("Restaurants", "Casa Ortiz Cocina");
		View addContact = profile.findViewById(R.id.imprintelement_add_contact);

		// the user denies the contacts permission: nothing is saved
		addContact.performClick();
		// The profile asks for the contacts permissions with request code 45. The denial is
		// delivered directly as two DENIED results, one for each permission asked.
		ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
		assertEquals(45, request.requestCode);
		profile.onRequestPermissionsResult(45, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals("You are not allowed to access to contacts", latestAlert());
		assertTrue(contacts.rows.isEmpty());

		// allowed, the business is saved once; a second tap finds it and adds no other
		addContact.performClick();
		// After the first save the provider holds the business's rows. The second tap reaches the
		// provider's query, which pairs names with phones, finds a match and inserts nothing more.
		allow(profile, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
		int saved = contacts.rows.size();
		addContact.performClick();
		assertEquals("This contact has already added before. you cannot add duplicated one !", latestAlert());
		assertEquals(saved, contacts.rows.size());

		// with a YouTube app on the phone the video goes to that app
		Intent youTube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:PBdir000002"));
		// An empty ResolveInfo registered for the vnd.youtube intent makes the package manager
		// report a YouTube handler. The profile then starts that implicit intent, which has no
		// component.
		shadowOf(profile.getPackageManager()).addResolveInfoForIntent(youTube, new android.content.pm.ResolveInfo());
		View videoButton = accessory(profile, R.drawable.profile_video_icon);
		videoButton.performClick();
		Intent app = nextStarted(profile);
		assertEquals("vnd.youtube:PBdir000002", app.getDataString());
		assertNull(app.getComponent());
		// and in the in-app web view when the settings ask for it
		MyGlobalApp.PLAY_YOUTUBE_IN_WEBVIEW = true;
		// With this static application flag set, the same tap opens
		// WebsiteViewWithRotationActivity with an http m.youtube.com address instead of starting
		// the YouTube app.
		videoButton.performClick();
		WebsiteViewWithRotationActivity player = mStart.runUntil(WebsiteViewWithRotationActivity.class);
		assertEquals("http://m.youtube.com/watch?v=PBdir000002", player.getIntent().getStringExtra("imprintAccessoryUrl"));
		WebView web = findWebView(player.getWindow().getDecorView());
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void bannerAndCouponListsKeepTheirIdsThroughAParcel() {
		ImprintBannerList banners = new ImprintBannerList();
		banners.add(new ImprintBanner(5102, "Spring sale", 0, "https://images.directory.example/sys/spring.png", 320, 50, null, "L-7"));
		ImprintCouponList coupons = new ImprintCouponList();
		ImprintCoupon coupon = new ImprintCoupon();
		coupon.setBusinessID(41);
		coupon.setHeadingID(7);
		coupon.setBookID(3);
		coupons.add(coupon);
		Parcel parcel = Parcel.obtain();
		banners.writeToParcel(parcel, 0);
		coupons.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		assertEquals(5102, new ImprintBannerList(parcel).get(0).getBannerID());
		ImprintCoupon back = new ImprintCouponList(parcel).get(0);
		assertEquals(Arrays.asList(41, 7, 3), Arrays.asList(back.getBusinessID(), back.getHeadingID(), back.getBookID()));
		// recycle returns the parcel to Android's pool after use.
		parcel.recycle();
	}

	/** The phone's contacts: keeps the rows the app inserts and answers its phone look-up. */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows are kept in insertion order, and query depends on that order.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		/**
		 * Matches on the MIMETYPE column and on data1, the column that contact names, numbers,
		 * addresses, e-mails and websites use for their main value.
		 */
		boolean has(String mimeType, String value) {
			for (ContentValues row : rows) {
				if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE)) && value.equals(row.getAsString("data1"))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Appends the 1-based count of rows so far, so the third insert returns .../3 and each
			// insert gets its own id.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The selection and its arguments are ignored. The cursor takes the caller's
			// projection, and addRow needs exactly three columns in the order name, number, type.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Each phone row is paired with the nearest name row before it, and a phone inserted
			// before any name is paired with null.
			String name = null;
			for (ContentValues row : rows) {
				String mimeType = row.getAsString(ContactsContract.Data.MIMETYPE);
				if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					name = row.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
				}
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					cursor.addRow(new Object[] {name, row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER), row.get(ContactsContract.CommonDataKinds.Phone.TYPE)});
				}
			}
			return cursor;
		}

		/**
		 * None of the tests needs MIME types, deletes or updates, so these three methods report
		 * that nothing was done.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** From the home screen, the user taps a category and then the row of a business. */
	private ProfileActivity openProfile(String category, String business) {
		// The loops keep the last cell whose label matches. If no label matches, cell stays null
		// and performClick throws.
		MainActivity home = mStart.laterStart();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.homeGridContainer);
		View cell = null;
		for (int row = 0; row < grid.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) grid.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				TextView label = (TextView) cells.getChildAt(i).findViewById(R.id.gridItemLabel);
				if (label != null && label.getText().toString().equals(category)) {
					cell = cells.getChildAt(i);
				}
			}
		}
		cell.performClick();
		// Waits until the list adapter exists and has rows, because the results arrive after the
		// screen has opened.
		ListMapActivity list = mStart.runUntil(ListMapActivity.class, a -> {
			ListView view = (ListView) a.findViewById(R.id.imprint_listView);
			return view.getAdapter() != null && view.getAdapter().getCount() > 0;
		});
		ListView listView = (ListView) list.findViewById(R.id.imprint_listView);
		ListAdapter adapter = listView.getAdapter();
		int position = -1;
		// Keeps the last row with a matching name. If no row matches, position stays -1 and
		// getView fails.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Imprint) adapter.getItem(i)).getName().equals(business)) {
				position = i;
			}
		}
		// A new row view is built for the click, and the row's id is passed as its position.
		listView.performItemClick(adapter.getView(position, null, listView), position, position);
		// The profile counts as ready only once the detail fragment tagged myFragmentDetail is
		// attached and the description layout exists.
		return mStart.runUntil(ProfileActivity.class, a -> a.getSupportFragmentManager().findFragmentByTag("myFragmentDetail") != null
				&& a.findViewById(R.id.imprint_description_layout) != null);
	}

	/**
	 * The real 50 ms sleep lets background threads make progress. idleFor then advances the paused
	 * main looper 50 ms so the callbacks they posted run.
	 */
	private static void settle() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The next activity that the screen starts (another app's or one of this app's). */
	private static Intent nextStarted(Activity activity) {
		// A one-element array holds the result because the lambda cannot assign a local variable.
		// Each poll consumes one queued intent, so permission-request intents are dropped until
		// another intent appears.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction()));
		return started[0];
	}

	/** The user allows what the screen asked for on the system's permission dialog. */
	private static void allow(Activity activity, String... permissions) {
		// Fails unless the last request asked for exactly these permissions in this order. The
		// permissions are then granted to the application, the result the system's dialog would
		// send is delivered, and the looper is settled.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		int[] results = new int[permissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, permissions, results);
		settle();
	}

	private static void assertPage(Intent intent, String url) {
		assertEquals(ImprintWebsiteViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("imprintAccessoryUrl"));
	}

	/**
	 * Returns null only if no dialog has been shown yet. Otherwise it returns the message of the
	 * latest dialog, even one shown earlier.
	 */
	private static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the tree depth first and collects the text of every TextView in child order.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The profile's icon with the given image. */
	private static View accessory(ProfileActivity profile, int drawable) {
		// Compares the resource each icon's drawable was created from and fails with the requested
		// resource id if no icon matches.
		ViewGroup icons = (ViewGroup) profile.findViewById(R.id.imprint_accessory_layout);
		for (int i = 0; i < icons.getChildCount(); i++) {
			ImageView icon = (ImageView) icons.getChildAt(i);
			if (shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable) {
				return icon;
			}
		}
		throw new AssertionError("no icon " + drawable);
	}

	/** The picture with the given title. */
	private static View image(ViewGroup group, String title) {
		// Compares content descriptions with the title and fails with an AssertionError naming it
		// if no child matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (title.equals(group.getChildAt(i).getContentDescription())) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no picture " + title);
	}

	/**
	 * Searches depth first and returns the first WebView found, or null. For a view that is not a
	 * ViewGroup the loop ends at once.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The claims the local server has stored (with its logged events). */
	private static JSONArray claims() throws Exception {
		// Reads LocalServer's private static store by reflection and then the store's events
		// array.
		Field storeField = LocalServer.class.getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(null);
		Field eventsField = store.getClass().getDeclaredField("events");
		eventsField.setAccessible(true);
		JSONArray events = (JSONArray) eventsField.get(store);
		JSONArray claims = new JSONArray();
		// The events are copied while holding the store's monitor, so the copy is consistent with
		// any writer that locks the same object.
		synchronized (store) {
			for (int i = 0; i < events.length(); i++) {
				// optString gives an empty string when an event has no source, so such events are
				// skipped.
				if ("claim".equals(events.getJSONObject(i).optString("source"))) {
					claims.put(events.getJSONObject(i));
				}
			}
		}
		return claims;
	}
}
