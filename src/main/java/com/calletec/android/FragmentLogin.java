/*
 * Runs a login screen that shows one of four layouts at a time: a main chooser, an email sign-up
 * form, an email sign-in form and a deal-notification prompt. Each login route builds a login
 * query for the same account endpoint and runs mUserLoginTask, which parses the server's JSON off
 * the main thread through getUserLoginData and then publishes the user in MyGlobalApp. The routes
 * are email and password, Facebook through Parse, Twitter through OAuth request and access tokens,
 * and Google through an authorization code caught in a WebView. Sign-up works the same way,
 * through mUserRegisterTask and registerUser. Twitter tokens and profile fields are kept in the
 * activity's private preferences, so a later Twitter tap can skip the OAuth round trip. The
 * isPureSignMode flag from newInstance hides the skip controls and stops the notification prompt
 * from appearing after a successful login.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class FragmentLogin extends Fragment {
	

	


	/**
	 * Bound to the looper of the thread that constructs the fragment; both notification answer
	 * buttons use it to post mHideProgressUpdateTask one second after they finish the activity.
	 */
	private Handler mGlobalDataHandler=new Handler();
	/**
	 * Only hides the progress bar; it is posted with a 1000 ms delay and never run directly.
	 */
	private Runnable mHideProgressUpdateTask = new Runnable() {
		public void run() {
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	};



	/**
	 * The flag is put in the argument Bundle rather than a field, so it survives the framework
	 * re-creating the fragment; onCreate reads it back under the same key.
	 */
	public static FragmentLogin newInstance(boolean enableLoginWithSignIn){      

		final FragmentLogin signinFragment = new FragmentLogin();
		//Supply the sign-in-only flag as an argument
		Bundle args = new Bundle();
		args.putBoolean("LoginWithOnlySignIn",enableLoginWithSignIn);
		signinFragment.setArguments(args);
		return signinFragment;
	}

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Stays false unless the arguments say otherwise; when true, the skip button and remember-me
	 * box are hidden and a successful login finishes the activity instead of showing the
	 * notification prompt.
	 */
	boolean isPureSignMode=false;
	/**
	 * Arguments are null when the fragment is built with its constructor instead of newInstance;
	 * the flag then keeps its default false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Bundle args = getArguments();
		//Read the sign-in-only flag from the arguments
		if(args!=null){
			isPureSignMode = args.getBoolean("LoginWithOnlySignIn");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View mFragmentMainView=inflater.inflate(R.layout.login_interface, container,false);
		// Logs a view_item event tagged as a screen each time the view is created, so re-creating
		// the view logs it again.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LoginActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

		
		// The activity's private preferences hold the Twitter tokens and profile and the Google
		// authorization code, which later steps read back from here.
		mGlobalPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		mGlobalInflater = (LayoutInflater) getActivity().getSystemService(
				getActivity().LAYOUT_INFLATER_SERVICE);
		mProgressbar=(ProgressBar)mFragmentMainView.findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.INVISIBLE);

		// Both values are null until accessTokenConnection has stored them once; the Twitter
		// button takes the cached-login path only when both are present.
		twitterAccessToken=mGlobalPrefs.getString("twitter_access_token", null);
		TwitterAccessTokenSecret=mGlobalPrefs.getString("twitter_access_token_secret", null);

		
		mEditTextDrawablRight=ContextCompat.getDrawable(getActivity(),R.drawable.cross_x);     
		
		// A Drawable draws into its bounds, which start empty, so they are set here to the image's
		// intrinsic size.
		mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());


	


		mRefineMenuLayout= (LinearLayout) mFragmentMainView.findViewById(R.id.refineMenuLayout);
		// A null or empty setting keeps the layout's own background; Color.parseColor throws on a
		// string it cannot read, and the empty catch keeps the default in that case too.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null&&MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0){
			try {
				int mColor=Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK);
				mRefineMenuLayout.setBackgroundColor(mColor);
			} catch (Exception e) {
			}
		}
		// The empty listener makes the layout clickable, so taps on it are consumed instead of
		// reaching views behind it.
		mRefineMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mRefineMenuLayout.setVisibility(View.VISIBLE);
		

		
		mSettingTitle=(TextView)mFragmentMainView.findViewById(R.id.login_title);
		mSettingTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mBackButton=(ImageView) mFragmentMainView.findViewById(R.id.login_back);
		// Back steps out one level: from the sign-up form or sign-in form it fades back to the
		// main chooser, clears focus and hides the keyboard; from anywhere else it finishes the
		// activity. Sign-up is tested first.
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.INVISIBLE);
				if(mLoginSignupScroll.getVisibility() ==ScrollView.VISIBLE)
				{
					mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
					Animation mReverseAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
					mLoginSignupScroll.startAnimation(mReverseAnim);
					mSignupUsernameTxtField.clearFocus();
					mSignupEmailTxtField.clearFocus();
					mSignupPasswordField.clearFocus();
					mSignupConfirmPasswordField.clearFocus();
					// Any view in the window supplies a valid token for hiding the keyboard; the
					// username field's token is used here.
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mSignupUsernameTxtField.getWindowToken(),0);

				}
				else if(mLoginSigninScroll.getVisibility() ==ScrollView.VISIBLE){
					mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
					Animation mReverseAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
					mLoginSigninScroll.startAnimation(mReverseAnim);
					mSigninEmailTxtField.clearFocus();
					mSigninpasswordField.clearFocus();
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mSigninEmailTxtField.getWindowToken(),0);
				}
				else
				{
					getActivity().finish();
				}
			}
		});
		mLoginMainLayout=(ScrollView) mFragmentMainView.findViewById(R.id.login_main);
		mFacebookLoginButton=(ImageView)mFragmentMainView.findViewById(R.id.login_facebook_button);
		mFacebookLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The terms gate applies only while the terms row is VISIBLE, which is the case
				// only when a privacy-policy text is configured. The isFinishing test avoids
				// showing a dialog on an activity that is closing. The other login buttons repeat
				// this check.
				if(mCheckTermContainerLayout.getVisibility()==View.VISIBLE&&!chkLoginVerifyTerm.isChecked()&&!getActivity().isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();					
					alertDialog.setMessage("Check the Privacy Policy of use");				
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				else
				{
					onLoginButtonClicked();
				}
			}
		});
		mTwitterLoginButton=(ImageView)mFragmentMainView.findViewById(R.id.login_twitter_button);
		mTwitterLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!chkLoginVerifyTerm.isChecked()&&mCheckTermContainerLayout.getVisibility()==View.VISIBLE&&!getActivity().isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();					
					alertDialog.setMessage("Check the Privacy Policy of use");				
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							dialog.dismiss();
						}
					});
					alertDialog.show();	
				}
				else
				{
					mProgressbar.setVisibility(View.VISIBLE);
					// When both tokens are cached, the OAuth step is skipped and the stored
					// Twitter user ID, email, name and image go straight to the login task.
					// getLong falls back to 0 and the strings fall back to "" if a key is missing.
					if(twitterAccessToken!=null&&TwitterAccessTokenSecret!=null){
						try {
						// URLEncoder turns a space into '+', which is then rewritten to %20 so the
						// query carries a percent-encoded space. For example, "a b@x" becomes
						// "a+b%40x" and then "a%20b%40x".
						new mUserLoginTask().execute(String.format(Locale.US, "%s?action=login&pubid=%d&appid=%d&loginid=%d&logintypeid=3&email=%s", "https://accounts.directory.example/api/sso/user.php",MyGlobalApp.PUB_ID,MyGlobalApp.APP_ID,mGlobalPrefs.getLong("twitter_userID",0),URLEncoder.encode(mGlobalPrefs.getString("twitter_userEmail",""), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")),mGlobalPrefs.getString("twitter_userName",""),mGlobalPrefs.getString("twitter_userImage",""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else
					{
						// A new Twitter client is made and mRequestToken is reset on each uncached
						// attempt. accessTokenConnection later exchanges the verifier on this same
						// mTwitter instance, so it must not be replaced between the two steps.
						mTwitter = new TwitterFactory().getInstance();
						mRequestToken = null;
						mTwitter.setOAuthConsumer(getResources().getString(R.string.twitterOAuthConsumerKey),
								getResources().getString(R.string.twitterOAuthConsumerSecret));

						String TWITTER_CALLBACK_URL = getResources().getString(R.string.twitter_callback);
						// Fetching the request token is network work, so it runs in
						// requestTokenConnection. That task opens the authorization page with
						// request code 2345, which onActivityResult handles.
						new requestTokenConnection().execute(TWITTER_CALLBACK_URL);

					}
				}
			}

			
		});
		mGoogleLoginButton=(ImageView)mFragmentMainView.findViewById(R.id.login_google_button);
		mGoogleLoginButton.setOnClickListener(new OnClickListener() {

			// Kept as a field of this listener so the WebViewClient callbacks can dismiss it; each
			// tap replaces it with a new dialog.
			private Dialog auth_dialog;

			@Override
			public void onClick(View v) {
				if(mCheckTermContainerLayout.getVisibility()==View.VISIBLE&&!chkLoginVerifyTerm.isChecked()&&!getActivity().isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();					
					alertDialog.setMessage("Check the Privacy Policy of use");				
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				else
				{
					auth_dialog = new Dialog(getActivity());
					auth_dialog.setContentView(R.layout.google_auth_dialog);
					googleWebView = (WebView) auth_dialog.findViewById(R.id.webv);
					// The sign-in page needs JavaScript to run, and the WebView reports itself
					// with a desktop browser user-agent string.
					googleWebView.getSettings().setJavaScriptEnabled(true);
					googleWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
					// Asks for an authorization code (response_type=code) to be sent to
					// REDIRECT_URI; TokenGet must send the same redirect URI when it exchanges the
					// code.
					googleWebView.loadUrl(OAUTH_URL + "?redirect_uri=" + REDIRECT_URI + "&response_type=code&client_id=" + getResources().getString(R.string.GOOGLE_CLIENT_ID) + "&scope=" + OAUTH_SCOPE);
					googleWebView.setWebViewClient(new WebViewClient() {

						// onPageFinished can fire more than once for the redirect page, so this
						// flag makes the code get handled only once per dialog.
						boolean authComplete = false;
						Intent resultIntent = new Intent();

						String authCode;
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);


						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// The redirect carries the code as a query parameter, so
							// "...?code=XYZ&scope=..." yields authCode "XYZ".
							if (url.contains("?code=") && authComplete != true) {
								Uri uri = Uri.parse(url);
								authCode = uri.getQueryParameter("code");
								Log.i("", "CODE received");
								authComplete = true;
								resultIntent.putExtra("code", authCode);
								getActivity().setResult(Activity.RESULT_OK, resultIntent);
								getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
								// The code goes into preferences because TokenGet reads it from
								// there in onPreExecute instead of taking an argument; commit
								// writes it synchronously, so it is present when TokenGet starts.
								Editor edit = mGlobalPrefs.edit();
								edit.putString("Code", authCode);
								edit.commit();
								auth_dialog.dismiss();
								new TokenGet().execute();
							} else if (url.contains("error=access_denied")) {
								Log.i("", "ACCESS_DENIED_HERE");
								resultIntent.putExtra("code", authCode);
								authComplete = true;
								getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
								auth_dialog.dismiss();

							}
						}
					});
					auth_dialog.show();
					auth_dialog.setTitle("Authorize " + MyGlobalApp.START_SEARCH_LOCATION);
					// Being cancelable lets the back key close the dialog; no callback is set for
					// that, so a cancelled sign-in simply ends.
					auth_dialog.setCancelable(true);
				}
			}
		});
		// All three social buttons are shown or hidden together; GONE also takes them out of the
		// layout.
		if(MyGlobalApp.SETTING_SOCIAL_LOGIN)
		{

			mFacebookLoginButton.setVisibility(ImageView.VISIBLE);
			mTwitterLoginButton.setVisibility(ImageView.VISIBLE);			
			mGoogleLoginButton.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			mFacebookLoginButton.setVisibility(ImageView.GONE);
			mTwitterLoginButton.setVisibility(ImageView.GONE);			
			mGoogleLoginButton.setVisibility(ImageView.GONE);	
		}	
		mEmailSignupButton=(ImageView)mFragmentMainView.findViewById(R.id.login_email_button);
		mEmailSignupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!chkLoginVerifyTerm.isChecked()&&mCheckTermContainerLayout.getVisibility()==View.VISIBLE&&!getActivity().isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();					
					alertDialog.setMessage("Check the Privacy Policy of use");				
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							dialog.dismiss();
						}
					});
					alertDialog.show();	
				}
				else
				{
					// Only one of the three panels is visible at a time; the other screens rely on
					// this rule when they decide which panel to leave.
					mLoginMainLayout.setVisibility(ScrollView.INVISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.VISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
					Animation mAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					mLoginSignupScroll.startAnimation(mAnim);
				}
			}
		});

		mSigninButton=(ImageView)mFragmentMainView.findViewById(R.id.login_signin_button);
		mSigninButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCheckTermContainerLayout.getVisibility()==View.VISIBLE&&!chkLoginVerifyTerm.isChecked()&&!getActivity().isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();					
					alertDialog.setMessage("Check the Privacy Policy of use");				
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							dialog.dismiss();
						}
					});
					alertDialog.show();	
				}
				else
				{
					mLoginMainLayout.setVisibility(ScrollView.INVISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.VISIBLE);
					Animation mAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					mLoginSigninScroll.startAnimation(mAnim);
				}
			}
		});

		//Login term verification

		mCheckTermContainerLayout=(LinearLayout) mFragmentMainView.findViewById(R.id.check_term_container_layout);
		// These views are found after the button listeners that read them were registered. That
		// order is fine because listeners run only after onCreateView has returned and every field
		// has been assigned.
		chkLoginVerifyTerm=(CheckBox) mFragmentMainView.findViewById(R.id.cbLoginVerifyTerm);	
		mLoginTermTextView=(TextView) mFragmentMainView.findViewById(R.id.login_term_verify_indicator);
		mLoginTermTextView.setTypeface(MyGlobalApp.mOpenSanstf);	
		// With a configured policy text the row is shown and every login button requires the box
		// to be checked. Otherwise the row is INVISIBLE: it keeps its space but turns the gate
		// off, because the checks test for VISIBLE.
		if(MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT!=null&&MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT.length()!=0)
		{
			mCheckTermContainerLayout.setVisibility(LinearLayout.VISIBLE);
			SpannableString spannableString = new SpannableString("I have read and accept the Privacy Policy of use");
			// The label passed in picks the span's behavior in MyClickableSpan.onClick: the
			// leading text toggles the checkbox and the trailing text opens the policy page.
			spannableString.setSpan(new MyClickableSpan("I have read and accept "), 0, 23, 0);
			spannableString.setSpan(new MyClickableSpan("the Privacy Policy of use"), 23, 48, 0);
			spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 23, 0);
			spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 23, 48, 0);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 23, 48, 0);

			// Without LinkMovementMethod the ClickableSpans never receive taps.
			mLoginTermTextView.setMovementMethod(LinkMovementMethod.getInstance());
			mLoginTermTextView.setText(spannableString, TextView.BufferType.SPANNABLE);		
			mLoginTermTextView.setSelected(true);	
		}
		else
		{
			mCheckTermContainerLayout.setVisibility(LinearLayout.INVISIBLE);
		}
		//Skip Confirmation 
		mSkipButton=(ImageView)mFragmentMainView.findViewById(R.id.login_skip_button);
		chkRememberMe=(CheckBox) mFragmentMainView.findViewById(R.id.cbRemeberMe);
		// Sign-in-only mode hides the skip button and remember-me box whatever SETTING_ALLOW_SKIP
		// says.
		if(isPureSignMode)
		{
			mSkipButton.setVisibility(ImageView.GONE);
			chkRememberMe.setVisibility(CheckBox.GONE);
		}
		else{
			if(MyGlobalApp.SETTING_ALLOW_SKIP)
			{
				mSkipButton.setVisibility(ImageView.VISIBLE);
				chkRememberMe.setVisibility(CheckBox.VISIBLE);
			}
			else
			{
				mSkipButton.setVisibility(ImageView.GONE);
				chkRememberMe.setVisibility(CheckBox.GONE);
			}
		}
		mSkipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remember-me choice is stored in MyGlobalApp before setSkipStepOption is
				// called.
				MyGlobalApp.mRememberMeStep=chkRememberMe.isChecked();
				MyGlobalApp.setSkipStepOption();
					
				

				// Skipping still shows the notification prompt when disclosure is on and the
				// question has not been answered, since both answer buttons set
				// mShowNotificationView to false. Otherwise the activity returns RESULT_OK at
				// once.
				if(MyGlobalApp.SETTING_DISPLAY_DISCLOSURE && MyGlobalApp.mShowNotificationView)
				{
					mLoginMainLayout.setVisibility(ScrollView.INVISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
					dealNotificationLayout.setVisibility(View.VISIBLE);
					Animation mShowAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					dealNotificationLayout.startAnimation(mShowAnim);
				}
				else
				{
					Intent mResultIntent=new Intent();
					getActivity().setResult(Activity.RESULT_OK, mResultIntent);
					getActivity().finish();
				}
			}
		});
		mLoginSignupScroll=(ScrollView) mFragmentMainView.findViewById(R.id.signup_interface);
		mSignupUsernameTxtField=(EditText)mFragmentMainView.findViewById(R.id.signup_username_textfield);
		mSignupEmailTxtField=(EditText)mFragmentMainView.findViewById(R.id.signup_email_textfield);
		mSignupPasswordField=(EditText)mFragmentMainView.findViewById(R.id.signup_password_textfield);
		mSignupConfirmPasswordField=(EditText)mFragmentMainView.findViewById(R.id.signup_confirmpassword_textfield);
		mLoginSignupButton=(ImageView) mFragmentMainView.findViewById(R.id.signup_button);
		mLoginSignupCancelButton=(ImageView) mFragmentMainView.findViewById(R.id.signup_cancelbutton);

		// Selecting the whole text on focus lets typing replace an earlier entry; the other form
		// fields do the same.
		mSignupUsernameTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSignupUsernameTxtField.selectAll();
				}
			}
		});	
		mSignupEmailTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSignupEmailTxtField.selectAll();
				}
			}
		});	
		mSignupPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSignupPasswordField.selectAll();
				}
			}
		});	
		mSignupConfirmPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSignupConfirmPasswordField.selectAll();
				}
			}
		});	
		// Does the same as Back from the sign-up form: return to the chooser, clear focus and hide
		// the keyboard.
		mLoginSignupCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
				mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
				mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
				Animation mReverseAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				mLoginSignupScroll.startAnimation(mReverseAnim);
				mSignupUsernameTxtField.clearFocus();
				mSignupEmailTxtField.clearFocus();
				mSignupPasswordField.clearFocus();
				mSignupConfirmPasswordField.clearFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSignupUsernameTxtField.getWindowToken(),0);
			}
		});

		// Checks run in order: username and email present, email format, password rule, then
		// confirmation match. The first failure shows a dialog and returns, so nothing is sent.
		// Every value is trimmed first, so leading or trailing spaces in a password are dropped.
		mLoginSignupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				
				try {
					String mUserName=mSignupUsernameTxtField.getText().toString().trim();
					String mUserEmail=mSignupEmailTxtField.getText().toString().trim();
					String mUserPassword=mSignupPasswordField.getText().toString().trim();
					String mUserConfirmPassword=mSignupConfirmPasswordField.getText().toString().trim();
					Boolean isUserNameEmpty=(mUserName==null||mUserName.length()==0)?true:false;
					Boolean isUserEmailEmpty=(mUserEmail==null||mUserEmail.length()==0)?true:false;
					if(isUserNameEmpty||isUserEmailEmpty)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setMessage("User name or Email are empty");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						return;
					}
					if(!MyGlobalApp.validateEmail(mUserEmail))
					{
						// This dialog's message and title are re-centered. The views exist only
						// after show(), which is why findViewById comes after it.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setMessage("Invalid Email");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						TextView mMessageView = (TextView)alertDialog.findViewById(android.R.id.message);
						if(mMessageView != null)
						{				   
							mMessageView.setGravity(Gravity.CENTER);
							// The cast assumes the message view's parent is a FrameLayout; if not,
							// the handler's outer catch swallows the exception. The margin is 10
							// dp in pixels, for example 10 × 3.0 = 30 px at density 3.
							FrameLayout.LayoutParams mPrams=(FrameLayout.LayoutParams)mMessageView.getLayoutParams();
							mPrams.topMargin=(int)(10*MyGlobalApp.mScreenDensity);
							mMessageView.setLayoutParams(mPrams);
						}
						// The title view is found by its resource name because its ID is not
						// public in android.R; null means this dialog style has no such view.
						int mAlertTitleID = getActivity().getResources().getIdentifier("alertTitle", "id", "android");
						TextView mTitleView = (TextView) alertDialog.findViewById( mAlertTitleID);

						if( mTitleView != null){
							mTitleView.setGravity(Gravity.CENTER);
						}
						return;	
					}
					if(!MyGlobalApp.validatePassword(mUserPassword))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setTitle("Invalid Password");				
						alertDialog.setMessage("The password should have at least 8 characters, and the password must include at least 3 out of the 4 categories of characters (upper-case letters, lower-case letters, numbers, and special characters)");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						TextView mMessageView = (TextView)alertDialog.findViewById(android.R.id.message);
						if(mMessageView != null)
						{				   
							mMessageView.setGravity(Gravity.CENTER);
							FrameLayout.LayoutParams mPrams=(FrameLayout.LayoutParams)mMessageView.getLayoutParams();
							mPrams.topMargin=(int)(10*MyGlobalApp.mScreenDensity);
							mMessageView.setLayoutParams(mPrams);
						}
						int mAlertTitleID = getActivity().getResources().getIdentifier("alertTitle", "id", "android");
						TextView mTitleView = (TextView) alertDialog.findViewById( mAlertTitleID);

						if( mTitleView != null){
							mTitleView.setGravity(Gravity.CENTER);
						}
						return;	
					}
					
					
					// Both fields were trimmed, so "abc " and "abc" count as a match.
					if(mUserConfirmPassword==null||!mUserConfirmPassword.equals(mUserPassword))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setMessage("Password does not match the confirm password");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						return;
					}
					
					
					// The username also goes in as displayname and verifyregistration is 0; each
					// value gets the same '+' to %20 rewrite as the login queries.
					new mUserRegisterTask().execute(String.format(Locale.US, "%s?action=register&pubid=%d&username=%s&password=%s&email=%s&displayname=%s&verifyregistration=0", "https://accounts.directory.example/api/sso/user.php",MyGlobalApp.PUB_ID,URLEncoder.encode(mUserName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),URLEncoder.encode(mUserPassword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),URLEncoder.encode(mUserEmail, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),URLEncoder.encode(mUserName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only once the request has started or an exception was caught; a
				// validation failure returns earlier and leaves focus and keyboard as they were.
				// The form stays up until mUserRegisterTask switches panels.
				mSignupUsernameTxtField.clearFocus();
				mSignupEmailTxtField.clearFocus();
				mSignupPasswordField.clearFocus();
				mSignupConfirmPasswordField.clearFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSignupUsernameTxtField.getWindowToken(),0);
			}
		});
		mLoginSigninScroll=(ScrollView) mFragmentMainView.findViewById(R.id.signin_interface);
		mSigninEmailTxtField=(EditText)mFragmentMainView.findViewById(R.id.signin_email_textfield);
		mSigninpasswordField=(EditText)mFragmentMainView.findViewById(R.id.signin_password_textfield);
		mLoginSigninButton=(ImageView) mFragmentMainView.findViewById(R.id.signin_button);
		mLoginSigninCancelButton=(ImageView) mFragmentMainView.findViewById(R.id.signin_cancelbutton);
		
		mForgotPasswordTextView=(TextView) mFragmentMainView.findViewById(R.id.forgotPassword_textview);
		mForgotPasswordTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		// Password recovery is a separate activity; a failure to start it is only printed.
		mForgotPasswordTextView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				try {
					Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mSigninEmailTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSigninEmailTxtField.selectAll();
				}
			}
		});	
		mSigninpasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus) {
					mSigninpasswordField.selectAll();
				}
			}
		});	

		mLoginSigninCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
				mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
				mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
				Animation mReverseAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				mLoginSigninScroll.startAnimation(mReverseAnim);
				mSigninEmailTxtField.clearFocus();
				mSigninpasswordField.clearFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSigninEmailTxtField.getWindowToken(),0);
			}
		});

		// Checks that the email or user-name field is not empty and that the password passes the
		// same rule as sign-up before any request is sent.
		mLoginSigninButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String mUserEmail=mSigninEmailTxtField.getText().toString().trim();
					String mUserPassword=mSigninpasswordField.getText().toString().trim();
					Boolean isUserNameEmpty=(mUserEmail==null||mUserEmail.length()==0)?true:false;
					if(isUserNameEmpty)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setMessage("User name/Email is empty");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						return;
					}

					if(!MyGlobalApp.validatePassword(mUserPassword))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alertDialog = alertDialogBuilder.create();					
						alertDialog.setTitle("Invalid Password");				
						alertDialog.setMessage("The password should have at least 8 characters, and the password must include at least 3 out of the 4 categories of characters (upper-case letters, lower-case letters, numbers, and special characters)");				
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}
						});
						alertDialog.show();	
						TextView mMessageView = (TextView)alertDialog.findViewById(android.R.id.message);
						if(mMessageView != null)
						{				   
							mMessageView.setGravity(Gravity.CENTER);
							FrameLayout.LayoutParams mPrams=(FrameLayout.LayoutParams)mMessageView.getLayoutParams();
							mPrams.topMargin=(int)(10*MyGlobalApp.mScreenDensity);
							mMessageView.setLayoutParams(mPrams);
						}
						int mAlertTitleID = getActivity().getResources().getIdentifier("alertTitle", "id", "android");
						TextView mTitleView = (TextView) alertDialog.findViewById( mAlertTitleID);

						if( mTitleView != null){
							mTitleView.setGravity(Gravity.CENTER);
						}
						return;	
					}
				
					// The typed name or email goes in as the fallback display name with an empty
					// image; getUserLoginData replaces both only when the server reports
					// logintypeid 0.
					new mUserLoginTask().execute(String.format(Locale.US, "%s?action=login&pubid=%d&appid=%d&username=%s&password=%s", "https://accounts.directory.example/api/sso/user.php",MyGlobalApp.PUB_ID,MyGlobalApp.APP_ID,URLEncoder.encode(mUserEmail, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),URLEncoder.encode(mUserPassword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")),mUserEmail,"");
				} catch (Exception e) {
					e.printStackTrace();
				}

				mSigninEmailTxtField.clearFocus();
				mSigninpasswordField.clearFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSigninEmailTxtField.getWindowToken(),0);
			}
		});
		
		//Deal Notification View

		dealNotificationLayout=(LinearLayout)mFragmentMainView.findViewById(R.id.deal_notification_layout);
		dealNotificationTitleTextView=(TextView)mFragmentMainView.findViewById(R.id.deal_notification_titleView);
		dealNotificationTextView=(TextView)mFragmentMainView.findViewById(R.id.deal_notification);
		dealNotificationNoButton=(Button)mFragmentMainView.findViewById(R.id.notificationNObutton);
		dealNotificationYesButton=(Button)mFragmentMainView.findViewById(R.id.notificationYESbutton);
		dealNotificationTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		dealNotificationYesButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		dealNotificationNoButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		dealNotificationTextView.setTypeface(MyGlobalApp.mOpenSanstf);
		dealNotificationTextView.setText("Would you like us to notify you when offers or alerts are available near you? \n\n"+
				"\n"+
				"If you accept, your device will occasionally send us your location (even when the app is closed) so we can notify you of the best deals near you.  Deal notifications can be enabled or disabled at any time by toggling the ON/OFF switch on the slide-out menu.");

		// Declining records that the prompt was answered and that permission is refused, calls
		// setDealNotification, and returns RESULT_OK. The progress bar is hidden by the handler
		// one second later.
		dealNotificationNoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.VISIBLE);
				MyGlobalApp.mShowNotificationView=false;
				MyGlobalApp.mHasNotificationPermission=false;				
				MyGlobalApp.setDealNotification();
				Intent mResultIntent=new Intent();
				getActivity().setResult(Activity.RESULT_OK, mResultIntent);
				getActivity().finish();
				mGlobalDataHandler.postDelayed(mHideProgressUpdateTask,1000);
			}
		});

		// Same as the No button except that permission is granted.
		dealNotificationYesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.VISIBLE);
				MyGlobalApp.mShowNotificationView=false;
				MyGlobalApp.mHasNotificationPermission=true;
				MyGlobalApp.setDealNotification();
				Intent mResultIntent=new Intent();
				getActivity().setResult(Activity.RESULT_OK, mResultIntent);
				getActivity().finish();
				mGlobalDataHandler.postDelayed(mHideProgressUpdateTask,1000);
			}
		});
		// The screen starts on the main chooser; the forms and the notification prompt stay hidden
		// until a button reveals them.
		mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
		mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
		mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
		dealNotificationLayout.setVisibility(View.INVISIBLE);
		return mFragmentMainView;
	}

	/**
	 * View fields are all assigned in onCreateView and read later by click listeners and AsyncTask
	 * callbacks on the main thread.
	 */
	SharedPreferences mGlobalPrefs;	
	LayoutInflater mGlobalInflater;
	LinearLayout mRefineMenuLayout;
	ProgressBar mProgressbar;
	ScrollView mLoginMainLayout;
	private ImageView mBackButton;
	ImageView mTwitterLoginButton,mFacebookLoginButton,mGoogleLoginButton,mLoginSignupButton,mLoginSignupCancelButton,mLoginSigninButton,mLoginSigninCancelButton,mSigninButton,mEmailSignupButton,mSkipButton;
	LinearLayout mCheckTermContainerLayout;
	TextView mSettingTitle,mLoginTermTextView;
	CheckBox chkLoginVerifyTerm,chkRememberMe;
	public Drawable mEditTextDrawablRight;
	ScrollView mLoginSignupScroll,mLoginSigninScroll;
	EditText mSignupUsernameTxtField,mSignupEmailTxtField,mSignupPasswordField,mSignupConfirmPasswordField,mSigninEmailTxtField,mSigninpasswordField;
	TextView mForgotPasswordTextView;
	LinearLayout dealNotificationLayout;
	TextView dealNotificationTitleTextView,dealNotificationTextView;
	Button dealNotificationNoButton,dealNotificationYesButton;
	//Twitter Connection variables

	private String twitterAccessToken;
	/**
	 * Written by accessTokenConnection on a background thread and read by the Twitter button on
	 * the main thread, along with twitterAccessToken.
	 */
	private String TwitterAccessTokenSecret;
	private Twitter mTwitter;
	/**
	 * Set on a background thread by requestTokenConnection and read in that task's onPostExecute;
	 * it stays null when the request fails.
	 */
	private RequestToken mRequestToken = null;

	private static String OAUTH_URL = "https://accounts.google.com/o/oauth2/auth";
	private static String OAUTH_SCOPE = "https://www.googleapis.com/auth/userinfo.profile+https://www.googleapis.com/auth/userinfo.email";


	/**
	 * Must match in the authorization URL and in TokenGet's code exchange, and the WebView client
	 * spots the redirect by its code or error parameter.
	 */
	private static String REDIRECT_URI = "http://localhost";
	private static String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	private static String GRANT_TYPE = "authorization_code";
	private static String USER_TOKEN_URL = "https://www.googleapis.com/oauth2/v1/tokeninfo";

	WebView googleWebView;

	/**
	 * Shown while the Parse Facebook login is pending; dismissed in its callback or in onDetach.
	 */
	private Dialog progressDialog;


	/**
	 * Request code 2345 comes from the Twitter authorization activity; only RESULT_OK continues,
	 * passing the oauth_verifier extra to accessTokenConnection. Request code 6789 is handed to
	 * ParseFacebookUtils so the pending logIn can complete and reach its LogInCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2345: Twitter authorization, 6789: Facebook login
		if (requestCode == 2345) {
			if (resultCode == Activity.RESULT_OK) {
				mProgressbar.setVisibility(View.VISIBLE);
				String mVerifier = (String) data.getExtras().get("oauth_verifier");
				new accessTokenConnection().execute(mVerifier);
			}


		} else if (requestCode == 6789) {
			try {
				ParseFacebookUtils.finishAuthentication(requestCode,
						resultCode, data);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Third Google step: turns an id_token into profile fields through GoogleGetAccessToken off
	 * the main thread, then starts the shared login task. A missing field throws JSONException,
	 * which is caught, so no login request is made.
	 */
	private class UserInformationGet extends AsyncTask<String, String, JSONObject> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Contacting Google ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			GoogleGetAccessToken jParser = new GoogleGetAccessToken();
			JSONObject json = jParser.getUserTokenInfo(USER_TOKEN_URL, args[0]);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// The dialog is closed only while the activity is alive; a result that arrives after
			// finish skips the dismiss.
			if(!getActivity().isFinishing()){
				pDialog.dismiss();
			}
			if (jsonObject != null) {
				try {
					String userID = jsonObject.getString("user_id");
					String userEmail = jsonObject.getString("email");
					String userName= jsonObject.getString("name");
					String userGiveName=jsonObject.getString("given_name");
					String userFamilyName=jsonObject.getString("family_name");
					// getString throws instead of returning null, so when this line is reached
					// both names exist and the name becomes "given family", for example "Ada" and
					// "Lovelace" give "Ada Lovelace".
					if(userGiveName!=null&&userFamilyName!=null){
						userName=String.format("%s %s", userGiveName,userFamilyName);
					}
					String userImageURL=jsonObject.getString("picture");
					// logintypeid 2 marks this Google path, like 1 for Facebook and 3 for Twitter;
					// the email gets the '+' to %20 rewrite, while user_id is inserted as it is.
					new mUserLoginTask().execute(String.format(Locale.US, "%s?action=login&pubid=%d&appid=%d&loginid=%s&logintypeid=2&email=%s", "https://accounts.directory.example/api/sso/user.php",MyGlobalApp.PUB_ID,MyGlobalApp.APP_ID,userID,URLEncoder.encode(userEmail, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")),userName,userImageURL);



				} catch (Exception e) {
					e.printStackTrace();
				}



			} else {
				if (!getActivity().isFinishing()) {
					pDialog.dismiss();
				}


			}
		}

	}


	/**
	 * Second Google step: reads the saved code on the main thread in onPreExecute, then exchanges
	 * it on a background thread using the client ID, client secret, REDIRECT_URI and GRANT_TYPE.
	 */
	private class TokenGet extends AsyncTask<String, String, JSONObject> {

		private ProgressDialog pDialog;
		String g_code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Contacting Google ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			g_code = mGlobalPrefs.getString("Code", "");
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			GoogleGetAccessToken jParser = new GoogleGetAccessToken();
			JSONObject json = jParser.gettoken(TOKEN_URL, g_code, getResources().getString(R.string.GOOGLE_CLIENT_ID), getResources().getString(R.string.GOOGLE_CLIENT_SECRET), REDIRECT_URI, GRANT_TYPE);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if(!getActivity().isFinishing()){
				pDialog.dismiss();
			}
			if (json != null) {
				try {
					// Both tokens must be present; getString throws otherwise
					json.getString("access_token");
					// expires_in is also read with getString, so a response without it throws as
					// well and the flow stops.
					String expire = json.getString("expires_in");
					json.getString("refresh_token");
					Log.d("Expire", expire);
					// The flow continues only with an id_token; without one the dialog closes and
					// nothing else happens.
					if(json.has("id_token")){
						String idToken=json.getString("id_token");
						new UserInformationGet().execute(idToken);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (!getActivity().isFinishing()) {
					pDialog.dismiss();
				}



			}
		}

	}




	/**
	 * Facebook login has two paths. If the current Parse user is linked to Facebook and already
	 * has the profile that makeMeRequest saved, that profile feeds the login task with no Facebook
	 * round trip. Otherwise a Parse Facebook login starts, asking for the email permission, with
	 * request code 6789, which onActivityResult passes back to Parse.
	 */
	private void onLoginButtonClicked() {
		ParseUser mCurrentParseUser = ParseUser.getCurrentUser();
		if (mCurrentParseUser != null
				&& mCurrentParseUser.get("profile") != null
				&& ParseFacebookUtils.isLinked(mCurrentParseUser)) {
			JSONObject userProfile = mCurrentParseUser.getJSONObject("profile");
			try {
				mProgressbar.setVisibility(View.VISIBLE);
				String userEmail;
				
				// Email is optional; it is encoded only when present, so an empty one leaves the
				// query ending in "email=".
				if (userProfile.has("email")) {
					userEmail = userProfile.getString("email");
				} else {
					userEmail = "";
				}
				if (userEmail != null && userEmail.length() > 0) {
					userEmail = URLEncoder.encode(userEmail,
							MyGlobalApp.ENCODING_CHARSET)
							.replaceAll("\\+", "%20");
				}
				// displayName and userImage must be in the stored profile; if either is missing,
				// getString throws, the catch logs it and the progress bar is hidden again.
				new mUserLoginTask()
						.execute(String
								.format(Locale.US, "%s?action=login&pubid=%d&appid=%d&loginid=%s&logintypeid=1&email=%s",
										"https://accounts.directory.example/api/sso/user.php",
										MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID,
										URLEncoder
												.encode(userProfile
														.getString("facebookId"),
														MyGlobalApp.ENCODING_CHARSET)
												.replaceAll("\\+", "%20"),
										userEmail),
								userProfile.getString("displayName"),
								userProfile.getString("userImage"));
			} catch (Exception e) {
				Log.d(MyGlobalApp.TAG, "Error parsing returned user data.");
				mProgressbar.setVisibility(View.INVISIBLE);
			}
		} else {
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Logging in...", true);
			ParseFacebookUtils.logIn(Arrays.asList("email"), getActivity(),
					6789,
					new LogInCallback() {
						@Override
						public void done(ParseUser user, ParseException err) {
							try {
								if (!getActivity().isFinishing()) {
									progressDialog.dismiss();
								}
							} catch (Exception e) {
							}

							// A null user means the login did not complete; new and returning
							// users both go on to the same profile request.
							if (user == null) {
								Log.d(MyGlobalApp.TAG,
										"Uh oh. The user cancelled the Facebook login.");
							} else if (user.isNew()) {
								Log.d(MyGlobalApp.TAG,
										"User signed up and logged in through Facebook!");
								showUserDetailsActivity();
							} else {
								Log.d(MyGlobalApp.TAG,
										"User logged in through Facebook!");
								showUserDetailsActivity();
							}
						}
					});
		}
	}

	/**
	 * Continues only when Parse holds an open Facebook session; otherwise the flow ends quietly
	 * after the progress dialog closes.
	 */
	private void showUserDetailsActivity() {
		Session mAccessToken = ParseFacebookUtils.getSession();
		if (mAccessToken != null&&mAccessToken.isOpened()) {
			Log.e("Token:", "Expire:  "+mAccessToken.getExpirationDate());	
			makeMeRequest();
		}
	}

	/**
	 * Asks Facebook for the current user, builds the profile JSON, saves it on the Parse user so
	 * the cached path in onLoginButtonClicked works next time, and then starts the login task with
	 * the same fields.
	 */
	private void makeMeRequest() {
		Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						if (user != null) {
							// Create a JSON object to hold the profile info
							JSONObject userProfile = new JSONObject();
							try {
								// Populate the JSON object
								userProfile.put("facebookId", user.getId());
								userProfile.put("name", user.getName());
								if (user.getProperty("email") != null) {
									userProfile.put("email",
											(String) user.asMap().get("email"));
								}
								if (user.getProperty("gender") != null) {
									userProfile.put("gender",
											(String) user.getProperty("gender"));
								}
								if (user.getBirthday() != null) {
									userProfile.put("birthday",
											user.getBirthday());
								}
								if (user.getProperty("relationship_status") != null) {
									userProfile
											.put("relationship_status",
													(String) user
															.getProperty("relationship_status"));
								}
								// The picture URL is built from the Facebook ID and asks for the
								// small size.
								final String userImageURL = String
										.format("https://graph.facebook.com/%s/picture?type=small",
												user.getId());
								userProfile.put("userImage", userImageURL);
								final String userDisplayName = user
										.getName();
								String displayName = userDisplayName;
								// The display name is "first last" when both parts exist and the
								// full name otherwise.
								if (user.getProperty("first_name") != null
										&& user.getProperty("last_name") != null) {
									displayName = String.format(
											"%s %s",
											(String) user
													.getProperty("first_name"),
											(String) user
													.getProperty("last_name"));

								}
								userProfile.put("displayName", displayName);
								// Save the user profile info in a user property
								ParseUser currentUser = ParseUser
										.getCurrentUser();
								currentUser.put("profile", userProfile);
								// The save runs in the background and the login request does not
								// wait for it.
								currentUser.saveInBackground();
								String userEmail;
								if (userProfile.has("email")) {
									userEmail = userProfile.getString("email");
								} else {
									userEmail = "";
								}
								if (userEmail != null && userEmail.length() > 0) {
									userEmail = URLEncoder.encode(userEmail,
											MyGlobalApp.ENCODING_CHARSET)
											.replaceAll("\\+", "%20");
								}
								new mUserLoginTask()
										.execute(
												String.format(
														Locale.US, "%s?action=login&pubid=%d&appid=%d&loginid=%s&logintypeid=1&email=%s",
														"https://accounts.directory.example/api/sso/user.php",
														MyGlobalApp.PUB_ID,
														MyGlobalApp.APP_ID,
														URLEncoder
																.encode(user.getId(),
																		MyGlobalApp.ENCODING_CHARSET)
																.replaceAll(
																		"\\+",
																		"%20"),
														userEmail),
												displayName, userImageURL);
							} catch (Exception e) {
								Log.d(MyGlobalApp.TAG,
										"Error parsing returned user data.");
							}

						} else if (response.getError() != null) {
							// For sessions Facebook reports as invalid, the Parse user is deleted,
							// the session tokens are cleared and Parse logs out, so the next tap
							// starts a fresh Facebook login.
							if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
									|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
								Log.d(MyGlobalApp.TAG,
										"The facebook session was invalidated.");
								ParseUser currentUser = ParseUser
										.getCurrentUser();
								if (currentUser != null) {
									currentUser.deleteInBackground();
								}
								if (ParseFacebookUtils.getSession() != null) {
									ParseFacebookUtils.getSession()
											.closeAndClearTokenInformation();
								}
								ParseUser.logOut();

							} else {
								Log.d(MyGlobalApp.TAG, "Some other error: "
										+ response.getError()
												.getErrorMessage());
							}
						}
					}
				});
		request.executeAsync();

	}

	/**
	 * Parameters: [0] the full request URL, [1] the fallback display name, [2] the fallback image
	 * URL. Both [1] and [2] are logged, and Log rejects a null message, so neither may be null.
	 */
	private class mUserLoginTask extends
			AsyncTask<String, Void, GlobalLoginUser> {

		@Override
		protected GlobalLoginUser doInBackground(String... strings) {
			Log.e("user display name", strings[1]);
			Log.e("user image", strings[2]);
			return getUserLoginData(strings[0], strings[1], strings[2]);
		}

		@Override
		protected void onPostExecute(GlobalLoginUser mLoginGlobalUser) {
			// The global user is replaced before success is checked, so a failed attempt also
			// publishes a user whose ID is 0 and whose extra holds the error text.
			MyGlobalApp.mLoginGlobalUser = mLoginGlobalUser;
			MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);
			// ID 0 is the failure signal; getExtra then holds the server's first error or "Login
			// Error", and that text is shown in the dialog.
			if (mLoginGlobalUser.getUserID() == 0) {
				if (!getActivity().isFinishing()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setMessage(mLoginGlobalUser.getExtra());
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			} else {
				try {
					
					// On success the notification prompt appears unless the screen is in
					// sign-in-only mode or the question was already answered. Otherwise the
					// activity returns RESULT_OK, and the toast uses the application context
					// because the activity is finishing.
					if (!isPureSignMode
							&& MyGlobalApp.SETTING_DISPLAY_DISCLOSURE
							&& MyGlobalApp.mShowNotificationView) {
						mLoginMainLayout.setVisibility(ScrollView.INVISIBLE);
						mLoginSignupScroll
								.setVisibility(ScrollView.INVISIBLE);
						mLoginSigninScroll
								.setVisibility(ScrollView.INVISIBLE);
						dealNotificationLayout.setVisibility(View.VISIBLE);
						Animation mShowAnim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_in);
						dealNotificationLayout.startAnimation(mShowAnim);
					} else {
						Intent mResultIntent = new Intent();
						getActivity().setResult(Activity.RESULT_OK,
								mResultIntent);
						getActivity().finish();
						Toast.makeText(getActivity().getApplicationContext(),
								"Login successful!", Toast.LENGTH_LONG)
								.show();
					}
					
					
				} catch (NumberFormatException ex) {
					
				}

			}
			// Runs for both success and failure, so every login path ends with the progress bar
			// hidden.
			mProgressbar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Runs on the login task's background thread: a GET with the configured connect and read
	 * timeouts, then JSON parsing. The result starts with ID 0 and the caller's name and image, so
	 * any exception still returns a user marked as failed with extra "Login Error".
	 */
	public GlobalLoginUser getUserLoginData(String endPoint,
			String userDisplayName, String userImageURL) {
		GlobalLoginUser mUserLoggedInUser = new GlobalLoginUser();
		mUserLoggedInUser.setUserID(0);
		mUserLoggedInUser.setDisplayName(userDisplayName);
		mUserLoggedInUser.setLogoImage(userImageURL);
		try {

			URL u = new URL(endPoint);
			URLConnection uc = u.openConnection();
			uc.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			uc.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			String json = IP_Methods.convertStreamToString(uc.getInputStream(),
					MyGlobalApp.ENCODING_CHARSET);
			JSONObject mJSONDataObject = new JSONObject(json);
			// A status above zero means success; zero or below means the server sent an "errors"
			// array instead of a user.
			int mServerStatus = mJSONDataObject.getInt("status");
			// Get User Data Object
			if (mServerStatus > 0) {
				JSONObject arrayObject = null;
				Object mUserInfo = mJSONDataObject.get("user");
				// The server may send "user" as an array or as one object; for an array only the
				// first element is used. An empty array leaves arrayObject null, the next read
				// throws, and the catch reports "Login Error".
				if (mUserInfo instanceof JSONArray) { // It's an array
					JSONArray jArray = (JSONArray) mUserInfo;
					if (jArray != null && jArray.length() > 0) {
						arrayObject = jArray.getJSONObject(0);
					}
				} else {
					arrayObject = (JSONObject) mUserInfo;
				}

				int mLoginTypeID = Integer.parseInt(arrayObject
						.getString("logintypeid"));
				mUserLoggedInUser.setLoginTypeId(mLoginTypeID);
				// Only for logintypeid 0 does the server's displayname, and userimage if present,
				// replace the values the caller passed in.
				if (mLoginTypeID == 0) {
					mUserLoggedInUser.setDisplayName(arrayObject
							.getString("displayname"));
					if (arrayObject.has("userimage")) {
						mUserLoggedInUser.setLogoImage(arrayObject
								.getString("userimage"));
					}
				}
				if (arrayObject.has("username")) {
					mUserLoggedInUser.setName(arrayObject.getString("username"));
				} else {
					mUserLoggedInUser.setName(arrayObject
							.getString("displayname"));
				}

				// The ID is set only after token, email and location have been read, so if any of
				// those is missing the result keeps ID 0.
				mUserLoggedInUser.setLoginToken(arrayObject.getString(
						"token"));
				mUserLoggedInUser.setEmail(arrayObject.getString("email"));
				mUserLoggedInUser.setLocation(arrayObject
						.getString("location"));
				mUserLoggedInUser.setUserID(Integer
						.parseInt(arrayObject.getString("userid")));

				mUserLoggedInUser.setSocialLoginID(arrayObject.getString(
						"loginid"));
				mUserLoggedInUser.setLoginType(arrayObject
						.getString("logintype"));
				mUserLoggedInUser.setExtra("Login Success");
				mUserLoggedInUser.setBusinessID(Integer
						.parseInt(arrayObject.getString("businessadmin")));
				ArrayList<String> mGlobalBusinessIDList = new ArrayList<String>();
				ArrayList<String> mGlobalBusinessNameList = new ArrayList<String>();
				JSONArray mAdminBusinessJSONArray = arrayObject
						.getJSONArray("businessadminnames");
				if (mAdminBusinessJSONArray != null) {
					for (int i = 0; i < mAdminBusinessJSONArray.length(); i++) {
						JSONObject mBusinessObject = mAdminBusinessJSONArray
								.getJSONObject(i);
						String businessID = mBusinessObject.getString("id");

						// Non-alphanumeric characters are stripped from IDs and names, for example
						// "Joe's Café 2" becomes "JoesCaf2". Both lists are filled in the same
						// loop, so index i refers to the same business in each.
						businessID = businessID.replaceAll("[^a-zA-Z0-9]", "");
						String businessName = mBusinessObject
								.getString("name");

						businessName = businessName.replaceAll(
								"[^a-zA-Z0-9]", "");

						mGlobalBusinessIDList.add(businessID);
						mGlobalBusinessNameList.add(businessName);

					}
				}
				mUserLoggedInUser.setUserImprintIDList(mGlobalBusinessIDList);
				mUserLoggedInUser
						.setUserImprintNameList(mGlobalBusinessNameList);

			} else {
				// The first error string becomes the message mUserLoginTask shows; an empty array
				// falls back to "Login Error".
				JSONArray mErrorJSONArray = mJSONDataObject
						.getJSONArray("errors");
				mUserLoggedInUser.setUserID(0);
				if (mErrorJSONArray.length() > 0) {
					mUserLoggedInUser.setExtra(mErrorJSONArray.getString(0));
				} else {
					mUserLoggedInUser.setExtra("Login Error");
				}

			}

		} catch (Exception e) {
			mUserLoggedInUser.setExtra("Login Error");
		}
		return mUserLoggedInUser;
	}

	/**
	 * registerUser returns "" for a completed sign-up and a message otherwise. A message is shown
	 * in a dialog, and only the verification text sends the screen back to the chooser; other
	 * errors leave the form open for correction.
	 */
	private class mUserRegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			return registerUser(strings[0]);
		}

		@Override
		protected void onPostExecute(String message) {
			if (message != null && message.length() > 0) {
				if (!getActivity().isFinishing()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setMessage(message);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
				// Matches the text registerUser sets when the server requires verification, so the
				// two strings must change together.
				if (message.contains("verification request")) {
					mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
					mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
					mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
					dealNotificationLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setMessage("Signup Success !");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				mLoginMainLayout.setVisibility(ScrollView.VISIBLE);
				mLoginSignupScroll.setVisibility(ScrollView.INVISIBLE);
				mLoginSigninScroll.setVisibility(ScrollView.INVISIBLE);
				dealNotificationLayout.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Returns "" when the server registered the user with no verification step, the verification
	 * notice when requiresverification is above zero, the server's first error on failure, and
	 * "Signup Error" when an exception occurs or the errors array is empty.
	 */
	public String registerUser(String endPoint) {
		String mErrorMessage = "Signup Error";
		try {
			URL u = new URL(endPoint);
			URLConnection uc = u.openConnection();
			uc.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			uc.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			String json = IP_Methods.convertStreamToString(uc.getInputStream(),
					MyGlobalApp.ENCODING_CHARSET);
			JSONObject mJSONDataObject = new JSONObject(json);
			int mServerStatus = mJSONDataObject.getInt("status");
			if (mServerStatus > 0) {
				JSONObject arrayObject = null;
				Object mUserInfo = mJSONDataObject.get("user");
				if (mUserInfo instanceof JSONArray) { // It's an array
					JSONArray jArray = (JSONArray) mUserInfo;
					if (jArray != null && jArray.length() > 0) {
						arrayObject = jArray.getJSONObject(0);
					}
				} else {
					arrayObject = (JSONObject) mUserInfo;
				}
				int mRegisterType = Integer.parseInt(arrayObject
						.getString("requiresverification"));
				// The parsed userid is discarded, so this only checks that a numeric userid is
				// present; a missing or non-numeric one ends in "Signup Error".
				Integer.parseInt(arrayObject.getString("userid"));
				if (mRegisterType > 0) {
					mErrorMessage = "A verification request has been sent. Please check your email.";
				}else
				{
					mErrorMessage="";
				}

			} else {
				JSONArray mErrorJSONArray = mJSONDataObject
						.getJSONArray("errors");
				if (mErrorJSONArray.length() > 0) {
					mErrorMessage = mErrorJSONArray.getString(0);
				}

			}

		} catch (Exception e) {
		}
		return mErrorMessage;
	}

	/**
	 * First Twitter step: fetches the request token off the main thread, then opens the
	 * authorization page in TwitterWebviewActivity. If the fetch fails, mRequestToken stays null,
	 * getAuthenticationURL throws, the catch prints it and only the progress bar is hidden.
	 */
	private class requestTokenConnection extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... strings) {
			try {
				mRequestToken = mTwitter.getOAuthRequestToken(strings[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				Intent mIntent = new Intent(getActivity(), TwitterWebviewActivity.class);
				mIntent.putExtra("URL", mRequestToken.getAuthenticationURL());
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with code 2345.
				startActivityForResult(mIntent, 2345);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Second Twitter step: exchanges the verifier on the same mTwitter that obtained the request
	 * token. It then builds a second client with the new access token to read the user's profile
	 * and stores the tokens and profile fields in preferences. It returns the user ID, or 0 if any
	 * step throws.
	 */
	private class accessTokenConnection extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... strings) {
			try {
				AccessToken accessToken = mTwitter.getOAuthAccessToken(strings[0]);
				long userID = accessToken.getUserId();
				twitterAccessToken = accessToken.getToken();
				TwitterAccessTokenSecret = accessToken.getTokenSecret();

				ConfigurationBuilder mConfig = new ConfigurationBuilder();
				mConfig.setOAuthConsumerKey(getResources().getString(R.string.twitterOAuthConsumerKey));
				mConfig.setOAuthConsumerSecret(getResources().getString(R.string.twitterOAuthConsumerSecret));
				mConfig.setOAuthAccessToken(twitterAccessToken);
				mConfig.setOAuthAccessTokenSecret(TwitterAccessTokenSecret);
				twitter4j.conf.Configuration mTwitterConfig = mConfig.build();
				TwitterFactory mTwitterFactory = new TwitterFactory(mTwitterConfig);

				Twitter mTUserInfo = mTwitterFactory.getInstance();
				User mUserInfo = mTUserInfo.showUser(userID);
				String mDisplayName = mUserInfo.getName();
				String mUserName = mUserInfo.getScreenName();
				String mUserEmail = mUserInfo.getEmail();
				Editor mEditable = mGlobalPrefs.edit();
				mEditable.putString("twitter_access_token", twitterAccessToken);
				mEditable.putString("twitter_access_token_secret", TwitterAccessTokenSecret);
				mEditable.putLong("twitter_userID", userID);
				mEditable.putString("twitter_userName", mDisplayName);
				mEditable.putString("twitter_screen_userName", mUserName);
				mEditable.putString("twitter_userEmail", mUserEmail);
				mEditable.putString("twitter_userImage", mUserInfo.getProfileImageURL());
				// commit writes synchronously, so onPostExecute and later Twitter taps read the
				// values just stored.
				mEditable.commit();
				return userID;
			} catch (Exception e) {
				e.printStackTrace();
				return 0l;
			}
		}

		/**
		 * Builds the same logintypeid 3 query as the cached path; when doInBackground failed,
		 * userID is 0 and the query carries loginid=0 with whatever the preferences already held.
		 */
		@Override
		protected void onPostExecute(Long userID) {
			try {
				new mUserLoginTask()
						.execute(String
								.format(Locale.US, "%s?action=login&pubid=%d&appid=%d&loginid=%d&logintypeid=3&email=%s",
										"https://accounts.directory.example/api/sso/user.php",
										MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID,
										userID, URLEncoder
												.encode(mGlobalPrefs
														.getString(
																"twitter_userEmail",
																""),
														MyGlobalApp.ENCODING_CHARSET)
												.replaceAll("\\+", "%20")),
								mGlobalPrefs.getString("twitter_userName", ""),
								mGlobalPrefs
										.getString("twitter_userImage", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The label passed to the constructor decides what a tap does: a label containing the policy
	 * phrase opens the policy page and logs the view, while any other label toggles the terms
	 * checkbox.
	 */
	class MyClickableSpan extends ClickableSpan {
		String clicked;

		public MyClickableSpan(String cl) {
			clicked = cl;
		}

		@Override
		public void onClick(View widget) {
			try {
				if (clicked.contains("the Privacy Policy of use")) {
					if (MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT == null
							|| MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT.length() == 0) {
						MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT = "Privacy Policy";
					}
					String WebViewPageText = MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT;
					// Text without an html tag is wrapped in a minimal HTML page; it goes in as a
					// format argument, so any % signs in the policy text are not read as format
					// codes.
					if (!(WebViewPageText.contains("<html>") || WebViewPageText
							.contains("<HTML>"))) {
						WebViewPageText = String
								.format("<!DOCTYPE html>"
										+ "<html>"
										+ "<meta name=\"viewport\" content=\"width=device-width\">"
										+ "<body style=\"font-size:medium; font-family: "
										+ "\"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; "
										+ "\" width:100%%25;\">"
										+ "<div style=\"margin:10px; text-align:justify;\">"
										+ "%s"
										+ "</div>"
										+ "</body>" + "</html>",
										MyGlobalApp.SETTING_PRIVACY_POLICY_TEXT);
					}
					int mScreenWidth = getActivity().getResources()
							.getDisplayMetrics().widthPixels;
					ImprintAccessory mImprintAcessory = new ImprintAccessory(
							"Privacy Policy",
							null,
							mScreenWidth,
							"profile_web",
							"profile_option_bg", WebViewPageText);
					// Extras come from the ImprintAccessory bundle, with WebFileURLList set to
					// null, and the activity is started with FLAG_ACTIVITY_CLEAR_TOP.
					Intent mImprintWebWviewIntent = new Intent(getActivity(),
							ImprintWebsiteViewActivity.class);
					Bundle bUrl = mImprintAcessory.toBundle();
					bUrl.putStringArrayList("WebFileURLList", null);
					mImprintWebWviewIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mImprintWebWviewIntent.putExtras(bUrl);
					getActivity().startActivity(mImprintWebWviewIntent);
				} else {
					// Clicking the leading text toggles the checkbox
					chkLoginVerifyTerm.setChecked(!chkLoginVerifyTerm.isChecked());
					// Returns before the event logging below, so only opening the policy page is
					// logged.
					return;
				}

				// With a logger URL configured, the event is added to the shared Log_Event_List
				// and the list is handed to logDailyViewEvents; otherwise LogEvent.log is called.
				// The key named ipAddress carries the device's ANDROID_ID, and eventTime is in
				// seconds, for example 1700000000123 ms becomes 1700000000. Any failure here is
				// swallowed, so the policy page still opens.
				try {
					// Generate Device ID
					final String android_id = Secure.getString(
							getActivity().getContentResolver(),
							Secure.ANDROID_ID);
					// Log Event

					if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
						JSONObject mLogParams = new JSONObject();
						mLogParams.put("eventType", 7);
						mLogParams.put("eventTime", System.currentTimeMillis() / 1000);
						mLogParams.put("ipAddress",android_id);
						mLogParams.put("sectionID", 0);
						mLogParams.put("data1", 0);
						mLogParams.put("data2", 16);
						mLogParams.put("data3", "Privacy Policy");
						mLogParams.put("status", 0);
						mLogParams.put("view", 21); // Set view type
						mLogParams.put("appid", MyGlobalApp.APP_ID);
						mLogParams.put("pubid", MyGlobalApp.PUB_ID);
						
						MyGlobalApp.Log_Event_List.put(mLogParams);
						MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());

					} else {
						LogEvent.log(MyGlobalApp.SearchServerURL,
								MyGlobalApp.DomainDeviceID, 0, 7, "16", "0",
								"Privacy Policy");
					}
				}

				catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * super is not called, so ClickableSpan's default link color and underline are both
		 * dropped; the text colors come from the ForegroundColorSpans set in onCreateView.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Only delegates; the view is not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Closes the Facebook progress dialog if it is still up when the fragment leaves its activity,
	 * so the dialog does not outlive the fragment; any failure while dismissing is ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
