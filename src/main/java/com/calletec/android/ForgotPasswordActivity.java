/*
 * Shows a screen where the user enters an email and an optional new password, checks both locally,
 * and sends a forgot-password request on a background task. The server's JSON reply either closes
 * the screen with RESULT_OK or shows its first error message in a dialog. onCreate places the
 * layout inside a right-side MenuDrawer and wires the listeners. onStart decides whether Google
 * Analytics is on and creates the Firebase instance; onResume then logs a screen view, sizes the
 * header logo and syncs the drawer's Admin entry with the logged-in user. mEnableGoogleAnalytics
 * and mTracker are set in onStart and read by the back button, onResume and onStop, so those rely
 * on onStart having run first.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calletec.android.MyGlobalApp.TrackerName;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {

	/**
	 * Stays false unless onStart finds a usable tracking id string. Every Google Analytics call is
	 * gated on it, so mTracker is only read while this is true.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Attached on the right side in onCreate, handed to DrawerListAdapter, and opened by the
	 * sticky header's menu icon.
	 */
	public MenuDrawer mDrawer;
	private ListView mDrawerListView;
	private ImageView mBackButton;
	DrawerListAdapter mDrawerListViewArrayAdapter;

	RelativeLayout forgotPasswordHeaderView;
	
	TextView mForgotPasswordTitleView;
	
	ProgressBar mProgressbar;
	
	SharedPreferences mGlobalPrefs;
	EditText mSigninEmailTxtField;
	EditText mNewPasswordTxtField;
	
	TextView mSendEmailButton;
	/**
	 * onCreate sets its bounds to the drawable's intrinsic size; a drawable with no bounds set has
	 * empty bounds and draws nothing when placed on a view.
	 */
	public Drawable mEditTextDrawablRight;
	TextView mEmailTitleTextView;
	TextView mInfoTextView;
	
	
	
	//Sticky header
	RelativeLayout     mStickyHeaderLayout;
	ImageView          mSkickyLogoImageView;
	TextView           mStickyAppNameTextview;
	ImageView          mStickyDrawermenuToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Landscape hides the status bar and portrait shows it. The portrait lock at the end of
		// onCreate and in onConfigurationChanged then brings the screen back to portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }else {
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }			
		
		// Views are looked up below from both menu_drawer and activity_forgotpassword. Both
		// layouts must therefore be set on the drawer before the first findViewById.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		
		mDrawer.setMenuView(R.layout.menu_drawer);
		
		mDrawer.setContentView(R.layout.activity_forgotpassword);
		
		mGlobalPrefs = getPreferences(Context.MODE_PRIVATE);
		
		// ProgresBar to Indicate to the user something in happening in the background
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		// Starts hidden. It is hidden again by the back button and when the request task finishes.
		mProgressbar.setVisibility(View.INVISIBLE);
		
		mEditTextDrawablRight = ContextCompat.getDrawable(this, R.drawable.cross_x);
		mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());
		
		
		// A permitAll thread policy makes StrictMode stop flagging disk and network access on the
		// calling thread, which here is the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
    	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	    StrictMode.setThreadPolicy(policy);
    	}
		
		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		mDrawerListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});
		
		
		//Sticky Header
		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		
		// Set header background color
		if(MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0){
			// Color.parseColor throws IllegalArgumentException for a string it cannot read. The
			// empty catch keeps the layout's own background in that case.
			try{
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}catch(Exception ex){
			}
		}
		
		// Giving the header a click listener makes it clickable, so taps on it are consumed
		// instead of reaching views beneath it.
		mStickyHeaderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
		mStickyAppNameTextview = (TextView) findViewById(R.id.sticky_app_name_textview);
		mStickyAppNameTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		
		mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openMenu();
			}
		});
		
		forgotPasswordHeaderView = (RelativeLayout)findViewById(R.id.forgotpassword_headerview);
		
		mForgotPasswordTitleView = (TextView)findViewById(R.id.forgotPassword_title);
		mForgotPasswordTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mBackButton = (ImageView) findViewById(R.id.StickybackButton);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss the ForgotPassword Activity
				if(mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder()
					    .setCategory("Button Category")
					    .setAction("Click")
					    .setLabel("Go Back")
					    .build());
				} 
				mProgressbar.setVisibility(View.INVISIBLE);
				mSigninEmailTxtField.clearFocus();
				mNewPasswordTxtField.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		// Both fields share the activity window, so the email field's token is enough to
	    		// hide the keyboard whichever field had focus.
	    		imm.hideSoftInputFromWindow(mSigninEmailTxtField.getWindowToken(), 0);
				finish();
			}
		});
		
		mSigninEmailTxtField = (EditText)findViewById(R.id.signin_email_textfield);
		mSigninEmailTxtField.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mNewPasswordTxtField = (EditText)findViewById(R.id.signin_new_password_textfield);
		mNewPasswordTxtField.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mSendEmailButton = (TextView)findViewById(R.id.send_button);
		mSendEmailButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mEmailTitleTextView = (TextView)findViewById(R.id.EmailTitleTextView);
		mEmailTitleTextView.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mInfoTextView =  (TextView)findViewById(R.id.infoTextView);
		mInfoTextView.setTypeface(MyGlobalApp.mOpenSanstf);

		

		// selects all the text when txtField clicked
		mNewPasswordTxtField.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) 
		    {
		        if (hasFocus) 
		        {
		        	mNewPasswordTxtField.selectAll();
		        }
		    }
		});
		
		mSigninEmailTxtField.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) 
		    {
		        if (hasFocus) 
		        {
		        	mSigninEmailTxtField.selectAll();
		        }
		    }
		});
		
		// Checks run in order: empty email, then email format, then password format, but only when
		// a password was typed. An empty password passes through and is sent as an empty value.
		mSendEmailButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				try{
					// Perform action on click
					String email = mSigninEmailTxtField.getText().toString().trim();
					String password = mNewPasswordTxtField.getText().toString().trim();
					
					// Each failed check shows a dialog and returns from onClick. That also skips
					// the focus clearing at the end, so the keyboard stays up while the user
					// corrects the input.
					if(email == null || email.length() == 0){
						final AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
						alertDialog.setMessage("Email is empty");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
						//return that means: user have to resolve the username alert first
						return;
					}
					
					if(!MyGlobalApp.validateEmail(email)){
				    	
				    	final AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
						alertDialog.setMessage("Invalid Email");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
						//return that means: user have to resolve the username alert first
						
						TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						// An AlertDialog builds its content views during show(), so the message
						// and title can only be found and centred after show(). The top margin is
						// 10 dp in pixels; at density 2.0 that is 20 px.
						if (null != textView){
							textView.setGravity(Gravity.CENTER);
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
							params.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
							textView.setLayoutParams(params);
						}
						// alertTitle is not in the public android.R, so its id is looked up by
						// name at runtime. getIdentifier returns 0 when the name is absent, no
						// view matches, and the null check skips the centring.
						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
						TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
						if (null != alertTitle)
							alertTitle.setGravity(Gravity.CENTER);
				    	return; 
				    }
					
					// The password is optional. The format check and its dialog apply only to a
					// non-empty value.
					if(password != null && password.length() > 0){
						if(!MyGlobalApp.validatePassword(password)){
					    	if(!isFinishing()){
								final AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
								alertDialog.setTitle("Invalid Password");
								alertDialog.setMessage("The password should have at least 8 characters, and the password must include at least 3 out of the 4 categories of characters (upper-case letters, lower-case letters, numbers, and special characters)");
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertDialog.show();
								//return that means: user have to resolve the passwrod alert first
								
								TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
								if (null != textView){
									textView.setGravity(Gravity.CENTER);
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
									params.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
									textView.setLayoutParams(params);
								}
								int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
								TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
								if (null != alertTitle)
									alertTitle.setGravity(Gravity.CENTER);
							    	return; 
															
							}
						} 
					}
					
					// The token stays empty when no user is logged in. PUB_ID and APP_ID are
					// formatted with %d under Locale.US so the digits stay ASCII. URLEncoder turns
					// a space into '+', which replaceAll rewrites as %20, so "a b" becomes
					// "a%20b". A literal '+' was already encoded as %2B and is left alone.
					String sessToken = "";
					if(MyGlobalApp.mLoginGlobalUser != null){
						sessToken = MyGlobalApp.mLoginGlobalUser.getLoginToken();
					}
					
					// Send the forgot password request
					new mUserForgotPasswordTask().execute(String.format(Locale.US, "%s?action=forgotpassword&pubid=%d&appid=%d&email=%s&password=%s&token=%s",
							"https://api.example/api/sso/user.php",
							MyGlobalApp.PUB_ID, 
							MyGlobalApp.APP_ID,
							URLEncoder.encode(email, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(password, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							sessToken	));
				}catch(Exception ex){
					// Any exception here, for example from URLEncoder with an unsupported charset,
					// is only printed. Execution still reaches the keyboard hiding below.
					ex.printStackTrace();
					
				}
				// Reached only after the request was started or an exception was caught, since
				// every failed check returned earlier.
				mSigninEmailTxtField.clearFocus();
				mNewPasswordTxtField.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(mSigninEmailTxtField.getWindowToken(), 0);
				
			}
			
		});
		
		// Locks the screen to portrait after setup is done, so a launch in landscape rotates once
		// the views exist.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}
	
	/**
	 * Runs after onStart on every resume, so mFirebaseAnalytics is already set here. Analytics
	 * exceptions are caught and printed so the logo and drawer updates below still run.
	 */
	@Override
	 protected void onResume() {
		super.onResume();
			
		try{
			//Setup Firebase analytics
			Bundle bundle = new Bundle();
		    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ForgotPasswordActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
					
			
			//Setup Google Analytics
			if(mEnableGoogleAnalytics){
				mTracker.setScreenName("ForgotPasswordActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		rebrandAppLogo();
		
		// Arrays.asList gives a fixed-size list, so each one is copied into an ArrayList before
		// entries are added or removed. For a user with a business id above 0, a blank separator
		// with icon 0 and an "Admin" entry with its icon are appended once. For example, [A, B]
		// becomes [A, B, "", Admin], and both arrays in MyGlobalApp are replaced.
		ArrayList<Integer> imageList = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
   	 	ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
        if(MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
       	 if(!itemList.contains("Admin")) {
       		 itemList.add("");
       		 imageList.add(0);
       			itemList.add("Admin");
       			imageList.add(R.drawable.slide_menu_admin);
       			MyGlobalApp.mDrawerItems = itemList.toArray(new String[0]);
       			MyGlobalApp.mDrawerImageIcons = imageList.toArray(new Integer[0]);
       	 }
       } else {
      		if(itemList.contains("Admin")) {
      			// Removes the last two entries from both lists, relying on the separator and
      			// "Admin" being the final pair as appended above. Doing the same removals on both
      			// lists keeps item text and icons at matching positions.
      			itemList.remove(itemList.size() - 1);
          		 imageList.remove(imageList.size() - 1);
      			itemList.remove(itemList.size() - 1);
          		imageList.remove(imageList.size() - 1);
          		 MyGlobalApp.mDrawerItems = itemList.toArray(new String[0]);
         			MyGlobalApp.mDrawerImageIcons = imageList.toArray(new Integer[0]);
      		}
        }
        
        // Tells the adapter to re-query its items, since the drawer arrays may have changed above.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The tracking id is resolved by resource name through IP_Methods.getResId. Analytics is
	 * enabled only if that resource exists (id above 0), is non-empty, and differs, ignoring case,
	 * from the fixed value in the check. Nothing in this class sets the flag back to false. The
	 * Firebase instance is created on every start, whatever the flag is.
	 */
	@Override
    protected void onStart() {
		super.onStart();
        // Get the Analytics instance
		int gaTrackingId =  IP_Methods.getResId(this, "string", "ga_trackingId");
		if(gaTrackingId > 0){
			String trackingIdString = getApplication().getResources().getString(gaTrackingId);
			if((trackingIdString != null) && (trackingIdString.length() > 0) && !trackingIdString.equalsIgnoreCase("UA-00000000-0"))
				mEnableGoogleAnalytics = true;
		}	 
        // Initialize an Analytics tracker using a Google Analytics property ID.
		if(mEnableGoogleAnalytics){
			
			// Get tracker.
	        mTracker = ((MyGlobalApp) getApplication()).getTracker(TrackerName.APP_TRACKER);
	        mTracker.setScreenName("ForgotPasswordActivity");
	        mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		if(mEnableGoogleAnalytics){
			// Paired with reportActivityStop in onStop under the same flag, so start and stop
			// reports stay balanced.
			GoogleAnalytics.getInstance(ForgotPasswordActivity.this).reportActivityStart(this);
		}
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		if(mEnableGoogleAnalytics){
			GoogleAnalytics.getInstance(ForgotPasswordActivity.this).reportActivityStop(this);
		}
	}
	
	 /**
	  * Called only for configuration changes this activity handles itself. It clears fullscreen
	  * and asks for portrait again, so the screen never stays in landscape.
	  */
	 @Override
	    public void onConfigurationChanged(Configuration newConfig)
	    {
	        // clear FLAG_FULLSCREEN  flag.
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	        super.onConfigurationChanged(newConfig);
	    }
	 
	/**
	 * Returning true consumes the key so the default back handling does not also run. The caller
	 * gets RESULT_OK with an empty Intent, the same result as a successful request.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key closes the screen with RESULT_OK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	/**
	 * Returns true without adding any items, so the options menu is empty.
	 */
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {	     
	        return true;
	    }

	/**
	*	Sends the forgot password request and reports the result to the user.
	*/
	private class mUserForgotPasswordTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs the blocking HTTP call off the UI thread; params[0] is the full request URL built
		 * in the send button's handler.
		 */
		@Override
		protected String doInBackground(String... params) {
			return getUserLoginData(params[0]);
		}
		
		/**
		 * An empty string means the server reported success; any other string is the message to
		 * show. On success a toast is shown and the activity finishes with RESULT_OK. The progress
		 * bar is hidden in both cases.
		 */
		@Override
		protected void onPostExecute(final String logindata) {
			if (logindata != null && logindata.length() > 0) {
				// Show the error returned by the server
				if(!isFinishing()){
				final AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
				alertDialog.setMessage(logindata);
	            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   dialog.dismiss();
	               }
	            });
	            alertDialog.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Sent sucessfully!", Toast.LENGTH_LONG).show();
				try {					
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				} catch(Exception ex){
				}
			
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}
	
	// Download Login user data
	public String getUserLoginData(String urlstr) 
	{
		// Starts as "General Error", so any exception (bad URL, timeout, unreadable body, missing
		// "status") returns that text. A status above 0 returns "". Otherwise the first entry of
		// "errors" is returned, or "General Error" when that array is empty. For example,
		// {"status":0,"errors":["Unknown email"]} yields "Unknown email".
		String logindata = "General Error";
		String response = "";
		try {
			
			URL url = new URL(urlstr);
			URLConnection connection = url.openConnection();
			//set the timeout in milliseconds until a connection is established. 
			//The default value is zero, that means the timeout is not used. 
			int timeoutConnection = MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS;
			// Connect and read timeouts share one setting. A zero value means waiting with no
			// limit.
			connection.setConnectTimeout(timeoutConnection);
			//set the socket timeout (SO_TIMEOUT) in milliseconds which is 
			//the timeout for waiting for data or, put differently, a maximum period 
			//inactivity between two consecutive data packets). A timeout value of zero 
			//is interpreted as an infinite timeout. The default value is zero. 
			int timeoutSocket = MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS;
			connection.setReadTimeout(timeoutSocket); 
			// For an https URL this is an HttpURLConnection, which throws IOException on HTTP
			// error codes. The empty catch then leaves "General Error" as the result.
			InputStream inputStream = connection.getInputStream();
			response = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
			JSONObject jsonloginData = new JSONObject(response);
			int loginStatus = jsonloginData.getInt("status");
			if(loginStatus > 0) { //request sucessful
				logindata = "";
			} else {
				JSONArray errors = jsonloginData.getJSONArray("errors");
				if(errors.length() > 0) logindata = errors.getString(0);
			}
		} catch(Exception ex) {
		}
		
		return logindata;
    }
	
	
	// Rebranding the header logo image
		public void rebrandAppLogo(){
			// The logo height is App_Logo_Height in dp converted to pixels, and the width keeps
			// the bitmap's aspect ratio. With App_Logo_Height 40, density 2.0 and a 300x100
			// bitmap, height is 80 and width is 40*300*2/100 = 240, truncated by the int cast. The
			// source is a built-in resource keyed by SETTING_COMPANY_IMAGE, else the image Glide
			// loads from that string, else the default logo keyed by START_SEARCH_LOCATION.
			try{
				
				// The cast is to RelativeLayout.LayoutParams, so the logo's parent must be a
				// RelativeLayout; otherwise the catch below prints the exception and the logo
				// keeps its old size.
				LayoutParams mParams = (LayoutParams) mSkickyLogoImageView.getLayoutParams();
				
				final DisplayMetrics final_dm = new DisplayMetrics();
				Display final_display = this.getWindowManager().getDefaultDisplay();
				final_display.getMetrics(final_dm);
				
				int height = (int)(MyGlobalApp.App_Logo_Height * (final_dm.density));
				mParams.height = height;
				
				if(MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0){
					if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)){
						// The built-in image is decoded only to read its dimensions for the width;
						// the ImageView is then given the resource id itself.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
						int bitmapHeight = bitmap.getHeight();
						int bitmapWidth = bitmap.getWidth();
						int width = (int)((MyGlobalApp.App_Logo_Height * bitmapWidth * (final_dm.density)) / bitmapHeight);
						mParams.width = width;
						mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					} else {
						
						// Glide delivers the bitmap later on the main thread. The params applied
						// at the end of this method therefore change only the height, and this
						// callback sets both width and height again once the size is known.
						Glide.with(this)
							 .asBitmap()
							 .load(MyGlobalApp.SETTING_COMPANY_IMAGE)
							 .into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
									mSkickyLogoImageView.setImageBitmap(bitmap);
									LayoutParams mParams = (LayoutParams) mSkickyLogoImageView.getLayoutParams();
									int width = (int)((MyGlobalApp.App_Logo_Height * bitmap.getWidth() * (final_dm.density)) / bitmap.getHeight());
									mParams.width = width;
									int height = (int)(MyGlobalApp.App_Logo_Height * (final_dm.density));
									mParams.height = height;
									mSkickyLogoImageView.setLayoutParams(mParams);
								}
							});
						
					}
				}else{
					
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
					int bitmapHeight = bitmap.getHeight();
					int bitmapWidth = bitmap.getWidth();
					int width = (int)((MyGlobalApp.App_Logo_Height * bitmapWidth * (final_dm.density)) / bitmapHeight);
					mParams.width = width;
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
					
				}
				
				// Applies the new size. Setting layout params again is what triggers a relayout
				// after the fields of the object were changed.
				mSkickyLogoImageView.setLayoutParams(mParams);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}

}
