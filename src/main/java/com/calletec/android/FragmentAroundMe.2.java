package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

public class FragmentAroundMe extends Fragment {

	
		AlertDialog internetConnectionAlertDialog;
		private LinearLayout mBannerLayoutContainer;
		
		private boolean mEnableGoogleAnalytics = false; 
		private Tracker mTracker = null;
		
		private FirebaseAnalytics mFirebaseAnalytics;
		
		
		
		SharedPreferences mGlobalPrefs;
		LayoutInflater mGlobalInflater;
		
		
		LinearLayout subHeaderMenuView;
		private boolean mIsListAnimating= false;
		
		   
    	ArrayList<Imprint> mAdapterImprintList; // search result Data List  
    	ArrayList<Imprint> mImprintList;    // total Great Result Imprint List 
    	int mMaxTotalImprintCount;     // max result count
    	ArrayList<ImprintADDeal> mImprintADBannerList;
    


    	String mDataRetrievedURL;  // URL for getting data
    	int currentPageNumber;   // current page number
    	boolean isonlyOneTimeSearch;
    	
    	ProgressBar mProgressbar;
    	TextView mDataproviderTextview;
    	
    	

		LinearLayout mRefineMenuLayout;
		TextView mRefineTitleTextView;
	   	ImageView mAroundmeGobackButton;

	   	LinearLayout mAroundmeContainer;
	   	
	   	private ListView imprintSearchListView;

	   	TextView mAroundMeNOResulttextView;

	   	private Handler mGlobalDataHandler;
	   	

		final Runnable mDismissLocationRunnable;

		int mPrevScrolledImprintIndex = 0;
		int mSelectedImprintIndex = 0;
        
        private boolean mIsSearchListScrollable;
        
        int mScrollTopPosition;
        
        boolean isRetrievingData;
        
        AlertDialog mNoLocationAlert;
        
        InfoPages_ViewFlipper bannerViewFlipper; 
        private ImageView bannerImgView1;
        private ImageView bannerImgView2;
        private ImageView bannerImgView3;
		ImprintBannerList mImprintBannerList;



