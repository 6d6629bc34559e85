package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import org.json.JSONObject;

import ixsatro.IxsaTro;

/**
 * Profile page of a single listing: reads the listing from the intent, binds the views,
 * wires up the sharing and navigation handlers, and logs the page view.
 */
public class ProfileActivity extends FragmentActivity  implements  View.OnTouchListener,
OnMapReadyCallback{

	boolean mShowInNetworkOption = false;

	
    private boolean mEnableGoogleAnalytics = false;
    private Tracker mTracker=null;
    Imprint myImprint = null;
    

	
	String myImprintWebSites = "";
	String myImprintEmailAddresses = "";
	ImprintElementList currentImprintElementList = null;
	RelativeLayout mRefineMenuLayout;
	private FirebaseAnalytics mFirebaseAnalytics;


	
	LinearLayout mDirectoryHeaderlayout;
	LinearLayout professionalmemberConatiner;
	TextView mProfessionalTitleView;
	LinearLayout msocialShareConatiner;

	TextView mSocialShareTitleView;
	ImageView mSocialEmailImage;
	ImageView mSocialFacebookImage;
	ImageView mSocialGoogleImage;
	ImageView mSocialTwitterImage;

	
	RelativeLayout mStickyHeaderLayout;
	ImageView mStickyHeaderSearch;
	ImageView mSkickyLogoImageView;
	ImageView mStickyDrawermenuToggle;
	private boolean mIsListAnimating = false;
	LinearLayout mMapviewFragmentContainer;
	HashMap <Marker, Integer> marker2ImprintMap;
	SparseArray<Marker> imprintIndexMarkerMap;
	    
	int loadingCategoryPageNumber = 0;
    
	private RelativeLayout mMultipleLocationLayout;
	private TextView mMultipleLocationText;
	private RelativeLayout mShowAllLayout;

	
	private ImageView mExpandCollapseImage;
	private ImageView mImprintLogoImage;
	private ImageView mImprintADImage, mImprintADImage2;
	private LinearLayout mImprintADContainer;
	private LinearLayout mImprintElementLayout;
	private LinearLayout mImprintElementContentLayout;
	private LinearLayout mImprintRecommendedLayout;
	LinearLayout mImprintAccessoryLayout, mImprintAccessoryLayout2;

	private ImageView mImprintProfilePageBannerImage;
	private LinearLayout mImprintPhotoContainer;
	private ArrayList<ImprintAccessory> mAccessoryList;
	
	int mMapcenterLatitudeE6;
	int mMapcenterLongitudeE6;
	
	ArrayList<ImprintADDeal> myImprintCoupons;

	private ListView mDrawerListView;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	public MenuDrawer mDrawer;

    AlertDialog	internetConnectionAlertDialog;
    SharedPreferences mAppPrefs;
    LayoutInflater mAppInflater;
    private Handler mAppDataHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppPrefs = this.getPreferences(Context.MODE_PRIVATE);
        
        mAppDataHandler = new Handler();
  
        mImprintRecommendedList =  new ArrayList<Imprint>();
        myImprintCoupons =  new ArrayList<ImprintADDeal>();
		
        mAccessoryList = new ArrayList<ImprintAccessory>();


		myImprintWebSites = "";
		myImprintEmailAddresses = "";

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle b = getIntent().getExtras();
		myImprint = Imprint.fromBundle(b);
		if (myImprint != null) {
			Bundle firebaseBundle = new Bundle();
			firebaseBundle.putString("business_name", myImprint.getName());
			mFirebaseAnalytics.logEvent("profile_views", firebaseBundle);

			if (myImprint.getPremiumLevel() > 0) {
				Bundle sponsoredBundle = new Bundle();
				sponsoredBundle.putString("business_name", myImprint.getName());
				sponsoredBundle.putString("sponsored_listing_clicks", "1");
				mFirebaseAnalytics.logEvent("sponsored_listing_clicks", sponsoredBundle);
			}

			currentImprintElementList = myImprint.getElementList();

			// Parse Profile data
			ArrayList<String> profileList = myImprint.getProfileList();
			// Each profile entry is expected as "Label: value"; entries with no colon are skipped,
			// and only the labels Web and Email (any case) are collected.
			if (profileList != null && profileList.size() > 0) {
				for (int i = 0; i < profileList.size(); i++) {
					String s = profileList.get(i);
					int t = s.indexOf(":");
					if (t >= 0) {
						String ss = s.substring(0, t).trim();
						if (ss.equalsIgnoreCase("Web") || ss.equalsIgnoreCase("Email")) {
							String st = s.substring(t + 1).trim();
							// A single trailing semicolon is dropped first so that the replace
							// below does not leave an empty last item; inner semicolons become " |
							// " separators.
							if (st.endsWith(";"))
								st = st.substring(0, st.length() - 1).trim();
							st = st.replaceAll(";", " | ");
							if (st != null && st.length() > 0) {
								if (ss.equalsIgnoreCase("Web")) {
									// Values are split on the pipe or on newlines. For example,
									// "a.com; b.com;" becomes "a.com | b.com" and then the items
									// "a.com" and "b.com".
									String sarray[] = st.split("[|\n]");

									for (int j = 0; j < sarray.length; j++) {
										// The HTML non-breaking space entity is turned into a
										// plain space before trimming, so an item that is only
										// "&nbsp;" ends up empty and is skipped.
										String s1 = sarray[j].replaceAll("&nbsp;", " ");
										s1 = s1.trim();
										// Each kept item is prefixed with "<br />", so the
										// accumulated string starts with a break. The email share
										// text relies on this, because it appends the string
										// directly after other lines.
										if (s1.length() > 0)
											myImprintWebSites = String.format("%s<br />%s", myImprintWebSites, s1);
									}
								} else if (ss.equalsIgnoreCase("Email")) {
									String sarray[] = st.split("[|\n]");
									for (int j = 0; j < sarray.length; j++) {
										String s1 = sarray[j].replaceAll("&nbsp;", " ");
										s1 = s1.trim();
										if (s1.length() > 0)
											myImprintEmailAddresses = String.format("%s<br />%s", myImprintEmailAddresses, s1);
									}
								}
							}
						}
					}
				}
			}
		}

		// This line reads from the extras bundle even when the listing could not be built from it.
		// A missing extras bundle fails here, not at the null check above.
		mDataRetrievedURL = b.getString("LoadingImprintCategoryList");
		
		// A missing key falls back to false. The catch keeps a bad extras bundle from stopping the
		// page, and leaves the default of false in place.
		try {
    		mShowInNetworkOption = b.getBoolean("showIn_network_directory_option", false);
    	}
    	catch (Exception ex) {
    		;
    	}
		
        // The drawer has to be attached and given its content view before any findViewById call
        // below, because every view looked up here lives inside activity_profile as hosted by the
        // drawer.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_profile);

    	if (Build.VERSION.SDK_INT > 9) {
    		// Network and disk calls are allowed on the main thread from here on for this
    		// activity's thread.
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
    		StrictMode.setThreadPolicy(policy); 
    	}	
    	
    	int id = IP_Methods.getResId(ProfileActivity.this, "string", "ga_trackingId");  
    	if (id > 0) {
	    	String ga_id = this.getApplication().getResources().getString(id);
	    	if (ga_id != null && ga_id.length() > 0) {
	    		// This placeholder tracking ID counts as "not configured". When it is present, no
	    		// tracker is fetched and every click handler skips the Analytics hit.
	    		if (ga_id.equalsIgnoreCase("UA-00000000-0")) {
	    			mEnableGoogleAnalytics = false;
	    		}
	    		else {
	    			// Tracking
	    	        mEnableGoogleAnalytics = true;
	    	        // mTracker is set only on this branch. Handlers check mEnableGoogleAnalytics
	    	        // before using it, so the two must change together.
	    	        mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);  
	    		}
	    	}
    	}
		
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        mProgressbar.setVisibility(ProgressBar.INVISIBLE);
        
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {

	    	@Override
	    	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	    		;
		    }

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				;
			}
	    });

        internetConnectionAlertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.NetworkConnectionRequired)
		.setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
		.setIcon(R.drawable.ic_bullet_key_permission)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.create();
   	
        
	    
	    
        showHintOnce = true;        
        address_text_colors = getResources().getIntArray(R.array.imprintAddressColors);
        phone_text_colors = getResources().getIntArray(R.array.imprintPhoneColors);

        mHintProfilePagePanel = (LinearLayout)findViewById(R.id.hint_profile_page_panel);
        mHintProfilePageTextView = (TextView)findViewById(R.id.hint_profile_page_textview);
        mHintProfilePageImageView = (ImageView )findViewById(R.id.hint_profile_page_close_button);
        
        mHintProfilePageTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        // The hint panel starts hidden. Tapping it posts the hide task to the handler rather than
        // running it inline.
        mHintProfilePageTextView.setText("Click on Navigation button (Car icon) to get Voice turn by turn navigation."	);
        mHintProfilePagePanel.setVisibility(LinearLayout.GONE);
        
        mHintProfilePagePanel.setOnClickListener( new View.OnClickListener() {
      	  
			@Override
			public void onClick(View v) {
				mAppDataHandler.post(mHideHintOnProfilePageTask);
			}
        });

        

        mRefineMenuLayout = (RelativeLayout)findViewById(R.id.refineMenuLayout);
		// An unparsable color string is ignored, and the layout keeps its default background.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0)
		{
			try{
			mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception e)
			{
				;
			}
		}
        
        // This empty listener makes the menu layout consume taps, so they do not reach the views
        // underneath.
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
      	  
			@Override
			public void onClick(View v) {
			}
      });
       

        mProfileTitleView = (TextView)findViewById(R.id.profiletitle_textview);
        mProfileTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        profilebackbutton = (ImageView) findViewById(R.id.profilebackbutton);
        profilebackbutton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		mProgressbar.setVisibility(ProgressBar.INVISIBLE);
        		finish();
        	}
        });
        mImprintTitle = (TextView)findViewById(R.id.imprint_element_title);
        mImprintTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mImprintVerifiedImage = (ImageView)findViewById(R.id.imprint_element_verified_image);
        mImprintSlogan = (TextView )findViewById(R.id.imprint_slogan);
        imprintClaimBusinessTextView = (TextView)findViewById(R.id.imprint_claim_textview);
        imprintClaimBusinessTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        imprintClaimBusinessTextView.setOnClickListener(new OnClickListener(){
		        public void onClick(View v){
		        Intent intent = new Intent(ProfileActivity.this, MainContainerActivity.class);
		      	intent.putExtra("DefaultFragmentMode", "Claim");
		      	// The claim flow gets the whole listing as a bundle. It assumes myImprint is
		      	// non-null, as most of this method does.
		      	intent.putExtra("ProfileCurrentImprint", myImprint.toBundle());
		        startActivity(intent);
		      	}
		      });
        imprintWebsiteImageView = (ImageView)findViewById(R.id.imprintWebsite);
		imprintEmailImageView = (ImageView)findViewById(R.id.imprintEmailAddress);
		
        
        imprintBusinessDescTextView = (TextView)findViewById(R.id.imprint_description_textview);
        imprintBusinessDescTextView.setTypeface(MyGlobalApp.mOpenSanstf);
        
		mImprintBusinessDailySpecialsContainer = (LinearLayout)findViewById(R.id.imprint_business_profile_daily_specials_container);
        mImprintBusinessHourtLayout = (LinearLayout)findViewById(R.id.imprint_business_profile_hour_layout);
        imprintHourTitleTextView = (TextView)findViewById(R.id.imprint_business_hour_title_Textview);
        imprintHourTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        imprintHourInfoTextView = (TextView)findViewById(R.id.imprint_business_hour_info_Textview);
        imprintHourInfoTextView.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mImprintWriteReviewLayout = (LinearLayout )findViewById(R.id.imprint_write_review_layout);
        imprintAverageRateImageView = (ImageView)findViewById(R.id.imprintAveragereviewImage);
        imprintWriteReviewTextView = (TextView)findViewById(R.id.imprintwriteReviewText);
        imprintWriteReviewTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        // Text colors depend on the listing's profile level only for this package name. The level
        // is clamped to 0..4 to stay inside the color array, so 7 uses index 4 and -1 uses index
        // 0.
        if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
            try {
                int profileLevel = myImprint.getProfileLevel();
                if (profileLevel < 0) profileLevel = 0;
                if (profileLevel > 4) profileLevel = 4;
                mImprintTitle.setTextColor(address_text_colors[profileLevel]);
                mImprintSlogan.setTextColor(address_text_colors[profileLevel]);
                imprintBusinessDescTextView.setTextColor(address_text_colors[profileLevel]);
                imprintHourTitleTextView.setTextColor(address_text_colors[profileLevel]);
                imprintHourInfoTextView.setTextColor(address_text_colors[profileLevel]);
                imprintWriteReviewTextView.setTextColor(address_text_colors[profileLevel]);
            }
            catch (Exception ex) {
                ;
            }
        }

		if (MyGlobalApp.mShowRateReviews) {
	        mImprintWriteReviewLayout.setVisibility(LinearLayout.VISIBLE);					
		}
		else {
	        mImprintWriteReviewLayout.setVisibility(LinearLayout.GONE);					
		}
		mImprintWriteReviewLayout.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View view4)
 			{
				// Reviews need a logged-in user (ID above 0) unless anonymous reviews are turned
				// on globally.
				if ((!MyGlobalApp.mAllowAnonymousReview) && (MyGlobalApp.mLoginGlobalUser.getUserID()<=0)) {
	 				
					// The dialog is skipped when the activity is finishing, since showing a dialog
					// on a finishing activity can fail.
					if (!ProfileActivity.this.isFinishing()) {
						AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this).create();
						alert.setMessage("User Account Required");
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								}
							}
						);
						alert.setButton(AlertDialog.BUTTON_POSITIVE, "Login", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						        Intent intent = new Intent(ProfileActivity.this, MainContainerActivity.class);
						     	intent.putExtra("DefaultFragmentMode", "Log In");
						     	
						     	// The login screen is started for a result with request code 7890.
						     	// Any result handling has to match this code.
						     	ProfileActivity.this.startActivityForResult(intent, 7890);
							}
						}
					);
					alert.show();
					}
				}
				else {
					Bundle firebaseBundle = new Bundle();
					firebaseBundle.putString("business_name", myImprint.getName());
					mFirebaseAnalytics.logEvent("ratings_views", firebaseBundle);

					Intent intent = new Intent(ProfileActivity.this, WriteAReviewActivity.class);
					Imprint currentImprint = myImprint;
					intent.putExtras(currentImprint.toBundle());
					startActivity(intent);
				}
 			}
        });

        // Directory Header Row
        mDirectoryHeaderlayout = (LinearLayout) findViewById(R.id.directoryHeaderContainer);
       	// The header container is cleared before rows are added, so the same header row is never
       	// added twice.
       	mDirectoryHeaderlayout.removeAllViews();
           
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  
       	if (MyGlobalApp.mShowCoveredDirectoryFeature) {

   		mDirectoryHeaderlayout.setVisibility(LinearLayout.VISIBLE);		


       	if (mShowInNetworkOption) {	// Show In Network
    		View rowView = mAppInflater.inflate(R.layout.directory_in_network_header_row, null);
    		// The row height is 36 dp converted to pixels. At a density of 2.0 that is 72 px.
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * displayMetrics.density));
    		
        	TextView directoryTitleView = (TextView)rowView.findViewById(R.id.directoryNetworkTitleView);
        	TextView directoryCategoryView = (TextView)rowView.findViewById(R.id.directoryNetworkCategoryView);
            directoryTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);
            // The title is the first city directory's name, or empty when the list is null or
            // empty.
            directoryTitleView.setText( (MyGlobalApp.mSearchCityDirectoryList!=null && MyGlobalApp.mSearchCityDirectoryList.size()>0) ? MyGlobalApp.mSearchCityDirectoryList.get(0).getName() : "");
            String innetworkLocation = MyGlobalApp.mSearchHomeLocationString;
            directoryCategoryView.setText(innetworkLocation);

            rowView.setLayoutParams(params);
		
            // Profile Level == 1 or 2 Add Top Image
        	// Add Top Banner
            if (1==myImprint.getProfileLevel() ||
        		2==myImprint.getProfileLevel() ) {
            	
	    		ImprintBannerList imprintPhotoList = myImprint.getPhotoImageList();
	    		if (imprintPhotoList!=null && imprintPhotoList.size()>0) {
	    			ImprintBanner imprintPhoto = imprintPhotoList.get(0);
	        		ImageView imprintPhotoImage=null;
		    		String left_imageurl = imprintPhoto.getImageUrl();
		    		imprintPhotoImage = new ImageView(ProfileActivity.this);
		    		BitmapManager.INSTANCE.loadBitmap(left_imageurl, imprintPhotoImage, displayMetrics.widthPixels, 0, true, null);
					imprintPhotoImage.setBackgroundResource(android.R.color.transparent);
					imprintPhotoImage.setContentDescription(imprintPhoto.getName());
					imprintPhotoImage.setAdjustViewBounds(true);
					
					mDirectoryHeaderlayout.addView(imprintPhotoImage);
	    		}
            }
            
            // The banner is added before the row, so it shows above it.
            mDirectoryHeaderlayout.addView(rowView);
       	}
       	
       	else {	// National Directory
    		View rowView = mAppInflater.inflate(R.layout.directory_national_header_row, null);
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * displayMetrics.density));
    		
        	TextView directoryTitleView = (TextView)rowView.findViewById(R.id.nationalTitleView);
        	TextView directoryCategoryView = (TextView)rowView.findViewById(R.id.nationalCategoryView);
            directoryTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setText(MyGlobalApp.mSearchHomeLocationString);

            rowView.setLayoutParams(params);
            
            mDirectoryHeaderlayout.addView(rowView);
       	}
       	}
       	else {
       		mDirectoryHeaderlayout.setVisibility(LinearLayout.GONE);
       	}
       
        
     /****************Google Map Code Start*****************/
        mMapviewFragmentContainer =(LinearLayout ) findViewById(R.id.mapviewFragmentContainer);
        // The map layout is inflated only for this package name. Both Error and Exception are
        // caught so that a failed map inflation leaves the page usable without a map.
        if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
        	mMapviewFragmentContainer.setVisibility(LinearLayout.VISIBLE);
          try {
 		   View mapViewContainer = mAppInflater.inflate(R.layout.fragment_googlemap, null);
 		   mMapviewFragmentContainer.addView(mapViewContainer);
        	}
        	catch (Error error){
        	}
           	catch (Exception Ex) {
        		Ex.printStackTrace();
        	}
        }
        else{
        	mMapviewFragmentContainer.setVisibility(LinearLayout.GONE);
	    	}
       
       // social share conatiner 
       professionalmemberConatiner =(LinearLayout ) findViewById(R.id.professionalmemberConatiner);
       mProfessionalTitleView = (TextView ) findViewById(R.id.professionalTitleView);
        msocialShareConatiner =(LinearLayout ) findViewById(R.id.socialShareConatiner);
       mSocialShareTitleView =(TextView ) findViewById (R.id.socialShare_title);
       mSocialEmailImage=(ImageView ) findViewById(R.id.socialshare_email_image);
       mSocialFacebookImage=(ImageView ) findViewById(R.id.socialshare_facebook_image);
       mSocialGoogleImage=(ImageView ) findViewById(R.id.socialshare_googleplus_image);
       mSocialTwitterImage=(ImageView ) findViewById(R.id.socialshare_twitter_image);
       // The member title and share handlers are set up only for this package name. Both
       // containers are hidden on every branch, so the handlers attach to views that are not
       // shown.
       if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
       mProfessionalTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
       if(1==myImprint.getProfileLevel()||
       		   2==myImprint.getProfileLevel())
       {
          if(1==myImprint.getProfileLevel()) {
        	  mProfessionalTitleView.setText("PRO-MEDIA MEMBER");
          }
          else
          {
        	  mProfessionalTitleView.setText("PROFESSIONAL MEMBER");
          }
         professionalmemberConatiner.setVisibility(LinearLayout.GONE); 
       }
       else
       {
         professionalmemberConatiner.setVisibility(LinearLayout.GONE);  
       }
        
      msocialShareConatiner.setVisibility(LinearLayout.GONE);
	        mSocialShareTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            mSocialEmailImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
      	            .setCategory("Button Category")
      	            .setAction("Click")
      	            .setLabel("Share via Email")
      	            .build());      
            		}
            		// Tracking ==========================================
            		
            		try {
		        		// Subject and body are built inside the try. Any failure hides the
		        		// progress bar and returns before the event is logged.
		        		String title = String.format("Check Out %s on CityListings", myImprint.getName());
		        		
		        		// This is the public profile link. Characters other than letters, digits,
		        		// spaces and (in the location) commas are stripped, ", " becomes ",", and
		        		// spaces become hyphens. For example, location "Austin, TX" becomes
		        		// "Austin,TX".
		        		String businessSEOURL = String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
		        																, 
		        															MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									        																.replaceAll(", ", ",")
									        																.replaceAll(" ", "-")
																				, myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
																												.replaceAll(" ", "-"));

		        		String text = myImprint.getName();
		        		String street = myImprint.getStreet();
		        		if (street==null) street = "";
		        		street = street.trim();
		        		String city_state_zip = myImprint.getCityStateZip();
		        		if (city_state_zip==null) city_state_zip = "";
		        		
		        		String addr = "";
		        		// When there is no street, the address is just city/state/zip; otherwise
		        		// ", city_state_zip" is added only when that part is not blank.
		        		if (street.length()==0) {
		        			addr = city_state_zip;		        			
		        		}
		        		else {
		        			addr = street;
		        			if (city_state_zip.trim().length()>0) {
		        				addr += ", " + city_state_zip;
		        			}
		        		}
	        			if (addr.trim().length()>0) {
	        				text += "<br>" + addr;
	        			}
		        		
		        		String phone = myImprint.getPhone();
		        		if (phone!=null && phone.length()>0) {
		        			text += "<br>" + phone;
		        		}

		        		// Emails and websites already start with "<br />", so they are appended
		        		// without an extra separator.
		        		if (myImprintEmailAddresses!=null && myImprintEmailAddresses.length()>0)
		        			text += myImprintEmailAddresses;  
		        		if (myImprintWebSites!=null && myImprintWebSites.length()>0) {
		        			text += myImprintWebSites;       								
		        		}
		        		
		        		text += "<br>" + businessSEOURL;
		        		
		        		text += "<br><br><br><br><br>Sent from CityListings Mobile Yellow Pages App";

						Bundle firebaseBundle = new Bundle();
						firebaseBundle.putString("business_name", myImprint.getName());
						firebaseBundle.putString("address", "");
						mFirebaseAnalytics.logEvent("email_clicks", firebaseBundle);
						
	        			// The recipient list is empty, so the user picks the recipient. The same
	        			// text also goes in "sms_body" for apps that read that key instead.
	        			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});    
	        			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
	        			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        			emailIntent.putExtra("sms_body", text); 
	        			// The type is text/html because the body uses <br> tags for line breaks.
	        			emailIntent.setType ("text/html");						        	        			
	        			startActivity(Intent.createChooser(emailIntent, ProfileActivity.this.getApplicationContext().getString(R.string.emailSend)));
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}
	        		
	        		// Log Event
	        		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                // These default to 0 when there is no listing, so the JSON entry can still
		                // be built.
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }
		                
            			// When a logger URL is set, the event is queued in the global list and
            			// handed to logDailyViewEvents. Otherwise it goes straight to
            			// LogEvent.log.
            			if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
	       	                 JSONObject viewLog = new JSONObject();
	    	                  viewLog.put("eventType", 7);
	    	                  // The event time is whole seconds: for example, 1700000000123 ms
	    	                  // becomes 1700000000.
	    	                  viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
	    	                  viewLog.put("ipAddress", android_id);
	    	                  viewLog.put("sectionID", sectionID);
	    	                  viewLog.put("data1", imprintID);
	    	                  viewLog.put("data2", 15);
	    	                  viewLog.put("data3", "Send Email");
	    	                  viewLog.put("status", 0);
	    	                  viewLog.put("view", 21);
	    	                  viewLog.put("appid", MyGlobalApp.APP_ID);
	    	                  viewLog.put("pubid", MyGlobalApp.PUB_ID);

	    	                  MyGlobalApp.Log_Event_List.put(viewLog);
	    	                  MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
            			}
            			else {
    		                // This branch reads myImprint directly without the null fallback
    		                // above. The surrounding catch absorbs any failure, so logging never
    		                // blocks the share.
    		                LogEvent.log(
    		    					MyGlobalApp.SearchServerURL, 
    		    					MyGlobalApp.DomainDeviceID, 
    		    					myImprint.getSectionID(),
    		    					7,
    		    					
    								"15",
    								Integer.toString(myImprint.getImprintID()),
    								"Send Email"
    								);
            			}
                    } catch (Exception ex) { 
                    	;
               }
               mProgressbar.setVisibility(ProgressBar.INVISIBLE);
               
	        	}
	        	
	        });
	        
            mSocialFacebookImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
            	            .setCategory("Button Category")
            	            .setAction("Click")
            	            .setLabel("Share via Facebook")
            	            .build());      
            		}
            		// Tracking ==========================================
	        		
            		String businessSEOURL = "";
            		try {
		        		
		        		// The profile link is URL-encoded as UTF-8, then "+" is replaced with
		        		// "%20", because URLEncoder encodes spaces as "+" and the link goes inside
		        		// a query parameter.
		        		businessSEOURL =
		        			String.format("http://facebook.com/sharer.php?t=%s",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
					    																, 
												    															MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
											                                                                        .replaceAll(", ", ",")
											                                                                        .replaceAll(" ", "-")
																												, myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
							                                                                                                .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
		            	
		        														 );
		        		// The built share URL is written to the error log level.
		        		Log.e("Face book Share", businessSEOURL);
		        		
	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}
	        		
            		// Log Event
            		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
		                    JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    // Unlike the email event, this share event records the share URL
		                    // itself as data3.
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
		                }
		                else {
				               LogEvent.log(
				    					MyGlobalApp.SearchServerURL, 
				    					MyGlobalApp.DomainDeviceID, 
				    					myImprint.getSectionID(),
				    					7,
				    					
				    					"16",
				    					Integer.toString(myImprint.getImprintID()),
				    					businessSEOURL
			    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            }

	    });
	        
            mSocialGoogleImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
            	            .setCategory("Button Category")
            	            .setAction("Click")
            	            .setLabel("Share via Google plus")
            	            .build());      
            		}
            		// Tracking ==========================================
	        		
            		String businessSEOURL = "";
	        		try {
		        		
		        		// The same encoded profile link is used as in the other share buttons.
		        		// Only the outer share URL differs.
		        		businessSEOURL =
		        			String.format("https://plus.google.com/share?url=%s",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
							                            													, 
							                            												MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									                                                                        .replaceAll(", ", ",")
									                                                                        .replaceAll(" ", "-")
											                                                                , myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
									                                                                                                .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
									
							);
		        		
	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}

            		// Log Event
                    try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
		                    JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
		                }
		                else {
					        LogEvent.log(
					    					MyGlobalApp.SearchServerURL, 
					    					MyGlobalApp.DomainDeviceID, 
					    					myImprint.getSectionID(),
					    					7,
					    					
					    					"16",
					    					Integer.toString(myImprint.getImprintID()),
					    					businessSEOURL
					    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
               
		        		
		        	}
		      });
	       
            mSocialTwitterImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
	            	        mTracker.send(new HitBuilders.EventBuilder()
	            	            .setCategory("Button Category")
	            	            .setAction("Click")
	            	            .setLabel("Share via Twitter")
	            	            .build());      
            		}
            		// Tracking ==========================================

            		String businessSEOURL = "";
	        		try {
		        		
		        		businessSEOURL =
		        			String.format("http://twitter.com/share?url=%s&text=",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
							                          													, 
							                          													MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									                                                                        .replaceAll(", ", ",")
									                                                                        .replaceAll(" ", "-")
													                                                        , myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
									                                                                                                        .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
								
							);

	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}

	        		// Log Event
	        		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
			                JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
                        }
		                else {
				               LogEvent.log(
				    					MyGlobalApp.SearchServerURL, 
				    					MyGlobalApp.DomainDeviceID, 
				    					myImprint.getSectionID(),
				    					7,
				    					
				    					"16",
				    					Integer.toString(myImprint.getImprintID()),
				    					businessSEOURL
			    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
	        	}
		      });
        }
        else{
        professionalmemberConatiner.setVisibility(LinearLayout.GONE);
        msocialShareConatiner.setVisibility(LinearLayout.GONE);
        }
        /****************Google Map Code End******************/
        
        // Accessory Row
        mImprintAccessoryLayout = (LinearLayout)findViewById(R.id.imprint_accessory_layout);
        mImprintAccessoryLayout2 = (LinearLayout)findViewById(R.id.imprint_accessory_layout2);
        
        
        mMultipleLocationLayout = (RelativeLayout)findViewById(R.id.multiple_location_layout);
        mMultipleLocationText = (TextView)findViewById(R.id.multiple_locations);
        mShowAllLayout = (RelativeLayout)findViewById(R.id.show_all_layout);
        mExpandCollapseImage = (ImageView)findViewById(R.id.expand_collapse_button);
        


        mImprintLogoImage = (ImageView)findViewById(R.id.imprint_logo_view);
        mImprintADImage = (ImageView)findViewById(R.id.imprint_ad_view);
        mImprintADImage2 = (ImageView)findViewById(R.id.imprint_ad_view2);
		mImprintADContainer = (LinearLayout)findViewById(R.id.imprint_AD_Container);
        mImprintProfilePageBannerImage = (ImageView)findViewById(R.id.imprint_profile_banner);
        
        mImprintPhotoContainer = (LinearLayout)findViewById(R.id.imprintPhotoContainer);

        mImprintElementLayout = (LinearLayout)findViewById(R.id.imprintElement_layout);
        mImprintElementContentLayout = (LinearLayout)findViewById(R.id.imprintElement_content_layout);
        mImprintRecommendedLayout = (LinearLayout)findViewById(R.id.imprint_recommended_layout);

        mImprintDetailLayout = (LinearLayout)findViewById(R.id.detail_imprint_layout);

        mProfiletScrollView = (ScrollView)findViewById(R.id.profileScrollView);

        mStickyHeaderLayout = (RelativeLayout)findViewById(R.id.StickyheaderLayout);

		if( MyGlobalApp.SETTING_HEADER_BG_COLOR!=null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length()>0)
		{
			try{
			mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}catch(Exception exp)
			{
				;
			}
		}
        mStickyHeaderSearch = (ImageView)findViewById(R.id.StickyimageViewSearch);
        mSkickyLogoImageView = (ImageView)findViewById(R.id.StickyimageViewLogo);
        
        mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
        	
      	  	public void onClick(View v) {
      	  		if (mEnableGoogleAnalytics) {
 	            	    mTracker.send(new HitBuilders.EventBuilder()
 		                .setCategory("Header Logo")
 		                .setAction("Click")
 		                .setLabel("")
 		                .build());      
      	  		}

          		mProgressbar.setVisibility(ProgressBar.INVISIBLE);
          		Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
          		// CLEAR_TOP returns to an existing main activity instance and finishes the
          		// activities above it, instead of stacking a new one.
          		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(intent);
      	  		
      	  	}
      	});
        

        mIsListAnimating = false;

        
        // The search icon in the sticky header has an empty handler, so a tap does nothing.
        mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
      	  
     		public void onClick(View v) {
    		}
      	});
        
        mStickyDrawermenuToggle = (ImageView)findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
        	
      	  
      	  	public void onClick(View v) {
      	  		mDrawer.openMenu();
            }
      	  
      	});


        int resId = 0;

    	// Overall Rating Value	
    	double rating = myImprint.getAverageRating();
    	String rating_text;
    	resId = R.drawable.star0;
    	// Ratings are bucketed to half stars with a ±0.1 window around whole values. For example,
    	// 3.05 shows star3, 3.5 shows star3_5, and 0 or less shows star0.
    	if (rating>0 && rating<0.9) {
    		resId = R.drawable.star0_5;
    	}		        		
    	else if (rating>=0.9 && rating<1.1) {
    		resId = R.drawable.star1;
    	}		        		
    	else if (rating>=1.1 && rating<1.9) {
    		resId = R.drawable.star1_5;
    	}		        		
    	else if (rating>=1.9 && rating<2.1) {
    		resId = R.drawable.star2;
    	}		        		
    	else if (rating>=2.1 && rating<2.9) {
    		resId = R.drawable.star2_5;
    	}		        		
    	else if (rating>=2.9 && rating<3.1) {
    		resId = R.drawable.star3;
    	}		        		
    	else if (rating>=3.1 && rating<3.9) {
    		resId = R.drawable.star3_5;
    	}		        		
    	else if (rating>=3.9 && rating<4.1) {
    		resId = R.drawable.star4;
    	}		        		
    	else if (rating>=4.1 && rating<4.9) {
    		resId = R.drawable.star4_5;
    	}		        		
    	else if (rating>=4.9) {
    		resId = R.drawable.star5;
    	}		        		

    	try { 
    		imprintAverageRateImageView.setImageResource(resId);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	catch (OutOfMemoryError e) {
    		System.gc();
    	}
    	

    	// rating_text is filled only for positive ratings and is not used later in this method.
    	if (rating>0) {
    		rating_text = String.format("Rating: %.1f / 5.0", rating);
    	}	        	
    
    	
    	// Center the map on the listing, or on the home location when it has no coordinates
	    if (!Double.isNaN(myImprint.getLat()) 
	    	&& !Double.isNaN(myImprint.getLng())) {
	        
	        // Degrees are stored as integer micro-degrees by truncation. For example, 30.2672
	        // becomes 30267200.
	        mMapcenterLatitudeE6 = (int)(myImprint.getLat()*1000000);
	        mMapcenterLongitudeE6 =  (int)(myImprint.getLng()*1000000);
	    }
	    else {
	    	// When the listing has no coordinates (NaN), the center falls back to the global home
	    	// search location.
	    	mMapcenterLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
	    	mMapcenterLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
	    }
        
     
        marker2ImprintMap = new HashMap<Marker, Integer>();
        imprintIndexMarkerMap = new SparseArray<Marker>();
        
        if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
            int profileLevel = myImprint.getProfileLevel();
            if (profileLevel < 0) profileLevel = 0;
            if (profileLevel > 4) profileLevel = 4;
            try {
            	int[] icolors = getResources().getIntArray(R.array.imprintLevelBgColors);
                // Levels below 1 use the color at index 3. Levels 1..4 use their own index. The
                // array must have at least five entries.
                if (profileLevel < 1) {
                	mImprintDetailLayout.setBackgroundColor(icolors[3]);																															
                }
                else {
                	mImprintDetailLayout.setBackgroundColor(icolors[profileLevel]);																															
                }
            }
            catch (Exception ex) {
                ;
            }
        }

        loadingCategoryPageNumber = 0;

		// The category search runs after the header and map fields are set. Its page counter is
		// reset to 0 just above.
		searchImprintCategoryList();

		// Portrait is forced after the layout is built. The fullscreen choice at the top was made
		// from the orientation at creation time.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Banner Bottom Panel
		mListingsBannerBottomPanel = (LinearLayout)findViewById(R.id.banner_bottom_panel_profile);
    	// A final local is needed so the anonymous listener can pass the activity to the ad
    	// helper.
    	final Activity a = this; 
    	mbannerBottomCloseButton = (ImageButton)findViewById(R.id.banner_bottom_close_button_profile);
        mbannerBottomCloseButton.setOnClickListener(new View.OnClickListener() {
  	      	public void onClick(View v) {
  	      		IxsaTro.hideBannerAnimation(a, mListingsBannerBottomPanel);
  	      	}
        });
 	  	// The popup ad views are registered with the ad helper, and this screen is marked active,
 	  	// before ads are fetched, so fetched ads can find their target views.
 	  	if (MyGlobalApp.mShowPopupBannerOnProfilepage) {
 		  	IxsaTro.setProfileActivity(this);
 		  	
 		  	ImageButton bannerBottomImageView;
	        bannerBottomImageView = (ImageButton)findViewById(R.id.banner_bottom_image_profile);
	        IxsaTro.setProfileImageButton(bannerBottomImageView);
 		  	
	        IxsaTro.setProfileBannerBottom(mListingsBannerBottomPanel);
 		  	
	        IxsaTro.setProfileCopyText((TextView)findViewById(R.id.banner_bottom_profile_copytext));
	        IxsaTro.setProfileHeadlineText((TextView)findViewById(R.id.banner_bottom_profile_headlinetext));
	        
	    	IxsaTro.setIsOnProfileScreen();
      		MyGlobalApp.retrievePopupAds();
		}

	    try {
            // Log Event
 	        String android_id = Secure.getString(this.getContentResolver(),
                Secure.ANDROID_ID);
 	        
   	              // The page-view event (type 8) is always queued and sent here, whether or not a
   	              // logger URL is set. Failures are ignored so logging cannot break the page.
   	              JSONObject viewLog = new JSONObject();
    	              viewLog.put("eventType", 8);
    	              viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
    	              viewLog.put("ipAddress", android_id);
    	              viewLog.put("sectionID", myImprint.getSectionID());
    	              viewLog.put("data1", myImprint.getImprintID());
    	              viewLog.put("data2", "");
    	              viewLog.put("data3", "");
    	              viewLog.put("status", 0);
    	              viewLog.put("view", 21);
    	              viewLog.put("appid", MyGlobalApp.APP_ID);
    	              viewLog.put("pubid", MyGlobalApp.PUB_ID);
    	              MyGlobalApp.Log_Event_List.put(viewLog);
    	              
    	              MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, this);

        } catch (Exception ex) { 
        	;
		}


	}
    

    int[] address_text_colors;
    int[] phone_text_colors;
    
    LinearLayout mImprintBusinessDailySpecialsContainer;
    LinearLayout mImprintBusinessHourtLayout;

    TextView mProfileTitleView;
    ImageView profilebackbutton;

    private TextView mImprintTitle;
    ImageView mImprintVerifiedImage;
    private TextView mImprintSlogan;
    TextView imprintClaimBusinessTextView;
    ImageView imprintWebsiteImageView;
    ImageView imprintEmailImageView;
    TextView imprintBusinessDescTextView;
    TextView imprintHourTitleTextView;
    TextView imprintHourInfoTextView;
    LinearLayout mImprintWriteReviewLayout;
    ImageView imprintAverageRateImageView;
    TextView imprintWriteReviewTextView;

    private LinearLayout mImprintDetailLayout;
    public ScrollView mProfiletScrollView;

    LinearLayout mListingsBannerBottomPanel;
    ImageButton mbannerBottomCloseButton;
    
    ProgressBar mProgressbar;
    
	/**
	 * This is reset to true in every onCreate, so the hint state does not survive the activity
	 * being recreated.
	 */
	boolean showHintOnce = true;
    LinearLayout mHintProfilePagePanel;
    TextView mHintProfilePageTextView;
    ImageView mHintProfilePageImageView;

    ArrayList<Imprint> mImprintRecommendedList = null; 

	String mDataRetrievedURL = null;

}
