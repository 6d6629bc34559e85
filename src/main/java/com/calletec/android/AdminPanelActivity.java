/*
 * Runs an admin screen for a logged-in business user. The screen has a header logo, a right-side
 * drawer menu, a collapsible coupon-statistics panel filled from a web request, and a button that
 * starts a QR scanner to redeem coupons. onCreate wires the views and listeners once. Each
 * onResume resizes the header logo, keeps the shared drawer item arrays in step with the user's
 * business ID, and starts mAdsStatisTask to load the stats. A scan comes back through
 * onActivityResult into cameraScanDeccode, which checks the payload and starts mCouponRedeemTask.
 * Colors, logos, keys and drawer items are read from static fields of MyGlobalApp, which the whole
 * app shares.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.client.android.Intents;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only through onTouch at the end of the class, which returns false, so
 * it never consumes a touch event.
 */
public class AdminPanelActivity extends FragmentActivity implements OnTouchListener {

	/**
	 * Drawer attached on the right side in onCreate; it wraps both the menu layout and this
	 * screen's content layout.
	 */
	public MenuDrawer mDrawer;
	SharedPreferences mAppPrefs;
	String mDataRetrievedURL;
	/**
	 * Created in onCreate on the main thread, so any Runnable posted to it runs on the UI thread.
	 */
	private Handler mAppDataHandler; 
	ProgressBar mProgressbar;
	LayoutInflater mAppInflater;

	
	private ListView mDrawerListView;
	/**
	 * One adapter serves as both the list's data source and its item-click listener, and it is
	 * built with the drawer.
	 */
	DrawerListAdapter mDrawerListViewArrayAdapter; 
	
	RelativeLayout mRefineMenuLayout;
	TextView mAdminTitleView;
	

	RelativeLayout mStickyHeaderLayout;
	ImageView mSkickyLogoImageView;
	ImageView mStickyHeaderSearch;
	ImageView mStickyDrawermenuToggle;
	
	ImageView adminbackbutton;
	
	private TextView mImprintBusinessText;

	/**
	 * Holds the statistic rows that mAdsStatisTask rebuilds; its visibility is toggled from the
	 * header layout below it.
	 */
	LinearLayout mCouponStatContainerLayout;
	ImageView mCouponStatOpenButton;
	TextView mCouponStatText;
	
	LinearLayout mCcouponStatHeaderLayout;
	ImageView mCcouponRedeemButton;
	ImageView mDrawermenuToggle;
	TextView mADminuserInfoView;

	private FirebaseAnalytics mFirebaseAnalytics; 
	/**
	 * Guards every use of mTracker, which stays null unless onCreate finds a usable tracking id.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	

	/**
	 * Dialogs kept as fields so each is built once and shown again later instead of being rebuilt.
	 */
	AlertDialog locationNoResultAlertDialog;
	AlertDialog locationAlertDialog;
	AlertDialog internetConnectionAlertDialog; 
	
	boolean isRetrievingData = false;
	boolean mInputAnimationTop = false;
	int mHeaderHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	
        super.onCreate(savedInstanceState);
		// Must run before any content is attached to the window, which MenuDrawer.attach and
		// setContentView do below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Fullscreen applies only in landscape; in portrait the flag is cleared. The orientation
		// is locked to portrait at the end of onCreate anyway.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mAppInflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Return a SharedPreferences instance pointing to the file that contains the values of preferences 
        mAppPrefs = getPreferences(android.content.Context.MODE_PRIVATE);
        // Made here, on the UI thread, so its Looper is the main one.
        mAppDataHandler = new Handler();
        this.getIntent().getExtras();
        
		// MenuDrawer takes the place of Activity.setContentView: the content layout goes through
		// mDrawer. This is why the findViewById calls below can reach views in both
		// activity_admin_panel and menu_drawer.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.activity_admin_panel);
   	
	    // Lifts every StrictMode thread restriction, so disk or network calls made on the UI
	    // thread raise no policy penalty.
	    if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
	    
		String mtmpString = "";
		
