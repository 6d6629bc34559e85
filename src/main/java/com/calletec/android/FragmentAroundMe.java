package com.calletec.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Hashtable;

// Fragment for the around-me search screen: its banner flipper, its imprint list
// and the runnables that refresh them.
public class FragmentAroundMe extends Fragment {
	//============================== Members =========================================
	public static FragmentAroundMe newInstance() {
		FragmentAroundMe fragment = new FragmentAroundMe();
		return fragment;
	}		
	
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean mEnableGoogleAnalytics = false;

	private Tracker mTracker = null;
	private boolean mIsListAnimating = false;
	private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();	
	final int OFFSET_Y_DELTA=20;

	AlertDialog internetConnectionAlertDialog;

	int mScrollTopPosition = 0;
	SharedPreferences mGlobalPrefs;

	private boolean mIsSearchListScrollable = true;
	int mSelectedImprintIndex = -1;
	int mPrevScrolledImprintIndex = 0;
	int mFlingElementListIndex = 0;

	LayoutInflater mGlobalInflater;
	TextView mDataproviderTextview; 


	private LinearLayout mBannerLayoutContainer;
	ImprintBannerList mImprintBannerList;
	String mBannerDataRetrievedURL;
	ArrayList<ImprintADDeal> mImprintADBannerList;
	Imprint myBannerImprint;

	LinearLayout mRefineMenuLayout,subHeaderMenuView;
	TextView mRefineTitleTextView,mAroundMeNOResulttextView;
	ImageView mAroundmeGobackButton;
	ProgressBar mProgressbar;

	ImprintSearchListAdapter islAdapter;
	//for default list to hold imprints
	ArrayList<Imprint> mImprintList;
	ArrayList<Imprint> mAdapterImprintList;


	private ImageView bannerImgView1,bannerImgView2,bannerImgView3;
	InfoPages_ViewFlipper bannerViewFlipper;
	private ListView imprintSearchListView;
	String mDataProviderName,mDataRetrievedURL;

	AlertDialog mNoLocationAlert;

	int dataAnnotationNumber;
	int currentPageNumber;
	int mMaxTotalImprintCount;
	boolean isRetrievingData = false;

	boolean isonlyOneTimeSearch = false;

	int mBannerIndex = -1;
	LinearLayout mAroundmeContainer;
	int mHeaderbannerheight =0,mMaxBannerHeight=0;


	private Handler mGlobalDataHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	final Runnable mDismissLocationRunnable = new Runnable() {
		@Override
		public void run() {	
			// Dismisses the no-location alert only if it is still on screen, so a delayed run
			// after a manual dismiss does nothing.
			if(mNoLocationAlert.isShowing())
				mNoLocationAlert.dismiss();
		}

	};


