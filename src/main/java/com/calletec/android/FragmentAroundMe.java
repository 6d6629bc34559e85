/*
 * Shows businesses near the user in a list, together with rotating or stacked ad banners. onResume
 * calls searchImprintResult, which builds a search URL from MyGlobalApp settings.
 * updateResponseSearchResultDataAsyn then fetches it on a worker thread:
 * getResponseSearchResultData parses listings into mImprintList and banner records into
 * mImprintBannerList, and getADBannerForID and getADBannerFromCMS turn those records into ad deals
 * in mImprintADBannerList. Through mGlobalDataHandler the worker posts
 * mImprintListFinishUpdateResults, which on the handler's thread snapshots the deals into
 * mShownADBannerList, lays out the banners and gives the adapter a copy of the listings. Banners
 * appear either as adapter rows in a container or as three image views in a flipper that
 * mBannerUpdateResults advances every 4.5 s. Scrolling to the end requests the next page by
 * rewriting the URL's "&p=" value; isRetrievingData, currentPageNumber and dataAnnotationNumber
 * are the state these steps share.
 */
package com.calletec.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Fragment for the around-me search screen: its banner flipper, its imprint list
// and the runnables that refresh them.
public class FragmentAroundMe extends Fragment {
	//============================== Members =========================================
	public static FragmentAroundMe newInstance() {
		// Takes no arguments; the fragment reads its settings from MyGlobalApp statics when its
		// view is created and when it resumes, so no arguments bundle is needed.
		FragmentAroundMe fragment = new FragmentAroundMe();
		return fragment;
	}		
	
	/**
	 * Obtained in onCreateView and used to log the screen view in onResume, the search in
	 * searchImprintResult, and the call and web-link taps in the list adapter.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set to true only when a tracking id resource exists, is non-empty and is not the excluded
	 * default id. Every use of mTracker checks this flag first, because mTracker stays null
	 * whenever the flag is false.
	 */
	private boolean mEnableGoogleAnalytics = false;

	/**
	 * App-wide screen and event tracker, fetched from the Application only when
	 * mEnableGoogleAnalytics becomes true; otherwise it stays null.
	 */
	private Tracker mTracker = null;
	/**
	 * True from the start of a header show or hide animation until its onAnimationEnd runs, so a
	 * new animation is not started while one is already playing on subHeaderMenuView.
	 */
	private boolean mIsListAnimating = false;
	/**
	 * Row heights keyed by adapter position. getScroll records each row's height while it is the
	 * first visible row and adds up the stored heights of rows above the current one to estimate
	 * the list's pixel offset.
	 */
	private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();	
	final int OFFSET_Y_DELTA=20;

	/**
	 * Built once in onCreateView and reused. It is shown by onCreateView and
	 * updateResponseSearchResultDataAsyn when checkInternetConnection fails and it is not already
	 * showing.
	 */
	AlertDialog internetConnectionAlertDialog;

	/**
	 * Estimated scroll offset, in pixels, at the last header show or hide decision. onScroll
	 * compares it with getScroll to get the direction and distance scrolled since then.
	 */
	int mScrollTopPosition = 0;
	SharedPreferences mGlobalPrefs;

	/**
	 * A phone-button tap sets this to false. The next onScroll callback then only sets it back to
	 * true and returns, skipping header and paging work for that one callback.
	 */
	private boolean mIsSearchListScrollable = true;
	/**
	 * -1 means no row has been chosen yet. onScroll sets it to the row that is mostly visible at
	 * the top, and onItemClick sets it to the tapped row; page 0 of a new search resets it to -1.
	 */
	int mSelectedImprintIndex = -1;
	/**
	 * Copied from mSelectedImprintIndex after each scroll and passed to setSelection when the
	 * finish runnable rebuilds the adapter, so loading the next page keeps the list at the same
	 * row. Page 0 resets it to 0.
	 */
	int mPrevScrolledImprintIndex = 0;
	int mFlingElementListIndex = 0;

	/**
	 * System inflater used by getADBannerHight to inflate a banner row that is only measured and
	 * never attached.
	 */
	LayoutInflater mGlobalInflater;
	TextView mDataproviderTextview; 


	/**
	 * Holds the stacked banner rows used when banners are shown as a list, that is banner position
	 * 2 or higher with the top-banner option off.
	 */
	private LinearLayout mBannerLayoutContainer;
	/**
	 * Banner records parsed from the current search response. Each response clears or creates it,
	 * and the worker thread reads it to decide which ad deals to fetch.
	 */
	ImprintBannerList mImprintBannerList;
	String mBannerDataRetrievedURL;
	/**
	 * Ad deals built on the worker thread for the latest response. The worker replaces it with a
	 * new list on each fetch; the finish runnable copies it into mShownADBannerList on the
	 * handler's thread.
	 */
	ArrayList<ImprintADDeal> mImprintADBannerList;
	// banners currently on screen, read by the rotation and the banner taps
	ArrayList<ImprintADDeal> mShownADBannerList = new ArrayList<ImprintADDeal>();
	Imprint myBannerImprint;

	LinearLayout mRefineMenuLayout,subHeaderMenuView;
	TextView mRefineTitleTextView,mAroundMeNOResulttextView;
	ImageView mAroundmeGobackButton;
	ProgressBar mProgressbar;

	/**
	 * A new adapter is created for every finished fetch. It also serves as the ListView's
	 * item-click listener.
	 */
	ImprintSearchListAdapter islAdapter;
	//for default list to hold imprints
	ArrayList<Imprint> mImprintList;    // total Great Result Imprint List
	/**
	 * A copy of mImprintList given to the adapter, so the worker thread's later edits to
	 * mImprintList do not change the list the ListView is showing.
	 */
	ArrayList<Imprint> mAdapterImprintList; // search result Data List


	private ImageView bannerImgView1,bannerImgView2,bannerImgView3;
	/**
	 * Inflated from one of two ViewStubs only when banner position is below 2 or the top-banner
	 * option is on; otherwise it stays null. The finish runnable uses it under the same condition.
	 */
	InfoPages_ViewFlipper bannerViewFlipper;
	private ListView imprintSearchListView;
	/**
	 * The provider name is read only from page 0 of a response ("by" key), and an empty value
	 * hides the provider label. The URL keeps its "&p=N" page parameter, which the scroll listener
	 * rewrites for each next page.
	 */
	String mDataProviderName,mDataRetrievedURL;

	/**
	 * Shown by onResume when the app-wide no-location flag is set. mDismissLocationRunnable closes
	 * it after 6 s unless the user taps OK first.
	 */
	AlertDialog mNoLocationAlert;

	/**
	 * Running counter that assigns map annotation indexes. Listings with a known distance take
	 * one, and so do ad deals that have coordinates and a non-negative distance. Page 0 resets it
	 * to 0, and it is decremented when a merged duplicate listing gives its index back.
	 */
	int dataAnnotationNumber;
	/**
	 * 0 for the first page. The scroll listener increments it before each next-page request; the
	 * parser uses it to choose between replacing and appending, and the worker uses it to compute
	 * the rating offset.
	 */
	int currentPageNumber;   // current page number
	/**
	 * Total listing count reported by the server ("lct"). Paging continues only while this is
	 * larger than mImprintList.size(); an empty listing array sets it to the loaded size.
	 */
	int mMaxTotalImprintCount;     // max result count
	/**
	 * Set on the calling thread before the worker starts and cleared at the start of the finish
	 * runnable. While it is true, searchImprintResult returns at once and the scroll listener
	 * sends no page request.
	 */
	boolean isRetrievingData = false;

	/**
	 * Makes onResume start the search only once per created view; onCreateView clears it so a
	 * recreated view searches again.
	 */
	boolean isonlyOneTimeSearch = false;

	/**
	 * Index into mShownADBannerList of the banner the flipper currently shows. It is -1 until the
	 * finish runnable sets it to 0.
	 */
	int mBannerIndex = -1;
	LinearLayout mAroundmeContainer;
	/**
	 * mHeaderbannerheight is added to the top padding of row 0 so the first listing starts below
	 * the top banners; mMaxBannerHeight is the pixel height passed when loading flipper images.
	 */
	int mHeaderbannerheight =0,mMaxBannerHeight=0;


	/**
	 * Bound to the looper of the thread that constructs the fragment. The worker thread posts
	 * mImprintListFinishUpdateResults through it, and the banner runnables post and remove
	 * themselves through it.
	 */
	private Handler mGlobalDataHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Posted with a 6 s delay when the no-location alert is shown; the alert's OK button removes
	 * it so it does not run after a manual dismiss.
	 */
	final Runnable mDismissLocationRunnable = new Runnable() {
		@Override
		public void run() {	
			if(mNoLocationAlert.isShowing())
				mNoLocationAlert.dismiss();
		}

	};


    // posted every 4.5 s while more than one banner is available
	final Runnable mBannerUpdateResults = new Runnable() {
		// With two banners it moves back and forth between the first two flipper children. With
		// three it steps through the three children in a cycle. With more than three, before each
		// flip it loads banner mBannerIndex+2 into the child that will come after the next one, so
		// the three views are reused for the whole list.
		@SuppressLint("HandlerLeak")
		public void run() {		
			if((mShownADBannerList != null) && (mShownADBannerList.size() > 1))
			{
				// The size is read once per tick, so a new mShownADBannerList set by the finish
				// runnable takes effect on the next tick.
				int bannerListSize = mShownADBannerList.size();
				// With two banners only the first two children hold images, so the flipper must go
				// back with showPrevious instead of moving on to the empty third child.
				if((bannerListSize == 2) && (mBannerIndex > 0) )
				{

					bannerViewFlipper.showPrevious();
					mBannerIndex = 0;
				}
				else
				{
					if(bannerListSize > 3)
					{
						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						// Example with 5 banners: child 0 shows banner 0; displayIndex (0+2)%3 = 2
						// gets banner 2, then showNext shows child 1 (banner 1). On the next tick
						// child 0 gets banner 3 and the flipper moves to child 2 (banner 2).
						int displayIndex = (bannerViewFlipper.getDisplayedChild() + 2) % 3;
						int nextBannerIndex = (mBannerIndex+2) % bannerListSize;
						int  width = 0;
						int height;

						// Width stays 0 unless scale-to-fit is on, in which case the full screen
						// width in pixels is passed to loadBitmap.
						if(MyGlobalApp.mBannerImageScaleToFit == true)
						{
							width = metrics.widthPixels;						
						}
						
						height = mMaxBannerHeight;

						try
						{
							if(displayIndex == 0)
							{
								// The tag "bN" lets the image view's click handler find deal N in
								// mShownADBannerList after the view has been reused for another
								// banner.
								bannerImgView1.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mShownADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView1, width,height, true,null);
							}
							else if(displayIndex == 1)
							{
								bannerImgView2.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mShownADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView2, width, height, true,null);
							}
							else
							{
								bannerImgView3.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mShownADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView3, width, height, true,null);
							}
						}
						catch (Exception e)
						{
							// A failed image load only leaves the old picture in that view; the
							// flip and the rescheduling below still happen.
							e.printStackTrace();
						}
						catch (OutOfMemoryError ex)
						{
							// On out-of-memory the load for this tick is dropped after requesting
							// a garbage collection, and rotation continues.
							System.gc();
						}
					}
					bannerViewFlipper.showNext();
					mBannerIndex++;
					// Wraps to 0 after the last banner, e.g. with 5 banners index 4 becomes 0.
					mBannerIndex = mBannerIndex % bannerListSize;	
				}
				// The runnable reschedules itself. The chain stops only when
				// HideBannerCircularPost removes it, or when the shown list has one banner or none
				// at the start of a tick.
				mGlobalDataHandler.postDelayed(mBannerUpdateResults,4500);// Banner animation display 4500ms
			}		
		}
	};

