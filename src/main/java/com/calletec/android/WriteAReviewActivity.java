/*
 * Collects a business review (name, email, subject, city, star rating, free text and up to six
 * images) for the business passed in through the launching Intent, checks it and sends it to a
 * review endpoint. onCreate wires the drawer, header, form fields, image slots and buttons. The
 * submit click validates the form, builds a query string and hands it with the review text to
 * mReviewSubmitTask. That task calls submitReviewData off the main thread, sending the text either
 * form-encoded or as multipart with the picked image files, and its onPostExecute shows the server
 * error or closes the screen. onResume refreshes shared drawer entries, analytics hits and the
 * signed-in user's name and email.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.calletec.android.MyGlobalApp.App_Logo_Height;
import static com.calletec.android.MyGlobalApp.ENCODING_CHARSET;
import static com.calletec.android.MyGlobalApp.GLOBAL_BAKEDIN_IMAGES;
import static com.calletec.android.MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS;
import static com.calletec.android.MyGlobalApp.SEARCH_APP_ID;
import static com.calletec.android.MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK;
import static com.calletec.android.MyGlobalApp.SETTING_COMPANY_IMAGE;
import static com.calletec.android.MyGlobalApp.SETTING_HEADER_BG_COLOR;
import static com.calletec.android.MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS;
import static com.calletec.android.MyGlobalApp.START_SEARCH_LOCATION;
import static com.calletec.android.MyGlobalApp.mDrawerImageIcons;
import static com.calletec.android.MyGlobalApp.mDrawerItems;
import static com.calletec.android.MyGlobalApp.mLoginGlobalUser;

/**
 * Acts as its own gesture listener and touch listener, so swipes on the window and on several
 * buttons all go through one GestureDetector.
 */
