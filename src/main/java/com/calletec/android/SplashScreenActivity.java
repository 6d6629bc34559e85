/*
 * Runs the app's launch screen: it shows a splash image, gathers a position from the network, GPS
 * and fused providers, and, in one-app mode, asks a server which app id covers that position.
 * PrefetchSettingData downloads the settings JSON and copies its values into static fields of
 * MyGlobalApp, which the rest of the app reads; in single-app builds CMSSettingsDownloadService is
 * also started. showGDPRNextStep then shows the privacy prompt and an optional about popup, and
 * continueToNextActivity opens MainActivity or LoginActivity and finishes this screen. Location
 * work is driven by Runnables posted on mGlobalDataHandler that reschedule themselves, with the
 * is…Running flags keeping repeated onResume calls from starting second copies. showGDPRNextStep
 * is reached from delayed posts in onCreate and onRequestPermissionsResult, and from
 * PrefetchSettingData.onPostExecute.
 */
package com.calletec.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's DefaultLocale check is turned off for the class, since many String.format and toLowerCase
 * calls here use the device's default locale. The class is its own receiver for
 * CMSSettingsResultReceiver results, for GoogleApiClient connection callbacks and for
 * fused-location updates.
 */
@SuppressLint("DefaultLocale")
public class SplashScreenActivity extends Activity implements CMSSettingsResultReceiver.Receiver, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Created in onCreate only when ONE_APP_SETTING is false; it is handed to
	 * CMSSettingsDownloadService in the start Intent, and that service's results come back through
	 * onReceiveResult.
	 */
	CMSSettingsResultReceiver CMSReceiver;
	LayoutInflater mLocalSearchInflater;
	/**
	 * Spinner from the progressbar_spin_center overlay. The startup dialog hides it until OK is
	 * tapped, the coverage alert shows it, and AccessoryWebViewClient shows it while the about
	 * page loads resources and hides it when the page finishes.
	 */
	ProgressBar mProgressbar;

	TextView mSplashTextView;
	/**
	 * Developer trace: each step appends a timestamped line to the existing text, so the view
	 * holds the whole startup history. Its scroll view is visible only when
	 * MyGlobalApp.isDebugByDeveloper is set.
	 */
	TextView mSplashDebugTextView;
	ScrollView mSplashDebugScrollView;

	ImageView mSplashImeView;
	/**
	 * Set only when mEnableGoogleAnalytics becomes true in onCreate; every use of it in this class
	 * sits behind that flag, so it stays null while analytics is off.
	 */
	private Tracker mTracker;

	/**
	 * Turned on in onCreate when a ga_trackingId string resource exists, is not empty and differs
	 * from the placeholder id checked there.
	 */
	private boolean mEnableGoogleAnalytics = false;

	private FirebaseAnalytics mFirebaseAnalytics;



	/**
	 * Startup message dialog built in onCreate from progressbar_spin_location. Its window is
	 * shifted vertically by SETTING_VerticalStartupOffset; it is dismissed before the GDPR dialog
	 * appears and again in onDestroy.
	 */
	AlertDialog locationAlertDialog;

	private boolean isFirstBound = true;

	/**
	 * Guard for showPopupAboutWindow: once true, later calls return at once, so one activity
	 * instance builds the about popup at most once even when several paths call it.
	 */
	boolean mShowAboutPopup = false;
	
	AlertDialog myAboutPopupDialog = null;

	/**
	 * Listener for android.location GPS updates, created in onCreate; it passes every location to
	 * onLocationAction tagged as GPS so that method can remove this listener again.
	 */
	public android.location.LocationListener mLocationGPSListener; //GPS
	/**
	 * Network-provider counterpart; its locations reach onLocationAction tagged as NETWORK, and
	 * onStop removes it together with the network polling runnable.
	 */
	public android.location.LocationListener mLocationNetworkListener; //Network
	public LocationManager mLocationManager;
	
	/**
	 * Fused request intervals in milliseconds: updates are wanted every 5 s but may arrive as
	 * often as every 2 s.
	 */
	private static final long UPDATE_INTERVAL = 5000;
	private static final long FASTEST_INTERVAL = 2000;
	private LocationRequest mLocationRequest;
	/**
	 * Play services client used for fused updates. It is built in onCreate but connected only in
	 * onResume, startLocationRequest or the permission result, and mStartLocationFusedResults
	 * requests updates only while it reports connected.
	 */
	private GoogleApiClient mLocationClient;
	
	/**
	 * True until a first location has been handled. onCreate clears it when an app id is already
	 * known; in one-app mode onLocationAction uses a true value to start the app-id lookup for the
	 * first location and then clears it.
	 */
	public boolean isAppFirstTimeLoad=true;
	
	/**
	 * Cleared by onLocationAction in one-app mode; mGetGlobalTask.onPostExecute starts
	 * PrefetchSettingData only while it is false.
	 */
	public boolean mNeedPopupAlertChangeApp=false;

	/**
	 * Set by startGPSLocationRequest and mStartLocationGPSResults, cleared by the stop methods;
	 * onResume and the permission result read both flags so a second call does not start a second
	 * polling chain or a second timeout.
	 */
	public boolean isGPSLocationRetrievalRunning=false;
	public boolean isNONGPSLocationRetrievalRunning=false;
	private Boolean servicesAvailable = false;
	private Boolean isGetLocationFirstResult = false;
	private MyDefaultSpinner mOneApplocationSpinner;
	
	/**
	 * Chooses how PrefetchSettingData.onPostExecute finishes when images are not skipped: true
	 * loads the portrait splash image into the view, false posts showGDPRNextStep instead.
	 */
	private Boolean onlyNeedRetrieveSplashImageFiles=true;
	
	/**
	 * When true, PrefetchSettingData.onPostExecute skips image caching and the GDPR step; the
	 * onCreate branches that set it leave the GDPR step to their own delayed posts or to the
	 * permission result.
	 */
	private Boolean mPassImageLoading=false;
	
	/**
	 * Once true, mLocationnonCoverResults shows nothing. It is set when the no-location path runs
	 * and reset when a fresh location attempt starts in onResume or the permission result.
	 */
	private Boolean isOnlyOneLocationPopAlert = false;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted to
     * it, including the location polling chains, runs on the UI thread.
     */
    private Handler mGlobalDataHandler = new Handler();
    
    /**
     * Each flag lets its branch of onResume issue the location permission request at most once per
     * activity instance, since onResume runs again after the permission dialog closes.
     */
    private Boolean showLocationAccessOnlyOnce = false;
    private Boolean showPermissionOnlyOnce = false;
    
    /**
     * Posted by mGetGlobalTask when the server gives no usable app id; it shows the spinner and
     * the out-of-coverage alert unless the no-location path already ran.
     */
    final Runnable mLocationnonCoverResults = new Runnable() {   
        public void run() {
    		if(!SplashScreenActivity.this.isOnlyOneLocationPopAlert){
    			mProgressbar.setVisibility(View.VISIBLE);
    			setLocationNotCoveredAlert();
    		}
        }
    };
    
    /**
     * Timeout for getting a position. onResume and the permission result post it after
     * SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS; every handled location cancels and
     * reposts it with locationagingduration, so it fires only after that long without a new
     * location.
     */
    final Runnable mLocationNotFound = new Runnable() {   
        public void run() {
        	// Goes to debug_location.logfile; appendLog does nothing unless ENABLE_DEBUG_LOG_FILE
        	// is set.
        	appendLog(String.format("\nLocation cannot be found: %s", 
        		new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss").format(
        			new java.util.Date(System.currentTimeMillis()))), "debug_location.logfile");
                
            // alert cannot find location here.
            {
                {
                    // Both flags are set before any alert, so mLocationnonCoverResults stays
                    // silent afterwards; onLocationAction clears the global flag again when a
                    // location arrives.
                    MyGlobalApp.mHasShownNoLocationAlert = true;
                    SplashScreenActivity.this.isOnlyOneLocationPopAlert = true;

                	// No alert is shown while an app id is known; only APP_ID of 0 or less leads
                	// to setNoLocationAlert.
                	if(MyGlobalApp.APP_ID > 0){
                	}
                	else {
                		setNoLocationAlert();
                	}
                }

            }
        }
    };
    
    
    /**
     * GPS polling chain started by startGPSLocationRequest. Each run registers the GPS listener,
     * may schedule mKillLocationResults, and reposts itself after gpspollingfrequencylocation. On
     * a device without a GPS provider it does nothing and does not repost, so the chain ends.
     */
    final Runnable mStartLocationGPSResults = new Runnable() {   
        public void run() {
        	if(mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)){
            	isGPSLocationRetrievalRunning = true;
            	// A 0 ms, 0 m request delivers locations as fast as the provider can;
            	// onLocationAction removes the listener after the first one, so each poll yields
            	// about one GPS reading.
            	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.f, mLocationGPSListener);
            	// A GPS search is cut short only when a maximum is configured and it is shorter
            	// than the polling period. Example: max 30000 ms with period 180000 ms removes the
            	// listener 30 s after each start; a max of 0 or of 180000 or more leaves it
            	// running until a location arrives.
            	if(MyGlobalApp.locationsearchmaxduration!=0 && MyGlobalApp.locationsearchmaxduration < MyGlobalApp.gpspollingfrequencylocation){
            		mGlobalDataHandler.postDelayed(mKillLocationResults, MyGlobalApp.locationsearchmaxduration);
            	}
            	mGlobalDataHandler.postDelayed(this, MyGlobalApp.gpspollingfrequencylocation);
        	}
        }
    };
    
    final Runnable mStartLocationNetworkResults = new Runnable() {   
        public void run() {
        	// Without a network provider nothing is requested and the runnable does not repost,
        	// ending the chain; onLocationAction removes the listener after its first location.
        	if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){
            	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.f, mLocationNetworkListener);
            	// The network poll repeats 60 s sooner than the configured location polling
            	// period. With a period of 180000 ms it repeats every 120 s. A period of 60000 ms
            	// or less would leave no delay, so the poll then repeats every 60 s.
            	long networkDelay = MyGlobalApp.gpspollingfrequencylocation-60000;
            	mGlobalDataHandler.postDelayed(this, networkDelay > 0 ? networkDelay : 60000);
        	}
        }
    };
    
    /**
     * Fused counterpart of the polling chains: it requests updates only while the client is
     * connected but reposts either way, 10 s before the polling period ends, for example every 170
     * s with a period of 180000 ms.
     */
    final Runnable mStartLocationFusedResults = new Runnable() {   
        public void run() {
    		if (mLocationClient != null && mLocationClient.isConnected()) {
            	LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, SplashScreenActivity.this);
    		}
           	mGlobalDataHandler.postDelayed(this, MyGlobalApp.gpspollingfrequencylocation-10000);
        }
    };
    
    /**
     * Removes only the GPS listener; isGPSLocationRetrievalRunning and the polling runnable are
     * left alone, so the next poll registers the listener again.
     */
    final Runnable mKillLocationResults = new Runnable() {   
        public void run() {
        	mLocationManager.removeUpdates(mLocationGPSListener); 
        }
    };

	/**
	 * Locations from the fused provider end here without further handling; the GPS and network
	 * listeners are the ones that feed onLocationAction.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
    
    
    
    /**
     * Clickable span placed over the words privacy policy in the GDPR prompt. A click opens the
     * privacy text in ImprintWebsiteViewActivity and then logs the click as an event.
     */
    class MyClickableSpan extends ClickableSpan {
        String clicked;
        public MyClickableSpan(String cl){
            clicked=cl;
        }
        @Override
        public void onClick(View widget) {
        	try{
            	// Only a label containing privacy policy opens the page; the event logging below
            	// runs for any label unless opening the page throws.
            	if(clicked.contains("privacy policy")){
            		// An empty or missing policy text is replaced in the global field itself by
            		// the title, so the page and later clicks show Privacy Policy.
            		if(MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT==null || MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT.length()==0){
            			MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT = "Privacy Policy";
            		}
    				String html = MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT;
            		// Text that already contains an html tag in either of these two spellings is
            		// shown as is; anything else is wrapped in a page with a viewport and a
            		// justified body.
            		if(!(MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT.contains("<html>") ||
            				MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT.contains("<HTML>"))){
                		
    					// In this format string %%25 becomes %25 in the output and %s is the
    					// single placeholder, so the policy text is inserted unchanged even when
    					// it holds percent signs.
    					html = "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\">"+
    							"<body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%%25;\">"
    							+ "<div style=\"margin:10px; text-align:justify;\">"
    							+ "%s" + "</div></body></html>";
    					html = String.format(html, MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT);
            		}
            		
    				// Screen width in pixels, passed to ImprintAccessory together with the title,
    				// layout names and html.
    				int width = getResources().getDisplayMetrics().widthPixels;
            		ImprintAccessory imac = new ImprintAccessory("Privacy Policy", null, width, "profile_web", "profile_option_bg", html);
            		// The bundle from ImprintAccessory.toBundle carries the page; the two extra
            		// keys add a null WebFileURLList and DisableMenuDrawerAndHide set to true.
            		Intent i = new Intent(SplashScreenActivity.this, ImprintWebsiteViewActivity.class);
		    		Bundle b = imac.toBundle();
		    		ArrayList<String> webfiles= null;
					b.putStringArrayList("WebFileURLList", webfiles);
					b.putBoolean("DisableMenuDrawerAndHide", true);
					// With CLEAR_TOP, if an ImprintWebsiteViewActivity is already in the task, the
					// activities above it are closed rather than a second copy being stacked.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		i.putExtras(b);
		    		startActivity(i);
            	}
            }
            catch(Exception ex){
            	// A failure while opening the page returns here, so no click event is logged.
            	ex.printStackTrace();
            	return;
            }
        	try{
                // The device's ANDROID_ID is sent in the ipAddress field of the event.
                String deviceID = Settings.Secure.getString( SplashScreenActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
    			// With a logger URL configured, the event is added as JSON to the shared
    			// Log_Event_List and logDailyViewEvents handles the list; otherwise LogEvent.log
    			// reports it to the search server. eventTime is in seconds since the epoch.
    			if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
    				JSONObject obj;
    				obj = new JSONObject();
    				obj.put("eventType", 7);
    				obj.put("eventTime", System.currentTimeMillis()/1000);
    				obj.put("ipAddress", deviceID);
    				obj.put("sectionID", 0);
    				obj.put("data1", 0);
    				obj.put("data2", 16);
    				obj.put("data3", "Privacy Policy");
    				obj.put("status", 0);
    				obj.put("view", 21);
    				obj.put("appid", MyGlobalApp.APP_ID);
    				obj.put("pubid", MyGlobalApp.PUB_ID);
    				MyGlobalApp.Log_Event_List.put(obj);
    				MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, SplashScreenActivity.this);	
    			}
    			else {
    				LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "Privacy Policy");
    			}

        	}
        	catch(Exception ex){
        	}

        }

        /**
         * Removes the span's own underline; showGDPRNextStep adds an UnderlineSpan over the same
         * range, so the link is still underlined.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
	/**
	 * Adapter with the location_arrays entries shown in mOneApplocationSpinner.
	 */
	private ArrayAdapter<CharSequence> locationAdapter;

	/**
	 * Sets up views, dialogs, location objects and analytics, then starts loading by one of two
	 * paths: a single-app build fetches settings through CMSSettingsDownloadService, while one-app
	 * mode either reuses a known app id or waits for a location to resolve one. Location requests
	 * themselves begin in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If this activity is not at the root of its task it sits on top of an existing task; it
		// finishes at once, before touching any shared state, so the running instance stays in
		// front.
		if (!isTaskRoot()) {
		    finish();
		    return;
		}

		// Window features must be requested before setContentView, otherwise the framework throws.
		// Landscape gets a full-screen window, portrait keeps the status bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_splash);
		
		// The startup dialog's OK button swaps the dialog for the spinner; the dialog is shown
		// further down unless SETTING_HIDE_START_MESSAGE is set.
		View alertView = View.inflate(SplashScreenActivity.this, R.layout.progressbar_spin_location, null);
		locationAlertDialog = new AlertDialog.Builder(this).setView(alertView)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	            	mProgressbar.setVisibility(View.VISIBLE);
	            	mSplashTextView.setVisibility(View.GONE);
	                 dialog.dismiss();
	             }
	         }).create();
        isAppFirstTimeLoad=true;

        // Exceptions while creating listeners or the Play services client are swallowed here; the
        // later uses of mLocationManager and mLocationClient in onResume, onStop and the
        // permission result sit inside try blocks.
        try{
        	mLocationGPSListener = new android.location.LocationListener() {

				public void onLocationChanged(Location location) {
					onLocationAction(location, LocationManager.GPS_PROVIDER);
				}

				public void onProviderDisabled(String provider) {

				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {

				}
       	    };
       	    
       	    mLocationNetworkListener = new android.location.LocationListener() {

				public void onLocationChanged(Location location) {
					onLocationAction(location, LocationManager.NETWORK_PROVIDER);
				}

				public void onProviderDisabled(String provider) {

				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {

				}
       	    };

        	
	       	// Builds the request used for fused updates: balanced power accuracy with the 5 s and
	       	// 2 s intervals. servicesConnected records whether Play services is available; the
	       	// client is built either way and connected later.
	       	mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			servicesAvailable = servicesConnected();
			mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		catch(Exception ex){
			
		}
		
        mLocalSearchInflater = (LayoutInflater) SplashScreenActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The progressbar_spin_center overlay is inflated here and added over the splash layout
    	// below, filling the screen.
    	View loadingEdittxt = mLocalSearchInflater.inflate(R.layout.progressbar_spin_center, null);

	    // Sets a main-thread policy that permits everything, so StrictMode does not flag disk or
	    // network work done on this thread.
	    if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
	    }

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
		addContentView(loadingEdittxt, params);

		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
				
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		
		if(MyGlobalApp.SETTING_ProgressIndicatorColor!=null && MyGlobalApp.SETTING_ProgressIndicatorColor.length()>0){
			mProgressbar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MyGlobalApp.SETTING_ProgressIndicatorColor), PorterDuff.Mode.SRC_ATOP);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mProgressbar.getLayoutParams(); 
	    // Passing 0 removes the centering rule, so the bar is placed by bottom alignment plus the
	    // margin computed next.
	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0); 
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); 
		// Bottom margin = (height − 76 dp in pixels)/2 − offset × height. Example: 1920 px tall,
		// density 3, offset 0 gives (1920 − 228)/2 = 846 px; offset 0.1 gives 846 − 192 = 654 px,
		// moving the bar 192 px lower. A negative offset moves it up.
		layoutParams.bottomMargin = (int)((-1.0d*MyGlobalApp.SETTING_VerticalStartupOffset)*displaymetrics.heightPixels + (displaymetrics.heightPixels-displaymetrics.density*76)/2.0);
    	mProgressbar.setLayoutParams(layoutParams);
    	
    	WindowManager.LayoutParams wmlp = locationAlertDialog.getWindow().getAttributes();
    	// Shifts the startup dialog by the same fraction of screen height, for example 0.1 × 1920
    	// = 192 px, so dialog and spinner move down together.
    	wmlp.y = (int)(displaymetrics.heightPixels*MyGlobalApp.SETTING_VerticalStartupOffset); 
    	locationAlertDialog.getWindow().setAttributes(wmlp);
 
		
		// A resource id above 0 is treated as found; analytics is enabled only when that string is
		// non-empty and not the placeholder.
		int resourcesId = IP_Methods.getResId(this, "string", "ga_trackingId");
		if(resourcesId>0){
			String googleTrackingID = getApplication().getResources().getString(resourcesId);
			if(googleTrackingID!=null && googleTrackingID.length()>0 && !googleTrackingID.equalsIgnoreCase("UA-00000000-0")){
				mEnableGoogleAnalytics = true;
				MyGlobalApp application = (MyGlobalApp) getApplication();
				mTracker = application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
			}
		}

		// Firebase instance used for the view_item event sent from onResume.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		mSplashImeView = (ImageView)findViewById(R.id.imgSplash);

		mSplashTextView = (TextView)findViewById(R.id.iSplashTextView);
        mSplashTextView.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.VISIBLE);

		// With SETTING_HIDE_START_MESSAGE set, the spinner stays visible and no dialog appears;
		// otherwise the spinner is hidden and the startup dialog shown, unless the activity is
		// already finishing.
		if(MyGlobalApp.SETTING_HIDE_START_MESSAGE){
			if(locationAlertDialog.isShowing()){
				locationAlertDialog.dismiss();
			}
		}
		else if (!locationAlertDialog.isShowing() && !isFinishing()){
			mProgressbar.setVisibility(View.GONE);
			mSplashTextView.setVisibility(View.GONE);
			locationAlertDialog.show();
		}

		int sectionID = MyGlobalApp.PUB_ID;

		mSplashDebugTextView = (TextView)findViewById(R.id.iSplashDebugTextView);
		
		mSplashDebugScrollView = (ScrollView)findViewById(R.id.iSplashDebugScrollView);
		// Clears any image left in the view before one of the branches below sets the splash
		// picture.
		mSplashImeView.setImageBitmap(null);
		
		// The debug trace is shown only for the developer flag; it is still written to in every
		// case.
		if(MyGlobalApp.isDebugByDeveloper){
			mSplashDebugScrollView.setVisibility(View.VISIBLE);
		}
		else {
			mSplashDebugScrollView.setVisibility(View.GONE);
		}
		// The spinner is invisible but still part of the layout; the alerts call performClick on
		// it so the user can pick a default directory.
		mOneApplocationSpinner = (MyDefaultSpinner)this.findViewById(R.id.llocationSpinner);
        mOneApplocationSpinner.setVisibility(View.INVISIBLE);
        locationAdapter = ArrayAdapter.createFromResource(
                this, R.array.location_arrays, R.layout.custom_spinner_text_view_layout);
        // Specify the layout to use when the list of choices appears
        locationAdapter.setDropDownViewResource(R.layout.custom_spinner_text_view_layout);
        mOneApplocationSpinner.setAdapter(locationAdapter);
        
        // Per-launch resets: the image handling flags, the flight status timestamp and the
        // selected airport are cleared before either path below runs.
        onlyNeedRetrieveSplashImageFiles = true;
        mPassImageLoading = false;
        this.isFirstBound = true;
        MyGlobalApp.mFlightStatusRetrivealTimeStamp = 0;
        MyGlobalApp.APP_SELECTED_AIRPORT_CODE = "";
        MyGlobalApp.APP_SELECTED_AIRPORT_NAME = "";
        MyGlobalApp.setSelectedAirport();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        // Single-app build: the app id comes from the APPID integer resource and settings are
        // fetched by CMSSettingsDownloadService.
        if(!MyGlobalApp.ONE_APP_SETTING){
        	MyGlobalApp.APP_ID = this.getApplicationContext().getResources().getInteger(R.integer.APPID);
    		onlyNeedRetrieveSplashImageFiles = true;
        	// Splash image source, in order: no configured image uses R.drawable.intro, a key
        	// found in GLOBAL_BAKEDIN_IMAGES uses that resource, anything else is treated as a URL
        	// and loaded by Glide.
        	if(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE==null ||
    				MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE.length()==0){
    			mSplashImeView.setImageResource(R.drawable.intro);
    		}
    		else {
    			if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE)){
    				mSplashImeView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE));
    			}
    			else {
    			 	Glide.with(this).load(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE).into(mSplashImeView);
    			}
            }
        	// A positive SEARCH_APP_ID takes this branch: first-load handling is turned off, the
        	// settings timestamp goes back to 0, and mPassImageLoading tells PrefetchSettingData
        	// to skip image caching.
        	if(MyGlobalApp.SEARCH_APP_ID>0){
        		this.isAppFirstTimeLoad = false;
    			MyGlobalApp.SETTING_LAST_TIME_STAMP = 0;
    			this.mPassImageLoading=true;
        	}
        	else {
            	// Otherwise the search app id is taken from the same APPID resource, the brand
            	// start location copies START_SEARCH_LOCATION, and setGlobalAPPParameters applies
            	// them.
            	MyGlobalApp.SEARCH_APP_ID = this.getApplicationContext().getResources().getInteger(R.integer.APPID);
            	MyGlobalApp.BRAND_START_SEARCH_LOCATION = MyGlobalApp.START_SEARCH_LOCATION;
    			MyGlobalApp.SETTING_LAST_TIME_STAMP = 0;
    			MyGlobalApp.setGlobalAPPParameters();
        		mSplashDebugTextView.setText(String.format("%s\nBegin to Prefetch App Settings: %s" , 
        				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
        	}

			// Cleared before the download starts; PrefetchSettingData sets it to true again after
			// storeSettings.
			MyGlobalApp.CMS_SETTING_ALL_Variables_Refresh=false;

			// The receiver's Handler is made on the main thread, so onReceiveResult runs there.
			CMSReceiver = new CMSSettingsResultReceiver(new Handler());
			CMSReceiver.setActivityReceiver(this);
			Intent intent = new Intent(this, CMSSettingsDownloadService.class);
			intent.putExtra("receiver", CMSReceiver);
			startService(intent);
			
			
			// With location permission already granted, the GDPR step is scheduled after the brand
			// display time; without it, onRequestPermissionsResult schedules the same step once
			// the user answers.
			if(ContextCompat.checkSelfPermission(SplashScreenActivity.this,	Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showGDPRNextStep();						
					}
				}, MyGlobalApp.SETTING_SPLASH_BRAND_TIME);
			}
        }
        else {
        	// One-app mode (ONE_APP_SETTING): an app id may already be set or has to be resolved
        	// from the position.
        	appendLog(String.format("\nBegin to run splashing screen: %s", 
        			sdf.format(new java.util.Date(System.currentTimeMillis()))), "debug_search.logfile");
    		mSplashDebugTextView.setText(String.format("%s\nBegin to run splashing screen: %s" , 
    				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
        	// A positive APP_ID lets loading start now. With APP_ID of 0 or less nothing is
        	// started here: onLocationAction asks mGetGlobalTask for an id, that task runs
        	// PrefetchSettingData, and its onPostExecute posts the GDPR step.
        	if(MyGlobalApp.APP_ID>0){
        		this.isAppFirstTimeLoad = false;
        		// The searched app differs from the stored one: APP_ID switches to it, the default
        		// splash image for the start location is shown and everything is refetched from
        		// timestamp 0. onlyNeedRetrieveSplashImageFiles false makes PrefetchSettingData
        		// post the GDPR step when done.
        		if(MyGlobalApp.SEARCH_APP_ID>0 && MyGlobalApp.APP_ID!=MyGlobalApp.SEARCH_APP_ID){
            		onlyNeedRetrieveSplashImageFiles = false;
                	mPassImageLoading = false;
            		MyGlobalApp.APP_ID=MyGlobalApp.SEARCH_APP_ID;
                	MyGlobalApp.BRAND_START_SEARCH_LOCATION = MyGlobalApp.START_SEARCH_LOCATION;
    				MyGlobalApp.SETTING_LAST_TIME_STAMP = 0;
            		
    				mSplashImeView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_SPLASHIMAGES.get(MyGlobalApp.START_SEARCH_LOCATION));
    	        	MyGlobalApp.setGlobalAPPParameters();
    	        	(new PrefetchSettingData()).execute();
            	}
            	else {
            		if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE)){
            			mSplashImeView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE));
            		}
            		else {
            			Glide.with(this).load(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE).into(mSplashImeView);
            		}

            		onlyNeedRetrieveSplashImageFiles = true;
            		this.mPassImageLoading=true;
            		
                    
            		(new PrefetchSettingData()).execute();
        			Handler handler = new Handler();
        			handler.postDelayed(new Runnable() {
        				public void run() {
        					showGDPRNextStep();						        					        
        				}
        			}, MyGlobalApp.SETTING_SPLASH_BRAND_TIME);
            	}
           		mSplashDebugTextView.setText(String.format("%s\nBegin to Prefetch App Settings: %s" , 
        				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
        	}
        }
	}

	/**
	 * When a configuration change is delivered to this activity, it locks itself to portrait
	 * before the default handling runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reports the activity start to Google Analytics when a tracker id was found; onStop reports
	 * the matching stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        if(mEnableGoogleAnalytics){
			// Get an Analytics tracker to report app starts & uncaught exceptions etc.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}

	}

	/**
	 * Sends view events, then starts location work if permission is granted, or starts a settings
	 * fetch and asks for permission otherwise. Because the permission dialog and the location
	 * settings screen pause the activity, this runs again on return, and the running flags keep it
	 * from starting a second chain.
	 */
	@Override
	protected void onResume() {
		
		// Sends an appview event to the third-party tracker when a tracking domain is configured.
		if(MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
			LorbelixTracker trackerForAnyDomain = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent appRatedEvent = new LorbelixEvent("appview");
			appRatedEvent.setEventProperty("view","SplashScreenActivity");
			appRatedEvent.setEventProperty("title", "Splash Screen Activity");
			appRatedEvent.setEventProperty("domain", "sampleapp.example");
			appRatedEvent.setEventProperty("version", "android");
			trackerForAnyDomain.trackEvent(appRatedEvent);
		}
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			try{
				// IP_Methods.isLocationEnabled decides whether any provider may be used; if not,
				// the no-location-service path runs instead of polling.
				if(IP_Methods.isLocationEnabled(this)){
					// Only a fully idle state starts a fresh attempt: both alert flags are reset
					// and the not-found timeout is armed.
					if(!isNONGPSLocationRetrievalRunning && !isGPSLocationRetrievalRunning){
						isGetLocationFirstResult = false;
						isOnlyOneLocationPopAlert = false;
						//fire a timer to wait location come in.
						mGlobalDataHandler.postDelayed(
								mLocationNotFound,
								MyGlobalApp.SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS);
					}

					if(!isNONGPSLocationRetrievalRunning){
						// Try non-GPS location first.
						mGlobalDataHandler.post(mStartLocationNetworkResults);
						// Connecting starts no updates by itself, and onConnected in this class is
						// empty.
						mLocationClient.connect();
						isNONGPSLocationRetrievalRunning=true;
					}

					if(!isGPSLocationRetrievalRunning){
						this.startGPSLocationRequest();
					}
				}
				else {
					// no location access to grab.
					{
						// Location services are off: the flags mark the no-location case, and the
						// two-step enable-location alert appears only when no app id is known.
						MyGlobalApp.mHasShownNoLocationAlert = true;
						this.isOnlyOneLocationPopAlert = true;
						
						if(MyGlobalApp.APP_ID>0){
						}
						else {
							this.buildAlertMessageNoLocationService();
						}
					}
				}
			}
			catch(Exception ex){
				
			}
		}
		else {
			(new PrefetchSettingData()).execute();
			
			// Without permission the settings fetch starts at once.
			// shouldShowRequestPermissionRationale is false both on a first request and after the
			// user chose not to be asked again; both branches request with code 44, which
			// onRequestPermissionsResult handles.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)){
				if(!isFinishing()){
					try{
						if(!this.showLocationAccessOnlyOnce){
							this.showLocationAccessOnlyOnce = true;
					        ActivityCompat.requestPermissions(this,
					                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					                44);
						}
					}
					catch (Exception ex){
						
					}
				}
			}
			else
			{
		        // and ask for the permission
        		if(!this.showPermissionOnlyOnce){
        			this.showPermissionOnlyOnce = true;
        			ActivityCompat.requestPermissions(this,
	                	new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                	44);
        		}
			}
		}

		// Logs the screen as a Firebase view_item event with category screen.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SplashScreenActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

		if(mEnableGoogleAnalytics){
			// Set screen name.
	        // Where path is a String representing the screen name.
			mTracker.setScreenName("SplashScreenActivity");
	        // Send a screen view.
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// super.onResume comes last; the framework only requires that it is called during this
		// method.
		super.onResume();
	}

	/**
	 * Stops GPS and network polling and shuts down the shared HTTP client. If
	 * MyGlobalApp.mNeedToStartGPS is set, the flag is consumed and GPS polling is started again
	 * right after being stopped.
	 */
	@Override
	protected void onStop() {
		try{
			if(mEnableGoogleAnalytics){
				// Stop the analytics tracking
				GoogleAnalytics.getInstance(this).reportActivityStop(this);
			}

			// The shared client's connections are shut down and the field nulled, so the next
			// reader of mGlobalHTTPClient sees null.
			if (MyGlobalApp.mGlobalHTTPClient != null) {
				MyGlobalApp.mGlobalHTTPClient.getConnectionManager().shutdown();
				MyGlobalApp.mGlobalHTTPClient=null;
			}

			if (this.isGPSLocationRetrievalRunning){
				this.stopGPSLocationRequest();
			}

			// Network polling is stopped here directly: the runnable is cancelled, the listener
			// removed and the flag cleared. The fused client stays connected.
			mGlobalDataHandler.removeCallbacks(mStartLocationNetworkResults);
			mLocationManager.removeUpdates(mLocationNetworkListener);
			isNONGPSLocationRetrievalRunning = false;

			if(MyGlobalApp.mNeedToStartGPS){
				MyGlobalApp.mNeedToStartGPS = false;
				this.startGPSLocationRequest();
			}

			super.onStop();
		}
		catch(Exception ex){
			
		}
	}

	/**
	 * Dismissing the startup dialog before destruction keeps its window from outliving the
	 * activity; errors are ignored.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (locationAlertDialog != null)
				locationAlertDialog.dismiss();
		} catch (Exception e) {
		}

		// System.gc only asks the runtime to collect; it guarantees nothing.
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the whole process rather than just this activity, so static state in
		// MyGlobalApp is lost too; the lines after killProcess are not expected to run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			android.os.Process.killProcess(android.os.Process.myPid());	
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True only when Play services reports SUCCESS; any other status, such as missing or outdated
	 * services, gives false.
	 */
	private boolean servicesConnected(){
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode == ConnectionResult.SUCCESS){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Connection callbacks do nothing; code that needs the fused API checks
	 * mLocationClient.isConnected itself.
	 */
	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Result 1 from CMSSettingsDownloadService reloads settings into the globals and rebuilds the
	 * drawer menu; other codes, or a finishing activity, are ignored.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultCode==1 && !isFinishing()){
			MyGlobalApp.GetSettings();
			MyGlobalApp.modifyDrawermenuItems();
		}
	}
	
	/**
	 * Handles one location from the GPS or network listener: stops the provider that sent it,
	 * blends it with a recent best location, may start the app-id lookup, restarts the not-found
	 * timeout, stores the home location and starts a background address lookup. A null location
	 * does nothing.
	 */
	private void onLocationAction(Location location, String Location_Type){
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		if(location!=null){
    		appendLog(String.format("\nGet Location: %s \n %s", 
    			sdf.format(new java.util.Date(System.currentTimeMillis())), location.toString()), "debug_search.logfile");
    		mSplashDebugTextView.setText(String.format("%s\nGet Location: %s" , 
    				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
			// Removing the listener after its first location makes each poll one-shot; the GPS
			// cutoff runnable is cancelled too, as there is nothing left to cut off.
			if (Location_Type.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				mGlobalDataHandler.removeCallbacks(mKillLocationResults);

				mLocationManager.removeUpdates(mLocationGPSListener);
			} else if (Location_Type.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.removeUpdates(mLocationNetworkListener);
			} else {
				// Any other tag is treated as fused, and fused updates are removed if the client
				// is connected.
				if (mLocationClient != null && mLocationClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				}
			}

			// A best location younger than locationagingduration is blended with the new one; an
			// older one, or none, is replaced outright. Example: with 180000 ms aging, a best
			// location 60 s old is blended and one 200 s old is dropped.
			if(MyGlobalApp.mCurrentDefaultBestLocation!=null && System.currentTimeMillis() - MyGlobalApp.mCurrentDefaultBestLocation.getTime()<=MyGlobalApp.locationagingduration){
				MyGlobalApp.mCurrentDefaultBestLocation = this.readjustLocation(location,MyGlobalApp.mCurrentDefaultBestLocation);
			}
        	else {
        		MyGlobalApp.mCurrentDefaultBestLocation = location;
        	}
        	final double lat = MyGlobalApp.mCurrentDefaultBestLocation.getLatitude();
        	final double lng = MyGlobalApp.mCurrentDefaultBestLocation.getLongitude();
        	// Coordinates in millionths of a degree, truncated toward zero: 12.5 becomes 12500000
        	// and -3.25 becomes -3250000.
        	final int globalLatitudeE6 = (int)(lat*1E6);
        	final int globalLongtitudeE6 = (int)(lng*1E6);
			// Only one-app mode looks up an app id from position. The first location sets
			// needRetrieveGlobal; later ones leave it false.
			if(MyGlobalApp.ONE_APP_SETTING){
				boolean needRetrieveGlobal = false;
				if(isAppFirstTimeLoad){
					isAppFirstTimeLoad = false;
					needRetrieveGlobal = true;
					mNeedPopupAlertChangeApp = false;
				}
				else {
					IP_Methods.calculateDistance(lat,
							lng,
							(double)(MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6),
							(double)(MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6),
							1.0);
					mNeedPopupAlertChangeApp = false;
				}
				


				// Asks the search server which app covers the position. Example: lat 12.5, lng
				// -3.25 and PUB_ID 7 give the query f=N12500000,-3250000,120000,-7,1; Locale.US
				// keeps the digits ASCII.
				if(needRetrieveGlobal && MyGlobalApp.APP_ID<=0){
	        		appendLog(String.format("\nBegin to get APP ID from location: %s ", 
	                		sdf.format(new java.util.Date(System.currentTimeMillis()))), "debug_search.logfile");
	        		mSplashDebugTextView.setText(String.format("%s\nBegin to get APP ID from location: %s" , 
            				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
					// From API 11, execute runs tasks one at a time on a shared serial executor;
					// executeOnExecutor with the thread pool lets this lookup run alongside other
					// tasks.
					if(android.os.Build.VERSION.SDK_INT>=11){
						(new mGetGlobalTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
								new String[]{String.format(Locale.US, "%s/callback?f=N%d,%d,120000,-%d,1", 
			                    MyGlobalApp.SearchServerURL, globalLatitudeE6, globalLongtitudeE6, 
			                    MyGlobalApp.PUB_ID)});
					}
					else {
						(new mGetGlobalTask()).execute(String.format(Locale.US, "%s/callback?f=N%d,%d,120000,-%d,1", 
	                                    MyGlobalApp.SearchServerURL, globalLatitudeE6, globalLongtitudeE6, 
	                                    MyGlobalApp.PUB_ID));
					}
				}
			}
			
			// A location arrived, so the no-location marker is cleared.
			MyGlobalApp.mHasShownNoLocationAlert = false;
			
			// The timeout is cancelled and reposted with the aging span, so mLocationNotFound
			// fires only if no further location comes within locationagingduration.
			mGlobalDataHandler.removeCallbacks(mLocationNotFound);
    		appendLog(String.format("\nStart timer to disable: %s ==> %d", 
            		sdf.format(new java.util.Date(System.currentTimeMillis())), MyGlobalApp.locationagingduration), "debug_location.logfile");
			mGlobalDataHandler.postDelayed(
            		mLocationNotFound,
            		MyGlobalApp.locationagingduration);
			
			
            // The home location takes the blended coordinates computed above, not the raw reading.
            MyGlobalApp.mDefaultHomeLocationLatitudeE6 = (int)(lat*1E6);
            MyGlobalApp.mDefaultHomeLocationLongitudeE6 = (int)(lng*1E6);
            MyGlobalApp.setCurrentHomeLocation();

			// The address lookup and the white-pages check go over the network, so they run on a
			// plain thread; results are written straight into MyGlobalApp statics from that
			// thread.
			new Thread(){
				@Override
				public void run() {
					// A Looper is prepared because code called from this thread may need one.
					// The looper is quit before Looper.loop runs, so the loop returns and the
					// thread ends.
					Looper.prepare();
					try {
						String addressString = IP_Methods.findCityAddress(lat, lng, getApplicationContext(), 
								MyGlobalApp.mCountryIncluded, 
								MyGlobalApp.SearchServerURL, 
								MyGlobalApp.DomainDeviceID);
						
						if(addressString!=null && addressString.length()>0){
							// The address may hold street and city joined by ~~. Example: 12 Main
							// St~~Springfield gives home Springfield and street 12 Main St;
							// without ~~ the whole string is the home location and the street is
							// null.
							int findex = addressString.indexOf("~~");
							if(findex<0){
								MyGlobalApp.mDefaultHomeLocationString = addressString;
								MyGlobalApp.mDefaultStreetLocationString = null;
							}
							else {
								MyGlobalApp.mDefaultHomeLocationString = addressString.substring(findex+2);
								MyGlobalApp.mDefaultStreetLocationString = addressString.substring(0, findex);
							}
	                        MyGlobalApp.setCurrentHomeLocation2();
	                        
	                        // The first address seen also becomes the search home location, unless
	                        // the search location is fixed or one was already set;
	                        // saveSearchLocation is then called.
	                        if(!MyGlobalApp.mIsSearchLocationFixed &&
	                        		!MyGlobalApp.mHasEverGotSearchHomeLocationSince){
	                            	MyGlobalApp.mHasEverGotSearchHomeLocationSince = true;
	                            	MyGlobalApp.mSearchHomeLocationString = MyGlobalApp.mDefaultHomeLocationString;
	                            	MyGlobalApp.mSearchHomeLocationLatitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
	                            	MyGlobalApp.mSearchHomeLocationLongitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
	                            	MyGlobalApp.mSearchCityHasWhitePages = 
	                            			IP_Methods.hasCityWhitePages(MyGlobalApp.mSearchHomeLocationString, 
	        								MyGlobalApp.SearchServerURL, 
	        								MyGlobalApp.DomainDeviceID, MyGlobalApp.ENCODING_CHARSET);
	                        		MyGlobalApp.saveSearchLocation();
	                        }
						}
					} catch (Exception ee) {
						android.util.Log.e("Location Exception:", ee.toString());
					}
					Looper loop = Looper.myLooper();
					loop.quit();
					Looper.loop();
				}
			}.start(); 
		}
	}

	/**
	 * Blends the current and previous location estimates into one.
	 * The weight of the current location grows with the distance between
	 * the two estimates and with the variance of the previous estimate.
	 * @param current            the newly received location
	 * @param previous           the last known best location
	 * @return averaged_location combination of the two locations
	 */
	protected Location readjustLocation(Location current, Location previous) {
		// Worked example: accuracies 10 m (current) and 20 m (previous) at the same point give
		// var1 = 400, var2 = 1600, varm = 2000, weightc = 1600/2000 = 0.8 and blended accuracy
		// 0.8·10 + 0.2·20 = 12 m. At 100 m apart varm = 12000 and weightc ≈ 0.967, so the newer
		// reading dominates.
		Location averageLocation = new Location("adjusted");
		double lat1 = current.getLatitude();
		double var1 = 4.f*current.getAccuracy()*current.getAccuracy();
		double lat2 = previous.getLatitude();
		double var2 = 4.f*previous.getAccuracy()*previous.getAccuracy();
		double dis = this.calculateDistanceinMeters(lat1, current.getLongitude(),
				lat2, previous.getLongitude());
		double varm = var1 + var2 + dis*dis; //m^2
		double dvar1 = 4.f*current.getAccuracy()*current.getAccuracy();
		
		// dvar1 equals var1, so weightc is (var2 + dis²)/varm and lies between 0 and 1. If both
		// accuracies are 0 and the points coincide, varm is 0 and weightc is NaN.
		double weightc = (varm-dvar1)/varm;
		
		
		double averaged_latitude = weightc*current.getLatitude() + (1-weightc)*previous.getLatitude();
		double averaged_longtitude = weightc*current.getLongitude() + (1-weightc)*previous.getLongitude();
		
		averageLocation.setAccuracy((float)(weightc*current.getAccuracy() + (1-weightc)*previous.getAccuracy()));
		averageLocation.setLatitude(averaged_latitude);
		averageLocation.setLongitude(averaged_longtitude);
		// The blended point is stamped with the current time, so the next reading sees it as fresh
		// under the aging check in onLocationAction.
		averageLocation.setTime(System.currentTimeMillis());
		return averageLocation;
	}
	
	/**
	 * Approximate flat-earth distance between two coordinates.
	 * @return distance in meters
	 */
	private double calculateDistanceinMeters(double lat1, double lon1, double lat2, double lon2){
		// Scales the longitude difference by the cosine of the second latitude, takes the
		// Euclidean length in degrees, then converts degrees to miles (69.172), miles to km
		// (1.609344) and km to m. Example: a 0.001° latitude difference gives 0.069172 mi ≈
		// 0.11132 km ≈ 111.3 m.
		double distance = 0;

		double latDif = lat2-lat1;
		double lonDif = lon2-lon1;
		// The float casts round these intermediate values to single precision, about seven
		// significant digits.
		lonDif = lonDif*Math.cos((float) (lat2*Math.PI/180));
		distance = Math.sqrt((float) (latDif*latDif+lonDif*lonDif));

		distance = distance*69.172;
		distance = distance*1.609344;

		return distance*1000;
	}

	
	
	
	/**
	 * The flag is set before the post, so a second caller sees the chain as running even before
	 * its first run.
	 */
	public void startGPSLocationRequest(){
		isGPSLocationRetrievalRunning = true;
		mGlobalDataHandler.post(mStartLocationGPSResults);
	}

	/**
	 * Removes the listener and both pending GPS runnables, so no later poll or cutoff fires.
	 */
	public void stopGPSLocationRequest(){
		mLocationManager.removeUpdates(mLocationGPSListener);
		mGlobalDataHandler.removeCallbacks(mKillLocationResults);
		mGlobalDataHandler.removeCallbacks(mStartLocationGPSResults);
		isGPSLocationRetrievalRunning = false;
	}
	
	/**
	 * Clears all chains first so posting again cannot leave two copies of a runnable queued, then
	 * starts network polling, the fused connection and GPS polling.
	 */
	public void startLocationRequest(){
		this.stopLocationRequest();
		mGlobalDataHandler.post(mStartLocationNetworkResults);
		
		mLocationClient.connect();
		
		mGlobalDataHandler.post(mStartLocationGPSResults);
		
		isGPSLocationRetrievalRunning = true;
		isNONGPSLocationRetrievalRunning = true;
	}
	
	/**
	 * mLocationLooped in MyGlobalApp is cleared first, outside the try; removal of the fused
	 * updates and disconnect happen only for a connected client.
	 */
	public void stopLocationRequest(){
		MyGlobalApp.mLocationLooped = false;

		try {
			if(mLocationClient.isConnected()){
				LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				mLocationClient.disconnect();
			}
			
			mLocationManager.removeUpdates(mLocationGPSListener);
			mLocationManager.removeUpdates(mLocationNetworkListener);

			mGlobalDataHandler.removeCallbacks(mKillLocationResults);
			mGlobalDataHandler.removeCallbacks(mStartLocationNetworkResults);
			mGlobalDataHandler.removeCallbacks(mStartLocationGPSResults);
			mGlobalDataHandler.removeCallbacks(mStartLocationFusedResults);
			
			isGPSLocationRetrievalRunning = false;
			isNONGPSLocationRetrievalRunning = false;
		}
		catch(Exception ex){
		}
	}

	/**
	 * Shown when no position arrived in time. OK opens the location spinner so the user picks a
	 * default directory.
	 */
	public void setNoLocationAlert(){
        if(!isFinishing()){
        	AlertDialog dialog = new AlertDialog.Builder(this).create();			
        	dialog.setMessage("Your location was not found. Distances will not be shown and all distance-based features have been disabled. Please select a default directory.");
        	dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			SplashScreenActivity.this.mOneApplocationSpinner.performClick();
        			dialog.dismiss();
        		}
        	});
        	dialog.show();
        }
	}

	/**
	 * Shows the GDPR prompt once per process when the settings hold one; after Accept it goes on
	 * like the other branches: with about text set, either the about popup (store link present) or
	 * a Play store version check, otherwise straight to the next activity.
	 */
	private void showGDPRNextStep() {
		// hasShownGDPROnce is a static, so a second call from another path skips the prompt and
		// takes the about or next-activity branches instead.
		if(!MyGlobalApp.hasShownGDPROnce && MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT!=null && MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT.length()>0){
			MyGlobalApp.hasShownGDPROnce = true;
			
			if(!isFinishing()){
				View alertView = getLayoutInflater().inflate(R.layout.gdpr_privacy_alert, null);
				
				final AlertDialog alertDialog = new AlertDialog.Builder(SplashScreenActivity.this).create();
				
				TextView infoTextView = (TextView)alertView.findViewById(R.id.gdpr_alert_TextView);
				infoTextView.setTypeface(MyGlobalApp.mOpenSanstf);
				// Position of the privacy anchor. The anchor is replaced by its 14-character link
				// text and the text before it does not change, so clickit still marks the start.
				// Example: a prompt starting See followed by the anchor gives clickit 4 and a span
				// over characters 4 to 18.
				int clickit = MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT.indexOf("<a href=\"https://www.provider.example/privacy-policy\">privacy policy</a>");
				if(-1==clickit){
					infoTextView.setText(MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT);
				}
				else {
					String form2 = MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT.replace("<a href=\"https://www.provider.example/privacy-policy\">privacy policy</a>", "privacy policy");
					form2.substring(0, clickit);

					SpannableString spanString1 = new SpannableString(form2);
					// Four spans on the same range make the words clickable, blue, bold and
					// underlined.
					ClickableSpan clickableSpan1 = new MyClickableSpan("privacy policy");    				
					spanString1.setSpan(clickableSpan1, clickit, clickit+14, 0);
					spanString1.setSpan(new ForegroundColorSpan(Color.BLUE), clickit, clickit+14, 0);
					spanString1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), clickit, clickit+14, 0);
					spanString1.setSpan(new UnderlineSpan(), clickit, clickit+14, 0);
					// LinkMovementMethod routes taps to ClickableSpan; without it the span would
					// not react.
					infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
					infoTextView.setText(spanString1, TextView.BufferType.SPANNABLE);
					infoTextView.setSelected(true);
				}

				TextView accept = (TextView)alertView.findViewById(R.id.i_accept_button);
				accept.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				// Accept closes the prompt and continues exactly as the non-GDPR branches below
				// do.
				accept.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View item) {
						try{
							alertDialog.dismiss();

							if(MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT != null && MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.length()>0){
								if(MyGlobalApp.SETTING_APP_ITUNES_LINK!=null && MyGlobalApp.SETTING_APP_ITUNES_LINK.length()>0){
									showPopupAboutWindow();
								}
								else {
									(new GooglePlayAppVersion(getPackageName())).execute();
								}
							}
							else {
								continueToNextActivity();
							}
						}
						catch(Exception ex){
							
						}
					}
				});
				

				// The startup dialog is closed first so only the GDPR dialog is on screen.
				if(locationAlertDialog.isShowing()){
					locationAlertDialog.dismiss();
				}

				alertDialog.setView(alertView);
				alertDialog.show();
			}
		}
		else if(MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT != null && MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.length()>0){
			if(MyGlobalApp.SETTING_APP_ITUNES_LINK!=null && MyGlobalApp.SETTING_APP_ITUNES_LINK.length()>0){
				showPopupAboutWindow();
			}
			else {
				(new GooglePlayAppVersion(getPackageName())).execute();
			}
		}
		else {
			continueToNextActivity();
		}
	}
	/**
	 * Two-step alert: OK explains that distance features are off, then asks whether to enable
	 * location. YES opens the system location settings, and onResume checks again on return; NO
	 * opens the location spinner.
	 */
	private void buildAlertMessageNoLocationService() {
        if(!isFinishing()){
        	AlertDialog dialog = new AlertDialog.Builder(this).create();			
        	dialog.setMessage("Location Services are turned off in your device. Distances will not be shown and all distance-based features have been disabled. Please select a default directory.");
        	dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        			AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
        			final String message = "Would you like to enable your location services?";
        			builder.setMessage(message)
        			.setCancelable(false)
        			.setPositiveButton("YES",
        					new DialogInterface.OnClickListener() {
        				public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
        					final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        					SplashScreenActivity.this.startActivity(i);
        				}
        			})
        			.setNegativeButton("NO", new DialogInterface.OnClickListener() {
        				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
        					SplashScreenActivity.this.mOneApplocationSpinner.performClick();
        					dialog.cancel();
        				}
        			});
        			builder.create().show();
        		}
        	});
        	dialog.show();
        }
	}

	/**
	 * Shown through mLocationnonCoverResults when the server maps the position to no app. OK opens
	 * the location spinner.
	 */
	public void setLocationNotCoveredAlert(){
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		appendLog(String.format("\nLocation is outside of coverage: %s", 
				sdf.format(new java.util.Date(System.currentTimeMillis()))), "debug_search.logfile");
		mSplashDebugTextView.setText(String.format("%s\nLocation  is outside of coverage: %s" , 
				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
		
        if(!isFinishing()){
            AlertDialog dialog = new AlertDialog.Builder(this).create();			
            dialog.setMessage("Your location is outside of our coverage area.  Please select a default directory.");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
           			SplashScreenActivity.this.mOneApplocationSpinner.performClick();
           			dialog.dismiss();
            	}
            });
            dialog.show();
        }
	}
	/**
	 * Informational dialog with one OK button that only closes it.
	 */
	public void setWaitingLocationAlert(){
        if(!isFinishing()){
            AlertDialog dialog = new AlertDialog.Builder(this).create();			
            dialog.setMessage("Configure app settings");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
           			dialog.dismiss();
            	}
            });
            dialog.show();
        }		
	}
	
	/**
	 * Shows the about content in a WebView inside a dialog. The content is a URL or HTML from
	 * SETTING_SPLASH_ABOUT_TEXT; closing the dialog either finishes this screen or continues to
	 * the next activity, depending on SETTING_IS_EXIT_APP.
	 */
	public void showPopupAboutWindow() {
		if(mShowAboutPopup) return;
		mShowAboutPopup = true;
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(SplashScreenActivity.this, AlertDialog.THEME_HOLO_LIGHT);		
      	LayoutInflater layoutInflater = (LayoutInflater) SplashScreenActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View aboutPopupLayout = layoutInflater.inflate(R.layout.splashing_about_view, null);   
        
        final WebView final_aboutWebView = (WebView) aboutPopupLayout.findViewById(R.id.about_webview);
        final_aboutWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
        final_aboutWebView.getSettings().setDomStorageEnabled(true);
        final_aboutWebView.getSettings().setUseWideViewPort(true);
        final_aboutWebView.getSettings().setLoadWithOverviewMode(true);
        final_aboutWebView.getSettings().setLoadsImagesAutomatically(true);

        final_aboutWebView.setWebChromeClient(new WebChromeClient());
        // AccessoryWebViewClient hands clicked links to outside apps and drives the spinner while
        // the page loads.
        final_aboutWebView.setWebViewClient(new AccessoryWebViewClient());
        final_aboutWebView.setInitialScale(100);
        
		// Text starting with an http or https scheme is loaded as a page; anything else is treated
		// as HTML.
		if(MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.startsWith("https://") || 
				MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.startsWith("http://")){
			// runOnUiThread runs the block at once when already on the UI thread, which is where
			// this method's callers run.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					 final_aboutWebView.loadUrl(MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT );
				}
			});
		}
		else {
			runOnUiThread(new Runnable()
			{
				@SuppressWarnings("deprecation")
				public void run()
				{
					String html = MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT;
					// Content not starting with <!DOCTYPE or a lower-case <html> tag is wrapped in
					// a page; both checks are case-sensitive.
					if(!(MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.startsWith("<!DOCTYPE")||
							MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT.startsWith("<html>"))){
						// wrap plain content in a page with the popup background color
						String bgColor = (MyGlobalApp.SETTING_POPUP_BG!=null && MyGlobalApp.SETTING_POPUP_BG.length()>0) ?
								MyGlobalApp.SETTING_POPUP_BG : "#f3f3f3";
						// %% yields % for the image size rule and %s takes the background colour.
						// Example: SETTING_POPUP_BG #F3F3F3 gives background-color:#F3F3F3.
						html = String.format("<!DOCTYPE html><html><head><style>img{max-width: 100%%; max-height: 100%%;}</style> <meta name=\"viewport\" content=\"initial-scale=1.0\" /> </head><body style=\"padding: 0px 8px; background-color:%s; text-align: center; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\";\">",
								bgColor) + MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT + "</body></html>";
					}

					// A null base URL leaves relative links and images in the HTML with no base to
					// resolve against.
					final_aboutWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			});
		}

        ImageView aboutCloseImageViewImageView = (ImageView) aboutPopupLayout.findViewById(R.id.aboutCloseImageView);        
        aboutCloseImageViewImageView.setOnClickListener(new View.OnClickListener() {

			// Close logs the click when analytics is on, dismisses the popup, then finishes this
			// screen if SETTING_IS_EXIT_APP is set (PrefetchSettingData defaults it to true) or
			// else opens the next activity.
			public void onClick(View view) {
				if(SplashScreenActivity.this.mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("Button Category")
				    .setAction("Click")
				    .setLabel("Close About Popup Windows")
				    .build());
				}

				if(myAboutPopupDialog!=null && myAboutPopupDialog.isShowing()){
					SplashScreenActivity.this.myAboutPopupDialog.dismiss();
				}
				
				if(MyGlobalApp.SETTING_IS_EXIT_APP){
					SplashScreenActivity.this.finish();
				}
				else {
					continueToNextActivity();
				}
			}
		});
        
        alertDialogBuilder.setView(aboutPopupLayout);
		// Any earlier popup is closed and replaced, so myAboutPopupDialog holds at most one about
		// dialog.
		if(myAboutPopupDialog != null && myAboutPopupDialog.isShowing()){
			myAboutPopupDialog.dismiss();
		}
		myAboutPopupDialog = null;
		myAboutPopupDialog = alertDialogBuilder.create();
		myAboutPopupDialog.show();
	}

	/**
	 * Opens MainActivity or LoginActivity based on login state and SETTING_LOGIN_OPTION, then
	 * finishes this screen. The isFinishing check stops a second call from starting another
	 * activity.
	 */
	private void continueToNextActivity(){
		if(isFinishing()){
			return;
		}

		// A logged-in user (id 1 or more) or a remembered login goes straight to MainActivity.
		if (MyGlobalApp.mLoginGlobalUser != null && MyGlobalApp.mLoginGlobalUser.getUserID()>=1){
			Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
			startActivity(nextActivity);
		}
		else if(MyGlobalApp.mRememberMeStep){
			Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
			startActivity(nextActivity);
		}
		else if(MyGlobalApp.SETTING_LOGIN_OPTION==0)
		{
			// Option 0 means no login, and the notification view is turned off.
			MyGlobalApp.mShowNotificationView = false;

			Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
			startActivity(nextActivity);
		}
		else if(1==MyGlobalApp.SETTING_LOGIN_OPTION) {                                    
			Intent nextActivity = new Intent(SplashScreenActivity.this, LoginActivity.class);
			//Create the bundle
			Bundle bundle = new Bundle();    
			//Add the bundle to the intent
			nextActivity.putExtras(bundle);
			//Fire that second activity
			startActivity(nextActivity);
		}
		else if(MyGlobalApp.SETTING_LOGIN_OPTION<0){
			if(MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS<0){
				MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS = 0;
				MyGlobalApp.setLoginInterval();
				Intent nextActivity = new Intent(SplashScreenActivity.this, LoginActivity.class);
				//Create the bundle
				Bundle bundle = new Bundle();    
				//Add the bundle to the intent
				nextActivity.putExtras(bundle);
				//Fire that second activity
				startActivity(nextActivity);
			}
			else {
				Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(nextActivity);
			}
		}
		else if(2==MyGlobalApp.SETTING_LOGIN_OPTION){
			long currentTimeStamp = System.currentTimeMillis();
			if(currentTimeStamp - MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS>=MyGlobalApp.SETTING_LOGIN_INTERVAL){
				MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS = currentTimeStamp;
				MyGlobalApp.setLoginInterval();
				Intent nextActivity = new Intent(SplashScreenActivity.this, LoginActivity.class);
				//Create the bundle
				Bundle bundle = new Bundle();    
				//Add the bundle to the intent
				nextActivity.putExtras(bundle);
				//Fire that second activity
				startActivity(nextActivity);
			}
			else {
				Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(nextActivity);
			}
		}
		else if(3==MyGlobalApp.SETTING_LOGIN_OPTION){
			MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS++;
			MyGlobalApp.setLoginInterval();
			if(0==MyGlobalApp.SETTING_LOGIN_TIMSTAMP_OR_NUMBERS%MyGlobalApp.SETTING_LOGIN_INTERVAL){
				Intent nextActivity = new Intent(SplashScreenActivity.this, LoginActivity.class);
				//Create the bundle
				Bundle bundle = new Bundle();    
				//Add the bundle to the intent
				nextActivity.putExtras(bundle);
				//Fire that second activity
				startActivity(nextActivity);
			}
			else {
				Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(nextActivity);
			}
		}	
		else {
			Intent nextActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
			startActivity(nextActivity);
		}
		
		// Finishing removes the splash from the back stack, so back in the next screen does not
		// return here.
		finish();
	}
	/**
	 * Deletes a debug log file from the app's folder under Documents on external storage; the
	 * folder name is the app name with whitespace removed and lower-cased, so My App becomes
	 * myapp. The folder is created if missing even though only a delete follows.
	 */
	public void cleanLogFile(String strFileName){
		String path = Environment.getExternalStorageDirectory()
        		+"/Documents/" + this.getApplicationContext().getString(R.string.app_name).replaceAll("\\s+","").toLowerCase() + "/";
				new File(path).mkdirs();
		File sdCardFile = new File(path, strFileName);
		if(sdCardFile != null && sdCardFile.exists()){
			sdCardFile.delete();
		}
	}

	/**
	 * Appends text plus a blank line to a log file in the same folder as cleanLogFile, creating
	 * folder and file as needed. It is static and takes the app name from
	 * MyGlobalApp.getAppContext, so it needs no activity instance; nothing is written unless
	 * ENABLE_DEBUG_LOG_FILE is set.
	 */
	public static void appendLog(String text, String strFileName){
		if(!MyGlobalApp.ENABLE_DEBUG_LOG_FILE){
			return;
		}
		String path = Environment.getExternalStorageDirectory()
        		+"/Documents/" + MyGlobalApp.getAppContext().getString(R.string.app_name).replaceAll("\\s+","").toLowerCase() + "/";
		new File(path).mkdirs();
		File logFile = new File(path, strFileName);
		if(!logFile.exists()){
			try{
				logFile.createNewFile();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		try{
			// The FileWriter opens in append mode so earlier entries stay; the two newLine calls
			// leave an empty line between entries.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
			buf.newLine();
			buf.flush();
			buf.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * WebView client for the about popup: every link is handed to an outside app through
	 * ACTION_VIEW instead of loading inside the popup.
	 */
	private class AccessoryWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView wView, String url) {

			// A link may hold two store URLs joined by |. When one half is a Play store apps link
			// and the other starts with the second store prefix checked here, the Play half is
			// opened; iosURLLink holds that Play link.
			String split[] = url.split("\\|");

			if(split!=null && split.length==2){
				String iosURLLink = null;
				if(split[0].startsWith("https://itunes.apple.com/") && split[1].startsWith("https://play.google.com/store/apps/")){
					//Google
					iosURLLink = split[1];
				}
				else	if(split[1].startsWith("https://itunes.apple.com/") && split[0].startsWith("https://play.google.com/store/apps/")){
					//Google
					iosURLLink = split[0];
				}
				
				if(iosURLLink!=null && iosURLLink.length()>0){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(iosURLLink));
				    startActivity(intent);	
					return true;
				}
			}
			// Any other URL, including a pair that matches neither order, opens as a whole;
			// returning true keeps the WebView from loading it itself.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView wView, String url) {
			super.onPageFinished(wView, url);

			SplashScreenActivity.this.mProgressbar
					.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadResource(WebView wView, String url) {
			super.onLoadResource(wView, url);
			SplashScreenActivity.this.mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("onReceivedError ", description);
		}
	}

	/**
	 * Replaces each backslash-u escape followed by four hex digits with the character it names,
	 * searching again from the start after every replacement. Example: A, then backslash-u0042,
	 * then C becomes ABC. An escape with fewer than four characters after it ends the loop and
	 * stays as is; non-hex digits make Integer.parseInt throw NumberFormatException.
	 */
	final String decode(final String in) {
		String working = in;
		int index;
		index = working.indexOf("\\u");
		while (index > -1) {
			int length = working.length();
			if (index > (length - 6))
				break;
			int numStart = index + 2;
			int numFinish = numStart + 4;
			String xx = working.substring(numStart, numFinish);
			int num = Integer.parseInt(xx, 16);
			String prefix = working.substring(0, index);
			String postfix = working.substring(numFinish);
			working = prefix + (char) num + postfix;
			index = working.indexOf("\\u");
		}
		return working;
	}
	
	/**
	 * Handles the answer to request code 44. A grant starts the same location work as onResume; a
	 * denial, or a cancelled request with empty results, marks the no-location case and shows the
	 * enable-location alert when no app id is known. Either way the GDPR step is scheduled after
	 * the brand display time.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 44: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	try{
            			if(IP_Methods.isLocationEnabled(this)){
        					if(!isNONGPSLocationRetrievalRunning && !isGPSLocationRetrievalRunning){
        						isGetLocationFirstResult = false;
        						isOnlyOneLocationPopAlert = false;
        						//fire a timer to wait location come in.
        						mGlobalDataHandler.postDelayed(
        								mLocationNotFound,
        								MyGlobalApp.SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS);
        					}

        					if(!isNONGPSLocationRetrievalRunning){
        						// Try non-GPS location first.
        						mGlobalDataHandler.post(mStartLocationNetworkResults);
        						mLocationClient.connect();
        						isNONGPSLocationRetrievalRunning=true;
        					}

                            if(!isGPSLocationRetrievalRunning){
        						this.startGPSLocationRequest();
                            }
            			}
        				else {
        					// no location access to grab.
        					{
        						MyGlobalApp.mHasShownNoLocationAlert = true;
        						this.isOnlyOneLocationPopAlert = true;
        						
        						if(MyGlobalApp.APP_ID>0){
        						}
        						else {
        							this.buildAlertMessageNoLocationService();
        						}
        					}
        				}
					}catch(Exception ex){
					}
		        } else {
		            // permission denied
            		MyGlobalApp.mHasShownNoLocationAlert = true;
            		this.isOnlyOneLocationPopAlert = true;
        			if(MyGlobalApp.APP_ID>0){
        			}
        			else {
        				this.buildAlertMessageNoLocationService();
        			}
		        }

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showGDPRNextStep();					
					}
				}, MyGlobalApp.SETTING_SPLASH_BRAND_TIME);
	            return;
	        }
	    }
	}

    /**
     * Fetches the app-id lookup URL with SETTING_HTTP_TIME_OUT_IN_MILLISECONDS as connect and read
     * timeouts and parses the body as a JSON array; any exception gives null.
     */
    private class mGetGlobalTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... url) {
        	try {
		    	HttpURLConnection urlc = (HttpURLConnection) 
		        		(new URL(url[0])).openConnection();
		        urlc.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		        urlc.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            urlc.setRequestMethod("GET");
	            urlc.connect();
	            JSONArray jArray = new JSONArray(
	            		IP_Methods.convertStreamToString(urlc.getInputStream(), "UTF-8"));
	            return jArray;
        	}
        	catch(Exception ex){
            	ex.printStackTrace();
            	return null;
        	}
        }
        @Override
        protected void onPostExecute(JSONArray result) {
        	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

    		appendLog(String.format("\nResponse back from Get app id: %s", sdf.format(new java.util.Date(System.currentTimeMillis()))), "debug_search.logfile");
    		
    		mSplashDebugTextView.setText(String.format("%s\nResponse back from Get app id: %s" , 
    				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
            try{
            	boolean beyondcoverage = false;
            	if(result==null || result.length()<=0){
            		if(MyGlobalApp.APP_ID<=0){
            			beyondcoverage = true;
            		}
            	}
            	else {
                	String keyword = result.getString(0);
                	int appID = 0;
                	if(MyGlobalApp.GLOBAL_APP_IDS.containsKey(keyword)){
                		appID = MyGlobalApp.GLOBAL_APP_IDS.get(keyword);
                	}
                	if(appID>0){
                		// An app id already in place is kept even when the server names another.
                		if(MyGlobalApp.APP_ID<=0){
                			MyGlobalApp.START_SEARCH_LOCATION = keyword;
                    		MyGlobalApp.APP_ID = appID;
                        	
                    		MyGlobalApp.SEARCH_APP_ID = MyGlobalApp.APP_ID;
                        	MyGlobalApp.BRAND_START_SEARCH_LOCATION = keyword;
                        	
                    		// These flags make PrefetchSettingData cache images and then post the
                    		// GDPR step.
                    		onlyNeedRetrieveSplashImageFiles = false;
                        	mPassImageLoading = false;
                    		
            				mSplashImeView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_SPLASHIMAGES.get(MyGlobalApp.BRAND_START_SEARCH_LOCATION));
        		        	MyGlobalApp.setGlobalAPPParameters();
                			
                			
                		}
                	}
                	else if(appID==0 && MyGlobalApp.APP_ID<=0){
                		beyondcoverage=true;
                	}
            	}

            	// Posting the coverage alert and returning skips the settings fetch below.
            	if(beyondcoverage){
            		mGlobalDataHandler.post(mLocationnonCoverResults);
                	return;
            	}
			
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        	}
        	
        	// With mNeedPopupAlertChangeApp false, as onLocationAction leaves it, the settings
        	// fetch follows every result that is not out of coverage, including when an app id was
        	// already known.
        	if(!mNeedPopupAlertChangeApp){
        		mSplashDebugTextView.setText(String.format("%s\nBegin to Prefetch App Settings: %s" , 
        				mSplashDebugTextView.getText(), sdf.format(new java.util.Date(System.currentTimeMillis()))));
        		(new PrefetchSettingData()).execute();
        	}

        }
    }
    /**
     * Downloads the CMS settings for PUB_ID and APP_ID in the background and copies each present
     * key into MyGlobalApp statics, then calls storeSettings and sets
     * CMS_SETTING_ALL_Variables_Refresh. Afterwards, on the UI thread, it updates the drawer menu,
     * warms the Glide cache with the configured images and either shows the splash image or moves
     * on to the GDPR step.
     */
    class PrefetchSettingData extends AsyncTask<Void, Void, Void> {
        @Override  
        protected void onPreExecute() {
            super.onPreExecute();
        }  
        @Override  
        protected Void doInBackground(Void... params) {
        	try{
        		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

            	// The request sends publisher id, last settings timestamp and app id. Example:
            	// PUB_ID 7, timestamp 0 and APP_ID 3 give publisherid=7&t=0&appid=3; Locale.US
            	// keeps the digits ASCII.
            	String settingURL = String.format(Locale.US, "%sindex.php?publisherid=%d&t=%d&appid=%d", 
            			"https://api.directory.example/ywsettings/", 
    					MyGlobalApp.PUB_ID,
    					MyGlobalApp.SETTING_LAST_TIME_STAMP, MyGlobalApp.APP_ID);
            	Log.e("settingURL == ", settingURL);
                appendLog(String.format("\nBegin to prefetch setting data: %s \n%s", 
                		sdf.format(new java.util.Date(System.currentTimeMillis())), settingURL), "debug_search.logfile");

		    	HttpURLConnection urlc = (HttpURLConnection) 
		        		(new URL(settingURL)).openConnection();
		        // Connect and read timeouts both use SETTING_SPLASH_BRAND_TIME in ms, for example
		        // 3000 gives 3 s for each.
		        urlc.setConnectTimeout(MyGlobalApp.SETTING_SPLASH_BRAND_TIME);
		        urlc.setReadTimeout(MyGlobalApp.SETTING_SPLASH_BRAND_TIME);
	            urlc.setRequestMethod("GET");
	            urlc.connect();
	            String settingpage = IP_Methods.convertStreamToString(urlc.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
	            
	            // An empty body leaves every setting unchanged and storeSettings is not called.
	            if(settingpage==null || settingpage.length()<=0){
	            	return null;
	            }
	            JSONObject jObject = new JSONObject(settingpage);
	            int sLength = jObject.length();
	            // The l value is kept and sent as t on the next fetch; without it the next fetch
	            // sends 0.
	            if(jObject.has("l")){
	            	MyGlobalApp.SETTING_LAST_TIME_STAMP = jObject.getLong("l");
            	}
	            else {
		    		MyGlobalApp.SETTING_LAST_TIME_STAMP = 0;
	            }

	            // All settings live under a; without it only the timestamp changes.
	            if(jObject.has("a")){
	            	JSONObject aObject = jObject.getJSONObject("a");
		            // The image base path is normalised: a path without scheme gets the http
		            // prefix and a missing trailing slash is added, so image names can be appended
		            // directly.
		            MyGlobalApp.SETTING_IMAGE_PATH = "";
		            if(aObject.has("path")){
		            	String ppath = aObject.getString("path");
		            	if(ppath!=null && ppath.length()>0){
		            		String tpath;
		            		if(!(ppath.startsWith("http://") || ppath.startsWith("https://"))){
		            			tpath = String.format("http://%s", ppath);
		            		}
		            		else {
		            			tpath = ppath;
		            		}
		            		MyGlobalApp.SETTING_IMAGE_PATH = !tpath.endsWith("/") ? 
		            			String.format("%s/", tpath) : tpath;
		            		// Three older host prefixes are rewritten to the https API host; other
		            		// hosts are left alone.
		            		MyGlobalApp.SETTING_IMAGE_PATH = MyGlobalApp.SETTING_IMAGE_PATH.replace("http://www.listings.example", "https://apiv2.directory.example").
		            				replace("http://listings.example", "https://apiv2.directory.example").
		            				replace("https://www.listings.example", "https://apiv2.directory.example");
		            	}
		            }

		            // Most numeric keys follow one pattern: a missing key leaves the current
		            // value, while a present key that fails to parse sets a fixed default.
		            if (aObject.has("notificationsdefaultsort")) {
	            		try{
	            			MyGlobalApp.SETTING_NOTIFICATION_DEFAULT_VIEW = aObject.getInt("notificationsdefaultsort");
	            		}
	            		catch(Exception ex){
	            			MyGlobalApp.SETTING_NOTIFICATION_DEFAULT_VIEW = 0;
	            		}
		            }
		            
		            // One-app mode needs more than one entry in GLOBAL_APP_IDS; with one or none
		            // it is forced off whatever the server says.
		            if (aObject.has("enableoneapp")) {
	            		try{
	            			MyGlobalApp.ONE_APP_SETTING = aObject.getInt("enableoneapp")>0;
	            		}
	            		catch(Exception ex){
	            			MyGlobalApp.ONE_APP_SETTING = false;
	            		}
		            }
		            if(MyGlobalApp.GLOBAL_APP_IDS.size()<=1){
		            	MyGlobalApp.ONE_APP_SETTING = false;
		            }
		            
		            // Once the user has set local preferences, the server's clearsearch value is
		            // not applied; when applied and true, the saved search keyword is cleared.
		            if(!MyGlobalApp.LOCAL_USER_SETTING_HAS_BEEN_SET) {
		            	if (aObject.has("clearsearch")) {
		            		try{
		            			MyGlobalApp.SETTING_CLEAR_SERACH = aObject.getInt("clearsearch")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_CLEAR_SERACH = false;
		            		}
			            }
		            	if(MyGlobalApp.SETTING_CLEAR_SERACH){
			        		MyGlobalApp.mSearchKeyword = "";
		            	}
		            }
		            
		            if(aObject.has("numresults")){
	            		try{
	            			MyGlobalApp.MY_PAGE_SIZE = aObject.getInt("numresults");
	            		}
	            		catch(Exception ex){
	            			MyGlobalApp.MY_PAGE_SIZE = 15;
	            		}
		            }




		            // Scale ratios fall back to 1 when a value is present but not a number.
		            if(aObject.has("globalscale")){
		            	JSONObject scaleObject = aObject.getJSONObject("globalscale");
		            	if(scaleObject.has("gridscale")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_ICON_DISPLAY_RATIO = scaleObject.getDouble("gridscale");		            			
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_ICON_DISPLAY_RATIO = 1.;
		            		}
		            	}
		            	if(scaleObject.has("piescale")){
		            		try{
		            			MyGlobalApp.SETTING_WHEEL_ICON_DISPLAY_RATIO = scaleObject.getDouble("piescale");		            			
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_WHEEL_ICON_DISPLAY_RATIO = 1.;
		            		}
		            	}
		            	if(scaleObject.has("ribbonscale")){
		            		try{
		            			MyGlobalApp.SETTING_RIBBON_ICON_DISPLAY_RATIO = scaleObject.getDouble("ribbonscale");		            			
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_RIBBON_ICON_DISPLAY_RATIO = 1.;
		            		}
		            	}
		            }
		            
		            // Image fields are reset to null before each view block, so a key removed on
		            // the server also clears the local value.
		            MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE = null;
		            if(aObject.has("tiledview")){
		            	JSONObject tObject = aObject.getJSONObject("tiledview");
		            	if(tObject.has("numcolumns")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_COLUMS = tObject.getInt("numcolumns");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_COLUMS = 3;
		            		}
		            	}
		            	// The column count is kept between 3 and 5; anything outside, such as 2 or
		            	// 6, becomes 3, while 4 stays.
		            	if(MyGlobalApp.SETTING_GRID_COLUMS<3){
		            		MyGlobalApp.SETTING_GRID_COLUMS = 3;
		            	}
		            	else if(MyGlobalApp.SETTING_GRID_COLUMS>5){
		            		MyGlobalApp.SETTING_GRID_COLUMS = 3;
		            	}
		            	if(tObject.has("image")){
		            		String timagename = tObject.getString("image");
		            		if(timagename!=null && timagename.length()>0){
		            			MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + timagename;
		            		}
		            	}
		            	// A missing loadbackgroundimage key turns background loading on.
		            	if(tObject.has("loadbackgroundimage")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_LOAD_BG = tObject.getInt("loadbackgroundimage")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_LOAD_BG = true;
		            		}
		            	}
		            	else {
			            	MyGlobalApp.SETTING_GRID_LOAD_BG = true;
		            	}
		            	if(tObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_USER_GRID = tObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_USER_GRID = false;
		            		}
		            	}
		            	if(tObject.has("fontsize")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_TEXT_FONT_RATIO = (float)tObject.getDouble("fontsize");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_TEXT_FONT_RATIO = 1.f;
		            		}
		            	}
		            	if(tObject.has("textoverflow")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_TEXT_OVERFLOW = tObject.getInt("textoverflow");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_TEXT_OVERFLOW = 2;
		            		}
		            	}
		            	if(tObject.has("numlines")){
		            		try{
		            			MyGlobalApp.SETTING_GRID_TEXT_LINES = tObject.getInt("numlines");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_GRID_TEXT_LINES = 2;
		            		}
		            	}
		            }


		            MyGlobalApp.SETTING_WHEEL_BACKGROUND_IMAGE = null;
		            if(aObject.has("pieview")){
		            	JSONObject pObject = aObject.getJSONObject("pieview");
		            	if(pObject.has("image")){
		            		String timagename = pObject.getString("image");
		            		if(timagename!=null && timagename.length()>0){
		            			MyGlobalApp.SETTING_WHEEL_BACKGROUND_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + timagename;
		            		}
		            	}
		            	if(pObject.has("automaticsearchonselected")){
		            		try{
		            			MyGlobalApp.SETTING_WHEEL_AUTO_SEARCH_ON_SELECT = pObject.getInt("automaticsearchonselected")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_WHEEL_AUTO_SEARCH_ON_SELECT = true;
		            		}
		            	}


		            	if(pObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_USER_WHEEL = pObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_USER_WHEEL = false;
		            		}
		            	}
		            	if(pObject.has("fontsize")){
		            		try{
		            			MyGlobalApp.SETTING_WHEEL_TEXT_FONT_RATIO = (float)pObject.getDouble("fontsize");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_WHEEL_TEXT_FONT_RATIO = 1.f;
		            		}
		            	}
		            	if(pObject.has("textoverflow")){
		            		try{
		            			MyGlobalApp.SETTING_WHEEL_TEXT_OVERFLOW = pObject.getInt("textoverflow");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_WHEEL_TEXT_OVERFLOW = 2;
		            		}
		            	}
		            	if(pObject.has("numlines")){
		            		try{
		            			MyGlobalApp.SETTING_WHEEL_TEXT_LINES = pObject.getInt("numlines");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_WHEEL_TEXT_LINES = 2;
		            		}
		            	}
		            	if(pObject.has("textcolor")){
		            		String pColor = pObject.getString("textcolor");
		            		if(!pColor.startsWith("#")){
		            			pColor = String.format("#%s", pColor);
		            		}
		            		// Pure black wheel text is replaced by grey #6B6969; other colours
		            		// pass through with a # added when missing, so ff0000 becomes #ff0000.
		            		MyGlobalApp.SETTING_WHEEL_TEXT_COLOR = pColor.equals("#000000") ? "#6B6969" : pColor;
		            	}
		            	if(pObject.has("highlightcolor")){
		            		String pColor = pObject.getString("highlightcolor");
		            		if(!pColor.startsWith("#")){
		            			pColor = String.format("#%s", pColor);
		            		}
		            		MyGlobalApp.SETTING_WHEEL_TEXT_FOCUS_COLOR = pColor;
		            	}
		            	MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE = null;
		            	if(pObject.has("backgroundimage")){
		            		String whole_bg = pObject.getString("backgroundimage");
		            		if(whole_bg!=null && whole_bg.length()>0){
		            			MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + whole_bg;
		            		}
		            	}
		            }



		            MyGlobalApp.SETTING_RIBBON_BACKGROUND_IMAGE = null;
		            if(aObject.has("ribbonview")){
		            	JSONObject rObject = aObject.getJSONObject("ribbonview");
		            	if(rObject.has("image")){
		            		String timagename = rObject.getString("image");
		            		if(timagename!=null && timagename.length()>0){
		            			MyGlobalApp.SETTING_RIBBON_BACKGROUND_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + timagename;
		            		}
		            	}



		            	// These sticky flags are read without a has check: a missing key makes
		            	// getInt throw JSONException and sets the flag false.
		            	try{
		            		MyGlobalApp.SETTING_STICKY_HEADER = rObject.getInt("header")>0;
		            	}
		            	catch (Exception ex){
		            		MyGlobalApp.SETTING_STICKY_HEADER = false;
		            	}


		            	try{
		            		MyGlobalApp.SETTING_STICKY_WHAT = rObject.getInt("whatline")>0;
		            	}
		            	catch (Exception ex){
		            		MyGlobalApp.SETTING_STICKY_WHAT = false;
		            	}

		            	try{
		            		MyGlobalApp.SETTING_STICKY_WHERE = rObject.getInt("whereline")>0;
		            	}
		            	catch (Exception ex){
		            		MyGlobalApp.SETTING_STICKY_WHERE = false;
		            	}

		            	try{
		            		MyGlobalApp.SETTING_STICKY_SEARCH_POSITION = rObject.getInt("searchbutton");
		            	}
		            	catch (Exception ex){
		            		MyGlobalApp.SETTING_STICKY_SEARCH_POSITION = 0;
		            	}



		            	try{
		            		MyGlobalApp.SETTING_STICKY_RIBBON_BAR = rObject.getInt("ribbonbar")>0;
		            	}
		            	catch (Exception ex){
		            		MyGlobalApp.SETTING_STICKY_RIBBON_BAR = false;
		            	}

		            	// If none of what line, where line or ribbon bar is sticky, the header is
		            	// forced sticky.
		            	if(!(MyGlobalApp.SETTING_STICKY_WHAT || MyGlobalApp.SETTING_STICKY_WHERE 
		            	 		|| MyGlobalApp.SETTING_STICKY_RIBBON_BAR)){
		            		MyGlobalApp.SETTING_STICKY_HEADER = true;
		            	}

		            	if(rObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_USER_RIBBON = rObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_USER_RIBBON = false;
		            		}
		            	}
		            	if(rObject.has("fontsize")){
		            		try{
		            			MyGlobalApp.SETTING_RIBBON_TEXT_FONT_RATIO = (float)rObject.getDouble("fontsize");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_RIBBON_TEXT_FONT_RATIO = 1.f;
		            		}
		            	}
		            	if(rObject.has("textoverflow")){
		            		try{
		            			MyGlobalApp.SETTING_RIBBON_TEXT_OVERFLOW = rObject.getInt("textoverflow");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_RIBBON_TEXT_OVERFLOW = 2;
		            		}
		            	}
		            	if(rObject.has("numlines")){
		            		try{
		            			MyGlobalApp.SETTING_RIBBON_TEXT_LINES = rObject.getInt("numlines");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_RIBBON_TEXT_LINES = 2;
		            		}
		            	}
		            	if(rObject.has("margin")){
		            		try{
		            			MyGlobalApp.SETTING_RIBBON_CELL_MARGIN = (double)rObject.getDouble("margin");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_RIBBON_CELL_MARGIN = 1.0;
		            		}
		            	}
		            }



		            
		            if(aObject.has("about")){
		            	MyGlobalApp.SETTING_ABOUT_TEXT = aObject.getString("about");
		            }


		            if(aObject.has("contact")){
		            	MyGlobalApp.SETTING_CONTACT_TEXT = aObject.getString("contact");
		            }


		            if(aObject.has("contactemail")){
		            	MyGlobalApp.SETTING_CONTACT_EMAIL = aObject.getString("contactemail");
		            	// An address that fails the platform email pattern is dropped to null.
		            	if(!android.util.Patterns.EMAIL_ADDRESS.matcher(MyGlobalApp.SETTING_CONTACT_EMAIL).matches()){
		            		MyGlobalApp.SETTING_CONTACT_EMAIL = null;
		            	}
		            }


		            // The banner keys share one try per group, so a bad value stops the later keys
		            // of that group from being read.
		            try{
		            	if(aObject.has("pageserverbannerposition")){
		            		MyGlobalApp.mShowBannerPosition = aObject.getInt("pageserverbannerposition");
		            	}
		            	if(aObject.has("pageserverbanneranimation")){
		            		MyGlobalApp.mShowBannerAnimationOption = aObject.getInt("pageserverbanneranimation");
		            	}
		            	if(aObject.has("pageserverbannerscroll")){
		            		MyGlobalApp.mShowTopBannerHorizontalOrVertical = aObject.getInt("pageserverbannerscroll")>0;
		            	}
		            }
		            catch (Exception ex) {
		            	
		            }
		            // Scroll direction applies only to positions 2 and up; lower positions force
		            // the flag false.
		            if(MyGlobalApp.mShowBannerPosition<2){
		            	MyGlobalApp.mShowTopBannerHorizontalOrVertical = false;
		            }


		            try{
		            	if(aObject.has("homebannernumber")){
		            		MyGlobalApp.mHomeBannerNumber = aObject.getInt("homebannernumber");
		            	}
		            	if(aObject.has("homebannerposition")){
		            		MyGlobalApp.mHomeBannerPosition = aObject.getInt("homebannerposition");
		            	}
		            	if(aObject.has("homebanneranimationoption")){
		            		MyGlobalApp.mHomeBannerAnimationOption = aObject.getInt("homebanneranimationoption");
		            	}
		            	if(aObject.has("homebannerloopanimationoption")){
		            		MyGlobalApp.mHomeBannerLoopAnimationOption = aObject.getInt("homebannerloopanimationoption");
		            	}
		            }
		            catch (Exception ex) {
		            	
		            }

		            try{
		            	if(aObject.has("hidebannerclosebutton")){
		            		MyGlobalApp.mHideBannerCloseButton = aObject.getInt("hidebannerclosebutton")>0;
		            	}
		            	if(aObject.has("bannerloopcontinuous")){
		            		MyGlobalApp.mHomebannerLoopContinuous = aObject.getInt("bannerloopcontinuous")>0;
		            	}
		            	if(aObject.has("stickyheadingbanners")){
		            		MyGlobalApp.mStickyHeadbanners = aObject.getInt("stickyheadingbanners")>0;
		            	}
		            }
		            catch (Exception ex) {
		            	
		            }

		            if(aObject.has("localnewstitle")){
		            	String ltt = aObject.getString("localnewstitle");
		            	if(ltt!=null && ltt.length()>0){
		            		MyGlobalApp.SETTING_NEWS_TITLE = ltt;
		            	}
		            }


		            // Legal texts and the GDPR prompt are cleared first, so each fetch replaces
		            // them and a removed key empties them.
		            MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = null;
		            if(aObject.has("termsandconditions")){
		            	MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = aObject.getString("termsandconditions");
		            }

		            MyGlobalApp.SETTING_PRIVACY_POLICY = null;
		            if(aObject.has("privacypolicy")){
		            	MyGlobalApp.SETTING_PRIVACY_POLICY = aObject.getString("privacypolicy");
		            }

		            MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT = null;
		            if(aObject.has("privacypolicy-text")){
		            	MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT = aObject.getString("privacypolicy-text");
		            }


		            MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT = null;
		            if(aObject.has("privacyprompt-app")){
		            	MyGlobalApp.SETTING_GDPR_PRIVACY_ALERT = aObject.getString("privacyprompt-app");
		            }
		            
		            if(aObject.has("movietimesfeed")){
		            	JSONObject mObject = aObject.getJSONObject("movietimesfeed");
		            	if(mObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_MOVIE = mObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_MOVIE = false;
		            		}
		            	}
		            }


		            if(aObject.has("weather")){
		            	JSONObject wObject = aObject.getJSONObject("weather");
		            	if(wObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_WEATHER = wObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_WEATHER = false;
		            		}
		            	}
		            }
		            if(aObject.has("newsfeed")){
		            	JSONObject nObject = aObject.getJSONObject("newsfeed");
		            	if(nObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_NEWS = nObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_NEWS = false;
		            		}
		            	}
		            }
		            if(aObject.has("airlinefeed")){
		            	JSONObject mObject = aObject.getJSONObject("airlinefeed");
		            	if(mObject.has("enabled")){
		            		try{
		            			MyGlobalApp.SETTING_ENABLE_FLIGHT = mObject.getInt("enabled")>0;
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.SETTING_ENABLE_FLIGHT = false;
		            		}
		            	}


		            	if(mObject.has("radius")){
		            		try{
		            			MyGlobalApp.FLIGHT_AIRPORT_RADIUS_MILES = mObject.getInt("radius");
		            		}
		            		catch(Exception ex){
		            			MyGlobalApp.FLIGHT_AIRPORT_RADIUS_MILES = 50;
		            		}
		            	}
		            }
		            if(aObject.has("airportsearchradius")){
	            		try{
	            			MyGlobalApp.AIRPORT_SEARCH_RADIUS_MILES = aObject.getInt("airportsearchradius");
	            		}
	            		catch(Exception ex){
	            			MyGlobalApp.AIRPORT_SEARCH_RADIUS_MILES = 50;
	            		}
		            }


		            if(aObject.has("defaultairportcode")){
		            	// The value is CODE|name: SEA|Seattle gives code SEA and name Seattle.
		            	// Without a | the split has one part, index 1 throws, the code keeps the
		            	// whole string and the name stays unchanged.
		            	try{//CODE|airport name
		           			MyGlobalApp.SETTING_DEFAULT_AIRPORT_CODE =  aObject.getString("defaultairportcode");
		           			String strAirportCodeAndName[] = MyGlobalApp.SETTING_DEFAULT_AIRPORT_CODE.split("\\|");
		           			MyGlobalApp.SETTING_DEFAULT_AIRPORT_CODE = strAirportCodeAndName[0];
		           			MyGlobalApp.SETTING_DEFAULT_AIRPORT_NAME = strAirportCodeAndName[1];		           			
	            		}
	            		catch(Exception ex){
	            		}
		            }
			          

		            if(aObject.has("brandingtime")){
	            		try{
	            			double startupTimeoutInSeconds = aObject.getDouble("startuptimeout");
	            			int stime = (int)(startupTimeoutInSeconds*1000);
	            			if(stime>=0){
	            				MyGlobalApp.SETTING_SPLASH_BRAND_TIME = stime;
	            			}
	            		}
	            		catch(Exception ex){
	            			MyGlobalApp.SETTING_SPLASH_BRAND_TIME = 3000;
	            		}
		            }


		            // The login option resets to 0 before reading, so a missing logininterval
		            // block means no login.
		            MyGlobalApp.SETTING_LOGIN_OPTION = 0;
		            if(aObject.has("logininterval")){
		            	JSONObject lObject = aObject.getJSONObject("logininterval");

		            	if(lObject.has("logininterval")){
		            		try{
		            			MyGlobalApp.SETTING_LOGIN_OPTION = lObject.getInt("logininterval");
		            		}catch(Exception ex){
		            		}
		            		if(MyGlobalApp.SETTING_LOGIN_OPTION==0){
		            			MyGlobalApp.mShowNotificationView = false;
		            		}
		            	}

		            	// interval is read even when the inner logininterval key is missing; a
		            	// missing or bad value keeps the old interval.
		            	try{
		            		MyGlobalApp.SETTING_LOGIN_INTERVAL = lObject.getInt("interval");
		            	}catch(Exception ex){
		            	}
		            }



		            // Each ad type key holds position and displaytype; if position parses but
		            // displaytype fails, the new position is still kept.
		            if(aObject.has("adpositions")){

		            	JSONObject lObject = aObject.getJSONObject("adpositions");


		            	if(lObject.has("2_adTypeId")){
			            	JSONObject oObject = lObject.getJSONObject("2_adTypeId");
	            			try{
	            				MyGlobalApp.SETTING_BANNER_LISTVIEW_POSITION = oObject.getInt("position");
	            				MyGlobalApp.SETTING_BANNER_LISTVIEW_TYPE = oObject.getInt("displaytype");
	            			}catch(Exception ex){
	            			}
		            	}

		            	if(lObject.has("3_adTypeId")){
			            	JSONObject oObject = lObject.getJSONObject("3_adTypeId");
	            			try{
	            				MyGlobalApp.SETTING_BANNER_MAPVIEW_POSITION = oObject.getInt("position");
	            				MyGlobalApp.SETTING_BANNER_MAPVIEW_TYPE = oObject.getInt("displaytype");
	            			}catch(Exception ex){
	            			}
		            	}

		            	if(lObject.has("10_adTypeId")){
			            	JSONObject oObject = lObject.getJSONObject("10_adTypeId");
	            			try{
	            				MyGlobalApp.SETTING_BANNER_NEWS_POSITION = oObject.getInt("position");
	            				MyGlobalApp.SETTING_BANNER_NEWS_TYPE = oObject.getInt("displaytype");
	            			}catch(Exception ex){
	            			}
		            	}

		            	if(lObject.has("11_adTypeId")){
			            	JSONObject oObject = lObject.getJSONObject("11_adTypeId");
	            			try{
	            				MyGlobalApp.SETTING_BANNER_MOVIE_POSITION = oObject.getInt("position");
	            				MyGlobalApp.SETTING_BANNER_MOVIE_TYPE = oObject.getInt("displaytype");
	            			}catch(Exception ex){
	            			}
		            	}

		            	if(lObject.has("12_adTypeId")){
			            	JSONObject oObject = lObject.getJSONObject("12_adTypeId");
	            			try{
	            				MyGlobalApp.SETTING_BANNER_FLIGHT_POSITION = oObject.getInt("position");
	            				MyGlobalApp.SETTING_BANNER_FLIGHT_TYPE = oObject.getInt("displaytype");
	            			}catch(Exception ex){
	            			}
		            	}


		            }

		            if(aObject.has("numbanners")){
	            		try{
	            			MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH = aObject.getInt("numbanners");
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH = 1;
	            		}
		            }


		            if(aObject.has("rssfeedlimit")){
	            		try{
	            			MyGlobalApp.SETTING_RSS_FEED_LIMIT = aObject.getInt("rssfeedlimit");
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_RSS_FEED_LIMIT = 0;
	            		}
		            }

		            if(aObject.has("mergebanners")){
	            		try{
	            			MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS = aObject.getInt("mergebanners")>0;
	            		}catch(Exception ex){
	            		}
		            }


		            // Seconds to ms: 2.5 becomes 2500; zero or negative keeps the old timeout, a
		            // non-number resets it to 30000.
		            if(aObject.has("requesttimeout")){
	            		try{
	            			double timeins = aObject.getDouble("requesttimeout");
	            			int time = (int)(1000*timeins);
	            			if(time>0){
	            				MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS = time;
	            			}
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS = 30000;
	            		}
		            }

		            // Here 0 is allowed, so a startuptimeout of 0 sets SPLASH_DELAY_SPAN_MILLS to
		            // 0.
		            if(aObject.has("startuptimeout")){
	            		try{
	            			double timeins = aObject.getDouble("startuptimeout");
	            			long time = (long)(1000*timeins);
	            			if(time>=0){
	            				MyGlobalApp.SPLASH_DELAY_SPAN_MILLS = time;
	            			}
	            		}catch(Exception ex){
		            		MyGlobalApp.SPLASH_DELAY_SPAN_MILLS = 4000;
	            		}
		            }


		            // Seconds to ms, positive values only: 8 becomes 8000; a non-number resets it
		            // to 5000.
		            if(aObject.has("locationservicestimeout")){
	            		try{
	            			double timeins = aObject.getDouble("locationservicestimeout");
	            			int time = (int)(1000*timeins);
	            			if(time>0){
	            				MyGlobalApp.SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS = time;
	            			}
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS = 5000;
	            		}
		            }

		            if(aObject.has("disabledeals")){
	            		try{
	            			MyGlobalApp.SETTING_DISABLE_DEAL = aObject.getInt("disabledeals")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_DISABLE_DEAL = false;
	            		}
		            }
		            
		            if(aObject.has("disablearoundme")){
	            		try{
	            			MyGlobalApp.SETTING_DISABLE_AROUNDME = aObject.getInt("disablearoundme")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_DISABLE_AROUNDME = true;
	            		}
		            }
		            
		            // Format lat,lng: 12.5,-3.25 sets 12.5 and -3.25; a missing part or a bad
		            // number sets both to 0.
		            if(aObject.has("centercoordinate")){
	            		try{
	            			String center_latlng = aObject.getString("centercoordinate");
	            			String strCC[] = center_latlng.split(",");
	            			MyGlobalApp.SETTING_CENTERCOORDINATE_LATITUDE = Double.parseDouble(strCC[0]);
	            			MyGlobalApp.SETTING_CENTERCOORDINATE_LONGITUDE = Double.parseDouble(strCC[1]);
	            		}
	            		catch(Exception ex){
		                	MyGlobalApp.SETTING_CENTERCOORDINATE_LATITUDE = 0;
		                	MyGlobalApp.SETTING_CENTERCOORDINATE_LONGITUDE = 0;
	            		}
		            }


		            if(aObject.has("allowskipbutton")){
	            		try{
	            			MyGlobalApp.SETTING_ALLOW_SKIP = aObject.getInt("allowskipbutton")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_ALLOW_SKIP = false;
	            		}
		            }
		            if(aObject.has("allowsociallogins")){
	            		try{
	            			MyGlobalApp.SETTING_SOCIAL_LOGIN = aObject.getInt("allowsociallogins")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_SOCIAL_LOGIN = true;
	            		}
		            }



		            if(aObject.has("showdisclosure")){
	            		try{
	            			MyGlobalApp.SETTING_DISPLAY_DISCLOSURE = aObject.getInt("showdisclosure")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_DISPLAY_DISCLOSURE = true;
	            		}
		            }




		            if(aObject.has("flightstatappid")){
		            	String fai = aObject.getString("flightstatappid");
		            	if(fai!=null && fai.length()>0){
		            		MyGlobalApp.FLIGHT_APP_ID = fai;
		            	}
		            }



		            if(aObject.has("flightstatauthcode")){
		            	String fak = aObject.getString("flightstatauthcode");
		            	if(fak!=null && fak.length()>0){
		            		MyGlobalApp.FLIGHT_APP_KEY = fak;
		            	}
		            }





		            if(aObject.has("tagline")){
		            		MyGlobalApp.SETTING_TAGLINE = aObject.getString("tagline");
		            }
		            if(aObject.has("taglinetitle")){
		            		MyGlobalApp.SETTING_TAGLINE_TITLE = aObject.getString("taglinetitle");
		            }
		            if(aObject.has("taglinetitlecolor")){
		            	String tagTtlCol = aObject.getString("taglinetitlecolor");
		            	if(!tagTtlCol.startsWith("#")){
		            		tagTtlCol = String.format("#%s", tagTtlCol);
		            	}
		            	MyGlobalApp.SETTING_TAGLINE_TITLE_COLOR = tagTtlCol;
		            }
		            else {
		            	MyGlobalApp.SETTING_TAGLINE_TITLE_COLOR = null;
		            }
		            
		            if(aObject.has("whatplaceholder")){
		            		MyGlobalApp.SETTING_WHAT_PLACE_HOLDER_TEXT = aObject.getString("whatplaceholder");
		            }
		            if(aObject.has("whereplaceholder")){
		            		MyGlobalApp.SETTING_WHERE_PLACE_HOLDER_TEXT = aObject.getString("whereplaceholder");
		            }

		            if(aObject.has("hidewherebox")){
	            		try{
	            			MyGlobalApp.SETTING_HIDE_WHERE_BOX = aObject.getInt("hidewherebox")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_HIDE_WHERE_BOX = false;
	            		}
		            }
		            // Hiding the where box and a fixed search location are linked: either being
		            // true makes both true.
		            if(MyGlobalApp.SETTING_HIDE_WHERE_BOX || MyGlobalApp.mIsSearchLocationFixed){
		            	MyGlobalApp.SETTING_HIDE_WHERE_BOX = true;
		            	MyGlobalApp.mIsSearchLocationFixed = true;
		            }



		            if(aObject.has("replacelogoswithimagethumbnails")){
	            		try{
	            			MyGlobalApp.SETTING_REPLACE_LOGO_WITH_IMAGE_THUM = aObject.getInt("replacelogoswithimagethumbnails")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_REPLACE_LOGO_WITH_IMAGE_THUM = false;
	            		}
		            }

		            if(aObject.has("disablevoice")){
	            		try{
	            			MyGlobalApp.SETTING_DISABLE_VOICE = aObject.getInt("disablevoice")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_DISABLE_VOICE = false;
	            		}
		            }
		            
		            // Inverted: disablereviews above 0 turns mShowRateReviews off, 0 or less turns
		            // it on.
		            if(aObject.has("disablereviews")){
	            		try{
	            			MyGlobalApp.mShowRateReviews = aObject.getInt("disablereviews")<=0;
	            		}catch(Exception ex){
	            			MyGlobalApp.mShowRateReviews = true;
	            		}
		            }
		            
		            if(aObject.has("allowanonymousreviews")){
	            		try{
	            			MyGlobalApp.mAllowAnonymousReview = aObject.getInt("allowanonymousreviews")>0;
	            		}catch(Exception ex){
	            			MyGlobalApp.mAllowAnonymousReview = false;
	            		}
		            }

		            if(aObject.has("disablehints")){
	            		try{
	            			MyGlobalApp.SETTING_DISABLE_HINTS = aObject.getInt("disablehints")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_DISABLE_HINTS = false;
	            		}
		            }

		            if(aObject.has("allowinternationalcalling")){
	            		try{
	            			MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL = aObject.getInt("allowinternationalcalling")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL = false;
	            		}
		            }

		            if(aObject.has("localcallremovecoutrycode")){
	            		try{
	            			MyGlobalApp.SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE = aObject.getInt("localcallremovecoutrycode")>0;
	            		}catch(Exception ex){
		            		MyGlobalApp.SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE = false;
	            		}
		            }

		            if(aObject.has("countrycode")){
	           			MyGlobalApp.SETTING_CALL_COUNTRY_CODE = aObject.getString("countrycode");
		            }
		            if(aObject.has("internationalprefix")){
	           			MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX = aObject.getString("internationalprefix");
		            }
		            
		            if(aObject.has("nearbycities")){
	            		try{
	            			MyGlobalApp.SETTING_ENABLE_NEARBY_CITIES = aObject.getInt("nearbycities")>0;
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_ENABLE_NEARBY_CITIES = false;
	            		}
		            }
		            


	            

				
				
		            if(aObject.has("dealsdistanceminthreshold")){
	            		try{
	            			MyGlobalApp.dealsdistanceminthreshold = Double.parseDouble(aObject.getString("dealsdistanceminthreshold"));
	            		}catch(Exception ex){
	            			MyGlobalApp.dealsdistanceminthreshold = .5;
	            		}
		            }
		            // Miles to km: 5 becomes 8.04672. A bad value sets 5 directly, without
		            // conversion.
		            if(aObject.has("dealssearchradius")){
	            		try{
	            			MyGlobalApp.dealssearchradius = (Double.parseDouble(aObject.getString("dealssearchradius")))*1.609344;
	            		}catch(Exception ex){
	            			MyGlobalApp.dealssearchradius = 5.;
	            		}
		            }
		            // mph to m/s: ×1.609344 gives km/h and /3.6 gives m/s. Example: 30 gives 48.28
		            // km/h, about 13.41 m/s.
		            if(aObject.has("dealsspeedmaxthreshold")){
	            		try{
	            			MyGlobalApp.dealsspeedmaxthreshold = (Double.parseDouble(aObject.getString("dealsspeedmaxthreshold")))*1.609344/3.6;
	            		}catch(Exception ex){
	            			MyGlobalApp.dealsspeedmaxthreshold = 10.;
	            		}
		            }

		            // The …rate keys fill the …delay fields; values are stored as given, with no
		            // unit conversion.
		            if(aObject.has("dealspollingminrate")){
	            		try{
	            			MyGlobalApp.dealspollingmindelay = Integer.parseInt(aObject.getString("dealspollingminrate"));
	            		}catch(Exception ex){
	            			MyGlobalApp.dealspollingmindelay = 10; 
	            		}
		            }
		            if(aObject.has("dealspollingmaxrate")){
	            		try{
				            MyGlobalApp.dealspollingmaxdelay = Integer.parseInt(aObject.getString("dealspollingmaxrate"));
	            		}catch(Exception ex){
	            			MyGlobalApp.dealspollingmaxdelay = 30;  
	            		}
		            }
		            if(aObject.has("dealrefreshfrequency")){
	            		try{
				            MyGlobalApp.dealrefreshfrequency = Integer.parseInt(aObject.getString("dealrefreshfrequency"));
	            		}catch(Exception ex){
	            			MyGlobalApp.dealrefreshfrequency = 60;   
	            		}
		            }

		            if(aObject.has("gpsdistance")){
	            		try{
	            			MyGlobalApp.gpsdistance = Double.parseDouble(aObject.getString("gpsdistance"));
	            		}catch(Exception ex){
	            			MyGlobalApp.gpsdistance = 100; 
	            		}
		            }


		            // Seconds to ms, so 60 becomes 60000; setGPSPollingfrequency runs whenever the
		            // key is present, even after a parse failure.
		            if(aObject.has("gpspollingfrequency")){
	            		try{
	            			MyGlobalApp.gpspollingfrequency = Long.parseLong(aObject.getString("gpspollingfrequency"))*1000;
	            		}catch(Exception ex){
	            			MyGlobalApp.gpspollingfrequency = 60000;
	            		}
	            		MyGlobalApp.setGPSPollingfrequency();
		            }


		            if(aObject.has("timeofdaydealrefresh")){
	            		MyGlobalApp.timeofdaydealrefresh = aObject.getString("timeofdaydealrefresh");
		            }
		            if(aObject.has("aroundmesearchradius")){
	            		try{
	            			MyGlobalApp.aroundmesearchradius = Double.parseDouble(aObject.getString("aroundmesearchradius"));
	            		}catch(Exception ex){
	            			MyGlobalApp.aroundmesearchradius = 10.;
	            		}
		            }

					// Period of the location polling chains in ms, from seconds: 180 becomes
					// 180000. The network chain repeats 60 s sooner and the fused chain 10 s
					// sooner than this.
					if(aObject.has("gpspollingfrequencylocation")){
	            		try{
				            MyGlobalApp.gpspollingfrequencylocation = Long.parseLong(aObject.getString("gpspollingfrequencylocation"))*1000;
	            		}catch(Exception ex){
				            MyGlobalApp.gpspollingfrequencylocation = 180000;  
	            		}
	            		MyGlobalApp.setGPSPollingLocationfrequency();

			        }

			        // Seconds to ms; 0 turns off the GPS cutoff in mStartLocationGPSResults.
			        if(aObject.has("locationsearchmaxduration")){
	            		try{
				            MyGlobalApp.locationsearchmaxduration = Long.parseLong(aObject.getString("locationsearchmaxduration"))*1000;
	            		}catch(Exception ex){
	            			MyGlobalApp.locationsearchmaxduration = 30000; 
	            		}
			        }
			        
			        // Seconds to ms; sets how long a best location may be blended with new ones
			        // and how long the not-found timeout waits after each location.
			        if(aObject.has("locationagingduration")){
	            		try{
				            MyGlobalApp.locationagingduration = Long.parseLong(aObject.getString("locationagingduration"))*1000;
	            		}catch(Exception ex){
	            			MyGlobalApp.locationagingduration = 180000;
	            		}
			        }
	    			
	    			
			        if(aObject.has("bannerdisplaytimelimit")){
	            		try{
				            MyGlobalApp.SETTING_BANNER_DISPLAY_TIME_LIMIT = Integer.parseInt(aObject.getString("bannerdisplaytimelimit"));
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_BANNER_DISPLAY_TIME_LIMIT = 10;
	            		}
			        }
			        // Miles to km, like dealssearchradius.
			        if(aObject.has("mapviewzoomdistance")){
	            		try{
				            MyGlobalApp.mapviewzoomdistance = (Double.parseDouble(aObject.getString("mapviewzoomdistance")))*1.609344;
	            		}catch(Exception ex){
	            			MyGlobalApp.mapviewzoomdistance = 10.;
	            		}
			        }



		            // Colour keys get a leading # when missing; textcolor becomes null when
		            // absent, while backgroundcolor keeps its old value.
		            if(aObject.has("backgroundcolor")){
		            	String bcolor = aObject.getString("backgroundcolor");
		            	if(!bcolor.startsWith("#")){
		            		bcolor = String.format("#%s", bcolor);
		            	}
		            	MyGlobalApp.SETTING_BACKGROUND_COLOR = bcolor;
		            }

		            if(aObject.has("textcolor")){
		            	String tcolor = aObject.getString("textcolor");
		            	if(!tcolor.startsWith("#")){
		            		tcolor = String.format("#%s", tcolor);
		            	}
		            	MyGlobalApp.SETTING_TEXT_COLOR = tcolor;
		            }
		            else {
		            	MyGlobalApp.SETTING_TEXT_COLOR = null;
		            }

		            if(aObject.has("progressindicatorcolor")){
		            	String t_pcolor = aObject.getString("progressindicatorcolor");
		            	if(!t_pcolor.startsWith("#")){
		                    t_pcolor = String.format("#%s", t_pcolor);
		            	}
		            	MyGlobalApp.SETTING_ProgressIndicatorColor = t_pcolor;
		            }
		            
		            // A bad offset keeps the previous value; onCreate applies it when it places
		            // the spinner and startup dialog.
		            if(aObject.has("verticalstartupoffset")){
	            		try{
	            			MyGlobalApp.SETTING_VerticalStartupOffset = aObject.getDouble("verticalstartupoffset");
	            		}catch(Exception ex){
	            		}
		            }
		            
		            // startupmsg above 0 hides the startup dialog; a bad value hides it too.
		            if(aObject.has("startupmsg")){
	            		try{
	            			MyGlobalApp.SETTING_HIDE_START_MESSAGE = aObject.getInt("startupmsg")>0;
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_HIDE_START_MESSAGE = true;
	            		}
		            }


	            	// Unless the user set units locally: Metric in any case uses km with factor
	            	// 1.609344, any other value uses miles with factor 1, and a missing key uses
	            	// km.
	            	if(!MyGlobalApp.LOCAL_USER_SETTING_HAS_BEEN_SET){
			            if(aObject.has("units")){
	            			String units = aObject.getString("units");

	            			if(units!=null && units.equalsIgnoreCase("Metric")){
	            				MyGlobalApp.mShowDistanceMile = false;
	            				MyGlobalApp.mLengthFactor = 1.609344;
	            			}
	            			else {
	            				MyGlobalApp.mShowDistanceMile = true;
	            				MyGlobalApp.mLengthFactor = 1.;
	            			}
	            		}
	            		else {
	            			MyGlobalApp.mShowDistanceMile = false;
	            			MyGlobalApp.mLengthFactor = 1.609344;
	            		}
	            	}


		            // Each bootstrap colour becomes null when its key is absent, so removed
		            // colours do not linger.
		            if(aObject.has("bootstrap")){
		            	JSONObject bObject = aObject.getJSONObject("bootstrap");

			            if(bObject.has("brand-primary")){
			            	String brand_primary = bObject.getString("brand-primary");
			            	if(!brand_primary.startsWith("#")){
			            		brand_primary = String.format("#%s", brand_primary);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY = brand_primary;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY = null;
			            }
			            
			            if(bObject.has("brand-success")){
			            	String brand_success = bObject.getString("brand-success");
			            	if(!brand_success.startsWith("#")){
			            		brand_success = String.format("#%s", brand_success);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS = brand_success;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS = null;
			            }
			            
			            if(bObject.has("brand-info")){
			            	String brand_info = bObject.getString("brand-info");
			            	if(!brand_info.startsWith("#")){
			            		brand_info = String.format("#%s", brand_info);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_INFO = brand_info;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_INFO = null;
			            }
			            
			            if(bObject.has("brand-warning")){
			            	String brand_warning = bObject.getString("brand-warning");
			            	if(!brand_warning.startsWith("#")){
			            		brand_warning = String.format("#%s", brand_warning);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING = brand_warning;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING = null;
			            }
			            
			            if(bObject.has("brand-danger")){
			            	String brand_danger = bObject.getString("brand-danger");
			            	if(!brand_danger.startsWith("#")){
			            		brand_danger = String.format("#%s", brand_danger);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_DANGER = brand_danger;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_DANGER = null;
			            }
			            
			            if(bObject.has("link-color")){
			            	String link_color = bObject.getString("link-color");
			            	if(!link_color.startsWith("#")){
			            		link_color = String.format("#%s", link_color);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK = link_color;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK = null;
			            }
			            
			            if(bObject.has("gray")){
			            	String bcolor = bObject.getString("gray");
			            	if(!bcolor.startsWith("#")){
			            		bcolor = String.format("#%s", bcolor);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY = bcolor;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY = null;
			            }
			            
			            if(bObject.has("gray-dark")){
			            	String bcolor = bObject.getString("gray-dark");
			            	if(!bcolor.startsWith("#")){
			            		bcolor = String.format("#%s", bcolor);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK = bcolor;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK = null;
			            }
			            
			            if(bObject.has("gray-darker")){
			            	String bcolor = bObject.getString("gray-darker");
			            	if(!bcolor.startsWith("#")){
			            		bcolor = String.format("#%s", bcolor);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER = bcolor;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER = null;
			            }
			            
			            if(bObject.has("gray-light")){
			            	String bcolor = bObject.getString("gray-light");
			            	if(!bcolor.startsWith("#")){
			            		bcolor = String.format("#%s", bcolor);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHT = bcolor;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHT = null;
			            }
			            
			            if(bObject.has("gray-lighter")){
			            	String bcolor = bObject.getString("gray-lighter");
			            	if(!bcolor.startsWith("#")){
			            		bcolor = String.format("#%s", bcolor);
			            	}
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER = bcolor;
			            }
			            else {
			            	MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER = null;
			            }
			        }



	            	// The display mode is taken from the server only when the user has not set
	            	// preferences and no mode is stored yet.
	            	if(!MyGlobalApp.LOCAL_USER_SETTING_HAS_BEEN_SET && (MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE==null || MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE.length()==0)){
			            if(aObject.has("displaymode")){
			            	MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE = aObject.getString("displaymode");
			            }
			            else{
			            	MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE = null;
			            }
	            	}
	            	if(aObject.has("enableuserselection")){
	            		try{
	            			MyGlobalApp.SETTING_ENABLE_USER_DISPLAY = aObject.getInt("enableuserselection")>0;
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_ENABLE_USER_DISPLAY = true;
	            		}
		            }
	            	if(aObject.has("enablenavigation")){
	            		try{
	            			MyGlobalApp.SETTING_ENABLE_NAVIGATION_BUTTON = aObject.getInt("enablenavigation")>0;
	            		}catch(Exception ex){
	            			MyGlobalApp.SETTING_ENABLE_NAVIGATION_BUTTON = true;
	            		}
		            }

	            	
	            	
		            if(aObject.has("headerbgcolor")){
		            	String hcolor = aObject.getString("headerbgcolor");
		            	if(!hcolor.startsWith("#")){
		                    hcolor = String.format("#%s", hcolor);
		            	}
		            	MyGlobalApp.SETTING_HEADER_BG_COLOR = hcolor;
		            }
		            // Header colour #c0c0c0, in any case, is treated as no colour.
		            if(MyGlobalApp.SETTING_HEADER_BG_COLOR!=null && MyGlobalApp.SETTING_HEADER_BG_COLOR.equalsIgnoreCase("#c0c0c0")){
		            	MyGlobalApp.SETTING_HEADER_BG_COLOR = null;
		            }

	            	
		            // Rebuilt on each fetch from name|id pairs separated by commas; a pair without
		            // | is skipped. Example: A|3,B|4 maps A to 3 and B to 4. A non-numeric id
		            // throws NumberFormatException, which ends the whole parse in the outer catch
		            // before storeSettings.
		            MyGlobalApp.USER_SELECT_APP_IDS = new Hashtable<String, Integer>();
		            if(aObject.has("userselectlist")){
		            	String userlist = aObject.getString("userselectlist");
		            	if(userlist!=null && userlist.length()>0){
		            		String[] strpairlist = userlist.split(",");
		            		for(int nk=0; nk<strpairlist.length; nk++){
		            			String[] strpairs = strpairlist[nk].split("\\|");
		            			if(strpairs!=null && strpairs.length>1){
		                			MyGlobalApp.USER_SELECT_APP_IDS.put(strpairs[0], Integer.parseInt(strpairs[1]));
		            			}
		            		}
		            	}
		            }




		            MyGlobalApp.SETTING_HEADER_BG_IMAGE = null;
		            if(aObject.has("headerbgimage")){
		            	String hbgimage = aObject.getString("headerbgimage");
		            	if(hbgimage!=null && hbgimage.length()>0){
		            		MyGlobalApp.SETTING_HEADER_BG_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + hbgimage;
		            	}
		            }


		            MyGlobalApp.SETTING_HOME_BG_IMAGE = null;
		            if(aObject.has("homebgimage")){
		            	String homeBgImage = aObject.getString("homebgimage");
		            	if(homeBgImage!=null && homeBgImage.length()>0){
		            		MyGlobalApp.SETTING_HOME_BG_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + homeBgImage;
		            	}
		            }
		            
		            

		            if(aObject.has("splashscreencolor")){
		            	String splashscreencolor = aObject.getString("splashscreencolor");
		            	if(!splashscreencolor.startsWith("#")){
		            		splashscreencolor = String.format("#%s", splashscreencolor);
		            	}
		            	MyGlobalApp.SETTING_SPLASH_SCREEN_COLOR = splashscreencolor;
		            }
		            
		            MyGlobalApp.SETTING_COMPANY_IMAGE = null;
		            if(aObject.has("companylogolandscape")){
		            	String companyimage = aObject.getString("companylogolandscape");
		            	if(companyimage!=null && companyimage.length()>0){
		            		MyGlobalApp.SETTING_COMPANY_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + companyimage;
		            	}
		            }
		            

		            MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE = null;
		            if(aObject.has("splash-p")){
		            	String splashp = aObject.getString("splash-p");
		            	if(splashp!=null && splashp.length()>0){
		            		MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + splashp;
		            	}
		            }

		            MyGlobalApp.SETTING_SPLASHING_LANDSCAPE_IMAGE = null;
		            if(aObject.has("splash-l")){
		            	String splashl = aObject.getString("splash-l");
		            	if(splashl!=null && splashl.length()>0){
		            		MyGlobalApp.SETTING_SPLASHING_LANDSCAPE_IMAGE = MyGlobalApp.SETTING_IMAGE_PATH + splashl;
		            	}
		            }


		            // Trimmed; a blank value becomes an empty string, which showGDPRNextStep
		            // treats the same as no about text.
		            MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT = null;
		            if(aObject.has("splash-about")){
		            	String splashabout = aObject.getString("splash-about");
		            	if(splashabout!=null){
		            		MyGlobalApp.SETTING_SPLASH_ABOUT_TEXT = splashabout.trim();
		            	}
		            }

		            MyGlobalApp.SETTING_APP_ITUNES_LINK = null;
		            if(aObject.has("istoredownloadlink")){
		            	String splashabout = aObject.getString("istoredownloadlink");
		            	if(splashabout!=null){
		            		MyGlobalApp.SETTING_APP_ITUNES_LINK = splashabout.trim();
		            	}
		            }
		            
		            // Absolute URLs are kept; anything else is appended to SETTING_IMAGE_PATH.
		            MyGlobalApp.SETTING_SPLASH_ClOSE_IMAGE_URL = null;
		            if(aObject.has("closeimage")){
		            	String closeimage = aObject.getString("closeimage");
		            	if(closeimage!=null && closeimage.length()>0){
		            		if(closeimage.startsWith("http://") || closeimage.startsWith("https://")){
		            			MyGlobalApp.SETTING_SPLASH_ClOSE_IMAGE_URL = closeimage;
		            		}
		            		else {
		            			MyGlobalApp.SETTING_SPLASH_ClOSE_IMAGE_URL = MyGlobalApp.SETTING_IMAGE_PATH + closeimage;
		            		}
		            	}
		            }

		            // Defaults to true on each fetch; a bad value keeps true.
		            MyGlobalApp.SETTING_IS_EXIT_APP = true;
		            if(aObject.has("splashexit")){
	            		try{
	            			MyGlobalApp.SETTING_IS_EXIT_APP = aObject.getInt("splashexit")>0;
	            		}catch(Exception ex){
	            		}
		            }

		            // Defaults to #f3f3f3 and is stored upper-case, for example #F3F3F3, for the
		            // about page background.
		            String splashbgcolor = "#f3f3f3";
		            if(aObject.has("splashbgcolor")){
		            	splashbgcolor = aObject.getString("splashbgcolor");
		            	if(!splashbgcolor.startsWith("#")){
		            		splashbgcolor = String.format("#%s", splashbgcolor);
		            	}
		            }
		            MyGlobalApp.SETTING_POPUP_BG = splashbgcolor.toUpperCase();
		            
		            

		          JSONArray jsonList;
		            // Both shortcut lists are recreated on each fetch. Every parsed shortcut goes
		            // to mSettingShortcutList; all but action 2 also go to the ribbon list.
		            MyGlobalApp.mSettingShortcutList = new ShortcutItemList();
		            MyGlobalApp.mSettingRibbonShortcutList = new ShortcutItemList();
		            if(aObject.has("shortcuts")){
		            			jsonList = aObject.getJSONArray("shortcuts");

				            for (int i=0; i<jsonList.length(); i++){
				            	JSONObject jsonObject = null;
			                    jsonObject = jsonList.getJSONObject(i);
			                    String iconURL = null;
			                    // Icon, highlight and background names are made absolute by
			                    // prefixing SETTING_IMAGE_PATH; empty strings stay empty.
			                    if(jsonObject.has("icon")){
			                    	iconURL = jsonObject.getString("icon");
			    		            if(iconURL!=null && iconURL.length()>0){
			    		            	iconURL = MyGlobalApp.SETTING_IMAGE_PATH + iconURL;
			    		            }
			                    }

			                    String highlightIconURL = null;
			                    if(jsonObject.has("highlighticon")){
			                    	highlightIconURL = jsonObject.getString("highlighticon");
			    		            if(highlightIconURL!=null && highlightIconURL.length()>0){
			    		            	highlightIconURL = MyGlobalApp.SETTING_IMAGE_PATH + highlightIconURL;
			    		            }
			                    }

			                    String shortcut_background = null;
			                    if(jsonObject.has("shortcutbackground")){
			                    	shortcut_background = jsonObject.getString("shortcutbackground");
			    		            if(shortcut_background!=null && shortcut_background.length()>0){
			    		            	shortcut_background = MyGlobalApp.SETTING_IMAGE_PATH + shortcut_background;
			    		            }
			                    }
			                    

			                    String title = "";
			                    if(jsonObject.has("title")){
			                    	// &amp; entities in title and value become &, then surrounding
			                    	// whitespace is trimmed.
			                    	title = jsonObject.getString("title").replace("&amp;", "&");
			                    	title = title.trim();
			                    }
			                    String value = "";
			                    if(jsonObject.has("value")){
			                    	value = jsonObject.getString("value").replace("&amp;", "&");
			                    	value = value.trim();
			                    }
			                    // Defaults when a key is absent or bad: action 1, background
			                    // shown, title shown, both scales 0.
			                    int action = 1;
			                    if(jsonObject.has("action")){
	            					try{
	            						action = jsonObject.getInt("action");
	            					}
	            					catch(Exception ex){
	            					}
			                    }

			                    boolean hide_background = false;
			                    if(jsonObject.has("hidebackground")){
	            					try{
	            						hide_background = jsonObject.getInt("hidebackground")>0;
	            					}
	            					catch(Exception ex){
	            					}
			                    }

			                    boolean show_title = true;
			                    if(jsonObject.has("showtitle")){
	            					try{
	            						show_title = jsonObject.getInt("showtitle")>0;
	            					}
	            					catch(Exception ex){
	            					}
			                    }


			                    float shortcutscale = 0;
			                    if(jsonObject.has("shortcutscale")){
	            					try{
	                                    shortcutscale = (float)jsonObject.getDouble("shortcutscale");
	            					}
	            					catch(Exception ex){
	            					}
			                    }
			                    
			                    float backgroundscale = 0;
			                    if(jsonObject.has("backgroundscale")){
	            					try{
			                        	backgroundscale = (float)jsonObject.getDouble("backgroundscale");
	            					}
	            					catch(Exception ex){
	            					}
			                    }
			                    

			                    ShortcutItem newItem = new ShortcutItem(title, 
			                            value, 
			                            iconURL,  
			                            highlightIconURL,  
			                            shortcut_background, 
			                            action,  
			                            hide_background,
			                            show_title, 
			                            shortcutscale,
			                            backgroundscale,
			                            0, 
			                            0);
			                    MyGlobalApp.mSettingShortcutList.add(newItem);
			                    if(action==2){
			                    	
			                    }
			                    else {
			                    	MyGlobalApp.mSettingRibbonShortcutList.add(newItem);
			                    }
				            }
		            }

		            
		            // Without server shortcuts, one shortcut per built-in category is created with
		            // baked-in icons; icon indices come in pairs per category, and category k
		            // passes entry 2k+1 then 2k, for example 5 and 4 for k = 2.
		            if(MyGlobalApp.mSettingShortcutList.size()==0){
			            for(int k=0; k<MyGlobalApp.mCategories.length; k++){
			            	ShortcutItem newItem = new ShortcutItem(MyGlobalApp.mCategories[k], 
			            			MyGlobalApp.mCategories[k], 
				                            null,  
				                            null,  
				                            null, 
				                            1,  
				                            false,
				                            true, 
				                            0,
				                            0,
				                            MyGlobalApp.mCategoryImageIcons[k*2+1], 
				                            MyGlobalApp.mCategoryImageIcons[k*2]);
		                    MyGlobalApp.mSettingShortcutList.add(newItem);
			            	
			            }
		            }

		            // A stored display mode forces its view on: 1 grid, 2 wheel, 3 ribbon; other
		            // values change nothing.
		            if(MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE!=null){
		            	if("1".equals(MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE)){
			            	MyGlobalApp.SETTING_ENABLE_USER_GRID = true;
		            	}
		            	else if("2".equals(MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE)) {
			            	MyGlobalApp.SETTING_ENABLE_USER_WHEEL = true;
		            	}
		            	else if("3".equals(MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE)) {
			            	MyGlobalApp.SETTING_ENABLE_USER_RIBBON = true;
		            	}
		            }

	            	
		            // storeSettings runs only after every key has been parsed, and the refresh
		            // flag is set only after it.
		            MyGlobalApp.storeSettings();
		            
		            MyGlobalApp.CMS_SETTING_ALL_Variables_Refresh = true;
		        }
        	}catch(Exception ex){
        		// Any exception stops parsing: keys read before it stay in the statics, but
        		// storeSettings is not called and the refresh flag stays false.
        		ex.printStackTrace();
        	}
        	return null;
        }  
        
        @Override  
        protected void onPostExecute(Void param) {
        	
            super.onPostExecute(param);

            // Runs on the UI thread after the fetch, whether or not it succeeded.
            MyGlobalApp.modifyDrawermenuItems();
            // Image caching and the GDPR step are skipped when mPassImageLoading is set.
            if(!SplashScreenActivity.this.mPassImageLoading){
            	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        		appendLog(String.format("\nResponse back from Prefteching settins. \nDownload images and cache them: %s", sdf.format(new java.util.Date(System.currentTimeMillis()))), "debug_search.logfile");
        		
        		// Loading into a SimpleTarget that ignores the bitmap only fills Glide's caches;
        		// URLs are recorded in currentCachedImageNames so later passes skip them. The grid
        		// image is added without a duplicate check, and the home image is not recorded.
        		if(MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE!=null && MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE.length()>0){
        			MyGlobalApp.currentCachedImageNames.add(MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE);
        			Glide.with(SplashScreenActivity.this)
        			.asBitmap()
        			.load(MyGlobalApp.SETTING_GRID_BACKGROUND_IMAGE)
        			.into(new SimpleTarget<Bitmap>() {
        				@Override
        				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        				}
        			});
        		}
        		
        		// Baked-in images and URLs already recorded are not downloaded again.
        		if(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE!=null && MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE.length()>0){
        			if(!MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE)){
        				if(!MyGlobalApp.currentCachedImageNames.contains(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE)){
        					MyGlobalApp.currentCachedImageNames.add(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE);
        					Glide.with(SplashScreenActivity.this)
        					.asBitmap()
        					.load(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE)
        					.into(new SimpleTarget<Bitmap>() {
        						@Override
        						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        						}
        					});
            			}
        			}
        		}
        		if(MyGlobalApp.SETTING_HOME_BG_IMAGE!=null && MyGlobalApp.SETTING_HOME_BG_IMAGE.length()>0){
        			Glide.with(SplashScreenActivity.this)
        			.asBitmap()
        			.load(MyGlobalApp.SETTING_HOME_BG_IMAGE)
        			.into(new SimpleTarget<Bitmap>() {
        				@Override
        				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        				}
        			});
        		}
        		
        		if(MyGlobalApp.SETTING_COMPANY_IMAGE!=null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0){
        			if(!MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
        				if(!MyGlobalApp.currentCachedImageNames.contains(MyGlobalApp.SETTING_COMPANY_IMAGE)){
        					MyGlobalApp.currentCachedImageNames.add(MyGlobalApp.SETTING_COMPANY_IMAGE);
        					Glide.with(SplashScreenActivity.this)
        					.asBitmap()
        					.load(MyGlobalApp.SETTING_COMPANY_IMAGE)
        					.into(new SimpleTarget<Bitmap>() {
        						@Override
        						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        						}
        					});
            			}
        			}
        		}
        		

	            // For each shortcut, its background, icon and highlight icon are prefetched with
	            // the same skip rules.
	            for (int i=0; i<MyGlobalApp.mSettingShortcutList.size(); i++){
	            	ShortcutItem item = MyGlobalApp.mSettingShortcutList.get(i);
	        		if(item.getBackground()!=null && item.getBackground().length()>0){
	        			if(!MyGlobalApp.currentCachedImageNames.contains(item.getBackground())){
	        				MyGlobalApp.currentCachedImageNames.add(item.getBackground());
	        				Glide.with(SplashScreenActivity.this)
	        				.asBitmap()
	        				.load(item.getBackground())
	        				.into(new SimpleTarget<Bitmap>() {
	        					@Override
	        					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
	        					}
	        				});
	        			}
	        		}
	        		if(item.getImageUrl()!=null && item.getImageUrl().length()>0){
	        			if(!MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(item.getImageUrl())){
	        				if(!MyGlobalApp.currentCachedImageNames.contains(item.getImageUrl())){//downloaded
	        					MyGlobalApp.currentCachedImageNames.add(item.getImageUrl());
	        					Glide.with(SplashScreenActivity.this)
	        					.asBitmap()
	        					.load(item.getImageUrl())
	        					.into(new SimpleTarget<Bitmap>() {
	        						@Override
	        						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
	        						}
	        					});
	        				}
	        			}
	        		}

	        		if(item.getFocusImageUrl()!=null && item.getFocusImageUrl().length()>0){
	        			if(!MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(item.getFocusImageUrl())){
	        				if(!MyGlobalApp.currentCachedImageNames.contains(item.getFocusImageUrl())){//downloaded
	        					MyGlobalApp.currentCachedImageNames.add(item.getFocusImageUrl());
	        					Glide.with(SplashScreenActivity.this)
	        					.asBitmap()
	        					.load(item.getFocusImageUrl())
	        					.into(new SimpleTarget<Bitmap>() {
	        						@Override
	        						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
	        						}
	        					});
	        				}
	        			}
	        		}
	            }
	            
            	// True: only the portrait splash image is loaded into the view, and the GDPR step
            	// is left to the delayed posts elsewhere. False: the GDPR step is posted to run
            	// next on the UI thread.
            	if(onlyNeedRetrieveSplashImageFiles){
            		if(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE!=null && MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE.length()>0){
        				if(!MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE)){
        					if(!MyGlobalApp.currentCachedImageNames.contains(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE)){
        						MyGlobalApp.currentCachedImageNames.add(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE);
                			 	Glide.with(SplashScreenActivity.this).load(MyGlobalApp.SETTING_SPLASHING_PORTRAIT_IMAGE).into(mSplashImeView);
               				}
               			}
            		}
            	}
            	else {
					new Handler().post(new Runnable() {
                    	public void run() {
                    		showGDPRNextStep();
                    	} 
                  	});
            	}
            }            
        }  
    } 
    

    /**
     * Reads the app's Google Play page in the background and compares the version found there with
     * the installed versionName. A positive compareSimpleVersions result shows the about popup;
     * otherwise the next activity opens.
     */
    public class GooglePlayAppVersion extends AsyncTask<String, Void, String> {
    	private final String packageName;
    	public GooglePlayAppVersion(String packageName){
    		this.packageName = packageName;
    	}
        @Override
        protected String doInBackground (String... params)
        {
        	return getPlayStoreAppVersion(String.format("https://play.google.com/store/apps/details?id=%s", this.packageName));
        }

        @Override
        protected void onPostExecute (String googleStoreVersion)
        {
        	// If anything here throws, neither the popup nor the next activity is started.
        	try{
        		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
        		String currentVersion = pinfo.versionName;
        		
        		if(MyGlobalApp.compareSimpleVersions(googleStoreVersion, currentVersion)>0){
					showPopupAboutWindow();
        		}
        		else {
            		Log.e("app version", String.format("version: %s; google store version: %s", currentVersion, googleStoreVersion));
					continueToNextActivity();
        		}
        	}
        	catch(Exception ex){
        		
        	}
        }
        
        String getPlayStoreAppVersion(String url)
        {
            try{
	                StringBuilder builder = new StringBuilder();
	                final URLConnection conn = (new URL(url)).openConnection();
	                	if(conn == null) {
	                		return null;
	                	}
                    // A desktop browser User-Agent is sent; the patterns below run on whatever
                    // page is returned for it.
                    conn.setRequestProperty( "User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6" );
	                final BufferedReader rd = new BufferedReader( new InputStreamReader( conn.getInputStream()) );
	                String line = null;
	                // Lines are joined with no separator, so the page becomes one string and a
	                // pattern can span former line breaks.
	                while( (line=rd.readLine()) != null ) {
	                    builder.append(line);
	                }
	                
	                String gvo;

	                // Two-stage match: the first pattern finds the block after the Current Version
	                // heading and returns its first group; the second pulls the text between
	                // htlgb"> and the next </s from that group. Either failing gives null.
	                gvo = this.getAppVersion("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", builder.toString());
	                if(gvo==null) return null;
	                gvo = this.getAppVersion("htlgb\">([^<]*)</s", gvo);
	                return gvo;
            }
            catch(final Exception ex){
            	return null;
            }
        }
        
        /**
         * Returns group 1 of the first match, or null when nothing matches or the pattern is
         * invalid.
         */
        private String getAppVersion(String regex, String content){
    	    try {
    	        Pattern pattern = Pattern.compile(regex);
    	        if(pattern==null) return null;
    	        Matcher matcher = pattern.matcher(content);
    	        if(matcher!=null && matcher.find()) {
    	           return matcher.group(1);
    	        } else {
    	           return null;
    	        }
    	    } catch (PatternSyntaxException e) {
    	        e.printStackTrace(); // syntax error in the regular expression
    	    }
    	    return null;
    	}
    }
}
