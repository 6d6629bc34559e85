/*
 * Shows one deal passed in through the launching intent's extras and, for deals that carry a QR
 * code, drives its redemption. onCreate wires the drawer, header, back, redeem and save controls.
 * onResume sizes the header logo, syncs the shared drawer items and decides whether a login prompt
 * is needed, then calls initDealInfo to fill the text and start the QR download. The downloaded
 * bitmap is decoded with ZXing, a token is taken from the decoded text, and a background POST is
 * sent with it; a 200 status marks the deal redeemed, and anything else closes the screen. Login
 * results come back through onActivityResult under request code 7890, and the HTTP client the poll
 * creates is shut down in onStop.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Acts as its own gesture listener and view touch listener, so flings on the bare screen and
 * flings that start on the back, redeem and save buttons all feed one GestureDetector.
 */
public class DealRedeemActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener
{
	/**
	 * Sentinel that getCouponPulingInformation returns for any non-200 status or failed request;
	 * makePollingTask treats every result other than the empty string as failure and finishes.
	 */
	public static final String TIME_OUT = "time_out_error";

	public MenuDrawer mDrawer;
	/**
	 * Deal shown on this screen, rebuilt from the intent extras in onCreate; initDealInfo, the
	 * save button and the QR flow all read it, so it must be set before onResume runs.
	 */
	ImprintADDeal currentADCoupon;

	/**
	 * Turned on in onCreate only when a usable tracking id resource exists; every use of mTracker
	 * is guarded by this flag because mTracker stays null otherwise.
	 */
	private boolean mEnableGoogleAnalytics =false;
	private  Tracker mTracker = null;

	TextView mDealRedeemTitle;
	private ImageView mBackButton;

	//sticky header view
	RelativeLayout mDealRedeemHeaderview, mStickyHeaderLayout;
	ImageView mStickyHeaderSearch, mSkickyLogoImageView, mDrawermenuToggle,mStickyDrawermenuToggle;


	private LinearLayout mDealContainerLayout;
	private final Handler mJamaicaDataHandler = new Handler();
	private ListView mDrawerListView;

	LayoutInflater mJamaicaInflater;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	ProgressBar mProgressbar;
	private ScrollView mDealRedeemScrollView;
	private TextView mImprintTitle;

	//redeemed image
	ImageView mImprintRedeemedImage;

	//QR VIew
	private TextView mDealHeadlineTextView;
	private ImageView mDealQRImgView;

	private TextView mDealDescriptionTextView;
	private ImageView mRedeemdealButton, msavuButton;
	private TextView mDealExpirationTextView;
	private TextView mDealDistanceTextView;
	/**
	 * Created fresh by each poll on the background thread and shut down and cleared in onStop, so
	 * a poll still running when the activity stops has its connections closed.
	 */
	DefaultHttpClient mDefHttpClient;

	/**
	 * Set true only when the redemption poll returns the empty-string success result.
	 */
	public boolean isDealRedeemed;

	// Gesture detection
	private GestureDetector mGestureDetector;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The drawer wraps the content, so the deal layout is set through mDrawer.setContentView;
		// every findViewById below needs this layout to be in place first.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.deal_redeem);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// Permits every operation on the calling thread, so StrictMode does not flag disk or
			// network work done on the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mProgressbar = (ProgressBar)findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(ProgressBar.INVISIBLE);
		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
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

