package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;

import ixsatro.IxsaTro;

public class ListMapActivity extends FragmentActivity implements
	TouchableWrapper.UpdateMapAfterUserInterection, View.OnTouchListener, OnMapReadyCallback{

	private ListView imprintSearchListView;
	RelativeLayout mViewContainerLayout;
	LinearLayout mSearchContainerLayout;
	private Handler mAppDataHandler;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	
	ImprintBannerList mImprintBannerList;
	ArrayList<Imprint> mImprintList;
	ArrayList<ImprintADDeal> mImprintADBannerList;
	
	AlertDialog  internetConnectionAlertDialog;
	InfoPages_ViewFlipper imprintSearchViewFlipper;
	FragmentSearchInterface searchInterfaceFragment;
    ProgressBar mProgressbar;								
	LinearLayout mRefineSortSubMenuLayout;


	private boolean mEnableGoogleAnalytics = false;//change this flag to enable/disable Google Analytic tracking
	private  Tracker mTracker = null;//Google Analytic Tracker
	private boolean mIsTabletApp = false;//check if is tablet app or phone app


	ImageView mMapListflipButton;


	@Override
    protected void onStart() {
        super.onStart();


		if(mEnableGoogleAnalytics)
		{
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
    
	@Override
    protected void onResume() {
    	super.onResume();

		if(MyGlobalApp.mShowPopupBannerOnListpage)
		{
			IxsaTro.setIsOnListingScreen();
		}

		//LORBELIX
		if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
			LorbelixTracker lorbelix = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent lorbelixEvent = new LorbelixEvent("appview");
			lorbelixEvent.setEventProperty("view", "ListMapActivity");
			lorbelixEvent.setEventProperty("title", "List Map Activity");
			lorbelixEvent.setEventProperty("domain", "directory-app.example");
			lorbelixEvent.setEventProperty("version", "android");
			lorbelix.trackEvent(lorbelixEvent);
		}

    	mDrawerListViewArrayAdapter.notifyDataSetChanged();
		initilizeMap();

		rebrandAppLogo();
	     
    	// A pending first-tab update and a global refresh request both run a new search, and both
    	// clear the refresh flag first so one request triggers only one search. With neither set,
    	// only the banner is shown.
    	if (mIsFistTabResultNeedUpdate)
		{
			MyGlobalApp.mRefreshSearch = false;
			searchImprintResult();
			mIsFistTabResultNeedUpdate = false;
		}
		else if(MyGlobalApp.mRefreshSearch)
		{
			MyGlobalApp.mRefreshSearch = false;
			searchImprintResult();
		}
		else
		{
			ShowBannerCircularPost();
		}


		// Analytics failures are printed and ignored, so they never interrupt resuming the screen.
		try {

			Bundle selectContentParams = new Bundle();
			selectContentParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			selectContentParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ListMapActivity");

			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, selectContentParams);

			if(mEnableGoogleAnalytics)
			{
				mTracker.setScreenName("ListMapActivity");
				
				// Send a screen view.
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig){
		// Phones are locked to portrait. Tablets keep whatever orientation they are in.
		if(!mIsTabletApp){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// full screen in landscape only
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}

		super.onConfigurationChanged(newConfig);
	}


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// While the search screen is visible, Back hides the keyboard, steps the search
	    	// fragment back and returns to the result view without finishing.
	    	if(mSearchContainerLayout.getVisibility()==View.VISIBLE)//in search screen
			{
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	// getCurrentFocus() may return null when no view has focus.
		    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				searchInterfaceFragment.goBack();
		     	mSearchContainerLayout.setVisibility(View.INVISIBLE);
		     	mViewContainerLayout.setVisibility(View.VISIBLE);
		     	return true;
			}
	    	
	    	// When mode 1 is active, Back first switches the flipper to the other view, resets the
	    	// mode to 0 and restores the sort menu's visibility. It then finishes the activity
	    	// anyway.
	    	if(1==MyGlobalApp.mImprintViewModeType)
			{
				imprintSearchViewFlipper.showNext();
				MyGlobalApp.mImprintViewModeType = 0;
				mMapListflipButton.setImageResource(R.drawable.view_selector_list);
				 if(MyGlobalApp.mShowSortMenuOption)
				 		mRefineSortSubMenuLayout.setVisibility(View.VISIBLE);
				 else
				 		mRefineSortSubMenuLayout.setVisibility(View.GONE);
				MyGlobalApp.setImprintViewMode();
			}

	    	finish();
			return true;
			}
	    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    	  searchImprintResult();
		    }

		    return super.onKeyDown(keyCode, event);
		}
	   
    /** Get the current height of the status bar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. A resource ID of 0 means it was not found, and
        // the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    int mMaxTotalImprintCountInNetwork = 0;
    int currentPageNumber;
	boolean isRetrievingData;
	private boolean mIsFistTabResultNeedUpdate;
    
	final Runnable mImprintListFinishUpdateResults;

	/**
	 * Updates average ratings for the items from the given start index onward, then refreshes the
	 * list adapter on the UI thread so the new ratings appear.
	 */
	private class mModifyRateReviewTask extends AsyncTask<Integer, Void, Void> {//update imprint average rate and display in imprint list
    	int startIndex;
    	@Override
    	protected Void doInBackground(Integer... arg0) {
    		startIndex = arg0[0].intValue();
    		MyGlobalApp.modifyRateImprintList(mImprintList, startIndex);
    		return null;
    	}

    	@Override
        protected void onPostExecute(Void result){
    		islAdapter.notifyDataSetChanged();
    	}
    }


	/**
	 * Fetches search results on a background thread. With no connection, it shows the connection
	 * dialog (only if it is not already showing and the activity is not finishing), hides the
	 * progress bar, re-enables the list and returns without fetching.
	 */
	public void updateResponseSearchResultDataAsyn(final String reponseUrl, final String inNetworkURL){
		if ( !checkInternetConnection() )
        {
            try {
            	// Showing a dialog on a finishing activity can throw, so that case is skipped and
            	// any exception here is ignored.
            	if ( !internetConnectionAlertDialog.isShowing() && !isFinishing()) {
            		internetConnectionAlertDialog.show();
            	}
            	
            } catch (Exception e) {
            }
            
            mProgressbar.setVisibility(View.INVISIBLE);
            imprintSearchListView.setEnabled(true);
            return;
        }
		isRetrievingData = true;
		new Thread(){

			public void run(){
				try {
		    		//step 1: we may need  to redownload  previously downloaded results 
		    		if(inNetworkURL!=null && inNetworkURL.length()>0){
		    				getResponseSearchResultData(inNetworkURL);
		    				mMaxTotalImprintCountInNetwork = mImprintList.size();
		    		}
		    		
		    		//step 2: we always download another MyGlobalApp.MY_PAGE_SIZE results here 
		    		int seconditSearchStartIndex = mMaxTotalImprintCountInNetwork + currentPageNumber * MyGlobalApp.MY_PAGE_SIZE;
		    		if(currentPageNumber==0) {
						seconditSearchStartIndex = 0;
					}
		    		
		    		getResponseSearchResultData(reponseUrl);

					if(mImprintADBannerList!=null){
		    			mImprintADBannerList.clear();
		    		}
			    	
		    		//add Circular Post banner first
		    		mImprintADBannerList = new ArrayList<ImprintADDeal>();
		    		int numberOfCPBanner = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
					if(mImprintBannerList!=null){
							// A configured count of zero or less, or one above the number of
							// available banners, means every banner is used. Without a banner
							// list, no circular-post banners are added.
							if(numberOfCPBanner<=0 || numberOfCPBanner>mImprintBannerList.size())
								numberOfCPBanner = mImprintBannerList.size();
					}else
						numberOfCPBanner = 0;
					
							for(int i=0;i<numberOfCPBanner;i++){
								ImprintBanner imprintBanner = mImprintBannerList.get(i);
								// Banners with a positive ID are fetched by that ID. The others
								// are built locally from the banner's own name, size, image and
								// web link.
								if(imprintBanner.getBannerID()>0){
							 		
									getADBannerForID(imprintBanner.getBannerID());
								}
								else{
									ImprintADDeal tmpADDeal = new ImprintADDeal(imprintBanner.getName(), null, null, null, null, null, 
											imprintBanner.getBannerID(), -1, null, null, null, null, (int)imprintBanner.getWidth(), (int)imprintBanner.getHeight(), 
											imprintBanner.getImageUrl(), null, false, null, null, false, -1, -1, false, -1, -1,-1,-1, Double.NaN,Double.NaN, -1,"Go to URL", imprintBanner.getWebLink());
									mImprintADBannerList.add(tmpADDeal);
								}
							 }
					
					numberOfCPBanner = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
					if(mImprintBannerList!=null){
					 // The CMS banner count is the configured total minus the circular-post
					 // banners already available. It can be zero or negative when there are at
					 // least as many banners as configured.
					 numberOfCPBanner = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH-mImprintBannerList.size();
					}
					
		    		//add CMS type banner here
					if(MyGlobalApp.PUB_ID==MyGlobalApp.API_PUB_ID ||
						MyGlobalApp.API_PUB_ID == MyGlobalApp.OLD_CMS_PUB_ID){
					
					getADBannerFromCMS(numberOfCPBanner);//we have to reduce the number of CP banners from total number of banners to be downloaded			
				}
		    		
		    		// The rating task starts only after both result sets have been fetched, so it
		    		// sees the full list from the new page's start index.
		    		new mModifyRateReviewTask().execute(Integer.valueOf(seconditSearchStartIndex));
		    		
		    		// The finish callback is posted to the handler so the UI update runs on the
		    		// handler's thread and not on this worker thread.
		    		ListMapActivity.this.mAppDataHandler.post(mImprintListFinishUpdateResults);
				} catch (Exception e) { 
					// On any failure the progress bar is hidden, and the handler callback is not
					// posted.
					mProgressbar.setVisibility(View.INVISIBLE);
					
				}
			
			}
		}.start();
	}
}
