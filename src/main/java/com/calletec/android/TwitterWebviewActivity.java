/*
 * Shows a sign-in page in a WebView, loaded from the URL extra of the starting Intent, and waits
 * for a redirect to the app's configured OAuth callback. When the WebView is about to navigate to
 * a URL containing that callback string, the oauth_verifier query parameter is copied into the
 * same Intent, which is returned with RESULT_OK; the cancel image returns it with RESULT_CANCELED.
 * The screen is held in portrait and goes full screen whenever the configuration reports
 * landscape. Each resume reports a screen view to Firebase Analytics, and also to the Lorbelix
 * tracker and Google Analytics when those are configured.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

public class TwitterWebviewActivity extends Activity {
	
	private Intent mIntent;

	private Tracker mTracker = null;
	private boolean mEnableGoogleAnalytics = false;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Same fullscreen rule as onConfigurationChanged: set in landscape, cleared otherwise.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    else
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.twitter_webview);
		
		mEnableGoogleAnalytics = false;
		// Google Analytics is turned on only when the ga_trackingId resource exists, is non-empty
		// and differs from the excluded value; otherwise mTracker stays null, and each use of it
		// is guarded by mEnableGoogleAnalytics.
		int resourceId = IP_Methods.getResId(this, "string", "ga_trackingId");
		if (resourceId > 0) {
			String gaTrackingId = this.getApplication().getResources().getString(resourceId);
			if (gaTrackingId != null && gaTrackingId.length() > 0 && !gaTrackingId.equalsIgnoreCase("UA-00000000-0")){
				mEnableGoogleAnalytics = true;
				mTracker = ((MyGlobalApp)this.getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
			}
		}
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		mIntent = getIntent();
		// The caller must put the page address under the URL extra.
		String urlstr = (String) mIntent.getExtras().get("URL");

		WebView wv = (WebView) findViewById(R.id.webview);
		wv.setWebViewClient(new WebViewClient() {
				
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback URL. The verifier is
				// null when the parameter is absent, and it is still returned with RESULT_OK.
				if (url.contains(getResources().getString(R.string.twitter_callback))) {
					Uri uri = Uri.parse(url);
					// oauth_verifier
					String verifier = uri.getQueryParameter("oauth_verifier");
					mIntent.putExtra("oauth_verifier", verifier);
					setResult(Activity.RESULT_OK, mIntent);
					finish();
					return true;
				}
				// Any other URL is loaded by the WebView itself.
				return false;
			}
		});
		wv.loadUrl(urlstr);

		ImageView cancelButton = (ImageView)findViewById(R.id.twitter_cancelbutton);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {    
				// The cancel result returns the starting Intent with no verifier added.
				setResult(Activity.RESULT_CANCELED, mIntent);
				finish();
			}
		});
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
		
	 @Override 
    protected void onResume() {
		 super.onResume();
		 
	        // All reporting sits in one try, so an exception from the Lorbelix tracker also skips
	        // the Firebase and Google Analytics reports for that resume.
	        try{
	    		if(MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
	    			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
	    			LorbelixEvent event = new LorbelixEvent("appview");
	    			event.setEventProperty("view", "TwitterWebViewActivity");
	    			event.setEventProperty("title", "Twitter WebView Activity");
	    			event.setEventProperty("domain", "listings.example");
	    			event.setEventProperty("version", "android");
	    			tracker.trackEvent(event);
	    		}

	    		Bundle bundle = new Bundle();
	            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
	            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TwitterWebviewActivity");
	    		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

				if(mEnableGoogleAnalytics){
					// This screen name value will remain set on the tracker and sent with
					// hits until it is set to a new value or to null.
					mTracker.setScreenName("TwitterWebviewActivity");
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				}
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	 }

	@Override
	protected void onStart() {
		super.onStart();

		// Start and stop reporting share the flag that onCreate sets before either of them runs.
		if(mEnableGoogleAnalytics)
			GoogleAnalytics.getInstance(this).reportActivityStart(this);		
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(mEnableGoogleAnalytics)
			GoogleAnalytics.getInstance(this).reportActivityStop(this);		
	}
	
		 
	/**
	 * Runs only for configuration changes the activity handles itself; it reapplies the fullscreen
	 * rule and the portrait request before passing the change to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  // Checks the orientation of the screen
	  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  else
		  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  super.onConfigurationChanged(newConfig);
	}
    
}