	final Runnable mBannerUpdateResults = new Runnable() {
		@SuppressLint("HandlerLeak")
		public void run() {		
			// Rotation happens only with two or more banners, and the runnable stops reposting
			// itself once the list is null or shorter.
			if((mImprintADBannerList != null) && (mImprintADBannerList.size() > 1))
			{
				int bannerListSize = mImprintADBannerList.size();
				// With exactly two banners the flipper alternates between its first two children,
				// going back to the first instead of moving on to the third.
				if((bannerListSize == 2) && (mBannerIndex > 0) )
				{

					bannerViewFlipper.showPrevious();
					mBannerIndex = 0;
				}
				else
				{
					// Only more than three banners need reloading: up to three already sit in the
					// three image views from the initial load.
					if(bannerListSize > 3)
					{
						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						// Of the three flipper children, (shown + 2) % 3 is the one two steps
						// ahead, so it is loaded while the next one is about to show. With child 0
						// shown, child 2 is refilled.
						int displayIndex = (bannerViewFlipper.getDisplayedChild() + 2) % 3;
						// The banner to load is two ahead of the current one, matching the child
						// two steps ahead. With 5 banners and mBannerIndex 4, banner 1 is loaded.
						int nextBannerIndex = (mBannerIndex+2) % bannerListSize;
						int  width = 0;
						int height;

						if(MyGlobalApp.mBannerImageScaleToFit == true)
						{
							width = metrics.widthPixels;						
						}
						
						height = mMaxBannerHeight;

						try
						{
							if(displayIndex == 0)
							{
								bannerImgView1.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView1, width,height, true,null);
							}
							else if(displayIndex == 1)
							{
								bannerImgView2.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView2, width, height, true,null);
							}
							else
							{
								bannerImgView3.setTag(R.id.tag_banner_touch,"b"+nextBannerIndex);
								BitmapManager.INSTANCE.loadBitmap(mImprintADBannerList.get(nextBannerIndex).getCouponURL(), bannerImgView3, width, height, true,null);
							}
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
					bannerViewFlipper.showNext();
					mBannerIndex++;
					// Wraps the index so it always stays within 0 to bannerListSize - 1.
					mBannerIndex = mBannerIndex % bannerListSize;	
				}
				// The runnable reposts itself every 4.5 seconds, so it keeps running until its
				// callbacks are removed from mGlobalDataHandler.
				mGlobalDataHandler.postDelayed(mBannerUpdateResults,4500);// Banner animation display 4500ms
			}		
		}
	};

	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		@SuppressLint("HandlerLeak")
		public void run() {	
			// Clears the loading flag first so a new retrieval can start whatever happens below.
			isRetrievingData = false;
			if((mDataProviderName != null) && (mDataProviderName.length() > 0))
			{
				mDataproviderTextview.setVisibility(ViewGroup.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			}
			else
			{
			 	mDataproviderTextview.setVisibility(ViewGroup.GONE);
			}			
			mHeaderbannerheight=0;
			mMaxBannerHeight =0;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mBannerLayoutContainer.removeAllViews();

			// Lower positions without the top horizontal/vertical mode stack every banner as a
			// plain list instead of using the flipper.
			if((MyGlobalApp.mShowBannerPosition >= 2)&&(!MyGlobalApp.mShowTopBannerHorizontalOrVertical))
			{
				SearchBannerListAdapter bannerListAdapter = new SearchBannerListAdapter(mImprintADBannerList);
				for (int i = 0; i < bannerListAdapter.getCount(); i++) {

					final ImprintADDeal cImprintADBanner = (ImprintADDeal) bannerListAdapter.getItem(i);
					// Adds up each banner's height into mHeaderbannerheight, which is reset to 0
					// above on every refresh.
					mHeaderbannerheight +=getADBannerHight(cImprintADBanner);					  
					View listItem = bannerListAdapter.getView(i, null, mBannerLayoutContainer);
					listItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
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
							// A banner tap hides the rotating banner only in the flipper layouts.
							if((MyGlobalApp.mShowBannerPosition < 2) || (MyGlobalApp.mShowTopBannerHorizontalOrVertical))
							{
								HideBannerCircularPost();
							}
							MyGlobalApp.searchImprintBanner(cImprintADBanner, FragmentAroundMe.this.getActivity());
						}
					});						
					mBannerLayoutContainer.addView(listItem);
				}
			}
			else
			{
				int height = 0;
				RelativeLayout.LayoutParams viewFlipParam = (RelativeLayout.LayoutParams)bannerViewFlipper.getLayoutParams();
				int defaultHeight60 =(int) (60 * metrics.density);		

				mBannerIndex = 0;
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
						// Banners without a positive width and height are left out of the height
						// calculation, which also avoids dividing by zero.
						if((cImprintADDeal.getWidth() > 0)&&(cImprintADDeal.getHeight() > 0))
						{
							// Width over height; a value below 1 means a portrait banner.
							double imageRatio = cImprintADDeal.getWidth() * 1.0 / cImprintADDeal.getHeight();
							// Scaled to full screen width. A 320x50 banner on a 1080px screen
							// gives 1080 / 6.4 = 168px.
							height = (int) (metrics.widthPixels / imageRatio);

							if((MyGlobalApp.mShowBannerPosition >= 2)&&(imageRatio < 1))
							{
								// In the lower banner positions a portrait banner uses a third of
								// its scaled height, and from then on the 60dp cap no longer
								// applies.
								height = height / 3;
								isVerticalADIncluded = true;
							}

							if(height > mMaxBannerHeight)
								mMaxBannerHeight = height;					
						}
					}

					// Banner height is capped at 60dp unless a vertical banner is included
					height = defaultHeight60;
					// height becomes the smaller of 60dp and the tallest banner. At density 3 the
					// cap is 180px.
					if(mMaxBannerHeight < defaultHeight60)
						height = mMaxBannerHeight;

					if(isVerticalADIncluded == false)
					{
						mMaxBannerHeight = height;
					}
					else
					{
						// When a vertical banner is included, the uncapped maximum is used for
						// every banner.
						height = mMaxBannerHeight;
					}

					if(MyGlobalApp.mShowTopBannerHorizontalOrVertical == true)
					{
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = height;
					}


					for (int i=0;i<mImprintADBannerList.size();i++)
					{
						try
						{
							// Only the first three banners are loaded here, one per flipper child;
							// mBannerUpdateResults loads later ones as the flipper rotates.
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

					viewFlipParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					bannerViewFlipper.setLayoutParams(viewFlipParam);
					bannerViewFlipper.setInAnimation(null);
					bannerViewFlipper.setOutAnimation(null);
					// Animations are cleared before jumping to the first child so the reset does
					// not animate; the chosen animation is set afterwards.
					bannerViewFlipper.setDisplayedChild(mBannerIndex);

					// Option 2 fades, 1 slides right, and any other value slides left.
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
					ShowBannerCircularPost();
				}
				else
				{
					// With no banners, height is still 0 here, so the flipper collapses.
					viewFlipParam.height = height;
					bannerViewFlipper.setLayoutParams(viewFlipParam);
				}
			}

			boolean showIcon = false;
			if(MyGlobalApp.mShowIconInList == true)
			{
				// Icons are shown in the list if at least one imprint has a non-empty logo.
				for (Imprint imprint : mImprintList) {				

					if((imprint.getImageLogo() != null) && (imprint.getImageLogo().length() > 0))
					{
						showIcon = true;
						break;
					}
				}
			}

			mAdapterImprintList.clear();
			// A fresh copy is given to the new adapter, so later changes to mImprintList do not
			// reach the list on screen.
			mAdapterImprintList =  new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, showIcon);
			islAdapter.notifyDataSetChanged();
			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.requestLayout();

			try
			{
				// This blocks the thread running the runnable for one second before the list is
				// enabled.
				Thread.sleep(1000);
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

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

			// Returns the list to the position scrolled to before the refresh.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);

			// The empty-result dialog is skipped while the activity is finishing, since showing a
			// dialog then would fail.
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

			mProgressbar.setVisibility(View.INVISIBLE);

		}		
	};

}
