package com.calletec.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Starts the app for a test as a user starts it: the local server is up, the device has its
 * location services on at a city of the server's data set, the launcher activity is launched
 * through its MAIN/LAUNCHER intent, and the app then runs as on a device. The main looper runs in
 * step with the wall clock, started services run as the system runs them, started activities of
 * the app are created and resumed, finished ones are stopped, and the user answers what the start
 * asks: "allow" for the location permission, OK for a plain alert, "I Accept" for the GDPR alert
 * and the close button of the about popup.
 *
 * MyGlobalApp keeps its state in static fields, which outlive a test in the same JVM: they are
 * saved when an AppStart is made and put back by reset(), which a test calls when it is done;
 * reset() also stops the local server, which LocalServer can only do in the Robolectric sandbox
 * (class loader) that started it.
 */
public class AppStart {

	/** Midland, TX, the first city of the local server's data (stubs/localserver/data/places.json). */
	public static final double LATITUDE = 31.9973;
	public static final double LONGITUDE = -102.0779;

	/** How long run waits for the expected screen. */
	public static final long TIMEOUT_MILLIS = 30000;

	/** One step of the wall clock and of the main looper's clock. */
	private static final long STEP_MILLIS = 50;

	/** How long the user looks at the system's permission dialog before tapping "allow". */
	private static final long READING_MILLIS = 500;

	/** One frame of the display. */
	private static final long FRAME_MILLIS = 17;

	/** Told of each screen the start shows, before the user acts on it. */
	public interface ScreenListener {
		/** dialog is null for an activity's own screen. */
		void onScreen(String name, Activity activity, Dialog dialog);
	}

	private final Application mApplication = RuntimeEnvironment.getApplication();
	private final Map<Field, Object> mSavedGlobals = new HashMap<Field, Object>();
	private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ServiceController<? extends Service>> mServices = new ArrayList<ServiceController<? extends Service>>();
	/**
	 * Keyed by identity, so dialogs that are equal but different objects are each answered.
	 */
	private final Map<Dialog, Boolean> mSeenDialogs = new IdentityHashMap<Dialog, Boolean>();
	private final List<String> mScreens = new ArrayList<String>();
	private ScreenListener mListener;
	private int mStartId = 0;
	private boolean mLocationSent = false;
	private ShadowActivity.PermissionsRequest mSeenRequest;
	private long mSeenRequestAt;
	private ShadowActivity.PermissionsRequest mAnsweredRequest;