		// Looks the tracking id up by resource name, so a build without that string still runs;
		// only a positive id counts as present.
		int strResId = IP_Methods.getResId(this, "string", "ga_trackingId");
		if (strResId>0){
			mtmpString =  this.getApplication().getResources().getString(strResId);
			// Google Analytics is switched on only when the string is non-empty and differs,
			// ignoring case, from the fixed value it is compared with.
			if (mtmpString!=null && mtmpString.length()>0 && !mtmpString.equalsIgnoreCase("UA-00000000-0")){
				mEnableGoogleAnalytics = true;
				mTracker = ((MyGlobalApp)this.getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);	
			}			
		}  
   	
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);		
		
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large); 
		// Hidden from the start; both AsyncTasks hide it again in onPostExecute.
		mProgressbar.setVisibility(View.INVISIBLE);
		
		mDrawerListView = (ListView)findViewById(R.id.drawer_listView);
		
		// The adapter is both the item-click listener and the adapter of the drawer list.
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter); 
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		
		mDrawerListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Built once here with a single OK button that only dismisses it.
		internetConnectionAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.NetworkConnectionRequired)
                .setMessage(this.getApplicationContext().getString(R.string.EnsureWiFi))
                .setIcon(R.drawable.ic_bullet_key_permission)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		dialog.dismiss();
                	}
			
                })
        .create();		
		
		mRefineMenuLayout = (RelativeLayout) findViewById(R.id.refineMenuLayout);
		// parseColor throws IllegalArgumentException on a malformed color string. The empty catch
		// then keeps the layout's default background.
		if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0){
			try{	
				mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception e){}
		}
		
		// Giving the layout a click listener makes it clickable, so taps on it are consumed and do
		// not reach views drawn behind it.
		mRefineMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});	
		
		mAdminTitleView = (TextView) findViewById(R.id.admintitle_textview); 
		mAdminTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		adminbackbutton = (ImageView)findViewById(R.id.adminbackbutton);
		// Hides the spinner, then finishes, which returns to whatever activity started this one.
		adminbackbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.INVISIBLE);
				AdminPanelActivity.this.finish();
			}
		});
		

		mImprintBusinessText = (TextView) findViewById(R.id.imprintBusinessText); 
		mImprintBusinessText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		

		mCouponStatContainerLayout = (LinearLayout) findViewById(R.id.coupon_stat_container_layout); 
		
		mCouponStatOpenButton = (ImageView) findViewById(R.id.couponStatOpenButton);
		mCouponStatText = (TextView) findViewById(R.id.couponStatText); 
		mCouponStatText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mCcouponStatHeaderLayout = (LinearLayout) findViewById(R.id.coupon_stat_header_layout); 
		
		mCcouponRedeemButton = (ImageView) findViewById(R.id.couponRedeemButton);
		mADminuserInfoView = (TextView) findViewById(R.id.adminuserInfo); 
		mADminuserInfoView.setTypeface(MyGlobalApp.mOpenSanstf);
		
		// Takes the starting arrow icon and corner style from the container's visibility as
		// inflated from XML, so the header matches the panel before the first toggle.
		if (mCouponStatContainerLayout.getVisibility()==View.VISIBLE){
			mCouponStatOpenButton.setImageResource(R.drawable.profile_tab_close);
			mCcouponStatHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
		}else{
			mCouponStatOpenButton.setImageResource(R.drawable.profile_tab_open);
			mCcouponStatHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
		}
		
		// Toggles the stats panel. An open panel uses the top-rounded background so the header
		// joins the panel below it; a closed panel uses the fully rounded one.
		mCcouponStatHeaderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCouponStatContainerLayout.getVisibility()==View.VISIBLE){
					mCouponStatContainerLayout.setVisibility(View.GONE);
					mCcouponStatHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
					mCouponStatOpenButton.setImageResource(R.drawable.profile_tab_open);
				}else{
					mCouponStatContainerLayout.setVisibility(View.VISIBLE);
					mCcouponStatHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
					mCouponStatOpenButton.setImageResource(R.drawable.profile_tab_close);
				}
			}
		});
		
		mCcouponRedeemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int drawable;
				
				// Chooses the logo resource for the scanner. A company image key found in the
				// baked-in map gives that map's resource. A remote company image gives 0. No
				// company image gives the default logo for START_SEARCH_LOCATION.
				if (MyGlobalApp.SETTING_COMPANY_IMAGE!=null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0){
		    		if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
		        		drawable = MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE);
		        	}else{
		        		drawable = 0;
		    		}

				}else {
					drawable = MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION);
				}
				
				// Route the scanner intents to this app's own package
		    	Intents.Scan.ACTION = AdminPanelActivity.this.getPackageName() + ".SCAN";
				// These are static fields of the scanner library's Intents class, so the new
				// action names stay in force for the whole process, not only for this screen.
				Intents.Share.ACTION = AdminPanelActivity.this.getPackageName() + ".SHARE";
		    	Intents.Encode.ACTION = AdminPanelActivity.this.getPackageName() + ".ENCODE";
		    	Intents.SearchBookContents.ACTION = AdminPanelActivity.this.getPackageName() + ".SEARCH_BOOK_CONTENTS";
		    	Intents.WifiConnect.ACTION = AdminPanelActivity.this.getPackageName() + ".WIFI_CONNECT";
				  
				// Carries only an action, so any component in the app that declares the ".SCAN"
				// action receives it. Request code 49374 must match the check in onActivityResult.
				Intent scandIntent  = new Intent(Intents.Scan.ACTION); 	   					
	    		scandIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");  
	    		scandIntent.putExtra("ImageLogo", drawable);
	      		startActivityForResult(scandIntent, 49374);
	      		
			}
		});

		
		
		this.mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		// Same parse-and-ignore-failure handling as the refine menu color above, here for the
		// sticky header.
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR!=null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length()>0){
			try{	
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}catch(Exception e){}			
		}
		
		
		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);	
		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);

	    // Sends an optional analytics event, then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
	    // If MainActivity is already in the task, the activities above it, this one included, are
	    // finished.
	    mSkickyLogoImageView.setOnClickListener(new OnClickListener(){
	          public void onClick(View v){
	        	  if (mEnableGoogleAnalytics){
	      			  mTracker.send(new HitBuilders.EventBuilder()
	                    .setCategory("Header Logo")
	                    .setAction("Click")
	                    .setLabel("")
	                    .build());
	        	  }
	        	  
				  mProgressbar.setVisibility(View.INVISIBLE);
				  Intent intent = new Intent(AdminPanelActivity.this, MainActivity.class);
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  startActivity(intent);	        	  
	          } 
	    });	    
	    
	    
		mStickyHeaderSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		// Opens the right-side drawer; closing it is left to MenuDrawer and the adapter.
		mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openMenu();
			}
		});

		// Locks the screen to portrait after the orientation-dependent window flags above have
		// been set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    // reportActivityStart and the matching reportActivityStop in onStop let Google Analytics
	    // measure this screen's visible time; both run only when tracking is on.
	    if (mEnableGoogleAnalytics){
	    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }				
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	    if (mEnableGoogleAnalytics){
	    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }		
	}	
	
	
	/**
	 * Runs on every return to the screen. It reports the view, resizes the logo, syncs the drawer
	 * items and refreshes the coupon stats.
	 */
	protected void onResume() {
		super.onResume();
		
		// The tracking library's event is sent only when a tracking domain is configured.
		if (MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
  		    // Initiate a lorbelix tracker using your lorbelix domain: myapp.com for example
	        LorbelixTracker tracker = Lorbelix.getInstance (this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
    
  		    // Create a LorbelixEvent to track
  		    LorbelixEvent event = new  LorbelixEvent ("appview" );
     
  		    // Set LorbelixEvent Properties 
  		    event.setEventProperty ("view", "AdminPanelActivity" ); 
  		    event.setEventProperty ("title", "Admin Panel Activity" );
  		    event.setEventProperty ("domain", "customer-app.example" );
  		    // include this parameter to track phone vs. desktop vs. tablet
  		    event.setEventProperty ("version", "android" );
     
  		   // Track the event
  		   tracker.trackEvent (event); 
     	}		
		
		// Analytics calls sit in a try so that a failure in them cannot stop the rest of onResume.
		try{
			Bundle bundle = new Bundle();
	        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
	        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AdminPanelActivity");
	       
	        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	        
	        if (mEnableGoogleAnalytics){
	        	mTracker.setScreenName("Admin Panel Activity");
	        	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	        }				
		}catch(Exception e){e.printStackTrace();}
		
		
		// Height is App_Logo_Height in dp turned into pixels, and width keeps the bitmap's aspect
		// ratio. For example, height 40 and density 2.0 give 80 px; a 300x100 bitmap then gets
		// width 300*40*2.0/100 = 240 px. The cast truncates.
		RelativeLayout.LayoutParams  layout = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
 	    
		// Declared final so the Glide callback below can capture it.
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		layout.height = (int)(MyGlobalApp.App_Logo_Height*displaymetrics.density);
	    if (MyGlobalApp.SETTING_COMPANY_IMAGE!=null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0){
    		if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
    			// Decodes the full bitmap from resources only to read its width and height for the
    			// ratio.
    			Bitmap bOriginal = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
    			layout.width = (int)(bOriginal.getWidth()*MyGlobalApp.App_Logo_Height*displaymetrics.density/bOriginal.getHeight());
    			mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
    		}else{
    			// Remote images load asynchronously. setLayoutParams at the end of onResume runs
    			// before they arrive, so the callback sets the width and height again once the
    			// bitmap size is known.
    			Glide.with(this)
    				 .asBitmap()
    				 .load(MyGlobalApp.SETTING_COMPANY_IMAGE)
    				 .into(new SimpleTarget<Bitmap>() {
    			         @Override
    			         public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
    			        	 mSkickyLogoImageView.setImageBitmap(resource);
    			        	 RelativeLayout.LayoutParams  layout = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
    			        	 layout.width = (int)(resource.getWidth()*MyGlobalApp.App_Logo_Height*displaymetrics.density/resource.getHeight());
    			        	 layout.height = (int) (MyGlobalApp.App_Logo_Height*displaymetrics.density);
    			        	 mSkickyLogoImageView.setLayoutParams(layout);      			        	 
    			         }    			       
    				 });	    			
    		}

		}else {
    			// With no company image, uses the default logo registered for
    			// START_SEARCH_LOCATION and sizes it by the same ratio.
    			Bitmap bOriginal = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
    			layout.width = (int)(bOriginal.getWidth()*MyGlobalApp.App_Logo_Height*displaymetrics.density/bOriginal.getHeight());
    			mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		}
	    mSkickyLogoImageView.setLayoutParams(layout);	


	    try {
			// Copies into ArrayLists because Arrays.asList returns a fixed-size list; add and
			// remove on it would throw UnsupportedOperationException.
			List<String> mDrawerItemsList = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems)); 
			List<Integer> mDrawerImageIconsList =  new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons)); 
		    			
	    	// A business user gets a blank separator (empty label, icon 0) and then "Admin"
	    	// appended, once only. The arrays are written back to MyGlobalApp so every drawer in
	    	// the app sees the change.
	    	if(MyGlobalApp.mLoginGlobalUser.getBusinessID()>0){
				if (!mDrawerItemsList.contains("Admin")){
					mDrawerItemsList.add(""); 
					mDrawerImageIconsList.add(0);
					
					mDrawerItemsList.add("Admin"); 
					mDrawerImageIconsList.add(R.drawable.slide_menu_admin);
					
					MyGlobalApp.mDrawerItems = mDrawerItemsList.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = mDrawerImageIconsList.toArray(new Integer[0]);						
				}
			}else{
				// Removes the last two entries. This assumes "Admin" and its separator sit at the
				// end, as the branch above adds them. For example, 6 items with Admin last become
				// 4.
				if (mDrawerItemsList.contains("Admin")){
					mDrawerItemsList.remove(mDrawerItemsList.size()-1);
					mDrawerImageIconsList.remove(mDrawerImageIconsList.size()-1);

					mDrawerItemsList.remove(mDrawerItemsList.size()-1);
					mDrawerImageIconsList.remove(mDrawerImageIconsList.size()-1);					
					
					MyGlobalApp.mDrawerItems = mDrawerItemsList.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = mDrawerImageIconsList.toArray(new Integer[0]);						
				}
			}
	    	
			if (mEnableGoogleAnalytics){
				mTracker.setScreenName("AdminPanelActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

	    // Asks the drawer list to redraw after the shared item arrays may have changed.
	    mDrawerListViewArrayAdapter.notifyDataSetChanged();
	    
	    String url;
	    // Locale.US keeps the %d digits ASCII on any device locale. For example, PUB_ID 12 and
	    // business ID 345 give pubid=12 and id=345.
	    url =  String.format(Locale.US, "%s?action=redemption-stats&pubid=%d&key=%s&id=%d", "https://api.listings.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.mDealSearchKey,MyGlobalApp.mLoginGlobalUser.getBusinessID());
		mAdsStatisTask adsStatisTask = new mAdsStatisTask();
		// A new task is started on each resume, because an AsyncTask instance can run only once.
		adsStatisTask.execute(url);
		
	    
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the manifest says the activity handles
		// itself. It sets the window background to suit the current orientation and asks for
		// portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    getWindow().setBackgroundDrawableResource(R.drawable.intro_horiz);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawableResource(R.drawable.intro);
		}	
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Only a successful result for the scanner's request code 49374 is handled. The scanner
		// returns the decoded text in SCAN_RESULT and the barcode type in SCAN_RESULT_FORMAT.
		if (resultCode == Activity.RESULT_OK && requestCode == 49374) {
	      // Handle scan intent
	      if (resultCode == Activity.RESULT_OK) {
	    		// Handle successful scan
	    		cameraScanDeccode(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
	      		
	      } else if (resultCode == Activity.RESULT_CANCELED && intent != null) {
				  // An "inactivity" value in SCAN_RESULT marks a scanner timeout, which leads to
				  // the retry dialog.
				  String error = intent.getStringExtra("SCAN_RESULT");
				  if (error != null && error.equalsIgnoreCase("inactivity")) {
					  // Prompt for a new scan 
					  displayTimeOutDialog();
				  }
			  }
		 }
	      	
	      // Always passed to FragmentActivity so results for fragment-started requests still reach
	      // their fragments.
	      super.onActivityResult(requestCode, resultCode, intent);
    }         
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen, and returning true consumes the event; all other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AdminPanelActivity.this.finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Reads the platform's "status_bar_height" dimension by name. It returns 0 when the resource
     * is not found, for example 24dp at density 3.0 gives 72.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
	/**
	 * Needs an active network that is both available and connected. A null network, or a
	 * NullPointerException while checking, gives false. ConnectivityManager needs the
	 * ACCESS_NETWORK_STATE permission.
	 */
	private boolean checkInternetConnection(){
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		try{
	        if (connec.getActiveNetworkInfo() !=null && connec.getActiveNetworkInfo().isAvailable() && connec.getActiveNetworkInfo().isConnected()){
	        	return true;
	        }
		}catch(NullPointerException e){
			
		}
       
	    return false;
	}

	
	/**
	 * Accepts only format QR_CODE, ignoring case, and a non-empty content string. Any other format
	 * gets the not-supported dialog; empty content gets the empty-barcode dialog.
	 */
	private void cameraScanDeccode(String contents, String format){
		if ("QR_CODE".equalsIgnoreCase(format)){
			if (contents!=null && contents.length()>0){
				// The pipe is escaped because split takes a regex. split also drops trailing empty
				// strings, so "a|b|c|d|5|" gives 5 fields and is rejected by the length check.
				String[] values = contents.split("\\|");
				
				int businessID = 0;
				// At least six fields are needed. Fields 0 to 5 are used below, and any further
				// fields are ignored.
				if (values.length<6){
					displayDialog(R.string.NoQRBarcode, this.getApplicationContext().getString(R.string.BarcodeNotSupport));
					return;
				}
				try{
					// Field 4 must be an integer business ID; a non-numeric value shows the
					// not-supported dialog.
					businessID = Integer.parseInt(values[4]);
				}catch(NumberFormatException e){
					displayDialog(R.string.NoQRBarcode, this.getApplicationContext().getString(R.string.BarcodeNotSupport));
					return;
				}
				
				// Refuses codes for another business. For example, field 4 = 345 passes only if
				// the logged-in business ID is 345. A value of 0 or less skips this check and goes
				// on to redeem.
				if (businessID>0 && businessID!=MyGlobalApp.mLoginGlobalUser.getBusinessID() && !this.isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(AdminPanelActivity.this).create();  
					alertDialog.setMessage("you do not have permission to redeem this coupon.");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						      dialog.dismiss();
						   }
					});
					alertDialog.show();
					return;
				}
				
				// Fields 0 to 5 map in order to pubid, adid, userid, deviceid, id and pt. Each is
				// URL-encoded so characters like & or spaces in a field cannot change the query.
				String url = String.format("%s?action=redeem&pubid=%s&key=%s&adid=%s&userid=%s&deviceid=%s&devicetype=21&id=%s&pt=%s", 
						"https://api.listings.example/api/ads/index.php", 
						encodeQueryValue(values[0]),
						MyGlobalApp.mDealSearchKey,
						encodeQueryValue(values[1]),
						encodeQueryValue(values[2]),
						encodeQueryValue(values[3]),
						encodeQueryValue(String.valueOf(values[4])),
						encodeQueryValue(values[5]));
									
				mCouponRedeemTask mCouponRedeemTask = new mCouponRedeemTask();
				mCouponRedeemTask.execute(url);
				
			}else{
			   displayDialog(R.string.NoQRBarcode, this.getApplicationContext().getString(R.string.BarcodeEmpty));
		   }
		   
		}else{
		   displayDialog(R.string.NoQRBarcode, this.getApplicationContext().getString(R.string.BarcodeNotSupport));
		}
		   	
	}
	
	
	/** 
	 *  Offers to restart the barcode scanner after it timed out.
	 */
	private void displayTimeOutDialog() {
	  // Offers a retry for a timed-out scan. "Try again" relaunches the scanner with this package
	  // set on the intent and the same request code; Cancel only dismisses.
	  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	  dialog.setTitle(R.string.camera_timeout_error);
	  dialog.setMessage(this.getApplicationContext().getString(R.string.NoQRBarcode));
	  
	  dialog.setPositiveButton(R.string.TryAgain, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int i) {  
  	    	dialog.dismiss();
  	    	Intent scandIntent  = new Intent(AdminPanelActivity.this.getPackageName()+".SCAN");
  	    	scandIntent.setPackage(AdminPanelActivity.this.getPackageName());
  	    	scandIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");  
  	    	startActivityForResult(scandIntent, 49374);		      
	    	
	    }
	  });
	  
	  dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			    dialog.dismiss();
			}
		});
	  
	  
	  dialog.show();
	}	

	/**
	 * Form-encodes a value as UTF-8, so spaces become '+'. UTF-8 is always supported, so in
	 * practice the empty-string fallback is never reached. Values from split are never null.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * A null listener on the OK button means the click only dismisses the dialog.
	 */
	private void displayDialog(int titleId, CharSequence message) {
	  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	  dialog.setTitle(titleId);
	  dialog.setMessage(message);
	  
	  dialog.setPositiveButton("OK", null);
	  
	  dialog.show();
	}
	
	
	/**
	 * Fetches the redemption stats off the UI thread. Any failure, whether bad URL, timeout, I/O
	 * or malformed JSON, ends in a null result.
	 */
	private class mAdsStatisTask extends AsyncTask<String, Void, JSONObject> {
		
		protected JSONObject doInBackground(String... urlString){
	    	try { 
	  	          //Let's prepare the connection 
	    		  URL url;
	    	       
	    		  JSONObject response = null;
	    	     
	    	      url = new URL(urlString[0]);
	      		  Log.e("==============", urlString[0]);
	    	      URLConnection connection = url.openConnection();
	    	      // The same timeout from MyGlobalApp limits both connecting and each read, so a
	    	      // stalled server ends in an exception, and so in null.
	    	      connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	    	      connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			      InputStream responseInputStream = connection.getInputStream();
			      // The whole body is read as text in MyGlobalApp.ENCODING_CHARSET and must be one
			      // JSON object.
			      response = new JSONObject(IP_Methods.convertStreamToString(responseInputStream, MyGlobalApp.ENCODING_CHARSET));
				  return response;
	    	} catch (Exception e) {  
	    	} 			
			return null;
		}	
		
		/**
		 * Runs on the UI thread. A null result returns from inside the try, so the panel keeps its
		 * old rows and the progress bar is not touched.
		 */
		protected void onPostExecute(JSONObject result) {
			try {			
				if (result == null){
					return;
				}
								
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);					

				// Clears the old rows first so repeated resumes do not stack duplicate statistics.
				mCouponStatContainerLayout.removeAllViews();
				
				TextView textView = new TextView(AdminPanelActivity.this);
				// getInt throws when a key is missing or is not a number. The catch then leaves
				// only the rows added so far; for example, a missing "numinactiveads" leaves just
				// the total and active rows.
				textView.setText(String.format("Total Coupons: %d", result.getInt("numads")));
				// Summary rows have no left padding; detail rows below them are indented 20dp. At
				// density 3.0 that is 60 px of indent and 15 px of bottom padding.
				textView.setPadding(0, 0, 0, (int)(5*displaymetrics.density));
				textView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			// Set after the text appearance so this typeface replaces any typeface the style
	   			// sets.
	   			textView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(textView);

				
				TextView mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("Active: %d", result.getInt("numactiveads")));
				mTextView.setPadding((int)(20*displaymetrics.density), 0, 0, (int)(5*displaymetrics.density));
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);
				

				mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("Inactive: %d", result.getInt("numinactiveads")));
				mTextView.setPadding((int)(20*displaymetrics.density), 0, 0, (int)(5*displaymetrics.density));
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);


				mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("Total Redeemed: %d", result.getInt("numadsredeemed")));
				mTextView.setPadding(0, 0, 0, (int)(5*displaymetrics.density));
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);


				mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("Today: %d", result.getInt("numadsredeemedtoday")));
				mTextView.setPadding((int)(20*displaymetrics.density), 0, 0, (int)(5*displaymetrics.density));
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);
	   			
	   			
				mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("This week: %d", result.getInt("numadsredeemedthisweek")));
				mTextView.setPadding((int)(20*displaymetrics.density), 0, 0, (int)(5*displaymetrics.density));				
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);			  
	   			
	   			
				mTextView = new TextView(AdminPanelActivity.this);
				mTextView.setText(String.format("This month: %d", result.getInt("numadsredeemedthismonth")));
				mTextView.setPadding((int)(20*displaymetrics.density), 0, 0, (int)(5*displaymetrics.density));				
				mTextView.setTextAppearance(AdminPanelActivity.this, R.style.CouponStatTextAppearance);
	   			mTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	   			mCouponStatContainerLayout.addView(mTextView);				   			
	   											

					
			}catch (Exception e){}
				
			mProgressbar.setVisibility(View.INVISIBLE);
			
		}		
	}  		
	
	/**
	 * Sends one redemption request and reports the outcome in a dialog; a failed request or
	 * unparseable reply gives null.
	 */
	private class mCouponRedeemTask extends AsyncTask<String, Void, JSONObject> {
		protected JSONObject doInBackground(String... urlString){
	    	try { 
	  	          //Let's prepare the connection 
	    		  URL url;
	    	       
	     	      JSONObject response = null;
	     	      
	    	      url = new URL(urlString[0]);
	    	      URLConnection connection = url.openConnection();
	    	      connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	    	      connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			      InputStream responseInputStream = connection.getInputStream();
			      response = new JSONObject(IP_Methods.convertStreamToString(responseInputStream, MyGlobalApp.ENCODING_CHARSET));
				  return response;
	    	} catch (Exception e) {  
	    	} 			
			return null;
		}	
		
		protected void onPostExecute(JSONObject result) {
			try {			
				// A null result shows a generic error dialog. The isFinishing check stops a dialog
				// being shown on an activity that is already closing.
				if (result == null){
					if (!AdminPanelActivity.this.isFinishing()){
			    		AlertDialog alertDialog = new AlertDialog.Builder(AdminPanelActivity.this).create();  
			    		alertDialog.setMessage("Error in processing data. please try it again later."); 
			    		
			    		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			    			   public void onClick(DialogInterface dialog, int which) {
			    			      dialog.dismiss();
			    			   }
			    		});
			    		alertDialog.show();
						
					}
					return;
				}else{
										
			    	Log.e("error", result.toString());
					
					// Both "status" and "ads" must be present. A missing key throws, and the
					// exception is logged with no dialog shown.
					String status = result.getString("status");
					
					JSONArray adsJsonArray = result.getJSONArray("ads");
					
					String redeemResult; 
					// On success with at least one ad, the message is built from the first ad. For
					// example, copytext "Free coffee", user count 2, max 5 and total 40 give "Free
					// coffee\nUser Redemption Count: 2 of 5\n(3 remaining)\nTotal Redeemed: 40".
					if (status.equalsIgnoreCase("success") && adsJsonArray!=null && adsJsonArray.length()>0){
						redeemResult = "Success!";
						
						JSONObject mAdsJsonObject = adsJsonArray.getJSONObject(0);
						String copytext = mAdsJsonObject.getString("copytext");
						
						 JSONObject mClientIDJsonObject = mAdsJsonObject.getJSONObject("stats");
						int userredeemcount = mClientIDJsonObject.getInt("userredeemcount");
						int maxredeem = mClientIDJsonObject.getInt("maxredeem");
						int totalredeemcount = mClientIDJsonObject.getInt("totalredeemcount");
						
						redeemResult = String.format("%s\nUser Redemption Count: %d of %d\n(%d remaining)", copytext, userredeemcount, maxredeem, maxredeem-userredeemcount);		
						redeemResult = String.format("%s\nTotal Redeemed: %d", redeemResult, totalredeemcount);				

						
						// Each history entry goes on its own line, indented four spaces. An absent
						// or empty history adds no section.
						if (mClientIDJsonObject.has("redemptionhistory")){
							String history = "";
							JSONArray redemptionhistoryJsonArray = mClientIDJsonObject.getJSONArray("redemptionhistory");
							if (redemptionhistoryJsonArray!=null && redemptionhistoryJsonArray.length()>0){
								for (int i=0; i<redemptionhistoryJsonArray.length(); i++){
									if (history.length()==0){
										history = "    " + redemptionhistoryJsonArray.getString(i);
									}else{
										history = String.format("%s\n    %s",history, redemptionhistoryJsonArray.getString(i));
									}
								}
							}

							if (history.length()>0){
								redeemResult = String.format("%s\nRedemption History:\n%s", redeemResult, history);	
							}														
						}
						
					}else{
						// Reached when the ads array is empty or the status is not success. Only
						// in the success case is this text shown.
						redeemResult = "Success!";
					}
					
					if (status.equalsIgnoreCase("success")){
						if (!AdminPanelActivity.this.isFinishing()){
				    		AlertDialog alertDialog = new AlertDialog.Builder(AdminPanelActivity.this).create();  
				    		alertDialog.setMessage(redeemResult); 
				    		
				    		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				    			   public void onClick(DialogInterface dialog, int which) {
				    			      dialog.dismiss();
				    			   }
				    		});
				    		alertDialog.show();
							
						}						
					}else{
						if (!AdminPanelActivity.this.isFinishing()){
				    		AlertDialog alertDialog = new AlertDialog.Builder(AdminPanelActivity.this).create();  
				    		alertDialog.setMessage("Error in processing data. please try it again later."); 
				    		// Replaces the message with the first element of "ads". If the array
				    		// is empty, getString throws, the exception is logged, and no dialog
				    		// is shown.
				    		alertDialog.setMessage(adsJsonArray.getString(0));
				    						    		
				    		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				    			   public void onClick(DialogInterface dialog, int which) {
				    			      dialog.dismiss();
				    			   }
				    		});
				    		alertDialog.show();
							
						}						
					}

				}
			}catch (Exception e){
				Log.e("error", e.toString());
			}
			
			// Hidden after every outcome that does not throw out of the catch, including the
			// null-result case, because the return there is inside the try.
			mProgressbar.setVisibility(View.INVISIBLE);
		}		
	}  		
	
	/**
	 * Returning false leaves every touch event to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}	

	
}
