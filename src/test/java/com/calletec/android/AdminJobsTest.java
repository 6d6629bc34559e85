package com.calletec.android;

import static com.calletec.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The drawer's pages, the business admin (coupon statistics, redeeming a customer's deal with the
 * camera scanner) and Exit / Minimize, each from a later start of the app against the local server.
 * Native graphics: the scanner stand-in decodes a real picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminJobsTest {

	private final AppStart mStart = new AppStart();

	@After
	public void tearDown() {
		mStart.reset();
	}

	@Test
	public void drawerPagesShowTheDirectorysTextsAndContactUsWritesToItsEmail() {
		// Added before laterStart, so this start's drawer includes these rows.
		AppStart.addToDrawer("Legal", R.drawable.slide_menu_legal, "Privacy Policy", "Facebook");
		MainActivity home = mStart.laterStart();

		// About Us and Legal: the settings' texts as pages
		assertEquals("The Permian Basin Business Directory lists the businesses, services and government offices of Midland, Odessa and Big Spring.",
				page(home, "About Us"));
		// page() finishes the page, so the home screen is current again before the next drawer
		// click.
		home = mStart.runUntil(MainActivity.class);
		assertEquals("Listings are provided as a public directory. Information may change without notice.", page(home, "Legal"));
		home = mStart.runUntil(MainActivity.class);

		// Contact Us: the settings' contact email, through the email chooser
		clickDrawer(home, "Contact Us");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("help@directory.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("About Mobile App", email.getStringExtra(Intent.EXTRA_SUBJECT));

		// the privacy policy and social pages of a directory whose drawer lists them
		clickDrawer(home, "Privacy Policy");
		ImprintWebsiteViewActivity privacy = mStart.runUntil(ImprintWebsiteViewActivity.class);
		assertEquals("https://www.brightlist.example/corporate/privacy/", privacy.getIntent().getStringExtra("imprintAccessoryUrl"));
		clickDrawer(privacy, "Facebook");
		ImprintWebsiteViewActivity facebook = mStart.runUntil(ImprintWebsiteViewActivity.class);
		// Opening a drawer page from a drawer page finishes the first one.
		assertTrue(privacy.isFinishing());
		assertEquals("https://www.facebook.com/Brightlist", facebook.getIntent().getStringExtra("imprintAccessoryUrl"));
	}

	@Test
	public void businessAdminSeesItsCouponStatisticsAndRedeemsACustomersDeal() throws Exception {
		AdminPanelActivity admin = adminPanel();
		View stats = admin.findViewById(R.id.coupon_stat_container_layout);
		// Seven lines: total, active, inactive, total redeemed, today, this week, this month.
		waitFor(() -> texts(stats).size() == 7);

		// listing 1102's deals: one running, one ended, two redeemed long ago
		assertEquals(Arrays.asList("Total Coupons: 2", "Active: 1", "Inactive: 1", "Total Redeemed: 2", "Today: 0",
				"This week: 0", "This month: 0"), texts(stats));

		// the customer's deal screen shows its QR code (deal 5001 for jane, who has redeemed it
		// once); the camera sees it
		try (InputStream qr = new URL("https://api.dealsdirectory.example/api/ads/index.php?action=qr&pubid=1053&adid=5001&userid=1&deviceid=janes-phone&devicetype=21&key=x").openStream()) {
			// Fetched from the local server, as the customer's deal screen would show it.
			putInFrontOfTheCamera(qr.readAllBytes());
		}
		String answer = redeem(admin);
		// Jane's count goes from 1 to 2 of a limit of 3. The history ends with today's time, which
		// varies, so only the start is compared.
		assertTrue(answer, answer.startsWith("Conventional oil change with filter and 21-point inspection. One per visit.\n"
				+ "User Redemption Count: 2 of 3\n(1 remaining)\nTotal Redeemed: 2\nRedemption History:\n    2025-02-03 10:15:00\n    "));

		// the panel opened again from the drawer counts today's redemption
		clickDrawer(admin, "Admin");
		View again = mStart.runUntil(AdminPanelActivity.class).findViewById(R.id.coupon_stat_container_layout);
		waitFor(() -> texts(again).contains("Today: 1"));
		// Index 3 is the Total Redeemed line: 2 before this redemption, 3 after it.
		assertEquals("Total Redeemed: 3", texts(again).get(3));
	}

	@Test
	public void redeemRefusesCodesThatAreNotThisBusinesssValidCoupons() throws Exception {
		AdminPanelActivity admin = adminPanel();

		// not a deal's code
		putInFrontOfTheCamera(qrCode("https://www.directory.example/"));
		assertEquals("This type of code is not supported.", redeem(admin));
		// another business's deal
		putInFrontOfTheCamera(qrCode("1053|5002|1|janes-phone|1111|0123456789abcdef"));
		assertEquals("you do not have permission to redeem this coupon.", redeem(admin));
		// this business's deal, with a code the server never handed out (or already redeemed)
		putInFrontOfTheCamera(qrCode("1053|5001|1|janes-phone|1102|0123456789abcdef"));
		assertEquals("This coupon code is not valid or has already been redeemed.", redeem(admin));
	}

	@Test
	public void exitFromAnotherScreenEndsTheAppThroughTheHomeScreen() {
		MainActivity home = mStart.laterStart();
		clickDrawer(home, "About Us");
		ImprintWebsiteViewActivity about = mStart.runUntil(ImprintWebsiteViewActivity.class);
		assertEquals("Exit", drawerLabel(about, "Exit"));

		// System.exit would end the test JVM, so the manager turns it into an exception the test
		// catches. checkPermission allows everything else, and the old manager is put back in
		// finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitException(status);
			}
		});
		try {
			clickDrawer(about, "Exit");
			// The home screen ends the app only once it runs again.
			mStart.runUntil(MainActivity.class);
			fail("the app did not end");
		} catch (ExitException e) {
			assertEquals(0, e.mStatus);
		} finally {
			System.setSecurityManager(before);
		}
		// the home screen acted on the flag and ended the process
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The flag is cleared once the home screen has acted on it.
		assertFalse(MyGlobalApp.APPLICATION_FORCE_CLOSE);
	}

	@Test
	public void withDealNotificationsOnExitOnlyMinimizes() {
		// the user opted in to deal notifications on an earlier start
		MyGlobalApp.mHasNotificationPermission = true;
		// Both the flag and its saved form are set, as an earlier start would leave them.
		MyGlobalApp.setDealNotification();
		MainActivity home = mStart.laterStart();

		assertEquals("Minimize", drawerLabel(home, "Exit"));
		clickDrawer(home, "Exit");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
		// Minimizing keeps the app's state, such as the selected airport code.
		assertEquals("MAF", MyGlobalApp.APP_SELECTED_AIRPORT_CODE);
	}

	/** Thrown instead of ending the test's JVM when the app calls System.exit. */
	private static class ExitException extends SecurityException {
		final int mStatus;

		ExitException(int status) {
			mStatus = status;
		}
	}

	/** The business admin of listing 1102 logs in from the drawer and opens its Admin row. */
	private AdminPanelActivity adminPanel() {
		MainActivity home = mStart.laterStart();
		// Before login the drawer has no Admin row.
		assertFalse(Arrays.asList(MyGlobalApp.mDrawerItems).contains("Admin"));
		clickDrawer(home, "Log In");
		MainContainerActivity login = mStart.runUntil(MainContainerActivity.class);
		click(login, R.id.cbLoginVerifyTerm);
		click(login, R.id.login_signin_button);
		// The sign-in field takes a user name as well as an email.
		type(login, R.id.signin_email_textfield, "wadley");
		type(login, R.id.signin_password_textfield, "Owner1234");
		click(login, R.id.signin_button);
		home = mStart.runUntil(MainActivity.class);
		// 1102 is the listing whose statistics and deals these tests check.
		assertEquals(1102, MyGlobalApp.mLoginGlobalUser.getBusinessID());
		clickDrawer(home, "Admin");
		return mStart.runUntil(AdminPanelActivity.class);
	}

	/** The page a drawer row opens, its text as the page's web view loaded it; then Back. */
	private String page(Activity activity, String item) {
		clickDrawer(activity, item);
		ImprintWebsiteViewActivity page = mStart.runUntil(ImprintWebsiteViewActivity.class);
		assertEquals(item, ((TextView) page.findViewById(R.id.websiteview_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.websiteview_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		page.finish();
		// The greedy leading .* makes this the text after the last opening div, up to the last
		// closing div. Example: "<p><div class=a>Hi</div></p>" gives "Hi". With no div, the html
		// is returned whole.
		return html.replaceAll("(?s).*<div[^>]*>(.*)</div>.*", "$1");
	}

	/** The admin taps Redeem, the camera scans; what the panel then says. */
	private static String redeem(AdminPanelActivity admin) {
		// Cleared so that waitFor sees only the alert this redeem raises.
		ShadowAlertDialog.reset();
		click(admin, R.id.couponRedeemButton);
		scan(admin);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(alert).getMessage().toString();
		AppStart.press(alert, AlertDialog.BUTTON_POSITIVE);
		return message;
	}

	/**
	 * The system hands the scan request to the activity that answers its intent (the camera
	 * scanner), and the scanner's result back to the requester.
	 */
	private static void scan(Activity requester) {
		ShadowActivity.IntentForResult request = shadowOf(requester).getNextStartedActivityForResult();
		// Checks the request code the panel starts the scan with.
		assertEquals(49374, request.requestCode);
		// Resolved as the system would resolve it, so the scan intent must be one that
		// CaptureActivity answers.
		ResolveInfo answers = requester.getPackageManager().resolveActivity(request.intent, 0);
		assertNotNull("nothing answers " + request.intent, answers);
		ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(request.intent).setClassName(answers.activityInfo.packageName, answers.activityInfo.name)).setup();
		// The scanner reads the frame and finishes during setup.
		assertTrue(scanner.get().isFinishing());
		// Delivered by hand, because Robolectric does not return activity results by itself.
		shadowOf(requester).receiveResult(request.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A PNG of the QR code of the text. */
	private static byte[] qrCode(String text) throws Exception {
		// Black modules on white, 300 by 300 pixels.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The quality argument is ignored for PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The scanner stand-in's camera frame. */
	private static void putInFrontOfTheCamera(byte[] png) throws Exception {
		// The test's CaptureActivity reads this file as the camera picture, so each write replaces
		// what the next scan sees.
		File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), CaptureActivity.CAMERA_FRAME);
		try (OutputStream out = new FileOutputStream(frame)) {
			out.write(png);
		}
	}

	private static String drawerLabel(Activity activity, String item) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_listView);
		int at = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(item);
		return texts(drawer.getAdapter().getView(at, null, drawer)).get(0);
	}

	private static void clickDrawer(Activity activity, String item) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_listView);
		int at = Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(item);
		// Passes the row's view and uses the position as the id.
		drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The visible texts under a view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them are skipped, and empty texts are not listed.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