	static {
		// On a device URL.getContent() of an image is the response's stream, as BitmapManager
		// reads it; the JVM's own handler would make a desktop image object of it.
		try {
			// Null for any other type leaves it to the JVM's own handlers. The JVM allows the
			// factory to be set once; a second call throws an Error, caught below.
			URLConnection.setContentHandlerFactory(mimeType -> mimeType == null || !mimeType.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// the factory is set once per JVM, by the first class loader that loads this class
		}
	}

	/** Saves MyGlobalApp's static state, starts the local server and turns location on. */
	public AppStart() {
		for (Field field : MyGlobalApp.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Only static, non-final fields are saved; Field.set on a static final field throws
			// IllegalAccessException, so reset would fail on one.
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				try {
					field.setAccessible(true);
					// The saved value is the field's reference, so reset restores it only when the
					// field was given a new object, as addToDrawer does with new arrays; a change
					// made inside the same object stays.
					mSavedGlobals.put(field, field.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		LocalServer.start();

		// The main looper's clock follows the wall clock (see run). Robolectric would otherwise move
		// it on by a frame whenever a view asks for one, and a running animation (the splash
		// screen's spinner) would then spend the splash screen's brand time in a moment.
		ShadowChoreographer.setPaused(true);

		LocationManager locationManager = (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocationManager = shadowOf(locationManager);
		shadowLocationManager.setLocationEnabled(true);
		shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowLocationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER));
		shadowLocationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Puts MyGlobalApp's static state back as it was when this AppStart was made, and stops the
	 * local server, so the next test starts it afresh with the data set as shipped.
	 */
	public void reset() {
		// Stopped before the fields are put back, and from the sandbox that started it.
		LocalServer.stop();
		for (Map.Entry<Field, Object> entry : mSavedGlobals.entrySet()) {
			try {
				entry.getKey().set(null, entry.getValue());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Stops the local server: the app's servers no longer answer. Fails when the server was
	 * started in another Robolectric sandbox (another class loader), which this one cannot stop.
	 */
	public static void stopServer() {
		LocalServer.stop();
		// The server counts as stopped when a connection fails within 1000 ms; a connection that
		// succeeds means something still answers there.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(InetAddress.getByName("search.directory.example"), 443), 1000);
		} catch (IOException e) {
			return;
		}
		throw new AssertionError("the local server still answers: another sandbox started it and did not stop it");
	}

	public AppStart setScreenListener(ScreenListener listener) {
		mListener = listener;
		return this;
	}

	/** The screens passed so far, in order: activity names, and "Activity: dialog" for dialogs. */
	public List<String> getScreens() {
		// This is the live list, which grows as the start goes on.
		return mScreens;
	}

	/** The user allowed the location permission on an earlier start. */
	public AppStart grantLocationPermission() {
		shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return this;
	}

	/**
	 * A later start: an earlier one showed the login screen, which the server's data asks for once
	 * (logininterval -1), and the user allowed the location there. Returns the home screen.
	 */
	public MainActivity laterStart() {
		// Set before launch so that the start reads these values.
		MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS = 0;
		MyGlobalApp.setLoginInterval();
		return grantLocationPermission().launch().runUntil(MainActivity.class);
	}

	/** Launches the activity that answers the app's MAIN/LAUNCHER intent, as the home screen does. */
	public AppStart launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(mApplication.getPackageName());
		List<ResolveInfo> found = mApplication.getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one activity must answer; with none or several, the app's start would be
		// ambiguous.
		if (found.size() != 1) {
			throw new AssertionError(found.size() + " activities answer the launcher intent of " + mApplication.getPackageName());
		}
		ResolveInfo info = found.get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The flags the home screen's launcher gives the intent.
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		open(launcher);
		return this;
	}

	/**
	 * Lets the app run until an activity of the given class is resumed on top, and returns it.
	 * Fails after TIMEOUT_MILLIS with the screens passed.
	 */
	public <T extends Activity> T runUntil(Class<T> expected) {
		return expected.cast(run(activity -> expected.isInstance(activity), expected.getSimpleName()));
	}

	/**
	 * Lets the app run until an activity of the given class is resumed on top and the condition
	 * holds for it, and returns it. Fails after TIMEOUT_MILLIS with the screens passed.
	 */
	public <T extends Activity> T runUntil(Class<T> expected, Predicate<T> condition) {
		return expected.cast(run(activity -> expected.isInstance(activity) && condition.test(expected.cast(activity)),
				expected.getSimpleName() + " in the state expected"));
	}

	/** Lets the app run until an activity of another class than the given one is on top. */
	public Activity runPast(Class<? extends Activity> left) {
		return run(activity -> !left.isInstance(activity), "screen after " + left.getSimpleName());
	}

	private Activity run(Predicate<Activity> expected, String description) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			// Runs the messages already due before the checks below look at the app's state.
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			answerPermissionRequest();
			sendLocation();
			answerDialogs();
			openStartedActivities();
			Activity top = top();
			// Returns only once no started activity waits to be opened and the top is not
			// finishing, so the caller never gets an activity that the next step would cover or
			// destroy.
			if (top != null && expected.test(top) && !top.isFinishing() && shadowOf(mApplication).peekNextStartedActivity() == null) {
				return top;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + description + " after " + TIMEOUT_MILLIS + " ms; screens passed: "
						+ mScreens + "; on top: " + (top == null ? "none" : top.getClass().getSimpleName()));
			}
			try {
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// The looper's clock moves by the same STEP_MILLIS the thread just slept, which keeps
			// it in step with the wall clock; delayed messages run when a device would run them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
		}
	}

	/** The body of a GET of the URL, as the local server answers it. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Lets the main looper run, its clock in step with the wall clock, until the condition holds;
	 * unlike runUntil it answers, opens and runs nothing of the app. Fails after TIMEOUT_MILLIS.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the condition did not hold after " + TIMEOUT_MILLIS + " ms");
			}
			try {
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
		}
	}

	/**
	 * Adds rows that this app's drawer list does not have, though the drawer handles them, before
	 * one of its rows, as a directory's list that has them would; called before the start.
	 */
	public static void addToDrawer(String before, int icon, String... rows) {
		List<String> items = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
		List<Integer> icons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
		for (String row : rows) {
			// Each row is put at the current index of before, which pushes before one place on, so
			// rows keep their given order: [A, B] with before B and rows X, Y gives [A, X, B],
			// then [A, X, Y, B]. A missing before gives index -1, and add throws
			// IndexOutOfBoundsException.
			int at = items.indexOf(before);
			items.add(at, row);
			icons.add(at, icon);
		}
		MyGlobalApp.mDrawerItems = items.toArray(new String[0]);
		MyGlobalApp.mDrawerImageIcons = icons.toArray(new Integer[0]);
	}

	/** Whether the system runs a service of this class, started and not stopped. */
	public boolean isRunning(Class<? extends Service> service) {
		for (ServiceController<? extends Service> running : mServices) {
			if (service.isInstance(running.get())) {
				return true;
			}
		}
		return false;
	}

	/** The activity on top, or null. */
	public Activity top() {
		// The last controller added is the top of the stack.
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
	}

	/** The user presses a button of an alert dialog. */
	public static void press(Dialog dialog, int whichButton) {
		((AlertDialog) dialog).getButton(whichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the activity's window, and the dialog over it when one is given, into a PNG file
	 * (needs @GraphicsMode(NATIVE)).
	 */
	public static void screenshot(Activity activity, Dialog dialog, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws for a width or height of 0, which a decor view has before its first
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			// A dialog's window is centred over a dimmed activity, as on a device.
			View dialogDecor = dialog.getWindow().getDecorView();
			// Alpha 0x99 is 153 of 255, about 60% black over the activity.
			canvas.drawColor(Color.argb(0x99, 0, 0, 0));
			canvas.save();
			// Centres the dialog: a 1080 px wide bitmap and a 900 px wide dialog give an offset of
			// 90 px.
			canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Location location(String provider) {
		Location location = new Location(provider);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		location.setAccuracy(20f);
		// The fix carries the current wall time and elapsed time and an accuracy, as a device's
		// fixes do, so it counts as fresh.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private void open(Intent intent) {
		Class<? extends Activity> activityClass;
		try {
			// The component is set by launch and checked by openStartedActivities before an intent
			// gets here.
			activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no activity class " + intent.getComponent().getClassName());
		}
		// the activity it covers is paused, and resumed when it is on top again (openStartedActivities)
		if (!mActivities.isEmpty() && !top().isFinishing()) {
			mActivities.get(mActivities.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
		mActivities.add(controller);
		// The lifecycle order of a new activity on a device: create, start, postCreate and then
		// resume.
		controller.create().start().postCreate(null).resume();
		// The screen as its first frame shows it, before the messages queued meanwhile for the main
		// thread (a download's result, say) run: Robolectric's visible() runs them first.
		if (!controller.get().isFinishing()) {
			screen(activityClass.getSimpleName(), controller.get(), null);
		}
		controller.visible().topActivityResumed(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void screen(String name, Activity activity, Dialog dialog) {
		mScreens.add(name);
		if (mListener != null) {
			View decor = activity.getWindow().getDecorView();
			// Only a window that has never been laid out is laid out here over the display; later
			// changes are left to the frames below.
			if (dialog == null && decor.isLayoutRequested()) {
				// a new activity's first frame lays out its window over the whole display
				DisplayMetrics display = activity.getResources().getDisplayMetrics();
				decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, display.widthPixels, display.heightPixels);
			}
			// the display's next frames lay out what has changed, as before a screen is seen
			for (int i = 0; i < 10 && (decor.isLayoutRequested()
					|| (dialog != null && dialog.getWindow().getDecorView().isLayoutRequested())); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			}
			mListener.onScreen(name, activity, dialog);
		}
	}

	/** The system runs each started service: created once, then given each start command. */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(mApplication).getNextStartedService()) != null) {
			String className = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = null;
			for (ServiceController<? extends Service> running : mServices) {
				// Matched by class name, so a second start of a running service goes to the same
				// instance as a start command, and onCreate is not run again.
				if (running.get().getClass().getName().equals(className)) {
					controller = running;
				}
			}
			if (controller == null) {
				try {
					controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError("no service class " + className);
				}
				mServices.add(controller);
			}
			// Start ids count up from 1 within this AppStart, and flags are 0, as for a first
			// delivery.
			controller.withIntent(intent).startCommand(0, ++mStartId);
		}
		// Walked from the end so that a removal does not shift an entry not yet visited.
		for (int i = mServices.size() - 1; i >= 0; i--) {
			if (shadowOf(mServices.get(i).get()).isStoppedBySelf()) {
				mServices.remove(i).destroy();
			}
		}
	}

	/**
	 * The user taps "allow" on the system's permission dialog. The screen reported for it is the
	 * app's window under that dialog, which Robolectric does not draw.
	 */
	private void answerPermissionRequest() {
		Activity top = top();
		if (top == null) {
			return;
		}
		ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
		// Requests are compared by identity, so each request object is answered once even while it
		// stays the last requested one.
		if (request == null || request == mAnsweredRequest) {
			return;
		}
		// the user reads the system's dialog for a moment before the tap
		if (request != mSeenRequest) {
			mSeenRequest = request;
			mSeenRequestAt = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - mSeenRequestAt < READING_MILLIS) {
			return;
		}
		mAnsweredRequest = request;
		StringBuilder names = new StringBuilder();
		for (String permission : request.requestedPermissions) {
			// Only the last part of each name is kept: android.permission.ACCESS_FINE_LOCATION
			// gives ACCESS_FINE_LOCATION.
			names.append(names.length() > 0 ? ", " : "").append(permission.substring(permission.lastIndexOf('.') + 1));
		}
		screen(top.getClass().getSimpleName() + ": permission request " + names, top, null);
		ShadowApplication application = shadowOf(mApplication);
		// Granted before the callback, so a permission check made inside
		// onRequestPermissionsResult sees it granted.
		application.grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Once the app listens for locations, the device finds itself at LATITUDE, LONGITUDE. */
	private void sendLocation() {
		if (mLocationSent) {
			return;
		}
		LocationManager locationManager = (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocationManager = shadowOf(locationManager);
		boolean sent = false;
		// Each provider that has a listener gets its own fix, the network one first.
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			if (!shadowLocationManager.getLocationUpdateListeners(provider).isEmpty()) {
				shadowLocationManager.simulateLocation(location(provider));
				sent = true;
			}
		}
		// Marked sent only when a provider had a listener; until the app registers one, every step
		// tries again.
		mLocationSent = sent;
	}

	/** The user answers each new dialog of the screen on top. */
	private void answerDialogs() {
		// A copy is walked, because a click can show or dismiss dialogs and change the shown list.
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (!dialog.isShowing() || mSeenDialogs.containsKey(dialog)) {
				continue;
			}
			mSeenDialogs.put(dialog, Boolean.TRUE);
			// A dialog made without setOwnerActivity has no owner, and the top activity is taken
			// as its owner.
			Activity owner = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : top();
			String where = owner.getClass().getSimpleName() + ": ";
			// The GDPR and about layouts are checked before AlertDialog, so a dialog that has one
			// of these buttons is answered through it.
			View accept = dialog.findViewById(R.id.i_accept_button);
			View close = dialog.findViewById(R.id.aboutCloseImageView);
			if (accept != null) {
				screen(where + "GDPR alert", owner, dialog);
				accept.performClick();
			} else if (close != null) {
				screen(where + "about popup", owner, dialog);
				close.performClick();
			} else if (dialog instanceof AlertDialog) {
				screen(where + "alert \"" + text(dialog) + "\"", owner, dialog);
				// An alert without a positive button is reported and left showing; being in
				// mSeenDialogs, it is not reported again.
				if (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
					press(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			} else {
				screen(where + dialog.getClass().getSimpleName(), owner, dialog);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The alert's message, or else the first text of its window. */
	private static String text(Dialog dialog) {
		TextView message = dialog.findViewById(android.R.id.message);
		if (message != null && message.getText().length() > 0) {
			return message.getText().toString();
		}
		return firstText(dialog.getWindow().getDecorView());
	}

	private static String firstText(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = firstText(group.getChildAt(i));
				// An empty string means that subtree had no visible text, so the search goes on to
				// the next child.
				if (text.length() > 0) {
					return text;
				}
			}
		}
		return "";
	}

	/**
	 * Each activity of the app that was started is created and resumed on top; an activity that
	 * finished is then stopped and destroyed, as the system does when the next one is shown.
	 */
	private void openStartedActivities() {
		Intent intent;
		while ((intent = shadowOf(mApplication).getNextStartedActivity()) != null) {
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				continue; // the system's permission dialog, answered by answerPermissionRequest
			}
			// Intents for other packages, or with no component, are only recorded; nothing outside
			// the app is opened.
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(mApplication.getPackageName())) {
				mScreens.add("outside the app: " + intent);
				continue;
			}
			open(intent);
		}
		// Walked from the end so that a removal does not shift an entry not yet visited.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = mActivities.get(i);
			if (controller.get().isFinishing()) {
				mActivities.remove(i);
				controller.pause().stop().destroy();
				// i equals the new size only when the removed activity was the top; the one
				// uncovered below is then resumed, unless it is finishing too and will be removed
				// on a later pass of this loop.
				if (i == mActivities.size() && i > 0 && !mActivities.get(i - 1).get().isFinishing()) {
					mActivities.get(i - 1).resume().topActivityResumed(true);
				}
			}
		}
	}

	/**
	 * The activity on top, uncovered by one that finished, is resumed again as the system does:
	 * AppStart itself leaves the activities below the top resumed.
	 */
	public Activity resumeTop() {
		// Needs at least one activity; with none, get throws IndexOutOfBoundsException.
		ActivityController<? extends Activity> controller = mActivities.get(mActivities.size() - 1);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}
