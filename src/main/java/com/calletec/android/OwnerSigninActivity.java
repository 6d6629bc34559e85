/*
 * Lets a business owner sign in to a remote ratings service and then manage their reply to the one
 * review passed in through the launching intent. The owner can post or edit the reply, delete it,
 * or mark the review as top. Button handlers in onCreate check input, build a request URL and
 * start one of four AsyncTasks. Each task's onPostExecute hides the spinner, then either swaps
 * panels or finishes with a result intent whose "actionMode" extra is "", "edit", "delete" or
 * "top". Signed-in state lives in the shared MyGlobalApp.mOwnerClientLogins map, keyed by business
 * name plus phone with non-alphanumerics stripped, and onResume reads it to choose between the
 * login panel and the response panel. Screen and click events go to Firebase, the Lorbelix tracker
 * and, only when a tracking id is configured, Google Analytics.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calletec.android.MyGlobalApp.TrackerName;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own gesture and touch listener, so a fast rightward fling ends the screen the same
 * way the back button does.
 */
public class OwnerSigninActivity extends Activity implements OnGestureListener, OnTouchListener {

	/**
	 * Fling limits in pixels and pixels per second. A fling counts as a back swipe only if
	 * vertical drift is at most 250, horizontal travel exceeds 120 and horizontal speed exceeds
	 * 200.
	 */
	private static final float SWIPE_MAX_OFF_PATH = 250.0F;
	private static final float SWIPE_MIN_DISTANCE = 120.0F;
	private static final float SWIPE_THRESHOLD_VELOCITY = 200.0F;