/* +++++++++++++++++++++++++ Runnable handler ++++++++++++++++++++++++++++++++++++ */
	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		// Runs on the handler's thread after the worker finishes a fetch. It updates the provider
		// label, builds the banner area, rebuilds the list adapter, and shows either the list or
		// the no-result views.
		@SuppressLint("HandlerLeak")
		public void run() {	
			// Cleared first so the scroll listener can request another page even if this runnable
			// returns early because the fragment is detached.
			isRetrievingData = false;
			if(getActivity() == null)
				return;
			// A snapshot copy, so the rotation and the banner click handlers keep their indexes
			// when a later fetch clears and replaces mImprintADBannerList on the worker thread.
			mShownADBannerList = new ArrayList<ImprintADDeal>(mImprintADBannerList);
			if((mDataProviderName != null) && (mDataProviderName.length() > 0))
			{
				mDataproviderTextview.setVisibility(ViewGroup.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			}
			else
			{
			 	mDataproviderTextview.setVisibility(ViewGroup.GONE);
			}			
			// Both heights are recomputed below from the current deals, so banners from an earlier
			// page do not affect row padding.
			mHeaderbannerheight=0;
			mMaxBannerHeight =0;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Removes the stacked banner rows of the previous fetch so they do not pile up across
			// pages.
			mBannerLayoutContainer.removeAllViews();

			// List mode: each deal becomes an adapter row appended to the container, and its
			// measured height is added to mHeaderbannerheight. The adapter only creates rows here
			// and is never attached to a list view.
			if((MyGlobalApp.mShowBannerPosition >= 2)&&(!MyGlobalApp.mShowTopBannerHorizontalOrVertical))
			{
				SearchBannerListAdapter bannerListAdapter = new SearchBannerListAdapter(mImprintADBannerList);
				for (int i = 0; i < bannerListAdapter.getCount(); i++) {

					final ImprintADDeal cImprintADBanner = (ImprintADDeal) bannerListAdapter.getItem(i);
					mHeaderbannerheight +=getADBannerHight(cImprintADBanner);					  
					// Passing null as convertView makes getView inflate a new row for every deal.
					View listItem = bannerListAdapter.getView(i, null, mBannerLayoutContainer);
					listItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The click is logged through BannerEvent with the device's
								// ANDROID_ID. Any failure is only printed, so a logging error
								// still lets the deal open below.
								String android_id = Settings.Secure.getString(FragmentAroundMe.this.getActivity().getContentResolver(),
										Settings.Secure.ANDROID_ID);
								BannerEvent.logClick(MyGlobalApp.mDealSearchKey,
										MyGlobalApp.PUB_ID,
										cImprintADBanner.getCouponID(),
										2,
										android_id,
										MyGlobalApp.mLoginGlobalUser.getUserID(),
										MyGlobalApp.SEARCH_APP_ID);

							} catch (Exception e) {
								e.printStackTrace();
							}
							if((MyGlobalApp.mShowBannerPosition < 2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
							{
								HideBannerCircularPost();
							}
							// Opens the deal's target, using the tapped deal captured for this
							// row.
							MyGlobalApp.searchImprintBanner(cImprintADBanner, FragmentAroundMe.this.getActivity());
						}
					});						
					mBannerLayoutContainer.addView(listItem);
				}
			}
			else
			{
				// Flipper mode. The flipper holds three image views, and its height depends on the
				// aspect ratios of the deals.
				int height = 0;
				RelativeLayout.LayoutParams viewFlipParam = (RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
				// 60dp in pixels, e.g. 120 px at density 2.0.
				int defaultHeight60 =(int) (60 * metrics.density);		

				// Rotation restarts from the first banner after every fetch, so flipper child 0
				// and deal 0 line up again.
				mBannerIndex = 0;
				// Clears old bitmaps so a view whose slot has no deal in this fetch does not keep
				// showing a banner from the previous one.
				bannerImgView1.setImageBitmap(null);
				bannerImgView2.setImageBitmap(null);
				bannerImgView3.setImageBitmap(null);
				int width = 0;

				boolean isVerticalADIncluded = false;
				if((mImprintADBannerList != null)&&(mImprintADBannerList.size() > 0))
				{
					if(MyGlobalApp.mBannerImageScaleToFit == true)
					{
						width = metrics.widthPixels;					
					}

					for (int i=0;i<mImprintADBannerList.size();i++)
					{
						ImprintADDeal cImprintADDeal = mImprintADBannerList.get(i);
						// Deals without a positive width and height are skipped. For example, a
						// 640x100 deal on a 1080 px wide screen has ratio 6.4 and needs 168 px.
						if((cImprintADDeal.getWidth() > 0)&&(cImprintADDeal.getHeight() > 0))
						{
							double imageRatio = cImprintADDeal.getWidth() * 1.0 / cImprintADDeal.getHeight();
							height = (int) (metrics.widthPixels / imageRatio);

							// In this branch a position of 2 or more means the top banner is on. A
							// deal taller than it is wide then counts at one third of its
							// full-width height, e.g. 300x600 on 1080 px gives 2160 / 3 = 720 px.
							if((MyGlobalApp.mShowBannerPosition >= 2)&&(imageRatio < 1))
							{
								height = height / 3;
								isVerticalADIncluded = true;
							}

							if(height > mMaxBannerHeight)
								mMaxBannerHeight = height;					
						}
					}

					// Banner height is capped at 60dp unless a vertical banner is included
					height = defaultHeight60;
					// Example at density 2: with only wide deals the tallest is 168 px, so height
					// and mMaxBannerHeight become 120. If the 720 px vertical deal is included,
					// height becomes 720.
					if(mMaxBannerHeight < defaultHeight60)
						height = mMaxBannerHeight;

					if(isVerticalADIncluded == false)
					{
						mMaxBannerHeight = height;
					}
					else
					{
						height = mMaxBannerHeight;
					}

					// Only the top-banner layout reserves its height in row 0's padding; for the
					// bottom flipper mHeaderbannerheight stays 0.
					if(MyGlobalApp.mShowTopBannerHorizontalOrVertical == true)
					{
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = height;
					}


					// Fills at most the three flipper views with deals 0 to 2 and tags them b0 to
					// b2; later deals are loaded by the rotation runnable as it advances.
					for (int i=0;i<mImprintADBannerList.size();i++)
					{
						try
						{
							if(i == 0)
							{
								bannerImgView1.setTag(R.id.tag_banner_touch,"b0");
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView1, width, height, true,null);
							}
							else if(i == 1)
							{
								bannerImgView2.setTag(R.id.tag_banner_touch,"b1");
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView2, width, height, true,null);
							}
							else if(i == 2)
							{
								bannerImgView3.setTag(R.id.tag_banner_touch,"b2");
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(i).getCouponURL(), bannerImgView3, width, height, true,null);
							}
							else break;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						catch (OutOfMemoryError ex)
						{
							System.gc();
						}

					}

					// WRAP_CONTENT replaces the zero height set in onCreateView, which kept the
					// flipper hidden until deals were known.
					viewFlipParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					bannerViewFlipper.setLayoutParams(viewFlipParam);
					// Animations are removed before setDisplayedChild, so the jump back to child 0
					// is not animated; the chosen animations then apply only to later flips.
					bannerViewFlipper.setInAnimation(null);
					bannerViewFlipper.setOutAnimation(null);
					bannerViewFlipper.setDisplayedChild(mBannerIndex);

					// Option 2 fades, option 1 slides right, and any other value slides left.
					if(2 == MyGlobalApp.mShowBannerAnimationOption)
					{		
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.fade_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.fade_out));
					}
					else if(1 == MyGlobalApp.mShowBannerAnimationOption)
					{
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.slide_right_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.slide_right_out));
					}
					else
					{
						bannerViewFlipper.setInAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.slide_left_in));
						bannerViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(FragmentAroundMe.this.getActivity(), R.anim.slide_left_out));	

					}				
					// Starts rotation only when there is more than one deal; it first removes any
					// rotation already scheduled.
					ShowBannerCircularPost();
				}
				else
				{
					// With no deals, height is still 0 here, so the flipper is collapsed.
					viewFlipParam.height = height;
					bannerViewFlipper.setLayoutParams(viewFlipParam);
				}
			}

			// True when at least one listing has a logo. It is passed as the adapter's
			// isLogoBefore flag, which with mAlignIconSpaceBefore makes rows without a logo
			// reserve icon width so titles line up.
			boolean showIcon = false;
			if(MyGlobalApp.mShowIconInList == true)
			{
				for (Imprint imprint : mImprintList) {				

					if((imprint.getImageLogo() != null) && (imprint.getImageLogo().length() > 0))
					{
						showIcon = true;
						break;
					}
				}
			}

			mAdapterImprintList.clear();
			// The adapter gets its own copy, so later appends to mImprintList by the worker thread
			// do not change what the list shows until the next rebuild.
			mAdapterImprintList =  new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, showIcon);
			islAdapter.notifyDataSetChanged();
			// The adapter is also the item-click listener, so each new adapter replaces the click
			// handling together with the data.
			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.requestLayout();

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			// The list was disabled by searchImprintResult or the scroll listener when the fetch
			// began.
			imprintSearchListView.setEnabled(true);

			if(mImprintList.size() > 0)
			{
				imprintSearchListView.setVisibility(View.VISIBLE);
				mAroundMeNOResulttextView.setVisibility(View.GONE);
			}
			else
			{
				imprintSearchListView.setVisibility(View.GONE);
				mAroundMeNOResulttextView.setVisibility(View.VISIBLE);
			} 

			// Puts the list back on the row the user last scrolled to, so appending a page does
			// not jump back to the top.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);

			// The isFinishing check keeps the dialog from being shown on an activity that is
			// closing.
			if(((mImprintList == null) || (mImprintList.size() == 0))&& (!getActivity().isFinishing()))
			{
				AlertDialog searchFailedDialog = new AlertDialog.Builder(getActivity()).create();
				searchFailedDialog.setTitle(R.string.NoSearchResults);
				searchFailedDialog.setMessage(getActivity().getApplicationContext().getString(R.string.EnterKeywordName));
				searchFailedDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});

				searchFailedDialog.show();
			}

			// Hides the spinner that searchImprintResult or the scroll listener showed.
			mProgressbar.setVisibility(View.INVISIBLE);

		}		
	};

    /**
     * Inflates the layout, prepares analytics, dialogs, the scroll listener and, if configured,
     * the banner flipper. It does not start a search; onResume does that.
     */
    @Override
    public View onCreateView(final LayoutInflater parentInflater, ViewGroup parent, Bundle savedInstanceState){
		
		
		View convertView = parentInflater.inflate(R.layout.aroundme, parent, false);
		
		
    	// The tracking id is looked up by resource name at runtime, so a build without that string
    	// returns 0 and Google Analytics stays off.
    	int resId = IP_Methods.getResId(getActivity(),"string", "ga_trackingId");

		if(resId > 0){
			String gaTrackingID = getActivity().getResources().getString(resId);
			
			if(gaTrackingID != null && gaTrackingID.length() > 0 && !gaTrackingID.equalsIgnoreCase("UA-00000000-0")){
				// Obtain the shared Tracker instance.
				mEnableGoogleAnalytics = true;
	      		
	     	    mTracker = ((MyGlobalApp)getActivity().getApplication()).getTracker(
  		          MyGlobalApp.TrackerName.APP_TRACKER);
	     		
	     	 }
		}
		
    	
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    	
    	
		
		// Preferences private to the host activity.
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
       	

		// Built without a title; onResume shows it and schedules mDismissLocationRunnable.
		mNoLocationAlert = new AlertDialog.Builder(getActivity()).create();
		mNoLocationAlert.setMessage("Your location was not found. All distance-based features including this tab have been turned off. Please turn Location Services on!");
		
		mNoLocationAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   // Removing the pending auto-dismiss keeps it from running later against this
				   // alert.
				   mGlobalDataHandler.removeCallbacks(mDismissLocationRunnable);
				   dialog.dismiss(); 
			   } 
			}); 
       	
		// A new view must trigger its own first search in onResume.
		isonlyOneTimeSearch = false;
     	
		// Begin get Screen display size information
     	DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		
    	// Empty lists, not null, so the finish runnable and adapters can use them before the first
    	// response arrives.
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

    	// If the configured colour cannot be parsed, the exception is swallowed and the layout
    	// keeps its default background.
    	if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0){
			try{
				mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception ex){
			
			}
		}

    	mRefineMenuLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// do nothing. Not pass the ViewEvent
				
			} 	
		});

       	// The back control only hides the spinner and finishes the host activity; a fetch already
       	// running is not cancelled.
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
    	
	   	// Decides three things on each scroll: which row counts as selected, whether the header
	   	// slides out or back in, and whether the next page should be requested.
	   	imprintSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	   	    // First visible position at which the last page request was sent, so the request is
	   	    // not repeated while the list stays at its end. -1 before any request.
	   	    private int priorFirst = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!mIsSearchListScrollable){
                	mIsSearchListScrollable = true;
                	return;
                }
                // Nothing to do when there are no rows or every row fits on screen, because the
                // list cannot scroll then.
                if (visibleItemCount < 1 || (visibleItemCount >= totalItemCount)) {
                    return;
                }
                try {
                	int itemHeight = 0;
                	try{
                		// The first child's top is negative by the amount of that row hidden above
                		// the list; if there is no child it counts as 0.
                		itemHeight = view.getChildAt(0).getTop();
	                }catch(Exception e){
                		itemHeight = 0;
                	}
                	
                	DisplayMetrics metrics = new DisplayMetrics();
                	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                	
                	// Example at density 3: the threshold is -30 px, so a first row with top -45
                	// px counts as scrolled past and the next row is selected.
                	if(itemHeight < (int)(-10 * metrics.density)){
                	
                		mSelectedImprintIndex = firstVisibleItem+1;
                	}else{
                		mSelectedImprintIndex = firstVisibleItem;
                	}
                
                	// Sticky head banners keep the header on screen, so the show and hide logic
                	// runs only when that option is off.
                	if(!MyGlobalApp.mStickyHeadbanners){
                	
		                // Positive distant means the list moved down, away from the top, since the
		                // last decision.
		                int currentFirstVisibleItem=getScroll();
		                int distant = currentFirstVisibleItem-mScrollTopPosition;

		                // Below the first row, any downward scroll hides the header, and an upward
		                // scroll of at least 20dp (40 px at density 2) shows it again; smaller
		                // upward moves are ignored.
		                if(mSelectedImprintIndex > 0){
	                		if(distant > 0){
		   	                	mScrollTopPosition = currentFirstVisibleItem;
		   	                	if(subHeaderMenuView.getVisibility() != View.GONE && !mIsListAnimating){
		   	                		mIsListAnimating = true;
	        		                // The view is set to GONE only when the slide-out ends, so the
	        		                // header stays visible while it animates.
	        		                Animation hide = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_bottom_top);
	        		                hide.setAnimationListener(new Animation.AnimationListener() {
	        		                    public void onAnimationEnd(Animation animation) {
	        		                        // Visibility and the animating flag are updated
	        		                        // together in a runnable on the activity's UI thread.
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
	        	                	// Taking the offset here means the next show or hide decision
	        	                	// measures from this point.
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
		                	// At the first row the header is always brought back; if it is already
		                	// visible any running animation is cleared.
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
		                		subHeaderMenuView.clearAnimation();
		                	}
		                }
                	}
                	mPrevScrolledImprintIndex = mSelectedImprintIndex;
                                       

                    // Paging applies only while the server reports more listings than are loaded.
                    if (mMaxTotalImprintCount > mImprintList.size()) {
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        // Only when the last visible row reaches the end of the adapter.
                        if (lastItem >= totalItemCount) {
                            if (priorFirst != firstVisibleItem) { // ONLY IF WE HAVEN'T DONE THIS ALREADY...
                               
                                if (!isRetrievingData) { // IF WE'RE NOT CURRENTLY RETRIEVING DATA
                                	priorFirst = firstVisibleItem;
                                   
                                	
                                	mProgressbar.setVisibility(View.VISIBLE);
                                	// Example: while on page 0 the URL contains "&p=0"; the
                                	// counter becomes 1 and "&p=0" is replaced by "&p=1" before
                                	// the fetch.
                                	String oldPageParameter = "&p=" + currentPageNumber;
                            	    currentPageNumber++;
                            	    String newPageParameter = "&p=" + currentPageNumber;
                           	        mDataRetrievedURL = mDataRetrievedURL.replaceAll(oldPageParameter, newPageParameter);

                            	    // Disabled until the finish runnable turns it back on, so taps
                            	    // do not land on rows while the list is being rebuilt.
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
    	
    		// Position below 2 puts the flipper at the bottom; otherwise this block was entered
    		// because the top-banner option is on, so the top stub is used.
    		if (MyGlobalApp.mShowBannerPosition < 2) {
    			ViewStub bottomStub = (ViewStub) convertView.findViewById(R.id.vsBannerViewFlipperBottom);
    			bannerViewFlipper = (InfoPages_ViewFlipper) bottomStub.inflate();
    		} else {
    			ViewStub topStub = (ViewStub) convertView.findViewById(R.id.vsBannerViewFlipperTop);
    			bannerViewFlipper = (InfoPages_ViewFlipper) topStub.inflate();
    		}
    		
    		// Keeps drawing caches for animations, which the flipper's slide and fade transitions
    		// use.
    		bannerViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
    	
    		bannerImgView1 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView1);
    		bannerImgView2 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView2);
    		bannerImgView3 = (ImageView)bannerViewFlipper.findViewById(R.id.bannerImageView3);
		
        	RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
        	// Zero height hides the flipper until the finish runnable knows the deals and sets
        	// WRAP_CONTENT or keeps 0.
        	lp.height = 0;
        	bannerViewFlipper.setLayoutParams(lp);
		
        	// Reads the deal index from the "bN" tag the loaders set; if parsing fails, the view's
        	// own slot index 0 is used.
        	bannerImgView1.setOnClickListener(new View.OnClickListener() {
        		@Override
            	public void onClick(View v) {
        			int position = 0;
        			try{
        				String strLocalBusiness = bannerImgView1.getTag(R.id.tag_banner_touch).toString();
                		if(strLocalBusiness.startsWith("b")){
                			position = Integer.parseInt(strLocalBusiness.substring(1));
                		}
                	}catch(NumberFormatException e){
                		position = 0;
                	}
        		
        			// The index picks the deal that is logged and then opened; it must be within
        			// mShownADBannerList.
        			ImprintADDeal lm = mShownADBannerList.get(position);
        		
            		try {
               	
            			
            			// ANDROID_ID is sent as the device id in the click log.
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
            
            		// Opens the tapped deal using the host activity.
            		MyGlobalApp.searchImprintBanner(lm, getActivity());
            	}
        	});

        	// Same flow as the first banner view, with slot index 1 as the fallback when the tag
        	// cannot be parsed.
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
            		
            		ImprintADDeal lm = mShownADBannerList.get(position);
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
		
        	// Same flow as the first banner view, with slot index 2 as the fallback when the tag
        	// cannot be parsed.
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
             		
            		ImprintADDeal lm = mShownADBannerList.get(position);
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
		
    	// Warns when the device is offline as soon as the view is built; failures while showing
    	// the dialog are ignored.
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
    /**
     * When the app-wide no-location flag is set it shows the alert with a 6 s auto-dismiss and
     * does not search. Otherwise it runs the first search once for this view. Each resume then
     * logs a screen view.
     */
    @Override
	public void onResume(){
		if(MyGlobalApp.mHasShownNoLocationAlert){
			if (!mNoLocationAlert.isShowing() && !getActivity().isFinishing() ) {
				mNoLocationAlert.show();
				mGlobalDataHandler.postDelayed(mDismissLocationRunnable, 6000);
			}
			
		}else{
			// The flag makes later resumes, e.g. returning from a profile screen, keep the loaded
			// list instead of searching again.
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

			// mTracker is non-null only when this flag is true.
			if(mEnableGoogleAnalytics){
				mTracker.setScreenName("AroundActivity");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

   	 
		} catch (Exception e) {
			e.printStackTrace();
		} 
   	    super.onResume();	
	}
       
	/**
	 * Removing the rotation runnable stops the handler from flipping banners after the fragment is
	 * gone.
	 */
	@Override
	public void onDestroy(){
		HideBannerCircularPost();
		super.onDestroy();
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
	
	/**
	 * Starts a background fetch of one results page. If the device is offline it warns, hides the
	 * spinner, re-enables the list and returns without setting isRetrievingData, so a later scroll
	 * can try again.
	 */
	public void updateResponseSearchResultDataAsyn(final String reponseUrl) {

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

		// Set before the thread starts, so scroll callbacks that arrive while the thread starts up
		// already see a fetch in progress.
		isRetrievingData = true;
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				// Position in mImprintList where this page begins, read before parsing, e.g. page
				// 2 with a page size of 20 gives 40. Only entries from there on are updated by
				// modifyRateImprintList.
				int indexOffsetPre = currentPageNumber * MyGlobalApp.MY_PAGE_SIZE;
				try {
						// Fills mImprintBannerList and mImprintList for this page. Failures inside
						// are caught there, so the deal steps below still run.
						getResponseSearchResultData(reponseUrl);			
						
						// The old list is cleared and a new one is built; mShownADBannerList is a
						// separate copy and keeps its entries.
						if (mImprintADBannerList != null) {
							mImprintADBannerList.clear();
						}
						
						mImprintADBannerList = new ArrayList<ImprintADDeal>();
						
						// The setting caps how many feed banners become deals. Example: setting 3
						// with 5 banners gives 3, setting 0 or 7 gives all 5, and no banner list
						// gives 0.
						int adBannerCount = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
						if (mImprintBannerList != null) {
							if (adBannerCount <= 0 || adBannerCount > mImprintBannerList.size()) {
								adBannerCount = mImprintBannerList.size();
							}
						} else {
							adBannerCount = 0;
						}
						
						for (int j = 0; j < adBannerCount; j++) {
							ImprintBanner banner = mImprintBannerList.get(j);
							// A positive id means a managed ad that getADBannerForID fetches from
							// the server. Any other banner becomes a link deal built from its own
							// image, size and web link.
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

					
						// Slots left for default deals, e.g. setting 3 minus 1 feed banner leaves
						// 2. Zero or negative counts make getADBannerFromCMS return at once.
						int adDefaultBannerCount = MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH;
						if (mImprintBannerList != null) {
							adDefaultBannerCount -= mImprintBannerList.size(); 
						}
					
						
						if(MyGlobalApp.PUB_ID == MyGlobalApp.API_PUB_ID || MyGlobalApp.API_PUB_ID == MyGlobalApp.OLD_CMS_PUB_ID){
							getADBannerFromCMS(adDefaultBannerCount);	// retrieve banner for default
						}
										
						// Updates ratings only for the entries of this page, starting at the
						// offset computed before parsing.
						MyGlobalApp.modifyRateImprintList(mImprintList, indexOffsetPre);
						
						// Hands the results to the handler's thread, where the finish runnable
						// updates the views and clears isRetrievingData.
						mGlobalDataHandler.post(mImprintListFinishUpdateResults);
					
				} catch (Exception e) {
					mProgressbar.setVisibility(View.INVISIBLE);
					
				} 
			}
		};

		thread.start();
	}

	/**
	 * Downloads the nearby-business search result at the given URL, fills the banner and
	 * imprint lists from the JSON response and queues the matching view events.
	 */
	public void getResponseSearchResultData(String urlString)
	{
        try 
        {
            // Runs on the worker thread. On page 0 it replaces mImprintList; later pages append to
            // it.
            URL url = new URL(urlString);
        	
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();      
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);      
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            
            // The whole response body is read into a string in the app's charset before JSON
            // parsing.
            String inputBuffer = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

        	JSONObject mainObject = new JSONObject(inputBuffer);
        	int dataSectionID = 0;
        	// The section id is optional and defaults to 0; it is used only in the search log
        	// events.
        	if(mainObject.has("sec"))
        		dataSectionID = mainObject.getInt("sec");
        	
        	// org.json's isNull is true both for a missing key and for an explicit null, so
        	// results are parsed unless a "notfound" value is present.
        	if(mainObject.isNull("notfound"))
        	{
    			// "lct" is required; getInt throws if it is missing, and the outer catch then ends
    			// parsing with the lists as they were.
    			mMaxTotalImprintCount = mainObject.getInt("lct");
    			if(currentPageNumber == 0)
    			{
    				mDataProviderName = "";
    				if(mainObject.has("by"))
    					mDataProviderName = mainObject.getString("by");
    			}
    				
    			// Banners are replaced on every response, including later pages.
    			if (mImprintBannerList != null)
    				mImprintBannerList.clear();
    			else
    				mImprintBannerList = new ImprintBannerList();
            	// The JSON key for banners is read from a string resource, so it can differ per
            	// build.
            	String bannersInFeedName = getActivity().getApplicationContext().getString(R.string.bannerNameInFeed);
            	if(mainObject.has(bannersInFeedName))
            	{
        			JSONArray jbanners = mainObject.getJSONArray(bannersInFeedName);
        			for(int i = 0; i < jbanners.length(); i++)
					{
						JSONObject jBanner = jbanners.getJSONObject(i); 
						String name = null;
						if(jBanner.has("name"))
						{    					
							name = jBanner.getString("name");
							if(name != null)
								name = name.replaceAll("&nbsp;", " ").trim();
						}
    					int id = -1;
    					if(jBanner.has("id"))
    						id = jBanner.getInt("id");
						String imageUrl = null;
						// The name is URL-encoded with spaces turned from "+" into "%20" and
						// placed under the image server's /sys/ path, e.g. "a b.png" becomes
						// ".../sys/a%20b.png".
						if(jBanner.has("ban"))
						{
							imageUrl = 
									String.format(Locale.getDefault(), "%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
											URLEncoder.encode(jBanner.getString("ban"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
						// A banner without an image is skipped; none of its other fields are read.
						if(imageUrl == null || imageUrl.length() == 0)
							continue;
						double width = -1;
						if(jBanner.has("w"))
							width = jBanner.getDouble("w");
						double height = -1;
						if(jBanner.has("h"))
							height = jBanner.getDouble("h");
						
		    			String link = null;
    					if(jBanner.has("link"))
    					{    					
    						link = jBanner.getString("link");
    						// Links without an http or https scheme are treated as file names on
    						// the image server and encoded the same way as banner images.
    						if(!link.startsWith("http://") && !link.startsWith("https://"))
    	    					link = 
    	    					String.format(Locale.getDefault(), "%s/sys/%s", 
    	    							MyGlobalApp.SearchImageServerURL, 
    	    							URLEncoder.encode(link, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
    					}	
		    			String listingId = null;
    					if(jBanner.has("listingid"))
    						listingId = jBanner.getString("listingid");
    					
						ImprintBanner imprintBanner = new ImprintBanner(id, name, -1, imageUrl, width, height, link, listingId);
						mImprintBannerList.add(imprintBanner);
					
					}
            	}

            	// Updates the app-wide API publisher id. The worker's default-banner check and the
            	// logo host choice below read this value.
            	if(mainObject.has("pubid") && !mainObject.isNull("pubid"))
            	{
          		   	MyGlobalApp.API_PUB_ID = mainObject.getInt("pubid");
            	}
            	
    			if(currentPageNumber == 0)
    			{
    				// Page 0 starts a fresh list and resets the annotation counter and saved
    				// scroll positions; later pages keep and extend them.
    				if(mImprintList != null)
    					mImprintList.clear();	
    				mImprintList = new ArrayList<Imprint>();
    				dataAnnotationNumber = 0;
    				this.mSelectedImprintIndex = -1;
    				this.mPrevScrolledImprintIndex = 0;
    			}
    			try
    			{
    				// Search events are queued only when a logger endpoint is configured; errors
    				// in building them are ignored.
    				if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
    				{
    					//an empty result is always logged, a non-empty one only for the first page
    					boolean needLog = true;
    					// For example, page 0 with 12 results logs data3 = 1, page 2 with results
    					// logs nothing, and any page with 0 results logs data3 = 0.
    					int hasResults = 0;
    					if(mMaxTotalImprintCount > 0)
    					{
							hasResults = 1;
    						if(currentPageNumber > 0)
    							needLog = false;
    					}
    					
    					if(needLog)
    					{
    						String userID = Settings.Secure.getString(getActivity().getContentResolver(),
    	                            Settings.Secure.ANDROID_ID);
    					
    						JSONObject logger_Event = new JSONObject();
    	    	            logger_Event.put("eventType", 3);
    	    	            logger_Event.put("eventTime", System.currentTimeMillis()/1000);
    	    	            logger_Event.put("ipAddress", userID);
    	    	            logger_Event.put("sectionID", dataSectionID);
    	    	            logger_Event.put("data1", "findnearbybusinesses");
    	    	            logger_Event.put("data2", "");
    	    	            logger_Event.put("data3", hasResults);
    	    	            logger_Event.put("status", 0);
    	    	            logger_Event.put("view", 21);
    	    	            logger_Event.put("appid", MyGlobalApp.APP_ID);
    	    	            logger_Event.put("pubid", MyGlobalApp.PUB_ID);
    	    	            // Events are queued in the app-wide list and sent together by
    	    	            // logDailyViewEvents after parsing.
    	    	            MyGlobalApp.Log_Event_List.put(logger_Event);
    					}
    				}
    			}
    			catch (Exception e){}

    			if(mMaxTotalImprintCount > 0)
    			{
    				// getJSONArray throws when "l" is missing, which the outer catch turns into an
    				// early end of parsing.
    				JSONArray jlisting = mainObject.getJSONArray("l");
    				
    				// An empty page sets the total to the number already loaded, so the scroll
    				// listener's paging test fails and no further pages are requested.
    				if(jlisting == null || jlisting.length() == 0)
    					mMaxTotalImprintCount = mImprintList.size();
    				
    				//false while the previous listing carried a single-letter "h" value
    				boolean isFirstIdenticalImprint = true;
    				for(int i = 0; i < jlisting.length(); i++)
    				{
    					JSONObject jtempImprint = jlisting.getJSONObject(i); 
    					
						String name = jtempImprint.getString("n").replaceAll("&nbsp;", " ").trim();
		        		
						boolean isSubListing = false;
						String id = null;
						int geoIndex = -1;
		        		// Two listings in a row with the same name, ignoring case, are merged.
		        		// After a multi-letter or missing heading, a following single-letter
		        		// repeat is dropped. After a single-letter heading, the earlier entry is
		        		// removed and the new one kept. For example "Cafe"(h "Food") then "Cafe"(h
		        		// "F") keeps only the first, while "Cafe"(h "F") then "Cafe"(h "Food")
		        		// keeps only the second.
		        		if(mImprintList.size() > 0)
		        		{
		        			Imprint prevImprint = mImprintList.get(mImprintList.size()-1);
		        			if(prevImprint.getName().equalsIgnoreCase(name))
		        			{
		        				if(isFirstIdenticalImprint)
		        				{
		        					isSubListing = true;
		        				}
		        				else
		        				{
		        					//remove the previous imprint which has the same name
		        					geoIndex = prevImprint.getGeoLocationIndex(); 
		        					// A removed entry that held a map annotation index gives it
		        					// back, so the numbering stays continuous.
		        					if(geoIndex >=0)
		        						dataAnnotationNumber--;
		        					mImprintList.remove(mImprintList.size()-1);
		        				}
		        			}
		        		}
						
						// A one-character heading id marks a repeat entry; any longer id clears
						// that mark for the next listing.
						if(jtempImprint.has("h"))
						{
							id = jtempImprint.getString("h").replaceAll("&nbsp;", " ").trim();
							if(id.length() == 1)
							{
								if(isSubListing)
								{
									//a single-letter listing repeating the previous name is skipped
									isFirstIdenticalImprint = true;
									continue;
								}
								isFirstIdenticalImprint = false;
							}
							else
								isFirstIdenticalImprint = true;
						}
						
						boolean verified = false;
						// Only the exact string "1" counts as verified.
						if(jtempImprint.has("verified"))
						{
							String verifiedString = jtempImprint.getString("verified");
							if(verifiedString != null && verifiedString.equals("1"))
								verified = true;
						}
						
            			String listing_id = null;
            			if(jtempImprint.has("listingid"))
            				listing_id = jtempImprint.getString("listingid");
            			
						String headingIconURL = null;
            			if(jtempImprint.has("hi"))
            			{
            				int sworldHeadingIconID = jtempImprint.getInt("hi");
            				// Icons exist only for ids above 100000; Locale.US keeps the publisher
            				// and icon numbers in ASCII digits inside the path.
            				if(sworldHeadingIconID > 100000)
            				{
            					headingIconURL = 
            						String.format(Locale.US, "%s/sys/ld/%d/HEADINGS/%d.png", 
            								MyGlobalApp.SearchImageServerURL, 
            								MyGlobalApp.PUB_ID, 
            								sworldHeadingIconID);
            				}
            			}
            	
            			int expandedFieldsStartIDInFeed = -1;
            			if(jtempImprint.has("e"))
            				expandedFieldsStartIDInFeed = jtempImprint.getInt("e");
            			
            			int sectionID = 0;
            			if(jtempImprint.has("s"))
            				sectionID = jtempImprint.getInt("s");
            			
						int imprintID = 0;
            			if(jtempImprint.has("id"))
            				imprintID = jtempImprint.getInt("id");
			
            			boolean haveReviews = false;
            			if(jtempImprint.has("noreviews"))
						{
            				if(jtempImprint.getInt("noreviews")>0)
            					haveReviews = true;
						}
            			
						double distance = -1;
            	
        				if(jtempImprint.has("d"))	
        				{
        					String distanceString = jtempImprint.getString("d");
        					// Distances may end in "+", e.g. "25+" is read as 25 and then
        					// multiplied by the app's length factor.
        					if(distanceString.endsWith("+"))
        						distanceString = distanceString.substring(0, distanceString.length() - 1);
        					distance = Double.parseDouble(distanceString) * MyGlobalApp.mLengthFactor;
        				}
			
				        ImprintCouponList imprintCouponList = new ImprintCouponList();
						String logoURL = null;
						if(jtempImprint.has("logo"))
						{
							String logoFileName = jtempImprint.getString("logo");
							// A leading slash is removed so the joined "/sys/" path does not get a
							// double slash.
							if(logoFileName.startsWith("/"))
								logoFileName = logoFileName.substring(1);
							
							if(!logoFileName.startsWith("http://") && !logoFileName.startsWith("https://"))
								if(3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID) 
									//these publishers use their own profile image host
									logoURL = 
										String.format("http://www.profile-images.example/profileimages/%s", 
											URLEncoder.encode(logoFileName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								else
									logoURL = 
										String.format("%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
											URLEncoder.encode(logoFileName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));									
						}
						ArrayList<String> ImprintCouponImageURLList = new ArrayList<String>();
						if(jtempImprint.has("cpns"))//many
						{
							JSONArray jImprintCouponList = jtempImprint.getJSONArray("cpns"); 
							for(int j = 0; j < jImprintCouponList.length(); j++)
							{
								String couponURLString = jImprintCouponList.getString(j);
								if(couponURLString != null)
								{
									if(couponURLString.startsWith("http://") || couponURLString.startsWith("https://"))
										couponURLString = 
											URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									else
										couponURLString = String.format("%s/sys/%s", 
        									MyGlobalApp.SearchImageServerURL, 
        									URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
    			                	ImprintCouponImageURLList.add(couponURLString);
								}
							}
						}
						else if(jtempImprint.has("cpn"))//one
						{
							String couponURLString = jtempImprint.getString("cpn");
							if(couponURLString != null)
							{
								if(couponURLString.startsWith("http://") || couponURLString.startsWith("https://"))
									couponURLString = 
										URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								else
									couponURLString = String.format("%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
            								URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								ImprintCouponImageURLList.add(couponURLString);
							}
						}
						// Set when at least one coupon image URL was found under "cpns" or "cpn".
						boolean hasImprintCouponTag = false;
						if(ImprintCouponImageURLList.size() > 0)
							hasImprintCouponTag = true;

						ArrayList<String> menuImageURLList = null;
            			
						if(jtempImprint.has("menus"))//many
						{
							menuImageURLList = new ArrayList<String>();
							JSONArray jmenuImageURLList = jtempImprint.getJSONArray("menus"); 
							for(int j = 0; j < jmenuImageURLList.length(); j++)
							{
								String menuURLString = jmenuImageURLList.getString(j);
								if(menuURLString != null)
								{
									if(menuURLString.indexOf("http://") > -1 || menuURLString.indexOf("https://") > -1)
									{
										menuURLString = 
											URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									}
									else
									{
										menuURLString = String.format("%s/sys/%s", 
												MyGlobalApp.SearchImageServerURL, 
            									URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
									}
									menuImageURLList.add(menuURLString);
								}
							}
						}
						else if(jtempImprint.has("menu"))//one
						{
											
							String menuURLString = jtempImprint.getString("menu");
							if(menuURLString != null)
							{
								menuImageURLList = new ArrayList<String>();
								if(menuURLString.indexOf("http://") > -1 || menuURLString.indexOf("https://") > -1)
								{
									menuURLString = 
											URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								}
								else
								{
									menuURLString = String.format("%s/sys/%s", 
										MyGlobalApp.SearchImageServerURL, 
            							URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								}
								menuImageURLList.add(menuURLString);
							}
						}
						
			            String videoURL = null;
			            boolean isYouTubeVideo = false;
			            // A hosted video is a file under the image server's /sys/ path; a
			            // "youtube" value is only encoded and marked with isYouTubeVideo.
			            if(jtempImprint.has("video"))
						{
			            	videoURL = jtempImprint.getString("video");
			                videoURL = 
								String.format("%s/sys/%s", 
										MyGlobalApp.SearchImageServerURL,
										URLEncoder.encode(videoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
						else if(jtempImprint.has("youtube"))
						{
							isYouTubeVideo = true;
							videoURL = jtempImprint.getString("youtube");
							videoURL = 
    							URLEncoder.encode(videoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
						}
			            
						ArrayList<String> imprintAdURLList = null;
            			
						// Ad images come either from an "ads" array, or from a single "a" with an
						// optional "a2"; "a2" is read only inside the "a" branch.
						if(jtempImprint.has("ads"))//many
						{
							JSONArray jadarray = jtempImprint.getJSONArray("ads"); 
							imprintAdURLList = new ArrayList<String>();													
							for(int j = 0; j < jadarray.length(); j++)
							{
								String adImageURLString = jadarray.getString(j);
								if(adImageURLString != null)
								{
									if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
										adImageURLString = 
											URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									else
										adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
            			
           			                imprintAdURLList.add(adImageURLString);
								}
							}
						}
						else if(jtempImprint.has("a"))//one
						{
											
							String adImageURLString = jtempImprint.getString("a");
							if(adImageURLString != null)
							{
								imprintAdURLList = new ArrayList<String>();
								if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
									adImageURLString = 
										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								else
									adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                        
                        		imprintAdURLList.add(adImageURLString);
							}
                    		if(jtempImprint.has("a2"))
                    		{
                    			adImageURLString = jtempImprint.getString("a2");
                    			if(adImageURLString != null)
								{
                    				if(imprintAdURLList == null)
                    					imprintAdURLList = new ArrayList<String>();
                    				if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
                    					adImageURLString = 
                    						URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    				else
                    					adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                			
                					imprintAdURLList.add(adImageURLString);
								}
                			}
						}				
        
						String description = null;
						// Line breaks are converted to <br> and non-breaking space entities to
						// spaces, ready for HTML display.
						if(jtempImprint.has("desc"))
							description = jtempImprint.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
			    
						String slogan = null;
						if(jtempImprint.has("slogan"))
							slogan = jtempImprint.getString("slogan").replaceAll("&nbsp;", "");
			    
						String mobileText = null;
            			if(jtempImprint.has("mobtext"))
            					mobileText = jtempImprint.getString("mobtext").replaceAll("&nbsp;", " ").replace("|","\n");
			
						String mobileMediaPageLink = null;
						if(jtempImprint.has("mmp"))
						{
							mobileMediaPageLink = jtempImprint.getString("mmp");
							if(mobileMediaPageLink.startsWith("http://") || mobileMediaPageLink.startsWith("https://"))
									mobileMediaPageLink = URLEncoder.encode(mobileMediaPageLink, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							else
									mobileMediaPageLink = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(mobileMediaPageLink, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
            
            			String socialMediaSites = null; 
            				
            			if(jtempImprint.has("facebook"))
            			{
            				socialMediaSites = jtempImprint.getString("facebook");
            				if (socialMediaSites != null)
            				{
            					if(!socialMediaSites.startsWith("http://") && !socialMediaSites.startsWith("https://"))
            					{
            						if(socialMediaSites.contains("facebook.com"))
            						{
            							socialMediaSites = String.format(Locale.getDefault(), "http://%s", socialMediaSites);
            						}
            						else	
            							socialMediaSites = String.format(Locale.getDefault(), "http://www.facebook.com/%s", socialMediaSites);
            					}
            				}
            			}
            
						if(jtempImprint.has("twitter"))
						{
							String twitterLink = jtempImprint.getString("twitter");
							if (twitterLink != null)
							{
								if(!twitterLink.startsWith("http://")  && !twitterLink.startsWith("https://"))
								{
									if(twitterLink.contains("twitter.com"))
									{
										twitterLink = String.format(Locale.getDefault(), "http://%s", twitterLink);
									}
									else
										twitterLink = String.format(Locale.getDefault(), "http://www.twitter.com/%s", twitterLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = twitterLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, twitterLink);
							}
						}
						if(jtempImprint.has("linkedin"))
						{
							String linkedInLink = jtempImprint.getString("linkedin");
							if (linkedInLink != null)
							{
								if(!linkedInLink.startsWith("http://")  && !linkedInLink.startsWith("https://"))
								{
									if(linkedInLink.contains("linkedin.com"))
										linkedInLink = String.format(Locale.getDefault(), "http://%s", linkedInLink);
									else
										linkedInLink = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", linkedInLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = linkedInLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, linkedInLink);
							}
						}
						
						if(jtempImprint.has("instagram"))
						{
							String instagramLink = jtempImprint.getString("instagram");
							if (instagramLink != null)
							{
								if(!instagramLink.startsWith("http://")  && !instagramLink.startsWith("https://"))
								{
									if(instagramLink.contains("instagram.com"))
										instagramLink = String.format(Locale.getDefault(), "http://%s", instagramLink);
									else
										instagramLink = String.format(Locale.getDefault(), "http://www.instagram.com/%s", instagramLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = instagramLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, instagramLink);
							}
						}
						
						if(jtempImprint.has("myspace"))
						{
							String myspaceLink = jtempImprint.getString("myspace");
							if (myspaceLink != null)
							{
								if(!myspaceLink.startsWith("http://")  && !myspaceLink.startsWith("https://"))
								{
									if(myspaceLink.contains("myspace.com"))
										myspaceLink = String.format(Locale.getDefault(), "http://%s", myspaceLink);
									else
										myspaceLink = String.format(Locale.getDefault(), "http://www.myspace.com/%s", myspaceLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = myspaceLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, myspaceLink);
							}
						}
						
						// Set to empty so the contains and length checks in the element cases
						// below never see null.
						if(socialMediaSites== null)
							socialMediaSites = "";

						ImprintElementList imprintElementList = new ImprintElementList();
        			
						ArrayList<String> extraTextLineList = new ArrayList<String>();
        			
						// Three separate image lists built from the element stream: stripe
						// banners, jubilee images and award images.
						ImprintBannerList blueStripeList = new ImprintBannerList();
						ImprintBannerList jubiladeList = new ImprintBannerList();
						ImprintBannerList awardList = new ImprintBannerList();
            			String imprintWebsite = null; 
            			String imprintWebsites = null;
            			String imprintEmail = null;
            			String imprintEmails = null;
            			String imprintKeyWords = null;
            			String imprintSpecialty = null;
            			String imprintFacebook = null;
            			String imprintTwitter = null;
            			String imprintLinkedIn = null;
            			String imprintInstagram = null;
            			String imprintWhatsapp = null;
            	    	
            			boolean hasWebsite = false;
            			// The "el" array is a stream of typed entries. An address, or an extra
            			// line that follows a phone, closes the element being built, and the
            			// array's last entry closes the final one. Elements that have a known
            			// distance are inserted in order of increasing distance.
            			if(jtempImprint.has("el"))
            			{
            				JSONArray jelarray = jtempImprint.getJSONArray("el"); 
            				ImprintElement tempImprintElement = null;
            				String street = null;
            				String cityStateZip = null;
            				String phoneTagText = null;
            				double distanceFromPlaceId = -1;
            				double latitude = Double.NaN;
            				double longitude = Double.NaN;
            				int geoLocationIndex = -1;
                	
            				ArrayList<String> phoneList = new ArrayList<String>();
            				ArrayList<String> phoneTagList = new ArrayList<String>();
            				ArrayList<String> addressList = new ArrayList<String>();
            				boolean hasAddress = false;
					        boolean hasPhone = false;
					        boolean hasExtraLine = false;
					        
            				for(int j = 0; j < jelarray.length(); j++)
            				{
            					//the last entry only closes the pending element and is not parsed itself
            					if(j == jelarray.length() -1)
            					{
									// The final element is kept if it has a street, a city line or
									// a phone. If it has only extra lines, they go to the element
									// inserted last. Otherwise, if the array had more than one
									// entry, it is still added, with whatever fields it has.
									if((street != null && street.trim().length() != 0) 
											|| (cityStateZip != null && cityStateZip.trim().length() != 0)
											|| phoneList.size() != 0)
									{
                    					tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
												latitude, longitude, logoURL, -1); 
                    					
                    					// Example: existing distances [1.2, -1]; a new element at
                    					// 0.8 goes to index 0, one at 3.0 goes to index 1 before
                    					// the unknown one, and one with no distance (-1) is
                    					// appended at the end.
                    					geoLocationIndex = imprintElementList.size();
                    					if(distanceFromPlaceId > -1)
                    					{
                    						for (int ii = 0; ii < imprintElementList.size(); ii++)
                    						{
                    							double currentElementDistance = imprintElementList.get(ii).getDistance();
                    							if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                    							{
                    								geoLocationIndex = ii;
                    								break;
                    							}
                    						}
                    					}
                    					imprintElementList.add(geoLocationIndex, tempImprintElement);
									}
									else if(addressList.size() > 0)
									{
                						// geoLocationIndex still points at the element inserted
                						// last, so the remaining lines are attached to that
                						// element.
                						if(geoLocationIndex > -1)
                						{
                							//prepend the element's existing extra lines to the remaining lines
                							tempImprintElement = imprintElementList.get(geoLocationIndex);
                							ArrayList<String> extraLineList = tempImprintElement.getExtraLineList();
                							if(extraLineList != null)
                							{
                								for(int itemp = extraLineList.size() -1; itemp >= 0; itemp--)
                        						{
                        							addressList.add(0, extraLineList.get(itemp));
                        						}
                							}
                    						tempImprintElement.setExtraLineList(addressList);
                						}
									}
									else if(j > 0)
									{
            							tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
            									latitude, longitude, logoURL, -1); 
										imprintElementList.add(tempImprintElement);
									}
									continue;
            					}
            					
            					JSONObject jelement = jelarray.getJSONObject(j); 
            					// "d" holds the entry type; getInt throws if it is missing, which
            					// ends parsing of the whole response.
            					int elementType = jelement.getInt("d");
                        	
            					switch(elementType)
            					{
            						// The tag is held until the next phone entry and cleared after
            						// it.
            						case 2://tag for the next phone entry
            							phoneTagText = jelement.getString("t");
            							break;
            						case 3://address
            						{
            							// An address that follows an earlier address or phone
            							// finishes that element first; only then are the fields
            							// overwritten with the new address.
            							if(hasAddress || hasPhone)
            							{
            								//a new address starts the next element: save the pending one
            								tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
                									latitude, longitude, logoURL, -1);
            								geoLocationIndex = imprintElementList.size();
            								if(distanceFromPlaceId > -1)
                							{
                								for (int ii = 0; ii < imprintElementList.size(); ii++)
                								{
                									double currentElementDistance = imprintElementList.get(ii).getDistance();
                									if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                									{
                										geoLocationIndex = ii;
                										break;
                									}
                								}
                							}
            								imprintElementList.add(geoLocationIndex, tempImprintElement);
            								addressList = new ArrayList<String>();
            								phoneList = new ArrayList<String>();
            								phoneTagList = new ArrayList<String>();
            								distanceFromPlaceId = -1;
            								cityStateZip = null;
            								latitude = Double.NaN;
            								longitude = Double.NaN;
            								hasPhone = false;
            								hasExtraLine = false;
            							}
            							street = jelement.getString("t");
            							if(street != null)
            								street = street.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
            							if(jelement.has("c"))
            								cityStateZip = jelement.getString("c").replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
            							if(jelement.has("g"))
            							{
            								// Accepts "lat,lng" with any spaces, or "lat lng"
            								// where the first space becomes the comma, e.g. "18.0
            								// -76.8" becomes "18.0,-76.8". Values that are zero or
            								// out of range give no distance.
            								String geoText = jelement.getString("g").trim();
            								if(geoText.indexOf(",") > -1)
            									geoText = geoText.replaceAll(" ", "");
            								else if(geoText.indexOf(" ") > -1)
            									geoText = geoText.replaceFirst(" ", ",").replaceAll(" ", "");
            								String[] geoArray = geoText.split(",");
            								if(geoArray.length > 1)
            								{
            									try
            									{
            										latitude = Double.parseDouble(geoArray[0]);
            										longitude = Double.parseDouble(geoArray[1]);
            										if(latitude != 0 && longitude != 0 && latitude <= 90 && latitude >= -90
            												&& longitude <= 180 && longitude >= -180)
            										{
            											// The home location is stored as integer
            											// microdegrees, so dividing by 1E06 gives degrees.
            											distanceFromPlaceId = calculateDistance(MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E06,
            													MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E06, latitude, longitude);
            										}
            									}
            									catch(Exception e) {}
            								}
            							}
            							hasAddress = true;
            							break;
            						}
            						case 8://phone
            						{
            							// A phone counts as completing an element only after an
            							// address or an extra line; a phone that comes before both
            							// does not trigger a flush at the next extra line.
            							if(hasAddress || hasExtraLine)
            								hasPhone = true;
            							String phoneNumber = jelement.getString("t");
							        	if(phoneNumber != null)
							        	{
							        		phoneNumber = phoneNumber.trim();
							        		if(phoneNumber.length() > 0)
							        		{
							        			// Numbers are split on commas and semicolons, and
							        			// each piece may carry its own "Tag:" prefix.
							        			// Example: "Office: 555 1234; Fax: 555 9999" gives
							        			// two phones tagged Office and Fax. A leading "1-"
							        			// or "1 " is removed, e.g. "1-876-555-1234" becomes
							        			// "876-555-1234".
							        			String[] phoneArray = phoneNumber.split("[,;]");
							        			int phoneStartIndex;
							        			if(phoneArray.length > 0)
							        				phoneStartIndex = 0;
							        			else
							        				phoneStartIndex = -1;
							        			for(int it = phoneStartIndex; it < phoneArray.length; it++)
							        			{
							        				String fullPhoneNumberString;
							        				if(it == -1)
							        					fullPhoneNumberString = phoneNumber;
							        				else
							        					fullPhoneNumberString = phoneArray[it].trim();
							        				String phone = fullPhoneNumberString;
							        				String phoneTag;
							        				int phoneTagIndex = fullPhoneNumberString.indexOf(":");
							        				if(phoneTagIndex > -1)
							        				{
						        						phoneTag = fullPhoneNumberString.substring(0, phoneTagIndex);
						        						phone = fullPhoneNumberString.substring(phoneTagIndex+1).trim();
							        				}
							        				else
							        					phoneTag = phoneTagText;
							        				if(phone.length()>0)
							        				{
							        					if(phone.startsWith("1-") || phone.startsWith("1 "))
							        					{
							        						phone =  phone.substring(2).trim();
							        					}
							        					phoneList.add(phone);
							        					phoneTagList.add(phoneTag);
							        				}
							        			}
							        		}
							        	}
							        	phoneTagText = null;
							        	break;
            						}
                					case 12://extra line
                					{
                						// An extra line after a phone starts a new element, so the
                						// finished address and phone are saved first and the
                						// fields reset.
                						if (hasPhone)
                						{
                							//a complete element is pending: save it first
            								tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
                											latitude, longitude, logoURL, -1);
											geoLocationIndex = imprintElementList.size();
            								if(distanceFromPlaceId > -1)
                							{
                								for (int ii = 0; ii < imprintElementList.size(); ii++)
                								{
                									double currentElementDistance = imprintElementList.get(ii).getDistance();
                									if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                									{
                										geoLocationIndex = ii;
                										break;
                									}
                								}
                							}
            								imprintElementList.add(geoLocationIndex, tempImprintElement);
            								
                							addressList = new ArrayList<String>();
                							phoneList = new ArrayList<String>();
                							phoneTagList = new ArrayList<String>();
                							distanceFromPlaceId = -1;
                							street = null;
                							cityStateZip = null;
                							latitude = Double.NaN;
                							longitude = Double.NaN;
                							hasAddress = false;
                							hasPhone = false;
                						}
                						String extraLine = jelement.getString("t");
                						if(extraLine != null)
                						{
                							extraLine = extraLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                							if(extraLine.length() > 0)
                								addressList.add(extraLine);
                						}
                						hasExtraLine = true;
                						break;
                					}
            						case 13:
            						case 154:
            						case 157:
            						case 228:
            						{
            							// Stripe entries without an "s" image are skipped. Entries
            							// that have one must also carry "w" and "h", or getDouble
            							// throws and parsing of the response stops.
            							if(jelement.has("s"))
            							{
            								String bannerText = null;
            								if(jelement.has("t"))
            									bannerText = jelement.getString("t");
            								String bannerURLString = 
            									String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
            								double swidth = jelement.getDouble("w");
            								double sheight = jelement.getDouble("h");
            								blueStripeList.add(new ImprintBanner(-1, bannerText, -1, bannerURLString, swidth, sheight, null, null));
            							}
            							break;
            						}
            						case 15://email
            							// The first email is kept as the main address; all of them
            							// are joined with newlines for the "Email:" line.
            							if(imprintEmail == null)
            								imprintEmail = jelement.getString("t");
            							if(imprintEmails == null)
            								imprintEmails = imprintEmail;
            							else
            								imprintEmails = String.format("%s\n%s", imprintEmails, jelement.getString("t"));
            							break;
            						case 16://web link or social media link
            						{
            							// A link is sorted by the domain it contains into the
            							// matching social field. Anything else is a website: the
            							// first becomes imprintWebsite and sets hasWebsite, and
            							// all of them are joined with newlines.
            							if(jelement.has("t"))
            							{
            								String facebookLink = jelement.getString("t");
	                						if (facebookLink != null && facebookLink.length() > 0)
	                						{
	    	                					if(facebookLink.contains("facebook.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintFacebook = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("twitter.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintTwitter = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("linkedin.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintLinkedIn = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("instagram.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintInstagram = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("whatsapp.com") || facebookLink.contains("wa.me"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintWhatsapp = facebookLink;
	    	                					}
	    	                					else
	    	                					{
	    	                						if(imprintWebsite == null)
	    	                						{
	    	                							imprintWebsite = jelement.getString("t");
	    	                							hasWebsite = true;
	    	        								}
	    	                						if(imprintWebsites == null)
	    	                							imprintWebsites = imprintWebsite;
		        									else
		        										imprintWebsites = String.format("%s\n%s", imprintWebsites, jelement.getString("t"));
	    	                					}
	                						}
            							}
            							break;
            						}
            						case 30://keywords
            						{
            							// A keyword string already contained in the joined text,
            							// as a substring, is not added again; new ones are joined
            							// with "; ".
            							String keywords = jelement.getString("t");
            							if(imprintKeyWords == null)
            								imprintKeyWords = keywords;
										else if(!imprintKeyWords.contains(keywords))
											imprintKeyWords = String.format(Locale.getDefault(), 
													"%s; %s", 
													imprintKeyWords, 
													keywords);
            							break;
            						}
            						case 31:
            						{
            							// Text starting with "Slogan:" replaces the slogan, minus
            							// any trailing ";". Other text becomes an extra line, with
            							// the selling-proposition label renamed to "Specialties:".
            							String elementText = jelement.getString("t").trim();
            							if (elementText.startsWith("Slogan:"))
            							{
            								elementText = elementText.substring(elementText.indexOf(":") + 1).trim();
            								if(elementText.endsWith(";"))
                            					slogan = elementText.substring(0, elementText.length() - 1).trim();
											else
												slogan = elementText;
										}
										else
										{
											extraTextLineList.add(elementText.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
										}
										break;
            						}
            						case 137:
            						case 140:
            						case 159://facebook
            							// Removes the "network:" prefix, makes the link absolute,
            							// and adds it to socialMediaSites only if no link of that
            							// network is there yet.
            							imprintFacebook = jelement.getString("t");
                        				if (imprintFacebook != null && imprintFacebook.length() > 0)
                        				{
                        					if(imprintFacebook.startsWith("facebook:"))
                        						imprintFacebook = imprintFacebook.substring(9).trim();
                            				if(!imprintFacebook.startsWith("http://") && !imprintFacebook.startsWith("https://"))
                        					{
            									if(imprintFacebook.startsWith("www.") || imprintFacebook.startsWith("facebook.com"))
            										imprintFacebook = String.format("http://%s", imprintFacebook);
            									else
            										imprintFacebook = String.format("http://www.facebook.com/%s", imprintFacebook);
                        					}
                        					if (!socialMediaSites.contains("facebook.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintFacebook;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintFacebook);
                        					}
                        				}
                        				break;
            						case 138:
            						case 141://Twitter
            							// Same handling as the first social case: prefix removed,
            							// link made absolute, added once.
            							imprintTwitter = jelement.getString("t");
                        				if (imprintTwitter != null && imprintTwitter.length() > 0)
                        				{
                        					if(imprintTwitter.startsWith("twitter:"))
                        						imprintTwitter = imprintTwitter.substring(8).trim();
                            				if(!imprintTwitter.startsWith("http://") && !imprintTwitter.startsWith("https://"))
                        					{
            									if(imprintTwitter.startsWith("www.") || imprintTwitter.startsWith("twitter.com"))
            										imprintTwitter = String.format("http://%s", imprintTwitter);
            									else
            										imprintTwitter = String.format("http://www.twitter.com/%s", imprintTwitter);
                        					}
                        					if (!socialMediaSites.contains("twitter.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintTwitter;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintTwitter);
                        					}
                        				}
                        				break;
            						case 142://LinkedIn
            							imprintLinkedIn = jelement.getString("t");
                        				if (imprintLinkedIn != null && imprintLinkedIn.length() > 0)
                        				{
                        					if(imprintLinkedIn.startsWith("linkedin:"))
                        						imprintLinkedIn = imprintLinkedIn.substring(9).trim();
                            				if(!imprintLinkedIn.startsWith("http://") && !imprintLinkedIn.startsWith("https://"))
                        					{
            									if(imprintLinkedIn.contains("linkedin.com"))
            										imprintLinkedIn = String.format("http://%s", imprintLinkedIn);
            									else
            										imprintLinkedIn = String.format("http://www.linkedin.com/%s", imprintLinkedIn);
                        					}
                        					if (!socialMediaSites.contains("linkedin.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintLinkedIn;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintLinkedIn);
                        					}
                        				}
                        				break;
            						case 145://Instagram
            							// The prefix "instagram:" is 10 characters long, hence
            							// substring(10).
            							imprintInstagram = jelement.getString("t");
                        				if (imprintInstagram != null && imprintInstagram.length() > 0)
                        				{
                        					if(imprintInstagram.startsWith("instagram:"))
                        						imprintInstagram = imprintInstagram.substring(10).trim();
                            				if(!imprintInstagram.startsWith("http://") && !imprintInstagram.startsWith("https://"))
                        					{
            									if(imprintInstagram.contains("instagram.com"))
            										imprintInstagram = String.format("http://%s", imprintInstagram);
            									else
            										imprintInstagram = String.format("http://www.instagram.com/%s", imprintInstagram);
                        					}
                        					if (!socialMediaSites.contains("instagram.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintInstagram;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintInstagram);
                        					}
                        				}
                        				break;
            						case 147://WhatsApp
            							imprintWhatsapp = jelement.getString("t");
                        				if (imprintWhatsapp != null && imprintWhatsapp.length() > 0)
                        				{
                        					if(imprintWhatsapp.startsWith("whatsapp:"))
                        						imprintWhatsapp = imprintWhatsapp.substring(9).trim();
                            				if(!imprintWhatsapp.startsWith("http://") && !imprintWhatsapp.startsWith("https://"))
                        					{
            									if(imprintWhatsapp.contains("wa.me") || imprintWhatsapp.contains("whatsapp.com"))
            										imprintWhatsapp = String.format("http://%s", imprintWhatsapp);
            									else
            										imprintWhatsapp = String.format("http://wa.me/%s", imprintWhatsapp);
                        					}
                        					if (!socialMediaSites.contains("wa.me") && !socialMediaSites.contains("whatsapp.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintWhatsapp;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintWhatsapp);
                        					}
                        				}
                        				break;
            						case 153://description
            							// An element description replaces the one from the
            							// listing's "desc" key.
            							if(jelement.has("t"))
            								description = jelement.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
            							break;
            						case 214:
            							// The specialty text is later preferred over the slogan as
            							// the row's subtitle.
            							if(jelement.has("t"))
            								imprintSpecialty = jelement.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
            							break;
           							case 229:
           							{
           								String jubiladeText = null;
                        				if(jelement.has("t"))
                        					jubiladeText = jelement.getString("t");
	                					// getString throws if "s" is missing, and the outer catch
	                					// then ends parsing of the response.
	                					String jubiladeURLString = 
											String.format("%s/sys/%s", 
        										MyGlobalApp.SearchImageServerURL,
        										URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                						double jwidth = jelement.getDouble("w");
            							double jheight = jelement.getDouble("h");
            							jubiladeList.add(new ImprintBanner(-1, jubiladeText, -1, jubiladeURLString, jwidth, jheight, null, null));
            							break;
           							}
                        			case 230:
                        			{
                        				String awardText = null;
                        				if(jelement.has("t"))
                        					awardText = jelement.getString("t");
            							String awardURLString = 
    									String.format("%s/sys/%s", 
												MyGlobalApp.SearchImageServerURL, 
                    							URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        								double awidth = jelement.getDouble("w");
            							double aheight = jelement.getDouble("h");
            							awardList.add(new ImprintBanner(-1, awardText, -1, awardURLString, awidth, aheight, null, null));
            							break;
                        			}
            						default:
										break;
            					}
            				}//end of loop through each FFG element
            			}//end of if e1 exists

            			// Both are inserted at index 0, Email first and Web after it, so the final
            			// order is Web, Email, then the other lines.
            			if(imprintEmails != null && imprintEmails.length() > 0)
            				extraTextLineList.add(0, String.format("Email: %s", imprintEmails));
            			if(imprintWebsites != null && imprintWebsites.length() > 0)
            				extraTextLineList.add(0, String.format("Web: %s", imprintWebsites));
            			if(socialMediaSites != null && socialMediaSites.length() > 0)
            				extraTextLineList.add(String.format("%s: %s", getActivity().getString(R.string.SocialMediaSites), socialMediaSites));
            			// The label is plural when the joined keywords contain ";", e.g. "pizza;
            			// pasta" gives "Keywords: ...".
            			if(imprintKeyWords != null && imprintKeyWords.length() > 0)
            				extraTextLineList.add(imprintKeyWords.contains(";")
            						? String.format(Locale.getDefault(), "Keywords: %s", imprintKeyWords)
            						: String.format(Locale.getDefault(), "Keyword: %s", imprintKeyWords));

            			// Top-level social keys override the per-network links taken from the
            			// elements. The same prefix rules apply, except that only www-prefixed or
            			// domain-prefixed values keep their own host.
            			if(jtempImprint.has("facebook"))
            			{
            				imprintFacebook = jtempImprint.getString("facebook");
            				if(imprintFacebook != null && imprintFacebook.length() > 0)
            				{
            					if(imprintFacebook.startsWith("facebook:"))
            						imprintFacebook = imprintFacebook.substring(9).trim();
            					if(!imprintFacebook.startsWith("http://") && !imprintFacebook.startsWith("https://"))
            					{
            						if(!imprintFacebook.startsWith("www.") && !imprintFacebook.startsWith("facebook.com"))
            							imprintFacebook = String.format("http://www.facebook.com/%s", imprintFacebook);
            						else
            							imprintFacebook = String.format("http://%s", imprintFacebook);
            					}
            				}
            			}
            			if(jtempImprint.has("twitter"))
            			{
            				imprintTwitter = jtempImprint.getString("twitter");
            				if(imprintTwitter != null && imprintTwitter.length() > 0)
            				{
            					if(imprintTwitter.startsWith("twitter:"))
            						imprintTwitter = imprintTwitter.substring(8).trim();
            					if(!imprintTwitter.startsWith("http://") && !imprintTwitter.startsWith("https://"))
            					{
            						if(!imprintTwitter.startsWith("www.") && !imprintTwitter.startsWith("twitter.com"))
            							imprintTwitter = String.format("http://www.twitter.com/%s", imprintTwitter);
            						else
            							imprintTwitter = String.format("http://%s", imprintTwitter);
            					}
            				}
            			}
            			if(jtempImprint.has("linkedin"))
            			{
            				imprintLinkedIn = jtempImprint.getString("linkedin");
            				if(imprintLinkedIn != null && imprintLinkedIn.length() > 0)
            				{
            					if(imprintLinkedIn.startsWith("linkedin:"))
            						imprintLinkedIn = imprintLinkedIn.substring(9).trim();
            					if(!imprintLinkedIn.startsWith("http://") && !imprintLinkedIn.startsWith("https://"))
            					{
            						if(!imprintLinkedIn.startsWith("www.") && !imprintLinkedIn.startsWith("linkedin.com"))
            							imprintLinkedIn = String.format("http://www.linkedin.com/%s", imprintLinkedIn);
            						else
            							imprintLinkedIn = String.format("http://%s", imprintLinkedIn);
            					}
            				}
            			}
            			if(jtempImprint.has("instagram"))
            			{
            				imprintInstagram = jtempImprint.getString("instagram");
            				if(imprintInstagram != null && imprintInstagram.length() > 0)
            				{
            					if(imprintInstagram.startsWith("instagram:"))
            						imprintInstagram = imprintInstagram.substring(10).trim();
            					if(!imprintInstagram.startsWith("http://") && !imprintInstagram.startsWith("https://"))
            					{
            						if(!imprintInstagram.startsWith("www.") && !imprintInstagram.startsWith("instagram.com"))
            							imprintInstagram = String.format("http://www.instagram.com/%s", imprintInstagram);
            						else
            							imprintInstagram = String.format("http://%s", imprintInstagram);
            					}
            				}
            			}
            			if(jtempImprint.has("whatsapp"))
            			{
            				imprintWhatsapp = jtempImprint.getString("whatsapp");
            				if(imprintWhatsapp != null && imprintWhatsapp.length() > 0)
            				{
            					if(imprintWhatsapp.startsWith("whatsapp:"))
            						imprintWhatsapp = imprintWhatsapp.substring(9).trim();
            					if(!imprintWhatsapp.startsWith("http://") && !imprintWhatsapp.startsWith("https://"))
            					{
            						if(!imprintWhatsapp.startsWith("api.whatsapp.com") && !imprintWhatsapp.startsWith("wa.me"))
            							imprintWhatsapp = String.format("http://wa.me/%s", imprintWhatsapp);
            						else
            							imprintWhatsapp = String.format("http://%s", imprintWhatsapp);
            					}
            				}
            			}

            			//number the elements that have a known distance
            			int geoLocationCount = 0;
            			for(int k = 0; k < imprintElementList.size(); k++)
            			{
            				ImprintElement imprintElement = imprintElementList.get(k);
            				// Only distances above zero get an index, so an element exactly at
            				// distance 0 is not numbered.
            				if(imprintElement.getDistance() > 0.0)
            				{
            					imprintElement.setGeoLocationIndex(geoLocationCount);
            					geoLocationCount++;
            				}
            			}

            			// A listing that yielded no elements is not added to the list at all.
            			if(imprintElementList.size() > 0)
            			{
            				ImprintElement firstElement = imprintElementList.get(0);
            				String streetAddress = firstElement.getStreet();
            				String cityStateZipText = firstElement.getCityStateZip();
            				String publicPhone = null;
            				ArrayList<String> elementPhoneList = firstElement.getPhoneList();
            				if(elementPhoneList != null && elementPhoneList.size() > 0)
            				{
            					//use the first number that is not a fax, otherwise the last fax
            					String phoneTag = null;
            					for(int k = 0; k < elementPhoneList.size(); k++)
            					{
            						publicPhone = elementPhoneList.get(k);
            						phoneTag = (String) firstElement.getPhoneTagList().get(k);
            						if(phoneTag == null || !phoneTag.equalsIgnoreCase("Fax"))
            							break;
            					}
            					// Example: phones [555 (Fax), 777 (Office)] give "777"; phones
            					// [555 (Fax)] give "Fax: 555"; if every number is a fax, the last
            					// one is used with the prefix.
            					if(phoneTag != null && phoneTag.equalsIgnoreCase("Fax"))
            						publicPhone = String.format("Fax: %s", publicPhone);
            				}

            				double imprintLatitude = Double.NaN;
            				double imprintLongitude = Double.NaN;
            				int annotationIndex = -1;
            				// Only a first element with a known distance gets coordinates and
            				// takes the next annotation number, which is shared with ad deals
            				// across pages.
            				if(firstElement.getDistance() > -1.0)
            				{
            					imprintLatitude = firstElement.getLat();
            					imprintLongitude = firstElement.getLng();
            					annotationIndex = dataAnnotationNumber++;
            				}

            				ArrayList<String> headingList = new ArrayList<String>();
            				// The one-character or longer "h" id is always the first heading; "ha"
            				// and "heads" entries are added after it, skipping case-insensitive
            				// duplicates.
            				if(id != null && id.length() > 0)
            					headingList.add(id);
            				if(jtempImprint.has("ha"))
            				{
            					JSONArray jheadings = jtempImprint.getJSONArray("ha");
            					for(int k = 0; k < jheadings.length(); k++)
            					{
            						String heading = jheadings.getString(k).replaceAll("&nbsp;", " ").trim();
            						boolean isDuplicateHeading = false;
            						for(int kk = 0; kk < headingList.size(); kk++)
            						{
            							if(heading.equalsIgnoreCase(headingList.get(kk)))
            							{
            								isDuplicateHeading = true;
            								break;
            							}
            						}
            						if(!isDuplicateHeading)
            							headingList.add(heading);
            					}
            				}
            				if(jtempImprint.has("heads"))
            				{
            					JSONArray jheadings = jtempImprint.getJSONArray("heads");
            					for(int k = 0; k < jheadings.length(); k++)
            					{
            						String heading = jheadings.getString(k).replaceAll("&nbsp;", " ").trim();
            						boolean isDuplicateHeading = false;
            						for(int kk = 0; kk < headingList.size(); kk++)
            						{
            							if(heading.equalsIgnoreCase(headingList.get(kk)))
            							{
            								isDuplicateHeading = true;
            								break;
            							}
            						}
            						if(!isDuplicateHeading)
            							headingList.add(heading);
            					}
            				}

            				// Specialty wins when it is non-empty; otherwise the slogan is used,
            				// which may be null.
            				String imprintSubTitle = imprintSpecialty != null && imprintSpecialty.length() != 0 ? imprintSpecialty : slogan;
							Imprint imprint = new Imprint(name, headingList, slogan, description, logoURL, 
									distance, expandedFieldsStartIDInFeed, expandedFieldsStartIDInFeed, streetAddress, cityStateZipText, publicPhone,
									imprintLatitude, imprintLongitude, hasWebsite, hasImprintCouponTag, false, false, imprintCouponList, ImprintCouponImageURLList, 
									description, imprintAdURLList, imprintWebsite, imprintEmail, menuImageURLList, videoURL,
									isYouTubeVideo, annotationIndex, imprintElementList, extraTextLineList, blueStripeList, 
									jubiladeList, awardList, headingIconURL, listing_id, mobileMediaPageLink, verified, mobileText,
									imprintFacebook, imprintTwitter, imprintLinkedIn, imprintInstagram, imprintWhatsapp,
									sectionID, imprintID, haveReviews, imprintSubTitle);
							
							mImprintList.add(imprint);
			        		// A view event (type 6) is queued for each added listing; logging
			        		// errors are ignored.
			        		try
			        		{
			        			if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
			        			{
			        				String userID = Settings.Secure.getString(getActivity().getContentResolver(),
			                                Settings.Secure.ANDROID_ID);
			        				JSONObject logger_Event = new JSONObject();
			        				logger_Event.put("eventType", 6);
			        				logger_Event.put("eventTime", System.currentTimeMillis()/1000);
			        				logger_Event.put("ipAddress", userID);
			        				logger_Event.put("sectionID", imprint.getSectionID());
			        				logger_Event.put("data1", imprint.getImprintID());
			        				logger_Event.put("data2", "");
			        				logger_Event.put("data3", "");
			        				logger_Event.put("status", 0);
			        				logger_Event.put("view", 21);
			        				logger_Event.put("appid", MyGlobalApp.APP_ID);
			        				logger_Event.put("pubid", MyGlobalApp.PUB_ID);
		    	    	            MyGlobalApp.Log_Event_List.put(logger_Event);
			        			}
			        		}
			        		catch (Exception e)
			        		{
			        		}
            			}
    				}//end of loop through each listing
    			}

        		// Sends the queued search and view events together, once per parsed page.
        		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
       		}
       		else 
       		{
       			try
       			{
       				// A "notfound" response is logged as a search with no results (data3 0), and
       				// the event is sent right away.
       				if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
       				{
       					String userID = Settings.Secure.getString(getActivity().getContentResolver(),
       							Settings.Secure.ANDROID_ID);
       					JSONObject logger_Event;
       					logger_Event = new JSONObject();
       					logger_Event.put("eventType", 3);
       					logger_Event.put("eventTime", System.currentTimeMillis()/1000);
       					logger_Event.put("ipAddress", userID);
       					logger_Event.put("sectionID", dataSectionID);
       					logger_Event.put("data1", "findnearbybusinesses");
       					logger_Event.put("data2", "");
       					logger_Event.put("data3", 0);
       					logger_Event.put("status", 0);
       					logger_Event.put("view", 21);
       					logger_Event.put("appid", MyGlobalApp.APP_ID);
       					logger_Event.put("pubid", MyGlobalApp.PUB_ID);
       					MyGlobalApp.Log_Event_List.put(logger_Event);
       					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
       				}
       			}
       			catch (Exception e) {}
       		}
    	
        } catch (Exception e)
        {
        	// Any parse or network error leaves whatever was added before it; the caller continues
        	// with the deal steps.
        	e.printStackTrace();
        }
	}

	public void getADBannerForID(int adID){
		// Runs on the worker thread. It fetches a single managed ad by id and appends the first
		// returned ad to mImprintADBannerList; any failure adds nothing.
		try {
			String strAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			String strLogedinUserID = "";
			// The user id parameter is added only for a logged-in user, that is an id above 0.
			if (MyGlobalApp.mLoginGlobalUser.getUserID()>0){
				strLogedinUserID = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			// The view parameter is the current view mode plus 2.
			String strRequestURL = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d",
					"https://api.listings.example/api/ads/index.php",
					MyGlobalApp.PUB_ID,
					MyGlobalApp.SEARCH_APP_ID,
					adID,
					MyGlobalApp.mDealSearchKey,
					strAndroidID,
					strLogedinUserID,
					MyGlobalApp.mImprintViewModeType+2);

			URL requestURL = new URL(strRequestURL);
			HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream adInputStream = conn.getInputStream();
			String strAdJson = IP_Methods.convertStreamToString(adInputStream, MyGlobalApp.ENCODING_CHARSET);
			JSONObject jsonAdObject = new JSONObject(strAdJson);
			// A missing "ads" key throws and is caught below; an empty array adds nothing.
			JSONArray jsonAdArray = jsonAdObject.getJSONArray("ads");
			if (jsonAdArray!=null && jsonAdArray.length()>0){
				JSONObject jsonAd = jsonAdArray.getJSONObject(0);
				int businessID, categoryID, bookID, adTypeID, adID2;
				String businessName, businessRPTECAT, businessPhone, adHeadline, adCopytext, adStartDate, adEndDate, adSearchCities, adLastModified, adType, accountState;
				String businessVertexAddress, businessLocalityNameMarker, businessCoordinatesString;
				boolean adHasQR, adSponsered, loginRequired;
				int width, height, level, imorGeoCodeType, dataAnnotationID;
				String  imageHREF, adAction, adTargetURL;
				double adDistance, businessLatitude, businessLongitude;

				businessID = 0;
				if (jsonAd.has("id")) businessID = jsonAd.getInt("id");

				categoryID = 0;
				if (jsonAd.has("headingid")) categoryID = jsonAd.getInt("headingid");

				bookID = 0;
				if (jsonAd.has("bookid")) {
					bookID = jsonAd.getInt("bookid");
				}

				businessName = null;
				if (jsonAd.has("name")) businessName = jsonAd.getString("name").replaceAll("&nbsp;", "").trim();
				businessRPTECAT = null;
				if (jsonAd.has("heading")) businessRPTECAT = jsonAd.getString("heading").replaceAll("&nbsp;", "").trim();
				businessPhone = null;
				if (jsonAd.has("phone")) businessPhone = jsonAd.getString("phone");
				adHeadline = null;
				if (jsonAd.has("headline")) adHeadline = jsonAd.getString("headline");
				adCopytext = null;
				if (jsonAd.has("copytext")) adCopytext = jsonAd.getString("copytext");
				adStartDate = null;
				if (jsonAd.has("startdate")) adStartDate = jsonAd.getString("startdate");
				adEndDate = null;
				if (jsonAd.has("enddate")) adEndDate = jsonAd.getString("enddate");
				// "adid", "adtype" and "lastmodified" are required; a missing one throws and the
				// ad is not added.
				adID2 = jsonAd.getInt("adid");
				adTypeID = -1;
				if (jsonAd.has("adtypeid")) adTypeID = jsonAd.getInt("adtypeid");
				adType = jsonAd.getString("adtype");

				adHasQR = false;
				if (jsonAd.has("hasqr")) adHasQR = jsonAd.getInt("hasqr")>0;

				adSponsered = false;
				if (jsonAd.has("sponsored")) adSponsered = jsonAd.getInt("sponsored")>0;

				adSearchCities = null;
				if (jsonAd.has("searchcities")) adSearchCities = jsonAd.getString("searchcities");
				//in case it is for book deal
				if ((adSearchCities==null || adSearchCities.length()==0) && jsonAd.has("book")){
					adSearchCities = jsonAd.getString("book");
					if (adSearchCities!=null && adSearchCities.equalsIgnoreCase("NONE")) adSearchCities = null;
				}

				adLastModified = jsonAd.getString("lastmodified");

				adDistance = -1;
				if (jsonAd.has("distance")) adDistance = jsonAd.getDouble("distance");

				businessVertexAddress = null;
				if (jsonAd.has("address")) businessVertexAddress = jsonAd.getString("address");

				businessLocalityNameMarker = null;
				if (jsonAd.has("city")) businessLocalityNameMarker = jsonAd.getString("city");

				accountState = null;
				if (jsonAd.has("state")) accountState = jsonAd.getString("state");

				// Produces "city state" when both exist, otherwise whichever one is present.
				if (businessLocalityNameMarker==null || businessLocalityNameMarker.length()==0)
					businessLocalityNameMarker = accountState;
				else{
					if (accountState!=null && accountState.length()>0)
						businessLocalityNameMarker = String.format("%s %s", businessLocalityNameMarker, accountState);
				}

				businessLatitude = Double.NaN;
				if (jsonAd.has("lat")) businessLatitude = jsonAd.getDouble("lat");
				businessLongitude = Double.NaN;
				if (jsonAd.has("lng")) businessLongitude = jsonAd.getDouble("lng");
				businessCoordinatesString = null;
				dataAnnotationID = -1;
				// Coordinates and an annotation number are set only with a non-negative distance
				// and both coordinates, so map numbering stays shared with the listings.
				if (adDistance>=0 && !Double.isNaN(businessLatitude) && !Double.isNaN(businessLongitude)){
					businessCoordinatesString = String.format(Locale.US, "%f,%f", businessLatitude, businessLongitude);
					dataAnnotationID = dataAnnotationNumber++;
				}

				loginRequired = false;
				if (jsonAd.has("loginrequired")) loginRequired = jsonAd.getInt("loginrequired")>0;
				level = 1;
				if (jsonAd.has("level")) level = jsonAd.getInt("level");

				imorGeoCodeType = 0;
				// The geocode type reads the same "level" key as level, but defaults to 0 instead
				// of 1.
				if (jsonAd.has("level")) imorGeoCodeType = jsonAd.getInt("level");

				imageHREF = null;
				if (jsonAd.has("imagehref")){
					imageHREF = jsonAd.getString("imagehref");
					// Absolute links on the older site host are rewritten to the API host;
					// relative paths are joined to the API host.
					if (imageHREF.startsWith("https://") || imageHREF.startsWith("http://")){
						imageHREF = imageHREF.replace("http://www.nearby.example", "https://api.listings.example");
						imageHREF = imageHREF.replace("https://www.nearby.example", "https://api.listings.example");
						imageHREF = imageHREF.replace("http://nearby.example", "https://api.listings.example");
					}else{
						imageHREF = String.format("https://api.listings.example/%s", imageHREF);
					}
				}
				width = -1;
				if (jsonAd.has("width")) width = jsonAd.getInt("width");
				height = -1;
				if (jsonAd.has("height")) height = jsonAd.getInt("height");

				adAction = null;
				if (jsonAd.has("action")) {
					adAction = jsonAd.getString("action");
				}

				adTargetURL = null;
				if (jsonAd.has("url")) {
					adTargetURL = jsonAd.getString("url");
				}
				ImprintADDeal addDeal = new ImprintADDeal(businessName, businessRPTECAT, businessPhone, businessVertexAddress, businessLocalityNameMarker,
						businessCoordinatesString, adID2, adTypeID, adHeadline, adCopytext, adStartDate, adEndDate, width, height, imageHREF,
						adType, adHasQR, adSearchCities, adLastModified, adSponsered, adDistance, level, loginRequired, imorGeoCodeType, businessID,
						categoryID, bookID, businessLatitude, businessLongitude, dataAnnotationID, adAction, adTargetURL);
				mImprintADBannerList.add(addDeal);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches up to count default deals and appends every returned ad to mImprintADBannerList;
	 * count 0 or below returns without a request.
	 */
	public void getADBannerFromCMS(int count){
		if (count<=0) return;
		try {
			String strAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			String strLogedinUserID = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID()>0){
				strLogedinUserID = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			String mBookIDString = "";
			if (MyGlobalApp.PUB_BOOK_ID>0) {
				mBookIDString = String.format(Locale.US, "&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
			}

			// Two ad types by default, widened to four when the CMS banner setting is on.
			String adTypeIDString = "&adtypeid=4;15";
			if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS) adTypeIDString = "&adtypeid=3;4;13;15";
			// n limits the number of ads returned, and the book id is added only when configured.
			String strRequestURL = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s&devicetype=21%s&view=2&n=%d%s%s",
					"https://api.listings.example/api/ads/index.php",
					MyGlobalApp.PUB_ID,
					MyGlobalApp.SEARCH_APP_ID,
					adTypeIDString,
					MyGlobalApp.mDealSearchKey,
					strAndroidID,
					strLogedinUserID,
					count,
					mBookIDString,
					"");

			URL requestURL = new URL(strRequestURL);
			HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream adInputStream = conn.getInputStream();
			String strAdJson = IP_Methods.convertStreamToString(adInputStream, MyGlobalApp.ENCODING_CHARSET);
			JSONObject jsonAdObject = new JSONObject(strAdJson);
			JSONArray jsonAdArray = jsonAdObject.getJSONArray("ads");
			if (jsonAdArray!=null){
				// Every returned ad is parsed with the same rules as getADBannerForID; a missing
				// required key ends the loop through the outer catch.
				for(int k=0;k<jsonAdArray.length();k++){
					JSONObject jsonAd = jsonAdArray.getJSONObject(k);
					int businessID, categoryID, bookID, adTypeID, adID;
					String businessName, businessRPTECAT, businessPhone, adHeadline, adCopytext, adStartDate, adEndDate, adSearchCities, adLastModified, adType, accountState;
					String businessVertexAddress, businessLocalityNameMarker, businessCoordinatesString;
					boolean adHasQR, adSponsered, loginRequired;
					int width, height, level, imorGeoCodeType, dataAnnotationID;
					String  imageHREF, adAction, adTargetURL;
					double adDistance, businessLatitude, businessLongitude;

					businessID = 0;
					if (jsonAd.has("id")) businessID = jsonAd.getInt("id");

					categoryID = 0;
					if (jsonAd.has("headingid")) categoryID = jsonAd.getInt("headingid");

					bookID = 0;
					if (jsonAd.has("bookid")) {
						bookID = jsonAd.getInt("bookid");
					}

					businessName = null;
					if (jsonAd.has("name")) businessName = jsonAd.getString("name").replaceAll("&nbsp;", "").trim();
					businessRPTECAT = null;
					if (jsonAd.has("heading")) businessRPTECAT = jsonAd.getString("heading").replaceAll("&nbsp;", "").trim();
					businessPhone = null;
					if (jsonAd.has("phone")) businessPhone = jsonAd.getString("phone");
					adHeadline = null;
					if (jsonAd.has("headline")) adHeadline = jsonAd.getString("headline");
					adCopytext = null;
					if (jsonAd.has("copytext")) adCopytext = jsonAd.getString("copytext");
					adStartDate = null;
					if (jsonAd.has("startdate")) adStartDate = jsonAd.getString("startdate");
					adEndDate = null;
					if (jsonAd.has("enddate")) adEndDate = jsonAd.getString("enddate");
					adID = jsonAd.getInt("adid");
					adTypeID = -1;
					if (jsonAd.has("adtypeid")) adTypeID = jsonAd.getInt("adtypeid");
					adType = jsonAd.getString("adtype");

					adHasQR = false;
					if (jsonAd.has("hasqr")) adHasQR = jsonAd.getInt("hasqr")>0;

					adSponsered = false;
					if (jsonAd.has("sponsored")) adSponsered = jsonAd.getInt("sponsored")>0;

					adSearchCities = null;
					if (jsonAd.has("searchcities")) adSearchCities = jsonAd.getString("searchcities");
					//in case it is for book deal
					if ((adSearchCities==null || adSearchCities.length()==0) && jsonAd.has("book")){
						adSearchCities = jsonAd.getString("book");
						if (adSearchCities!=null && adSearchCities.equalsIgnoreCase("NONE")) adSearchCities = null;
					}

					adLastModified = jsonAd.getString("lastmodified");

					adDistance = -1;
					if (jsonAd.has("distance")) adDistance = jsonAd.getDouble("distance");

					businessVertexAddress = null;
					if (jsonAd.has("address")) businessVertexAddress = jsonAd.getString("address");

					businessLocalityNameMarker = null;
					if (jsonAd.has("city")) businessLocalityNameMarker = jsonAd.getString("city");

					accountState = null;
					if (jsonAd.has("state")) accountState = jsonAd.getString("state");

					if (businessLocalityNameMarker==null || businessLocalityNameMarker.length()==0)
						businessLocalityNameMarker = accountState;
					else{
						if (accountState!=null && accountState.length()>0)
							businessLocalityNameMarker = String.format("%s %s", businessLocalityNameMarker, accountState);
					}

					businessLatitude = Double.NaN;
					if (jsonAd.has("lat")) businessLatitude = jsonAd.getDouble("lat");
					businessLongitude = Double.NaN;
					if (jsonAd.has("lng")) businessLongitude = jsonAd.getDouble("lng");
					businessCoordinatesString = null;
					dataAnnotationID = -1;
					if (adDistance>=0 && !Double.isNaN(businessLatitude) && !Double.isNaN(businessLongitude)){
						businessCoordinatesString = String.format(Locale.US, "%f,%f", businessLatitude, businessLongitude);
						dataAnnotationID = dataAnnotationNumber++;
					}

					loginRequired = false;
					if (jsonAd.has("loginrequired")) loginRequired = jsonAd.getInt("loginrequired")>0;
					level = 1;
					if (jsonAd.has("level")) level = jsonAd.getInt("level");

					imorGeoCodeType = 0;
					if (jsonAd.has("level")) imorGeoCodeType = jsonAd.getInt("level");

					imageHREF = null;
					if (jsonAd.has("imagehref")){
						imageHREF = jsonAd.getString("imagehref");
						if (imageHREF.startsWith("https://") || imageHREF.startsWith("http://")){
							imageHREF = imageHREF.replace("http://www.nearby.example", "https://api.listings.example");
							imageHREF = imageHREF.replace("https://www.nearby.example", "https://api.listings.example");
							imageHREF = imageHREF.replace("http://nearby.example", "https://api.listings.example");
						}else{
							imageHREF = String.format("https://api.listings.example/%s", imageHREF);
						}
					}
					width = -1;
					if (jsonAd.has("width")) width = jsonAd.getInt("width");
					height = -1;
					if (jsonAd.has("height")) height = jsonAd.getInt("height");

					adAction = null;
					if (jsonAd.has("action")) {
						adAction = jsonAd.getString("action");
					}

					adTargetURL = null;
					if (jsonAd.has("url")) {
						adTargetURL = jsonAd.getString("url");
					}
					ImprintADDeal addDeal = new ImprintADDeal(businessName, businessRPTECAT, businessPhone, businessVertexAddress, businessLocalityNameMarker,
							businessCoordinatesString, adID, adTypeID, adHeadline, adCopytext, adStartDate, adEndDate, width, height, imageHREF,
							adType, adHasQR, adSearchCities, adLastModified, adSponsered, adDistance, level, loginRequired, imorGeoCodeType, businessID,
							categoryID, bookID, businessLatitude, businessLongitude, dataAnnotationID, adAction, adTargetURL);
					mImprintADBannerList.add(addDeal);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fresh search from page 0 unless a fetch is running. It builds one of four URL forms
	 * from global settings, logs the search, hides the list and starts the fetch.
	 */
	public void searchImprintResult(){
		if (isRetrievingData) return;
		MyGlobalApp.mPageSearchOptionType = 0;

		if (MyGlobalApp.mHasShownNoLocationAlert){
			// A grey background marks that location features are off.
			mAroundmeContainer.setBackgroundColor(Color.parseColor("#ffe6e6e6"));
		}else{
			mAroundmeContainer.setBackgroundColor(Color.WHITE);
		}

		String miSearchCity=null;
		try{
			mProgressbar.setVisibility(View.VISIBLE);
			currentPageNumber=0;
			dataAnnotationNumber = 0;

			if (mImprintList!=null) mImprintList.clear();
			if (mImprintList!=null) mImprintList.clear();
			mImprintList = new ArrayList<Imprint>();

			// In this mode, with no start location configured, a fixed group id and place name are
			// used; otherwise the configured start location is the place.
			if (MyGlobalApp.ONE_APP_SETTING || 1015==MyGlobalApp.PUB_ID){
				if (MyGlobalApp.START_SEARCH_LOCATION==null || MyGlobalApp.START_SEARCH_LOCATION.length()==0){
					miSearchCity="Jamaica";
					// Locale.US keeps the radius in "%f" with a dot decimal separator. The
					// latitude and longitude are sent as integer microdegrees, and "&p=0" is what
					// the scroll listener later rewrites.
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.MY_PAGE_SIZE,
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);

				}else{
					miSearchCity = MyGlobalApp.START_SEARCH_LOCATION;
					// Spaces in the place name become hyphens, e.g. "New York" becomes "New-York".
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.START_SEARCH_LOCATION.replace(" ","-"),
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}
			}else {
				// A configured book id is searched with "b=" instead of a place name.
				if (MyGlobalApp.mSearchBookID!=null && MyGlobalApp.mSearchBookID.length()>0){
					miSearchCity = MyGlobalApp.mSearchBookCity;
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.mSearchBookID,
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}else{
					miSearchCity = MyGlobalApp.mDefaultHomeLocationString;
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.mDefaultHomeLocationString.replace(" ","-"),
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}
			}

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SEARCH_TERM, "findnearbybusinesses");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);

			Log.e("Find URl",mDataRetrievedURL);
			// The tracking event is sent only when a tracking domain is configured.
			if (MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
				//Setup tracker with the domain
				LorbelixTracker mTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);

				//create the tracking event
				LorbelixEvent iEvent = new LorbelixEvent("search");
				iEvent.setEventProperty("view", "AroundmeListMapActivity");
				iEvent.setEventProperty("title", "findnearbybusinesses");
				iEvent.setEventProperty("city", miSearchCity);
				iEvent.setEventProperty("url", mDataRetrievedURL);
				iEvent.setEventProperty("domain", "customer.example");
				iEvent.setEventProperty("version", "android");

				//track the event now
				mTracker.trackEvent(iEvent);
			}
			// List and empty-result text stay hidden until the finish runnable decides which one
			// to show.
			imprintSearchListView.setVisibility(View.GONE);
			mAroundMeNOResulttextView.setVisibility(View.GONE);
			imprintSearchListView.setEnabled(false);

			updateResponseSearchResultDataAsyn(mDataRetrievedURL);

		}catch(Exception e){
			// Errors while building the URL only hide the spinner, and no fetch is started.
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}


	// Flat-earth approximation of the distance, scaled by the app's length unit factor
	private double calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
		// Example: two points 1 degree of latitude apart give sqrt(1) × 69.172 = 69.172 before the
		// length factor; longitude differences shrink by the cosine of the second latitude.
		double x = latitude2 - latitude1;
		double y = (longitude2 - longitude1)*Math.cos((float) (latitude2*Math.PI/180));
		return Math.sqrt((float)(x*x + y*y)) * 69.172 * MyGlobalApp.mLengthFactor;
	}

    // This method update the user coupon list in every imprint
    public void modifyDealsImrpintList(ArrayList<Imprint> imprintList, int start_index) {
        // Sent as the "n" limit for the number of deals returned.
        int nLimit = 100000;
        try {
            {
                String UserImprintName = "";
                // Example: names "Cafe One" and "B&B" from start_index on become
                // "Cafe%20One;B%26B" in the form body.
                for (int index = start_index; index < imprintList.size(); index++) {
                    Imprint imprint = (Imprint) imprintList.get(index);
                    if (UserImprintName.length() == 0)
                        UserImprintName = java.net.URLEncoder.encode(imprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    else
                        UserImprintName = String.format("%s;%s", UserImprintName, java.net.URLEncoder.encode(imprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                }
                String strContent = String.format("names=%s", UserImprintName);

                String strUrl = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=%d",
                        "https://ads.example/api/ads/index.php",
                        MyGlobalApp.PUB_ID,                                                                 // pubid
                        MyGlobalApp.SEARCH_APP_ID,
                    MyGlobalApp.mLoginGlobalUser.getUserID(),   //userid
                        MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6,              // lat
                        MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6,             // long
                        MyGlobalApp.mDealSearchKey,
                        nLimit
                );


                URL url = new URL(strUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The names go in a POST body, not the query string, so long page lists still fit.
                conn.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(strContent);
                wr.flush();
                wr.close();

                String strReturn = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

                JSONObject jsonReturn = new JSONObject(strReturn);
                String strStatus = jsonReturn.getString("status");
                // Only a "success" status is processed; anything else leaves coupons unchanged.
                if (strStatus.equalsIgnoreCase("success")) {

                    JSONArray AryResult = jsonReturn.getJSONArray("result");
                    if (AryResult.length() > 0)
                        for (int index = 0; index < AryResult.length(); index++) {
                            // The result arrays are matched to imprints by position: result 0
                            // belongs to imprintList[start_index], result 1 to the next one, and
                            // so on.
                            Imprint imprint = (Imprint) imprintList.get(index + start_index);

                            ImprintCouponList currentCouponList = new ImprintCouponList();
                            JSONArray jsonCouponArray = AryResult.getJSONArray(index);
                            for (int couponIndex = 0; couponIndex < jsonCouponArray.length(); couponIndex++) {

                                JSONObject jsonItem = jsonCouponArray.getJSONObject(couponIndex);
                                String strDecimalName = jsonItem.getString("name").replaceAll("&nbsp;", "").trim();
                                String strDecimalHeading = jsonItem.getString("heading").replaceAll("&nbsp;", "").trim();
                                String strDecimalPhone = jsonItem.getString("phone");
                                String strDecimalHeadline = jsonItem.has("headline") ? jsonItem.getString("headline") : null;
                                String strDecimalDescription = jsonItem.has("copytext") ? jsonItem.getString("copytext") : null;
                                String strDecimalStartDate = jsonItem.getString("startdate");
                                String strDecimalExpirationDate = jsonItem.getString("expirationdate");
                                int nDeciamlID = jsonItem.has("dealid") ? jsonItem.getInt("dealid") : -1;
                                int nDealTypeID = jsonItem.has("dealtypeid") ? jsonItem.getInt("dealtypeid") : -1;
                                String strDealType = jsonItem.getString("dealtype");
                                boolean hasQR = jsonItem.has("hasqr") ? jsonItem.getInt("hasqr") > 0 : false;
                                boolean sponsored = jsonItem.has("sponsored") ? jsonItem.getInt("sponsored") > 0 : false;
                                String strBook = null;
                                if (jsonItem.has("searchcities")) strBook = jsonItem.getString("searchcities");
                                if ((strBook == null || strBook.length() == 0) && jsonItem.has("book")) {
                                    strBook = jsonItem.getString("book");
                                    if (strBook != null)
                                        if (strBook.equalsIgnoreCase("NONE")) strBook = null;
                                }
                                String strDecimalLastModified = jsonItem.getString("lastmodified");
                                double nDistance = -1;
                                if (jsonItem.has("distance")) nDistance = jsonItem.getDouble("distance");
                                String strAddress = jsonItem.getString("address");
                                String strCity = jsonItem.getString("city");
                                String strState = jsonItem.getString("state");


                                // Produces "city state" when both exist, otherwise the state
                                // alone.
                                if (strCity != null && strCity.length() != 0) {
                                    if (strState != null && strState.length() > 0)
                                        strCity = String.format("%s %s", strCity, strState);
                                } else {
                                    strCity = strState;
                                }

                                String strLat = jsonItem.getString("lat");
                                String strLng = jsonItem.getString("lng");
                                String strLatLng = null;
                                // Coordinates are kept only when a non-negative distance came with
                                // them.
                                if (nDistance >= 0 && strLat != null && strLng != null) {
                                    strLatLng = String.format("%s,%s", strLat, strLng);
                                }
                                boolean is_login_required = jsonItem.has("loginrequired") ? jsonItem.getInt("loginrequired") > 0 : false;

                                int linked_User_level = jsonItem.has("level") ? jsonItem.getInt("level") : 1;
                                int new_level = jsonItem.has("level") ? jsonItem.getInt("level") : 0;
                                ImprintCoupon imprintCoupon = new ImprintCoupon(strDecimalName, strDecimalHeading, strDecimalPhone, strAddress, strCity, strLatLng, nDeciamlID, nDealTypeID,
                                        strDecimalHeadline, strDecimalDescription, strDecimalStartDate, strDecimalExpirationDate, 0, 0, "", strDealType, hasQR, strBook, strDecimalLastModified, sponsored, nDistance, linked_User_level, is_login_required, new_level);

                                currentCouponList.add(imprintCoupon);
                            }
                            // The coupon list is always replaced, but the coupon flag is only set
                            // to true, never back to false.
                            if (currentCouponList != null && currentCouponList.size() > 0)
                                imprint.setHasCoupon(true);
                            imprint.setCouponList(currentCouponList);

                        }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean checkInternetConnection() {

        // Offline means no active network, or an active network that is unavailable or not
        // connected.
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);


        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();

    }

    private int getScroll() {
        // Requires at least one visible child; onScroll only calls this after checking
        // visibleItemCount.
        View c = imprintSearchListView.getChildAt(0); //this is the first visible row
        int scrollY = -c.getTop();
        listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), c.getHeight());
        // Example: rows 0 and 1 recorded as 200 and 150 px, with row 2 first visible at top -30,
        // give 30 + 200 + 150 = 380. Rows never recorded during a fast fling are skipped, so the
        // result can be lower.
        for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }
        return scrollY;
    }


    /**
     * Any scheduled rotation is removed before posting, so only one 4.5 s chain runs at a time.
     */
    private void ShowBannerCircularPost() {
        if (mImprintADBannerList != null && mImprintADBannerList.size() > 1) {
            HideBannerCircularPost();

            mGlobalDataHandler.postDelayed(mBannerUpdateResults, 4500);
        }
    }

    private void HideBannerCircularPost() {
        mGlobalDataHandler.removeCallbacks(mBannerUpdateResults);
    }

    // this method calculates the banner row height from its image and text
    public int getADBannerHight(ImprintADDeal item) {
        // inflate a banner row for measuring
        View mImprintADBannerItem = mGlobalInflater.inflate(R.layout.ad_banner_view_layout, null);

        int mHeight = 0;
        TextView headline = (TextView) mImprintADBannerItem.findViewById(R.id.coupon_headline);
        TextView description = (TextView) mImprintADBannerItem.findViewById(R.id.coupon_description);
        headline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        description.setTypeface(MyGlobalApp.mOpenSanstf);

        // true when the deal has no coupon image
        boolean bCheckCouponImage = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int nCouponImageHeight = 0;
        boolean bIsHorizentalImage = true;
        // Image height: for ratio above 2 it is the screen's shorter side divided by the ratio,
        // e.g. 1080 / 4 = 270. Otherwise it is 60dp, or 60dp divided by the ratio if smaller, e.g.
        // at density 2 ratio 1.5 gives 80 and ratio 0.5 gives 120. A zero deal height gives an
        // infinite ratio and 0.
        if (item.getCouponURL() != null && item.getCouponURL().length() != 0) {
            double aspect_ratio = item.getWidth() * 1.0 / item.getHeight();
            double density = metrics.density;
            if (aspect_ratio > 2) {
                // wide image: fit it to the screen's shorter side
                nCouponImageHeight = (int) (Math.min(metrics.widthPixels,
                        metrics.heightPixels) / aspect_ratio);
                bIsHorizentalImage = true;
            } else {
                nCouponImageHeight = (int) (60 * metrics.density);
                double n = (nCouponImageHeight / aspect_ratio);
                bIsHorizentalImage = false;
                nCouponImageHeight = (n > nCouponImageHeight) ? nCouponImageHeight : (int) n;
            }
        } else bCheckCouponImage = true;
        if (!bCheckCouponImage) mHeight += nCouponImageHeight;

        // set coupon headline and description

        headline.setText(item.getHeadline());
        description.setText(item.getDescription());

        // get the calculated width and height for further using
        int cellWidth = metrics.widthPixels;

        // Text may use up to the screen width, and its height is unconstrained, so the measured
        // height includes line wrapping.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headline.measure(widthSpec, heightSpec);
        description.measure(widthSpec, heightSpec);


        int nCouponHeadlineHeight = headline.getMeasuredHeight();
        // Zero measured width means empty text, and that view's height is counted as 0.
        boolean bCheckCouponHeadline = (headline.getMeasuredWidth() == 0);
        if (bCheckCouponHeadline) nCouponHeadlineHeight = 0;
        int nCouponDescriptionWidth = description.getMeasuredWidth();
        int nCouponDescriptionHeight = description.getMeasuredHeight();
        boolean bCheckCouponDescription = (nCouponDescriptionWidth == 0);
        if (bCheckCouponDescription) nCouponDescriptionHeight = 0;
        // stacked layout adds the text height; side-by-side layout takes the taller part

        if (bIsHorizentalImage) {
            // one row for setting
            mHeight += nCouponHeadlineHeight + nCouponDescriptionHeight;
        } else {
            int nRowHeight1 = nCouponHeadlineHeight + nCouponDescriptionHeight;
            mHeight = (mHeight < nRowHeight1) ? nRowHeight1 : mHeight;

        }

        return mHeight;
    }

    /**
     * Creates banner rows for the list-mode banner container. It chooses the same wide or side
     * image layout as getADBannerHight, loads the image with Glide, and pins the text heights.
     */
    class SearchBannerListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<ImprintADDeal> mItems;

        public SearchBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            }
            // An out-of-range position returns null instead of a row.
            if (position < 0 || position >= mItems.size()) return null;
            // set item content in view

            ImprintADDeal currentDeal = (ImprintADDeal) getItem(position);
            ImageView imageview_horitoal = (ImageView) rowView.findViewById(R.id.ADBannerImageView);
            ImageView imageview_vertical = (ImageView) rowView.findViewById(R.id.ADHBannerImageView);
            TextView headline = (TextView) rowView.findViewById(R.id.coupon_headline);
            TextView description = (TextView) rowView.findViewById(R.id.coupon_description);
            headline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            description.setTypeface(MyGlobalApp.mOpenSanstf);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int nCouponImageHeight = 0;
            // true when the deal has no coupon image
            boolean bCheckCouponImage = false;
            boolean bIsHorizentalImage = true;
            if (currentDeal.getCouponURL() != null && currentDeal.getCouponURL().length() != 0) {
                double aspect_ratio = currentDeal.getWidth() * 1.0 / currentDeal.getHeight();
                double density = metrics.density;
                if (aspect_ratio > 2) {
                    // wide image: fit it to the screen's shorter side
                    nCouponImageHeight = (int) (Math.min(metrics.widthPixels,
                            metrics.heightPixels) / aspect_ratio);
                    bIsHorizentalImage = true;
                } else {
                    nCouponImageHeight = (int) (60 * metrics.density);
                    double n = (nCouponImageHeight / aspect_ratio);
                    bIsHorizentalImage = false;
                    nCouponImageHeight = (n > nCouponImageHeight) ? nCouponImageHeight : (int) n;
                }
            } else bCheckCouponImage = true;
            // Wide deals use the full-width image view above the text; narrow ones use the side
            // image view. A deal without an image hides both.
            if (!bCheckCouponImage) {
                if (bIsHorizentalImage) {
                    imageview_horitoal.setVisibility(View.VISIBLE);
                    imageview_vertical.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview_horitoal.getLayoutParams();
                    lp.height = nCouponImageHeight;
                    lp.topMargin = 0;
                    imageview_horitoal.setLayoutParams(lp);
                    Glide.with(FragmentAroundMe.this.getActivity()).load(currentDeal.getCouponURL()).into(imageview_horitoal);

                } else {
                    imageview_horitoal.setVisibility(View.GONE);
                    imageview_vertical.setVisibility(View.VISIBLE);
                    // set image height
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview_vertical.getLayoutParams();
                    lp.height = nCouponImageHeight;
                    imageview_vertical.setLayoutParams(lp);

                    Glide.with(FragmentAroundMe.this.getActivity()).load(currentDeal.getCouponURL()).into(imageview_vertical);
                }
            } else {
                imageview_horitoal.setVisibility(View.GONE);
                imageview_vertical.setVisibility(View.GONE);
            }
            // set coupon headline and description

            headline.setText(currentDeal.getHeadline());
            description.setText(currentDeal.getDescription());

            // get the calculated width and height for further using
            int cellWidth = metrics.widthPixels;

            int widthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headline.measure(widthSpec, heightSpec);
            description.measure(widthSpec, heightSpec);


            int nCouponHeadlineHeight = headline.getMeasuredHeight();
            boolean bCheckCouponHeadline = (headline.getMeasuredWidth() == 0);
            if (bCheckCouponHeadline) nCouponHeadlineHeight = 0;
            int nCouponDescriptionWidth = description.getMeasuredWidth();
            int nCouponDescriptionHeight = description.getMeasuredHeight();
            boolean bCheckCouponDescription = (nCouponDescriptionWidth == 0);
            if (bCheckCouponDescription) nCouponDescriptionHeight = 0;


            // set headline and url for layout
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headline.getLayoutParams();
            lp.height = nCouponHeadlineHeight;
            headline.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) description.getLayoutParams();
            lp.height = nCouponDescriptionHeight;
            description.setLayoutParams(lp);


            return rowView;

        }
    }

    // Adapter for the imprint list; also handles item clicks
	class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{		
		private final ArrayList<Imprint> mItems;
		private final LayoutInflater mInflater;
		/**
		 * True when some listing in this result has a logo; rows without one then reserve icon
		 * width so titles line up.
		 */
		private boolean isImageLogoBefore = false;
		
		@Override
		public int getCount() {
            return null == mItems ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
			// Holders are stored under a tag id, so R.id.tag_touch remains free for the row's
			// position marker.
			IP_Classes.ViewSearchListHolder holder = null;

			if (view == null) {

				view = mInflater.inflate(R.layout.imprint_list_row, null);

				holder = new IP_Classes.ViewSearchListHolder();

				holder.titleView = (TextView) view.findViewById(R.id.imprint_title);
				holder.verifiedView = (ImageView) view.findViewById(R.id.imprint_verified_image);
				holder.rateView = (ImageView) view.findViewById(R.id.imprint_rate);		
				holder.imprintExtralineView = (TextView) view.findViewById(R.id.imprint_extraline_directory);
				
				holder.imprintStreetView = (TextView) view.findViewById(R.id.imprint_street);
				holder.imprintCityView = (TextView) view.findViewById(R.id.imprint_city);
				holder.imprintPhoneButton = (Button) view.findViewById(R.id.imprint_phone);
				holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_distance);
				holder.globeView = (ImageView) view.findViewById(R.id.imprint_globe);
				holder.adView = (ImageView) view.findViewById(R.id.imprint_ad);
				holder.couponView = (ImageView) view.findViewById(R.id.imprint_coupon);
				holder.menuView = (ImageView) view.findViewById(R.id.imprint_menu);
				holder.videoView = (ImageView) view.findViewById(R.id.imprint_video);
				holder.emailView = (ImageView) view.findViewById(R.id.imprint_email);
				holder.iconView = (ImageView) view.findViewById(R.id.imprint_image_logo);
				holder.facebookView = (ImageView) view.findViewById(R.id.imprint_facebook);
				holder.twitterView = (ImageView) view.findViewById(R.id.imprint_twitter);
				holder.linkedView = (ImageView) view.findViewById(R.id.imprint_linkedin);
				holder.instagramView = (ImageView) view.findViewById(R.id.imprint_instagram);
				holder.dailySpecialView = (ImageView) view.findViewById(R.id.imprint_daily_special);
				holder.happyHourView = (ImageView) view.findViewById(R.id.imprint_happy_hour);
				holder.drvingDirectionView = (ImageView) view.findViewById(R.id.imprint_driving_imageview);
				holder.imprintListSloganView = (TextView) view.findViewById(R.id.imprint_list_slogan);
				holder.imprintMoreView = (TextView) view.findViewById(R.id.imprint_more);
				holder.decalView = (TextView) view.findViewById(R.id.imprint_decal_view);
				holder.firstLineDescription = (TextView) view.findViewById(R.id.imprint_first_line_description);
				view.setTag(R.id.tag_search,holder);
			} else {
				holder = (IP_Classes.ViewSearchListHolder) convertView.getTag(R.id.tag_search);
			}
			
			if(position >= 0 && position < mItems.size()) {
				final Imprint cImprint = (Imprint) mItems.get(position);
				
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// The icon logo image control
				String imageLogoURL = cImprint.getImageLogo();
				// The icon starts at zero size, so a row without a logo takes no space for it. The
				// content offset (14dp, or 62dp with an icon) is used below for the title width.
				ViewGroup.LayoutParams ivLayoutParams = holder.iconView.getLayoutParams();
				ivLayoutParams.width = 0;
				ivLayoutParams.height = 0;
				int mRealContentOffset = (int) (14 * metrics.density);
				if(MyGlobalApp.mShowIconInList) {
					if(imageLogoURL != null && imageLogoURL.length() > 0) {
						try {
							Glide.with(getActivity())
							.load(imageLogoURL)
							.into(holder.iconView);
							
							ivLayoutParams.width = (int) (48 * metrics.density);
							ivLayoutParams.height = (int) (48 * metrics.density);
							mRealContentOffset = (int) (62 * metrics.density);
						} catch (final Exception e) {
							e.printStackTrace();
						} catch (final OutOfMemoryError e) {
							System.gc();
						}
					} else {
						holder.iconView.setImageBitmap(null);
						// A placeholder 48dp wide and 0 tall keeps the title column aligned with
						// rows that do show a logo.
						if(MyGlobalApp.mAlignIconSpaceBefore && isImageLogoBefore) {
							ivLayoutParams.width = (int) (48 * metrics.density);
							ivLayoutParams.height = (int) (0 * metrics.density);
							mRealContentOffset = (int) (62 * metrics.density);
						}
					}
				}
				holder.iconView.setLayoutParams(ivLayoutParams);
				
				// Negative levels count as 0. One publisher and app pair colours levels 1 to 4.
				// Elsewhere, levels above 2 use drawable premium_bg3, e.g. level 5 shows
				// premium_bg3, and that publisher's other apps get plain white.
				int nPremiunLevel = cImprint.getPremiumLevel();
				if(nPremiunLevel < 0){
					nPremiunLevel = 0;
				}
				// Set the background of the imprint
				holder.iconView.setBackgroundResource(0);
				if(1015 == MyGlobalApp.PUB_ID && 16 == MyGlobalApp.APP_ID){
					if(nPremiunLevel > 4) nPremiunLevel = 4;
					if(1 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#ecf4ff"));
					}else if(2 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#f8fbff"));
					}else if(3 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#fffbe0"));
					}else if(4 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#e8e8e8"));
					}else{
						view.setBackgroundColor(Color.WHITE);
					}
				}else{
					if(nPremiunLevel > 2) nPremiunLevel = 3;
					if(nPremiunLevel > 0 && 1015 != MyGlobalApp.PUB_ID) {
						String strIdentifier = String.format(Locale.US, "premium_bg%d", nPremiunLevel);
						// getIdentifier returns 0 when no drawable has that name.
						final int id = getResources().getIdentifier(strIdentifier, "drawable", getActivity().getPackageName());
						try {
							view.setBackgroundResource(id);
						} catch (final OutOfMemoryError e) {
							System.gc();
							view.setBackgroundResource(id);
						}
					}else{
						view.setBackgroundResource(0);
						view.setBackgroundColor(Color.WHITE);
					}
				}
				
				holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);				
				if(1020 == MyGlobalApp.PUB_ID){
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				}else{
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
				}
				holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.firstLineDescription.setTypeface(MyGlobalApp.mOpenSanstf);
				
				
				// Apply the theme text colors
				try{
					holder.titleView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintStreetView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintCityView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintPhoneButton.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
					holder.imprintDistanceView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
					holder.imprintMoreView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING));
					holder.firstLineDescription.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
				}catch (final Exception e) {}
				
				final String itemName = cImprint.getName();
				holder.titleView.setText(itemName);
				
				// The title width is capped so the distance column, and the badge if shown, still
				// fit. Example: 1080 px at density 3 with offset 42 gives 1080 - 42 - 270 = 768
				// px, and 678 px when verified.
				float titleWidth = holder.titleView.getPaint().measureText(itemName, 0, itemName.length());
				ViewGroup.LayoutParams tvParams = holder.titleView.getLayoutParams();
				if(cImprint.is_verified()) {
					float containerWidth = metrics.widthPixels - mRealContentOffset - 90 * metrics.density - 30 * metrics.density;
					if(titleWidth > containerWidth){
						tvParams.width = (int) containerWidth;
					}else{
						tvParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}else{
					float containerWidth = metrics.widthPixels - mRealContentOffset - 90 * metrics.density;
					if(titleWidth > containerWidth){
						tvParams.width = (int) containerWidth;
					}else{
						tvParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}
				holder.titleView.setLayoutParams(tvParams);
				final String imprintTitle = itemName;
				// Show the verified badge
				if(cImprint.is_verified()) {
					holder.verifiedView.setVisibility(View.VISIBLE);
					// The badge becomes tappable only for one specific application package; it
					// opens a web page and logs the tap.
					if(getActivity().getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")){
						holder.verifiedView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									ImprintAccessory imprintAccessory = new ImprintAccessory(
											"Online",
											"Verified Listings",
											0,
											"profile_web",
											"profile_option_bg",
											"http://search.directory.example/sys/images/1016/verified.htm");
									Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
									Bundle bundle = imprintAccessory.toBundle();
									bundle.putStringArrayList("WebFileURLList", null);
									bundle.putBoolean("IsFromMapListView", true);
									intent.putExtras(bundle);
									// Request code 4567 comes back through the host activity's
									// onActivityResult.
									getActivity().startActivityForResult(intent, 4567);
									
									Bundle firebaseBundle = new Bundle();
									firebaseBundle.putString("business_name", cImprint.getName());
									firebaseBundle.putString("url", "http://search.directory.example/sys/images/1016/verified.htm");
									mFirebaseAnalytics.logEvent("web_clicks", firebaseBundle);
									
									// Record the log event
									String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
									// With a logger endpoint the tap is queued and sent; otherwise
									// LogEvent.log reports it directly to the search server.
									if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
										JSONObject logEvent = new JSONObject();
										logEvent.put("eventType", 7);
										logEvent.put("eventTime", System.currentTimeMillis() / 1000);
										logEvent.put("ipAddress", android_id);
										logEvent.put("sectionID", cImprint.getSectionID());
										logEvent.put("data1", cImprint.getImprintID());
										logEvent.put("data2", 16);
										logEvent.put("data3", "http://search.directory.example/sys/images/1016/verified.htm");
										logEvent.put("status", 0);
										logEvent.put("view", 21);
										logEvent.put("appid", MyGlobalApp.APP_ID);
										logEvent.put("pubid", MyGlobalApp.PUB_ID);
										MyGlobalApp.Log_Event_List.put(logEvent);
										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
									} else {
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, cImprint.getSectionID(), 7, "16", Integer.toString(cImprint.getImprintID()), "http://search.directory.example/sys/images/1016/verified.htm");
									}
								} catch(final Exception e) {
									
								}
							}
						});	
					}
				}else{
					holder.verifiedView.setVisibility(View.GONE);
				}
				
				// The extra line appears only when the first element's first extra line contains a
				// fixed supporter phrase, ignoring case.
				holder.imprintExtralineView.setVisibility(View.GONE);
				if(cImprint.getElementList() != null && cImprint.getElementList().size() > 0 ){
					ImprintElement element = cImprint.getElementList().get(0);
					if(element.getExtraLineList() != null && element.getExtraLineList().size() > 0){
						String extra = (String) element.getExtraLineList().get(0);
						if(extra != null && extra.toLowerCase().contains("supporter of this directory")){
							holder.imprintExtralineView.setVisibility(View.VISIBLE);
							holder.imprintExtralineView.setText(extra);
						}
					}
				}
				
				
				holder.imprintListSloganView.setVisibility(View.GONE);
				String slogan = cImprint.getListingSlogan();
				if(slogan != null && slogan.length() > 0){
					holder.imprintListSloganView.setVisibility(View.VISIBLE);
					holder.imprintListSloganView.setText(slogan);
				}
				
				// Set the Street information of the imprint
				String itemStreet = cImprint.getStreet();
				// Zero height collapses empty address lines so the rows below move up.
				ViewGroup.LayoutParams streetParams = holder.imprintStreetView.getLayoutParams();
				if(itemStreet != null && itemStreet.length() > 0) {
					holder.imprintStreetView.setText(itemStreet);
					streetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					streetParams.height = 0;
				}
				holder.imprintStreetView.setLayoutParams(streetParams);
				
				// Set the citystatezip information of the imprint
				String cityStateZip = cImprint.getCityStateZip();
				ViewGroup.LayoutParams cityParams = holder.imprintCityView.getLayoutParams();
				if(cityStateZip != null && cityStateZip.length() > 0) {
					holder.imprintCityView.setText(cityStateZip);
					cityParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					cityParams.height = 0;
				}
				holder.imprintCityView.setLayoutParams(cityParams);
				
				// Set the phone information of the imprint
				final String itemPhone = cImprint.getPhone();
				final int nSectionID = cImprint.getSectionID();
				final int nImprintID = cImprint.getImprintID();
				// The tag marks the button with its row position.
				holder.imprintPhoneButton.setTag(R.id.tag_touch, "p"+position);
				ViewGroup.LayoutParams phoneParams = holder.imprintPhoneButton.getLayoutParams();
				if(itemPhone != null && itemPhone.length() > 0) {
					holder.imprintPhoneButton.setText(itemPhone);
					// Fax numbers are shown in black and are not tappable.
					if(itemPhone.startsWith("Fax:")) {
						holder.imprintPhoneButton.setTextColor(Color.BLACK);
						// A recycled row may still carry the call listener of another listing
						holder.imprintPhoneButton.setOnClickListener(null);
					}else{
						holder.imprintPhoneButton.setTextColor(Color.BLUE);
						holder.imprintPhoneButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									if (mEnableGoogleAnalytics) {
										mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call").setAction("Click").setLabel(itemPhone).build());
									}
									// Makes the next scroll callback return early, without header
									// or paging work.
									mIsSearchListScrollable = false;
									// One publisher and app pair ask first, offering a local call,
									// an international call or cancel; every other build dials
									// right away.
									if(1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16){
										if(!getActivity().isFinishing()){
											AlertDialog callDialog  = new AlertDialog.Builder(getActivity()).create();  
											callDialog.setTitle("Do you want to call ?");
											callDialog.setMessage(itemPhone);
											LayoutInflater callInflater=getActivity().getLayoutInflater();
											View view = callInflater.inflate(R.layout.phone_option, null);
											Button localButton  = (Button) view.findViewById(R.id.phone_call_local);
											localButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														// Example: "Mobile: (876) 555-1234" becomes
														// "8765551234". A 10-character number that starts
														// with the configured country code has that code
														// removed before dialling.
														String mobileNumber = itemPhone.replace("Mobile", "");
														mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
														if(MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0
																&& mobileNumber.length() == 10 && mobileNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
															mobileNumber = mobileNumber.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());										
														}
														// Request code 3456 comes back through the host
														// activity's onActivityResult.
														Intent intent = Intent.parseUri(String.format("tel:%s", mobileNumber),0);
														getActivity().startActivityForResult(intent,3456);
														if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
															lorbelixEvent.setEventProperty("view", "ListMapActivity");
															lorbelixEvent.setEventProperty("title", imprintTitle);
															lorbelixEvent.setEventProperty("domain", "listings.example");
															lorbelixEvent.setEventProperty("version", "android");
															lorbelixEvent.setEventProperty("number", mobileNumber);
															lorbelixTracker.trackEvent(lorbelixEvent);
														}
														Bundle mBundle = new Bundle();
														mBundle.putString("business_name", cImprint.getName());
														mBundle.putString("phone_number", cImprint.getPhone());
														mFirebaseAnalytics.logEvent("click_to_call", mBundle);
														
														try{
															String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
															if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
																JSONObject logEvent = new JSONObject();
																logEvent.put("eventType", 7);
																logEvent.put("eventTime", System.currentTimeMillis() / 1000);
																logEvent.put("ipAddress", android_id);
																logEvent.put("sectionID", nSectionID);
																logEvent.put("data1", nImprintID);
																logEvent.put("data2", 8);
																logEvent.put("data3", itemPhone);
																logEvent.put("status", 0);
																logEvent.put("view", 21);
																logEvent.put("appid", MyGlobalApp.APP_ID);
																logEvent.put("pubid", MyGlobalApp.PUB_ID);
																MyGlobalApp.Log_Event_List.put(logEvent);
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
															} else {
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
															}
														} catch(final Exception e) {
															
														}
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											Button mInternationalButton  = (Button) view.findViewById(R.id.phone_call_international);
											mInternationalButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														String mobileNumber = itemPhone.replace("Mobile", "");
														mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
														if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
															lorbelixEvent.setEventProperty("view", "ListMapActivity");
															lorbelixEvent.setEventProperty("title", imprintTitle);
															lorbelixEvent.setEventProperty("domain", "listings.example");
															lorbelixEvent.setEventProperty("version", "android");
															lorbelixEvent.setEventProperty("number", mobileNumber);
															lorbelixTracker.trackEvent(lorbelixEvent);
														}
														// The international variant puts the configured
														// prefix before the cleaned number.
														String phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
														Intent intent = Intent.parseUri(phonenumber,0);
														getActivity().startActivityForResult(intent,3456);
														
														Bundle mBundle = new Bundle();
														mBundle.putString("business_name", cImprint.getName());
														mBundle.putString("phone_number", cImprint.getPhone());
														mFirebaseAnalytics.logEvent("click_to_call", mBundle);
														try{
															String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
															if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
																JSONObject logEvent = new JSONObject();
																logEvent.put("eventType", 7);
																logEvent.put("eventTime", System.currentTimeMillis() / 1000);
																logEvent.put("ipAddress", android_id);
																logEvent.put("sectionID", nSectionID);
																logEvent.put("data1", nImprintID);
																logEvent.put("data2", 8);
																logEvent.put("data3", itemPhone);
																logEvent.put("status", 0);
																logEvent.put("view", 21);
																logEvent.put("appid", MyGlobalApp.APP_ID);
																logEvent.put("pubid", MyGlobalApp.PUB_ID);
																MyGlobalApp.Log_Event_List.put(logEvent);
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
															} else {
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
															}
														} catch(final Exception e) {
															
														}
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											Button callCancelButton= (Button) view.findViewById(R.id.phone_call_cancel);
											callCancelButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											callDialog.setView(view);  
											callDialog.show();
										}
									}else{
										String mobileNumber = itemPhone.replace("Mobile", "");
										mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
										// A 10-character number gets a leading 1, e.g.
										// "8765551234" becomes "18765551234". The exception is
										// publisher 1015 with apps 5, 2, 18 or 19.
										if((1015 != MyGlobalApp.PUB_ID || MyGlobalApp.APP_ID != 5 && MyGlobalApp.APP_ID != 2 && MyGlobalApp.APP_ID != 18 && MyGlobalApp.APP_ID != 19) && mobileNumber.length() == 10){
											mobileNumber = String.format("1%s", mobileNumber);
										}
										if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
											final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
											final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
											lorbelixEvent.setEventProperty("view", "ListMapActivity");
											lorbelixEvent.setEventProperty("title", imprintTitle);
											lorbelixEvent.setEventProperty("domain", "listings.example");
											lorbelixEvent.setEventProperty("version", "android");
											lorbelixEvent.setEventProperty("number", mobileNumber);
											lorbelixTracker.trackEvent(lorbelixEvent);
										}
										String phonenumber = String.format("tel:%s", mobileNumber);
										// With international calling on, numbers of 10 or more
										// characters get the prefix; for app 19 a leading 0 is
										// removed first.
										if(MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && mobileNumber.length() >= 10){
											// Try to call the international phone number
											if(MyGlobalApp.APP_ID == 19 && mobileNumber.startsWith("0")){
												mobileNumber = mobileNumber.substring(1);
												phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
											}else{
												phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
											}
										}
										Intent intent = Intent.parseUri(phonenumber,0);
										getActivity().startActivityForResult(intent,3456);
										
										Bundle mBundle = new Bundle();
										mBundle.putString("business_name", cImprint.getName());
										mBundle.putString("phone_number", cImprint.getPhone());
										mFirebaseAnalytics.logEvent("click_to_call", mBundle);
										try{
											String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
											if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
												JSONObject logEvent = new JSONObject();
												logEvent.put("eventType", 7);
												logEvent.put("eventTime", System.currentTimeMillis() / 1000);
												logEvent.put("ipAddress", android_id);
												logEvent.put("sectionID", nSectionID);
												logEvent.put("data1", nImprintID);
												logEvent.put("data2", 8);
												logEvent.put("data3", itemPhone);
												logEvent.put("status", 0);
												logEvent.put("view", 21);
												logEvent.put("appid", MyGlobalApp.APP_ID);
												logEvent.put("pubid", MyGlobalApp.PUB_ID);
												MyGlobalApp.Log_Event_List.put(logEvent);
												MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
											} else {
												LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
											}
										} catch(final Exception e) {
											
										}
									}
								}catch(final Exception e){
									
								}
							}
						});
					}
					phoneParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					phoneParams.height = 0;
				}				
				holder.imprintPhoneButton.setLayoutParams(phoneParams);
				
									
				ViewGroup.LayoutParams moreParams = holder.imprintMoreView.getLayoutParams();
				int nValidLocationCount = 0;
				// Counts elements that have a street, a city line or a map index. More than one
				// such element shows the multiple-locations label, otherwise more than one element
				// shows the more-details label, and a single element hides the line.
				for(int count =0; count < cImprint.getElementList().size();count++){
					ImprintElement element = cImprint.getElementList().get(count);
					if((element.getStreet() != null && element.getStreet().length() > 0) 
							|| (element.getCityStateZip() != null && element.getCityStateZip().length() > 0) 
							|| element.getGeoLocationIndex() > -1){
						nValidLocationCount += 1;
					}
				}
				String strText = "[+] More";
				if(nValidLocationCount > 1) {
					strText = String.format("[+] %s (%d)", getActivity().getApplicationContext().getString(R.string.MutipleLocations), cImprint.getElementList().size());
				}else if(cImprint.getElementList().size() > 1){
					strText = String.format("[+] %s (%d)", getActivity().getApplicationContext().getString(R.string.MoreDetails), cImprint.getElementList().size());
				}
				holder.imprintMoreView.setText(strText);
				if(cImprint.getElementList().size() > 1) {
					moreParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					moreParams.height = 0;
				}				
				holder.imprintMoreView.setLayoutParams(moreParams);
				
				
				// Set the distance value the of imprint
				double itemDistance = cImprint.getDistance();
				
				String distanceValue;
				if(MyGlobalApp.mShowDistanceMile){
					if(itemDistance >= 0 && itemDistance < 5000) {
						// Adding 0.05 before "%.1f" pushes values upward, e.g. 2.41 shows "2.5
						// mi". Negative or very large distances show the capped text; 8046.72 km
						// equals the 5000 mile cap.
						distanceValue = String.format(Locale.getDefault(), "%.1f mi", itemDistance + 0.05);
					} else {
						distanceValue = "5000+ mi";
					}
				}else{
					if(itemDistance >= 0 && itemDistance < 8046.72) {
						distanceValue = String.format(Locale.getDefault(), "%.1f km", itemDistance + 0.05);
					} else {
						distanceValue = "8046+ km";
					}
				}
				
				// Binding a row with location services off sets the app-wide flag, which hides
				// distances here and makes the next onResume show the alert instead of searching.
				if(! IP_Methods.isLocationEnabled(getActivity())){
					MyGlobalApp.mHasShownNoLocationAlert = true;
				}
				
				if(MyGlobalApp.mHasShownNoLocationAlert){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else if((0 == MyGlobalApp.mDefaultHomeLocationLatitudeE6)&&(0 == MyGlobalApp.mDefaultHomeLocationLongitudeE6)){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else{
					holder.imprintDistanceView.setText(distanceValue);
					if(itemDistance >= 0) {
						holder.imprintDistanceView.setVisibility(View.VISIBLE);
					} else {
						holder.imprintDistanceView.setVisibility(View.GONE);
					}
				}
				
				// Shows the review rate of the imprint
				double itemRate = cImprint.getAverageRating();
				int nResourceId = R.drawable.star0;
				// Ratings map to half-star images, e.g. 0.5 gives star0_5, 3.5 gives star3_5, and
				// 4.95 gives star5; 0 or below keeps star0.
				if(itemRate > 0) {
					if(itemRate < 0.9) {
						nResourceId = R.drawable.star0_5;
					} else if(itemRate >= 0.9 && itemRate < 1.1) {
						nResourceId = R.drawable.star1;
					} else if(itemRate >= 1.1 && itemRate < 1.9) {
						nResourceId = R.drawable.star1_5;
					} else if(itemRate >= 1.9 && itemRate < 2.1) {
						nResourceId = R.drawable.star2;
					} else if(itemRate >= 2.1 && itemRate < 2.9) {
						nResourceId = R.drawable.star2_5;
					} else if(itemRate >= 2.9 && itemRate < 3.1) {
						nResourceId = R.drawable.star3;
					} else if(itemRate >= 3.1 && itemRate < 3.9) {
						nResourceId = R.drawable.star3_5;
					} else if(itemRate >= 3.9 && itemRate < 4.1) {
						nResourceId = R.drawable.star4;
					} else if(itemRate >= 4.1 && itemRate < 4.9) {
						nResourceId = R.drawable.star4_5;
					} else if(itemRate >= 4.9) {
						nResourceId = R.drawable.star5;
					} 
				}
				
				try{
					if(MyGlobalApp.mShowRateReviews){
						holder.rateView.setImageResource(nResourceId);
					}else{
						holder.rateView.setImageResource(0);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} catch (final OutOfMemoryError e) {
					System.gc();
				}				
				
				// Set the web, ad and coupon image view
				ViewGroup.LayoutParams globeLP = holder.globeView.getLayoutParams();
				ViewGroup.LayoutParams adLP = holder.adView.getLayoutParams();
				ViewGroup.LayoutParams couponLP = holder.couponView.getLayoutParams();
				ViewGroup.LayoutParams menuLP = holder.menuView.getLayoutParams();
				ViewGroup.LayoutParams videoLP = holder.videoView.getLayoutParams();
				ViewGroup.LayoutParams emailLP = holder.emailView.getLayoutParams();
				ViewGroup.LayoutParams dailySpecialLP = holder.dailySpecialView.getLayoutParams();
				ViewGroup.LayoutParams happyhourLP = holder.happyHourView.getLayoutParams();
				ViewGroup.LayoutParams drivingDirectionLP = holder.drvingDirectionView.getLayoutParams();			
				// Each feature icon is collapsed to zero size when the listing lacks that feature,
				// so the visible icons close up.
				if(cImprint.hasCoupon()) {
					couponLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					couponLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					couponLP.height = 0;
					couponLP.width = 0;
				}
				
				// Display the Menu icon for the imprint if it has a menu.
				ArrayList<String> menuList = cImprint.getMenuList();
				if(menuList != null && menuList.size() > 0) {
					menuLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					menuLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					menuLP.height = 0;
					menuLP.width = 0;
				}
				// Display the video icon for the imprint if it has a video file.
				String videoFile = cImprint.getVideoUrl();
				if(videoFile !=null && videoFile.length() > 0) {
					videoLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					videoLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					videoLP.height = 0;
					videoLP.width = 0;
				}
				
				// Display the ADImages icon if the imprint has any ad images
				ArrayList<String> adImageList = cImprint.getADImageList();
				if(adImageList != null && adImageList.size() != 0) {
					// One configured start location shows the menu icon instead of the ad icon for
					// ad images.
					if(MyGlobalApp.START_SEARCH_LOCATION !=null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
						holder.adView.setImageResource(R.drawable.listing_menu);
					} else {
						holder.adView.setImageResource(R.drawable.listing_ad);
					}
					
					adLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					adLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					adLP.height = 0;
					adLP.width = 0;
				}
				
				// Display the Email icon if the imprint has email address.
				String strEmailAddress = cImprint.getEmailAddress();
				if(strEmailAddress != null && strEmailAddress.length() != 0) {
					emailLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					emailLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					emailLP.height = 0;
					emailLP.width = 0;					
				}
				
				// Display the Driving Direction icon if the imprint has address
				drivingDirectionLP.width = 0;
				drivingDirectionLP.height = 0;
				// The directions icon needs the setting plus a street, a city line or a map index.
				if(MyGlobalApp.mShowDrivingCarInListView 
						&& ((cImprint.getStreet() != null && cImprint.getStreet().length() > 0) 
						|| (cImprint.getCityStateZip() != null && cImprint.getCityStateZip().length() > 0) 
						|| cImprint.getGeoLocationIndex() > -1)) {
					drivingDirectionLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					drivingDirectionLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				
				holder.globeView.setLayoutParams(globeLP);
				holder.couponView.setLayoutParams(couponLP);
				holder.menuView.setLayoutParams(menuLP);
				holder.videoView.setLayoutParams(videoLP);
				holder.adView.setLayoutParams(adLP);
				holder.emailView.setLayoutParams(emailLP);
				holder.drvingDirectionView.setLayoutParams(drivingDirectionLP);
				
				ViewGroup.LayoutParams facebookLinkLP = holder.facebookView.getLayoutParams();
				ViewGroup.LayoutParams twitterLinkLP = holder.twitterView.getLayoutParams();
				ViewGroup.LayoutParams linkedLinkLP = holder.linkedView.getLayoutParams();
				ViewGroup.LayoutParams instagramLinkLP = holder.instagramView.getLayoutParams();
				facebookLinkLP.height = 0;
				facebookLinkLP.width = 0;
				twitterLinkLP.height = 0;
				twitterLinkLP.width = 0;
				linkedLinkLP.height = 0;
				linkedLinkLP.width = 0;
				instagramLinkLP.height = 0;
				instagramLinkLP.width = 0;
				dailySpecialLP.width = 0;
				dailySpecialLP.height = 0;
				happyhourLP.width = 0;
				happyhourLP.height = 0;
				ArrayList<String> profile_list = cImprint.getProfileList();
				// Profile lines have the form "Title: value". A trailing ";" is removed and inner
				// ones become " | ", e.g. "Daily Specials: Soup;" shows the daily-special icon.
				// The social line is split on "|" or newline, giving each network's icon a 20dp
				// size.
				if(profile_list != null && profile_list.size() > 0) {
					for(int count = 0; count < profile_list.size(); count ++) {
						String itemLine = profile_list.get(count);
						int nSeperator = itemLine.indexOf(":");
						if(nSeperator >= 0) {
							String itemTitle = itemLine.substring(0, nSeperator).trim();
							String itemValue = itemLine.substring(nSeperator + 1).trim();
							if(itemValue.endsWith(";")) {
								itemValue = itemValue.substring(0, itemValue.length() - 1).trim();
							}
							itemValue = itemValue.replaceAll(";", " | ");
							if(itemValue != null && itemValue.length() > 0) {
								if(itemTitle.equalsIgnoreCase("daily specials")) {
									dailySpecialLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									dailySpecialLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								} else if(itemTitle.equalsIgnoreCase("happy hour")){									
									happyhourLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									happyhourLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								} else if(itemTitle.equalsIgnoreCase(getActivity().getApplicationContext().getString(R.string.SocialMediaSites))) {
									// Check the size of the facebook, twitter...
									String[] links = itemValue.split("[|\n]");
									for(int nCount = 0;nCount < links.length;nCount++) {
										String link = links[nCount].replaceAll("&nbsp;", " ").trim();
										if(link != null && link.length() > 0) {
											if(link.contains("facebook")) {
												int nSize = (int) (20 * metrics.density);
												facebookLinkLP.height = nSize;
												facebookLinkLP.width = nSize;
											} else if(link.contains("twitter")) {
												int nSize = (int) (20 * metrics.density);
												twitterLinkLP.height = nSize;
												twitterLinkLP.width = nSize;
											} else if(link.contains("linkedin")) {
												int nSize = (int) (20 * metrics.density);
												linkedLinkLP.height = nSize;
												linkedLinkLP.width = nSize;
											} else if(link.contains("instagram")) {
												int nSize = (int) (20 * metrics.density);
												instagramLinkLP.height = nSize;
												instagramLinkLP.width = nSize;
											}																				
										}
									}
								}
							}
						}
					}
				}
				
				holder.facebookView.setLayoutParams(facebookLinkLP);
				holder.twitterView.setLayoutParams(twitterLinkLP);
				holder.linkedView.setLayoutParams(linkedLinkLP);
				holder.instagramView.setLayoutParams(instagramLinkLP);
				holder.dailySpecialView.setLayoutParams(dailySpecialLP);
				holder.happyHourView.setLayoutParams(happyhourLP);
				
				// Show the decal information
				ViewGroup.LayoutParams decalLP = holder.decalView.getLayoutParams(); 
				String strDecal = cImprint.getMMPDecals();
				if(strDecal !=null && strDecal.length() > 0) {
					decalLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					decalLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					decalLP.height = 0;
					decalLP.width = 0;
				}
				holder.decalView.setLayoutParams(decalLP);
				
				// Display the first line of the description for premium listings
				String strDescription = cImprint.getDescription();
				
				ViewGroup.LayoutParams firstLineDescLP = holder.firstLineDescription.getLayoutParams();
				// The description line is shown only for premium listings after the level is
				// clamped, and only when the list setting is on.
				if(MyGlobalApp.mIncludeFirstLineDescriptionInList && nPremiunLevel > 0 && null != strDescription && strDescription.length() > 0){
					holder.firstLineDescription.setText(strDescription);
					firstLineDescLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					firstLineDescLP.height = 0;
				}
				holder.firstLineDescription.setLayoutParams(firstLineDescLP);
				
				// The actual position of the top box
				int nLeftPadding = (int) (8 * metrics.density);
				int nTopPadding = 0;
				// Row 0 starts below the 44dp header, the top banners and, if shown, the 22dp
				// provider line. Example at density 2 with 240 px of banners: 88 + 240 = 328 px,
				// plus 44 with a provider.
				if(0 == position){
					nTopPadding = (int) ((44) * metrics.density + mHeaderbannerheight);
					if(mDataProviderName != null && mDataProviderName.length() > 0) {
						nTopPadding += (int) (22 * metrics.density);
					}
				}
				view.setPadding(nLeftPadding, nTopPadding, 0, 0);
				
				// The tag marks the row with its position.
				view.setTag(R.id.tag_touch, "q"+position);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// Stops the flipper rotation while the profile screen is open; onResume does not
			// restart it.
			if(MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
				HideBannerCircularPost();
			}
			final Imprint cImprint = (Imprint) mItems.get(position);
			mSelectedImprintIndex = position;
			if (mEnableGoogleAnalytics) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category").setAction("onItemClick").setLabel("SearchListView").build());
			}
			try {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				Bundle bundle = cImprint.toBundle();
				
				// The profile screen gets the listing's bundle, a category list URL for its name,
				// and page search type 0.
				bundle.putString("LoadingImprintCategoryList", MyGlobalApp.CreateImprintCategoryListURL(cImprint.getName(),null));
				bundle.putInt("PageSearchType", 0);
				intent.putExtras(bundle);
				
				getActivity().startActivity(intent);
			} catch(final Exception e) {
				e.printStackTrace();
			}
			
			mProgressbar.setVisibility(View.INVISIBLE);
		}
		
        /**
         * isLogoBefore comes from the finish runnable's check for any listing with a logo.
         */
        public ImprintSearchListAdapter(ArrayList<Imprint> items, boolean isLogoBefore) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            isImageLogoBefore = isLogoBefore;
        }

		/**
		 * This form leaves isImageLogoBefore false, so rows without a logo never reserve icon
		 * space.
		 */
		public ImprintSearchListAdapter(ArrayList<Imprint> items) {
			mInflater = getActivity().getLayoutInflater();
			mItems = items;
		}
		
	}
}
