/*
 * Plays one remote MP4 in a VideoView hosted inside a right-side menu drawer, under a header bar
 * with home-logo, menu and back controls. onCreate reads string resources to decide whether Google
 * Analytics is on, wires the header buttons, adds a scheme to the URL passed in the launching
 * intent, starts playback and keeps a spinner visible until the player reports it is prepared.
 * onResume sends screen-view events, resizes the header logo and syncs the shared drawer item
 * arrays with the logged-in user's business id before refreshing the drawer list. The back button,
 * the back key and a rightward fling each stop playback before finishing the activity.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Implements the gesture listener so the detector built in onCreate calls back into this
 * activity's onFling and the other gesture methods.
 */
public class VideoViewActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Set true in onCreate only when a usable tracking id resource exists; mTracker stays null
	 * otherwise, which is why every use of mTracker is guarded by this flag.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;

	boolean mIsStickyHeader = false;

	RelativeLayout mStickyHeaderLayout;
	ImageView mSkickyLogoImageView;

	ImageView mStickyDrawermenuToggle;
	ImageView mStickyHeaderSearch;

	private GestureDetector mGestureDetector;

	private RelativeLayout mVideoHeaderView;
	private TextView accessoryTitleTextView;
	private ImageView mBackButton;
	ProgressBar mProgressbar;

	private Handler mInfoPagesDataHandler;

	LinearLayout mBannerBottomPanel;
	LayoutInflater mInfoPagesInflater;

	DrawerListAdapter mDrawerListViewArrayAdapter;
	private ListView mDrawerListView;
	public MenuDrawer mDrawer;

	VideoView videoView;

	String mVideoFileURL;

	MediaController mc;

	String mLanguageCode = "English"; // Replaced by the resource value in onCreate.
	/**
	 * Default kept only when no "encodeCharsetName" string resource is found.
	 */
	private String mEncodeCharsetName = "Latin-1";

	private FirebaseAnalytics mFirebaseAnalytics;

	String mShareMimeType = "image/*";

	/**
	 * Posted from the player's prepared callback through mInfoPagesDataHandler, so the spinner is
	 * hidden on the thread that created the handler in onCreate.
	 */
	final Runnable mResourceFinishLoaded = new Runnable() {
		public void run() {
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape gets a fullscreen window and portrait clears the flag, although the end of
		// onCreate then locks the screen to portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The menu drawer wraps the content view.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false); // Remove the drop shadows on the
												// content view when the menu
												// is
												// visible
		mDrawer.setMenuView(R.layout.menu_drawer); // Set the content view for
													// the drawer menu
		mDrawer.setContentView(R.layout.video_play); // Display the main page
														// content

		mInfoPagesDataHandler = new Handler();

		// The code treats only a positive id as a resource that exists, so a missing
		// "ga_trackingId" leaves analytics off.
		int id = IP_Methods.getResId(VideoViewActivity.this, "string", "ga_trackingId");
		if (id > 0){
				String ga_trackingId =  getApplication().getResources().getString(id);
				// Analytics is enabled only for a non-empty id that differs, ignoring case, from
				// the one literal id compared here.
				if (ga_trackingId != null && ga_trackingId.length() > 0 && (!ga_trackingId.equalsIgnoreCase("UA-00000000-0"))) {
					mEnableGoogleAnalytics = true;
					mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER); // Enable Google Analytics with global app object.
				}		
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(VideoViewActivity.this);

		mLanguageCode = getApplicationContext().getString(R.string.Language); // Access
																				// Language
																				// from
																				// resource.

		mShareMimeType = getResources().getString(IP_Methods.getResId(VideoViewActivity.this, "string", "ShareMimeType"));

		id = IP_Methods.getResId(VideoViewActivity.this, "string", "encodeCharsetName");
		if (id > 0) {
			mEncodeCharsetName = getApplicationContext().getString(id);
		}

		mInfoPagesInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// On API levels above 9 the thread policy is replaced by one that permits every operation.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		// The same adapter object also serves as the item-click listener registered on the next
		// line.
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer); // mDrawerListViewArrayAdapter
																			// will
																			// be
																			// globally
																			// initialized.
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);

		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		// Shown while the video loads; mResourceFinishLoaded hides it once the player is prepared.
		mProgressbar.setVisibility(View.VISIBLE);

		mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel);
		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		// An unparseable color string throws inside parseColor, which is caught so the layout
		// keeps its default background.
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
			try {
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			} catch (Exception e) {
			}
		}

		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);

		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);

		mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Header Logo") 
							.setAction("Click").setLabel("").build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);
				Intent mainIntent = new Intent(VideoViewActivity.this, MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
				// activities above it, this one included, are finished instead of a new copy being
				// stacked.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			}
		});

		// drawer menu.
		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawer.openMenu();
			}
		});

		mBackButton = (ImageView) findViewById(R.id.video_view_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category")
							.setAction("Click").setLabel("Go Back").build());
				}
				
				mProgressbar.setVisibility(View.INVISIBLE);
				// Playback is stopped before finish so the stream does not keep running while the
				// activity is torn down.
				videoView.stopPlayback();
				finish();
			}
		});

		// Precondition: the launching intent must carry a "VideoMp4URLLink" extra; without the
		// extras bundle or that string, this line or the startsWith check below throws a
		// NullPointerException.
		mVideoFileURL = getIntent().getExtras().getString("VideoMp4URLLink");

		if (!mVideoFileURL.startsWith("https://") && !mVideoFileURL.startsWith("http://")) {
			mVideoFileURL = String.format(Locale.getDefault(), "http://%s", mVideoFileURL);
		}

		Log.e("Video Link", mVideoFileURL);
		mGestureDetector = new GestureDetector(this, this);

		mVideoHeaderView = (RelativeLayout) findViewById(R.id.video_headerview);

		if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
			try {
				mVideoHeaderView.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			} catch (Exception e) {
			}
		}
		accessoryTitleTextView = (TextView) findViewById(R.id.videoview_title);
		accessoryTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		videoView = (VideoView) findViewById(R.id.videoViewa);
		// The controller is anchored to the video view so its play, pause and seek bar appear over
		// the player.
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		videoView.setMediaController(mc);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mInfoPagesDataHandler.post(mResourceFinishLoaded);
			}
		});
		videoView.setVideoURI(Uri.parse(mVideoFileURL));
		// VideoView accepts start before preparation finishes and begins playing once the stream
		// is prepared.
		videoView.start();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Disables auto rotation and locks portrait mode.
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop under the same flag, so start and stop reports
		// stay balanced.
		if (mEnableGoogleAnalytics){
			GoogleAnalytics.getInstance(this).reportActivityStart(this); // Google
																			// Analytics
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extra event tracker fires only when a tracking domain has been configured globally.
		if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent event = new LorbelixEvent("appview");
			event.setEventProperty("view", "VideoViewActivity");
			event.setEventProperty("title", "Imprint Website View Activity");
			event.setEventProperty("domain", "listings.example");
			event.setEventProperty("version", "android");
			tracker.trackEvent(event);
		}
		// Runs on every resume so a changed logo setting shows when the user returns to this
		// screen.
		rebrandAppLogo();
		try {
			// Copies into ArrayLists because Arrays.asList returns a fixed-size list that cannot
			// grow or shrink; icons and items are kept index-aligned.
			ArrayList<Integer> imageIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> drawerItems = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

			// For a user with a business id, a blank separator plus "Admin" is appended, e.g.
			// items [Home, Search] with icons [a, b] become [Home, Search, "", Admin] with [a, b,
			// 0, admin icon]. The contains check keeps repeated resumes from adding them twice.
			if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
				if (!drawerItems.contains("Admin")) {
					drawerItems.add("");
					imageIcons.add(0);
					drawerItems.add("Admin");
					imageIcons.add(R.drawable.slide_menu_admin);
					// Writes the grown arrays back to the shared globals that the drawer adapter
					// and other screens read.
					MyGlobalApp.mDrawerItems = drawerItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = imageIcons.toArray(new Integer[0]);
				}
			} else {
				if (drawerItems.contains("Admin")) {
					// Drops the last two entries from both lists, which undoes the two appends
					// above only while "Admin" and its separator are still the final items.
					drawerItems.remove(drawerItems.size() - 1);
					imageIcons.remove(imageIcons.size() - 1);
					drawerItems.remove(drawerItems.size() - 1);
					imageIcons.remove(imageIcons.size() - 1);
					MyGlobalApp.mDrawerItems = drawerItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = imageIcons.toArray(new Integer[0]);
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TwitterWebviewActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
			
			if (mEnableGoogleAnalytics){
				//Set screen name.
				mTracker.setScreenName("VideoViewActivity");	
		
				mTracker.send(new HitBuilders.ScreenViewBuilder().build()); // for screen	
			}

		} catch (Exception ex) {
			// Any failure here, such as a null login user, is printed and skipped, and the drawer
			// list is still refreshed below.
			ex.printStackTrace();
		}
		// Refreshes the drawer list after the shared item arrays may have changed.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mEnableGoogleAnalytics){
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}		
	}

	@Override
	protected void onDestroy() {
		try {
			// Clears temporary files in the shared file directory; any failure is ignored so
			// destruction still completes.
			MyGlobalApp.deleteFilesInDirecory(MyGlobalApp.mFilePhysicalDir); // Make
																				// sure
																				// delete
																				// temp
																				// file
																				// in
																				// the
																				// folder.
		} catch (Exception ex) {
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait is requested again on every configuration change, and the fullscreen flag then
		// follows the current orientation, as in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError ex) {
			// Out-of-memory errors raised while changing window flags are caught, and a garbage
			// collection is requested instead of crashing.
			System.gc();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: playback stops and the activity finishes without reaching
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoView.stopPlayback();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds touch events to the gesture detector, which dispatches to onFling and the other
		// callbacks below.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling whose vertical drift is more than 250 pixels is rejected as too vertical to
			// count as a horizontal swipe.
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				// Swipe too vertical.
				return false;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The minimum swipe distance scales with screen width, e.g. 1080 px wide gives 270 px,
			// and the horizontal speed must also exceed 200 px/s.
			int swipeMinDistance = dm.widthPixels / 4;
			int swipeThresholdVelocity = 200; // determine how fast move is
												// necessary.
			if ((e1.getX() - e2.getX() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
				// onLeft swipe
			} else if ((e2.getX() - e1.getX() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
				// onRight swipe
				if (mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder().setCategory("GestureDetector Category")
							.setAction("onFling").setLabel("Go Back").build());
				}
				// Only the rightward swipe acts, e.g. moving from x=100 to x=500 on a 1080 px
				// screen (400 > 270) stops playback and finishes the activity.
				videoView.stopPlayback();
				finish();
				return true;
			} else if ((e1.getY() - e2.getY() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
				// onUp swipe
			} else if ((e2.getY() - e1.getY() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
				// onDown swipe
			}
		} catch (Exception ex) {
		}
		// Non-matching flings and any exception, such as a null start event, return false so the
		// event counts as unhandled.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Produces text of the form "Android SDK: <level> (<release>)" from the build constants.
	 */
	public String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return "Android SDK: " + sdkVersion + " (" + release + ")";
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: manufacturer "maker" with model "maker M1" gives "Maker M1",
		// while model "M1" gives "Maker M1" by joining the two.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased and the rest is left unchanged; a null or empty
	 * input returns "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public void rebrandAppLogo() {
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
			final DisplayMetrics final_dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(final_dm);
			// Height is the configured logo height in dp scaled by density, e.g. 40 dp at density
			// 2.0 gives 80 px.
			params.height = (int) ((MyGlobalApp.App_Logo_Height) * final_dm.density);
			if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
				// A logo name found in the baked-in image map is loaded from local resources. Its
				// width keeps the bitmap's aspect ratio, e.g. a 300x100 bitmap at 80 px high gets
				// 300*40*2.0/100 = 240 px wide.
				if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {

					Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
							MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					params.width = (int) (mBitmap.getWidth() * (MyGlobalApp.App_Logo_Height)
							* final_dm.density / mBitmap.getHeight());
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				} else {
					// Any other non-empty setting is treated as a source for Glide to load
					// asynchronously, and the callback sets the bitmap and recomputes both
					// dimensions once it arrives.
					Glide.with(VideoViewActivity.this).asBitmap()
							.load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
									mSkickyLogoImageView.setImageBitmap(resource);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView
											.getLayoutParams();
									params.width = (int) (resource.getWidth()
											* (MyGlobalApp.App_Logo_Height) * final_dm.density
											/ resource.getHeight());
									params.height = (int) ((MyGlobalApp.App_Logo_Height) * final_dm.density);
									mSkickyLogoImageView.setLayoutParams(params);
									return;
								}
							});
				}
			} else// Use default logo image
			{
				// With no company image set, the default logo is chosen by the start search
				// location key and sized the same way.
				Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
						MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				params.width = (int) (mBitmap.getWidth() * (MyGlobalApp.App_Logo_Height) * final_dm.density
						/ mBitmap.getHeight());
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			}
			// In the Glide branch only the new height is applied here; the width is set later by
			// the callback.
			mSkickyLogoImageView.setLayoutParams(params);
		} catch (Exception ex) {
			// Failures such as a missing map entry or non-RelativeLayout params are printed, and
			// the logo is left unchanged.
			ex.printStackTrace();
		}
	}
}
