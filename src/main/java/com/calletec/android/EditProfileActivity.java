/*
 * An Android screen where the logged-in user edits their display name, username and email, and
 * changes their password, shown inside a MenuDrawer that slides in from the right. onCreate looks
 * up the views and attaches the listeners. onStart decides whether Google Analytics is on and gets
 * the Firebase instance. onResume redraws the logo and background, refills the fields from
 * MyGlobalApp.mLoginGlobalUser and adjusts the shared drawer entries. The save and reset buttons
 * check the input and build a GET URL. An AsyncTask then sends it through doUpdateUser or
 * doResetPassword off the main thread and shows the returned text in a dialog.
 * mEnableGoogleAnalytics and mTracker are set in onStart and read later, which depends on Android
 * calling onStart before onResume or any click.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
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
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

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

public class EditProfileActivity extends Activity {
	/**
	 * Drawer attached in onCreate that holds the edit-profile layout as its content. It is passed
	 * to DrawerListAdapter and opened by the sticky menu toggle.
	 */
	public MenuDrawer mDrawer;
	DrawerListAdapter mDrawerListViewArrayAdapter;
    private ListView mDrawerListView;
	/**
	 * Cross icon whose bounds are set to its intrinsic size in onCreate.
	 */
	public Drawable mEditTextDrawablRight;
	ImageView mStickyHeaderSearch, mSkickyLogoImageView, mStickyDrawermenuToggle;
	private ImageView mBackButton;
	LayoutInflater mGlobalInflater;
	SharedPreferences mGlobalPrefs;
	ProgressBar mProgressbar;
	/**
	 * Input fields read by the save handler (display name, username, email) and by the reset
	 * handler (old, new and confirm password). Both handlers and the back button clear focus on
	 * all six.
	 */
	EditText mEmailTxtField, mDisplayNameTxtField, mUsernameTxtField, mPasswordField, mConfirmPasswordField, mOldPasswordField;
	RelativeLayout mStickyHeaderLayout, mRefineMenuLayout;
	TextView mSaveChangesButton, mResetPasswordButton, mEditProfileTextView, mEditProfileTitleTextView;
	ImageView mDrawermenuToggle, mHomeBgImagView;

	/**
	 * Assigned in onStart and used in onResume. Android always runs onStart first, so it is set by
	 * the time it is used.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	// Google Analytics
    private boolean mEnableGoogleAnalytics = false;
    /**
     * Null while tracking is off. It is only dereferenced behind mEnableGoogleAnalytics.
     */
    private Tracker mTracker = null;
    ScrollView mEditProfileScroll;
    private Handler mGlobalDataHandler = new Handler();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Clears fullscreen mode so the status bar shows. onConfigurationChanged does the same
		// again.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The drawer wraps the activity window, and both layouts are given to it instead of to
		// setContentView. The findViewById calls below then find views from both the menu layout
		// and the content layout.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_edit_profile);

		// Replaces the thread policy of the main thread with one that permits every operation, so
		// StrictMode raises no violations for work done on it.
		if (android.os.Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mGlobalPrefs = this.getPreferences(Context.MODE_PRIVATE);
		mGlobalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		// Starts hidden, and every other call in this class also sets it to INVISIBLE.
		mProgressbar.setVisibility(View.INVISIBLE);

		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		// The same adapter is the list's data source and its item-click listener. onResume calls
		// notifyDataSetChanged on it after it may have rewritten the global drawer arrays.
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this,mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		// Both scroll callbacks are empty.
		mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

		mRefineMenuLayout = (RelativeLayout) findViewById(R.id.refineMenuLayout);
		// The color is applied only when the setting is non-empty. A value that Color.parseColor
		// cannot read throws, the exception is swallowed, and the layout keeps its XML background.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() >0) {
            try {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception ex) {
            }
        }
        // An empty click listener makes the layout clickable, so taps on it are consumed here and
        // do not reach views behind it.
        mRefineMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

		Drawable cross_x = ContextCompat.getDrawable(this, R.drawable.cross_x);
        // setCompoundDrawables draws a drawable with the bounds it already has, so they are fixed
        // to the intrinsic size here.
        mEditTextDrawablRight = cross_x;
        mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());

		mHomeBgImagView = (ImageView)findViewById(R.id.imageViewBa);
		// The bundled background is blurred only when no remote background image is configured.
		// Otherwise onResume loads that image with Glide. If memory runs out, System.gc() is
		// requested and the view stays empty.
		if(MyGlobalApp.SETTING_HOME_BG_IMAGE == null || MyGlobalApp.SETTING_HOME_BG_IMAGE.length() == 0) {
            try {
                Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_background);
                background = BlurBuilder.fastblur(background);
                mHomeBgImagView.setImageBitmap(background);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }

		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		// The guard tests the gray-dark setting, but the color parsed is the header background
		// setting. Any exception from parsing, a null value included, leaves the XML color in
		// place.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() >0) {
            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
            } catch (Exception ex) {
            }
        }
        // An empty listener here also consumes taps on the header.
        mStickyHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
        // Logs a header-logo event when tracking is on, then opens MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task, the activities above
        // it, this one included, are finished.
        mSkickyLogoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if(mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Header Logo")
                            .setAction("Click")
                            .setLabel("")
                            .build());
                }
				mProgressbar.setVisibility(View.INVISIBLE);
                Intent mIntent = new Intent(EditProfileActivity.this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });
        // The search icon does nothing when tapped.
        mStickyHeaderSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openMenu();
            }
        });

		mEditProfileTitleTextView = (TextView) findViewById(R.id.edit_profile_title);
		mEditProfileTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        if(MyGlobalApp.SETTING_HEADER_BG_COLOR !=null){
            MyGlobalApp.SETTING_HEADER_BG_COLOR.length();
        }

		mBackButton = (ImageView) findViewById(R.id.StickybackButton);
        // Clears focus from every field and hides the keyboard before finishing. Unlike the
        // hardware back key, it sets no result.
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
				mProgressbar.setVisibility(View.INVISIBLE);
				mDisplayNameTxtField.clearFocus();
				mUsernameTxtField.clearFocus();
				mEmailTxtField.clearFocus();
				mPasswordField.clearFocus();
				mConfirmPasswordField.clearFocus();
				mOldPasswordField.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
     	        imm.hideSoftInputFromWindow(mDisplayNameTxtField.getWindowToken(), 0);
            	finish();
            }
        });

		// The views below are looked up after the listeners above, but those listeners only read
		// the fields when clicked, long after onCreate returns.
		mEditProfileScroll = (ScrollView) findViewById(R.id.edit_profile_interface);
        mUsernameTxtField = (EditText) findViewById(R.id.profile_username_textfield);
        mUsernameTxtField.setTypeface(MyGlobalApp.mOpenSanstf);
        mEmailTxtField = (EditText) findViewById(R.id.profile_email_textfield);
        mEmailTxtField.setTypeface(MyGlobalApp.mOpenSanstf);
        mPasswordField = (EditText) findViewById(R.id.profile_password_textfield);
        mPasswordField.setTypeface(MyGlobalApp.mOpenSanstf);
        mConfirmPasswordField = (EditText) findViewById(R.id.profile_confirmpassword_textfield);
        mConfirmPasswordField.setTypeface(MyGlobalApp.mOpenSanstf);
		mOldPasswordField = (EditText) findViewById(R.id.profile_old_password_textfield);
        mOldPasswordField.setTypeface(MyGlobalApp.mOpenSanstf);
        mSaveChangesButton = (TextView) findViewById(R.id.save_button);
        mSaveChangesButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mResetPasswordButton = (TextView) findViewById(R.id.resetpassword_button);
        mResetPasswordButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mDisplayNameTxtField = (EditText) findViewById(R.id.display_name_textfield);
        mDisplayNameTxtField.setTypeface(MyGlobalApp.mOpenSanstf);
        mEditProfileTextView = (TextView) findViewById(R.id.editProfileTextView);
        mEditProfileTextView.setTypeface(MyGlobalApp.mOpenSanstf);

		// Each field selects all of its text when it gains focus, so typing replaces the stored
		// value instead of adding to it.
		mDisplayNameTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mDisplayNameTxtField.selectAll();
                }
            }
        });

		mUsernameTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mUsernameTxtField.selectAll();
                }
            }
        });

		mEmailTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mEmailTxtField.selectAll();
                }
            }
        });

		mOldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mOldPasswordField.selectAll();
                }
            }
        });

		mPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mPasswordField.selectAll();
                }
            }
        });

		mConfirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean focused) {
                if(focused) {
					mConfirmPasswordField.selectAll();
                }
            }
        });

		// Checks that username and email are present and that the email is valid, defaults the
		// display name, then sends the update request in the background.
		mSaveChangesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				try{
                    // Values are trimmed, so a field holding only spaces counts as empty.
                    String mDisplayName = mDisplayNameTxtField.getText().toString().trim();
					String mUsername = mUsernameTxtField.getText().toString().trim();
					String mEmail = mEmailTxtField.getText().toString().trim();

					Boolean mUsernameEmpty = false, mEmailEmpty = false;

					if(mUsername==null || mUsername.length()==0){
						mUsernameEmpty = true;
					}
					if(mEmail==null || mEmail.length()==0){
						mEmailEmpty = true;
					}

					// Returning from inside the try leaves onClick before the focus clearing at
					// its end, so focus and keyboard stay as they are while the dialog shows.
					if(mUsernameEmpty || mEmailEmpty){
						AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                        alertDialog.setMessage("USERNAME or EMAIL are empty");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						// The dialog must be shown before findViewById can find its inner views.
						alertDialog.show();

						// The message is centered and pushed down by 10 dp, scaled by the global
						// screen density: at a density of 2.0 that is 20 px. The cast assumes the
						// message's parent uses FrameLayout params, and a mismatch is caught by
						// the outer try.
						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                        if(messageText!=null){
                            messageText.setGravity(Gravity.CENTER);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                            layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                            messageText.setLayoutParams(layoutParams);
                        }

						// Looks up the platform's internal title id by name. If no such view is
						// found the lookup gives null and the centering is skipped.
						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!=null) {
                            alertTitle.setGravity(Gravity.CENTER);
                        }

						return;
					}						
                    
					// Runs only after both empty checks pass, so validateEmail never receives an
					// empty string here.
					Boolean isValidEmail = MyGlobalApp.validateEmail(mEmail);
					if(!isValidEmail){
						AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                        alertDialog.setMessage("Invalid Email");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						alertDialog.show();

						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                        if(messageText!=null){
                            messageText.setGravity(Gravity.CENTER);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                            layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                            messageText.setLayoutParams(layoutParams);
                        }

						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!=null) {
                            alertTitle.setGravity(Gravity.CENTER);
                        }
						return;
					}

					// A blank display name falls back to the username: display name "" and
					// username "ann" send displayname=ann.
					if(mDisplayName==null || mDisplayName.length()==0)
						mDisplayName = mUsername;

					// Send profile update request
                    String mRequest = "";
                    // Locale.US keeps %d output in ASCII digits whatever the device locale.
                    // URLEncoder turns a space into '+', and the replaceAll turns that into %20:
                    // "Ann Lee" becomes Ann%20Lee. A '+' typed by the user is first encoded as
                    // %2B, so only spaces are affected. The token is inserted without encoding.
                    mRequest = String.format(Locale.US, "https://api.listings.example/api/sso/user.php" +
                            "?action=update"+
                            "&pubid=%d" +
                            "&appid=%d" +
                            "&userid=%d"+
                            "&username=%s"+
                            "&email=%s"+
                            "&displayname=%s"+
                            "&token=%s",
                            MyGlobalApp.PUB_ID,
                            MyGlobalApp.APP_ID,
                            MyGlobalApp.mLoginGlobalUser.getUserID(),
                            URLEncoder.encode(mUsername, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            URLEncoder.encode(mEmail, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            URLEncoder.encode(mDisplayName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            MyGlobalApp.mLoginGlobalUser.getLoginToken()
                        );
                    
                    // The request runs on a worker thread, and mUserUpdateTask.onPostExecute shows
                    // the server's answer.
                    mUserUpdateTask aLookupTask = new mUserUpdateTask();
                    aLookupTask.execute(mRequest);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

				// Reached only after the task starts or an exception occurs. Failed checks return
				// earlier.
				mDisplayNameTxtField.clearFocus();
				mUsernameTxtField.clearFocus();
				mEmailTxtField.clearFocus();               
				mPasswordField.clearFocus();
				mOldPasswordField.clearFocus();
				mConfirmPasswordField.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(mUsernameTxtField.getWindowToken(), 0);
            }
        });

		// Requires the old password, checks the new one with validatePassword and requires the
		// confirmation to match, then sends the reset request.
		mResetPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				try{
					// Only the old password is tested for emptiness here. An empty new password is
					// left to validatePassword.
					String mOldPassword = mOldPasswordField.getText().toString().trim();
					String mPassword = mPasswordField.getText().toString().trim();
					String mConfirmPassword = mConfirmPasswordField.getText().toString().trim();

					Boolean isPasswordEmpty = false;

					if(mOldPassword==null || mOldPassword.length()==0){
						isPasswordEmpty = true;
					}

					if(isPasswordEmpty){
						AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                        alertDialog.setMessage("PASSWORD is empty");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						alertDialog.show();

						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                        if(messageText!=null){
                            messageText.setGravity(Gravity.CENTER);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                            layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                            messageText.setLayoutParams(layoutParams);
                        }

						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!=null) {
                            alertTitle.setGravity(Gravity.CENTER);
                        }

						return;
					}

					Boolean isValidPassword = MyGlobalApp.validatePassword(mPassword);
					if(!isValidPassword){
						// This dialog uses the default theme and sets a title, so the alertTitle
						// lookup below can find a view to center.
						AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this).create();
						alertDialog.setTitle("Invalid New Password");
						alertDialog.setMessage("The password should have at least 8 characters, and the password must include at least 3 out of the 4 categories of characters (upper-case letters, lower-case letters, numbers, and special characters)");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						alertDialog.show();

						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                        if(messageText!=null){
                            messageText.setGravity(Gravity.CENTER);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                            layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                            messageText.setLayoutParams(layoutParams);
                        }

						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!=null) {
                            alertTitle.setGravity(Gravity.CENTER);
                        }

						return;
					}

					// The comparison is exact and case-sensitive on the trimmed values: "Abc1!xyz"
					// and "abc1!xyz" do not match.
					if(mConfirmPassword==null || !(mConfirmPassword.equals(mPassword))) {
						AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                        alertDialog.setMessage("Password does not match the confirm password");
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
						alertDialog.show();

						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                        if(messageText!=null){
                            messageText.setGravity(Gravity.CENTER);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                            layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                            messageText.setLayoutParams(layoutParams);
                        }

						int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                        TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                        if (alertTitle!=null) {
                            alertTitle.setGravity(Gravity.CENTER);
                        }

						return;
					}
                    
                    // Send password reset request
                    String mRequest = "";
                    // The username sent is the stored login name from the global user, not the
                    // username field, so unsaved edits to that field do not affect the reset. All
                    // three text values are URL-encoded, with spaces as %20.
                    mRequest = String.format(Locale.US, "https://api.listings.example/api/sso/user.php" +
                            "?action=resetpassword"+
                            "&pubid=%d" +
                            "&appid=%d" +
                            "&username=%s"+
                            "&password=%s"+
                            "&newpassword=%s"+
                            "&token=%s",
                            MyGlobalApp.PUB_ID,
                            MyGlobalApp.APP_ID,
                            URLEncoder.encode(MyGlobalApp.mLoginGlobalUser.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            URLEncoder.encode(mOldPassword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            URLEncoder.encode(mPassword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                            MyGlobalApp.mLoginGlobalUser.getLoginToken()
                        );
                    
                    // The result is shown by mResetPasswordTask.onPostExecute once the background
                    // call returns.
                    mResetPasswordTask aLookupTask = new mResetPasswordTask();
                    aLookupTask.execute(mRequest);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

				mDisplayNameTxtField.clearFocus();
				mUsernameTxtField.clearFocus();
				mEmailTxtField.clearFocus();               
				mOldPasswordField.clearFocus();
				mPasswordField.clearFocus();
				mConfirmPasswordField.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(mUsernameTxtField.getWindowToken(), 0);
            }
        });
		// Requests portrait orientation, and onConfigurationChanged requests it again.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }//onCreate

	@Override
    protected void onResume() {
        super.onResume();

        //rebrand
        rebrandAppLogo();

		try {
			Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "EditProfileActivity");
            // VIEW_ITEM is logged with the category "screen" and this activity's name as the item.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

			if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("Edit Profile Activity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            
            // Glide loads the remote background asynchronously, and the callback blurs it before
            // showing it. An OutOfMemoryError during the blur is caught and leaves the previous
            // image.
            if(!(MyGlobalApp.SETTING_HOME_BG_IMAGE == null || MyGlobalApp.SETTING_HOME_BG_IMAGE.length() == 0)) {
                Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_HOME_BG_IMAGE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> transition) {
                        try {
                            Bitmap blurBg = BlurBuilder.fastblur(loadedImage);
                            mHomeBgImagView.setImageBitmap(blurBg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        }
                    }
                });
            }
			// A positive user id triggers the refill. The fields are overwritten from the global
			// user on each resume, so edits that were never saved are replaced.
			if(MyGlobalApp.mLoginGlobalUser.getUserID()>0){	
				mDisplayNameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getDisplayName());
				mUsernameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getName());
				mEmailTxtField.setText(MyGlobalApp.mLoginGlobalUser.getEmail());
			}

			// Add Admin
            ArrayList<Integer> slideBarIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            ArrayList<String> slideBarLabels = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
            if(MyGlobalApp.mLoginGlobalUser.getBusinessID()>0){
                // A business user without an Admin entry gets a blank separator (label "", icon 0)
                // and then the Admin entry: 6 entries become 8.
                if(!slideBarLabels.contains("Admin")){
                    slideBarLabels.add("");
                    slideBarIcons.add(0);
                    slideBarLabels.add("Admin");
	                slideBarIcons.add(R.drawable.slide_menu_admin);
                    MyGlobalApp.mDrawerItems = slideBarLabels.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = slideBarIcons.toArray(new Integer[0]);
                }
            }else{
                // Without a business id, the last two entries are removed, which are the separator
                // and Admin pair the branch above adds: 8 entries become 6 again.
                if(slideBarLabels.contains("Admin")){
                    slideBarLabels.remove(slideBarLabels.size()-1);
                    slideBarIcons.remove(slideBarIcons.size()-1);
	                slideBarLabels.remove(slideBarLabels.size()-1);
                    slideBarIcons.remove(slideBarIcons.size()-1);
                    MyGlobalApp.mDrawerItems = slideBarLabels.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = slideBarIcons.toArray(new Integer[0]);
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
        }
        // Placed outside the try, so the adapter is notified even if a step above threw.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // 1- Get tracker.
        int mResourceId = IP_Methods.getResId(this, "string", "ga_trackingId");
        if(mResourceId >0) {
            String mTrackingId = this.getApplication().getResources().getString(mResourceId);
            // Tracking stays off when the id is null, empty, or equal, ignoring case, to the
            // literal compared here.
            if(mTrackingId != null && mTrackingId.length() >0 && !mTrackingId.equalsIgnoreCase("UA-00000000-0")) {
                mEnableGoogleAnalytics = true;
                mTracker = ((MyGlobalApp)this.getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
        }
        
        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        // 2- Start Session
        if (mEnableGoogleAnalytics)GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
		super.onStop();
        // Stop Session
        if (mEnableGoogleAnalytics)GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the non-fullscreen flag and the portrait request before the framework handles
		// the new configuration.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result code -1, the value of Activity.RESULT_OK, with an empty intent,
        // then finishes. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(-1, new Intent());
            this.finish();
            return true;
        }

		// The search key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown without adding any items to it.
        return true; // true -> menu displayed; false -> not displayed
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Sets the header logo height to App_Logo_Height dp and scales the width to keep the image's
	 * aspect ratio. With a height of 40 and a density of 2.0, the height is 80 px, and a 300x100
	 * image gets (300*40*2.0)/100 = 240 px of width.
	 */
	public void rebrandAppLogo(){
     	try{
			RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
        	final DisplayMetrics final_dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(final_dm);
        	//dp = pixel/(dm.densityDpi/160f)
        	sparams.height = (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
			if(MyGlobalApp.SETTING_COMPANY_IMAGE!=null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() >0){
				// A key found in the bundled-image map is shown from its drawable resource. That
				// resource is decoded here only to read its width and height.
				if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
                    Bitmap logoImage = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                    sparams.width = (int)(((logoImage.getWidth()*MyGlobalApp.App_Logo_Height)* final_dm.density)/logoImage.getHeight());
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                } else {
                    // Any other value goes to Glide. The width can only be computed once the
                    // bitmap arrives, so the callback sets both width and height again and applies
                    // them itself.
                    Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> transition) {
                            mSkickyLogoImageView.setImageBitmap(loadedImage);
                            RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
                            sparams.width = (int)(((loadedImage.getWidth()*MyGlobalApp.App_Logo_Height)* final_dm.density)/loadedImage.getHeight());
                            sparams.height = (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
                            mSkickyLogoImageView.setLayoutParams(sparams);
                        }
                    });
                }
            }else{
				//use default
                Bitmap logoImage = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
                sparams.width = (int)(((logoImage.getWidth()*MyGlobalApp.App_Logo_Height)* final_dm.density)/logoImage.getHeight());
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
            }
     	    // Applies the new height, and in the non-Glide branches the width too. In the Glide
     	    // branch the width is still the old one until the callback runs.
     	    mSkickyLogoImageView.setLayoutParams(sparams);
            
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    /**
     * Runs on the AsyncTask's worker thread and returns the text for the result dialog. It returns
     * "Update Success!" when status is positive. Otherwise it returns the first entry of errors,
     * or keeps "Update Error" when that array is empty. Any exception, such as a timeout, bad JSON
     * or a missing field, also leaves "Update Error".
     */
    public String doUpdateUser(String urlStr){
        String jsonDataStr ="Update Error", statusStr = "Update Error";
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            // The same timeout in milliseconds bounds both connecting and each read.
            connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            // Getting the input stream is what sends the GET request and waits for the reply.
            InputStream is = connection.getInputStream();
                                           
            //read JSON response
            jsonDataStr = IP_Methods.convertStreamToString(is, MyGlobalApp.ENCODING_CHARSET);
            JSONObject json = new JSONObject(jsonDataStr);
            // getInt throws if status is missing or not numeric, and the catch then keeps the
            // default message.
            int dataStatus = json.getInt("status");           
            if(dataStatus>0) {
                statusStr = "Update Success!";
            } else {
                // Error Message
                JSONArray jsonDataProducts = json.getJSONArray("errors");
                if(jsonDataProducts.length()>0) {
                    statusStr = (String) jsonDataProducts.getString(0);
                }
            }
        }catch (Exception ex) {
        }
        
        return statusStr;
    }
    
    /**
     * Works the same way as doUpdateUser, but with "Reset Password Success!" and "Reset Password
     * Error" as its messages.
     */
    public String doResetPassword(String urlStr){
        String jsonDataStr = "Reset Password Error", statusStr = "Reset Password Error";
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            InputStream is = connection.getInputStream();
                                           
            //read JSON response
            jsonDataStr = IP_Methods.convertStreamToString(is, MyGlobalApp.ENCODING_CHARSET);
            JSONObject json = new JSONObject(jsonDataStr);
            int dataStatus = json.getInt("status");           
            if(dataStatus>0) {
                statusStr = "Reset Password Success!";
            } else {
                // Error Message
                JSONArray jsonDataProducts = json.getJSONArray("errors");
                // An empty errors array leaves "Reset Password Error".
                if(jsonDataProducts.length()>0) {
                    statusStr = (String) jsonDataProducts.getString(0);
                }
            }
        }catch (Exception ex) {
	        ex.toString();
        }
        
        return statusStr;
    }   
    
    /**
     * doInBackground performs the blocking request off the main thread, and onPostExecute runs on
     * the main thread with the returned message.
     */
    private class mUserUpdateTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls) {
            String jsonDataStr = doUpdateUser(urls[0]);
            return jsonDataStr;
        }
        @Override
        protected void onPostExecute(String jsonDataStr) {
            // The dialog is skipped when the activity is already finishing, because it needs a
            // live window to attach to.
            if(!isFinishing() ){	            
                AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                alertDialog.setMessage(jsonDataStr);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });
                alertDialog.show();
                
                // Centers the message and adds the same 10 dp top margin used by the dialogs in
                // onCreate.
                TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                if(messageText!=null){
                    messageText.setGravity(Gravity.CENTER);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                    layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                    messageText.setLayoutParams(layoutParams);
                }
                
                int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                if (alertTitle!=null) {
                    alertTitle.setGravity(Gravity.CENTER);
                }
            }
        }
    }
    
    /**
     * Sends the password reset in the background, and its result goes straight into the dialog on
     * the main thread.
     */
    private class mResetPasswordTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls) {
            String jsonDataStr = doResetPassword(urls[0]);
            return jsonDataStr;
        }
        @Override
        protected void onPostExecute(String jsonDataStr) {
            // As in the update task, nothing is shown once the activity is finishing.
            if(!isFinishing() ){	            
                AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
                alertDialog.setMessage(jsonDataStr);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });
                alertDialog.show();
                
                TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                if(messageText!=null){
                    messageText.setGravity(Gravity.CENTER);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                    layoutParams.topMargin = (int) (10 * MyGlobalApp.mScreenDensity);
                    messageText.setLayoutParams(layoutParams);
                }
                
                int alertTitleId = getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
                if (alertTitle!=null) {
                    alertTitle.setGravity(Gravity.CENTER);
                }
            }
        }
    }
}
