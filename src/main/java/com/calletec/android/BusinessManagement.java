/*
 * Shows a form for writing a review of one business and posts it to a review web service, inside a
 * screen with a right-side menu drawer and a header logo. onCreate reads the business from the
 * launching intent's extras into an Imprint, wires the name, email, title, city and review fields,
 * six image-picker slots, a genuineness checkbox and the submit button. Picked images come back
 * through onActivityResult, which fills uploadedFileNames and labels each slot. Submitting checks
 * the inputs, builds a GET-style query URL and runs mReviewSubmitTask, whose background
 * submitReviewData posts the review text (multipart when images were picked, form-encoded
 * otherwise) and whose onPostExecute shows the server's message. onResume syncs the drawer's Admin
 * entry and the logged-in user's details, and a left-to-right fling or the back key closes the
 * screen.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * Activity for the review form; it is its own gesture and touch listener so that flings on the
 * background or on several buttons go through the same GestureDetector and can close the screen.
 */
public class BusinessManagement extends Activity implements OnGestureListener, OnTouchListener {

	/**
	 * Set to true in onCreate only when a usable tracking ID resource exists; every use of
	 * mTracker is guarded by this flag because the tracker stays null otherwise.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Public so the drawer list adapter, which receives it in onCreate, can open and close the
	 * menu.
	 */
	public MenuDrawer mDrawer;
	
	private ListView mDrawerListView;
	
	DrawerListAdapter mDrawerListViewArrayAdapter;
	
	private GestureDetector mGestureDetector;
	
	private Imprint myImprint;
	
	private LinearLayout mReviewContainerLayout;
	
	RelativeLayout mRefineMenuLayout, mStickyHeaderLayout;
	
	private ImageView mBackButton, mReviewSubmitButton;
	
	ImageView mStickyHeaderSearch, mStickyDrawermenuToggle, mSkickyLogoImageView;

	CheckBox chkVerifyGeninue;
	
	TextView mReviewChooserTitle, mImprintWriteReviewTitle, verifyIndicatorText, mReviewEmailNoteIndicator;
	
    private ScrollView mReviewScrollView;
    
    EditText mReviewUsernameTxtField, mReviewEmailTxtField, mReviewSubjectField, mReviewCityField, mReviewTextField;
    
    RatingBar mReviewRatingBar;
   
    Button mChooseFileButton1, mChooseFileButton2, mChooseFileButton3, mChooseFileButton4, mChooseFileButton5, mChooseFileButton6, mAddAnotherImageButton;
    private Button mReviewSignButton;
    LinearLayout mReviewFileContainer1, mReviewFileContainer2, mReviewFileContainer3, mReviewFileContainer4, mReviewFileContainer5, mReviewFileContainer6;
    TextView mChooseFileNameView1, mChooseFileNameView2, mChooseFileNameView3, mChooseFileNameView4, mChooseFileNameView5, mChooseFileNameView6;
    /**
     * How many extra image slots the add-another button has revealed, from 0 up to 5; each tap
     * moves it one step and chooses which container to show.
     */
    int currentFileContainerIndex;
    
    /**
     * Request codes 10 to 15 tie each picker launch to its slot; onActivityResult compares against
     * them to know which file-name view to update.
     */
    private static int INTENT_CODE_SELECT_PICTURE_1 = 10;
    private static int INTENT_CODE_SELECT_PICTURE_2 = 11;
    private static int INTENT_CODE_SELECT_PICTURE_3 = 12;
    private static int INTENT_CODE_SELECT_PICTURE_4 = 13;
    private static int INTENT_CODE_SELECT_PICTURE_5 = 14;
    private static int INTENT_CODE_SELECT_PICTURE_6 = 15;
    
    /**
     * Paths of the picked images in the order they were picked; submitReviewData sends one
     * multipart file part for each entry, and an empty list switches it to a plain form post.
     */
    ArrayList<String> uploadedFileNames;
    
    public  Drawable mEditTextDrawablRight;
    
    boolean mIsStickyHeader = false;
    
    private Handler mSaveCouponDataHandler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
   
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {      
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,        
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		
        // The drawer is attached before any findViewById call because setContentView on the
        // drawer, not on the activity, inflates the layout whose views are looked up below.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        
        mDrawer.setDropShadowEnabled(false);
        
        mDrawer.setMenuView(R.layout.menu_drawer);
        
        mDrawer.setContentView(R.layout.imprint_business_listing);
        
        // Analytics is turned on only when the string resource exists (id above 0), is non-empty
        // and differs from one fixed tracking ID value that counts as unset.
        int googleAnaltyticsId = IP_Methods.getResId(this, "string", "ga_trackingId");
        
		if(googleAnaltyticsId > 0) {
			String google_tracking_id = getApplication().getResources().getString(googleAnaltyticsId);

			if(google_tracking_id != null && google_tracking_id.length() > 0) { 
				if(!google_tracking_id.equalsIgnoreCase("UA-00000000-0")) {
					mEnableGoogleAnalytics = true;
			        mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
				}
			}
		}
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mDrawerListView= (ListView) findViewById(R.id.drawer_listView);
                
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        
        mDrawerListView.setOnScrollListener(new OnScrollListener() {
        	
        	@Override
        	public void onScrollStateChanged(AbsListView listview, int scrollState) {
        		
        	}
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		
        	}
        });
        
        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
        
        // Color.parseColor throws on a malformed color string; the empty catch then keeps the
        // layout's own background instead of failing the whole screen.
        if(MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
			try{
	        	mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
	        }catch(Exception ex) {
	        	
	        }
		}
        
        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
        
        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
        