	private GestureDetector mGestureDetector;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set only in onCreate, on the same path that assigns mTracker. Every mTracker use and the
	 * onStart/onStop reports check this flag first.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	LayoutInflater mLocalSearchInflater;
	TextView mImprintOwnerReviewTitle;
	RelativeLayout mRefineMenuLayout;
	private ImageView mBackButton;
	private Button mOwnerLoginButton;
	EditText mUsernameTxtField;
	EditText mPasswordTxtField;
	private ScrollView mLoginScrollView;
	private LinearLayout mLoginContainerLayout;
	private Button mOwnerLogoutButton;
	Button mResponseDeleteButton;
	Button mResponseReplyButton;
	Button mResponseTopViewButton;
	EditText mResponseReplyTxtField;
	/**
	 * The review being answered, rebuilt from the intent extras. Its business name, phone and
	 * review id go into the request URLs, and its reply text and date are updated before a
	 * successful result is returned.
	 */
	ImprintRateElement myImprintRateElement;
	public Drawable mEditTextDrawablRight;
	ProgressBar mProgressbar;
	private ScrollView mResponseScrollView;
	private LinearLayout mResponseContainerLayout;
	private String mDefaultHomeLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen only in landscape; onConfigurationChanged repeats the same choice after a
		// rotation.
		int mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {

			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}else{
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.owner_signin_review_view);
		// getResId looks the resource up by name at runtime. A result of 0 or less means there is
		// no ga_trackingId string, so Google Analytics stays off.
		int gaTracID = IP_Methods.getResId(this, "string", "ga_trackingId");
		if(gaTracID>0){
			String gaTrackingIdentifier = (String) getApplication().getResources().getString(gaTracID);
			// The id must be non-empty and differ, ignoring case, from the literal it is compared
			// with before the tracker is fetched from the application.
			if(gaTrackingIdentifier != null && gaTrackingIdentifier.length() > 0 && !gaTrackingIdentifier.equalsIgnoreCase("UA-00000000-0")){
				this.mEnableGoogleAnalytics = true;
				MyGlobalApp application = (MyGlobalApp) getApplication();
				mTracker = application.getTracker(TrackerName.APP_TRACKER);
			}
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		mLocalSearchInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		 
		// The spinner layout is laid over the whole content view with addContentView, so it draws
		// on top of both panels. It starts GONE and the handlers and tasks toggle it.
		View common_view = mLocalSearchInflater.inflate(R.layout.progressbar_spin_center, null);

		addContentView(common_view,new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mProgressbar = (ProgressBar)findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.GONE);

		mGestureDetector = new GestureDetector(this, this);
		// The launching intent must carry extras, because fromBundle and the getString call below
		// read from them directly.
		final Bundle extras = getIntent().getExtras();

		this.mEditTextDrawablRight = ContextCompat.getDrawable(this,R.drawable.cross_x);
		// A drawable needs bounds before it can be drawn as a compound drawable; here it takes its
		// intrinsic size.
		this.mEditTextDrawablRight.setBounds(0,0,mEditTextDrawablRight.getIntrinsicWidth(),mEditTextDrawablRight.getIntrinsicHeight());

		myImprintRateElement = ImprintRateElement.fromBundle(extras);

		mDefaultHomeLocation = extras.getString("SearchHomeUserCity");

		mRefineMenuLayout = (RelativeLayout) findViewById(R.id.owner_review_headerview);
		// An empty or unparsable colour string leaves the layout's own colour, since parseColor
		// failures are swallowed.
		if(null != MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0){
			try{mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception ex){}
		}
		// Giving the header a click listener makes it clickable, so taps on it are consumed
		// instead of reaching views beneath it.
		mRefineMenuLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {/*Do not add anything here*/}
		});
		
		mImprintOwnerReviewTitle = (TextView) findViewById(R.id.imprint_ownerreview_Title);
		mImprintOwnerReviewTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		this.mBackButton = (ImageView) findViewById(R.id.owner_review_back);

		this.mOwnerLoginButton = (Button) findViewById(R.id.imprint_owner_login);
		this.mLoginScrollView = (ScrollView)findViewById(R.id.loginScrollView);
		this.mLoginContainerLayout = (LinearLayout)findViewById(R.id.login_container_layout);
		
		this.mUsernameTxtField = (EditText) findViewById(R.id.owner_username_textfield);
		this.mPasswordTxtField = (EditText) findViewById(R.id.owner_password_textfield);
		
		this.mResponseScrollView = (ScrollView)findViewById(R.id.responseScrollView);
		this.mResponseContainerLayout = (LinearLayout)findViewById(R.id.response_container_layout);
		this.mResponseReplyTxtField = (EditText) findViewById(R.id.owner_response_textfield);
		this.mOwnerLogoutButton = (Button) findViewById(R.id.btn_owner_logout);
		this.mResponseTopViewButton = (Button) findViewById(R.id.btn_response_top_review);
		this.mResponseDeleteButton = (Button) findViewById(R.id.btn_response_delete);
		this.mResponseReplyButton = (Button)findViewById(R.id.btn_response_reply);

		// Selecting all text on focus lets the user replace the previous entry by simply typing.
		mUsernameTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mUsernameTxtField.selectAll();
				}
			}	
		});
		mPasswordTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPasswordTxtField.selectAll();
				}
			}	
		});

		mResponseReplyTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					mResponseReplyTxtField.selectAll();
			}	
		});

		// Prefills the editor with any existing reply, so the Reply button edits it rather than
		// starting blank.
		if((null != myImprintRateElement.getOwnerResponseText()) && (myImprintRateElement.getOwnerResponseText().length()>0)){
			this.mResponseReplyTxtField.setText(myImprintRateElement.getOwnerResponseText());
		}
		this.mBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Go Back")
					.build());
				}
				// Returns RESULT_OK with an empty actionMode, the same result the hardware back
				// key and a rightward fling produce, which tells the caller nothing changed.
				mProgressbar.setVisibility(View.INVISIBLE);
				Intent backIntent = new Intent();
				backIntent.putExtra("actionMode", "");
				setResult(RESULT_OK,backIntent);
				finish();
			}	
		});

		this.mOwnerLoginButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Owner Login")
					.build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);
				// Both fields are trimmed, so a username of only spaces counts as empty and
				// leading or trailing spaces never reach the server.
				final String userName = mUsernameTxtField.getText().toString().trim();
				final String password = mPasswordTxtField.getText().toString().trim();
				// check user name is empty or not
				if ((null == userName)||(userName.length()==0)){
					// isFinishing is checked before each dialog so none is shown on an activity
					// that is already closing.
					if (!isFinishing()){
						AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
						alertDialog.setMessage("User name cannot be empty.");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();                    }
						});
						alertDialog.show();
					}
					return;
				}
				//Validate User Password
				boolean isValidUserPassword = MyGlobalApp.validatePassword(password);
				// validatePassword lives in MyGlobalApp; the dialog text below states the rule
				// shown to the user.
				if(!isValidUserPassword && !isFinishing()){ 
					// Message will display if validation failed
					AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
					alertDialog.setTitle("Invalid Password");
					alertDialog.setMessage("The password should have at least 8 characters, and the password must include at least 3 out of the 4 categories of characters (upper-case letters, lower-case letters, numbers, and special characters)");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}});
					alertDialog.show();
					// The message and title views exist only after show(), so they are looked up
					// and centred afterwards. The title has no public id, so it is found by the
					// name alertTitle in the android package and skipped if absent.
					TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
					if(messageView != null){
						messageView.setGravity(Gravity.CENTER);
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
						// The top margin is 10 dp turned into pixels with the stored screen
						// density, e.g. 30 pixels at density 3.
						params.topMargin = (int) (10* MyGlobalApp.mScreenDensity);
						messageView.setLayoutParams(params);
					}
					int alerttitleId =  getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
					TextView titleView = (TextView) alertDialog.findViewById(alerttitleId); 
					if(titleView != null){
						titleView.setGravity(Gravity.CENTER);
					}
					return;
				}
				hideKeyboard();
				try {
					mProgressbar.setVisibility(View.VISIBLE);
					// Name and phone are cut down to letters and digits, e.g. "A&B Shop" becomes
					// "ABShop". Username and password are URL-encoded, and each '+' that
					// URLEncoder emits for a space becomes %20. Locale.US keeps the %d digits
					// ASCII whatever the device locale.
					final String ownerLoginUrl = String.format(
							Locale.US, "%sbusiness-login.php?pubid=%d&appid=%d&name=%s&phone=%s&ywreviews_username=%s&ywreviews_password=%s",
							"https://api.listings.example/ratings/",
							MyGlobalApp.API_PUB_ID,
							MyGlobalApp.SEARCH_APP_ID,
							(myImprintRateElement.getBusinessName().replaceAll("[^a-zA-Z0-9]", "")),
							(myImprintRateElement.getPhone().replaceAll("[^a-zA-Z0-9]", "")),
							URLEncoder.encode(userName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), 
							URLEncoder.encode(password, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					// Runs the GET off the main thread; mOwnerLoginSubmitTask.onPostExecute then
					// updates the login map and the panels.
					new mOwnerLoginSubmitTask().execute(new String[] { ownerLoginUrl });
				}
				catch (Exception e) {
					// Reached if encoding or formatting throws, e.g. for a null business name or
					// phone. The spinner is hidden here because no task will hide it.
					e.printStackTrace();
					mProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		});

		this.mOwnerLogoutButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				if(mEnableGoogleAnalytics)	{
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Owner Logout")
					.build());
				}
				hideKeyboard();	
				mProgressbar.setVisibility(View.INVISIBLE);
				// This key must match the ones built in onResume and in the login task, since all
				// three touch the same MyGlobalApp.mOwnerClientLogins entry. For example, name
				// "A&B Shop" with phone "555-0100" gives "ABShop5550100".
				String business_phone = String.format("%s%s", myImprintRateElement.getBusinessName().replaceAll("[^a-zA-Z0-9]", ""), myImprintRateElement.getPhone().replaceAll("[^a-zA-Z0-9]", ""));
				// Logout only flips this business's entry to false and saves the map; no request
				// goes to the server.
				MyGlobalApp.mOwnerClientLogins.put(business_phone, false);
				MyGlobalApp.setOwnerClientLogins(MyGlobalApp.mOwnerClientLogins);
				mLoginScrollView.setVisibility(View.VISIBLE);
				mOwnerLogoutButton.setVisibility(View.GONE);
				mResponseScrollView.setVisibility(View.GONE);
				Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_fast_in);
				mLoginScrollView.startAnimation(animation1);
			}
		});

		this.mResponseTopViewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				if(mEnableGoogleAnalytics)	{
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Make Top")
					.build());
				}
				hideKeyboard();
				try {
					mProgressbar.setVisibility(View.VISIBLE);
					// Marking the review as top needs only the review id. mResponseTopViewTask
					// treats a body of exactly "1" as success.
					final String ownerReplyUrl = String.format(
							Locale.US, "%smake-top-review.php?pubid=%d&appid=%d&reviewid=%d",
							"https://api.listings.example/ratings/",
							MyGlobalApp.API_PUB_ID,
							MyGlobalApp.SEARCH_APP_ID,
							myImprintRateElement.getReviewID());
					new mResponseTopViewTask().execute(new String[] { ownerReplyUrl });
				}
				catch (Exception e) {
					e.printStackTrace();
					mProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		});

		this.mResponseDeleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				if(mEnableGoogleAnalytics){
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Delete")
					.build());
				}
				hideKeyboard();
				mProgressbar.setVisibility(View.INVISIBLE);
				// The delete request is sent only after the user confirms with Yes; Cancel just
				// closes the dialog.
				if (!isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
					alertDialog.setMessage("Are you sure to delete this response?");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The spinner is shown only once the user has confirmed, since the
								// request starts here.
								mProgressbar.setVisibility(View.VISIBLE);
								final String ownerReplyUrl = String.format(
										Locale.US, "%sdelete-response.php?pubid=%d&appid=%d&reviewid=%d",
										"https://api.listings.example/ratings/",
										MyGlobalApp.API_PUB_ID,
										MyGlobalApp.SEARCH_APP_ID,
										myImprintRateElement.getReviewID());
								new mResponseDeleteTask().execute(new String[] { ownerReplyUrl });
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}});

		this.mResponseReplyButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				if(mEnableGoogleAnalytics)	{
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Button Category")
					.setAction("Click")
					.setLabel("Edit Response Reply")
					.build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);

				hideKeyboard();
				// Trimmed like the login fields, so a reply of only whitespace is rejected as
				// empty.
				final String ownerResponse = mResponseReplyTxtField.getText().toString().trim();
				// check user ownerResponse is empty or not
				if ((null == ownerResponse)||(ownerResponse.length()==0)){
					if (!isFinishing()){
						AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
						alertDialog.setMessage("Response cannot be empty.");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();                    }
						});
						alertDialog.show();
					}
					return;
				}

				try {

					mProgressbar.setVisibility(View.VISIBLE);
					// The reply text is not put in the URL. It is passed as the task's second
					// argument and posted as a form body, while doupdate=0 is sent as given.
					final String ownerReplyUrl = String.format(
							Locale.US, "%sbusiness_response.php?pubid=%d&appid=%d&reviewid=%d&doupdate=0",
							"https://api.listings.example/ratings/",
							MyGlobalApp.API_PUB_ID,
							MyGlobalApp.SEARCH_APP_ID,
							myImprintRateElement.getReviewID());
					new mResponseRelySubmitTask().execute(new String[] { ownerReplyUrl, ownerResponse });
				}
				catch (Exception e) {
					mProgressbar.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
		});

		// Starts the login panel scrolled to its top.
		mLoginScrollView.fullScroll(View.FOCUS_UP);
		// Locks this screen to portrait; the fullscreen choice above was made from the orientation
		// seen at launch.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the stop report in onStop, both only when Google Analytics is enabled.
		if(this.mEnableGoogleAnalytics) GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}	

	@Override
	protected void onStop() {
		super.onStop();
		if(this.mEnableGoogleAnalytics) GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		try{
			// The Lorbelix view event is sent only when a tracking domain is configured.
			if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
				LorbelixTracker lorbelixTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
				LorbelixEvent lorbelixEvent = new LorbelixEvent("appview");
				lorbelixEvent.setEventProperty("view", "OwnerSigninActivity");
				lorbelixEvent.setEventProperty("title", "Owner Signin Activity");
				lorbelixEvent.setEventProperty("domain","sampleapp.example");
				lorbelixEvent.setEventProperty("version","android");	
				lorbelixTracker.trackEvent(lorbelixEvent);
			}
			// Runs on every resume, including the first, to pick the panel from the stored login
			// for this business. Signed in shows the response panel and logout button; otherwise
			// the login panel is shown.
			String business_phone = String.format("%s%s", myImprintRateElement.getBusinessName().replaceAll("[^a-zA-Z0-9]", ""), myImprintRateElement.getPhone().replaceAll("[^a-zA-Z0-9]", ""));
			if (MyGlobalApp.checkOwnerLogins(business_phone)){
				mLoginScrollView.setVisibility(View.GONE);
				mOwnerLogoutButton.setVisibility(View.VISIBLE);
				mResponseScrollView.setVisibility(View.VISIBLE);
			}
			else {
				mLoginScrollView.setVisibility(View.VISIBLE);
				mOwnerLogoutButton.setVisibility(View.GONE);
				mResponseScrollView.setVisibility(View.GONE);
			}		    

			// A Firebase view_item event is logged on each resume with this screen's name.
			Bundle params = new Bundle();

			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "OwnerSigninActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

			if(this.mEnableGoogleAnalytics){	
				mTracker.setScreenName("OwnerSigninActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}catch(Exception ex){
			//Do not do anything here.
		}
		// Called after the tracking and panel work and outside the try, so it runs even when a
		// step above throws. One catch covers all the steps, so an exception skips the rest of
		// them.
		super.onResume();	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forces portrait again, then sets or clears fullscreen from the current orientation, as
		// in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}		
		super.onConfigurationChanged(newConfig);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	/**
	 * Passes touch events to the gesture detector for swipe handling
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity and go to the gesture detector.
		// Its return is true only when onFling handled a back swipe.
		return this.mGestureDetector.onTouchEvent(event);
	}	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Gestures that drift more than 250 pixels vertically are rejected before any
			// horizontal test.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				//No Swipe Required
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Reached for a rightward fling, e.g. from x=100 to x=300 (200 > 120) at 500 px/s
				// (> 200), and gives the same empty-actionMode result as the back button. A
				// leftward fling of the same size matches the first branch, which does nothing.
				if(this.mEnableGoogleAnalytics)	{
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("GestureDetector Category")
					.setAction("onFling")
					.setLabel("Go Back")
					.build());
				}
				Intent backIntent = new Intent();
				backIntent.putExtra("actionMode", "");
				setResult(RESULT_OK,backIntent);
				finish();
				return true;
			} 
			// These vertical comparisons take no action, so any fling that gets here ends in the
			// false below.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				//No Swipe Required
			}
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				//No Swipe Required
			} 
		} catch (Exception e) {
			// nothing
		}
		// false reports the fling as not consumed.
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
	
	// To handle when hardware Back key is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key ends the screen with the same empty-actionMode result as the
		// on-screen back button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if(this.mEnableGoogleAnalytics)	{
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Keycode Category")
				.setAction("Click")
				.setLabel("Go Back")
				.build());
			}

			Intent backIntent = new Intent();
			backIntent.putExtra("actionMode", "");
			setResult(RESULT_OK,backIntent);
			finish();
			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same routing as onTouchEvent, for any view this listener is attached to.
		return this.mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Clears focus from all three text fields and asks the input method to hide the keyboard for
	 * each field's window. Called before requests and on logout.
	 */
	private void hideKeyboard() {
		///////////////// This is for hiding keyboard //////////////////////
		mResponseReplyTxtField.clearFocus();
		mUsernameTxtField.clearFocus();
		mPasswordTxtField.clearFocus();
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mResponseReplyTxtField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mUsernameTxtField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPasswordTxtField.getWindowToken(), 0);
	}


	/**
	 * Posts the reply text and expects a JSON array whose first object has a "timestamp". Its
	 * arguments are the URL and then the raw reply text.
	 */
	private class mResponseRelySubmitTask extends AsyncTask<String, Void, JSONArray> {

		protected JSONArray doInBackground(String... path) {
			try {
				final URL url = new URL(path[0]);
				// The text is URL-encoded with spaces as %20, e.g. "good service" becomes
				// "response=good%20service".
				final String data = String.format("response=%s", URLEncoder.encode(path[1], MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));

				final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");

				// Writing and closing the body sends the request. getInputStream then throws for
				// an HTTP error status, and that, like a JSON parse failure, makes the task return
				// null.
				final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();

				final String response = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				return new JSONArray(response);
			}catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(final JSONArray responseJSONArray) {
			try{
				mProgressbar.setVisibility(View.INVISIBLE);
				if(null != responseJSONArray){
					if(responseJSONArray.length()>0){
						JSONObject jsonReviewObject = responseJSONArray.getJSONObject(0);
						String ownerResponseDate = jsonReviewObject.getString("timestamp");
						String modifiedFormattedDate = null;
						// Checks the second-to-last character for an am/pm marker and replaces the
						// last six characters with " PM" or " AM". For a 20-character timestamp
						// whose 19th character is 'p', the first 14 characters are kept and " PM"
						// is appended. A timestamp shorter than six characters throws and is
						// caught below, with no dialog shown.
						char c = ownerResponseDate.charAt(ownerResponseDate.length() - 2);
						if(c == 'p' || c== 'P'){
							modifiedFormattedDate = ownerResponseDate.substring(0, ownerResponseDate.length() - 6)+" PM";
						}else{
							modifiedFormattedDate = ownerResponseDate.substring(0, ownerResponseDate.length() - 6)+" AM";
						}	
						// The text is re-read from the field, so the model and the result extras
						// carry the trimmed text shown on screen.
						myImprintRateElement.setOwnerResponseText(mResponseReplyTxtField.getText().toString().trim());
						myImprintRateElement.setOwnerResponseDate(modifiedFormattedDate);
						// The caller receives actionMode "edit" plus ownerText and ownerdate
						// extras.
						Intent backIntent = new Intent();
						backIntent.putExtra("actionMode", "edit");
						backIntent.putExtra("ownerText",mResponseReplyTxtField.getText().toString().trim());
						backIntent.putExtra("ownerdate",modifiedFormattedDate);
						setResult(RESULT_OK,backIntent);
						finish();
					}
				}
				// Also reached after the success branch, but finish() has already made
				// isFinishing() true there. So the error dialog appears only for a null or empty
				// array.
				if (!isFinishing()){
					AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
					alertDialog.setMessage("Error in processing data. please try it again.");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}});
					alertDialog.show();
				}
			}catch(Exception ex){}
		}
	}

	/**
	 * Sends the login GET and expects a JSON object with a "status" string and a "result" array.
	 */
	private class mOwnerLoginSubmitTask extends AsyncTask<String, Void, JSONObject> {

		protected JSONObject doInBackground(String... response) {
			try {
				final URL webserviceUrl = new URL(response[0]);
				final URLConnection conn = webserviceUrl.openConnection();
				conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);    
				final String jsonText = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				return new JSONObject(jsonText); 
			}
			catch (Exception e) {}
			return null;
		}

		protected void onPostExecute(final JSONObject responseJSONObject) {
			try{
				// A null result from doInBackground makes getString throw. The catch swallows it
				// and the spinner is still hidden below, so a failed request shows no message.
				final String status = responseJSONObject.getString("status");
				// result is read before the status test, so a reply without a result array also
				// throws and neither branch runs.
				final JSONArray reviewResultJsonArray = responseJSONObject.getJSONArray("result");
				if(status.equalsIgnoreCase("error")){
					if (!isFinishing()){
						// Show error message if login failed
						AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
						alertDialog.setTitle("Login Error");
						// On error, the first element of result becomes the dialog message.
						alertDialog.setMessage(reviewResultJsonArray.getString(0));
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();                    }
						});
						alertDialog.show();
					}
				}
				else
				{
					// Any status other than "error" counts as a successful login and marks this
					// business as signed in.
					String business_phone = String.format("%s%s", myImprintRateElement.getBusinessName().replaceAll("[^a-zA-Z0-9]", ""), myImprintRateElement.getPhone().replaceAll("[^a-zA-Z0-9]", ""));
					MyGlobalApp.mOwnerClientLogins.put(business_phone, true);
					MyGlobalApp.setOwnerClientLogins(MyGlobalApp.mOwnerClientLogins);
					mLoginScrollView.setVisibility(View.GONE);
					mOwnerLogoutButton.setVisibility(View.VISIBLE);
					mResponseScrollView.setVisibility(View.VISIBLE);
					Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_fast_in);
					mResponseScrollView.startAnimation(animation2);
				}
			}catch(Exception ex){}
			// Outside the try, so the spinner is hidden on every path, including a thrown
			// exception.
			mProgressbar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Sends the delete GET and returns the raw response body, or null if the request fails.
	 */
	private class mResponseDeleteTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... response) {
			try {
				final URL webserviceUrl = new URL(response[0]);
				final URLConnection conn = webserviceUrl.openConnection();
				conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);    
				final String jsonText = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				// Newlines are stripped so that "1" followed by a newline still matches the
				// success test.
				return jsonText.replaceAll("\n","");
			}
			catch (Exception e) {}
			return null;
		}

		protected void onPostExecute(String responseJSONString) {
			try{
				mProgressbar.setVisibility(View.INVISIBLE);
				// Success requires the body to be exactly "1". Anything else, including null from
				// a failed request, shows the retry dialog.
				if( (null != responseJSONString) && (responseJSONString.equals("1"))){
					// Clearing the reply on the model keeps it consistent with the "delete" result
					// sent back.
					myImprintRateElement.setOwnerResponseText(null);
					myImprintRateElement.setOwnerResponseDate(null);
					Intent backIntent = new Intent();
					backIntent.putExtra("actionMode", "delete");
					setResult(RESULT_OK,backIntent);
					finish();
				}else{
					if (!isFinishing()){
						AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
						alertDialog.setMessage("Error in processing data. please try it again.");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}});
						alertDialog.show();
					}
				}
			}catch(Exception ex){}
		}
	}

	/**
	 * Same request and success test as the delete task, but it reports actionMode "top".
	 */
	private class mResponseTopViewTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... response) {
			try {
				final URL webserviceUrl = new URL(response[0]);
				final URLConnection conn = webserviceUrl.openConnection();
				conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);    
				final String jsonText = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				return jsonText.replaceAll("\n","");
			}
			catch (Exception e) {}
			return null;
		}

		protected void onPostExecute(String responseJSONString) {
			try{
				mProgressbar.setVisibility(View.INVISIBLE);
				if( (null != responseJSONString) && (responseJSONString.equals("1"))){
					// The reply text and date are cleared on the model here as well before the
					// result is returned.
					myImprintRateElement.setOwnerResponseText(null);
					myImprintRateElement.setOwnerResponseDate(null);
					Intent backIntent = new Intent();
					backIntent.putExtra("actionMode", "top");
					setResult(RESULT_OK,backIntent);
					finish();
				}else{
					if (!isFinishing()){
						AlertDialog alertDialog = new AlertDialog.Builder(OwnerSigninActivity.this).create();
						alertDialog.setMessage("Error in processing data. please try it again.");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { dialog.dismiss();}});
						alertDialog.show();
					}
				}
			}catch(Exception ex){}
		}
	}

}