		// Only a positive resource id is used; any other value leaves analytics off.
		int t = IP_Methods.getResId(this,"string", "ga_trackingId");
		if ( t > 0)
		{
			String trackingID = this.getApplication().getResources().getString(t);
			// Analytics is enabled only for a non-empty id that differs, ignoring case, from the
			// sentinel compared here.
			if( trackingID != null && trackingID.length() > 0 && !trackingID.equalsIgnoreCase("UA-00000000-0"))
			{
				mEnableGoogleAnalytics = true;
				mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
			}
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		mJamaicaInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create gesture detector for screen
		mGestureDetector = new GestureDetector(this, this);

		Bundle bundle = this.getIntent().getExtras();
		currentADCoupon = ImprintADDeal.fromBundle(bundle);

		mDealRedeemHeaderview = (RelativeLayout)this.findViewById(R.id.refineMenuLayout);

		// Color.parseColor throws on a malformed string; the catch leaves the layout's own
		// background in place, and a null or empty setting skips the attempt.
		if ( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0)
		{
			try
			{
				mDealRedeemHeaderview.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}
			catch(Exception  e)
			{
				//Do nothing
			}
		}
		// Giving the header a click listener makes it clickable, so taps on it are consumed
		// instead of reaching views underneath.
		mDealRedeemHeaderview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});

		mDealRedeemTitle = (TextView) findViewById(R.id.deal_redeem_title);
		mDealRedeemTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mBackButton = (ImageView) findViewById(R.id.deal_redeem_back);


		////////////////////  sticky header//////////
		mStickyHeaderLayout = (RelativeLayout)this.findViewById(R.id.StickyheaderLayout);
		if ( MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0)
		{
			try
			{
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}
			catch(Exception  e)
			{
				//Do nothing
			}
		}

		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);

		mSkickyLogoImageView = (ImageView)this.findViewById(R.id.StickyimageViewLogo);
		// Tapping the logo logs an event when analytics is on and then returns to the main screen.
		mSkickyLogoImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mEnableGoogleAnalytics )
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Header Logo") .setAction("Click") .setLabel("") .build());

				mProgressbar.setVisibility(ProgressBar.INVISIBLE);
				Intent i=new Intent(DealRedeemActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
				// in the task, this one included, instead of stacking a new MainActivity on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		mStickyHeaderSearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		//Open the drawer when we click the menu icon
		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);

		mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDrawer.openMenu();

			}
		});

		mDealContainerLayout = (LinearLayout)this.findViewById(R.id.detail_container_layout);
		mDealRedeemScrollView = (ScrollView) findViewById(R.id.dealRedeemScrollView);
		mImprintTitle = (TextView) findViewById(R.id.imprint_business_title);

		mImprintRedeemedImage = (ImageView) findViewById(R.id.imprint_redeemed_image);
		mDealQRImgView = (ImageView) findViewById(R.id.imprint_redeem_QR_Image);
		mDealHeadlineTextView = (TextView)findViewById(R.id.coupon_headline);
		mDealDescriptionTextView = (TextView)findViewById(R.id.coupon_description);
		mDealExpirationTextView = (TextView)findViewById(R.id.coupon_expiration_date) ;
		mDealDistanceTextView = (TextView) findViewById(R.id.imprint_distance);
		mRedeemdealButton = (ImageView)findViewById(R.id.imprint_redeem_deal_button);
		msavuButton = (ImageView)findViewById(R.id.imprint_save_deal_button);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mEnableGoogleAnalytics  )
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click").setLabel("Go Back").build());

				mProgressbar.setVisibility(ProgressBar.INVISIBLE);
				finish();
			}
		});

		// Touches on the button also go to the gesture detector so a swipe that starts on it can
		// still go back; because onDown returns false the press is not consumed, so a plain tap
		// still reaches the click listener.
		mBackButton.setOnTouchListener(this);

		//redeem deal
		mRedeemdealButton.setOnClickListener(new View.OnClickListener() //redemption
		{
			@Override
			public void onClick(View v)
			{
				if(mEnableGoogleAnalytics  )
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click").setLabel("Redeem Deal").build());

				// isFinishing keeps a dialog from being attached to a window that is being torn
				// down.
				if (! isFinishing() )
				{
					AlertDialog alertDialog2 = new AlertDialog.Builder(DealRedeemActivity.this).create();

					alertDialog2.setMessage("User Account Required");
					alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Cancel closes the screen, since the deal cannot be redeemed without
							// an account.
							finish();
						}

					});
					alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,"Login", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							Intent i=new Intent(DealRedeemActivity.this,MainContainerActivity.class);
							i.putExtra("DefaultFragmentMode","Log In");
							// The result returns to onActivityResult under this same request code,
							// which checks the login and reloads the deal.
							startActivityForResult(i, 7890);
						}
					});
					alertDialog2.show();
				}
			}
		});

		mRedeemdealButton.setOnTouchListener(this);

		// save view button
		msavuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mEnableGoogleAnalytics  )
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click").setLabel("Save Deal").build());


				// Walks backwards so removing an entry does not shift the indexes still to be
				// visited; every earlier copy of this deal saved by the current user is dropped,
				// while copies saved by other users stay.
				for(int i=  MyGlobalApp.mFavoriteImprintCouponList.size()-1; i >=0; i -- )
				{
					FavoriteImprintCoupon item = MyGlobalApp.mFavoriteImprintCouponList.get(i);

					if( item.getCouponID() == currentADCoupon.getCouponID() && item.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID())
					{
						MyGlobalApp.mFavoriteImprintCouponList.remove(i);
					}
				}

				int user_id = MyGlobalApp.mLoginGlobalUser.getUserID();

				// Copies the deal's fields into a favorite tagged with the current user id,
				// storing the fixed values 0.0, 0.0 and an empty string for three of its fields.
				FavoriteImprintCoupon item= new FavoriteImprintCoupon(currentADCoupon.getName(),
						currentADCoupon.getHeading(),currentADCoupon.getPhone(),currentADCoupon.getStreet(),currentADCoupon.getCityState(),
						currentADCoupon.getGeoLocation(), currentADCoupon.getCouponID(),
						currentADCoupon.getCoupontypeID(),currentADCoupon.getHeadline(),currentADCoupon.getDescription(),
						currentADCoupon.getStartDate(), currentADCoupon.getExpireDate(), 0.0, 0.0, "",
						currentADCoupon.getCouponType(), currentADCoupon.isHasQR(),currentADCoupon.getSearchcity(),currentADCoupon.getLastmodified(),
						currentADCoupon.isSponsored(),currentADCoupon.getDistance(),currentADCoupon.getSubLevel(),currentADCoupon.isLoginRequired(),
						currentADCoupon.getRedeemedLevel(), user_id);

				// Inserting at index 0 keeps the latest save first; the whole shared list is then
				// handed to saveFavoriteCouponList.
				MyGlobalApp.mFavoriteImprintCouponList.add(0,item);
				MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);

				if (! isFinishing() )
				{
					AlertDialog alertDialog2 = new AlertDialog.Builder(DealRedeemActivity.this).create();
					alertDialog2.setMessage("Saved successfully!");
					alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}

					});

					alertDialog2.show();
				}
			}
		});

		msavuButton.setOnTouchListener(this);

		// Starts the scroll at the top and locks the screen to portrait; onConfigurationChanged
		// applies the same lock again.
		mDealRedeemScrollView.fullScroll(ScrollView.FOCUS_UP);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		isDealRedeemed = false;

		// The redeemed badge stays hidden until makePollingTask reports success.
		mImprintRedeemedImage.setVisibility(View.GONE);

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Activity reporting is paired: onStart reports the start and onStop reports the stop,
		// both under the same flag.
		if(mEnableGoogleAnalytics  )
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A tracking event for this view is sent on every resume, but only when a tracking domain
		// is configured.
		if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
			//make initial lorbelix tracking

			LorbelixTracker lorbelix = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent event = new LorbelixEvent("appview");
			// You can now set properties for your LorbelixEvent by using the setEventProperty() method
			event.setEventProperty("view", "DealRedeemActivity");
			event.setEventProperty("title", "Deal Redeem Activity");
			event.setEventProperty("domain", "sampleguide.example");
			event.setEventProperty("version", "android");
			lorbelix.trackEvent(event);
		}

		RelativeLayout.LayoutParams logo_params =(RelativeLayout.LayoutParams) this.mSkickyLogoImageView.getLayoutParams();

		DisplayMetrics final_dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(final_dm);

		// Logo height is App_Logo_Height in dp converted to pixels, and the width keeps the
		// bitmap's aspect ratio: a 300x100 bitmap with height 40 at density 2.0 gives 80 px high
		// and 300*40*2/100 = 240 px wide.
		logo_params.height = (int)(MyGlobalApp.App_Logo_Height * final_dm.density);
		if ( MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0 )
		{
			// Images bundled with the app are matched by name first; any other value is loaded
			// through Glide, and onResourceReady applies the same sizing formula later, so until
			// then the view keeps its current width.
			if (  MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE))
			{
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get (MyGlobalApp.SETTING_COMPANY_IMAGE));
				logo_params.width = (int)(bmp.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/bmp.getHeight());
				mSkickyLogoImageView.setImageResource( MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get (MyGlobalApp.SETTING_COMPANY_IMAGE));
			}
			else
			{
				//Glide
				Glide.with(this)
						.asBitmap()
						.load(MyGlobalApp.SETTING_COMPANY_IMAGE)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								mSkickyLogoImageView.setImageBitmap(resource);
								RelativeLayout.LayoutParams logo_params =(RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
								logo_params.width = (int)(resource.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/resource.getHeight());
								logo_params.height = (int)(MyGlobalApp.App_Logo_Height * final_dm.density);
								mSkickyLogoImageView.setLayoutParams(logo_params);
							}
						});
			}
		}
		else
		{
			// Without a configured company image, the default logo for START_SEARCH_LOCATION is
			// used and sized the same way.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get (MyGlobalApp.START_SEARCH_LOCATION));
			logo_params.width = (int)(bmp.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density/bmp.getHeight());
			mSkickyLogoImageView.setImageResource( MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get (MyGlobalApp.START_SEARCH_LOCATION));
		}

		mSkickyLogoImageView.setLayoutParams(logo_params);

		try
		{
			// Copies into ArrayLists because Arrays.asList returns a fixed-size list that cannot
			// grow or shrink.
			ArrayList<Integer> drawerIcons = new ArrayList<Integer>(Arrays.asList (MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> drawerItems = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

			// Business accounts get a blank separator plus an Admin entry appended, and other
			// accounts lose the last two entries while Admin is present; for example [Home,
			// Search] becomes [Home, Search, "", Admin] and back again. The removal relies on
			// those two still being last, and the result is written back to the shared static
			// arrays, so the change outlasts this screen.
			if( MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0)
			{
				if(!drawerItems.contains("Admin"))
				{
					drawerItems.add("");
					drawerIcons.add(0);

					drawerItems.add("Admin");
					drawerIcons.add(R.drawable.slide_menu_admin );

					MyGlobalApp.mDrawerItems = drawerItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons =  drawerIcons.toArray(new Integer[0]);
				}
			}
			else
			{
				if(drawerItems.contains("Admin"))
				{
					drawerItems.remove(drawerItems.size() -1 ) ;
					drawerIcons.remove(drawerIcons.size() -1 );

					drawerItems.remove(drawerItems.size() -1 ) ;
					drawerIcons.remove(drawerIcons.size() -1 );

					MyGlobalApp.mDrawerItems = drawerItems.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons =  drawerIcons.toArray(new Integer[0]);
				}
			}

			//Google Analytics track


			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DealRedeemActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

			if (mEnableGoogleAnalytics )
			{
				mTracker.setScreenName("DealRedeemActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

		}
		catch ( Exception e)
		{
			//may have error  in drawer view, we will not care..
			e.printStackTrace();

		}

		// Refreshes the drawer list because the shared item arrays may have changed above.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();

		// For a QR deal, a logged-in user (id above 0) gets no redeem button because initDealInfo
		// fetches the code right away; a guest sees the button and an immediate login prompt, and
		// the Cancel button there closes the screen.
		if ( currentADCoupon.isHasQR() )
		{
			if( MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
			{
				mRedeemdealButton.setVisibility(View.GONE);
			}
			else
			{
				mRedeemdealButton.setVisibility(View.VISIBLE);

				if (! isFinishing() )
				{
					AlertDialog alertDialog2 = new AlertDialog.Builder(this).create();
					alertDialog2.setMessage("User Account Required");
					alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();

						}
					});
					alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,"Login", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent i=new Intent(DealRedeemActivity.this,MainContainerActivity.class);
							i.putExtra("DefaultFragmentMode","Log In");
							startActivityForResult(i, 7890);
						}
					});


					alertDialog2.show();
				}
			}

		}
		else
		{
			mRedeemdealButton.setVisibility(View.GONE);
		}

		// Runs last so the deal text and the QR request see the login state decided above.
		initDealInfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		// Re-locks portrait and applies the same landscape-only fullscreen rule used in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the login started with 7890 is handled; a RESULT_OK with a positive user id hides
		// the redeem button and reruns initDealInfo, which now fetches the QR code, while a guest
		// result leaves the button visible.
		if (requestCode == 7890 ) {
			// Make sure the request was successful

			if (resultCode == RESULT_OK) {

				if( MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				{
					mRedeemdealButton.setVisibility(View.GONE);
					initDealInfo();

				}
				else
				{
					mRedeemdealButton.setVisibility(View.VISIBLE);

				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onStop() {
        super.onStop();

		 if(mEnableGoogleAnalytics  )
			 GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Shutting down the connection manager closes any connection the last poll left open; the
        // field is cleared so a later stop does not repeat it.
        if( mDefHttpClient != null)
        {
            mDefHttpClient.getConnectionManager().shutdown();
            mDefHttpClient = null;
        }

    }

	/**
	 * Touches that no child view consumes reach the gesture detector, so a fling anywhere on the
	 * screen can close it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return mGestureDetector.onTouchEvent(event);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			// A fling counts only if it drifts at most 250 px vertically, travels more than 120 px
			// horizontally and moves faster than 100 px/s. A rightward fling from x=50 to x=200 at
			// 300 px/s (150 > 120) closes the screen, while the same fling with a 300 px vertical
			// drift is ignored.
			final int SWIPE_MAX_OFF_PATH = 250;
			final int SWIPE_MIN_DISTANCE = 120;
			final int SWIPE_THRESHOLD_VELOCITY = 100;

			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{

			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if(mEnableGoogleAnalytics  )
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("GestureDetector Category")
					.setAction("onFling").setLabel("Go Back").build());
				finish();
				return true;
			}

			if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
			}
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// top to bottom swipe
			}
		}
		catch (Exception e)
		{
			// nothing
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here so it can be logged before finishing; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mEnableGoogleAnalytics  )
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Keycode Category")
				.setAction("Click").setLabel("Go Back").build());
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the detector's verdict, so a fling that onFling handles is consumed and the button's
	 * click does not fire for it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Fills the text views from currentADCoupon and, for a QR deal with a logged-in user, starts
	 * the QR download. The progress bar shown at the start is hidden again before the download
	 * ends, because the task runs asynchronously.
	 */
	protected void initDealInfo()
	{
		mProgressbar.setVisibility(ProgressBar.VISIBLE) ;
		mImprintTitle.setText(currentADCoupon.getName());
		mDealHeadlineTextView.setText(currentADCoupon.getHeadline());
		mDealDescriptionTextView.setText(currentADCoupon.getDescription());
		mDealExpirationTextView.setText(String.format("Expiration date: %s", currentADCoupon.getExpireDate()));

		// A negative distance is left out; otherwise it is shown to one decimal, so 3.26 becomes
		// "3.3 km", using the decimal separator of the default locale.
		if(currentADCoupon.getDistance() >= 0)
			mDealDistanceTextView.setText(String.format("%.1f km", currentADCoupon.getDistance()));

		//load QR image from web
		if( currentADCoupon.isHasQR() && MyGlobalApp.mLoginGlobalUser.getUserID()>0 )
		{
			//Show QR Image view
			mDealQRImgView.setVisibility(View.VISIBLE);
			// task to download qr image, make sure place it in the last
			try {
				String str = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				// The device id is URL-encoded and its "+" signs turned into "%20", since
				// URLEncoder writes spaces as "+"; Locale.US keeps the %d numbers in ASCII digits.
				String dealRedeem = String.format(Locale.US, "%s?action=qr&pubid=%d&adid=%d&userid=%d&deviceid=%s&devicetype=21&key=%s",
						"https://api.dealsdirectory.example/api/ads/index.php", MyGlobalApp.PUB_ID, currentADCoupon.getCouponID(), MyGlobalApp.mLoginGlobalUser.getUserID(), URLEncoder.encode(str, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDealSearchKey);

				new mImageDownloadTask().execute(dealRedeem);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
		{
			mDealQRImgView.setVisibility(View.GONE);
		}

		//after load information, hide the progress bar
		mProgressbar.setVisibility(ProgressBar.GONE);

	}

	/**
	 * Sends the redemption poll off the main thread. An empty-string result, which means status
	 * 200, shows the redeemed badge and sets REFRESH_REDEEM_DEAL, and any other result, TIME_OUT
	 * included, closes the screen.
	 */
	private class makePollingTask extends AsyncTask<String, Void, String>
    {
        // AsyncTask<Params, Progress, Result>

        @Override
        protected String doInBackground(String ... values)
        {
            return getCouponPulingInformation(values[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null && result.equals("")){
                isDealRedeemed = true;
                MyGlobalApp.REFRESH_REDEEM_DEAL = true;
                mImprintRedeemedImage.setVisibility(View.VISIBLE);
            } else

            { //back anyway
                finish();
            }

        }

    }

	/**
	 * Returns the empty string only when the POST completes with status 200; any other status or
	 * any exception yields TIME_OUT. The response content is only logged, so the status alone
	 * decides the result.
	 */
	public String getCouponPulingInformation(String URL)
	{
		String iureEncode = "";

		try {
			mDefHttpClient = new DefaultHttpClient();

			HttpParams httpParameters = mDefHttpClient.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 600*1000;  //600 seconds
			// Both the connect timeout and the wait for a pooled connection are 600*1000 = 600000
			// ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			ConnManagerParams.setTimeout(httpParameters, 600*1000);

			HttpPost httpPost = new HttpPost(URL);


			httpPost.addHeader("Accept", "application/json");

			HttpResponse response = mDefHttpClient.execute(httpPost);


			//Prepare output...
			InputStream is;

			Log.e("AndroidPolling", "");
			Log.e("AndroidPolling", response.getProtocolVersion() + "");

			is = response.getEntity().getContent();
			Log.e("AndroidPolling", is + "");


			// We just check the status code
			int t = response.getStatusLine().getStatusCode();
			if (t== 200)
			{

				return iureEncode;
			}


		} catch (ClientProtocolException e) {
			e .printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		return TIME_OUT;
	}

	/**
	 * Downloads the QR image on a background thread; any failure yields null, which onPostExecute
	 * passes on to decodeQRImage and to the image view.
	 */
	private class mImageDownloadTask extends AsyncTask<String, Void, Bitmap>
	{

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				Bitmap bmp = null;

				Log.e("Image downloading:", "QR image");
				String url = "";



				url = params[0];

				//Exception will happen here
				try {
					// decodeStream returns null when the bytes are not a decodable image, so that
					// case also ends as a null bitmap.
					InputStream in = new URL(url).openStream();
					bmp = BitmapFactory.decodeStream(in);


				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}

				return bmp;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}


		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			// Decoding runs before the bitmap is shown; a null bitmap clears the view and decodes
			// to null, which returns without any dialog.
			String qrCodeInfo = decodeQRImage(bmp);
			mDealQRImgView.setImageBitmap(bmp);

			// invalid qr code value
			if (qrCodeInfo == null)
				return;

			// The decoded text is split on literal pipes, and a sixth field is needed for the
			// token: "a|b|c|d|12|tok" gives pubID 12 and token "tok". Text with five fields or
			// fewer leaves the token empty and shows the error dialog, whose OK closes the screen.
			String[] infoCollection = qrCodeInfo.split("\\|");
			int pubID = 0;

			String token_id =""; //pt
			if(infoCollection != null && infoCollection.length > 4)
			{
				pubID = Integer.parseInt(infoCollection[4]);
			}

			if(infoCollection != null && infoCollection.length >5)
			{
				token_id = infoCollection[5];
			}

			if( qrCodeInfo != null && token_id.length() > 0)
			{
				try {
					// make polling task
					String fullPathURL = String.format("%s?action=request&pt=%s", "http://cms.dealsdirectory.example:8787/push-notification.js",URLEncoder.encode(token_id, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					new makePollingTask().execute(fullPathURL);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if(! isFinishing() )
			{

				AlertDialog alertDialog2 = new AlertDialog.Builder(DealRedeemActivity.this).create();
				alertDialog2.setMessage("Error in decoding QR image. please go back and try it again");
				alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				alertDialog2.show();
			}
		}
	}

	/*decode qr code*/
	private String decodeQRImage(Bitmap bMap) {

		// A null bitmap from a failed download short-circuits to null.
		if (bMap == null) return null;

		try {
			// getPixels fills one ARGB int per pixel, row by row with stride equal to the width,
			// and RGBLuminanceSource turns these into luminance that HybridBinarizer thresholds
			// for the QR reader. Any failure, including no code found in the image, is logged and
			// returns null.
			int[] intArray = new int[bMap.getWidth()*bMap.getHeight()];

			int width = bMap.getWidth();
			int height = bMap.getHeight();
			//copy pixel data from the Bitmap into the 'intArray' array
			bMap.getPixels(intArray, 0, width, 0, 0, width, height);

			//Add luminance source to zxing library
			LuminanceSource source = new RGBLuminanceSource(width,height,intArray);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

			Reader reader = new QRCodeReader();

			Result resultZxing = reader.decode(bitmap);
			return resultZxing.getText();

		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return null;
	}
}