        // Tapping the header logo returns to MainActivity; with FLAG_ACTIVITY_CLEAR_TOP an
        // existing MainActivity in the task is reused and the activities above it, this one
        // included, are finished.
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
				 
		        Intent mIntent = new Intent(BusinessManagement.this, MainActivity.class);
		        
		        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        startActivity(mIntent);
		        
			}
		});
        
        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        
        mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawer.openMenu();
			}
		});
        
        mSaverCouponInflater = (LayoutInflater) BusinessManagement.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
		
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		
		mProgressbar.setVisibility(View.INVISIBLE);
		
		mGestureDetector = new GestureDetector(this, this);
		
		// The extras are assumed to carry the business record; Imprint.fromBundle turns them into
		// the object whose name, phone, profile level and section id go into the submit URL.
		Bundle bundle=this.getIntent().getExtras();
		
		mEditTextDrawablRight = ContextCompat.getDrawable(this, R.drawable.cross_x);
		
		mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());
							 
		myImprint = Imprint.fromBundle(bundle);
		
		// The same header color is applied here as to the sticky header, with the same catch for a
		// bad color string.
		mRefineMenuLayout = (RelativeLayout)  findViewById(R.id.review_write_headerview);
		
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
			try{
	        	mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
	        }catch(Exception ex) {
	        	
	        }
		}
           
        // An empty click listener still makes the header clickable, so taps on it are consumed
        // there instead of reaching views underneath.
        mRefineMenuLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        
        mImprintWriteReviewTitle =  (TextView)  findViewById(R.id.imprint_writereview_Title);
        
        mImprintWriteReviewTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        
        mBackButton = (ImageView) findViewById(R.id.write_review_back);
        
        mReviewSubmitButton = (ImageView) findViewById(R.id.imprint_review_submit);
        
        mReviewSignButton = (Button) findViewById(R.id.imprint_review_signin);
        
        mReviewScrollView = (ScrollView) findViewById(R.id.reviewScrollView);
        
        mReviewContainerLayout = (LinearLayout) findViewById(R.id.review_container_layout);
        
        mReviewRatingBar = (RatingBar) findViewById(R.id.imprint_ratingbar);
        
        mReviewRatingBar.setRating(0);
        
        mReviewUsernameTxtField = (EditText) findViewById(R.id.review_name_textfield);
        
        mReviewEmailTxtField = (EditText) findViewById(R.id.review_email_textfield);
        
        mReviewEmailNoteIndicator = (TextView) findViewById(R.id.review_email_note_indicator);
        
        mReviewSubjectField = (EditText) findViewById(R.id.review_subject_textfield);
        mReviewCityField = (EditText) findViewById(R.id.search_city_textfield);
        
        // One specific package name switches the form to a variant that shows the email note and
        // hides the title and city fields; the submit handler makes the matching change to
        // validation and to the subject it sends.
        if(this.getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
        	mReviewEmailNoteIndicator.setVisibility(View.VISIBLE);
        	
        	mReviewSubjectField.setVisibility(View.GONE);
        	mReviewCityField.setVisibility(View.GONE);
        }else {
        	mReviewEmailNoteIndicator.setVisibility(View.GONE);
        	
        	mReviewSubjectField.setVisibility(View.VISIBLE);
        	mReviewCityField.setVisibility(View.VISIBLE);
        }
        
        mReviewTextField = (EditText) findViewById(R.id.search_review_textfield);
        
        // Each of the five text fields selects all its text on focus, so a prefilled value such as
        // the user's name or the search city can be replaced by typing.
        mReviewUsernameTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {

        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {

        		if(hasFocus) {
        			mReviewUsernameTxtField.selectAll();
        		}
        	}

        });
                        
        // Any finished edit in any of the five fields makes the submit button visible again;
        // programmatic setText calls in onResume and onActivityResult trigger this too.
        mReviewUsernameTxtField.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) {

        		mReviewSubmitButton.setVisibility(View.VISIBLE);

        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {

        	}
        });
        
        mReviewEmailTxtField.setOnFocusChangeListener(new OnFocusChangeListener() {

        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {

        		if(hasFocus) {
        			mReviewEmailTxtField.selectAll();
        		}
        	}

        });
                        
        mReviewEmailTxtField.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) {

        		mReviewSubmitButton.setVisibility(View.VISIBLE);

        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {

        	}
        });
        
        mReviewSubjectField.setOnFocusChangeListener(new OnFocusChangeListener() {

        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {

        		if(hasFocus) {
        			mReviewSubjectField.selectAll();
        		}
        	}

        });
                        
        mReviewSubjectField.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) {

        		mReviewSubmitButton.setVisibility(View.VISIBLE);

        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {

        	}
        });
        
        mReviewCityField.setOnFocusChangeListener(new OnFocusChangeListener() {

        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {

        		if(hasFocus) {
        			mReviewCityField.selectAll();
        		}
        	}

        });
                        
        mReviewCityField.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) {

        		mReviewSubmitButton.setVisibility(View.VISIBLE);

        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {

        	}
        });
        
        mReviewTextField.setOnFocusChangeListener(new OnFocusChangeListener() {

        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {

        		if(hasFocus) {
        			mReviewTextField.selectAll();	    	        		
        		}
        	}

        });
                        
        mReviewTextField.addTextChangedListener(new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) {

        		mReviewSubmitButton.setVisibility(View.VISIBLE);

        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {

        	}
        });
        
        // Created here, before any picker can return, so onActivityResult and submitReviewData
        // always see a list.
        uploadedFileNames = new ArrayList<String>();
        
        currentFileContainerIndex = 0;
        
        mReviewChooserTitle = (TextView) findViewById(R.id.review_choose_file_Title);
        
        mReviewChooserTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mReviewFileContainer1 = (LinearLayout) findViewById(R.id.review_file_container1);
            
        mChooseFileButton1 = (Button) findViewById(R.id.imprint_choose_file1);
        
        // Each choose-file button opens a system chooser for any image type; the request code, not
        // the extra, is what onActivityResult uses to find the slot.
        mChooseFileButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "1");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_1);
			}
		});
        
        mChooseFileNameView1 = (TextView) findViewById(R.id.imprint_choose_file_name1);
        
        mChooseFileNameView1.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mReviewFileContainer2 = (LinearLayout) findViewById(R.id.review_file_container2);
        
        mChooseFileButton2 = (Button) findViewById(R.id.imprint_choose_file2);
        
        mChooseFileButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "2");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_2);
			}
		});
        
        mChooseFileNameView2 = (TextView) findViewById(R.id.imprint_choose_file_name2);
        
        mChooseFileNameView2.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mReviewFileContainer3 = (LinearLayout) findViewById(R.id.review_file_container3);
        
        mChooseFileButton3 = (Button) findViewById(R.id.imprint_choose_file3);
        
        mChooseFileButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "3");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_3);
			}
		});
        
        mChooseFileNameView3 = (TextView) findViewById(R.id.imprint_choose_file_name3);
        
        mChooseFileNameView3.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mReviewFileContainer4 = (LinearLayout) findViewById(R.id.review_file_container4);
        
        mChooseFileButton4 = (Button) findViewById(R.id.imprint_choose_file4);
        
        mChooseFileButton4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "4");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_4);
			}
		});
        
        mChooseFileNameView4 = (TextView) findViewById(R.id.imprint_choose_file_name4);
        
        mChooseFileNameView4.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mReviewFileContainer5 = (LinearLayout) findViewById(R.id.review_file_container5);
        
        mChooseFileButton5 = (Button) findViewById(R.id.imprint_choose_file5);
        
        mChooseFileButton5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "5");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_5);
			}
		});
        
        mChooseFileNameView5 = (TextView) findViewById(R.id.imprint_choose_file_name5);
        
        mChooseFileNameView5.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mReviewFileContainer6 = (LinearLayout) findViewById(R.id.review_file_container6);
        
        mChooseFileButton6 = (Button) findViewById(R.id.imprint_choose_file6);
        
        mChooseFileButton6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();  
				i.setType("image/*");									
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.putExtra("image for", "6");
				BusinessManagement.this.startActivityForResult(Intent.createChooser(i,"Choose Image"), INTENT_CODE_SELECT_PICTURE_6);
			}
		});
        
        mChooseFileNameView6 = (TextView) findViewById(R.id.imprint_choose_file_name6);
        
        mChooseFileNameView6.setTypeface(MyGlobalApp.mOpenSanstf);
		
        
        mAddAnotherImageButton = (Button) findViewById(R.id.imprint_add_another_Image);
        
        // Each tap reveals the next slot: the first tap (index 1) shows container 2, and the fifth
        // tap (index 5) shows container 6 and hides this button, since index 5 is not below 5.
        mAddAnotherImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mProgressbar.setVisibility(View.INVISIBLE);
				
				currentFileContainerIndex = currentFileContainerIndex + 1;
				
				if(1 == currentFileContainerIndex) {
					mReviewFileContainer2.setVisibility(View.VISIBLE);
				}else if(2 == currentFileContainerIndex) {
					mReviewFileContainer3.setVisibility(View.VISIBLE);
				}else if(3 == currentFileContainerIndex) {
					mReviewFileContainer4.setVisibility(View.VISIBLE);
				}else if(4 == currentFileContainerIndex) {
					mReviewFileContainer5.setVisibility(View.VISIBLE);
				}else if(5 == currentFileContainerIndex) {
					mReviewFileContainer6.setVisibility(View.VISIBLE);
				}
				
				if(currentFileContainerIndex < 5) {
					mAddAnotherImageButton.setVisibility(View.VISIBLE);
				}else {
					mAddAnotherImageButton.setVisibility(View.GONE);
				}
			}
		});
        
        // Routing this button's touches through the gesture detector lets a fling that starts on
        // it close the screen; onDown returns false, so the button's own click still works.
        mAddAnotherImageButton.setOnTouchListener(this);
        
        // All six slots start hidden; only the add-another button reveals them, one per tap.
        mReviewFileContainer1.setVisibility(View.GONE);
        mReviewFileContainer2.setVisibility(View.GONE);
        mReviewFileContainer3.setVisibility(View.GONE);
        mReviewFileContainer4.setVisibility(View.GONE);
        mReviewFileContainer5.setVisibility(View.GONE);
        mReviewFileContainer6.setVisibility(View.GONE);
        
        chkVerifyGeninue = (CheckBox) findViewById(R.id.cbverifygenuine);
        
        verifyIndicatorText = (TextView) findViewById(R.id.imprint_verify_indicator);
        
        // The sentence is split by character offsets into three spans whose texts match the
        // strings handed to each MyClickableSpan, so only the middle phrase is exempt from
        // toggling the checkbox.
        String modifyText = "I verify that this review is my genuine opinion of this business and agree with all terms and conditions of this app. I understand that by submitting this review that I am not communicating directly with the business itself.";
        SpannableString ss = new SpannableString(modifyText);
        ClickableSpan clickableSpan_1 = new MyClickableSpan("I verify that this review is my genuine opinion of this business and ");
        // The last argument 0 sets no span flags; the offsets are the bounds of each part, with 69
        // and 104 shared by neighboring spans as end and start.
        ss.setSpan(clickableSpan_1, 0, 69, 0);
        ClickableSpan clickableSpan_2 = new MyClickableSpan("agree with all terms and conditions");
        ss.setSpan(clickableSpan_2, 69, 104, 0);
        ClickableSpan clickableSpan_3 = new MyClickableSpan(modifyText.substring(104));
        ss.setSpan(clickableSpan_3, 104, 224, 0);
        
        // Color comes from these foreground spans because MyClickableSpan.updateDrawState does not
        // apply the default link color; only the terms phrase is shown in blue.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 69, 0);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 69, 104, 0);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 104, 224, 0);

        // LinkMovementMethod is what delivers taps on the text to the ClickableSpans; without it,
        // clicking the sentence would not toggle the checkbox.
        verifyIndicatorText.setMovementMethod(LinkMovementMethod.getInstance());
        verifyIndicatorText.setText(ss, TextView.BufferType.SPANNABLE);
        verifyIndicatorText.setSelected(true);
        
        // The city field starts with the global search location, so a user who leaves it alone
        // reviews from the city they searched in.
        mReviewCityField.setText(MyGlobalApp.START_SEARCH_LOCATION);
        
        mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.INVISIBLE);
				finish();
			}
		});
        
        mBackButton.setOnTouchListener(this);
        
        // Sign-in opens the container activity in log-in mode with request code 7890; a successful
        // result refills name and email in onActivityResult.
        mReviewSignButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressbar.setVisibility(View.INVISIBLE);
				
				Intent i = new Intent(BusinessManagement.this, MainContainerActivity.class);
				
				i.putExtra("DefaultFragmentMode", "Log In");
				
				startActivityForResult(i, 7890);
				
			}
		});
        
        mReviewSignButton.setOnTouchListener(this);
           
        // Submit validates in order: required fields and rating first, then the genuineness
        // checkbox, each failing case showing an OK dialog and returning before any network work
        // starts.
        mReviewSubmitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Trimming means a name or title of only spaces counts as empty.
				String reviewerName = mReviewUsernameTxtField.getText().toString().trim();
				String reviewTitle = mReviewSubjectField.getText().toString().trim();
				
				Boolean mReviewerNameEmpty = false;
				Boolean mReviewTitleEmpty = false;
				
				
				if((reviewerName == null || reviewerName.length() == 0)) {
					mReviewerNameEmpty = true;
				}
				
				// The title is required except in the package variant that hides the title field.
				if(!BusinessManagement.this.getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
					
					if(reviewTitle == null || reviewTitle.length() == 0) {
						mReviewTitleEmpty = true;
					}
				}
				
				// A rating of 0 means no star was chosen; the dialog is shown only while the
				// activity is not finishing, to avoid attaching a window to a closing activity.
				if(mReviewerNameEmpty || mReviewTitleEmpty || (0 == mReviewRatingBar.getRating())) {
					if(!BusinessManagement.this.isFinishing()) {
			        	AlertDialog builder = new AlertDialog.Builder(BusinessManagement.this).create();
			            
						if(BusinessManagement.this.getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
							builder.setMessage("Name or rating star is empty");
						}else {
							builder.setMessage("Name or review title or rating star is empty");
						}
						
			            builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
			            		new DialogInterface.OnClickListener() {										
			            	public void onClick(DialogInterface dialog, int which) {
			            		dialog.dismiss();
			            	}
			            });
			            builder.show();
			        }
					
					return;
				}
				
				if(!chkVerifyGeninue.isChecked()) {
					if(!BusinessManagement.this.isFinishing()) {
			        	AlertDialog builder = new AlertDialog.Builder(BusinessManagement.this).create();
			            builder.setMessage("You must verify that this review is genuine!");
			            builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
			            		new DialogInterface.OnClickListener() {										
			            	public void onClick(DialogInterface dialog, int which) {
			            		dialog.dismiss();
			            	}
			            });
			            builder.show();
			        }
					
					return;
				}
				
				// Exactly one of the three social ids is filled, picked by the logged-in user's
				// login type; the others stay empty strings and are still sent as empty
				// parameters.
				String login_type = "";
				
				String mpFacebookUserID = "";
				String mpGoogleUserID = "";
				String mpTwitterUserID = "";
				
				if(MyGlobalApp.mLoginGlobalUser != null) {
					if(MyGlobalApp.mLoginGlobalUser.getLoginType() != null) {
						login_type = MyGlobalApp.mLoginGlobalUser.getLoginType();
					}
				}
				
				if(login_type.equalsIgnoreCase("facebook")) {
					mpFacebookUserID = MyGlobalApp.mLoginGlobalUser.getSocialLoginID();
				}else if(login_type.equalsIgnoreCase("google")) {
					mpGoogleUserID = MyGlobalApp.mLoginGlobalUser.getSocialLoginID();
				}else if(login_type.equalsIgnoreCase("twitter")) {
					mpTwitterUserID = MyGlobalApp.mLoginGlobalUser.getSocialLoginID();
				}
				
				// A profile level above 0 marks the business as paid; %b later writes it as true
				// or false.
				Boolean ispaid = ((myImprint.getProfileLevel()>0) ? true:false);
				
				try {
					
					// A missing phone becomes an empty string so the replaceAll below never runs
					// on null.
					String cbPhone = myImprint.getPhone();
					
					if(cbPhone == null) {
						cbPhone = "";
					}
					
					String review_subject = reviewTitle;
							
					// In the variant without a title field, the business name is sent as the
					// review subject.
					if(BusinessManagement.this.getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
						review_subject = myImprint.getName();
					}
					
					// Text values are URL-encoded and then each + is turned into %20, so "New
					// York" becomes New%20York; a literal plus in the input was already encoded as
					// %2B and is unaffected. The rating is slipped in after the email as
					// "&rating=%f" with Locale.US, so 3.5 stands as 3.500000 with a dot in every
					// locale. The phone keeps only letters and digits, so "(555) 123" becomes
					// 555123.
					String submitreview_url = String.format(Locale.US, 
							"%1$s" + "write-review.php?pubid=%2$d&appid=%3$d&reviewername=%4$s&subject=%5$s&city=%6$s&email=%7$s%8$s&facebookuserid=%9$s&googleuserid=%10$s&twitteruserid=%11$s&name=%12$s&phone=%13$s&ispaid=%14$b&sectionid=%15$d",
							"https://api.reviewhost.example/reviews/",
							MyGlobalApp.API_PUB_ID,
							MyGlobalApp.SEARCH_APP_ID,
							URLEncoder.encode(reviewerName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(review_subject, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(mReviewCityField.getText().toString().trim(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(mReviewEmailTxtField.getText().toString().trim(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							String.format(Locale.US, "&rating=%f", mReviewRatingBar.getRating()),
							URLEncoder.encode(mpFacebookUserID, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(mpGoogleUserID.trim(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(mpTwitterUserID.trim(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							cbPhone.replaceAll("[^a-zA-Z0-9]", ""),
							ispaid,
							myImprint.getSectionID()
							);
					
					// The request runs on a background thread through the AsyncTask; the review
					// text travels as the second parameter because it goes in the POST body, not
					// in the URL.
					mReviewSubmitTask submitReviewTask = new mReviewSubmitTask();
					
					submitReviewTask.execute(submitreview_url, mReviewTextField.getText().toString().trim());
		        	
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
        
        // The submit button starts visible, and after a successful submit onPostExecute hides it
        // until a field is edited again.
        mReviewSubmitButton.setOnTouchListener(this); 
        
        mReviewSubmitButton.setVisibility(View.VISIBLE);
        
        // The scroll view starts at the top, and the screen is then locked to portrait.
        mReviewScrollView.fullScroll(View.FOCUS_UP);
        // keep the screen in portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	/**
	 * Activity start and stop reports are sent only when analytics was enabled in onCreate.
	 */
	@Override
    protected void onStart() {
    	
		super.onStart();
		
		if(mEnableGoogleAnalytics) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
    
    @Override
    protected void onStop() {
    	
    	super.onStop();
    	
		if(mEnableGoogleAnalytics) {
	    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	/**
	 * On every resume the drawer's Admin entry and the user's name and email are brought up to
	 * date, so changes made while another screen was on top, such as logging in, show here.
	 */
	@Override
	protected void onResume() {

		try {
			
			// Working copies of the global arrays are taken so entries can be added or removed
			// before the arrays are replaced as a whole.
			ArrayList<Integer> mDrawerImageIcons_New = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> mDrawerItems_New = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems)); 

			// A user with a business id above 0 gets a blank separator entry (icon 0) and an Admin
			// entry appended once; a list of 8 items becomes 10. The contains check stops a second
			// resume from adding them again.
			if(MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
				if(!mDrawerItems_New.contains("Admin")) {
					mDrawerItems_New.add("");        
					mDrawerImageIcons_New.add(0);
					
					mDrawerItems_New.add("Admin");
					mDrawerImageIcons_New.add(R.drawable.slide_menu_admin);
					
					MyGlobalApp.mDrawerItems = mDrawerItems_New.toArray(new String[0]);
					
					MyGlobalApp.mDrawerImageIcons = mDrawerImageIcons_New.toArray(new Integer[0]);
				}
			}else {
				// Without a business id, the last two entries are dropped, which are the separator
				// and Admin added above; 10 items go back to 8.
				if(mDrawerItems_New.contains("Admin")) {
					mDrawerItems_New.remove(mDrawerItems_New.size() - 1);
					mDrawerImageIcons_New.remove(mDrawerImageIcons_New.size() - 1);
					
					mDrawerItems_New.remove(mDrawerItems_New.size() - 1);
					mDrawerImageIcons_New.remove(mDrawerImageIcons_New.size() - 1);
					
					MyGlobalApp.mDrawerItems = mDrawerItems_New.toArray(new String[0]);
					
					MyGlobalApp.mDrawerImageIcons = mDrawerImageIcons_New.toArray(new Integer[0]);
				}
			}
			
			// A null logged-in user makes the business id call throw; the catch then skips the
			// drawer change and this screen-view hit but the rest of onResume still runs.
			if(mEnableGoogleAnalytics) {
        		mTracker.setScreenName("BusinessManagement");
        		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        	}
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			
			// The adapter is refreshed after the global arrays may have changed, so the drawer
			// shows the Admin entry state just set.
			mDrawerListViewArrayAdapter.notifyDataSetChanged();
			
			// Name and email are overwritten from the logged-in user on every resume, including
			// the return from the image picker, replacing whatever was typed in those fields.
			if(MyGlobalApp.mLoginGlobalUser != null) {
				
				if(MyGlobalApp.mLoginGlobalUser.getName() != null) {
					mReviewUsernameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getName());
				}
				
				if(MyGlobalApp.mLoginGlobalUser.getEmail() != null) {
					mReviewEmailTxtField.setText(MyGlobalApp.mLoginGlobalUser.getEmail());
				}
			}
		}catch(Exception ex) {

		}
		
		// The logo is rebuilt each time since the company image setting may have changed while the
		// screen was in the background.
		rebrandAppLogo();
		
		super.onResume();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Portrait is requested again, and full screen is set only when the current configuration is
	 * landscape, matching the check in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// keep the screen in portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    } else {
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
		
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Only RESULT_OK results are handled; a cancelled picker or login leaves the form untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (resultCode == RESULT_OK) {
	    	if(requestCode == 7890) {
	    		if(MyGlobalApp.mLoginGlobalUser != null) {
					
					if(MyGlobalApp.mLoginGlobalUser.getName() != null) {
						mReviewUsernameTxtField.setText(MyGlobalApp.mLoginGlobalUser.getName());
					}
					
					if(MyGlobalApp.mLoginGlobalUser.getEmail() != null) {
						mReviewEmailTxtField.setText(MyGlobalApp.mLoginGlobalUser.getEmail());
					}
				}
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_1) {
	    		// Each picked image is appended to the upload list, and choosing again for the same
	    		// slot replaces the earlier file of that slot.
	    		Uri selectedImageUri = intent.getData();
				    		
				// getPath resolves the content URI to a file path that submitReviewData can open
				// as a File.
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				// lastIndexOf gives -1 when the path has no slash, so substring(0) shows the whole
				// string; for /sdcard/a.jpg it shows a.jpg.
				int index = selectedImagePath.lastIndexOf("/");
				
				// On a slot's first pick its tag is still null, so there is no earlier path of
				// that slot to drop.
				uploadedFileNames.remove(mChooseFileNameView1.getTag());
				mChooseFileNameView1.setTag(selectedImagePath);
				mChooseFileNameView1.setText(selectedImagePath.substring(index + 1));
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_2) {
	    		// Slots 2 to 6 repeat the slot 1 steps, each with its own file-name view as the
	    		// holder of that slot's current path.
	    		Uri selectedImageUri = intent.getData();
				    		
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				int index = selectedImagePath.lastIndexOf("/");
				
				uploadedFileNames.remove(mChooseFileNameView2.getTag());
				mChooseFileNameView2.setTag(selectedImagePath);
				mChooseFileNameView2.setText(selectedImagePath.substring(index + 1));
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_3) {
	    		Uri selectedImageUri = intent.getData();
				    		
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				int index = selectedImagePath.lastIndexOf("/");
				
				uploadedFileNames.remove(mChooseFileNameView3.getTag());
				mChooseFileNameView3.setTag(selectedImagePath);
				mChooseFileNameView3.setText(selectedImagePath.substring(index + 1));
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_4) {
	    		Uri selectedImageUri = intent.getData();
				    		
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				int index = selectedImagePath.lastIndexOf("/");
				
				uploadedFileNames.remove(mChooseFileNameView4.getTag());
				mChooseFileNameView4.setTag(selectedImagePath);
				mChooseFileNameView4.setText(selectedImagePath.substring(index + 1));
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_5) {
	    		Uri selectedImageUri = intent.getData();
				    		
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				int index = selectedImagePath.lastIndexOf("/");
				
				uploadedFileNames.remove(mChooseFileNameView5.getTag());
				mChooseFileNameView5.setTag(selectedImagePath);
				mChooseFileNameView5.setText(selectedImagePath.substring(index + 1));
	    	}else if(requestCode == INTENT_CODE_SELECT_PICTURE_6) {
	    		Uri selectedImageUri = intent.getData();
				    		
				String selectedImagePath = getPath(selectedImageUri);
				
				uploadedFileNames.add(selectedImagePath);
				
				int index = selectedImagePath.lastIndexOf("/");
				
				uploadedFileNames.remove(mChooseFileNameView6.getTag());
				mChooseFileNameView6.setTag(selectedImagePath);
				mChooseFileNameView6.setText(selectedImagePath.substring(index + 1));
	    	}
	    }

	    // The superclass call comes after the handling above for every result, handled or not.
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Multipart boundary used both in the Content-Type header and between body parts; per the
	 * multipart format it must not appear inside any part's content.
	 */
	private static String HTTP_FIELD_BOUNDARY = "==================================";
	
	/**
	 * Runs on the AsyncTask's background thread and returns the server's JSON reply, or null when
	 * any step throws, including a non-JSON reply.
	 */
	public JSONObject submitReviewData(String url, String reviewText) {
		
		JSONObject mSubmitReviewJsonObject = null;
		
		// The list is created in onCreate, so the null branch only matters if this public method
		// is called before onCreate.
		if(uploadedFileNames != null) {
			int fileCount = uploadedFileNames.size();
			
			try {
				
				// With picked images the body is multipart with the review text and one file part
				// per path; with none it is a url-encoded form holding only the review.
				if(fileCount > 0) {
					HttpURLConnection connection = null;
					
					URL requestURL = new URL(url);
					
					connection = (HttpURLConnection) requestURL.openConnection();
					
					// Both timeouts use the global setting, so a stalled server throws, the catch
					// leaves the result null and the user gets the error dialog.
					connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		            
					connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					// Allow Inputs & Outputs
					connection.setDoOutput(true);
					// setDoOutput above makes the connection send a body; caching is off so the
					// reply always comes from the server.
					connection.setDoInput(true);
					connection.setUseCaches(false);

					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BusinessManagement.HTTP_FIELD_BOUNDARY);
					
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					
					// The text fields go first, one part each for review and submit, each framed
					// with the same boundary by the HttpUtil helper.
					dos.writeBytes(HttpUtil.getRequestParameter(HTTP_FIELD_BOUNDARY, "review", reviewText));
					dos.writeBytes(HttpUtil.getRequestParameter(HTTP_FIELD_BOUNDARY, "submit", "submit"));
					
					for(int i=0; i<uploadedFileNames.size(); i++) {
						
						File sourceFile = new File(uploadedFileNames.get(i));
						
						dos.writeBytes("--" + HTTP_FIELD_BOUNDARY + "\r\n");
						// Every file is sent under the same array-style field name, with its
						// absolute path as the filename and a JPEG content type whatever the
						// picked format.
						dos.writeBytes("Content-Disposition: form-data; name=\"reviewimage[]\"; filename=\"" + sourceFile.getAbsoluteFile() + "\";\r\n");
						dos.writeBytes("Content-Type: image/jpeg\r\n");
					    dos.writeBytes("\r\n");

					    FileInputStream fileInputStream = new FileInputStream(sourceFile);
					      
					    // Chunks are sized from available(), capped at 1 MiB; a 2.5 MiB file whose
					    // stream reports its full size is read as 1 MiB, 1 MiB and then 0.5 MiB.
					    int	bytesAvailable = fileInputStream.available();
					    int	maxBufferSize = 1024 * 1024;
					    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					      //write file
					    byte[] buffer = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						// The loop ends when read returns 0 or -1, which happens once available()
						// reports nothing left and the chunk size drops to 0.
						while (bytesRead > 0){
							dos.write(buffer, 0, bufferSize);
							
							bytesAvailable = fileInputStream.available();
							
							bufferSize = Math.min(bytesAvailable, maxBufferSize);

							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
						//end file
						dos.writeBytes("\r\n");
						
						// The CRLF written before closing the stream ends this part's data so the
						// next boundary starts on its own line.
						fileInputStream.close();
					}
					
					// The boundary followed by "--" marks the end of the multipart body.
					dos.writeBytes("--" + HTTP_FIELD_BOUNDARY + "--\r\n" );
					dos.writeBytes("\r\n");
					
					dos.flush();
					dos.close();
					
					// Only a 200 reply is parsed; any other status leaves the result null, which
					// onPostExecute reports to the user as an error.
					if(HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
						
						// Get the response
					    String response = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
					    
					    mSubmitReviewJsonObject = new JSONObject(response);
					}
				}else {
					// The review is encoded the same way as the URL parameters, spaces as %20, and
					// sent as the only form field.
					String finalurl = String.format("review=%s", 
							URLEncoder.encode(reviewText, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
					
					URL mUrl = new URL(url);
					
					HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
					
					connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		            
					connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					
					connection.setDoOutput(true);

					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					
					connection.setRequestMethod("POST");
					
					OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
					
					osw.write(finalurl);
					
					osw.flush();
					
					osw.close();
					
					// Unlike the multipart branch, the status code is not checked here; an error
					// status makes getInputStream throw and the result stays null.
					String response = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
					
					mSubmitReviewJsonObject = new JSONObject(response);
				}
				
			}catch(Exception ex) {
				
			}
		}else {
			// Same form post as the no-image branch above.
			try {
				
				String finalurl = String.format("review=%s", 
						URLEncoder.encode(reviewText, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
				
				URL mUrl = new URL(url);
				
				HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
				
				connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            
				connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				
				connection.setDoOutput(true);

				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
				connection.setRequestMethod("POST");
				
				OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
				
				osw.write(finalurl);
				
				osw.flush();
				
				osw.close();
				
				String response = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				
				mSubmitReviewJsonObject = new JSONObject(response);
				
			}catch(Exception ex) {
			}
		}
		return mSubmitReviewJsonObject;
	}

	
	/**
	 * Touches that no view consumes reach the gesture detector, so a fling on an empty area can
	 * close the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		

		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Returning false on down makes the detector's onTouchEvent report the down as unhandled, so
	 * views passed through onTouch keep their normal click handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A fling with more than 250 pixels of vertical travel is ignored. Of the remaining
		// directions only left to right acts: starting at x 50 and ending at x 200 is 150 pixels,
		// above 120, and with horizontal speed above 100 the screen closes.
		try {
			// Up is -ve and Down is +ve
			if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
			
			float x1 = e1.getX();
			float y1 = e1.getY();
			
			float x2 = e2.getX();
			float y2 = e2.getY();
			
			// right to left swipe
			if((x1 - x2) > 120 && Math.abs(velocityX) > 100) {
				
			}
			// left to right swipe closes the screen
			else if (x2 - x1 > 120 && Math.abs(velocityX) > 100)
			{
				// Returning true marks the fling as handled; the other branches do nothing and
				// fall through to false.
				this.finish();
				return true;
			}
			else if (y1 - y2 > 120 && Math.abs(velocityX) > 100)
			{
				
			}
			else if (y2 - y1 > 120 && Math.abs(velocityX) > 100)
			{
				
			}

		} catch (Exception e) {

		} 
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
	 * The back key finishes the activity directly and returns true so the default back handling
	 * does not also run.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
			finish();
	    	return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Shared by the add-another, back, sign-in and submit buttons so a fling that starts on them
	 * is still detected.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Runs submitReviewData off the main thread and shows its outcome on the main thread; each
	 * submit creates a new task since an AsyncTask runs only once.
	 */
	private class mReviewSubmitTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject mSubmitReviewJsonObject = null;
						
			// params[0] is the query URL and params[1] the review text, in the order the submit
			// handler passes them.
			mSubmitReviewJsonObject = submitReviewData(params[0], params[1]);
			
			return mSubmitReviewJsonObject;
			
		}

        /**
         * Expects a reply with a status string and a result array whose first entry is the message
         * to show; missing keys throw, the catch skips the dialogs and only the progress bar is
         * hidden.
         */
        @Override
        protected void onPostExecute(JSONObject mSubmitReviewJsonObject) 
        {
        	try {
					
				// A null result means the request failed, so an error dialog is shown.
				if(mSubmitReviewJsonObject == null) {
					if(!BusinessManagement.this.isFinishing()) {
						AlertDialog builder = new AlertDialog.Builder(BusinessManagement.this).create();
						builder.setTitle("Review Error");
						builder.setMessage("Your review could not be submitted. Please try again.");
						builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
					mProgressbar.setVisibility(View.INVISIBLE);
					return;
				}
				
				String status = mSubmitReviewJsonObject.getString("status");
				
				JSONArray mExceptionArray = mSubmitReviewJsonObject.getJSONArray("result");
				
	        	// An error status shows the server's first message in an error dialog and keeps
	        	// the form open for another try.
	        	if(status.equalsIgnoreCase("error")) {
	        		if(!BusinessManagement.this.isFinishing()) {
	        			AlertDialog builder = new AlertDialog.Builder(BusinessManagement.this).create();
		                builder.setTitle("Review Error");
		                builder.setMessage(mExceptionArray.getString(0));
		                builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
		                		new DialogInterface.OnClickListener() {										
		                	public void onClick(DialogInterface dialog, int which) {
		                		dialog.dismiss();
		                	}
		                });
		                builder.show();
		        	}
	        		
	        	}else {
	        		// Any other status counts as success; the dialog's OK closes the screen.
	        		if(!BusinessManagement.this.isFinishing()) {
	        			AlertDialog builder = new AlertDialog.Builder(BusinessManagement.this).create();
		                builder.setTitle("Review Success");
		                builder.setMessage(mExceptionArray.getString(0));
		                builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
		                		new DialogInterface.OnClickListener() {										
		                	public void onClick(DialogInterface dialog, int which) {
		                		dialog.dismiss();
		                		finish();
		                	}
		                });
		                builder.show();
		                
		                // Hiding submit stops a second post of the same review while the success
		                // dialog is open.
		                mReviewSubmitButton.setVisibility(View.INVISIBLE);
	        		}
	        	}
	        	
	        	
				
			}catch(Exception ex) {
				
			}
						
			mProgressbar.setVisibility(View.INVISIBLE);
        }
	}
	
	LayoutInflater mSaverCouponInflater;
	
	ProgressBar mProgressbar;
	
	/**
	 * Asks the content resolver for the media file path column; when the provider has no such
	 * column or no row, the URI's own path is used, which may not be a readable file.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            int column_index = cursor
            .getColumnIndex(MediaStore.Images.Media.DATA);
            // The column index is -1 when the provider lacks the data column, and moveToFirst is
            // false for an empty result; either way path stays null.
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            // The cursor is closed on both branches once the path is read.
            cursor.close();
        }

        if(path == null) {
            path = uri.getPath();
        }

        return path;
    }
	
	/**
	 * Clickable piece of the verification sentence that toggles the checkbox, so tapping the text
	 * works like tapping the box.
	 */
	class MyClickableSpan extends ClickableSpan {

	    String clicked;

	    public MyClickableSpan(String clicked){
	        this.clicked = clicked;
	    }

	    @Override
	    public void onClick(View widget) {
	    	// The terms phrase is excluded so tapping it does not change the checkbox.
	    	if (!(clicked.contains("terms and conditions"))) chkVerifyGeninue.setChecked(!chkVerifyGeninue.isChecked());
	    }

	    /**
	     * Overriding without calling super keeps the default link color and underline off, leaving
	     * the color to the foreground spans.
	     */
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setUnderlineText(false); // set to false to remove underline
	    }
	}
	
	/**
	 * Sizes the header logo to a fixed height in density pixels and a width that keeps the image's
	 * aspect ratio, using a baked-in resource when the company image names one, a remote load
	 * otherwise, and a per-location default when no company image is set.
	 */
	public void rebrandAppLogo()
	{
		try {
			
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
			
			DisplayMetrics dm = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(dm);
				
			// Height is the logo height setting times the screen density; 40 at density 2 gives 80
			// pixels.
			rl.height = (int)(MyGlobalApp.App_Logo_Height*dm.density);
				
			if(MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
				
				// A company image that is a key of the baked-in map is decoded from resources
				// right away; anything else is treated as an address for Glide.
				if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
					
					Bitmap mLogo = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					
					// Width scales the bitmap's width by the same factor as the height: a 300 by
					// 100 bitmap with height 40 and density 2 gets 300 times 40 times 2 divided by
					// 100, which is 240 pixels.
					rl.width = (int)(mLogo.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/mLogo.getHeight());
					
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE)); 
					
				}else {
					
					// Glide delivers the bitmap later on the main thread, so the callback sets the
					// image and recomputes both sizes itself; the layout params set below carry
					// only the height until then.
					Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							mSkickyLogoImageView.setImageBitmap(resource);
							
							RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
							
			                rl.width = (int)(resource.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/resource.getHeight());
			                
			                rl.height = (int)(MyGlobalApp.App_Logo_Height*dm.density);
			                	
							mSkickyLogoImageView.setLayoutParams(rl);	
						}
					});
				}
				
			}else {
				
				// With no company image, the default logo for the current search location is
				// decoded and sized by the same aspect-ratio rule.
				Bitmap mLogo = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				
				rl.width = (int)(mLogo.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/mLogo.getHeight());
				
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION)); 
			}
			
			// Reapplying the changed params makes the view relayout with the new size; any
			// exception, such as a missing map entry, is printed and the previous logo stays.
			mSkickyLogoImageView.setLayoutParams(rl);
		
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