    @Override
    public View onCreateView(final LayoutInflater parentInflater, ViewGroup parent, Bundle savedInstanceState){
		
		
		View convertView = parentInflater.inflate(R.layout.aroundme, parent, false);
		
		
    	int resId = IP_Methods.getResId(getActivity(),"string", "ga_trackingId");

		if(resId > 0){
			String gaTrackingID = getActivity().getResources().getString(resId);
			
			// Tracking is turned on only for a non-empty ID that differs from the all-zero
			// placeholder.
			if(gaTrackingID != null && gaTrackingID.length() > 0 && !gaTrackingID.equalsIgnoreCase("UA-00000000-0")){
				// Obtain the shared Tracker instance.
				mEnableGoogleAnalytics = true;
	      		
	     	    mTracker = ((MyGlobalApp)getActivity().getApplication()).getTracker(
  		          MyGlobalApp.TrackerName.APP_TRACKER);
	     		
	     	 }
		}
		
    	
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    	
    	
		
		mGlobalPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		mGlobalInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	
		// prepare Alert dialog
       	internetConnectionAlertDialog = new AlertDialog.Builder(getActivity())
    	.setTitle(R.string.NetworkConnectionRequired)
    	.setMessage(getActivity().getString(R.string.EnsureWiFi))
    	.setIcon(R.drawable.ic_bullet_key_permission)
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}})
    	.create();
       	

		mNoLocationAlert = new AlertDialog.Builder(getActivity()).create();
		mNoLocationAlert.setMessage("Your location was not found. All distance-based features including this tab have been turned off. Please turn Location Services on!");
		
		// Dismissing by hand also cancels the pending auto-dismiss posted in onResume.
		mNoLocationAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   mGlobalDataHandler.removeCallbacks(mDismissLocationRunnable);
				   dialog.dismiss(); 
			   } 
			}); 
       	
		isonlyOneTimeSearch = false;
     	
		// Begin get Screen display size information
     	DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		
    	mImprintList = new ArrayList<Imprint>();
    	mAdapterImprintList = new ArrayList<Imprint>();
    	mImprintADBannerList = new ArrayList<ImprintADDeal>();

    	
    	
    	mProgressbar = (ProgressBar)convertView.findViewById(R.id.progressbar_large);
    	mProgressbar.setVisibility(View.INVISIBLE);
    	subHeaderMenuView =(LinearLayout)convertView.findViewById(R.id.aroundmeHeaderContainer);
        
    	mDataproviderTextview = (TextView)convertView.findViewById(R.id.dataprovider_textview);
       
       	// make sure it's showing the dataprovider bold font
       	mDataproviderTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
       

    	mBannerLayoutContainer = (LinearLayout) convertView.findViewById(R.id.banner_layout_container);
    	
    	mRefineMenuLayout =(LinearLayout)convertView.findViewById(R.id.refineMenuLayout);

    	// A colour string that Color.parseColor rejects leaves the layout's own background in
    	// place.
    	if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0){
			try{
				mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception ex){
			
			}
		}

    	// This empty click listener consumes taps on the refine menu so they do not reach the
    	// views beneath it.
    	mRefineMenuLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// do nothing. Not pass the ViewEvent
				
			} 	
		});

       	mAroundmeGobackButton = (ImageView) convertView.findViewById(R.id.aroundme_gobackButton);
       	mAroundmeGobackButton.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v)
			{ 
				mProgressbar.setVisibility(View.INVISIBLE);
				getActivity().finish(); 
			}
    		
    	});  

		mRefineTitleTextView = (TextView)convertView.findViewById(R.id.aroundmetitle_textview);
		mRefineTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mAroundmeContainer = (LinearLayout)convertView.findViewById(R.id.aroundme_container);
		mAroundMeNOResulttextView = (TextView)convertView.findViewById(R.id.aroundme_no_result);

		imprintSearchListView=(ListView)convertView.findViewById(R.id.imprintSearch_listView);
    	
	   	imprintSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	   	    private int priorFirst = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first onScroll call after the flag is cleared only arms it and returns, so
                // the initial layout pass does not hide the header or start a page load.
                if(!mIsSearchListScrollable){
                	mIsSearchListScrollable = true;
                	return;
                }
                // Nothing happens when no rows are visible or when every row already fits on
                // screen, since there is then nothing to scroll to or load.
                if (visibleItemCount < 1 || (visibleItemCount >= totalItemCount)) {
                    return;
                }
                try {
                	int itemHeight = 0;
                	try{
                		itemHeight = view.getChildAt(0).getTop();
	                }catch(Exception e){
                		itemHeight = 0;
                	}
                	
                	DisplayMetrics metrics = new DisplayMetrics();
                	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                	
                	// If the top row is pushed up by more than 10dp, the next row counts as the
                	// selected one; at density 2.0 the cutoff is a top of -20px.
                	if(itemHeight < (int)(-10 * metrics.density)){
                	
                		mSelectedImprintIndex = firstVisibleItem+1;
                	}else{
                		mSelectedImprintIndex = firstVisibleItem;
                	}
                
                	// With sticky head banners the header never hides; only the paging logic below
                	// runs.
                	if(!MyGlobalApp.mStickyHeadbanners){
                	
		                int currentFirstVisibleItem=getScroll();
		                int distant = currentFirstVisibleItem-mScrollTopPosition;

		                if(mSelectedImprintIndex > 0){
	                		// Any downward movement hides the header; mScrollTopPosition is reset
	                		// to the current offset so later distances are measured from here.
	                		if(distant > 0){
		   	                	mScrollTopPosition = currentFirstVisibleItem;
		   	                	// mIsListAnimating keeps a second hide or show from starting while
		   	                	// one is running; it is cleared only in onAnimationEnd, after the
		   	                	// visibility change.
		   	                	if(subHeaderMenuView.getVisibility() != View.GONE && !mIsListAnimating){
		   	                		mIsListAnimating = true;
	        		                Animation hide = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_bottom_top);
	        		                hide.setAnimationListener(new Animation.AnimationListener() {
	        		                    public void onAnimationEnd(Animation animation) {
	        		                        // The visibility change and the flag reset are posted
	        		                        // to the UI thread so they run in order after the
	        		                        // animation finishes.
	        		                        getActivity().runOnUiThread(new Runnable() {
	        		                            public void run() {
	        		                            	subHeaderMenuView.setVisibility(View.GONE);
	        		                                mIsListAnimating = false;
	        		                            }
	        		                        });
	        		                    }
									public void onAnimationRepeat(Animation arg0) {
	        		                    }
	        		                    public void onAnimationStart(Animation arg0) {
	        		                    }
        		                	});
        		                	subHeaderMenuView.startAnimation(hide);
		   	                    }

	        	                }else if(distant <= ((int)(-20 * metrics.density))) {
	        	                	mScrollTopPosition = currentFirstVisibleItem;
	                	
	        	                	if(subHeaderMenuView.getVisibility() != View.VISIBLE && !mIsListAnimating){
	        	                		mIsListAnimating = true;
	        	                		Animation show = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_top_bottom);
	        	                		show.setAnimationListener(new Animation.AnimationListener() {
	        	                            public void onAnimationEnd(Animation animation) {
	        	                                getActivity().runOnUiThread(new Runnable() {
	        	                            	
	        	                                    public void run() {
	        	                                    	subHeaderMenuView.setVisibility(View.VISIBLE);
	        	                                        mIsListAnimating = false;
	        	                                    }
	        	                                });
	        	                            }
										public void onAnimationRepeat(Animation arg0) {
	        	                            }
	        	                            public void onAnimationStart(Animation arg0) {
	        	                            }
	        	                		});
									
	        	                		subHeaderMenuView.startAnimation(show);
	        	                	}
                	
	        	                }
	        	          
		                }else{
		                	// At the top of the list the header is always brought back, whatever
		                	// the scroll distance.
		                	mScrollTopPosition = currentFirstVisibleItem;
		                	if(subHeaderMenuView.getVisibility() != View.VISIBLE){
		                		if(!mIsListAnimating){
	        	                		mIsListAnimating = true;
		                    	
	        	                		Animation show = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_top_bottom);
	        	                		show.setAnimationListener(new Animation.AnimationListener() {
	        	                            public void onAnimationEnd(Animation animation) {
	        	                                getActivity().runOnUiThread(new Runnable() {
	        	                                    public void run() {
	        	                                    	subHeaderMenuView.setVisibility(View.VISIBLE);
	        	                                        mIsListAnimating = false;
	        	                                    }
	        	                                });
	        	                            }
											public void onAnimationRepeat(Animation arg0) {
	        	                            }
	        	                            public void onAnimationStart(Animation arg0) {
	        	                            }
	        	                		});
									
	        	                		subHeaderMenuView.startAnimation(show);
		   	                    }
		                	}else{
		                		// When the header is already visible at the top, any animation
		                		// left on it is cleared so it does not slide out of place.
		                		subHeaderMenuView.clearAnimation();
		                	}
		                }
                	}
                	mPrevScrolledImprintIndex = mSelectedImprintIndex;
                                       

                    // More pages are requested only while the server-reported total exceeds what
                    // has been collected so far; once mImprintList reaches mMaxTotalImprintCount,
                    // scrolling to the end does nothing.
                    if (mMaxTotalImprintCount > mImprintList.size()) {
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        // lastItem is one past the last visible row; e.g. first 10, 5 visible, 15
                        // total gives 15 >= 15, so the end of the list is on screen.
                        if (lastItem >= totalItemCount) {
                            // priorFirst records the first visible row that last triggered a load,
                            // so repeated onScroll calls at the same position while the list sits
                            // at the bottom do not fetch the same next page twice.
                            if (priorFirst != firstVisibleItem) { // ONLY IF WE HAVEN'T DONE THIS ALREADY...
                               
                                // isRetrievingData is set true before the worker thread starts, so
                                // a second bottom-of-list scroll during a fetch is ignored;
                                // priorFirst is only updated when a load actually begins.
                                if (!isRetrievingData) { // IF WE'RE NOT CURRENTLY RETRIEVING DATA
                                	priorFirst = firstVisibleItem;
                                   
                                	
                                	mProgressbar.setVisibility(View.VISIBLE);
                                	String oldPageParameter = "&p=" + currentPageNumber;
                            	    // The page number is advanced before the URL rewrite so the
                            	    // old and new "&p=" fragments differ; replaceAll treats the
                            	    // old fragment as a regex and replaces every occurrence, and
                            	    // if the URL holds no "&p=<n>" the URL is left unchanged while
                            	    // the counter still advances.
                            	    currentPageNumber++;
                            	    String newPageParameter = "&p=" + currentPageNumber;
                           	        mDataRetrievedURL = mDataRetrievedURL.replaceAll(oldPageParameter, newPageParameter);

                            	    imprintSearchListView.setEnabled(false);
                       	            updateResponseSearchResultDataAsyn(mDataRetrievedURL);
                                }
                            }
                        }
                    }
                                      
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
		});
		

 
		/*

		 * Display a banner in circular sequence.
	        
		 */
    	if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
    	
    		// A banner position below 2 puts the flipper in the bottom stub, otherwise the top
    		// stub; each stub can be inflated only once.
    		if (MyGlobalApp.mShowBannerPosition < 2) {
    			ViewStub bottomStub = (ViewStub) convertView.findViewById(R.id.vsBannerViewFlipperBottom);
    			bannerViewFlipper = (InfoPages_ViewFlipper) bottomStub.inflate();
    		} else {
    			ViewStub topStub = (ViewStub) convertView.findViewById(R.id.vsBannerViewFlipperTop);
    			bannerViewFlipper = (InfoPages_ViewFlipper) topStub.inflate();
    		}
    		
    		bannerViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
    	
    		bannerImgView1 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView1);
    		bannerImgView2 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView2);
    		bannerImgView3 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView3);
		
        	// The flipper starts with zero height and stays collapsed until it is given a height.
        	RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
        	lp.height = 0;
        	bannerViewFlipper.setLayoutParams(lp);
		
        	bannerImgView1.setOnClickListener(new View.OnClickListener() {
        		@Override
            	public void onClick(View v) {
        			int position = 0;
        			try{
        				String strLocalBusiness = bannerImgView1.getTag(R.id.tag_banner_touch).toString();
                		// Banner tags look like "b" followed by an index; a tag without the
                		// prefix, or with a non-numeric rest, leaves the default slot index for
                		// this image.
                		if(strLocalBusiness.startsWith("b")){
                			position = Integer.parseInt(strLocalBusiness.substring(1));
                		}
                	}catch(NumberFormatException e){
                		position = 0;
                	}
        		
        			// The index picks the deal that is logged and then opened; it must be within
        			// mImprintADBannerList.
        			ImprintADDeal lm = mImprintADBannerList.get(position);
        		
            		try {
               	
            			
            			String device_id = Settings.Secure.getString(getActivity().getContentResolver(),
            				      Settings.Secure.ANDROID_ID);
            			
                		// Click logging failures are caught so the banner still hides and the deal
                		// still opens.
                		BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, 
            					lm.getCouponID(), 2, device_id, 					
            					MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID
            				);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	
            		// hide banner Flipper
            		if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {

            			HideBannerCircularPost();
            		}
            
            		MyGlobalApp.searchImprintBanner(lm, getActivity());
            	}
        	});

        	bannerImgView2.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		int position = 1;
        			try{
        				String strLocalBusiness = bannerImgView2.getTag(R.id.tag_banner_touch).toString();
                		if(strLocalBusiness.startsWith("b")){
                			position = Integer.parseInt(strLocalBusiness.substring(1));
                		}
                	}catch(NumberFormatException e){
                		position = 1;
                	}
            		
            		ImprintADDeal lm = mImprintADBannerList.get(position);
            		try{
               	
            			String device_id = Settings.Secure.getString(getActivity().getContentResolver(),
            				      Settings.Secure.ANDROID_ID);
 
            			BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, 
            					lm.getCouponID(), 2, device_id, 					
            					MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID
            				);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		// hide banner Flipper
            		if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {

            			HideBannerCircularPost();
            		}
            		MyGlobalApp.searchImprintBanner(lm, getActivity());
            	}
        	});
		
        	bannerImgView3.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		int position = 2;

        			try{
        				String strLocalBusiness = bannerImgView3.getTag(R.id.tag_banner_touch).toString();
                		if(strLocalBusiness.startsWith("b")){
                			position = Integer.parseInt(strLocalBusiness.substring(1));
                		}
                	}catch(NumberFormatException e){
                		position = 2;
                	}
             		
            		ImprintADDeal lm = mImprintADBannerList.get(position);
            		try {
                	
            			String device_id = Settings.Secure.getString(getActivity().getContentResolver(),
            				      Settings.Secure.ANDROID_ID);
            			
                		BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, 
            					lm.getCouponID(), 2, device_id, 					
            					MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID
            				);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	
            		// hide banner Flipper
            		if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {

            			HideBannerCircularPost();
            		}
            	
                	MyGlobalApp.searchImprintBanner(lm, getActivity());
                
            	}
        	});
		
    	}    	
		
    	if (!checkInternetConnection()) {
			try{
				if(!internetConnectionAlertDialog.isShowing() && !getActivity().isFinishing() ){
					internetConnectionAlertDialog.show();
				}
			}catch(Exception e){
			
			}
		}
    	

       	
        return convertView;
    }
    @Override
	public void onResume(){
		// When the no-location alert applies, it is shown and set to close by itself after 6000
		// ms, and no search is run.
		if(MyGlobalApp.mHasShownNoLocationAlert){
			if (!mNoLocationAlert.isShowing() && !getActivity().isFinishing() ) {
				mNoLocationAlert.show();
				mGlobalDataHandler.postDelayed(mDismissLocationRunnable, 6000);
			}
			
		}else{
			// The search runs only once per fragment instance, not on every resume.
			if(!isonlyOneTimeSearch){
				isonlyOneTimeSearch = true;
	            searchImprintResult();	    		
	    	}
		}

		try {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "AroundmeActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

			if(mEnableGoogleAnalytics){
				mTracker.setScreenName("AroundActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

   	 
		} catch (Exception e) {
			e.printStackTrace();
		} 
   	    super.onResume();	
	}
       
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
       	
	}
    /** When we return to this screen, this code will be hit */
	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
       	
	}
	
	public void updateResponseSearchResultDataAsyn(final String reponseUrl) {

		// Without a connection the load is abandoned before isRetrievingData is set, and the
		// spinner and list are restored so the user can scroll again.
		if (!checkInternetConnection()) {
			try{
				if(!internetConnectionAlertDialog.isShowing() && !getActivity().isFinishing() ){
					internetConnectionAlertDialog.show();
				}
			}catch(Exception e){
			
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
			imprintSearchListView.setEnabled(true);
			 
			return;
		}

		isRetrievingData = true;
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				// The offset is taken before the fetch, using the page number already advanced by
				// the scroll handler, and is passed to modifyRateImprintList with the updated
				// list.
				int indexOffsetPre = currentPageNumber * MyGlobalApp.MY_PAGE_SIZE;
				try {
						getResponseSearchResultData(reponseUrl);			
						
						if (mImprintADBannerList != null) {
							mImprintADBannerList.clear();
						}
						
						// A fresh list replaces the old one, so each fetch rebuilds the banner
						// deals from scratch.
						mImprintADBannerList = new ArrayList<ImprintADDeal>();
						
						int adBannerCount = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
						if (mImprintBannerList != null) {
							// A configured count of zero or less, or one larger than the available
							// banners, means use every banner; with no banner list no banners are
							// built.
							if (adBannerCount <= 0 || adBannerCount > mImprintBannerList.size()) {
								adBannerCount = mImprintBannerList.size();
							}
						} else {
							adBannerCount = 0;
						}
						
						for (int j = 0; j < adBannerCount; j++) {
							ImprintBanner banner = mImprintBannerList.get(j);
							// Banners with a positive ID are fetched by ID; the rest are built
							// locally from their own name, size, image and web link as a "Go to
							// URL" deal.
							if (banner.getBannerID() > 0) {
								getADBannerForID(banner.getBannerID());					
						
							} else {
								ImprintADDeal lm = new ImprintADDeal(banner.getName(), null, null, null, null, null,
										banner.getBannerID(), -1, null, null, null, null, (int) banner.getWidth(), (int) banner.getHeight(), banner.getImageUrl(), null, false, null,
										null, false, -1.0, -1, false, -1,
										-1, -1,-1, Double.NaN, Double.NaN, -1,
										"Go to URL", banner.getWebLink()); 
								mImprintADBannerList.add(lm);
							}
						}

					
						// The number of default banners still wanted is the configured count minus
						// the banners already listed, and it may be zero or negative.
						int adDefaultBannerCount = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
						if (mImprintBannerList != null) {
							adDefaultBannerCount -= mImprintBannerList.size(); 
						}
					
						
						if(MyGlobalApp.PUB_ID == MyGlobalApp.API_PUB_ID || MyGlobalApp.API_PUB_ID == MyGlobalApp.OLD_CMS_PUB_ID){
							getADBannerFromCMS(adDefaultBannerCount);	// retrieve banner for default
						}
										
						MyGlobalApp.modifyRateImprintList(mImprintList, indexOffsetPre);
						
						// The results are handed back through the handler so list updates happen
						// on the thread that owns the handler rather than on this worker thread.
						mGlobalDataHandler.post(mImprintListFinishUpdateResults);
					
				} catch (Exception e) {
					mProgressbar.setVisibility(View.INVISIBLE);
					
				} 
			}
		};

		thread.start();
	}
	
	
/* +++++++++++++++++++++++++ Runnable handler ++++++++++++++++++++++++++++++++++++ */
	 final Runnable mImprintListFinishUpdateResults;

}