public class WriteAReviewActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private Imprint myImprint;
	private Handler mSaveCouponDataHandler = new Handler();
	private GestureDetector mGestureDetector;
	public MenuDrawer mDrawer;
	public Drawable mEditTextDrawablRight;

	RatingBar mReviewRatingBar;
	TextView verifyIndicatorText;
	TextView mReviewEmailNoteIndicator, mImprintWriteReviewTitle, mReviewChooserTitle;
	TextView mChooseFileNameView1,mChooseFileNameView2,mChooseFileNameView3,mChooseFileNameView4,mChooseFileNameView5,mChooseFileNameView6;

	EditText mReviewSubjectField, mReviewCityField, mReviewUsernameTxtField, mReviewEmailTxtField, mReviewTextField;;

	LinearLayout mReviewFileContainer1,mReviewFileContainer2,mReviewFileContainer3,mReviewFileContainer4,mReviewFileContainer5,mReviewFileContainer6;
	Button mChooseFileButton1,mChooseFileButton2,mChooseFileButton3,mChooseFileButton4,mChooseFileButton5,mChooseFileButton6,mAddAnotherImageButton;
	/**
	 * Paths of the images picked so far, in pick order; submitReviewData uploads every entry.
	 * Picking again for a slot appends another path rather than replacing the earlier one.
	 */
	ArrayList<String> uploadedFileNames;
	CheckBox chkVerifyGeninue;
	/**
	 * How many extra image slots have been revealed: 0 at start, raised by one per "add another
	 * image" press, up to 5.
	 */
	int currentFileContainerIndex;

	/**
	 * Set in onCreate only when a usable tracking id resource exists; every Google Analytics call
	 * in this class is guarded by it, so mTracker is never used while it stays false.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	private FirebaseAnalytics mFirebaseAnalytics;

	ProgressBar mProgressbar;
	LayoutInflater mSaverCouponInflater;
	ImageView mSkickyLogoImageView, mStickyHeaderSearch, mStickyDrawermenuToggle;
	private ImageView mBackButton;
	private ImageView mReviewSubmitButton;

	RelativeLayout mRefineMenuLayout;

	private Button mReviewSignButton;
	private ScrollView mReviewScrollView;
	private LinearLayout mReviewContainerLayout;
	RelativeLayout mStickyHeaderLayout;
	private ListView mDrawerListView;
	DrawerListAdapter mDrawerListViewArrayAdapter;

	/**
	 * Boundary placed between the parts of the multipart body and named in the Content-Type
	 * header; it must not occur inside any part.
	 */
	private static String HTTP_FIELD_BOUNDARY = "==================================";
	/**
	 * Request codes 10 to 15 map one-to-one to image slots 1 to 6, so onActivityResult knows which
	 * file-name label to fill.
	 */
	private static int INTENT_CODE_SELECT_PICTURE_1 = 10;
	private static int INTENT_CODE_SELECT_PICTURE_2 = 11;
	private static int INTENT_CODE_SELECT_PICTURE_3 = 12;
	private static int INTENT_CODE_SELECT_PICTURE_4 = 13;
	private static int INTENT_CODE_SELECT_PICTURE_5 = 14;
	private static int INTENT_CODE_SELECT_PICTURE_6 = 15;
	boolean mIsStickyHeader = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen in landscape, normal window otherwise; the same check runs again in
		// onConfigurationChanged. The end of onCreate still forces portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The layout is installed through the drawer rather than setContentView, so the
		// findViewById calls below resolve views both in the menu and in the review form.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.imprint_write_review_view);

		// The tracking id is looked up by name; analytics stays off when the resource is missing,
		// empty, or equal to the literal compared against here.
		int res_trackingid = IP_Methods.getResId(this, "string", "ga_trackingId");
		if(res_trackingid > 0){
			String myTrackingId = getApplication().getResources().getString(res_trackingid);
			if (myTrackingId != null && myTrackingId.length() > 0  && ! myTrackingId.equalsIgnoreCase("UA-00000000-0")) {
				mEnableGoogleAnalytics = true;
				mTracker = ((MyGlobalApp) getApplication())
			            .getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
			}
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
		mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {

		    @Override
		    public void onScroll(final AbsListView view, final int firstVisibleItem,
		            final int visibleItemCount, final int totalItemCount) {
		    }

		    @Override
		    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		    }
		});

		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		// A malformed color string makes parseColor throw; the exception is swallowed so the
		// header keeps its layout color.
		if (null != SETTING_HEADER_BG_COLOR && SETTING_HEADER_BG_COLOR.length() > 0) {
			try{
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(SETTING_HEADER_BG_COLOR));
			}catch(Exception ex){}
		}
		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
		mSkickyLogoImageView= (ImageView) findViewById(R.id.StickyimageViewLogo);
		mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mEnableGoogleAnalytics)
     		   		mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Header Logo")
					.setAction("Click")
					.setLabel("")
					.build());

            	// Tapping the logo returns to MainActivity; CLEAR_TOP removes the activities above
            	// an existing MainActivity, including this one, instead of stacking a new copy.
            	mProgressbar.setVisibility(View.INVISIBLE);
                Intent myIntent = new Intent(WriteAReviewActivity.this, MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });

		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
    	mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View view) {
			   mDrawer.openMenu();
		}});

		mSaverCouponInflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.INVISIBLE);
		mGestureDetector = new GestureDetector(this, this);
		Bundle extras = getIntent().getExtras();

		// Bounds must be set before a Drawable can be drawn as a compound drawable; here they
		// match its intrinsic size.
		mEditTextDrawablRight = ContextCompat.getDrawable(this, R.drawable.cross_x);
		mEditTextDrawablRight.setBounds(0,0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());

		// The business being reviewed; its name, phone, profile level and section id feed the
		// submit URL later.
		this.myImprint = Imprint.fromBundle(extras);

		// Header bar tinted with the shared dark gray setting; a bad color value is ignored the
		// same way as the header above.
		mRefineMenuLayout = (RelativeLayout) findViewById(R.id.review_write_headerview);
		if (null != SETTING_BOOTTRAP_COLOR_GRAY_DARK && SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
			try{
				mRefineMenuLayout.setBackgroundColor(Color.parseColor(SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception ex){}
		}
		// An empty click listener still makes the header clickable, so taps on it are consumed
		// here and do not reach views beneath it.
		mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

		mImprintWriteReviewTitle = (TextView) findViewById(R.id.imprint_writereview_Title);
		mImprintWriteReviewTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mBackButton = (ImageView) findViewById(R.id.write_review_back);
		mReviewSubmitButton = (ImageView) findViewById(R.id.imprint_review_submit);
		mReviewSignButton = (Button) findViewById(R.id.imprint_review_signin);
		mReviewScrollView = (ScrollView) findViewById(R.id.reviewScrollView);
        mReviewContainerLayout = (LinearLayout) findViewById(R.id.review_container_layout);
        mReviewRatingBar = (RatingBar) findViewById(R.id.imprint_ratingbar);
        mReviewRatingBar.setRating(0);
        mReviewUsernameTxtField = (EditText) findViewById(R.id.review_name_textfield);
        mReviewEmailTxtField =  (EditText) findViewById(R.id.review_email_textfield);
        mReviewEmailNoteIndicator = (TextView) findViewById(R.id.review_email_note_indicator);
        mReviewSubjectField =  (EditText) findViewById(R.id.review_subject_textfield);
        mReviewCityField =  (EditText) findViewById(R.id.search_city_textfield);

		// For this one package name the subject and city fields are hidden and an email note is
		// shown; the submit handler checks the same name to skip the subject rule and send the
		// business name as subject.
		if(getPackageName().equalsIgnoreCase("com.essentialgay.www")){
			mReviewEmailNoteIndicator.setVisibility(View.VISIBLE);
			mReviewSubjectField.setVisibility(View.GONE);
			mReviewCityField.setVisibility(View.GONE);
		}else{
			mReviewEmailNoteIndicator.setVisibility(View.GONE);
			mReviewSubjectField.setVisibility(View.VISIBLE);
			mReviewCityField.setVisibility(View.VISIBLE);
		}

        mReviewTextField = (EditText) findViewById(R.id.search_review_textfield);

        // Selecting all text on focus lets the user overwrite a prefilled value (such as "Wow!!"
        // or the signed-in name) in one step; each field below repeats this.
        mReviewUsernameTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mReviewUsernameTxtField.selectAll();
				}
			}
		});


        // Any edit makes the submit button visible; the other fields below use the same watcher.
        mReviewUsernameTxtField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				mReviewSubmitButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

        mReviewEmailTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mReviewEmailTxtField.selectAll();
				}
			}
		});

		mReviewEmailTxtField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				mReviewSubmitButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

		mReviewSubjectField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mReviewSubjectField.selectAll();
				}
			}
		});

		mReviewSubjectField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				mReviewSubmitButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

		mReviewCityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mReviewCityField.selectAll();
				}
			}
		});

		mReviewCityField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				mReviewSubmitButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

		mReviewTextField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mReviewTextField.selectAll();
				}
			}
		});

		mReviewTextField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				mReviewSubmitButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

        // Fresh upload state for each new screen: no picked files and no extra slots shown.
        uploadedFileNames = new ArrayList<String>();
        currentFileContainerIndex = 0;
        
        mReviewChooserTitle = (TextView) findViewById(R.id.review_choose_file_Title);
		mReviewChooserTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mReviewFileContainer1 = (LinearLayout) findViewById(R.id.review_file_container1);
		mChooseFileButton1 = (Button) findViewById(R.id.imprint_choose_file1);
		mChooseFileButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "1");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_1);
            }
        });
		mChooseFileNameView1 = (TextView) findViewById(R.id.imprint_choose_file_name1);
		mChooseFileNameView1.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mReviewFileContainer2 = (LinearLayout) findViewById(R.id.review_file_container2);
		mChooseFileButton2 = (Button) findViewById(R.id.imprint_choose_file2);
		mChooseFileButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "2");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_2);
			}
        });
		mChooseFileNameView2 = (TextView) findViewById(R.id.imprint_choose_file_name2);
		mChooseFileNameView2.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mReviewFileContainer3 = (LinearLayout) findViewById(R.id.review_file_container3);
		mChooseFileButton3 = (Button) findViewById(R.id.imprint_choose_file3);
		mChooseFileButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "3");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_3);
			}
        });
		mChooseFileNameView3 = (TextView) findViewById(R.id.imprint_choose_file_name3);
		mChooseFileNameView3.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mReviewFileContainer4 = (LinearLayout) findViewById(R.id.review_file_container4);
		mChooseFileButton4 = (Button) findViewById(R.id.imprint_choose_file4);
		mChooseFileButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "4");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_4);
			}
        });
		mChooseFileNameView4 = (TextView) findViewById(R.id.imprint_choose_file_name4);
		mChooseFileNameView4.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mReviewFileContainer5 = (LinearLayout) findViewById(R.id.review_file_container5);
		mChooseFileButton5 = (Button) findViewById(R.id.imprint_choose_file5);
		mChooseFileButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "5");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_5);
			}
        });
		mChooseFileNameView5 = (TextView) findViewById(R.id.imprint_choose_file_name5);
		mChooseFileNameView5.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mReviewFileContainer6 = (LinearLayout) findViewById(R.id.review_file_container6);
		mChooseFileButton6 = (Button) findViewById(R.id.imprint_choose_file6);
		mChooseFileButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("image for", "6");
				startActivityForResult(Intent.createChooser(intent, "Choose Image"), INTENT_CODE_SELECT_PICTURE_6);
			}
        });
		mChooseFileNameView6 = (TextView) findViewById(R.id.imprint_choose_file_name6);
		mChooseFileNameView6.setTypeface(MyGlobalApp.mOpenSanstf);
		
		mAddAnotherImageButton = (Button) findViewById(R.id.imprint_add_another_Image);
		mAddAnotherImageButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mProgressbar.setVisibility(View.INVISIBLE);
        		// Each press reveals the next hidden slot: index 1 shows slot 2 and so on, up to
        		// index 5 showing slot 6.
        		currentFileContainerIndex++;
        		if(1 == currentFileContainerIndex){
        			mReviewFileContainer2.setVisibility(View.VISIBLE);
        		}else if(2 == currentFileContainerIndex){
        			mReviewFileContainer3.setVisibility(View.VISIBLE);
        		}else if(3 == currentFileContainerIndex){
        			mReviewFileContainer4.setVisibility(View.VISIBLE);
        		}else if(4 == currentFileContainerIndex){
        			mReviewFileContainer5.setVisibility(View.VISIBLE);
        		}else if(5 == currentFileContainerIndex){
        			mReviewFileContainer6.setVisibility(View.VISIBLE);
        		}
        		
        		// The button stays until slot 6 is shown; after the fifth press the index is 5 and
        		// the button is removed.
        		if(currentFileContainerIndex < 5){
        			mAddAnotherImageButton.setVisibility(View.VISIBLE);
        		}else{
        			mAddAnotherImageButton.setVisibility(View.GONE);
        		}
        }});
		// Touches on this button also go to the gesture detector, so a swipe that starts on it can
		// still close the screen.
		mAddAnotherImageButton.setOnTouchListener(this);
		// All six slots start hidden; slots 2 to 6 appear only through the "add another image"
		// button.
		mReviewFileContainer1.setVisibility(View.GONE);
		mReviewFileContainer2.setVisibility(View.GONE);
		mReviewFileContainer3.setVisibility(View.GONE);
		mReviewFileContainer4.setVisibility(View.GONE);
		mReviewFileContainer5.setVisibility(View.GONE);
		mReviewFileContainer6.setVisibility(View.GONE);
		
		chkVerifyGeninue = (CheckBox) findViewById(R.id.cbverifygenuine);
        verifyIndicatorText = (TextView) findViewById(R.id.imprint_verify_indicator);
        // The consent text is split into three clickable ranges that must line up with the offsets
        // below.
        String verifyStr = "I verify that this review is my genuine opinion of this business and agree with all terms and conditions of this app. I understand that by submitting this review that I am not communicating directly with the business itself.";
        SpannableString mSpannableText = new SpannableString(verifyStr);
        ClickableSpan clickableSpan1 = new MyClickableSpan("I verify that this review is my genuine opinion of this business and ");
        mSpannableText.setSpan(clickableSpan1, 0, 69, 0);  
        ClickableSpan clickableSpan2 = new MyClickableSpan("agree with all terms and conditions");
        mSpannableText.setSpan(clickableSpan2, 69, 104, 0);  
        ClickableSpan clickableSpan3 = new MyClickableSpan(verifyStr.substring(104));
        mSpannableText.setSpan(clickableSpan3, 104, verifyStr.length(), 0);
        // The middle range is colored blue so it reads as a link; the two outer ranges stay black.
        mSpannableText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 69, 0);
        mSpannableText.setSpan(new ForegroundColorSpan(Color.BLUE), 69, 104, 0);
        mSpannableText.setSpan(new ForegroundColorSpan(Color.BLACK), 104, verifyStr.length(), 0);
        
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans would
        // not react.
        verifyIndicatorText.setMovementMethod(LinkMovementMethod.getInstance());
        verifyIndicatorText.setText( mSpannableText, TextView.BufferType.SPANNABLE );
        verifyIndicatorText.setSelected( true ); 
        
        // The city field starts with the global search location; the user can change it before
        // submitting.
        mReviewCityField.setText(START_SEARCH_LOCATION);
        
        // Back arrow closes the screen without submitting anything.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mProgressbar.setVisibility(View.INVISIBLE);
    			finish();
            }
        });
        // Like the add-image button, the back, sign-in and submit buttons forward touches to the
        // gesture detector.
        mBackButton.setOnTouchListener(this);

        mReviewSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mProgressbar.setVisibility(View.INVISIBLE);
                // Opens the sign-in screen; request code 7890 is matched in onActivityResult to
                // copy the signed-in name and email into the form.
                Intent myIntent = new Intent(WriteAReviewActivity.this, MainContainerActivity.class);
                myIntent.putExtra("DefaultFragmentMode", "Log In");
                startActivityForResult(myIntent, 7890);
            }
        });
        mReviewSignButton.setOnTouchListener(this);

        mReviewSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            	// Trimmed values are checked, so a name of only spaces counts as empty.
	            	String reviewUserName = mReviewUsernameTxtField.getText().toString().trim();
	            	String reviewSubject = mReviewSubjectField.getText().toString().trim();
	            	Boolean nameFieldIsEmpty = reviewUserName == null || reviewUserName.length() == 0;
	            	// Under the special package name the subject never blocks submission, since
	            	// its field is hidden there.
	            	Boolean subjectFieldIsEmpty = getPackageName().equalsIgnoreCase("com.essentialgay.www")?false:(reviewSubject == null || reviewSubject.length() == 0);

	            	// Name, subject (where required) and a nonzero star rating are required; the
	            	// alert is skipped while the activity is finishing so no dialog is attached to
	            	// a closing window.
	            	if (nameFieldIsEmpty || subjectFieldIsEmpty || 0 == mReviewRatingBar.getRating()) {
	            		if(! isFinishing()){
	             		   AlertDialog alertDialog = new AlertDialog.Builder(WriteAReviewActivity.this).create();
	             		   if(getPackageName().equalsIgnoreCase("com.essentialgay.www"))
	             			  alertDialog.setMessage("Name or rating star is empty");
	             		   else
	             			  alertDialog.setMessage("Name or review title or rating star is empty");
	                       alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int which) {
	                               dialog.dismiss();
	                           }
	                       });
	                       alertDialog.show();
	            		}
	            		return;
	            	}else{
		            	// The consent box is checked only after the field checks pass, so at most
		            	// one alert is shown per tap.
		            	if(!chkVerifyGeninue.isChecked()){
		            		if(! isFinishing()){
		             		   AlertDialog alertDialog = new AlertDialog.Builder(WriteAReviewActivity.this).create();
		                       alertDialog.setMessage("You must verify that this review is genuine!");
		                       alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		                           public void onClick(DialogInterface dialog, int which) {
		                               dialog.dismiss();
		                           }
		                       });
		                       alertDialog.show();
		            		}
		                   	return;
		               }
		            	
		            	// A missing user or login type yields an empty type, which leaves all
		            	// three social ids empty.
		            	String loginType = (null != MyGlobalApp.mLoginGlobalUser && null != MyGlobalApp.mLoginGlobalUser.getLoginType())?MyGlobalApp.mLoginGlobalUser.getLoginType():"";
		            	// Only the id matching the login type is filled; with login type "google"
		            	// the googleuserid parameter gets the social id and the other two stay
		            	// empty.
		            	String facebookID = loginType.equalsIgnoreCase("facebook")?MyGlobalApp.mLoginGlobalUser.getSocialLoginID():"";
		        		String googleUserID = loginType.equalsIgnoreCase("google")?MyGlobalApp.mLoginGlobalUser.getSocialLoginID():"";
		        		String twitterUserID = loginType.equalsIgnoreCase("twitter")?MyGlobalApp.mLoginGlobalUser.getSocialLoginID():"";
		        		// A profile level above 0 is sent as ispaid=true, otherwise ispaid=false.
		        		boolean isPaid = (myImprint.getProfileLevel()>0)?true:false;

		        		try {
		        			String senderPhone = myImprint.getPhone();
		        			if(null == senderPhone)
		        				senderPhone = "";

		        			// Under the special package name the business name takes the place of
		        			// the hidden subject field.
		        			String subjectFiled = getPackageName().equalsIgnoreCase("com.essentialgay.www")?myImprint.getName():reviewSubject;

		        			 // Locale.US forces a dot decimal separator; a 3.5-star rating becomes
		        			 // "&rating=3.500000".
		        			 String url_params = String.format(Locale.US,"&rating=%f", mReviewRatingBar.getRating());
		        			// Text values are URL-encoded and the encoder's "+" for spaces is
		        			// replaced by "%20", so "New York" is sent as "New%20York". The phone
		        			// keeps only letters and digits, so "(02) 123-45" becomes "0212345".
		        			// The review text itself is not in the URL; it goes in the request
		        			// body.
		        			String targetURL = String.format(Locale.US,"%swrite-review.php?pubid=%d&appid=%d&reviewername=%s&subject=%s&city=%s&email=%s%s&facebookuserid=%s&googleuserid=%s&twitteruserid=%s&name=%s&phone=%s&ispaid=%b&sectionid=%d", "https://api.directory.example/reviews/", MyGlobalApp.API_PUB_ID, SEARCH_APP_ID, URLEncoder.encode(reviewUserName,ENCODING_CHARSET).replaceAll("\\+", "%20"),URLEncoder.encode(subjectFiled,ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(mReviewCityField.getText().toString().trim(),ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(mReviewEmailTxtField.getText().toString().trim(),ENCODING_CHARSET).replaceAll("\\+", "%20"),url_params, URLEncoder.encode(facebookID,ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(googleUserID.trim(),ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(twitterUserID.trim(),ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(myImprint.getName(),ENCODING_CHARSET).replaceAll("\\+", "%20"), senderPhone.replaceAll("[^a-zA-Z0-9]", ""),isPaid, myImprint.getSectionID());
		        			// The network call runs on the task's background thread; onPostExecute
		        			// handles the reply back on the main thread.
		        			new mReviewSubmitTask().execute(new String[] {targetURL,mReviewTextField.getText().toString().trim()});

		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
	            	}
            }
        });
        mReviewSubmitButton.setOnTouchListener(this);

		mReviewSubmitButton.setVisibility(View.VISIBLE);
		mReviewScrollView.fullScroll(ScrollView.FOCUS_UP);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Span for one part of the consent text; it remembers that part so onClick can tell the terms
	 * link apart from the other two ranges.
	 */
	class MyClickableSpan extends ClickableSpan{
		String clicked;
		 public MyClickableSpan(String string) {
			 clicked = string;
		 }

		 @Override  
		 public void onClick(View widget) {
			 // tapping the text outside the terms link toggles the checkbox
			 if(!clicked.contains("terms and conditions"))
				 chkVerifyGeninue.setChecked(!chkVerifyGeninue.isChecked());
		 }  
		  /**
		   * Removes the default underline so the spans look like plain text apart from their
		   * color.
		   */
		  @Override public void updateDrawState(TextPaint ds) {  
		    ds.setUnderlineText(false);  
		  }
	}

	@Override
	protected void onStart() {
	   super.onStart();
	   // Activity start and stop are reported only when tracking was enabled in onCreate.
	   if(mEnableGoogleAnalytics)
		   GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    if(mEnableGoogleAnalytics)
	    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		// Every step in this block shares one try, so an exception in any step skips all the steps
		// after it in the block.
		try{
			rebrandAppLogo();
			// The event is sent only when a tracking domain is configured.
			if(null != MyGlobalApp.mLorbelixTrackDomain && MyGlobalApp.mLorbelixTrackDomain.length() > 0){
				LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
				LorbelixEvent event = new LorbelixEvent("appview");
				 //set custom properties if you like
				event.setEventProperty("view","WriteAReviewActivity");
				event.setEventProperty("title","Write A Review Activity");
				event.setEventProperty("domain","customer-app.example");
				event.setEventProperty("version","android");
				tracker.trackEvent(event);
			}
			
			// Copies of the shared drawer arrays; when they change, the new arrays are written
			// back to the shared fields so other screens see the same menu.
			ArrayList<Integer> drawableIDs = new ArrayList<Integer>(Arrays.asList(mDrawerImageIcons));
			ArrayList<String> menuItems = new ArrayList<String>(Arrays.asList(mDrawerItems));
			// A user with a business id gets a blank separator plus an "Admin" entry appended
			// once; the contains check keeps repeat resumes from adding it twice.
			if(mLoginGlobalUser.getBusinessID() > 0){
				if(! menuItems.contains("Admin")){
					menuItems.add("");
					drawableIDs.add(0);
					menuItems.add("Admin");
					drawableIDs.add(R.drawable.slide_menu_admin);

					mDrawerItems = menuItems.toArray(new String[0]);
					mDrawerImageIcons = drawableIDs.toArray(new Integer[0]);
				}
			}else{
				// Removal drops the last two entries, the "Admin" item and its blank separator,
				// which holds only while they are the last two added by the branch above.
				if(menuItems.contains("Admin")){
					menuItems.remove(menuItems.size() - 1);
					drawableIDs.remove(drawableIDs.size() - 1);
					menuItems.remove(menuItems.size() - 1);
					drawableIDs.remove(drawableIDs.size() - 1);
					
					mDrawerItems = menuItems.toArray(new String[0]);
					mDrawerImageIcons = drawableIDs.toArray(new Integer[0]);
				}
			}
			
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "WriteReviewActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
			if(mEnableGoogleAnalytics){
				mTracker.setScreenName("WriteAReviewActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{
			// Redraws the drawer list so the Admin change above shows.
			mDrawerListViewArrayAdapter.notifyDataSetChanged();
			// Runs on every resume, so returning to this screen resets the name and email fields
			// to the signed-in user's values.
			if(null != MyGlobalApp.mLoginGlobalUser){
				if(null != MyGlobalApp.mLoginGlobalUser.getName())
					mReviewUsernameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getName());
				if(null != MyGlobalApp.mLoginGlobalUser.getEmail())
					mReviewEmailTxtField.setText(MyGlobalApp.mLoginGlobalUser.getEmail());
			}
		}catch(Exception ex){}
		// An empty review body is prefilled with "Wow!!" so the text field never starts blank.
		if(mReviewTextField.length() == 0)
			mReviewTextField.setText("Wow!!");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		  super.onWindowFocusChanged(hasFocus);
	  }

	@Override
	public void onConfigurationChanged(Configuration config)
	{
			// Portrait is requested again on every configuration change, matching the end of
			// onCreate.
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}	    
		super.onConfigurationChanged(config);
	}

	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Cancelled pickers and sign-ins are ignored; only RESULT_OK results change the form.
        if (resultCode == Activity.RESULT_OK) {
        	// Returning from sign-in copies the now signed-in user's name and email into the form.
        	if (requestCode == 7890) {
        		if(null != MyGlobalApp.mLoginGlobalUser){
					if(null != MyGlobalApp.mLoginGlobalUser.getName())
						mReviewUsernameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getName());
					if(null != MyGlobalApp.mLoginGlobalUser.getEmail())
						mReviewEmailTxtField.setText(MyGlobalApp.mLoginGlobalUser.getEmail());
        		}
		    }else if (requestCode == INTENT_CODE_SELECT_PICTURE_1){
		    	// The picked content URI becomes a file path through getPath, and that path is
		    	// what submitReviewData later opens for upload.
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	// Only the part after the last '/' is shown; for "/storage/pics/a.jpg" the label
		    	// reads "a.jpg", and a path with no '/' gives index -1, so the whole path is
		    	// shown.
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView1.setText(path.substring(index + 1));
        	}else if (requestCode == INTENT_CODE_SELECT_PICTURE_2){
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView2.setText(path.substring(index + 1));
        	}else if (requestCode == INTENT_CODE_SELECT_PICTURE_3){
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView3.setText(path.substring(index + 1));
        	}else if (requestCode == INTENT_CODE_SELECT_PICTURE_4){
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView4.setText(path.substring(index + 1));
        	}else if (requestCode == INTENT_CODE_SELECT_PICTURE_5){
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView5.setText(path.substring(index + 1));
        	}else if (requestCode == INTENT_CODE_SELECT_PICTURE_6){
		    	String path = getPath(data.getData());
		    	uploadedFileNames.add(path);
		    	int index = path.lastIndexOf("/");
		    	mChooseFileNameView6.setText(path.substring(index + 1));
        	}
		   
        }
        
    	super.onActivityResult(requestCode, resultCode, data); 
    }
	
	/**
	 * This resolves a picked content URI to a file path through the MediaStore DATA column. It
	 * falls back to the URI's own path when the query returns no cursor, no row, no such column or
	 * a null value. The cursor is closed before returning.
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if(null != cursor){
		    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		    String imgPath = null;
		    if(column_index >= 0 && cursor.moveToFirst())
		    	imgPath = cursor.getString(column_index);
		    cursor.close();
		    return imgPath==null?uri.getPath():imgPath;
		}else{
			return uri.getPath();
		}
	}

	/*
	 * Posts the review: as multipart/form-data with the chosen images when there are any,
	 * otherwise as a form-encoded "review" parameter.
	 */
	public JSONObject submitReviewData(String targetURL, String review) {
		// Returns the parsed JSON reply, or null when any step throws or the multipart reply code
		// is not 200.
		URL url;
		HttpURLConnection connection = null; 
		DataOutputStream outputStream = null;
		JSONObject jsonObject = null;
		if(null == uploadedFileNames)
		{
			try {
				
				// The review text is URL-encoded with "%20" for spaces and sent as the single form
				// field "review".
				String urlParameters = String.format("review=%s",URLEncoder.encode(review,ENCODING_CHARSET).replaceAll("\\+", "%20"));
				//Create connection
				url = new URL(targetURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				connection.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				connection.setDoOutput(true); 
				connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

				connection.setRequestMethod("POST"); 
				
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				wr.write(urlParameters);
				wr.flush();
				wr.close();
										
				//Get Response
				InputStream is = connection.getInputStream();
				String jsonResponseText = IP_Methods.convertStreamToString(is,ENCODING_CHARSET);
					
				jsonObject=new JSONObject(jsonResponseText);
			} catch(Exception e) {
			}
		}else{
			String body = "";
			try {
				int uploadFilesNubmer = uploadedFileNames.size();
				// With no picked images this falls through to the same form-encoded post as above.
				if ( uploadFilesNubmer > 0 ) {
					//Create connection
					url = new URL(targetURL);
					connection = (HttpURLConnection)url.openConnection();
					connection.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					connection.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
										
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					// The boundary given here is the one every part and the closing marker below
					// must use.
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + HTTP_FIELD_BOUNDARY);
					
					outputStream = new DataOutputStream(connection.getOutputStream());
					// Text parts come first: the review text under "review", then a fixed "submit"
					// field.
					body = HttpUtil.getRequestParameter(HTTP_FIELD_BOUNDARY, "review", review);
					
					outputStream.writeBytes(body);
					body = HttpUtil.getRequestParameter(HTTP_FIELD_BOUNDARY, "submit", "submit");
					outputStream.writeBytes(body);
					
					// Each picked path becomes one "reviewimage[]" part labeled image/jpeg
					// whatever the file's real type, with its absolute path as the file name.
					for ( int i = 0; i < uploadedFileNames.size(); ++i ) {
						File uploadFile = new File(uploadedFileNames.get(i));
						outputStream.writeBytes("--" + HTTP_FIELD_BOUNDARY + "\r\n");
						String header = "Content-Disposition: form-data; name=\"reviewimage[]\"; filename=\"" + uploadFile.getAbsoluteFile() + "\";" + "\r\n";
						outputStream.writeBytes(header);
						header = "Content-Type: image/jpeg\r\n";
						outputStream.writeBytes(header);
						outputStream.writeBytes("\r\n");
						FileInputStream fileInputStream = new FileInputStream(uploadFile);
						// The file is copied in chunks of at most 1 MiB, each bounded by what
						// available() reports, until a read returns no bytes.
						int maxBufferSize = 1024 * 1024;
						int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						while ( bytesRead > 0 ) {
							outputStream.write(buffer, 0, bufferSize);
							bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
						outputStream.writeBytes("\r\n");
						
						fileInputStream.close();
					}
					// The boundary followed by "--" ends the multipart body.
					body = "--" + HTTP_FIELD_BOUNDARY + "--\r\n";
					outputStream.writeBytes(body);
					body = "\r\n";
					outputStream.writeBytes(body);
					
					outputStream.flush();
					outputStream.close();
					
					// Only a 200 reply is parsed; any other code leaves the result null.
					int responseCode = connection.getResponseCode();
					if ( 200 == responseCode ) {
						InputStream is = connection.getInputStream();
						String jsonResponseText = IP_Methods.convertStreamToString(is,ENCODING_CHARSET);
							
						jsonObject=new JSONObject(jsonResponseText);
					}
				} else {
					String urlParameters = String.format("review=%s", URLEncoder.encode(review, ENCODING_CHARSET).replaceAll("\\+", "%20"));
					//Create connection
					url = new URL(targetURL);
					connection = (HttpURLConnection)url.openConnection();
					connection.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					connection.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					connection.setRequestMethod("POST");

					OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
					wr.write(urlParameters);
					wr.flush();
					wr.close();
											
					//Get Response
					InputStream is = connection.getInputStream();
					String jsonResponseText = IP_Methods.convertStreamToString(is,ENCODING_CHARSET);
						
					jsonObject=new JSONObject(jsonResponseText);
				}
			} catch(Exception e) {
			}
		}
		
		// Null reaches onPostExecute when sending or parsing failed.
		return jsonObject;
	}
	
	/**
	 * Runs submitReviewData off the main thread; the parameters are the full URL at index 0 and
	 * the review text at index 1.
	 */
	private class mReviewSubmitTask extends AsyncTask<String, Void, JSONObject> {
	    @Override
	    protected JSONObject doInBackground(String... urls) {
	    	return submitReviewData(urls[0], urls[1]);
	    }	    

		// onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(JSONObject coreObject) {
	        try {
	           // A null result or a reply without "status" or "result" throws here; the catch
	           // below swallows it and the screen stays open.
	           String result = coreObject.getString("status");
	           JSONArray jsonArray = coreObject.getJSONArray("result");
	           
	           // On "error" the first entry of the result array is shown as the message; any other
	           // status counts as success.
	           if (result.equalsIgnoreCase("error")) {
	        	   if(! isFinishing()){
						AlertDialog alertDialog = new AlertDialog.Builder(WriteAReviewActivity.this).create();
						alertDialog.setTitle("Review Error");
						alertDialog.setMessage(jsonArray.getString(0));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
	        	   }
	           } else {
				   // Success sets a shared flag for another screen to show a confirmation, then
				   // closes this one.
				   MyGlobalApp.needToShowReviewSucessAlert = true;
				   finish();
	           }
	        } catch(Exception ex) {
	        }	 
	    	// Runs whatever the outcome, including the swallowed exceptions above.
	    	mProgressbar.setVisibility(View.INVISIBLE);
	    }}
	
    ////////////////////////////
    // OnGestureListener ///////
    ////////////////////////////
      
    @Override
    public boolean onDown(MotionEvent e) {   
    	return false;
    }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) { 
    	return false; 
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A vertical drift over 250 pixels rules out a horizontal swipe, so nothing happens.
			if(Math.abs(e1.getY() - e2.getY()) > 250)
				return false; 
			// Thresholds are 120 pixels of travel and 100 pixels per second horizontal speed; a
			// swipe from x=100 to x=300 at that speed travels 200, which is left to right, so the
			// screen closes.
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
				// right to left: no action
			} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
				// left to right closes the screen
				finish();
				return true;
			} else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityX) > 100) {
				// down to up: no action
			}else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityX) > 100) {
				// up to down: no action
			}
			
		} catch (Exception ex) {
		}
		return false; 
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) { return false;	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the window go to the gesture detector, which calls onFling above.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned, so a touch on a button is consumed only when the
		// detector handles it; otherwise the button's own click handling still runs.
		return mGestureDetector.onTouchEvent(event);
	}
	  
	/**
	 * Sizes the header logo to a fixed height of App_Logo_Height density-independent pixels and a
	 * width that keeps the image's aspect ratio.
	 */
	public void rebrandAppLogo(){
   		try{
			RelativeLayout.LayoutParams thisLinearLayOutparams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
			DisplayMetrics final_dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(final_dm);
			// Height in pixels is the setting times screen density; a setting of 40 at density 2
			// gives 80.
			thisLinearLayOutparams.height = (int) ((float) App_Logo_Height * final_dm.density);
			if(null != SETTING_COMPANY_IMAGE && SETTING_COMPANY_IMAGE.length() > 0){
				// A name found in the built-in image map is loaded from resources at once; a
				// bitmap 300 wide and 100 high then gets width 300 * 40 * 2 / 100 = 240 for the
				// example above.
				if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(SETTING_COMPANY_IMAGE)){
					Bitmap mThisImageBitmap = BitmapFactory.decodeResource(getResources(), GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					thisLinearLayOutparams.width = (int) ((float) mThisImageBitmap.getWidth()*(float)App_Logo_Height*final_dm.density/(float)mThisImageBitmap.getHeight());
					mSkickyLogoImageView.setImageResource(GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				}else{
					// Any other value is loaded by Glide asynchronously; the callback sets the
					// image and recomputes both sizes, since the width set right after this call
					// does not yet reflect the loaded image.
					Glide.with(this)
					.asBitmap()
					.load(SETTING_COMPANY_IMAGE)
					.into(new SimpleTarget<Bitmap>() {
					    @Override
					    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							mSkickyLogoImageView.setImageBitmap(bitmap);
							RelativeLayout.LayoutParams thisLinearLayOutparams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
							thisLinearLayOutparams.width = (int) ((float) bitmap.getWidth()*(float)App_Logo_Height*final_dm.density/(float)bitmap.getHeight());
							thisLinearLayOutparams.height = (int) ((float) App_Logo_Height * final_dm.density);
							mSkickyLogoImageView.setLayoutParams(thisLinearLayOutparams);
					    }
					});
				}
			}else{
				// With no company image configured, the default logo for the start search location
				// is used and sized the same way.
				Bitmap mThisImageBitmap = BitmapFactory.decodeResource(getResources(), GLOBAL_DEFAULT_HEADERL_LOGOS.get(START_SEARCH_LOCATION));
				thisLinearLayOutparams.width = (int) ((float) mThisImageBitmap.getWidth()*(float)App_Logo_Height*final_dm.density/(float)mThisImageBitmap.getHeight());
				mSkickyLogoImageView.setImageResource(GLOBAL_DEFAULT_HEADERL_LOGOS.get(START_SEARCH_LOCATION));
			}
			mSkickyLogoImageView.setLayoutParams(thisLinearLayOutparams);
   		}catch(Exception ex){
   			ex.printStackTrace();
   		}
	}
}
