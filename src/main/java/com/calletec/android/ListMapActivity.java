package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

import ixsatro.IxsaTro;

/**
 * Search results screen that shows listings as a list or a map, with the sort and refine menus,
 * the banner flippers and a right-side drawer menu. On tablets the list stays visible and the map
 * is rebuilt whenever list scrolling stops.
 * <p>
 * Screen that shows search results as a list and as a map. It listens for touches, for map updates
 * after user interaction through TouchableWrapper, and for the map becoming ready.
 * <p>
 * Screen that shows search results as a list and on a map, together with
 * the rotating banners, the map camera and the follow-up dialogs and screens.
 * <p>
 * Activity that shows search results in a list alongside a map. It builds the search request URL
 * from the global app state in MyGlobalApp and starts the asynchronous load.
 * <p>
 * Activity showing search results as a list and on a map. Coordinates ending in E6 are degrees
 * times 1,000,000 held as ints, so 45.5 degrees is stored as 45500000.
 */
public class ListMapActivity extends FragmentActivity implements View.OnTouchListener, 
	TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
	
	public MenuDrawer mDrawer;
	SharedPreferences mAppPrefs;
    
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Google Analytics is off by default, and mTracker starts as null.
	 */
	private boolean mEnableGoogleAnalytics = false;//change this flag to enable/disable Google Analytic tracking
	private  Tracker mTracker = null;//Google Analytic Tracker
	private Handler mAppDataHandler;
	boolean showHintOnce = true;
   
	private boolean mIsTabletApp = false;//check if is tablet app or phone app
	
	/**
	 * Stays null until a map is supplied.
	 */
	private GoogleMap googleMapView = null;
	Marker lastOpened = null;
	
	LatLng gMapCenterPosition = null;

	private boolean mIsSearchListScrollable = true;
	
	int mMaxTotalImprintCountInNetwork = 0;
	
	/**
	 * Coordinates ending in E6 are degrees times one million held as int, so 123.456789 degrees is
	 * stored as 123456789.
	 */
	//Store on first centered marker
	int mMapcenterLongitudeE6;
	int mTopRightLongitudeE6 = 0;
	int mBottomLeftLongitudeE6 = 0;
	
	int mMapcenterLatitudeE6;
	int mTopRightLatitudeE6 = 0;
	int mBottomLeftLatitudeE6 = 0;
	
	int mSearchLocationLongitudeE6 = 0;
	int mSearchLocationLatitudeE6 = 0;
	
	ImageView mStickyDrawermenuToggle;
	ImageView mDrawermenuToggle;
	TextView mAZDealsTextview;
	
	/**
	 * Keyed by list position, holding the measured height of each row of imprintSearchListView.
	 */
	private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
	
	private InfoPages_ViewFlipper bannerViewFlipper;
	private ImageView bannerImgView1, bannerImgView2, bannerImgView3;
	
	TextView mRefinesearchTextView;
	TextView mSortsearchTextView;
	
	// search result, refine, sorting interface
	ImageView mRefinesearchbutton;
	ImageView mRefineclosebutton;
	LinearLayout mRefineContainerLayout;
	LinearLayout mRefineMenuLayout; // holder for Refine and Sort buttons
	LinearLayout mSearchContainerLayout;
	ImageView mSearchGoback; 
	
	ImageView mRefineclosebutton2;
	ImageView mRefineTypeOptionButton;
	
	ImageView mSortsearchbutton;
	LinearLayout mSortContainerLayout;
	
	
	LinearLayout mRefineSortSubMenuLayout;
	LinearLayout mRefineSearchSubMenuLayout;
	
	// Sticky header layout
	RelativeLayout mStickyHeaderLayout; 
	RelativeLayout mViewContainerLayout; 
	ImageView mStickyHeaderSearch;
	ImageView mSkickyLogoImageView;
	
	GridView refineGridView;
	/**
	 * LEVEL_1_2_MARGIN is final and gets its value from its initializer.
	 */
	final int LEVEL_1_2_MARGIN = 20;
	
	ImageView mHintSearchPageImageView;
	
	LinearLayout mHintSearchPagePanel;
	
	TextView mHintSearchPageTextView;

    ArrayList<Imprint> mImprintList; // a result set of imprint contents
   ArrayList<Imprint> mAdapterImprintList; // the dataset that will be passed to the adapter
	
	ArrayList<String> mCategoryList;
	ArrayList<String> mNearbyCityList;
	
	String mDataRetrievedURL;
	String mBannerDataRetrievedURL;
	int mMaxTotalImprintCount;
	
	private ListView imprintSearchListView;
	ImprintSearchListAdapter islAdapter;
	
	/**
	 * OFFSET_Y_DELTA is final and gets its value from its initializer.
	 */
	final int OFFSET_Y_DELTA = 20;
	/**
	 * Paging and selection state. currentPageNumber is the value of the "&p=" parameter in
	 * mDataRetrievedURL, and mSelectedImprintIndex is the list position treated as current by both
	 * the list and the map.
	 */
	int mScrollTopPosition = 0;
	
	// Keep status for listview and map
	int mSelectedImprintIndex = -1;
	int mPrevScrolledImprintIndex = 0;
	int mSelectAnnotationIndex = -1;
	
	LinearLayout mListViewContainer;
	InfoPages_ViewFlipper imprintSearchViewFlipper;
	
	int mFlingImprintListIndex = -1;
	int mFlingBannerListIndex = -1;
	LinearLayout mMapviewFragmentContainer;
	ImageView mMapListflipButton;
	
	LinearLayout mListingsBannerBottomPanel;
	ImageButton mbannerBottomCloseButton;
	Imprint myBannerImprint;

	String mDataProviderName;
	TextView mDataproviderTextview;
	private ListView mDrawerListView;
	ListView mHeadingBannerListView;
	ArrayList<ImprintADDeal> mHeadingBannerList; 
	boolean mIsBoxSearch = false;
	
	ProgressBar mProgressbar;
	
	/**
	 * imprintIndexMarkerMap and marker2ImprintMap map in opposite directions between list index
	 * and map marker, so adding or removing a marker has to update both.
	 */
	SparseArray<Marker> imprintIndexMarkerMap;
	HashMap<Marker, Integer> marker2ImprintMap;
	
	DrawerListAdapter mDrawerListViewArrayAdapter;
	
	AlertDialog internetConnectionAlertDialog;
	AlertDialog locationAlertDialog;
	AlertDialog locationNoResultAlertDialog;
	
	LayoutInflater mAppInflater;
	private boolean mIsListAnimating = false;
	
	// Banner List
	ImprintBannerList mImprintBannerList;
	ArrayList<ImprintADDeal> mImprintADBannerList; 
	// Relevant Banner stuff here ...
	private LinearLayout mBannerLayoutContainer;

	private int mGridItemSelectIndex = 0;
	private int mRefineOptionIndex = 0;
	
	private boolean mIsFistTabResultNeedUpdate = true;
	private int[] markerReSurceIDs = { R.drawable.pin_a, R.drawable.pin_b, R.drawable.pin_c, R.drawable.pin_d,
			R.drawable.pin_e, R.drawable.pin_f, R.drawable.pin_g, R.drawable.pin_h, R.drawable.pin_i,
			R.drawable.pin_j, R.drawable.pin_k, R.drawable.pin_l, R.drawable.pin_m, R.drawable.pin_n, R.drawable.pin_o,
			R.drawable.pin_p, R.drawable.pin_q, R.drawable.pin_r, R.drawable.pin_s, R.drawable.pin_t, R.drawable.pin_u,
			R.drawable.pin_v, R.drawable.pin_w, R.drawable.pin_x, R.drawable.pin_y, R.drawable.pin_z };
	
	DisplayMetrics mScreenMetrics;
	
	private float previousZoomLevel = -1.0f;
	private boolean isZooming = false;
	
	/**
	 * dataAnnotationNumber and currentPageNumber sit beside fetchedAnnotationNumber and
	 * fetchedPageNumber, which record what has been fetched so far.
	 */
	int dataAnnotationNumber = 0;
	int currentPageNumber = 0;
	int fetchedAnnotationNumber = 0;
	int fetchedPageNumber = 0;
	TextView mCategoriesTextview;
	TextView mNearbycitiesTextview;
	TextView mNearbyTextview;
	TextView mRelevanceTextview;
	FragmentSearchInterface searchInterfaceFragment;
	LinearLayout subHeaderMenuView;
	int retrieveDataOption;
	int mBannerIndex = -1;
	
	String bannerSearchCity = null;
	
	boolean isRetrievingData = false;
	
	boolean mInputAnimationTop = false;
	
	int mHeaderHeight = 0;
	boolean mIsStickyHeader = false;
	
	int mHeaderbannerheight = 0;
	
	int mMaxBannerHeight = 0;
	
	/**
	 * Tag used to look up the map fragment in the fragment manager.
	 */
	private static final String TAG_MYGOOGLEMAPFRAGMENT = "TAG_MyGOOGLEMapFragment";
	
	// These three final Runnables get their values from the initializers below.
	/**
	 * Runs on mAppDataHandler and re-posts itself every 4500 ms while more than one banner exists,
	 * so the banners keep rotating; once the list is null or holds at most one banner it stops
	 * posting and rotation ends.
	 */
	final Runnable mBannerUpdateResults = new Runnable() {
		public void run() {
			if (mImprintADBannerList != null) {
				// Exchange Left-right.
				if (mImprintADBannerList.size() > 1) {
					int bannerSize = mImprintADBannerList.size();
					// With exactly two banners the flipper only steps back and forth: from banner
					// 1 it goes back to child 0 and the index resets to 0 instead of advancing.
					if (bannerSize == 2 && mBannerIndex > 0) {
						bannerViewFlipper.showPrevious();
						mBannerIndex = 0;
					} else {
						// Update the views on the not-visible image.
						if (bannerSize > 3) {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);

							// The flipper has three children, so the child two ahead of the shown
							// one is the one not on screen. For example, with child 1 shown and
							// mBannerIndex 4 of 6 banners, child 0 gets banner (4 + 2) % 6 = 0.
							int nextViewIndex = (bannerViewFlipper.getDisplayedChild() + 2) % 3;
							int bannerIndex = (mBannerIndex + 2) % bannerSize;
							int bannerWidth = 0;
							int bannerHeight = 0;

							if (MyGlobalApp.mBannerImageScaleToFit) {
								bannerWidth = dm.widthPixels;
							}
							bannerHeight = mMaxBannerHeight;

							try {
								if (nextViewIndex == 0) {
									// The tag "b" plus the banner index records which banner this
									// view now shows, so a touch on it can be mapped back to the
									// list entry.
									bannerImgView1.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView1);

								} else if (nextViewIndex == 1) {
									bannerImgView2.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView2);
								} else {
									bannerImgView3.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView3);
								}

							} catch (Exception ee) {
								ee.printStackTrace();
							} catch (OutOfMemoryError oe) {
								// An OutOfMemoryError from image loading is swallowed after a gc
								// request, so a failed banner image leaves the old image in place
								// and rotation goes on.
								System.gc();
							}
						}
						bannerViewFlipper.showNext();
						mBannerIndex++;
						// Wraps the index so it always stays in 0..bannerSize-1.
						mBannerIndex = mBannerIndex % bannerSize;
					}
					mAppDataHandler.postDelayed(this, 4500);
				}
			}
		}
	};

    /**
     * Runnable posted on mAppDataHandler when the hint panel is tapped.
     */
	final Runnable mHideHintOnSearchPageTask = new Runnable() {
		public void run() {
			// Fade out and hide the hint panel
			Animation animation = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					MyGlobalApp.mHintOnSearchResultPage = true;
					MyGlobalApp.setHintOnSearchResultPage();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					runOnUiThread(new Runnable() {
						public void run() {
							mHintSearchPagePanel.clearAnimation();
							mHintSearchPagePanel.setVisibility(View.GONE);
						}
					});
				}
			});
			mHintSearchPagePanel.startAnimation(animation);
		}
	};

	/**
	 * Runs after a result fetch finishes. It recentres the map, rebuilds the banners, map markers
	 * and list, shows any hints, and may jump straight to a profile when the result is a single
	 * record.
	 */
	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		public void run() {
			if (googleMapView != null && !mIsBoxSearch) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(mMapcenterLatitudeE6 / 1E6, mMapcenterLongitudeE6 / 1E6))
						.zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();

				googleMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}

			// Clears the fetch flag before rebuilding the views.
			isRetrievingData = false;
			if (mDataProviderName != null && mDataProviderName.length() > 0) {
				mDataproviderTextview.setVisibility(View.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			} else {
				mDataproviderTextview.setVisibility(View.GONE);
			}

			if (!mIsBoxSearch) {
				if (MyGlobalApp.mSortOptionIndex == 1) {
				} else if (MyGlobalApp.mSortOptionIndex == 2) {
				}
			}

			mHeaderbannerheight = 0;
			mMaxBannerHeight = 0;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mBannerLayoutContainer.removeAllViews();

			// At banner position 2 or higher, unless the top banner is set to show horizontal or
			// vertical, every banner is stacked in the container as a list row; otherwise the
			// rotating three-view flipper is used.
			if (MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
				final SearchBannerListAdapter searchBannerAdapter = new SearchBannerListAdapter(mImprintADBannerList);
				for (int i = 0; i < searchBannerAdapter.getCount(); i++) {
					final ImprintADDeal cImprintADBanner = (ImprintADDeal) searchBannerAdapter.getItem(i);
					mHeaderbannerheight += getADBannerHight(cImprintADBanner);
					View view = searchBannerAdapter.getView(i, null, mBannerLayoutContainer);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
								BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID,
										cImprintADBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, android_id,
										MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);

							} catch (Exception ee) {
								ee.printStackTrace();
							}

							// This condition is never true inside this branch, so a stacked banner
							// click never stops the rotation.
							if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
								HideBannerCircularPost();
							}
							MyGlobalApp.searchImprintBanner(cImprintADBanner, ListMapActivity.this);
						}
					});

					mBannerLayoutContainer.addView(view);
				}
			} else {
				RelativeLayout.LayoutParams oriLL = (RelativeLayout.LayoutParams) bannerViewFlipper.getLayoutParams();
				mBannerIndex = 0;
				bannerImgView1.setImageBitmap(null);
				bannerImgView2.setImageBitmap(null);
				bannerImgView3.setImageBitmap(null);

				if (mImprintADBannerList != null && mImprintADBannerList.size() > 0) {
					int bannerImageWidth = 0;
					int bannerImageHieght = 0;
					// The default height is 60 dp in pixels, which is 120 px at density 2.0.
					int defaultHeight = (int) (60 * dm.density);
					boolean isShowHorizontal = false;

					if (MyGlobalApp.mBannerImageScaleToFit) {
						bannerImageWidth = dm.widthPixels;
					}

					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						ImprintADDeal tempBanner = mImprintADBannerList.get(i);

						// Banners whose width or height is not positive are skipped, which also
						// avoids dividing by zero.
						if (tempBanner.getWidth() > 0 && tempBanner.getHeight() > 0) {
							double imageRatio = tempBanner.getWidth() * 1.0 / tempBanner.getHeight();
							int maxImageWidth = dm.widthPixels;
							// The height is scaled to the full screen width at the image's own
							// ratio. A 320x50 banner on a 1080 px screen gives 168 px.
							int maxImageHeight = (int) (maxImageWidth / imageRatio);

							// A portrait image (ratio below 1) shown at banner position 2 or
							// higher is cut to a third of its height, and the flipper then uses
							// the tallest such height.
							if (MyGlobalApp.mShowBannerPosition >= 2 && imageRatio < 1) {
								maxImageHeight = maxImageHeight / 3;
								isShowHorizontal = true;
							}
							if (maxImageHeight > mMaxBannerHeight) {
								mMaxBannerHeight = maxImageHeight;
							}
						}
					}

					// The default height is capped at the tallest banner. Unless some banner is
					// portrait, the final height is the smaller of 60 dp and that tallest height,
					// and it is 0 when every size is unknown.
					if (mMaxBannerHeight < defaultHeight) {
						defaultHeight = mMaxBannerHeight;
					}

					if (!isShowHorizontal) {
						mMaxBannerHeight = defaultHeight;
					} else {
						defaultHeight = mMaxBannerHeight;
					}
					if (MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = defaultHeight;
					}

					bannerImageHieght = defaultHeight;

					Log.e("width height", "image: " + bannerImageWidth + "=>" + bannerImageHieght);

					// Only the first three banners are loaded, one per flipper child; further
					// banners are loaded later, during rotation.
					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						try {
							if (i == 0) {
								bannerImgView1.setTag(R.id.tag_banner_touch, "b" + 0);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView1);
							} else if (i == 1) {
								bannerImgView2.setTag(R.id.tag_banner_touch, "b" + 1);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView2);
							} else if (i == 2) {
								bannerImgView3.setTag(R.id.tag_banner_touch, "b" + 2);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView3);
							} else {
								break;
							}
						} catch (Exception ee) {
                            ee.printStackTrace();
						} catch (OutOfMemoryError oe) {
							System.gc();
						}
					}

					oriLL.height = bannerImageHieght;
					bannerViewFlipper.setLayoutParams(oriLL);
					// The animations are cleared before the first child is set so the reset shows
					// at once, then the animation chosen by the option is applied to later flips.
					bannerViewFlipper.setInAnimation(null);
					bannerViewFlipper.setOutAnimation(null);
					bannerViewFlipper.setDisplayedChild(mBannerIndex);

					if (2 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_out));
					} else if (1 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_right_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_right_out));
					} else {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_left_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_left_out));
					}
					ShowBannerCircularPost();
				} else {
					// With no banners the flipper is collapsed to zero height.
					oriLL.height = 0;
					bannerViewFlipper.setLayoutParams(oriLL);
				}
			}

			createMapView(mImprintList, mSelectedImprintIndex);
			boolean hasIcon = false;
			if (MyGlobalApp.mShowIconInList) {
				for (Imprint cImprint : mImprintList) {
					if (cImprint.getImageLogo() != null && cImprint.getImageLogo().length() > 0) {
						hasIcon = true;
						break;
					}
				}
			}

			// mImprintList is copied, so the adapter's list is separate from the result list.
			mAdapterImprintList.clear();
			mAdapterImprintList = new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, hasIcon);
			islAdapter.notifyDataSetChanged();

			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.setOnTouchListener(ListMapActivity.this);

			imprintSearchListView.requestLayout();
			try {
				// This sleeps the calling thread for one second before the list is enabled and
				// shown.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			imprintSearchListView.setEnabled(true);
			imprintSearchListView.setVisibility(View.VISIBLE);

			if (showHintOnce) {
				showHintOnce = false;

				if (!MyGlobalApp.SETTING_DISABLE_HINTS) {
					if (!MyGlobalApp.mHintOnSearchResultPage) {
						mHintSearchPagePanel.setVisibility(View.VISIBLE);
					} else {
						mHintSearchPagePanel.setVisibility(View.GONE);
					}
				} else {
					mHintSearchPagePanel.setVisibility(View.GONE);
				}
			}

			if (MyGlobalApp.mImprintViewModeType == 0) {
				mMapListflipButton.setImageResource(R.drawable.view_selector_list);
				if (MyGlobalApp.mShowSortMenuOption) {
					mRefineSortSubMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mRefineSortSubMenuLayout.setVisibility(View.GONE);
				}
			} else {
				mMapListflipButton.setImageResource(R.drawable.view_selector_map);
				mRefineSortSubMenuLayout.setVisibility(View.GONE);
			}

			// Restores the scroll position that was saved before the refresh.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);
			// The empty-result dialog only shows in view mode 0, and only while the activity is
			// not finishing, since a dialog cannot attach to a finishing window.
			if (MyGlobalApp.mImprintViewModeType == 0 && (mImprintList == null || mImprintList.size() == 0)) {
				if (!isFinishing()) {
					AlertDialog alert = new AlertDialog.Builder(ListMapActivity.this).create();
					alert.setTitle(R.string.NoSearchResults);
					alert.setMessage(getApplicationContext().getString(R.string.EnterKeywordName));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();

				}

			}

			// For these publishers or this package, a first-page result of the default retrieval
			// with exactly one record opens its profile directly.
			if ((3 == MyGlobalApp.PUB_ID || 1030 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.myyp.www"))
					&& 0 == retrieveDataOption && 0 == currentPageNumber && 1 == mImprintList.size()) {

				Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
				Imprint tempImprint = mImprintList.get(0);
				Bundle profileBundles = tempImprint.toBundle();
				profileBundles.putString("LoadingImprintCategoryList", MyGlobalApp
						.CreateImprintCategoryListURL(tempImprint.getName(), null));
				profileBundles.putBoolean("showIn_network_directory_option", false);

				intent.putExtras(profileBundles);
				// 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION.
				intent.addFlags(65536);
				startActivity(intent);

			}
            mProgressbar.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Builds the whole screen. Several steps depend on order: window features come before any
	 * content is set, and the sort labels are coloured only after the sort index has been adjusted
	 * for keyword and location.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is attached, so it has to stay
		// ahead of the drawer setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int orientation = getResources().getConfiguration().orientation;

		Window window = getWindow();
		// Full screen is applied in landscape only. In portrait the flag is cleared explicitly, so
		// a flag left from an earlier window state does not persist.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		mScreenMetrics = new DisplayMetrics();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(mScreenMetrics);

		mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAppPrefs = getPreferences(Context.MODE_PRIVATE);
		mAppDataHandler = new Handler();
		marker2ImprintMap = new HashMap<Marker, Integer>();
		imprintIndexMarkerMap = new SparseArray<>();
		
		mImprintList = new ArrayList<>();
		mAdapterImprintList = new ArrayList<>();
		mImprintADBannerList = new ArrayList<>();
		mHeadingBannerList = new ArrayList<>();

		mNearbyCityList = new ArrayList<>();
		mCategoryList = new ArrayList<>();
		mCategoryList.add("Restaurants");
		mCategoryList.add("Restaurants-Menus");
		mCategoryList.add("Restaurant Equipment & Supplies");
		mCategoryList.add("Restaurant Equipment-Repairing & Servicing");

		// MenuDrawer wraps the activity window. The menu and content layouts are set on the drawer
		// instead of through setContentView, and every findViewById call below depends on that.
		mDrawer = MenuDrawer.attach(this,
				Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);

		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.activity_listmap);

		// Allow network calls on the main thread
		if (Build.VERSION.SDK_INT > 9 ) {
			// permitAll turns off StrictMode's thread checks, so network work can run on the main
			// thread without StrictMode stopping it.
			StrictMode.ThreadPolicy policy = new
					StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

        int resId = IP_Methods.getResId(this, "string", "ga_trackingId");
        if(resId>0){
            String getTrackingId = getApplication().getResources().getString(resId);
            // Tracking is enabled only when the resource exists, is non-empty and does not equal
            // that literal id. Otherwise mTracker stays null and every send is guarded by
            // mEnableGoogleAnalytics.
            if(getTrackingId!=null && getTrackingId.length()>0 && !getTrackingId.equalsIgnoreCase("UA-00000000-0")){
                mEnableGoogleAnalytics = true;
                MyGlobalApp application = (MyGlobalApp) getApplication();
                mTracker = application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
        }

		//Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mIsTabletApp = IP_Methods.isTablet(this);
		
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
		mProgressbar.setVisibility(View.VISIBLE);

        //System Drawer Menu
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

		internetConnectionAlertDialog = new AlertDialog.Builder(ListMapActivity.this)
				.setTitle(R.string.NetworkConnectionRequired)
				.setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
				.setIcon(R.drawable.ic_bullet_key_permission)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }
				).create();

		mRefineOptionIndex = 0;

        // These are the fallback colours used when the configured setting is null or empty. A
        // malformed non-empty setting still reaches Color.parseColor, and the try blocks around
        // each use absorb the resulting exception.
        String finalCustomTextClor = ( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY != null
                && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY.length() > 0 )
                ? MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY : "#666666";

        String finalCustomDarkerTextClor = ( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER != null
                && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER.length() > 0 )
                ? MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER : "#333333";

        mHintSearchPagePanel = (LinearLayout) findViewById(R.id.hint_search_result_panel);
        mHintSearchPageTextView = (TextView) findViewById(R.id.hint_search_result_textview);
        mHintSearchPageImageView = (ImageView) findViewById(R.id.hint_search_result_close_button);
        mHintSearchPageTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        // The hint text names the sort option the user is not using. With index 0 (Best Match) it
        // suggests Nearby, and with any other index it suggests Best Match.
        showHintOnce = true;
        if(MyGlobalApp.mSortOptionIndex == 0){
            mHintSearchPageTextView.setText("You can get your search results sorted by Distance by choosing \"Nearby\" instead of \"Best Match\".");
        } else{
            mHintSearchPageTextView.setText("You can get your search results sorted by Relevance by choosing \"Best Match\" instead of \"Nearby\".");
        }
        mHintSearchPagePanel.setVisibility(View.GONE);

        mHintSearchPagePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppDataHandler.post(mHideHintOnSearchPageTask);
            }
        });

        subHeaderMenuView = (LinearLayout) ((ViewStub) findViewById(R.id.vsSubSearchMenuView)).inflate();
        mDataproviderTextview = (TextView) subHeaderMenuView.findViewById(R.id.dataprovider_textview);
        mDataproviderTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mBannerLayoutContainer = (LinearLayout) subHeaderMenuView.findViewById(R.id.banner_layout_container);

        mRefineMenuLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refineMenuLayout);

        if( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null
                && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0 ) {

            // Color.parseColor throws IllegalArgumentException on an unparsable string. Ignoring
            // it leaves the layout's own background in place.
            try {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));

            } catch (Exception e){
                //DO NOTHING;
            }
        }

        mRefineSearchSubMenuLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refineSearchSubLayout);
		mRefineSortSubMenuLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refineSortSubLayout);

		// Empty click listeners make these panels take the tap, so touches on the open menu do not
		// fall through to the list or map underneath.
		mRefineMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});

		refineGridView = (GridView) subHeaderMenuView.findViewById(R.id.refinegridview);

		mRefineContainerLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refine_detail_layout);
		mRefineContainerLayout.setVisibility(View.GONE);

		mRefineContainerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
                //DO NOTHING;
			}
		});

		mRefineTypeOptionButton = (ImageView) subHeaderMenuView.findViewById(R.id.refineTypeoptionbutton);
		if (MyGlobalApp.mShowHomeButtonInListView){
			mRefineTypeOptionButton.setVisibility(View.VISIBLE);
		} else {
			mRefineTypeOptionButton.setVisibility(View.GONE);
		}

		mRefinesearchbutton = (ImageView) subHeaderMenuView.findViewById(R.id.refinesearchbutton);
		mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
		
		mRefinesearchTextView = (TextView) subHeaderMenuView.findViewById(R.id.refinesearch_textview);
		mRefinesearchTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);


		mRefineSearchSubMenuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Setup grid adapter
				mRefineContainerLayout.setVisibility(View.VISIBLE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_up_arrow);
				// mRefineOptionIndex chooses the grid source: 0 shows nearby cities and 1 shows
				// categories. The activity is re-registered as the touch listener each time the
				// adapter is replaced.
				if (mRefineOptionIndex == 0) {
					RefineGridAdapter gridAdapter = new RefineGridAdapter(mNearbyCityList,1);
					refineGridView.setAdapter(gridAdapter);
					refineGridView.setOnTouchListener(ListMapActivity.this);
				} else {
					RefineGridAdapter gridAdapter = new RefineGridAdapter(mCategoryList,1);
					refineGridView.setAdapter(gridAdapter);
					refineGridView.setOnTouchListener(ListMapActivity.this);
				}
				refineGridView.setNumColumns(1);

			}
		});

		mSortsearchbutton = (ImageView) subHeaderMenuView.findViewById(R.id.sortsearchbutton);
		mSortsearchTextView = (TextView) subHeaderMenuView.findViewById(R.id.sortsearch_textview);
		mSortsearchTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mRefineSortSubMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view1) {
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
				// Clearing this flag makes the next list onScroll callback return early, so
				// opening a menu does not also hide or show the sub-header.
				mIsSearchListScrollable = false;
				mSortContainerLayout.setVisibility(View.VISIBLE);
				mSortsearchbutton.setImageResource(R.drawable.refine_up_arrow);

			}
		});		
		
		mSortContainerLayout = (LinearLayout) subHeaderMenuView.findViewById(R.id.refine_sort_layout);
		mRefineclosebutton2 = (ImageView) subHeaderMenuView.findViewById(R.id.refineclosebutton2);
		mRelevanceTextview = (TextView) subHeaderMenuView.findViewById(R.id.relevantsort_textview);
		mNearbyTextview = (TextView) subHeaderMenuView.findViewById(R.id.nearbysort_textview);
        mAZDealsTextview = (TextView) subHeaderMenuView.findViewById(R.id.azsort_textview);

		mRelevanceTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mNearbyTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mAZDealsTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        //Default to not show
		mSortContainerLayout.setVisibility(View.GONE);

		mSortContainerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// DO NOTHING ON THIS
			}
			
		});

		mRefineclosebutton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSortContainerLayout.setVisibility(View.GONE);
				mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);
			}
		});

		mNearbyTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/***
				 * Confirm that Location Services are enabled; if not, display a modal alert
				 */
				if( !IP_Methods.isLocationEnabled(ListMapActivity.this) ) {
					MyGlobalApp.mHasShownNoLocationAlert = true;
				}

				if( MyGlobalApp.mHasShownNoLocationAlert &&
						!isFinishing()) {

					AlertDialog alert = new AlertDialog.Builder(ListMapActivity.this).create();
					alert.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
					alert.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();

					mProgressbar.setVisibility(View.INVISIBLE);

				} else {

					// The new index is saved before the label is chosen, so the if/else below
					// always lands on the Nearby branch here. It is kept in the same form as the
					// other two handlers.
					MyGlobalApp.mSortOptionIndex = 1;
					MyGlobalApp.saveSortOptionIndex();

					//Sort options: Nearby = 1, A-Z = 2, Relevance = 0
					if(1 == MyGlobalApp.mSortOptionIndex){
						mSortsearchTextView.setText("Sort: Nearby");
					} else if(2 == MyGlobalApp.mSortOptionIndex){
						mSortsearchTextView.setText("Sort: A-Z");
					} else {
						mSortsearchTextView.setText("Sort: Best Match");

					}

					// The selected option is drawn in the darker grey and the other two in the
					// normal grey. If parsing fails, the previous colours stay.
					try {
						mNearbyTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
						mRelevanceTextview.setTextColor(Color.parseColor(finalCustomTextClor));
						mAZDealsTextview.setTextColor(Color.parseColor(finalCustomTextClor));

					} catch (Exception e){
						//DO NOTHING
					}
					mSortContainerLayout.setVisibility(View.GONE);
					mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);

					// Each sort change starts a new search, and the chosen index is saved before
					// that.
					searchImprintResult();
				}

			}
		});

		mRelevanceTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

		
				MyGlobalApp.mSortOptionIndex = 0;
				MyGlobalApp.saveSortOptionIndex();

				//Sort options: Nearby = 1, A-Z = 2, Relevance = 0
				if(1 == MyGlobalApp.mSortOptionIndex){
					mSortsearchTextView.setText("Sort: Nearby");
				} else if(2 == MyGlobalApp.mSortOptionIndex){
					mSortsearchTextView.setText("Sort: A-Z");
				} else{
					mSortsearchTextView.setText("Sort: Best Match");
				}

                try {
                    mRelevanceTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
                    mNearbyTextview.setTextColor(Color.parseColor(finalCustomTextClor));
                    mAZDealsTextview.setTextColor(Color.parseColor(finalCustomTextClor));

                } catch (Exception e){
                    //DO NOTHING
                }
                mSortContainerLayout.setVisibility(View.GONE);
                mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);

                searchImprintResult();

			}
		});

        mAZDealsTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyGlobalApp.mSortOptionIndex = 2;
                MyGlobalApp.saveSortOptionIndex();

                //Sort options: Nearby = 1, A-Z = 2, Relevance = 0
                if(1 == MyGlobalApp.mSortOptionIndex){
                    mSortsearchTextView.setText("Sort: Nearby");
                } else if(2 == MyGlobalApp.mSortOptionIndex){
                    mSortsearchTextView.setText("Sort: A-Z");
                } else{
                    mSortsearchTextView.setText("Sort: Best Match");
                }

                try {
                    mAZDealsTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
                    mNearbyTextview.setTextColor(Color.parseColor(finalCustomTextClor));
                    mRelevanceTextview.setTextColor(Color.parseColor(finalCustomTextClor));


                } catch (Exception e){
                    //DO NOTHING
                }
                mSortContainerLayout.setVisibility(View.GONE);
                mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);

                searchImprintResult();

            }
        });

		mRefineTypeOptionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
				mIsSearchListScrollable = false;
				mSortContainerLayout.setVisibility(View.GONE);
				mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);
				mProgressbar.setVisibility(View.INVISIBLE);

				//Back to the previous screen
				finish();
			}
		});

		mSearchGoback = (ImageView) subHeaderMenuView.findViewById(R.id.search_back);
		mSearchGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProgressbar.setVisibility(View.INVISIBLE);
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
				mIsSearchListScrollable = false;
				mSortContainerLayout.setVisibility(View.GONE);
				mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);
				finish();
			}
		});


	// A banner position below 2 inflates the bottom banner stub. Otherwise the flipper is inflated
	// only when the top banner option is on, and it goes into the sub-header.
	if( MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {

		if( MyGlobalApp.mShowBannerPosition < 2){

			bannerViewFlipper = (InfoPages_ViewFlipper) ((ViewStub) findViewById(R.id.vsBannerViewFlipperBottom)).inflate();

		} else {

			bannerViewFlipper = (InfoPages_ViewFlipper) ((ViewStub) subHeaderMenuView.findViewById(R.id.vsBannerViewFlipperTop)).inflate();
		}

		bannerViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        bannerImgView1 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView1);
        bannerImgView2 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView2);
        bannerImgView3 = (ImageView) bannerViewFlipper.findViewById(R.id.bannerImageView3);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerViewFlipper.getLayoutParams();
		// The flipper starts at zero height, so it takes no space until its height is changed
		// elsewhere.
		layoutParams.height = 0;

		bannerViewFlipper.setLayoutParams (layoutParams);

		bannerImgView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each image view defaults to its own slot (0, 1, 2). A tag like "b4" overrides
				// that with the number after the "b", so a tag of "b4" selects
				// mImprintADBannerList.get(4). A tag that does not parse keeps the default.
				int position = 0;
				try {
					Object tagObj = bannerImgView1.getTag(R.id.tag_banner_touch);
					String idStr = tagObj.toString();
					if(idStr.startsWith("b")){
						position =  Integer.parseInt(idStr.substring(1));
					}

				} catch(NumberFormatException nb){}

				ImprintADDeal imprintObj = mImprintADBannerList.get(position);

                // Click logging is wrapped separately so that a logging failure, such as a missing
                // login user, still lets the banner search run.
                try{
                	String deviceId = Settings.Secure.getString(getContentResolver(),
                			Settings.Secure.ANDROID_ID);
					// The view-mode type is sent offset by 2, so list mode (0) is logged as 2 and
					// map mode (1) as 3.
					BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID,
							imprintObj.getCouponID(), MyGlobalApp.mImprintViewModeType + 2,
							deviceId,MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);


                } catch(Exception e){
                	e.printStackTrace();
                }

				// The banner is hidden before the banner search starts. The condition repeats the
				// one that created the flipper.
				if( MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
					HideBannerCircularPost();
				}

				MyGlobalApp.searchImprintBanner(imprintObj,ListMapActivity.this);

			}
		});

		bannerImgView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = 1;
				try {
					Object tagObj = bannerImgView2.getTag(R.id.tag_banner_touch);
					String idStr = tagObj.toString();
					if(idStr.startsWith("b")){
						position =  Integer.parseInt(idStr.substring(1));
					}

				} catch(NumberFormatException nb){}

				ImprintADDeal imprintObj = mImprintADBannerList.get(position);

				try{
					String deviceId = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID,
							imprintObj.getCouponID(), MyGlobalApp.mImprintViewModeType + 2,
							deviceId,MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);


				} catch(Exception e){
					e.printStackTrace();
				}

				if( MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
					HideBannerCircularPost();
				}

				MyGlobalApp.searchImprintBanner(imprintObj,ListMapActivity.this);

			}
		});

		bannerImgView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = 2;
				try {
					Object tagObj = bannerImgView3.getTag(R.id.tag_banner_touch);
					String idStr = tagObj.toString();
					if(idStr.startsWith("b")){
						position =  Integer.parseInt(idStr.substring(1));
					}

				} catch(NumberFormatException nb){}

				ImprintADDeal imprintObj = mImprintADBannerList.get(position);

				try{
					String deviceId = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID,
							imprintObj.getCouponID(), MyGlobalApp.mImprintViewModeType + 2,
							deviceId,MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);

				} catch(Exception e){
					e.printStackTrace();
				}
				if( MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
					HideBannerCircularPost();
				}

				MyGlobalApp.searchImprintBanner(imprintObj,ListMapActivity.this);
			}
		});

	}

	// For these two keywords the sort is forced to Nearby and saved. The location check that
	// follows can still override it.
	if(MyGlobalApp.mSearchKeyword.equalsIgnoreCase("ATM") ||
			MyGlobalApp.mSearchKeyword.equalsIgnoreCase("Gas Stations") ){

		MyGlobalApp.mSortOptionIndex = 1;
		MyGlobalApp.saveSortOptionIndex();
	}

	//Fall back to Best Match when location is off
	if(!IP_Methods.isLocationEnabled(ListMapActivity.this)) {
		MyGlobalApp.mSortOptionIndex = 0;
	}

    //Update the sort boxes to indicate the appropriate option
    try {
        if(1 == MyGlobalApp.mSortOptionIndex){
			mSortsearchTextView.setText("Sort: Nearby");
			mNearbyTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
			mRelevanceTextview.setTextColor(Color.parseColor(finalCustomTextClor));
            mAZDealsTextview.setTextColor(Color.parseColor(finalCustomTextClor));

        } else if(2 == MyGlobalApp.mSortOptionIndex){
            mSortsearchTextView.setText("Sort: A-Z");
            mAZDealsTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
			mNearbyTextview.setTextColor(Color.parseColor(finalCustomTextClor));
			mRelevanceTextview.setTextColor(Color.parseColor(finalCustomTextClor));

        } else {
			mSortsearchTextView.setText("Sort: Best Match");
            mRelevanceTextview.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
			mNearbyTextview.setTextColor(Color.parseColor(finalCustomTextClor));
            mAZDealsTextview.setTextColor(Color.parseColor(finalCustomTextClor));

        }
    } catch (Exception e){
        //DO NOTHING
    }

		mSearchContainerLayout = (LinearLayout) findViewById(R.id.search_container_layout);

		mViewContainerLayout = (RelativeLayout) findViewById(R.id.imprintSearchView);

		imprintSearchViewFlipper = (InfoPages_ViewFlipper) findViewById(R.id.mapListViewFlipper);
		imprintSearchViewFlipper.setVisibility(View.VISIBLE);
		imprintSearchViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		mMapviewFragmentContainer = (LinearLayout) findViewById(R.id.mapviewFragmentContainer);
		try {

			// Fixed-location, single-app or city-list setups use the standard map fragment, and
			// all other setups use the custom one. An Error during inflation, for example from the
			// maps library, is swallowed, so the screen still opens without a map.
			if (MyGlobalApp.ONE_APP_SETTING ||
					MyGlobalApp.mIsSearchLocationFixed ||
					MyGlobalApp.mHasSearchCityList) {

                View fragmentView;
					fragmentView = mAppInflater.inflate(R.layout.fragment_googlemap, null);

                mMapviewFragmentContainer.addView(fragmentView);

			} else {

                View fragmentView= mAppInflater.inflate(R.layout.fragment_googlemap_custom, null);

                mMapviewFragmentContainer.addView(fragmentView);

			}

		} catch (Error e) {

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		searchInterfaceFragment = (FragmentSearchInterface) getSupportFragmentManager().findFragmentById(R.id.searchFragment);
		
		mListViewContainer = (LinearLayout) findViewById(R.id.listviewContainer);

		mHeadingBannerListView = (ListView) findViewById(R.id.imprint_header_banner_listView);
		mHeadingBannerListView.setVisibility(View.GONE);

		imprintSearchListView = (ListView) findViewById(R.id.imprint_listView);
		
		mMapListflipButton = (ImageView) subHeaderMenuView.findViewById(R.id.maplistflipButton);
		mMapListflipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

	    		// If there's no maps function, stay on list
				if(MyGlobalApp.mImprintViewModeType == 0 && googleMapView == null) {

					Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
					return;
				}

				// The flipper holds the list first and the map second, so showNext toggles between
				// them. The mode flag below must be flipped in step with it.
				imprintSearchViewFlipper.showNext();

                if (MyGlobalApp.mImprintViewModeType == 0) {
                    MyGlobalApp.mImprintViewModeType = 1;

                    mMapListflipButton.setImageResource(R.drawable.view_selector_map);
                    mRefineSortSubMenuLayout.setVisibility(View.GONE);

					// Marker Info View
	            	for (int index = 0; index < imprintIndexMarkerMap.size(); index++) {

	            		Marker markerObj = imprintIndexMarkerMap.valueAt(index);

						if(mSelectedImprintIndex == imprintIndexMarkerMap.keyAt(index))
	            			markerObj.showInfoWindow();
	            		else
	            			markerObj.hideInfoWindow();
					}

	            } else {
					MyGlobalApp.mImprintViewModeType = 0;
	            	mMapListflipButton.setImageResource(R.drawable.view_selector_list);
	            	
	            	if (MyGlobalApp.mShowSortMenuOption){
						mRefineSortSubMenuLayout.setVisibility(View.VISIBLE);
					} else {
						mRefineSortSubMenuLayout.setVisibility(View.GONE);

					}

					// Going back to the list scrolls to the listing that was selected on the map.
					// A negative index leaves the list where it is.
					if(mSelectedImprintIndex >= 0){

						imprintSearchListView.setSelection(mSelectedImprintIndex);  //Set on currently selected listing
					}

	            }

                MyGlobalApp.setImprintViewMode();
			}
		});

		// Tablets hide the flip button and force list mode, because list and map are not flipped
		// there.
		if(mIsTabletApp) {
			mMapListflipButton.setVisibility(View.GONE);
			MyGlobalApp.mImprintViewModeType = 0;
		} else {
			mMapListflipButton.setVisibility(View.VISIBLE);
		}
		
		if (MyGlobalApp.mImprintViewModeType == 0) {
			mMapListflipButton.setImageResource(R.drawable.view_selector_list);

			if (MyGlobalApp.mShowSortMenuOption){
				mRefineSortSubMenuLayout.setVisibility(View.VISIBLE);

			} else {
				mRefineSortSubMenuLayout.setVisibility(View.GONE);
			}
		} else {
			mMapListflipButton.setImageResource(R.drawable.view_selector_map);
			mRefineSortSubMenuLayout.setVisibility(View.GONE);
			// Not Display Listview First
			imprintSearchViewFlipper.showNext();
		}

		mRefineclosebutton = (ImageView) subHeaderMenuView.findViewById(R.id.refineclosebutton);
		mRefineclosebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefineContainerLayout.setVisibility(View.GONE);
				mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
			}
		});
		
		mNearbycitiesTextview = (TextView) subHeaderMenuView.findViewById(R.id.nearbycities_textview);
		mCategoriesTextview = (TextView) subHeaderMenuView.findViewById(R.id.categories_textview);
		mNearbycitiesTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mCategoriesTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mRefineSearchSubMenuLayout.setVisibility(MyGlobalApp.SETTING_ENABLE_NEARBY_CITIES ? View.VISIBLE : View.GONE);
		mNearbycitiesTextview.setVisibility(View.GONE);
		mCategoriesTextview.setVisibility(View.GONE);

        // Span offsets match the fixed label text. "Nearby Cities -" has 15 characters: 0–13
        // colours "Nearby Cities" and 14–15 colours the "-". "Categories -" has 12 characters:
        // 0–10 and 11–12. Changing the text means changing these numbers too.
        try {
            if (mRefineOptionIndex == 0) {

                SpannableString spannableString = new SpannableString("Nearby Cities -");
                ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor(finalCustomDarkerTextClor));
                spannableString.setSpan(fcs1, 0, 13, 0);
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(finalCustomTextClor));
                spannableString.setSpan(fcs2, 14, 15, 0);

                mNearbycitiesTextview.setMovementMethod(LinkMovementMethod.getInstance());
                mNearbycitiesTextview.setText(spannableString, TextView.BufferType.SPANNABLE);
                mNearbycitiesTextview.setSelected(true);

                mCategoriesTextview.setTextColor(Color.parseColor(finalCustomTextClor));
                mCategoriesTextview.setText("Categories +");

            } else {

                SpannableString spannableString = new SpannableString("Categories -");
                ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor(finalCustomDarkerTextClor));
                spannableString.setSpan(fcs1, 0, 10, 0);
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(finalCustomTextClor));
                spannableString.setSpan(fcs2, 11, 12, 0);

                mCategoriesTextview.setMovementMethod(LinkMovementMethod.getInstance());
                mCategoriesTextview.setText(spannableString, TextView.BufferType.SPANNABLE);
                mCategoriesTextview.setSelected(true);

                mNearbycitiesTextview.setTextColor(Color.parseColor(finalCustomTextClor));
                mNearbycitiesTextview.setText("Nearby Cities +");
            }
        } catch (Exception e){
            //DO NOTHING
        }

		mNearbycitiesTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the tab that is already active does nothing, which avoids rebuilding the
				// grid adapter.
				if (mRefineOptionIndex == 0) return;


				mRefineOptionIndex = 0;

                SpannableString spannableString = new SpannableString("Nearby Cities -");

                // If colour parsing fails, the label is still set, only without coloured spans.
                try {
                    ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor(finalCustomDarkerTextClor));
                    spannableString.setSpan(fcs1, 0, 13, 0);
                    ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(finalCustomTextClor));
                    spannableString.setSpan(fcs2, 14, 15, 0);
                    mCategoriesTextview.setTextColor(Color.parseColor(finalCustomTextClor));

                } catch (Exception e){
                    //DO NOTHING
                }

				mNearbycitiesTextview.setMovementMethod(LinkMovementMethod.getInstance());
				mNearbycitiesTextview.setText(spannableString, TextView.BufferType.SPANNABLE);
				mNearbycitiesTextview.setSelected(true);

				mCategoriesTextview.setText("Categories +");

				RefineGridAdapter gridAdapter = new RefineGridAdapter(mNearbyCityList, 1);
				refineGridView.setAdapter(gridAdapter);
				refineGridView.setOnTouchListener(ListMapActivity.this);
			}
		});
		
		mCategoriesTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == mRefineOptionIndex) return;
				mRefineOptionIndex = 1;

                SpannableString spannableString = new SpannableString("Categories -");

                try {
                    ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor(finalCustomDarkerTextClor));
                    spannableString.setSpan(fcs1, 0, 10, 0);
                    ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor(finalCustomTextClor));
                    spannableString.setSpan(fcs2, 11, 12, 0);
                    mNearbycitiesTextview.setTextColor(Color.parseColor(finalCustomTextClor));

                } catch (Exception e){
                    //DO NOTHING
                }

				mCategoriesTextview.setMovementMethod(LinkMovementMethod.getInstance());
				mCategoriesTextview.setText(spannableString, TextView.BufferType.SPANNABLE);
				mCategoriesTextview.setSelected(true);

				mNearbycitiesTextview.setText("Nearby Cities +");
				RefineGridAdapter gridAdapter = new RefineGridAdapter(mCategoryList,1);
				refineGridView.setAdapter(gridAdapter);
				refineGridView.setOnTouchListener(ListMapActivity.this);
			}
		});

		// Sticky header
		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);

        if( MyGlobalApp.SETTING_HEADER_BG_COLOR != null
                && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0 ) {

            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));

            } catch (Exception e){
                //DO NOTHING;
            }
        }

        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
		mSkickyLogoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// mTracker is non-null only when mEnableGoogleAnalytics was set in onCreate.
				if( mEnableGoogleAnalytics) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Header Logo")
							.setAction("Click")
							.setLabel("")
							.build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(ListMapActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and closes this screen and any
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Setup On Scroll Listener
		mIsListAnimating = false;
		imprintSearchListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			// This is the first visible position that last started a page load. Because it is
			// kept, repeated onScroll calls at the same bottom position cannot queue the same page
			// twice.
			private int priorFirst = -1;

			@Override
			public void onScroll(AbsListView view, int located, int visibleItemCount, int totalItemCount) {

                // This skips exactly one scroll callback after a menu action cleared the flag, and
                // then re-arms it.
                if(!mIsSearchListScrollable) {
                    mIsSearchListScrollable = true;
                    return;
                }

				// This ignores callbacks from an empty list and from layout passes where the
				// counts are inconsistent.
				if (visibleItemCount < 1 || visibleItemCount > totalItemCount) return;

                int child0top = 0;
                // With no child laid out yet, getChildAt returns null. child0top then stays 0.
                try {child0top = view.getChildAt(0).getTop();} catch (Exception e){}

                try {

                    DisplayMetrics screenMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
                    // When the first row is scrolled up by more than 10dp, the next row counts as
                    // selected. With density 2.0 the cutoff is -20px.
                    if (child0top < (int) (-10 * screenMetrics.density))
                        mSelectedImprintIndex = located + 1;  //Advance one more
                    else
                        mSelectedImprintIndex = located;

                    if( !MyGlobalApp.mStickyHeadbanners ) {

                        int scrollY = getScroll();  //Get current scroll position
                        int delta = scrollY - mScrollTopPosition;
                        // Upward scrolling has to exceed 20dp before the header returns, while any
                        // downward movement hides it. With density 3.0 the threshold is -60px.
                        // This keeps small jitters from toggling the header.
                        int threshold = (int) (-20 * screenMetrics.density);

                        // At the top of the list (index 0) the header is always shown, whichever
                        // way the list moved.
                        if( mSelectedImprintIndex > 0
                            ) {

                            if (delta > 0) {
                                mScrollTopPosition = scrollY;
                                // mIsListAnimating keeps a second slide from starting while one is
                                // running. It is cleared only in onAnimationEnd.
                                if (subHeaderMenuView.getVisibility() != View.GONE && !mIsListAnimating) {
                                    mIsListAnimating = true;
                                    // Animation
                                    Animation anim2 = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_bottom_top);
                                    anim2.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationEnd(Animation animation) {
                                            // Hiding the header also closes the refine and sort
                                            // panels, so no menu stays open behind a hidden
                                            // header.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    subHeaderMenuView.setVisibility(View.GONE);
                                                    mRefineContainerLayout.setVisibility(View.GONE);
                                                    mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
                                                    mSortContainerLayout.setVisibility(View.GONE);
                                                    mSortsearchbutton.setImageResource(R.drawable.refine_down_arrow);
                                                    mIsListAnimating = false;
                                                }
                                            });
                                        }

                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        public void onAnimationStart(Animation animation) {
                                        }
                                    });
                                    subHeaderMenuView.startAnimation(anim2);
                                }

                            } else {

                                if (delta <= threshold) {  // Negative values

                                    mScrollTopPosition = scrollY;
                                    if (subHeaderMenuView.getVisibility() != View.VISIBLE && !mIsListAnimating) {
                                        mIsListAnimating = true;
                                        //Animation
                                        Animation anim1 = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_top_bottom);
                                        anim1.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationEnd(Animation animation) {

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        subHeaderMenuView.setVisibility(View.VISIBLE);
                                                        mIsListAnimating = false;
                                                    }
                                                });
                                            }

                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            public void onAnimationStart(Animation animation) {
                                            }
                                        });
                                        subHeaderMenuView.startAnimation(anim1);
                                    }
                                }
                            }

                        } else {

                            mScrollTopPosition = scrollY;
                            if (subHeaderMenuView.getVisibility() != View.VISIBLE) {
                                if (!mIsListAnimating) {
                                    // Animation
                                    mIsListAnimating = true;
                                    Animation anim1 = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_top_bottom);
                                    anim1.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationEnd(Animation animation) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    subHeaderMenuView.setVisibility(View.VISIBLE);
                                                    mIsListAnimating = false;
                                                }
                                            });
                                        }

                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        public void onAnimationStart(Animation animation) {
                                        }
                                    });
                                    subHeaderMenuView.startAnimation(anim1);
                                }
                            } else {
                                // When the header is already visible at the top, any slide still
                                // attached to it is cancelled.
                                subHeaderMenuView.clearAnimation();
                            }
                        }
                    }

                    mPrevScrolledImprintIndex = mSelectedImprintIndex;

                    // Any map annotation selection is dropped once the list is scrolled.
                    mSelectAnnotationIndex = -1;

                    // More pages are requested only while the combined totals exceed the listings
                    // already loaded.
                    if (mMaxTotalImprintCountInNetwork + mMaxTotalImprintCount > mImprintList.size()) {

                        if (located + visibleItemCount >= totalItemCount && located != priorFirst && !isRetrievingData) {
                            priorFirst = located;

                            mProgressbar.setVisibility(View.VISIBLE);

                            // This moves the URL to the next page. For example, with
                            // currentPageNumber 2, "&p=2" becomes "&p=3". The page counter changes
                            // before the request, and the fetched counters restart at 0 for the
                            // new page.
                            String regexCurrentPage = "&p=" + currentPageNumber;

                            // Loading more
                            currentPageNumber++;
                            fetchedAnnotationNumber = 0;
                            fetchedPageNumber = 0;

                            //Replace the page parameter with the next page
                            String nextPageParam = "&p=" + (currentPageNumber);
                            mDataRetrievedURL = mDataRetrievedURL.replaceAll(regexCurrentPage, nextPageParam);

                            // The list is disabled while the next page loads. This also stops user
                            // scrolling from starting further loads.
                            imprintSearchListView.setEnabled(false);
                            updateResponseSearchResultDataAsyn(mDataRetrievedURL,null);

                        }
                    }
                } catch(Exception e){
                	  e.printStackTrace();
                }
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//Rebuild the map on tablets once the list stops scrolling
				if (0 == scrollState && mIsTabletApp) {
					createMapView(mImprintList, mSelectedImprintIndex);
				} 
			}
		});

		//Animation
		mSearchContainerLayout.setVisibility(View.INVISIBLE);

		mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim1 = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_top_bottom);
				Animation anim2 = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_bottom_top);

				if (mSearchContainerLayout.getVisibility() == View.VISIBLE) {
					// goBack runs before the container hides, so the search fragment resets while
					// it is still visible.
					searchInterfaceFragment.goBack();
					mSearchContainerLayout.startAnimation(anim2);
					mSearchContainerLayout.setVisibility(View.INVISIBLE);
				} else {
					mSearchContainerLayout.startAnimation(anim1);
					mSearchContainerLayout.setVisibility(View.VISIBLE);
					searchInterfaceFragment.AddFocus();
				}
			}
		});

		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawer.openMenu();
			}
		});

		// The map centre and search location both start from the saved home location.
		// mIsFistTabResultNeedUpdate marks that the first result still needs to be applied.
		mMapcenterLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
		mMapcenterLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
		mSearchLocationLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
		mSearchLocationLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
		mIsFistTabResultNeedUpdate = true;

		// Phones are locked to portrait, while tablets follow the sensor.
		if(mIsTabletApp)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            	mListingsBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel_listings);
            	mbannerBottomCloseButton = (ImageButton) findViewById(R.id.banner_bottom_close_button_listings);
	        	mbannerBottomCloseButton.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						IxsaTro.hideBannerAnimation((Activity) ListMapActivity.this, mListingsBannerBottomPanel);
					}

				} );

                // The ads helper is given this activity's banner views before retrieval starts, so
                // retrieved ads have somewhere to be shown.
                if( MyGlobalApp.mShowPopupBannerOnListpage ) {

                    IxsaTro.setListingActivity(ListMapActivity.this);
                    IxsaTro.setListingImageButton((ImageButton) findViewById(R.id.banner_bottom_image_listings));
                    IxsaTro.setListingsBannerBottom(mListingsBannerBottomPanel);

                    IxsaTro.setListingCopyText( (TextView) findViewById(R.id.banner_bottom_listings_copytext) );
                    IxsaTro.setListingHeadlineText( (TextView) findViewById(R.id.banner_bottom_listings_headlinetext) );

                    //trigger ads retrieval on banner
                    IxsaTro.setIsOnListingScreen();
                    MyGlobalApp.retrievePopupAds();
                }                
            
            // Heading banners for tablets of selected publishers
			if( mIsTabletApp && (1020 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.example.partnerapp")) ) {

                try {
                    String deviceId = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                	// URLEncoder encodes spaces as "+". Those are replaced with "%20" so the
                	// device id is percent-encoded throughout the query string.
                	String text = String.format(Locale.US, "%s?action=get&adtypeid=8&pubid=%d&appid=%d&deviceid=%s&devicetype=21&key=%s&n=0",
                		        "https://apiv2.example/api/ads/index.php", MyGlobalApp.PUB_ID,
                			    MyGlobalApp.SEARCH_APP_ID, URLEncoder.encode(deviceId, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDealSearchKey);

                	// executeOnExecutor with the thread pool lets this task run alongside other
                	// AsyncTasks instead of queuing behind them on the serial executor.
                	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                		new mGetHeadingBannersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
                	else
                		new mGetHeadingBannersTask().execute(text);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
	    	}

	}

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
    protected void onDestroy() {
        HideBannerCircularPost();
        super.onDestroy();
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

    /**
     * Starts a new search for MyGlobalApp.mSearchKeyword. It resets paging, records the keyword in
     * the search history and builds the request URL. It then starts the load unless one is already
     * running. Any exception inside hides the progress bar and is otherwise swallowed.
     */
    public void searchImprintResult() {
        try {
            // Option 0 and the zeroed page and annotation counters below mark this as a fresh
            // first-page search, not a continuation.
            retrieveDataOption = 0;
            mProgressbar.setVisibility(View.VISIBLE);
            mSearchContainerLayout.setVisibility(View.INVISIBLE);
            mViewContainerLayout.setVisibility(View.VISIBLE);

            String extraSearchPath = "";
            // Option type 1 selects a white-pages or residential path segment, and type 2 selects
            // government. Otherwise a configured section name is used if there is one, else no
            // extra segment is added.
            if (1 == MyGlobalApp.mPageSearchOptionType) {
                if (MyGlobalApp.PUB_ID == 16 || MyGlobalApp.PUB_ID == 1041 || 1 == MyGlobalApp.mShowYellowWhiteOption) {
                    extraSearchPath = "/White-Pages";
                } else {
                    extraSearchPath = "/Residential";
                }

            } else if (2 == MyGlobalApp.mPageSearchOptionType) {
                extraSearchPath = "/Government";
            } else if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0) {
                extraSearchPath = "/" + MyGlobalApp.APP_SEARCH_SECTION;
            }

            currentPageNumber = 0;
            dataAnnotationNumber = 0;
            mIsBoxSearch = false;
            mIsListAnimating = false;

            // Clearing empties the old list for anything else still holding a reference to it. The
            // field then gets a fresh list.
            if (mImprintList != null) {
                mImprintList.clear();
            }

            mImprintList = new ArrayList<Imprint>();
            String userSearchWord = MyGlobalApp.mSearchKeyword;

            // Walk backwards so that removing index i does not shift entries that have not been
            // checked yet. Earlier entries with the same word (ignoring case) for the same user
            // are dropped, so the keyword appears only once, at the front.
            for (int i = MyGlobalApp.mImprintSearchHistoryList.size() - 1; i >= 0; i--) {
                SearchHistory aSearchHistory = MyGlobalApp.mImprintSearchHistoryList.get(i);
                if (aSearchHistory.getWord().equalsIgnoreCase(userSearchWord) && aSearchHistory.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {

                    MyGlobalApp.mImprintSearchHistoryList.remove(i);

                }
            }

            if (userSearchWord != null && userSearchWord.length() > 0) {
                DateFormat dfDate_day;

                dfDate_day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String dateWithTime = dfDate_day.format(new Date());

                // The timestamp pattern is "yyyy/MM/dd HH:mm:ss" in local time, and the entry also
                // records the start search location and the current user ID.
                SearchHistory aSearchHistory = new SearchHistory(userSearchWord, MyGlobalApp.START_SEARCH_LOCATION, dateWithTime, MyGlobalApp.mLoginGlobalUser.getUserID());

                MyGlobalApp.mImprintSearchHistoryList.add(0, aSearchHistory);
            }

            // History is saved before the empty-keyword check. An empty search still saves any
            // removals made above, but adds no new entry.
            MyGlobalApp.setSearchHistoryList(MyGlobalApp.mImprintSearchHistoryList);

            // An empty keyword stops here, before any URL is built. The list is reset to an empty
            // adapter and the user is prompted for a term.
            if (MyGlobalApp.mSearchKeyword == null || MyGlobalApp.mSearchKeyword.length() == 0) {
                imprintSearchListView.setEnabled(false);
                mAdapterImprintList.clear();

                islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, false);

                islAdapter.notifyDataSetChanged();

                imprintSearchListView.setOnItemClickListener(islAdapter);
                imprintSearchListView.setAdapter(islAdapter);
                imprintSearchListView.setOnTouchListener(this);
                imprintSearchListView.requestLayout();

                imprintSearchListView.setEnabled(true);
                mProgressbar.setVisibility(View.INVISIBLE);

                // Showing a dialog on an activity that is finishing would fail, so the prompt is
                // skipped in that case.
                if (!isFinishing()) {
                    AlertDialog dialogDismiss = new AlertDialog.Builder(ListMapActivity.this).create();
                    dialogDismiss.setTitle(R.string.NoSearchTermEntered);
                    dialogDismiss.setMessage(getApplicationContext().getString(R.string.EnterKeywordName));
                    dialogDismiss.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });

                    dialogDismiss.show();
                }
                return;
            }

            // The list stays hidden from here on. If an exception is thrown later, the catch block
            // only hides the progress bar, so the list stays invisible.
            imprintSearchListView.setVisibility(View.INVISIBLE);
            int latitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
            int longitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
            // A fixed search location uses the default home coordinates. Otherwise the current
            // search-home coordinates are used. Both are ints and are formatted with %d.
            if (!MyGlobalApp.mIsSearchLocationFixed) {
                latitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
                longitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
            }

            String btnURLString = null;

            if (MyGlobalApp.mShowCoveredDirectoryFeature) {

                mMaxTotalImprintCountInNetwork = 0;

                // The secondary URL is built only when the search city is not in the network and a
                // nearest-city list exists. It is also skipped when the one-app setting, PUB_ID
                // 1015 or a book ID applies, so in those cases btnURLString stays null.
                if (false == MyGlobalApp.Is_Search_City_In_Network && MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0) {

                    String city = MyGlobalApp.mSearchCityDirectoryList.get(0).getNeartestCity();

                    if (MyGlobalApp.ONE_APP_SETTING || 1015 == MyGlobalApp.PUB_ID
                            || (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0)) {

                    } else {

                        // URLEncoder encodes a space as "+", and the replace turns that into
                        // "%20". For example, "New York" becomes "New+York" and then "New%20York".
                        // This secondary URL uses a fixed "ps10" instead of MY_PAGE_SIZE.
                        btnURLString = String.format(Locale.US, "%s/callback?gp=%s&f=ps10&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, URLEncoder.encode(city, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

                            LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                            LorbelixEvent e = new LorbelixEvent("search");
                            e.setEventProperty("view", "ListMapActivity");
                            e.setEventProperty("title", userSearchWord);
                            e.setEventProperty("city", city);
                            e.setEventProperty("url", btnURLString);
                            e.setEventProperty("domain", "directory-app.example");
                            e.setEventProperty("version", "android");

                            tracker.trackEvent(e);

                        }
                    }

                }
            }

            String searchBookCity;

            if (MyGlobalApp.ONE_APP_SETTING || 1015 == MyGlobalApp.PUB_ID) {

                if (MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.length() != 0) {

                    searchBookCity = MyGlobalApp.START_SEARCH_LOCATION;

                    // Sort option 1 appends "sort:d" and 2 appends "sort:a". Any other value sends
                    // no sort key.
                    if (1 == MyGlobalApp.mSortOptionIndex) {
                        // In this branch the location goes into the path with spaces turned into
                        // hyphens, not URL-encoded. For example, "Spanish Town" becomes
                        // "Spanish-Town". The coordinates always come from the default home
                        // location, whatever mIsSearchLocationFixed says.
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    } else if (2 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    } else {
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    }

                } else {
                    // With no start location, the city and the gp value in the URL are fixed
                    // literals rather than taken from settings.
                    searchBookCity = "Jamaica";

                    if (1 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    } else if (2 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    } else {
                        mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    }
                }
            } else if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0) {
                // A selected book is sent as "b=" in place of the "pa=" location segment.
                searchBookCity = MyGlobalApp.mSearchBookCity;

                if (1 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else if (2 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
                }

            } else {
                searchBookCity = MyGlobalApp.mSearchHomeLocationString;

                if (1 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else if (2 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else {
                    mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
                }
            }
            Log.e("Search URL", mDataRetrievedURL);
            if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("search_term", MyGlobalApp.mSearchKeyword);
                mFirebaseAnalytics.logEvent("search", bundle);
            }

            if (btnURLString != null) {

                Log.e("Search URL2", btnURLString);
            }

            // Only one load runs at a time. While a load is in progress, this search only hides
            // the progress bar and does not start a request. The URL has still been rebuilt and
            // paging state reset.
            if (!isRetrievingData) {

                // The list is disabled while the request is pending, so taps cannot act on stale
                // results.
                imprintSearchListView.setEnabled(false);

                if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                    LorbelixEvent e = new LorbelixEvent("search");
                    e.setEventProperty("view", "ListMapActivity");
                    e.setEventProperty("title", userSearchWord);
                    e.setEventProperty("city", searchBookCity);
                    e.setEventProperty("url", mDataRetrievedURL);
                    e.setEventProperty("domain", "directory-app.example");
                    e.setEventProperty("version", "android");

                    tracker.trackEvent(e);

                }

                // The secondary URL may be null here and is passed through as is.
                updateResponseSearchResultDataAsyn(mDataRetrievedURL, btnURLString);
            } else {
                mProgressbar.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

   /**
    * Runs a keyword search limited to the box given in E6 map coordinates. It is skipped entirely
    * when the app is single-app, the search location is fixed, or a search city list exists.
    */
   public void searchImprintResultForBox(int xLeft, int yTop, int xRight, int yBottom)
   {
      if (MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.mIsSearchLocationFixed || MyGlobalApp.mHasSearchCityList)
         return;

      // Option 2 marks the current retrieval as a box search. Paging and the annotation counter
      // restart from zero below.
      retrieveDataOption = 2;

      try
      {
         currentPageNumber = 0;
         dataAnnotationNumber = 0;
         mIsBoxSearch = true;
         mIsListAnimating = false;
         this.mProgressbar.setVisibility(View.VISIBLE);

         if (mImprintList != null)
            mImprintList.clear();
         // Clearing first also empties the old list for anything still holding that reference. A
         // fresh list then takes its place.
         mImprintList = new ArrayList<Imprint>();

         // With no keyword, no request is sent. The list is reset to an empty adapter, the user is
         // prompted, and the progress bar is hidden again before returning.
         if (MyGlobalApp.mSearchKeyword == null || MyGlobalApp.mSearchKeyword.length() == 0)
         {
            imprintSearchListView.setEnabled(false);

            mAdapterImprintList.clear();

            islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, false);
            islAdapter.notifyDataSetChanged();

            imprintSearchListView.setOnItemClickListener(islAdapter);
            imprintSearchListView.setAdapter(islAdapter);

            imprintSearchListView.setOnTouchListener(this);
            imprintSearchListView.requestLayout();

            imprintSearchListView.setEnabled(true);

            // Showing a dialog on an activity that is finishing would fail, so the prompt is
            // skipped then.
            if (!isFinishing())
            {
               AlertDialog alert = new AlertDialog.Builder(this).create();
               alert.setTitle(R.string.NoSearchTermEntered);
               alert.setMessage(this.getApplicationContext().getString(R.string.EnterKeywordName));
               alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
               {
                  public void onClick(DialogInterface dialog, int which)
                  {
                     dialog.dismiss();
                  }
               });
               alert.show();
            }

            this.mProgressbar.setVisibility(View.INVISIBLE);

            return;
         }

         imprintSearchListView.setVisibility(View.INVISIBLE);
         String searchCallbackUrl = null;
         String pageOptionStr = "";

         // This suffix is appended straight after the pa or b path value in the request URL, so it
         // must start with a slash or be empty.
         if (MyGlobalApp.mPageSearchOptionType == 1)   // 1: Yellow/White Page
         {
            if (MyGlobalApp.PUB_ID == 16 || MyGlobalApp.PUB_ID == 1041 || MyGlobalApp.mShowYellowWhiteOption == 1)
            {
               pageOptionStr = "/White-Pages";
            }
            else
            {
               pageOptionStr = "/Residential";
            }
         }
         else if (MyGlobalApp.mPageSearchOptionType == 2) // 2: Government Page
         {
            pageOptionStr = "/Government";
         }
         else
         {
            if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0)
               pageOptionStr = "/" + MyGlobalApp.APP_SEARCH_SECTION;
         }

         int latitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
         int longitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;

         // The default home location is used only when the search location is fixed. Otherwise the
         // current search home location goes into the lat and lon keys.
         if (!MyGlobalApp.mIsSearchLocationFixed)
         {
            latitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
            longitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
         }

         // The in-network callback URL is only built here. If any condition fails,
         // searchCallbackUrl stays null and null is passed on to the retrieval call.
         if (MyGlobalApp.mShowCoveredDirectoryFeature)
         {
            this.mMaxTotalImprintCountInNetwork = 0;

            // Search in-network first
            if (!MyGlobalApp.Is_Search_City_In_Network && MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0)
            {
               String city = MyGlobalApp.mSearchCityDirectoryList.get(0).getNeartestCity();

               if (!MyGlobalApp.ONE_APP_SETTING && MyGlobalApp.PUB_ID != 1015 && (MyGlobalApp.mSearchBookID == null || MyGlobalApp.mSearchBookID.length() <= 0))
               {
                  // URLEncoder turns spaces into '+', and these are rewritten as %20. For example,
                  // "pizza hut" becomes "pizza%20hut".
                  searchCallbackUrl = String.format(Locale.US, "%s/callback?gp=%s&f=ps10&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
                        MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, URLEncoder.encode(city, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                  // Tracking happens only when a tracking domain is configured. The event records
                  // the in-network callback URL, not the main search URL.
                  if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0)
                  {
                     LorbelixTracker lorbelixDomainTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                     LorbelixEvent searchEvent = new LorbelixEvent("search");
                     searchEvent.setEventProperty("view", "ListMapActivity");
                     searchEvent.setEventProperty("title", MyGlobalApp.mSearchKeyword);
                     searchEvent.setEventProperty("city", city);
                     searchEvent.setEventProperty("url", searchCallbackUrl);
                     searchEvent.setEventProperty("domain", "listings.example");
                     searchEvent.setEventProperty("version", "android");

                     lorbelixDomainTracker.trackEvent(searchEvent);
                  }
               }
            }
         }

         String url;
         String categoryName = MyGlobalApp.mSearchHomeLocationString;

         // A book search addresses the book by ID through b= and sends no box. The category name
         // then becomes the book's city.
         if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0)
         {
            categoryName = MyGlobalApp.mSearchBookCity;

            // The three branches differ only in the trailing sort key: sort:d, sort:a, or none.
            if (1 == MyGlobalApp.mSortOptionIndex)  // 1: sort by distance
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
            else if (2 == MyGlobalApp.mSortOptionIndex)   // 2: sort alphabetically
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
            else
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
         }
         else
         {
            // Without a book ID, the search point goes in y and x, and the box edges are sent in
            // the order left, top, right, bottom.
            if (1 == MyGlobalApp.mSortOptionIndex)  // 1: sort by distance
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;sort:d", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE,
                     pageOptionStr, mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
            else if (2 == MyGlobalApp.mSortOptionIndex)  // 2: sort alphabetically
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;sort:a", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE,
                     pageOptionStr, mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
            else
            {
               url = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, pageOptionStr,
                     mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
         }

         // This is kept in a field so the URL of the request in progress stays available after
         // this method returns.
         mDataRetrievedURL = url;
         Log.e("search ResultForBox", mDataRetrievedURL+" : "+this.isRetrievingData);

         // Always true at this point, because an empty keyword has already returned above.
         if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0)
         {
            Bundle params = new Bundle();

            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, MyGlobalApp.mSearchKeyword);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
         }


         // While a retrieval is already running, no second request starts and the progress bar is
         // hidden. The page counters and list above have still been reset.
         if (!this.isRetrievingData)
         {
            // The list stays disabled until the asynchronous retrieval re-enables it.
            imprintSearchListView.setEnabled(false);


            if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0)
            {
               LorbelixTracker lorbelixDomainTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

               LorbelixEvent searchEvent = new LorbelixEvent("search");
               searchEvent.setEventProperty("view", "ListMapActivity");
               searchEvent.setEventProperty("title", MyGlobalApp.mSearchKeyword);
               searchEvent.setEventProperty("city", categoryName);
               searchEvent.setEventProperty("url", mDataRetrievedURL);
               searchEvent.setEventProperty("domain", "listings.example");
               searchEvent.setEventProperty("version", "android");

               lorbelixDomainTracker.trackEvent(searchEvent);
            }

            this.updateResponseSearchResultDataAsyn(mDataRetrievedURL, searchCallbackUrl);
         }
         else
            this.mProgressbar.setVisibility(View.INVISIBLE);
      }
      catch (Exception e)
      {
         this.mProgressbar.setVisibility(View.INVISIBLE);
      }
   }
   /**
    * Returns true only when an active network is both available and connected. A missing service
    * or network info yields false.
    */
   private boolean checkInternetConnection()
   {
      // get Connectivity Manager object to check connection
      ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

      // Check for network connections
      try
      {
         if ( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected() )
         {
            return true;
         }
      }
      catch (NullPointerException e)
      {
      }

      return false;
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
		    		
		    		// The finish callback is posted to the handler so the UI update runs on the
		    		// handler's thread and not on this worker thread. It is posted before the rating
		    		// task starts, so the list adapter exists when the task refreshes it.
		    		ListMapActivity.this.mAppDataHandler.post(mImprintListFinishUpdateResults);
		    		
		    		// The rating task starts only after both result sets have been fetched, so it
		    		// sees the full list from the new page's start index.
		    		new mModifyRateReviewTask().execute(Integer.valueOf(seconditSearchStartIndex));
				} catch (Exception e) { 
					// On any failure the progress bar is hidden, and the handler callback is not
					// posted.
					mProgressbar.setVisibility(View.INVISIBLE);
					
				}
			
			}
		}.start();
	}

    /**
     * Fetches one page of search results from inUrlString and appends the parsed listings to
     * mImprintList. Page 0 resets the counters, and later pages add to them. The call blocks on
     * the network, so it must run off the main thread, where Android refuses network access. Any
     * exception aborts the rest of the page and is only printed, so listings parsed before the
     * failure stay in the list.
     */
    public void getResponseSearchResultData(String inUrlString) {
        String sResult;
        JSONObject jsonObject;
        // These fall back to 0, 0 and an empty string when the response omits "sec", "head" or
        // "hname". A headID of 0 suppresses the second log event.
        int sectionID = 0;
        int headID = 0;
        String headName = "";
        try {
            URL url = new URL(inUrlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int timeoutValue = MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS;
            urlConnection.setConnectTimeout(timeoutValue);
            // One timeout value covers both connecting and reading, so a slow server fails the
            // page instead of hanging the thread.
            urlConnection.setReadTimeout(timeoutValue);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            sResult = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
            jsonObject = new JSONObject(sResult);

            if (jsonObject.has("sec")) {
                sectionID = jsonObject.getInt("sec");
            }
            if (jsonObject.has("head")) {
                headID = jsonObject.getInt("head");
            }
            if (jsonObject.has("hname")) {
                headName = jsonObject.getString("hname");
            }

            // isNull is true both for a missing key and for a JSON null. Only a real "notfound"
            // value takes this branch, and it returns before the lists or counters are touched.
            if (!jsonObject.isNull("notfound")) {
                try {
                    // Logging runs only when a logger URL is configured. Its failures are
                    // swallowed so they never stop the parse.
                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                        String androidID = Settings.Secure.getString(
                                ListMapActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        JSONObject jsonObjectEvent = new JSONObject();
                        jsonObjectEvent.put("eventType", 3);
                        // Event time is in whole seconds since the epoch.
                        jsonObjectEvent.put("eventTime", (System.currentTimeMillis() / 1000));
                        jsonObjectEvent.put("ipAddress", androidID);
                        jsonObjectEvent.put("sectionID", sectionID);
                        jsonObjectEvent.put("data1", "findnearbybusinesses");
                        jsonObjectEvent.put("data2", "");
                        jsonObjectEvent.put("data3", "");
                        jsonObjectEvent.put("status", 0);
                        jsonObjectEvent.put("view", 21);
                        jsonObjectEvent.put("appid", MyGlobalApp.APP_ID);
                        jsonObjectEvent.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(jsonObjectEvent);

                        if (headID > 0) {
                            JSONObject jsonObjectEvent2 = new JSONObject();
                            jsonObjectEvent2.put("eventType", 2);
                            jsonObjectEvent2.put("eventTime", (System.currentTimeMillis() / 1000));
                            jsonObjectEvent2.put("ipAddress", androidID);
                            jsonObjectEvent2.put("sectionID", sectionID);
                            jsonObjectEvent2.put("data1", headName);
                            jsonObjectEvent2.put("data2", headID);
                            jsonObjectEvent2.put("data3", "");
                            jsonObjectEvent2.put("status", 0);
                            jsonObjectEvent2.put("view", 21);
                            jsonObjectEvent2.put("appid", MyGlobalApp.APP_ID);
                            jsonObjectEvent2.put("pubid", MyGlobalApp.PUB_ID);

                            MyGlobalApp.Log_Event_List.put(jsonObjectEvent2);
                        }
                        // The no-result branch flushes the queued events itself, because it
                        // returns before the flush at the end of the method.
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, this);
                    }
                }
                catch (Exception ex) {

                }
                return;
            }

            // getInt throws when "lct" is missing. The outer catch then drops the whole page.
            mMaxTotalImprintCount = jsonObject.getInt("lct");
            // The data provider name is read only on the first page, so later pages cannot change
            // it.
            if (currentPageNumber == 0) {
                mDataProviderName = "";
                if (jsonObject.has("by")) {
                    mDataProviderName = jsonObject.getString("by");
                }
            }

            // When both options equal 1 and the server sets "nowhite" to true, the result counts
            // as empty. This return comes before the banner list is cleared, so banners from the
            // previous page stay.
            if (1 == MyGlobalApp.mPageSearchOptionType && 1 == MyGlobalApp.mShowYellowWhiteOption
                    && jsonObject.has("nowhite") && !jsonObject.isNull("nowhite") && jsonObject.getBoolean("nowhite")) {
                mMaxTotalImprintCount = 0;
                fetchedAnnotationNumber = 0;
                fetchedPageNumber = 0;
                return;
            }

            // Banners are replaced on every page, not accumulated.
            if (mImprintBannerList != null) {
                mImprintBannerList.clear();
            }
            else {
                mImprintBannerList = new ImprintBannerList();
            }
            String bannerKey = getApplicationContext().getString(R.string.bannerNameInFeed);
            if (jsonObject.has(bannerKey)) {
                JSONArray bannerArray = jsonObject.getJSONArray(bannerKey);
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerObject = bannerArray.getJSONObject(i);
                    String bannerName = null;
                    if (bannerObject.has("name")) {
                        bannerName = bannerObject.getString("name");
                        if (bannerName != null) {
                            // Non-breaking space entities become plain spaces before trimming, so
                            // trim() can remove them.
                            bannerName = bannerName.replaceAll("&nbsp;", " ").trim();
                        }
                    }
                    // -1 marks a missing id. The same -1 default is used for missing width and
                    // height below.
                    int bannerID = bannerObject.has("id") ? bannerObject.getInt("id") : -1;
                    String bannerUrlString = null;
                    if (bannerObject.has("ban")) {
                        // URLEncoder does form encoding and turns a space into "+". Replacing "+"
                        // with "%20" makes the result valid in a URL path. Any "/" in the name is
                        // also escaped, so the whole name forms a single path segment.
                        bannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                MyGlobalApp.SearchImageServerURL,
                                (URLEncoder.encode(bannerObject.getString("ban"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                    }
                    // A banner with no image URL is dropped entirely.
                    if (bannerUrlString != null && bannerUrlString.length() != 0) {
                        double bannerWidth = bannerObject.has("w") ? bannerObject.getDouble("w") : -1.0;
                        double bannerHeight = bannerObject.has("h") ? bannerObject.getDouble("h") : -1.0;
                        String bannerLink = null;
                        if (bannerObject.has("link")) {
                            bannerLink = bannerObject.getString("link");
                            // Only relative links are rebuilt on the image server. Absolute http
                            // or https links are kept as given.
                            if (!bannerLink.startsWith("http://") && !bannerLink.startsWith("https://")) {
                                bannerLink = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(bannerLink, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                        }
                        String bannerListingID = bannerObject.has("listingid") ? bannerObject.getString("listingid") : null;
                        mImprintBannerList.add(new ImprintBanner(bannerID, bannerName, -1, bannerUrlString,
                                bannerWidth, bannerHeight, bannerLink, bannerListingID));
                    }
                }
            }

            if (jsonObject.has("pubid") && !jsonObject.isNull("pubid")) {
                // A server-supplied pubid replaces the global value. It also controls the choice
                // of logo host further down.
                MyGlobalApp.API_PUB_ID = jsonObject.getInt("pubid");
            }

            // The nearby city list is rebuilt on every page.
            mNearbyCityList.clear();
            if (jsonObject.has("city")) {
                JSONArray cityArray = jsonObject.getJSONArray("city");
                if (cityArray != null) {
                    // The loop starts at 1 on purpose. Entry 0 is the home location name used
                    // below, and only the rest count as nearby cities.
                    for (int i = 1; i < cityArray.length(); i++) {
                        mNearbyCityList.add(cityArray.getString(i));
                    }
                }
                // Only a box search renames the home location. The name from entry 0 is used
                // unless the reverse lookup matches one of the listed cities.
                if (cityArray.length() > 0 && mIsBoxSearch) {
                    MyGlobalApp.mSearchHomeLocationString = cityArray.getString(0);
                    String cityAddress = IP_Methods.findCityAddress(
                            MyGlobalApp.mSearchHomeLocationLatitudeE6 / 1E06,
                            MyGlobalApp.mSearchHomeLocationLongitudeE6 / 1E06,
                            getApplicationContext(), MyGlobalApp.mCountryIncluded,
                            MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID);
                    if (cityAddress != null) {
                        // The text after the first "~~" is kept. For example, "x~~Springfield"
                        // becomes "Springfield". Without the separator the whole address is
                        // compared.
                        int separatorIndex = cityAddress.indexOf("~~");
                        if (separatorIndex >= 0) {
                            cityAddress = cityAddress.substring(separatorIndex + 2).trim();
                        }
                        for (int i = 0; i < cityArray.length(); i++) {
                            // The match ignores case, and the first match wins.
                            if (cityArray.getString(i).equalsIgnoreCase(cityAddress)) {
                                MyGlobalApp.mSearchHomeLocationString = cityAddress;
                                break;
                            }
                        }
                    }
                }
            }

            // A new search starts from page 0, so the fetched counters and scroll state are reset,
            // and no listing is selected (-1).
            if (currentPageNumber == 0) {
                fetchedAnnotationNumber = 0;
                fetchedPageNumber = 0;
                mSelectedImprintIndex = -1;
                mPrevScrolledImprintIndex = 0;
            }

            try {
                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    // With results, the search event is logged on the first page only, with data3
                    // = 1. With no results it is logged on every call, with data3 = 0.
                    boolean firstPageOnly = mMaxTotalImprintCount > 0;
                    boolean searchPageOnly = true;
                    if (firstPageOnly) {
                        firstPageOnly = currentPageNumber > 0 ? false : true;
                        searchPageOnly = true;
                    }
                    else {
                        firstPageOnly = true;
                        searchPageOnly = false;
                    }

                    if (firstPageOnly) {
                        String androidID = Settings.Secure.getString(
                                ListMapActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        JSONObject jsonObjectLog;
                        jsonObjectLog = new JSONObject();
                        jsonObjectLog.put("eventType", 3);
                        jsonObjectLog.put("eventTime", System.currentTimeMillis() / 1000);
                        jsonObjectLog.put("ipAddress", androidID);
                        jsonObjectLog.put("sectionID", sectionID);
                        jsonObjectLog.put("data1", MyGlobalApp.mSearchKeyword);
                        jsonObjectLog.put("data2", "");
                        jsonObjectLog.put("data3", searchPageOnly ? 1 : 0);
                        jsonObjectLog.put("status", 0);
                        jsonObjectLog.put("view", 21);
                        jsonObjectLog.put("appid", MyGlobalApp.APP_ID);
                        jsonObjectLog.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(jsonObjectLog);

                        if (headID > 0) {
                            JSONObject jsonObjectLog2;
                            jsonObjectLog2 = new JSONObject();
                            jsonObjectLog2.put("eventType", 2);
                            jsonObjectLog2.put("eventTime", System.currentTimeMillis() / 1000);
                            jsonObjectLog2.put("ipAddress", androidID);
                            jsonObjectLog2.put("sectionID", sectionID);
                            jsonObjectLog2.put("data1", headName);
                            jsonObjectLog2.put("data2", headID);
                            jsonObjectLog2.put("data3", "");
                            jsonObjectLog2.put("status", 0);
                            jsonObjectLog2.put("view", 21);
                            jsonObjectLog2.put("appid", MyGlobalApp.APP_ID);
                            jsonObjectLog2.put("pubid", MyGlobalApp.PUB_ID);

                            MyGlobalApp.Log_Event_List.put(jsonObjectLog2);
                        }
                    }
                }
            }
            catch (Exception ex) {

            }

            if (mMaxTotalImprintCount > 0) {
                // A fixed search location is never moved by the server's box.
                if (!MyGlobalApp.mIsSearchLocationFixed) {
                    if (jsonObject.has("box")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("box");
                        // The box array order is bottom latitude, left longitude, top latitude,
                        // right longitude, all in E6.
                        int bottomLat = jsonArray.getInt(0);
                        int leftLng = jsonArray.getInt(1);
                        int topLat = jsonArray.getInt(2);
                        int rightLng = jsonArray.getInt(3);
                        // The centre uses integer division. For example, (40000000 + 41000000) / 2
                        // = 40500000. Latitude sums stay within plus or minus 180000000 and
                        // longitude sums within plus or minus 360000000, so int does not overflow.
                        int centerLat = (bottomLat + topLat) / 2;
                        int centerLng = (leftLng + rightLng) / 2;
                        // A box search keeps the box the user drew. Otherwise the server's box and
                        // its centre become the map area and the search point.
                        if (!mIsBoxSearch) {
                            mBottomLeftLatitudeE6 = bottomLat;
                            mBottomLeftLongitudeE6 = leftLng;
                            mTopRightLatitudeE6 = topLat;
                            mTopRightLongitudeE6 = rightLng;

                            mMapcenterLatitudeE6 = centerLat;
                            mMapcenterLongitudeE6 = centerLng;
                            mSearchLocationLatitudeE6 = centerLat;
                            mSearchLocationLongitudeE6 = centerLng;

                            // The home location is taken from the first result box only once,
                            // while the flag is set, and is then saved.
                            if (MyGlobalApp.mNeedToAssignGeoSearchLocationHome) {
                                MyGlobalApp.mNeedToAssignGeoSearchLocationHome = false;
                                MyGlobalApp.mSearchHomeLocationLatitudeE6 = centerLat;
                                MyGlobalApp.mSearchHomeLocationLongitudeE6 = centerLng;
                                MyGlobalApp.saveSearchLocation();
                            }
                        }
                    }
                }
                if (jsonObject.has("ulat")) {
                }
                // getJSONArray throws when "l" is missing.
                JSONArray jsonLArray = jsonObject.getJSONArray("l");
                if ((jsonLArray == null) || (jsonLArray.length() == 0)) {
                    // With no listings on this page, the total shrinks to the listings already
                    // held minus the network count, which stops further paging.
                    mMaxTotalImprintCount = mImprintList.size() - mMaxTotalImprintCountInNetwork;
                }

                // set by a listing whose "h" value is a single character; it decides how a following listing with the same name is merged
                boolean businessPhonePresent = false;
                for (int i = 0; i < jsonLArray.length(); i++) {
                    JSONObject jsonLObject = jsonLArray.getJSONObject(i);

                    // Only the first listing's "s" sets the book id. It keeps the thousands digits
                    // of the last six digits: 12345678 % 1000000 = 345678, and 345678 / 1000 =
                    // 345.
                    if ((i == 0) &&
                            (jsonLObject.has("s")) && !jsonLObject.isNull("s")) {
                        MyGlobalApp.PUB_BOOK_ID = (jsonLObject.getInt("s") % 1000000) / 1000;
                    }

                    // getString throws when "n" is missing, which aborts the page.
                    String imprintName1 = jsonLObject.getString("n").replaceAll("&nbsp;", " ").trim();

                    // This merges consecutive listings with the same name, compared ignoring case.
                    // If the previous listing was not marked by a one-character "h", a following
                    // one-character "h" listing is skipped. If it was marked, the previous listing
                    // is removed so the current one replaces it. Its map annotation is given back
                    // if it held a geo index.
                    boolean imprintLeftValid = false;
                    if (mImprintList.size() > 0) {
                        Imprint lastImprint = mImprintList.get(mImprintList.size() - 1);
                        if (lastImprint.getName().equalsIgnoreCase(imprintName1)) {
                            if (!businessPhonePresent) {
                                imprintLeftValid = true;
                            }
                            else {
                                if (lastImprint.getGeoLocationIndex() >= 0) {
                                    dataAnnotationNumber--;
                                }
                                mImprintList.remove(mImprintList.size() - 1);
                            }
                        }
                    }

                    String hAvailable = null;
                    if (jsonLObject.has("h")) {
                        hAvailable = jsonLObject.getString("h").replaceAll("&nbsp;", " ").trim();
                        // A one-character hours value marks a listing as a placeholder for the
                        // merge above. The check is on length, not content.
                        if (hAvailable.length() == 1) {
                            if (imprintLeftValid) {
                                businessPhonePresent = false;
                                continue;
                            }
                            businessPhonePresent = true;
                        }
                        else {
                            businessPhonePresent = false;
                        }
                    }

                    boolean listingIsVerified = false;
                    if (jsonLObject.has("verified")) {
                        String verifiedListing = jsonLObject.getString("verified");
                        if (verifiedListing != null) {
                            if (verifiedListing.equals("1")) {
                                listingIsVerified = true;
                            }
                        }
                    }

                    String listingID = null;
                    if (jsonLObject.has("listingid")) {
                        listingID = jsonLObject.getString("listingid");
                    }

                    int exceptionCode = -1;
                    if (jsonLObject.has("e")) {
                        exceptionCode = jsonLObject.getInt("e");
                    }

                    int listingSectionID = 0;
                    if (jsonLObject.has("s")) {
                        listingSectionID = jsonLObject.getInt("s");
                    }

                    int listingISMID = 0;
                    if (jsonLObject.has("id")) {
                        listingISMID = jsonLObject.getInt("id");
                    }

                    boolean exceptionLikeStoreOrAnnex = false;
                    if (jsonLObject.has("noreviews")) {
                        int noReviews = jsonLObject.getInt("noreviews");
                        if (noReviews > 0) {
                            exceptionLikeStoreOrAnnex = true;
                        }
                    }

                    double distance = -1;
                    if (jsonLObject.has("d")) {
                        String sDistance = jsonLObject.getString("d");
                        // A trailing "+", as in "10+", is dropped before parsing. Any other
                        // non-numeric text makes parseDouble throw and aborts the page.
                        if (sDistance.endsWith("+")) {
                            sDistance = sDistance.substring(0, sDistance.length() - 1);
                        }
                        distance = Double.parseDouble(sDistance);
                        // The server distance is scaled by mLengthFactor so it uses the same units
                        // as the computed element distances.
                        distance = distance * MyGlobalApp.mLengthFactor;
                    }
                    ImprintCouponList imprintCouponList = new ImprintCouponList();

                    String logoImageUrlString = null;
                    if (jsonLObject.has("logo")) {
                        String logoName = jsonLObject.getString("logo");
                        // A leading "/" is removed so the name fits after "/sys/".
                        if (logoName.startsWith("/")) {
                            logoName = logoName.substring(1);
                        }
                        // An absolute logo URL results in no logo at all.
                        if (logoName.startsWith("http://") || logoName.startsWith("https://")) {
                            logoImageUrlString = null;
                        }
                        else {
                            // Publisher ids 3 and 1030 load logos from a separate profile image
                            // host. All others use the search image server.
                            if (3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID) {
                                logoImageUrlString = String.format("http://www.profile-images.example/profileimages/%s",
                                        (URLEncoder.encode(logoName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            else {
                                logoImageUrlString = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(logoName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                        }
                    }

                    ArrayList<String> coupons = new ArrayList<String>();
                    String couponUrl;
                    // The "cpns" array takes precedence. The single "cpn" field is read only when
                    // the array is absent.
                    if (jsonLObject.has("cpns")) {
                        JSONArray couponsArray = jsonLObject.getJSONArray("cpns");
                        String couponImageName;
                        for (int k = 0; k < couponsArray.length(); k++) {
                            couponImageName = couponsArray.getString(k);
                            if (couponImageName != null) {
                                if (couponImageName.startsWith("http://") || couponImageName.startsWith("https://")) {
                                    couponUrl = (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    couponUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                coupons.add(couponUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has("cpn")) {
                        String couponImageName = jsonLObject.getString("cpn");
                        if (couponImageName != null) {
                            if (couponImageName.startsWith("http://") || couponImageName.startsWith("https://")) {
                                couponUrl = (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                couponUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            coupons.add(couponUrl);
                        }
                    }

                    // A listing has coupons when at least one coupon URL was built.
                    boolean hasCoupons = coupons.size() > 0;

                    String menuImageUrl;
                    ArrayList<String> menuUrlList = null;
                    // The "menus" array is used when present. Otherwise the single "menu" field is
                    // read. menuUrlList stays null when neither field exists.
                    if (jsonLObject.has("menus")) {
                        JSONArray menuArray = jsonLObject.getJSONArray("menus");
                        menuUrlList = new ArrayList<String>();
                        String imageName;
                        for (int j = 0; j < menuArray.length(); j++) {
                            imageName = menuArray.getString(j);
                            if (imageName != null) {
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    menuImageUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    menuImageUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                menuUrlList.add(menuImageUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has("menu")) {
                        String imageName = jsonLObject.getString("menu");
                        if (imageName != null) {
                            menuUrlList = new ArrayList<String>();
                            if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                menuImageUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                menuImageUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            menuUrlList.add(menuImageUrl);
                        }
                    }

                    String videoUrlString = null;
                    // This starts as true and only a "video" field sets it to false. It therefore
                    // stays true when the listing has no video at all.
                    Boolean isYoutubeVideo = true;
                    if (jsonLObject.has("youtube")) {
                        videoUrlString = jsonLObject.getString("youtube");
                        videoUrlString = (URLEncoder.encode(videoUrlString, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                    }
                    else if (jsonLObject.has("video")) {
                        isYoutubeVideo = false;
                        videoUrlString = jsonLObject.getString("video");
                        videoUrlString = (URLEncoder.encode(videoUrlString, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                        if (!videoUrlString.startsWith("http://")) {
                            videoUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL, videoUrlString);
                        }
                    }

                    String adUrl = null;
                    ArrayList<String> adUrlList = null;
                    // The "ads" array wins. The resource-named key is the single-ad fallback, and
                    // "a2" is read only inside that fallback.
                    String adKey = getApplicationContext().getString(R.string.adInFeed);
                    if (jsonLObject.has("ads")) {
                        JSONArray adsArray = jsonLObject.getJSONArray("ads");
                        adUrlList = new ArrayList<String>();
                        String imageName;
                        for (int j = 0; j < adsArray.length(); j++) {
                            imageName = adsArray.getString(j);
                            if (imageName != null) {
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                adUrlList.add(adUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has(adKey)) {
                        String imageName = jsonLObject.getString(adKey);
                        if (imageName != null) {
                            adUrlList = new ArrayList<String>();
                            if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            adUrlList.add(adUrl);
                        }
                        if (jsonLObject.has("a2")) {
                            imageName = jsonLObject.getString("a2");
                            if (imageName != null) {
                                if (adUrlList == null) {
                                    adUrlList = new ArrayList<String>();
                                }
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                adUrlList.add(adUrl);
                            }
                        }
                    }

                    String urlDescription = null;
                    String desc = null, slogan = null, mapUrlString = null;
                    if (jsonLObject.has("desc")) {
                        desc = jsonLObject.getString("desc");
                        if (desc != null) {
                            desc = desc.replaceAll("&nbsp;", " ");
                            // Newlines become "<br>" so the description can be shown as HTML.
                            desc = desc.replaceAll("\n", "<br>");
                        }
                    }
                    if (jsonLObject.has("slogan")) {
                        slogan = jsonLObject.getString("slogan");
                        if (slogan != null) {
                            slogan = slogan.replaceAll("&nbsp;", " ");
                        }
                    }
                    String mapImageName;
                    if (jsonLObject.has("mmp")) {
                        mapImageName = jsonLObject.getString("mmp");
                        if (mapImageName.startsWith("http://") || mapImageName.startsWith("https://")) {
                            mapUrlString = (URLEncoder.encode(mapImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                        }
                        else {
                            mapUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL,
                                    (URLEncoder.encode(mapImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                        }
                    }
                    if (jsonLObject.has("facebook")) {
                        String socialUrlName = jsonLObject.getString("facebook");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("facebook.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.facebook.com/%s", socialUrlName);
                                }
                            }
                            urlDescription = socialUrlName;
                        }
                    }
                    if (jsonLObject.has("twitter")) {
                        String socialUrlName = jsonLObject.getString("twitter");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("twitter.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.twitter.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("linkedin")) {
                        String socialUrlName = jsonLObject.getString("linkedin");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("linkedin.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("instagram")) {
                        String socialUrlName = jsonLObject.getString("instagram");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("instagram.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.instagram.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("myspace")) {
                        String socialUrlName = jsonLObject.getString("myspace");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("myspace.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.myspace.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    // From here urlDescription is never null. The element cases below call
                    // contains() on it.
                    if (urlDescription == null) {
                        urlDescription = "";
                    }

                    ImprintElementList elementList = new ImprintElementList();
                    ArrayList<String> arrSpecs = new ArrayList<String>();
                    ImprintBannerList squareBannerList = new ImprintBannerList();
                    ImprintBannerList verticalBannerList = new ImprintBannerList();
                    ImprintBannerList horizontalBannerList = new ImprintBannerList();
                    String email = null, firstEmail = null;
                    String web = null, firstWeb = null;
                    boolean hasWeb = false;
                    String keywords = null;
                    String slogan2 = null;
                    String facebookUrlString = null;
                    String twitterUrlString = null;
                    String linkedInUrlString = null;
                    String instagramUrlString = null;
                    String whatsAppUrlString = null;
                    // "el" is an ordered stream of typed entries, where "d" is the type. A street
                    // (3) starts a new address element. Phones (8) and extra lines (12) attach to
                    // the pending element, and the other types fill listing-wide fields.
                    if (jsonLObject.has("el")) {
                        JSONArray jsonElArray = jsonLObject.getJSONArray("el");
                        // These hold the pending element, which is flushed into elementList when
                        // the next street arrives, at an extra line after a complete address, or
                        // at the last entry.
                        ArrayList<String> elementPhoneList = new ArrayList<String>();
                        ArrayList<String> arrElementPhoneTagList = new ArrayList<String>();
                        ArrayList<String> arrExtra = new ArrayList<String>();
                        String elementStreet = null;
                        String elementCityStateZip = null;
                        String phoneTag = null;
                        double elementDistance = -1;
                        double elementLat = Double.NaN;
                        double elementLng = Double.NaN;
                        int insertIndex = -1;
                        boolean elementAdded = false;
                        boolean extraLineAdded = false;
                        boolean hasAddress = false;
                        for (int j = 0; j < jsonElArray.length(); j++) {
                            // The last entry's content is never read. With no street, city or
                            // phone pending, leftover extra lines go to the element inserted last.
                            // If there is none, a bare element is still added when j > 0.
                            if (j == (jsonElArray.length() - 1)) {
                                // the last entry only closes the pending element
                                if (((elementStreet != null) && (elementStreet.trim().length() != 0)) ||
                                        ((elementCityStateZip != null) && (elementCityStateZip.trim().length() != 0)) ||
                                        (elementPhoneList.size() != 0)) {
                                    ImprintElement imprintElement = new ImprintElement(imprintName1,
                                            elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                            arrElementPhoneTagList,
                                            elementDistance, elementLat, elementLng, logoImageUrlString,
                                            -1);
                                    // keep the elements ordered by distance
                                    insertIndex = elementList.size();
                                    // This is an insertion into a list ordered by distance. The
                                    // new element goes before the first entry that is farther away
                                    // or unknown (-1), and elements with unknown distance go to
                                    // the end. For example, inserting 2.0 into [1.0, 3.0, -1] puts
                                    // it at index 1.
                                    if (elementDistance > -1) {
                                        for (int k = 0; k < elementList.size(); k++) {
                                            double distanceInList = elementList.get(k).getDistance();
                                            if (distanceInList == -1 || distanceInList > elementDistance) {
                                                insertIndex = k;
                                                break;
                                            }
                                        }
                                    }
                                    elementList.add(insertIndex, imprintElement);
                                }
                                else if (arrExtra.size() > 0) {
                                    if (insertIndex > -1) {
                                        ImprintElement elementToUpdate = elementList.get(insertIndex);
                                        ArrayList<String> arrExtraOfElement = elementToUpdate.getExtraLineList();
                                        if (arrExtraOfElement != null) {
                                            // The element's existing lines are prepended in
                                            // reverse order, so they keep their order ahead of the
                                            // new ones.
                                            for (int k = arrExtraOfElement.size() - 1; k >= 0; k--) {
                                                arrExtra.add(0, arrExtraOfElement.get(k));
                                            }
                                        }
                                        elementToUpdate.setExtraLineList(arrExtra);
                                    }
                                }
                                else if (j > 0) {
                                    ImprintElement imprintElement = new ImprintElement(imprintName1,
                                            elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                            arrElementPhoneTagList,
                                            elementDistance, elementLat, elementLng, logoImageUrlString,
                                            -1);
                                    elementList.add(imprintElement);
                                }
                                continue;
                            }

                            JSONObject elementJSONObject = jsonElArray.getJSONObject(j);
                            int elementType = elementJSONObject.getInt("d");
                            switch (elementType) {
                                case 2:
                                    // The tag labels only the next phone entry and is cleared
                                    // after it.
                                    phoneTag = elementJSONObject.getString("t");
                                    break;
                                case 3: {
                                    // A second street closes the pending element. elementStreet is
                                    // not reset here because it is overwritten just below.
                                    if (elementAdded || hasAddress) {
                                        ImprintElement imprintElement = new ImprintElement(imprintName1,
                                                elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                                arrElementPhoneTagList,
                                                elementDistance, elementLat, elementLng, logoImageUrlString,
                                                -1);
                                        insertIndex = elementList.size();
                                        if (elementDistance > -1) {
                                            for (int k = 0; k < elementList.size(); k++) {
                                                double distanceInList = elementList.get(k).getDistance();
                                                if (distanceInList == -1 || distanceInList > elementDistance) {
                                                    insertIndex = k;
                                                    break;
                                                }
                                            }
                                        }
                                        elementList.add(insertIndex, imprintElement);
                                        arrExtra = new ArrayList<String>();
                                        elementPhoneList = new ArrayList<String>();
                                        arrElementPhoneTagList = new ArrayList<String>();
                                        elementDistance = -1;
                                        elementCityStateZip = null;
                                        elementLat = Double.NaN;
                                        elementLng = Double.NaN;
                                        extraLineAdded = false;
                                        hasAddress = false;
                                    }
                                    elementStreet = elementJSONObject.getString("t");
                                    if (elementStreet != null) {
                                        elementStreet = elementStreet.replaceAll("<[Bb][Rr]>", " ");
                                        elementStreet = elementStreet.replaceAll("&nbsp;", " ").trim();
                                    }
                                    if (elementJSONObject.has("c")) {
                                        elementCityStateZip = elementJSONObject.getString("c").replaceAll("<[Bb][Rr]>", " ");
                                        elementCityStateZip = elementCityStateZip.replaceAll("&nbsp;", " ").trim();
                                    }
                                    if (elementJSONObject.has("g")) {
                                        String latLng = elementJSONObject.getString("g");
                                        latLng = latLng.trim();
                                        // Both "lat,lng" and "lat lng" are accepted. For example,
                                        // "45.1 -73.2" becomes "45.1,-73.2". Remaining spaces are
                                        // removed before splitting.
                                        if (latLng.indexOf(",") > -1) {
                                            latLng = latLng.replaceAll(" ", "");
                                        }
                                        else if (latLng.indexOf(" ") > -1) {
                                            latLng = latLng.replaceFirst(" ", ",");
                                            latLng = latLng.replaceAll(" ", "");
                                        }
                                        String[] latlong = latLng.split(",");
                                        if (latlong.length > 1) {
                                            elementLat = Double.parseDouble(latlong[0]);
                                            elementLng = Double.parseDouble(latlong[1]);
                                            int homeLatitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
                                            int homeLongitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
                                            // Distances are measured from the default home unless
                                            // the search location can move. In that case they are
                                            // measured from the current search home.
                                            if (!MyGlobalApp.mIsSearchLocationFixed) {
                                                homeLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
                                                homeLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
                                            }
                                            // The E6 home coordinates are converted to degrees
                                            // before the distance call.
                                            elementDistance = IP_Methods.calculateDistance(((double) homeLatitudeE6) / (double) 1e6,
                                                    ((double) homeLongitudeE6) / (double) 1e6, elementLat, elementLng,
                                                    MyGlobalApp.mLengthFactor);
                                        }
                                    }
                                    elementAdded = true;
                                    break;
                                }
                                case 8: {
                                    // A phone after a street or an extra line completes the
                                    // address, so the next extra line starts a new element.
                                    if (elementAdded || extraLineAdded) {
                                        hasAddress = true;
                                    }
                                    String phoneString = elementJSONObject.getString("t");
                                    if (phoneString != null) {
                                        phoneString = phoneString.trim();
                                        if (phoneString.length() > 0) {
                                            // Numbers are split on "," or ";". If the text is only
                                            // separators, the split is empty and k = -1 uses the
                                            // whole string.
                                            String[] phoneNumbers = phoneString.split("[,;]");
                                            int k;
                                            if (phoneNumbers.length > 0) {
                                                k = 0;
                                            }
                                            else {
                                                k = -1;
                                            }
                                            for (; k < phoneNumbers.length; k++) {
                                                String phone;
                                                if (k == -1) {
                                                    phone = phoneString;
                                                }
                                                else {
                                                    phone = phoneNumbers[k].trim();
                                                }
                                                // A "Tag: number" prefix overrides the pending tag.
                                                // For example, "Fax: 555 1234" gives the tag "Fax".
                                                int colonLocation = phone.indexOf(":");
                                                String tag;
                                                if (colonLocation > -1) {
                                                    tag = phone.substring(0, colonLocation);
                                                    phone = phone.substring(colonLocation + 1).trim();
                                                }
                                                else {
                                                    tag = phoneTag;
                                                }
                                                if (phone.length() > 0) {
                                                    // A leading "1-" or "1 " is removed, so "1-555-1234"
                                                    // is stored as "555-1234".
                                                    if (phone.startsWith("1-") || phone.startsWith("1 ")) {
                                                        phone = phone.substring(2).trim();
                                                    }
                                                    elementPhoneList.add(phone);
                                                    arrElementPhoneTagList.add(tag);
                                                }
                                            }
                                        }
                                    }
                                    phoneTag = null;
                                    break;
                                }
                                case 12: {
                                    if (hasAddress) {
                                        ImprintElement imprintElement = new ImprintElement(imprintName1,
                                                elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                                arrElementPhoneTagList,
                                                elementDistance, elementLat, elementLng, logoImageUrlString,
                                                -1);
                                        insertIndex = elementList.size();
                                        if (elementDistance > -1) {
                                            for (int k = 0; k < elementList.size(); k++) {
                                                double distanceInList = elementList.get(k).getDistance();
                                                if (distanceInList == -1 || distanceInList > elementDistance) {
                                                    insertIndex = k;
                                                    break;
                                                }
                                            }
                                        }
                                        elementList.add(insertIndex, imprintElement);
                                        arrExtra = new ArrayList<String>();
                                        elementPhoneList = new ArrayList<String>();
                                        arrElementPhoneTagList = new ArrayList<String>();
                                        elementDistance = -1;
                                        elementStreet = null;
                                        elementCityStateZip = null;
                                        elementLat = Double.NaN;
                                        elementLng = Double.NaN;
                                        elementAdded = false;
                                        hasAddress = false;
                                    }
                                    String extraline = elementJSONObject.getString("t");
                                    if (extraline != null) {
                                        extraline = extraline.replaceAll("<[Bb][Rr]>", " ").replaceAll("&nbsp;", " ").trim();
                                        if (extraline.length() > 0) {
                                            arrExtra.add(extraline);
                                        }
                                    }
                                    extraLineAdded = true;
                                    break;
                                }
                                case 13:
                                case 154:
                                case 157:
                                case 228:
                                    if (elementJSONObject.has("s")) {
                                        String squareBannerTitle = null;
                                        if (elementJSONObject.has("t")) {
                                            squareBannerTitle = elementJSONObject.getString("t");
                                        }
                                        String squareBannerImageUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                                MyGlobalApp.SearchImageServerURL,
                                                (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                        // getDouble throws when "w" or "h" is missing, so a banner
                                        // must carry both. The same holds for "s" in the vertical
                                        // and horizontal cases.
                                        double widthSquare = elementJSONObject.getDouble("w");
                                        double heightSquare = elementJSONObject.getDouble("h");
                                        ImprintBanner squareImprintBanner = new ImprintBanner(-1, squareBannerTitle, -1, squareBannerImageUrlString, widthSquare, heightSquare, null, null);
                                        squareBannerList.add(squareImprintBanner);
                                    }
                                    break;
                                case 229: {
                                    String verticalBannerTitle = null;
                                    if (elementJSONObject.has("t")) {
                                        verticalBannerTitle = elementJSONObject.getString("t");
                                    }
                                    String verticalBannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                    double width = elementJSONObject.getDouble("w");
                                    double height = elementJSONObject.getDouble("h");
                                    ImprintBanner verticalBanner = new ImprintBanner(-1, verticalBannerTitle, -1, verticalBannerUrlString, width, height, null, null);
                                    verticalBannerList.add(verticalBanner);
                                    break;
                                }
                                case 230: {
                                    String horizontalBannerTitle = null;
                                    if (elementJSONObject.has("t")) {
                                        horizontalBannerTitle = elementJSONObject.getString("t");
                                    }
                                    String horizontalBannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                    double widthImage = elementJSONObject.getDouble("w");
                                    double heightImage = elementJSONObject.getDouble("h");
                                    ImprintBanner horizontalBanner = new ImprintBanner(-1, horizontalBannerTitle, -1, horizontalBannerUrlString, widthImage, heightImage, null, null);
                                    horizontalBannerList.add(horizontalBanner);
                                    break;
                                }
                                case 15:
                                    // firstEmail keeps the first address. email collects every
                                    // address, one per line.
                                    if (firstEmail == null) {
                                        firstEmail = elementJSONObject.getString("t");
                                    }
                                    if (email == null) {
                                        email = firstEmail;
                                    }
                                    else {
                                        email = String.format(Locale.getDefault(), "%s\n%s", email, elementJSONObject.getString("t"));
                                    }
                                    break;
                                case 16:
                                    if (elementJSONObject.has("t")) {
                                        String linkString = elementJSONObject.getString("t");
                                        if (linkString != null && linkString.length() > 0) {
                                            // Links are sorted by host. Anything that is not a
                                            // social network or WhatsApp counts as a website,
                                            // where the first becomes firstWeb and all are joined
                                            // one per line.
                                            if (linkString.contains("facebook.com")) {
                                                facebookUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("twitter.com")) {
                                                twitterUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("linkedin.com")) {
                                                linkedInUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("instagram.com")) {
                                                instagramUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (!linkString.contains("whatsapp.com") && !linkString.contains("wa.me")) {
                                                if (firstWeb == null) {
                                                    firstWeb = elementJSONObject.getString("t");
                                                    hasWeb = true;
                                                }
                                                if (web == null) {
                                                    web = firstWeb;
                                                }
                                                else {
                                                    web = String.format("%s\n%s", web, elementJSONObject.getString("t"));
                                                }
                                            }
                                            else {
                                                whatsAppUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                        }
                                    }
                                    break;
                                case 30: {
                                    String keyword = elementJSONObject.getString("t");
                                    if (keywords == null) {
                                        keywords = keyword;
                                    }
                                    else if (!keywords.contains(keyword)) {
                                        keywords = String.format(Locale.getDefault(), "%s; %s", keywords, keyword);
                                    }
                                    break;
                                }
                                case 31: {
                                    String text = elementJSONObject.getString("t").trim();
                                    // A "Slogan:" entry replaces the slogan and drops one trailing
                                    // ";". Every other text goes to the specs list.
                                    if (text.startsWith("Slogan:")) {
                                        slogan = text.substring(text.indexOf(":") + 1).trim();
                                        if (slogan.endsWith(";")) {
                                            slogan = slogan.substring(0, slogan.length() - 1).trim();
                                        }
                                    }
                                    else {
                                        arrSpecs.add(text.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
                                    }
                                    break;
                                }
                                case 137:
                                case 140:
                                case 159:
                                    facebookUrlString = elementJSONObject.getString("t");
                                    if ((facebookUrlString != null) && (facebookUrlString.length() > 0)) {
                                        if (facebookUrlString.startsWith("facebook:")) {
                                            // The prefix lengths match the literal, as "facebook:"
                                            // is 9 characters. The same holds for the 8, 9, 10 and
                                            // 9 used below.
                                            facebookUrlString = facebookUrlString.substring(9).trim();
                                        }
                                        if (!facebookUrlString.startsWith("http://") && !facebookUrlString.startsWith("https://")) {
                                            if (facebookUrlString.startsWith("www.") || facebookUrlString.startsWith("facebook.com")) {
                                                facebookUrlString = String.format("http://%s", facebookUrlString);
                                            }
                                            else {
                                                facebookUrlString = String.format("http://www.facebook.com/%s", facebookUrlString);
                                            }
                                        }

                                        // urlDescription keeps at most the first link per network.
                                        // Later ones only replace the separate field.
                                        if (!urlDescription.contains("facebook.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = facebookUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, facebookUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 138:
                                case 141:
                                    twitterUrlString = elementJSONObject.getString("t");
                                    if ((twitterUrlString != null) && (twitterUrlString.length() > 0)) {
                                        if (twitterUrlString.startsWith("twitter:")) {
                                            twitterUrlString = twitterUrlString.substring(8).trim();
                                        }
                                        if (!twitterUrlString.startsWith("http://") && !twitterUrlString.startsWith("https://")) {
                                            if (twitterUrlString.startsWith("www.") || twitterUrlString.startsWith("twitter.com")) {
                                                twitterUrlString = String.format("http://%s", twitterUrlString);
                                            }
                                            else {
                                                twitterUrlString = String.format("http://www.twitter.com/%s", twitterUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("twitter.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = twitterUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, twitterUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 142:
                                    linkedInUrlString = elementJSONObject.getString("t");
                                    if ((linkedInUrlString != null) && (linkedInUrlString.length() > 0)) {
                                        if (linkedInUrlString.startsWith("linkedin:")) {
                                            linkedInUrlString = linkedInUrlString.substring(9).trim();
                                        }
                                        if (!linkedInUrlString.startsWith("http://") && !linkedInUrlString.startsWith("https://")) {
                                            if (linkedInUrlString.contains("linkedin.com")) {
                                                linkedInUrlString = String.format("http://%s", linkedInUrlString);
                                            }
                                            else {
                                                linkedInUrlString = String.format("http://www.linkedin.com/%s", linkedInUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("linkedin.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = linkedInUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, linkedInUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 145:
                                    instagramUrlString = elementJSONObject.getString("t");
                                    if ((instagramUrlString != null) && (instagramUrlString.length() > 0)) {
                                        if (instagramUrlString.startsWith("instagram:")) {
                                            instagramUrlString = instagramUrlString.substring(10).trim();
                                        }
                                        if (!instagramUrlString.startsWith("http://") && !instagramUrlString.startsWith("https://")) {
                                            if (instagramUrlString.contains("instagram.com")) {
                                                instagramUrlString = String.format("http://%s", instagramUrlString);
                                            }
                                            else {
                                                instagramUrlString = String.format("http://www.instagram.com/%s", instagramUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("instagram.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = instagramUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, instagramUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 147:
                                    whatsAppUrlString = elementJSONObject.getString("t");
                                    if ((whatsAppUrlString != null) && (whatsAppUrlString.length() > 0)) {
                                        if (whatsAppUrlString.startsWith("whatsapp:")) {
                                            whatsAppUrlString = whatsAppUrlString.substring(9).trim();
                                        }
                                        if (!whatsAppUrlString.startsWith("http://") && !whatsAppUrlString.startsWith("https://")) {
                                            if (!whatsAppUrlString.contains("wa.me") && !whatsAppUrlString.contains("whatsapp.com")) {
                                                whatsAppUrlString = String.format("http://wa.me/%s", whatsAppUrlString);
                                            }
                                            else {
                                                whatsAppUrlString = String.format("http://%s", whatsAppUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("wa.me") && !urlDescription.contains("whatsapp.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = whatsAppUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, whatsAppUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 153:
                                    if (elementJSONObject.has("t")) {
                                        desc = elementJSONObject.getString("t");
                                        desc = desc.replaceAll("&nbsp;", " ");
                                        desc = desc.replaceAll("\n", "<br>");
                                    }
                                    break;
                                case 214:
                                    if (elementJSONObject.has("t")) {
                                        slogan2 = elementJSONObject.getString("t")
                                                .replaceAll("&nbsp;", " ")
                                                .replaceAll("\n", "<br>");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (email != null && email.length() > 0) {
                        // Both lines are inserted at index 0, so the final order starts with
                        // "Web:" and then "Email:".
                        arrSpecs.add(0, String.format(Locale.getDefault(), "Email: %s", email));
                    }
                    if (web != null && web.length() > 0) {
                        arrSpecs.add(0, String.format(Locale.getDefault(), "Web: %s", web));
                    }

                    if ((urlDescription != null) && (urlDescription.length() > 0)) {
                        arrSpecs.add(String.format(Locale.getDefault(), "%s: %s", getApplicationContext().getString(R.string.SocialMediaSites), urlDescription));
                    }

                    if (keywords != null && keywords.length() > 0) {
                        arrSpecs.add(keywords.contains(";")
                                ? String.format(Locale.getDefault(), "Keywords: %s", keywords)
                                : String.format(Locale.getDefault(), "Keyword: %s", keywords));
                    }

                    // A top-level social field overrides any link taken from the elements.
                    if (jsonLObject.has("facebook")) {
                        String elementUrl = jsonLObject.getString("facebook");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("facebook:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            // Absolute URLs are left as they are.
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("facebook.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.facebook.com/%s", elementUrl);
                            }
                        }
                        facebookUrlString = elementUrl;
                    }

                    if (jsonLObject.has("twitter")) {
                        String elementUrl = jsonLObject.getString("twitter");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("twitter:")) {
                                elementUrl = elementUrl.substring(8).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("twitter.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.twitter.com/%s", elementUrl);
                            }
                        }
                        twitterUrlString = elementUrl;
                    }

                    if (jsonLObject.has("linkedin")) {
                        String elementUrl = jsonLObject.getString("linkedin");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("linkedin:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("linkedin.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.linkedin.com/%s", elementUrl);
                            }
                        }
                        linkedInUrlString = elementUrl;
                    }

                    if (jsonLObject.has("instagram")) {
                        String elementUrl = jsonLObject.getString("instagram");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("instagram:")) {
                                elementUrl = elementUrl.substring(10).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("instagram.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.instagram.com/%s", elementUrl);
                            }
                        }
                        instagramUrlString = elementUrl;
                    }

                    if (jsonLObject.has("whatsapp")) {
                        String elementUrl = jsonLObject.getString("whatsapp");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("whatsapp:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("api.whatsapp.com") || elementUrl.startsWith("wa.me")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://wa.me/%s", elementUrl);
                            }
                        }
                        whatsAppUrlString = elementUrl;
                    }

                    // Only elements with a positive distance get consecutive geo indexes. Elements
                    // at distance 0 or unknown get none.
                    int geoLocationIndex = 0;
                    for (int k = 0; k < elementList.size(); k++) {
                        ImprintElement element = elementList.get(k);
                        if (element.getDistance() > 0.0) {
                            element.setGeoLocationIndex(geoLocationIndex);
                            geoLocationIndex++;
                        }
                    }

                    String street = null;
                    String cityStateZip = null;
                    String phoneNumber = null;
                    double imprintLat = Double.NaN;
                    double imprintLng = Double.NaN;
                    int annotationIndex = -1;
                    if (elementList.size() > 0) {
                        ImprintElement element = elementList.get(0);
                        street = element.getStreet();
                        cityStateZip = element.getCityStateZip();
                        ArrayList<String> phoneNumberList = element.getPhoneList();
                        if ((phoneNumberList != null) && (phoneNumberList.size() > 0)) {
                            String phoneNumberTag = null;
                            // prefer the first number that is not a fax
                            for (int j = 0; j < phoneNumberList.size(); j++) {
                                phoneNumber = phoneNumberList.get(j);
                                phoneNumberTag = element.getPhoneTagList().get(j);
                                if (phoneNumberTag == null || !phoneNumberTag.equalsIgnoreCase("Fax")) {
                                    break;
                                }
                            }
                            if ((phoneNumberTag != null) && phoneNumberTag.equalsIgnoreCase("Fax")) {
                                phoneNumber = String.format("Fax: %s", phoneNumber);
                            }
                        }

                        // Only a first element with a known distance puts the listing on the map.
                        // It takes the next annotation number and counts toward this fetch.
                        if (element.getDistance() > -1) {
                            imprintLat = element.getLat();
                            imprintLng = element.getLng();
                            annotationIndex = dataAnnotationNumber++;

                            fetchedAnnotationNumber++;
                        }
                    }

                    // A listing with no address elements is not added.
                    if (elementList.size() > 0) {
                        ArrayList<String> alHours = new ArrayList<String>();
                        if ((hAvailable != null) && (hAvailable.length() > 0)) {
                            alHours.add(hAvailable);
                        }

                        // Hours from "h", "ha" and "heads" are merged, dropping duplicates that
                        // differ only in case.
                        if (jsonLObject.has("ha")) {
                            JSONArray jsonHAArray = jsonLObject.getJSONArray("ha");
                            for (int k = 0; k < jsonHAArray.length(); k++) {
                                String sHours = jsonHAArray.getString(k);
                                if (sHours != null) {
                                    sHours = sHours.replaceAll("&nbsp;", " ").trim();
                                    boolean found = false;
                                    for (int m = 0; m < alHours.size(); m++) {
                                        String hour = alHours.get(m);
                                        if (sHours.equalsIgnoreCase(hour)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        alHours.add(sHours);
                                    }
                                }
                            }
                        }
                        if (jsonLObject.has("heads")) {
                            JSONArray jsonHAArray = jsonLObject.getJSONArray("heads");
                            for (int k = 0; k < jsonHAArray.length(); k++) {
                                String sHours = jsonHAArray.getString(k);
                                if (sHours != null) {
                                    sHours = sHours.replaceAll("&nbsp;", " ").trim();
                                    boolean found = false;
                                    for (int m = 0; m < alHours.size(); m++) {
                                        String hour = alHours.get(m);
                                        if (sHours.equalsIgnoreCase(hour)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        alHours.add(sHours);
                                    }
                                }
                            }
                        }

                        // "slogan2" is preferred for the short description when it is non-empty.
                        String shortDescription = (slogan2 != null && slogan2.length() != 0) ? slogan2 : slogan;

                        Imprint imprint = new Imprint(imprintName1, alHours, slogan, desc,
                                logoImageUrlString, distance, exceptionCode, exceptionCode, street, cityStateZip,
                                phoneNumber, imprintLat, imprintLng, hasWeb,
                                hasCoupons, false, false, imprintCouponList, coupons,
                                desc, adUrlList, firstWeb, firstEmail, menuUrlList,
                                videoUrlString, isYoutubeVideo, annotationIndex, elementList,
                                arrSpecs, squareBannerList, verticalBannerList, horizontalBannerList, null,
                                listingID, mapUrlString, listingIsVerified, null,
                                facebookUrlString, twitterUrlString, linkedInUrlString,
                                instagramUrlString, whatsAppUrlString, listingSectionID, listingISMID,
                                exceptionLikeStoreOrAnnex, shortDescription);

                        mImprintList.add(imprint);

                        try {
                            if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                String androidID = Settings.Secure.getString(
                                        ListMapActivity.this.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                JSONObject jsonObjectLog;
                                jsonObjectLog = new JSONObject();
                                jsonObjectLog.put("eventType", 6);
                                jsonObjectLog.put("eventTime", System.currentTimeMillis() / 1000);
                                jsonObjectLog.put("ipAddress", androidID);
                                jsonObjectLog.put("sectionID", imprint.getSectionID());
                                jsonObjectLog.put("data1", imprint.getImprintID());
                                jsonObjectLog.put("data2", "");
                                jsonObjectLog.put("data3", "");
                                jsonObjectLog.put("status", 0);
                                jsonObjectLog.put("view", 21);
                                jsonObjectLog.put("appid", MyGlobalApp.APP_ID);
                                jsonObjectLog.put("pubid", MyGlobalApp.PUB_ID);

                                MyGlobalApp.Log_Event_List.put(jsonObjectLog);
                            }
                        }
                        catch (Exception ex) {

                        }
                    }
                }
            }

            if (mImprintList != null) {
                int count = mImprintList.size();
            }

            // Events queued while parsing this page are flushed here.
            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ListMapActivity.this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Fetches one ad by id and appends it to mImprintADBannerList. This runs network I/O on the
	 * calling thread. Any failure, including a missing "ads" key, is printed and swallowed, which
	 * leaves the list unchanged.
	 */
	public void getADBannerForID(int aAdID)
	{
		try
		{
			String deviceIdStr = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Fetch ad data
			String userIdStr = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				userIdStr = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			// The view parameter is the current view mode offset by 2. devicetype is sent as a
			// fixed 21, and userid is appended only for a logged-in user with a positive id.
			String strUrl = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, aAdID, MyGlobalApp.mDealSearchKey, deviceIdStr, userIdStr, MyGlobalApp.mImprintViewModeType + 2);

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("GET");

	        urlConnection.connect();
		    	
	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

			JSONObject jsonResult = new JSONObject(response);
			JSONArray jsonAdArray = jsonResult.getJSONArray("ads");
			// Only the first ad in the response is used, even if the server returns several for
			// this id.
			if (jsonAdArray != null && jsonAdArray.length() > 0)
			{
				JSONObject adObject = jsonAdArray.getJSONObject(0);

				int entID = 0;
				if (adObject.has("id"))
					entID = adObject.getInt("id");

				int headingID = 0;
				if (adObject.has("headingid"))
					headingID = adObject.getInt("headingid");
				int bookID = 0;
				if (adObject.has("bookid"))
					bookID = adObject.getInt("bookid");

				String name = null;
				if (adObject.has("name"))
					name = adObject.getString("name").replaceAll("&nbsp;", "").trim();

				String heading = null;
				if (adObject.has("heading"))
					heading = adObject.getString("heading").replaceAll("&nbsp;", "").trim();

				String phone = null;
				if (adObject.has("phone"))
					phone = adObject.getString("phone");

				String headline = null;
				if (adObject.has("headline"))
					headline = adObject.getString("headline");
				
				String copyText = null;
				if (adObject.has("copytext"))
					copyText = adObject.getString("copytext");
				
				String startdate = null;
				if (adObject.has("startdate"))
					startdate = adObject.getString("startdate");
				
				String expirationdate = null;
				if (adObject.has("enddate"))
					expirationdate = adObject.getString("enddate");

				// "adid", "adtype" and "lastmodified" are read without a has check. If any is
				// missing, getInt or getString throws and no entry is added for this ad.
				int adid = adObject.getInt("adid");

				int adtypeid = -1;
				if (adObject.has("adtypeid"))
					adtypeid = adObject.getInt("adtypeid");

				String adtype = adObject.getString("adtype");

				boolean hasQR = false;
				// Any positive integer counts as true. A non-numeric value throws and drops this
				// ad.
				if (adObject.has("hasqr"))
					hasQR = adObject.getInt("hasqr") > 0;

				boolean isSponsored = false;
				if (adObject.has("sponsored"))
					isSponsored = adObject.getInt("sponsored") > 0;

				String bookName = null;
				if (adObject.has("searchcities"))
					bookName = adObject.getString("searchcities");
				// "searchcities" takes priority. "book" is used only when it is missing or empty,
				// and the value "NONE" in any case is treated as no book.
				if ((bookName == null || bookName.length() == 0) && adObject.has("book"))
				{
					bookName = adObject.getString("book");
					if (bookName != null && bookName.equalsIgnoreCase("NONE"))
						bookName = null;
				}
				String lastModified = adObject.getString("lastmodified");

				double distance = -1;
				if (adObject.has("distance"))
					distance = adObject.getDouble("distance");

				String address = null;
				if (adObject.has("address"))
					address = adObject.getString("address");

				String city = null;
				if (adObject.has("city"))
					city = adObject.getString("city");
				String state = null;
				if (adObject.has("state"))
					state = adObject.getString("state");
				
				// Concatenate city and state
				String cityState = city;
				// City and state are joined with a single space, so "Austin" and "TX" give "Austin
				// TX". An empty or missing city falls back to the state alone, which may itself be
				// null.
				if (cityState == null || cityState.length() == 0)
					cityState = state;
				else
				{
					if (state != null && state.length() > 0)
						cityState = String.format("%s %s", cityState, state);
				}

				double lat = Double.NaN;
				if (adObject.has("lat"))
					lat = adObject.getDouble("lat");
				double lng = Double.NaN;
				if (adObject.has("lng"))
					lng = adObject.getDouble("lng");

				String location = null;
				// This local shadows the field of the same name. Only ads that have a non-negative
				// distance and both coordinates take the next number from the field, so numbers
				// stay consecutive across the ads that can be placed on the map. Every other ad
				// keeps -1.
				int dataAnnotationNumber = -1;
				if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng))
				{
					// Locale.US makes the separator '.', so the comma between the two values stays
					// the only comma. For example, lat 30.2672 and lng -97.7431 give
					// "30.267200,-97.743100".
					location = String.format(Locale.US, "%f,%f", lat, lng);
					dataAnnotationNumber = this.dataAnnotationNumber++;
				}

				boolean isLoginRequired = false;
				if (adObject.has("loginrequired"))
					isLoginRequired = adObject.getInt("loginrequired") > 0;

				// "level" feeds both values. They differ only when the key is absent: level then
				// defaults to 1 and userLevel to 0.
				int level = 1;
				if (adObject.has("level"))
					level = adObject.getInt("level");
				int userLevel = 0;
				if (adObject.has("level"))
					userLevel = adObject.getInt("level");
				
				String imageHref = null;
				if (adObject.has("imagehref"))
				{
					imageHref = adObject.getString("imagehref");
					if (!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
						imageHref = String.format("https://apiv2.adserver.example/%s", imageHref);
					else
					{
						imageHref = imageHref.replace("http://www.legacy-listings.example", "https://apiv2.adserver.example");
						imageHref = imageHref.replace("https://www.legacy-listings.example", "https://apiv2.adserver.example");
						imageHref = imageHref.replace("http://legacy-listings.example", "https://apiv2.adserver.example");
					}
				}

				int adwidth = -1;
				if (adObject.has("width"))
					adwidth = adObject.getInt("width");
				
				int adheight = -1;
				if (adObject.has("height"))
					adheight = adObject.getInt("height");

				String action = null;
				if (adObject.has("action"))
					action = adObject.getString("action");
				
				String actionURL = null;
				if (adObject.has("url"))
					actionURL = adObject.getString("url");
				
				ImprintADDeal entry = new ImprintADDeal(name, heading, phone, address, cityState, location, adid, adtypeid, headline, copyText, startdate, expirationdate, adwidth, adheight, imageHref, adtype, hasQR, bookName, lastModified, isSponsored, distance, level, isLoginRequired, userLevel, entID, headingID, bookID, lat, lng, dataAnnotationNumber, action, actionURL);
				mImprintADBannerList.add(entry);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches up to aNumberOfADEachTime ads for the current keyword and book, and appends them to
	 * mImprintADBannerList in server order. Failures are printed and swallowed.
	 */
	public void getADBannerFromCMS(int aNumberOfADEachTime)
	{
		// Returns before any request is made when zero or a negative count is asked for.
		if (aNumberOfADEachTime <= 0)
			return;
		
		try
		{
			String deviceIdStr = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Fetch ad data
			String userIdStr = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				userIdStr = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			String bookIdStr = "";
			if (MyGlobalApp.PUB_BOOK_ID > 0)
				bookIdStr = String.format(Locale.US, "&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
			String headingStr = "";
			if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0)
				headingStr = String.format("&heading=%s", URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			String adTypeIdStr = "&adtypeid=4";
			// The ad type list is separated by semicolons. When the setting is off, only type 4 is
			// requested.
			if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS)
				adTypeIdStr = "&adtypeid=3;4;13";
			String strUrl = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s&devicetype=21%s&view=2&n=%d%s%s", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adTypeIdStr, MyGlobalApp.mDealSearchKey, deviceIdStr, userIdStr, aNumberOfADEachTime, bookIdStr, headingStr);

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("GET");

	        urlConnection.connect();
		    	
	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

	        JSONObject jsonResult = new JSONObject(response);
			JSONArray jsonAdArray = jsonResult.getJSONArray("ads");
			if (jsonAdArray != null)
			{
				for (int iArray = 0; iArray < jsonAdArray.length(); ++iArray)
				{
		        	JSONObject adObject = jsonAdArray.getJSONObject(iArray);

					int entID = 0;
					if (adObject.has("id"))
						entID = adObject.getInt("id");

					int headingID = 0;
					if (adObject.has("headingid"))
						headingID = adObject.getInt("headingid");
					int bookID = 0;
					if (adObject.has("bookid"))
						bookID = adObject.getInt("bookid");

					String name = null;
					if (adObject.has("name"))
						name = adObject.getString("name").replaceAll("&nbsp;", "").trim();

					String heading = null;
					if (adObject.has("heading"))
						heading = adObject.getString("heading").replaceAll("&nbsp;", "").trim();

					String phone = null;
					if (adObject.has("phone"))
						phone = adObject.getString("phone");

					String headline = null;
					if (adObject.has("headline"))
						headline = adObject.getString("headline");
					
					String copyText = null;
					if (adObject.has("copytext"))
						copyText = adObject.getString("copytext");
					
					String startdate = null;
					if (adObject.has("startdate"))
						startdate = adObject.getString("startdate");
					
					String expirationdate = null;
					if (adObject.has("enddate"))
						expirationdate = adObject.getString("enddate");

					// "adid", "adtype" and "lastmodified" are read without a has check. If any is
					// missing, the exception ends the loop, but ads added earlier in it stay in
					// mImprintADBannerList.
					int adid = adObject.getInt("adid");

					int adtypeid = -1;
					if (adObject.has("adtypeid"))
						adtypeid = adObject.getInt("adtypeid");

					String adtype = adObject.getString("adtype");

					boolean hasQR = false;
					if (adObject.has("hasqr"))
						hasQR = adObject.getInt("hasqr") > 0;

					boolean isSponsored = false;
					if (adObject.has("sponsored"))
						isSponsored = adObject.getInt("sponsored") > 0;

					String bookName = null;
					if (adObject.has("searchcities"))
						bookName = adObject.getString("searchcities");
					if ((bookName == null || bookName.length() == 0) && adObject.has("book"))
					{
						bookName = adObject.getString("book");
						if (bookName != null && bookName.equalsIgnoreCase("NONE"))
							bookName = null;
					}
					String lastModified = adObject.getString("lastmodified");

					double distance = -1;
					if (adObject.has("distance"))
						distance = adObject.getDouble("distance");

					String address = null;
					if (adObject.has("address"))
						address = adObject.getString("address");

					String city = null;
					if (adObject.has("city"))
						city = adObject.getString("city");
					String state = null;
					if (adObject.has("state"))
						state = adObject.getString("state");
					
					// Concatenate city and state
					String cityState = city;
					if (cityState == null || cityState.length() == 0)
						cityState = state;
					else
					{
						if (state != null && state.length() > 0)
							cityState = String.format("%s %s", cityState, state);
					}

					double lat = Double.NaN;
					if (adObject.has("lat"))
						lat = adObject.getDouble("lat");
					double lng = Double.NaN;
					if (adObject.has("lng"))
						lng = adObject.getDouble("lng");

					String location = null;
					// This local shadows the field of the same name. The field counter is shared
					// with getADBannerForID, so numbering continues from earlier calls instead of
					// restarting at zero for each response.
					int dataAnnotationNumber = -1;
					if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng))
					{
						location = String.format(Locale.US, "%f,%f", lat, lng);
						dataAnnotationNumber = this.dataAnnotationNumber++;
					}

					boolean isLoginRequired = false;
					if (adObject.has("loginrequired"))
						isLoginRequired = adObject.getInt("loginrequired") > 0;

					int level = 1;
					if (adObject.has("level"))
						level = adObject.getInt("level");
					int userLevel = 0;
					if (adObject.has("level"))
						userLevel = adObject.getInt("level");
					
					String imageHref = null;
					if (adObject.has("imagehref"))
					{
						imageHref = adObject.getString("imagehref");
						// This follows the same rule as the single-ad parser: relative paths are
						// prefixed with the host, and absolute URLs on the listed hosts are moved
						// to that host over https.
						if (!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
							imageHref = String.format("https://apiv2.adserver.example/%s", imageHref);
						else
						{
							imageHref = imageHref.replace("http://www.legacy-listings.example", "https://apiv2.adserver.example");
							imageHref = imageHref.replace("https://www.legacy-listings.example", "https://apiv2.adserver.example");
							imageHref = imageHref.replace("http://legacy-listings.example", "https://apiv2.adserver.example");
						}
					}

					int adwidth = -1;
					if (adObject.has("width"))
						adwidth = adObject.getInt("width");
					
					int adheight = -1;
					if (adObject.has("height"))
						adheight = adObject.getInt("height");

					String action = null;
					if (adObject.has("action"))
						action = adObject.getString("action");
					
					String actionURL = null;
					if (adObject.has("url"))
						actionURL = adObject.getString("url");
					
					ImprintADDeal entry = new ImprintADDeal(name, heading, phone, address, cityState, location, adid, adtypeid, headline, copyText, startdate, expirationdate, adwidth, adheight, imageHref, adtype, hasQR, bookName, lastModified, isSponsored, distance, level, isLoginRequired, userLevel, entID, headingID, bookID, lat, lng, dataAnnotationNumber, action, actionURL);
					mImprintADBannerList.add(entry);
		        }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts the names of entries from aIndexFromWhere onward and attaches each returned coupon
	 * list to the matching entry. Entries before aIndexFromWhere are left untouched.
	 */
	public void modifyDealsImrpintList(ArrayList<Imprint> aResultArrayList, int aIndexFromWhere)
	{
		try
		{
			String data = "";
	        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
	        
	        // Join the encoded names of the entries for the deals search
	    	for (int i = aIndexFromWhere; i < aResultArrayList.size(); ++i)
	    	{
	    		Imprint aEntry = aResultArrayList.get(i);
	    		if (data.length() == 0)
	    			data = URLEncoder.encode(aEntry.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
	    		else
	    			data = String.format("%s;%s", data, URLEncoder.encode(aEntry.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
	    	}
	    	data = String.format("names=%s", data);

			// Home coordinates are stored as millionths of a degree. For example, 37422000 / 1E6
			// gives 37.422000. Locale.US keeps '.' as the decimal separator whatever the device
			// locale is.
			String strUrl = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=100000", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID(), ((double)MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6), ((double)MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6), MyGlobalApp.mDealSearchKey);
	    	URL url = new URL(strUrl);
	    	HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("POST");
			// The body must be written and closed before getInputStream is called, because reading
			// the response completes the request.
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
	        
			JSONObject jsonResult = new JSONObject(response);
			String status = jsonResult.getString("status");
			// Any status other than "success", in any case, leaves every entry untouched.
			if (status.equalsIgnoreCase("success"))
			{
				JSONArray jsonArray = jsonResult.getJSONArray("result");
				if (jsonArray.length() > 0)
				{
		    		for (int i = 0; i < jsonArray.length(); ++i)
		    		{
		    			// The server's result array is read by position. Result i belongs to the
		    			// entry at i + aIndexFromWhere, which matches the order in which names
		    			// were joined above. If the server returns more rows than names were sent,
		    			// get throws and the method stops at that row.
		    			Imprint entry = aResultArrayList.get(i + aIndexFromWhere);
		    			ImprintCouponList couponList = new ImprintCouponList();
		    			JSONArray localarray = jsonArray.getJSONArray(i);
		    			
		    			for (int iArray = 0; iArray < localarray.length(); ++iArray)
		    			{
		    				JSONObject jsonObject = localarray.getJSONObject(iArray);

		    				String name = jsonObject.getString("name").replaceAll("&nbsp;", "").trim();
		    				String heading = jsonObject.getString("heading").replaceAll("&nbsp;", "").trim();
		    				String phone = jsonObject.getString("phone");
		    				String headline = null;
		    				if (jsonObject.has("headline"))
		    					headline = jsonObject.getString("headline");
		    				String copyText = null;
		    				if (jsonObject.has("copytext"))
		    					copyText = jsonObject.getString("copytext");
		    				String startdate = jsonObject.getString("startdate");
		    				String expirationdate = jsonObject.getString("expirationdate");
		    				int dealid = -1;
		    				if (jsonObject.has("dealid"))
		    					dealid = jsonObject.getInt("dealid");
	
		    				int dealtypeid = -1;
		    				if (jsonObject.has("dealtypeid"))
		    					dealtypeid = jsonObject.getInt("dealtypeid");
		    				
		    				String dealtype = jsonObject.getString("dealtype");
	
		    				boolean hasQR = false;
		    				if (jsonObject.has("hasqr"))
		    					hasQR = jsonObject.getInt("hasqr") > 0;
	
		    				boolean isSponsored = false;
							if (jsonObject.has("sponsored"))
								isSponsored = jsonObject.getInt("sponsored") > 0;
	
		    				String searchcity = jsonObject.getString("searchcity");
		    				String lastModified = jsonObject.getString("lastmodified");

		    				double distance = -1;
		    				if (jsonObject.has("distance"))
		    					distance = jsonObject.getDouble("distance");

		    				String address = jsonObject.getString("address");

		    				String city = jsonObject.getString("city");
		    				String state = jsonObject.getString("state");
		    				
		    				// Concatenate city and state
		    				String cityState = city;
		    				if (cityState == null || cityState.length() == 0)
		    					cityState = state;
		    				else
		    				{
		    					if (state != null && state.length() > 0)
		    						cityState = String.format("%s %s", cityState, state);
		    				}

		    				String lat = jsonObject.getString("lat");
		    				String lng = jsonObject.getString("lng");

		    				String location = null;
		    				// lat and lng are used as the strings sent by the server, so the
		    				// location keeps the server's own formatting.
		    				if (distance >= 0 && lat != null && lng != null)
		    					location = String.format("%s,%s", lat, lng);

	    					boolean isLoginRequired = false;
	    					if (jsonObject.has("loginrequired"))
	    						isLoginRequired = jsonObject.getInt("loginrequired") > 0;

	    					int level = 1;
	    					if (jsonObject.has("level"))
	    						level = jsonObject.getInt("level");
	    					int userLevel = 0;
	    					if (jsonObject.has("level"))
	    						userLevel = jsonObject.getInt("level");

	    					ImprintCoupon couponEntry = new ImprintCoupon(name, heading, phone, address, cityState, location, dealid, dealtypeid, headline, copyText, startdate, expirationdate, 0.0, 0.0, "", dealtype, hasQR, searchcity, lastModified, isSponsored, distance, level, isLoginRequired, userLevel);
	    					couponList.add(couponEntry);
		    			}
		    			
		    			// hasCoupon is only ever set to true here, never cleared. The coupon list
		    			// is still replaced even when it is empty.
		    			if (couponList.size() > 0)
		    				entry.setHasCoupon(true);
		    			entry.setCouponList(couponList);
		    		}
		    	}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

   /**
    * Resets the map and wires its listeners. The map is cleared together with both marker lookup
    * tables, so no stale marker keeps an index into the imprint list.
    */
   private void createMap()
   {
      try
      {
         googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
         googleMapView.clear();

         marker2ImprintMap.clear();
         imprintIndexMarkerMap.clear();

         googleMapView.setMyLocationEnabled(true);
         googleMapView.getUiSettings().setZoomControlsEnabled(true);
         googleMapView.getUiSettings().setMyLocationButtonEnabled(true);
         googleMapView.getUiSettings().setCompassEnabled(true);

         googleMapView.getUiSettings().setRotateGesturesEnabled(false);
         googleMapView.getUiSettings().setZoomGesturesEnabled(true);

         // E6 values are integer degrees times one million. For example, 43653225 / 1e6 gives
         // 43.653225.
         CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mMapcenterLatitudeE6/1e6, mMapcenterLongitudeE6/1e6)).zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
         googleMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

         // The camera listener is attached after the initial animation is requested.
         googleMapView.setOnCameraChangeListener(getCameraChangeListener());

         // Only one info window is kept open at a time, and the last one opened is tracked in
         // lastOpened.
         googleMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
         {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
               // explicitly close the last opened info window before opening the new one
               if (lastOpened != null)
               {
                  lastOpened.hideInfoWindow();

                  // take care of if user tries to open the same marker, we need to close it
                  if (lastOpened.equals(marker))
                  {
                     lastOpened = null;
                     return true;
                  }
               }

               // A marker that is missing from the table leaves the previous selection index
               // unchanged.
               if (marker2ImprintMap.get(marker) != null)
                  mSelectedImprintIndex = marker2ImprintMap.get(marker).intValue();

               marker.showInfoWindow();
               lastOpened = marker;

               // Returning true consumes the click, so the map does not also apply its default
               // marker handling.
               return true;
            }
         });
         googleMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());

         googleMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
         {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
               // This combination of page option and settings disables opening a profile from an
               // info window.
               if (MyGlobalApp.mPageSearchOptionType == 1 && MyGlobalApp.mShowYellowWhiteOption == 0 && MyGlobalApp.PUB_ID != 16 && MyGlobalApp.PUB_ID != 1041)
                  return;

               // The marker index points into mImprintList, so markers must have been added from
               // the current list.
               mSelectedImprintIndex = marker2ImprintMap.get(marker).intValue();
               Imprint imprint = mImprintList.get(mSelectedImprintIndex);

               mSelectAnnotationIndex = -1;

               // The banner is hidden unless it is shown at position 2 or higher in
               // non-top-horizontal mode.
               if (MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical)
                  ;
               else
                  HideBannerCircularPost();

               final Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
               Bundle extras = imprint.toBundle();

               String categoryListURL;
               categoryListURL = MyGlobalApp.CreateImprintCategoryListURL(imprint.getName(), null);

               extras.putString("LoadingImprintCategoryList", categoryListURL);
               // In-network results are counted first, so an index below
               // mMaxTotalImprintCountInNetwork counts as in-network. With a count of 5, indices 0
               // to 4 qualify.
               extras.putBoolean("showIn_network_directory_option", (MyGlobalApp.mShowCoveredDirectoryFeature && (MyGlobalApp.Is_Search_City_In_Network || (mSelectedImprintIndex < mMaxTotalImprintCountInNetwork)))? true: false);

               intent.putExtras(extras);
               startActivityForResult(intent, 9012);
            }
         });
      }
      catch (Error e)
      {
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

	/**
	 * Picks the plain map fragment when the search location is fixed, and the touch-aware custom
	 * fragment otherwise; both report back through onMapReady.
	 */
	private void initilizeMap() {
		try {
			if (googleMapView == null) {
				FragmentManager fm = this.getSupportFragmentManager();
				if(MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.mIsSearchLocationFixed|| MyGlobalApp.mHasSearchCityList){
					SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googlemapview);
					if (supportMapFragment != null) {
	                    setMapTransparent((ViewGroup)supportMapFragment.getView());

						supportMapFragment.getMapAsync(this);
					
					}
				}else{
					CustomMapFragment customMapFragment = (CustomMapFragment) fm.findFragmentById(R.id.googlemapview);
					if (customMapFragment != null) {
	                    setMapTransparent((ViewGroup)customMapFragment.getView());

						customMapFragment.getMapAsync(this);
					
					}
				}

			}
		} catch (Error e) {
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMapView = googleMap;
		if (googleMapView == null) {
			Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		}
		createMap();

	}

	private void createMapView(ArrayList<Imprint> selectedList,int currentPosition) {		 
		if(googleMapView == null)
			return;
		try {	

			LatLngBounds mapBounds = null;

			// Show a window of at most 20 imprints around the current row, starting 5 before it;
			// e.g. currentPosition 12 gives 7..26 when the list holds at least 27 entries.
			int initPosition = currentPosition - 5;
			if(initPosition < 0) initPosition = 0;				
			int endIndex = initPosition + 20;
			int diff = 0;
			// When the window would run past the end, shift it back by the overflow so it still
			// holds 20 entries; with 22 entries and start 7, diff is 5 and the window becomes
			// 2..21.
			if( endIndex > selectedList.size()) 
			{
				diff = endIndex - selectedList.size();
			}
			initPosition = initPosition - diff; 
			// Lists shorter than 20 make the shifted start negative, so it is clamped to 0 again.
			if(initPosition < 0) initPosition = 0;


			// Markers and both lookup maps are rebuilt from scratch on every call, so stale
			// markers never map to old list indices.
			googleMapView.clear();

			marker2ImprintMap.clear();
			imprintIndexMarkerMap.clear();
			int counter = 0;
			// The counter only grows for imprints with a geolocation, so entries without one do
			// not use up the 20 marker slots.
			for(int i = initPosition; i < selectedList.size() && counter< 20; i++) {
				Imprint imprint = selectedList.get(i);
				int geoIndex = imprint.getGeoLocationIndex();
				int markerIconResource = 0;
				if( imprint != null && geoIndex > -1) {
					// place a marker at the location and add it to the map as an overlay
					if (geoIndex > 25) geoIndex = geoIndex % 26;
					markerIconResource = markerReSurceIDs[geoIndex];
					counter++;
					String simpleAddress = imprint.getStreet();
					String secondLine = imprint.getCityStateZip();
					if(simpleAddress == null || simpleAddress.length() == 0) {
						simpleAddress = secondLine;
					}else if(secondLine != null && secondLine.length() != 0) {
						simpleAddress = String.format("%s\n%s",simpleAddress,secondLine);
					}
					Marker geoLocationMarker = null;
					try {
						MarkerOptions markerOptions;
						markerOptions = new MarkerOptions()
								.position(new LatLng(imprint.getLat(),	imprint.getLng())).title(imprint.getName())
								.snippet(simpleAddress);

						markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconResource));							
						geoLocationMarker = googleMapView.addMarker(markerOptions);										
						// Both the main marker and the extra element markers map back to the same
						// list index i, while the reverse map keeps only the main marker.
						marker2ImprintMap.put(geoLocationMarker, i);
						imprintIndexMarkerMap.put(i, geoLocationMarker);
					} catch(Exception e) {
						e.printStackTrace();
					} catch(OutOfMemoryError e) {
						System.gc();
					}

					// set coordinates of to calculate center position for the map
					if(mapBounds == null)
						mapBounds = new LatLngBounds(new LatLng(imprint.getLat(),imprint.getLng()), new LatLng(imprint.getLat(),imprint.getLng()));
					else
						mapBounds = mapBounds.including(new LatLng(imprint.getLat(), imprint.getLng()));

					ImprintElementList elementList = imprint.getElementList();
					// Element 0 is skipped; the loop walks from the last element down to index 1.
					for(int index = elementList.size() - 1; index > 0; index--) {
						ImprintElement element = elementList.get(index);
						double elementDistance = element.getDistance();							

						// check for empty geolocation
						if(elementDistance > -1) {		
							String subsimpleAddress = element.getStreet();
							String subsecondLine = element.getCityStateZip();
							if(subsimpleAddress == null || subsimpleAddress.length() == 0) {
								subsimpleAddress = subsecondLine;
							}else if(subsecondLine != null && subsecondLine.length() != 0) {
								subsimpleAddress = String.format("%s\n%s",subsimpleAddress,subsecondLine);
							}
							try {
								MarkerOptions markerOptions;
								markerOptions = new MarkerOptions()
										.position(new LatLng( element.getLat(), element.getLng())).title(element.getName())
										.snippet(subsimpleAddress);
								// Changing marker icon

								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_0));									

								geoLocationMarker = googleMapView.addMarker(markerOptions);	
								marker2ImprintMap.put(geoLocationMarker, i);	
							} catch(Exception e) {
								e.printStackTrace();
							} catch(OutOfMemoryError e) {
								System.gc();
							}									
						}	
					}					
				}

			}

			// In a box search the user chose the view, so the camera is not refitted to the
			// markers.
			if(!mIsBoxSearch)
			{
				if(mapBounds != null)
				{

					final LatLngBounds bounds = mapBounds;
					// The bounds camera update is run once the map has loaded, since fitting
					// bounds needs the map laid out; the 50 is the padding in pixels.
					googleMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							googleMapView
							.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
						}
					});
				}
			}
						

		} catch (Error e) {
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Set all surfaceview backgrounds to transparent
	private void setMapTransparent(ViewGroup group) {		
		if(group == null ) return;
		int childcount = group.getChildCount();
		for (int i=0; i < childcount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup)child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(0x00000000);
			}
		}
	}
	@Override
	public void onUpdateMapAfterUserInterection() {
		if(googleMapView == null)
			return;

		try {
			isZooming = false;
			previousZoomLevel = googleMapView.getCameraPosition().zoom;
			gMapCenterPosition = googleMapView.getCameraPosition().target;
			double southwestLongitude = googleMapView.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
			double northeastLatitude = googleMapView.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
			double northeastLongitude = googleMapView.getProjection()
					.getVisibleRegion().latLngBounds.northeast.longitude;
			double southwestLatitude = googleMapView.getProjection()
					.getVisibleRegion().latLngBounds.southwest.latitude;
			 Log.e("Map Moving", String.format(Locale.US, "mapcenter: %f,  %f", gMapCenterPosition.latitude,gMapCenterPosition.longitude));			
			Log.e("Map Moving", String.format(Locale.US, "map bottom left: %f,  %f",southwestLatitude,southwestLongitude));
			Log.e("Map Moving", String.format(Locale.US, "map top rigth: %f,  %f",northeastLatitude,northeastLongitude));


			// Coordinates are kept as integer microdegrees; e.g. latitude 21.306944 becomes
			// 21306944.
			this.mSearchLocationLatitudeE6 = (int) (gMapCenterPosition.latitude * 1E6);
			this.mSearchLocationLongitudeE6 = (int) (gMapCenterPosition.longitude * 1E6);
			this.mBottomLeftLatitudeE6 = (int) (southwestLatitude * 1E6);
			this.mBottomLeftLongitudeE6 = (int) (southwestLongitude * 1E6);

			this.mTopRightLatitudeE6 = (int) (northeastLatitude * 1E6);
			this.mTopRightLongitudeE6 = (int) (northeastLongitude * 1E6);

			// Search again within the visible map box
			searchImprintResultForBox(mBottomLeftLatitudeE6, mBottomLeftLongitudeE6, mTopRightLatitudeE6, mTopRightLongitudeE6);	

		} catch (Error e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reacts to camera moves only when the search location may change, and starts a new search
	 * after a large pan or a zoom change.
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {	
				Log.e("onCameraChange","onCameraChange ====================================== ");
				if(MyGlobalApp.ONE_APP_SETTING|| MyGlobalApp.mIsSearchLocationFixed|| MyGlobalApp.mHasSearchCityList)
					return;
				try 
				{

					// The first camera event only records the start position and zoom, with no
					// search.
					if(gMapCenterPosition == null)
					{
						gMapCenterPosition = googleMapView.getCameraPosition().target;
						previousZoomLevel = googleMapView.getCameraPosition().zoom;
						return;
					}

					// The first move after a non-box search only records the position and turns on
					// box search, so the initial camera fit does not start a new search.
					if(!mIsBoxSearch)
					{						
						gMapCenterPosition = googleMapView.getCameraPosition().target;
						previousZoomLevel = googleMapView.getCameraPosition().zoom;
						mIsBoxSearch = true;	
						return;
					}

					// Compare the new camera center with the previous one on screen
					Projection projection = googleMapView.getProjection();		
					Point screenPosition2 = projection.toScreenLocation(googleMapView.getCameraPosition().target);
					Point screenPosition1 =  projection.toScreenLocation(gMapCenterPosition);
					// A pan counts as large when the center moves more than 100 dp on screen along
					// either axis.
					double boundRaudis = mScreenMetrics.density*100;
					double diffX = Math.abs(screenPosition2.x - screenPosition1.x);
					double diffY = Math.abs(screenPosition2.y - screenPosition1.y);
					Log.e("map zoom",previousZoomLevel + " : " + position.zoom);
					Log.e("map move",diffX + " : " + diffY);
					
					if(diffX > boundRaudis || diffY > boundRaudis  )
					{
						onUpdateMapAfterUserInterection();	
						return;
					}
					// A zoom change of at least half a level marks the map as zooming; the flag
					// stays set until the next search clears it.
					if(previousZoomLevel > 0 && previousZoomLevel != position.zoom && Math.abs(position.zoom - previousZoomLevel) >= 0.5)
					{	
						isZooming = true;
					}
					if(isZooming)
					{
						onUpdateMapAfterUserInterection();	
					}
					

				}	catch (Error e) {
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Sizes the logo to a fixed height in dp and sets the width from the image aspect ratio; e.g.
	 * a 400x100 image with height 40 at density 2 gives 80 by 320 pixels.
	 */
	public void rebrandAppLogo() {
		try {
			RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			rLayoutParams.height = (int)(MyGlobalApp.App_Logo_Height*dm.density);	
			final DisplayMetrics final_dm = dm;
			if(MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
				if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					rLayoutParams.width =  (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/(bitmap.getHeight()));
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				} else{						
					// Images that are not built into the app are loaded by Glide, and their size
					// is set when the bitmap arrives, after this method has returned.
					Glide.with(ListMapActivity.this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap response, Transition<? super Bitmap> transition) {
							mSkickyLogoImageView.setImageBitmap(response);
							RelativeLayout.LayoutParams rrLayoutParams = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
							rrLayoutParams.width =  (int)(response.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density/(response.getHeight()));
							rrLayoutParams.height = (int)(MyGlobalApp.App_Logo_Height*final_dm.density);
							mSkickyLogoImageView.setLayoutParams(rrLayoutParams);
						}
					});								
				}					

			} else{
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				rLayoutParams.width =  (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/(bitmap.getHeight()));
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			}						

			mSkickyLogoImageView.setLayoutParams(rLayoutParams);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Estimates the list scroll offset by adding the cached heights of rows above the first
	 * visible one; rows never seen add nothing.
	 */
	private int getScroll() {
		View c = imprintSearchListView.getChildAt(0); //this is the first visible row
		int scrollY = -c.getTop();
		listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), c.getHeight());
		for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
			if (listViewItemHeights.get(i) != null) // (this is a sanity check)
				scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
		}
		return scrollY;
	}
		
		/**
		 * Measures the height a banner ad will need: the image height plus the headline and
		 * description height for wide ads, or the larger of image and text for others.
		 */
		public int getADBannerHight(ImprintADDeal couponAD ) 
		{
			View bannerView = mAppInflater.inflate(R.layout.ad_banner_view_layout,null);	
			TextView couponHeadlineTextView;
			TextView couponDescribeTextView;
			couponHeadlineTextView = bannerView.findViewById(R.id.coupon_headline);
			couponDescribeTextView = bannerView.findViewById(R.id.coupon_description);
			couponHeadlineTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			couponDescribeTextView.setTypeface(MyGlobalApp.mOpenSanstf);
			boolean expandedPresentation = false;	
			int couponHight = 0;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The image part is only counted when the ad has a coupon image URL.
			if(couponAD.getCouponURL() != null && couponAD.getCouponURL().length() != 0)
			{
				double adRatio = (double)1 *couponAD.getWidth()/couponAD.getHeight();
				float defaultHeight = dm.density *60; 
				// Wide ads fill the screen width, 300 dp on tablets, or the shorter screen side in
				// landscape, and take height from the ratio; e.g. a 3:1 ad on a 1080 px wide
				// screen gives 360.
				if(adRatio > 1.5) // landscape type
				{
					expandedPresentation = true;
					double defaultWidth = dm.widthPixels;					
					if(mIsTabletApp )
					{
						defaultWidth = dm.density *300; 	
					}else if(dm.widthPixels > dm.heightPixels)
					{
						defaultWidth =  dm.heightPixels;
					} 
					couponHight = (int) (defaultWidth / adRatio);					
				}else
				{
					// scale the image view
					couponHight = (int)defaultHeight;
					// For narrower ads the height starts at 60 dp and shrinks to the width the
					// ratio gives, so no side of the image goes past 60 dp.
					float couponWidth = (int)(couponHight/adRatio);						
					if(couponWidth > couponHight) // very narrow ad
					{							
					} else{ 
						couponHight = (int)couponWidth;
					}					
				}		 						
			}				

			String headLine;
			String description;
			headLine =	couponAD.getHeadline();
			description = couponAD.getDescription();	

			couponHeadlineTextView.setText(headLine);
			couponDescribeTextView.setText(description);
			// Pre-measure the view so that height and width don't appear
			int specWidth = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
			int specHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
			couponHeadlineTextView.measure(specWidth, specHeight);
			couponDescribeTextView.measure(specWidth, specHeight);					

			int couponHeadLineWidth = couponHeadlineTextView.getMeasuredWidth();
			int couponHeadLineHeight = couponHeadlineTextView.getMeasuredHeight();
			// An empty text view that measures to zero width adds no height.
			if(couponHeadLineWidth == 0 ) couponHeadLineHeight = 0;
			int couponDescribeWidth =  couponDescribeTextView.getMeasuredWidth();
			int couponDescribeHeight =  couponDescribeTextView.getMeasuredHeight();
			if(couponDescribeWidth == 0 ) couponDescribeHeight = 0;

			// check whether it is narrwo or wide banner
			if(expandedPresentation)// wide banner
			{
				couponHight += (couponHeadLineHeight + couponDescribeHeight);
			}else // very narrow ad
			{					
				if(couponHight < (couponHeadLineHeight + couponDescribeHeight)) // very narrow ad
				{							
					couponHight = couponHeadLineHeight + couponDescribeHeight;						
				} 
			}	
			
			return couponHight;

		}
		
		/**
		 * Banners rotate only when there is more than one; any pending post is removed first so
		 * only one timer runs at a time.
		 */
		private void ShowBannerCircularPost() {
				
			if(mImprintADBannerList != null && mImprintADBannerList.size() > 1)
			{
				HideBannerCircularPost();
				mAppDataHandler.postDelayed(mBannerUpdateResults, 4500);
			}
		}	
		
		private void HideBannerCircularPost() {
			
			mAppDataHandler.removeCallbacks(mBannerUpdateResults);
			
		}
	 
	
	
	/**
	 * Touches are never consumed, so the views still get their usual handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

    /**
     * Runs modifyRateImprintList on a background thread, starting from the index passed in. The
     * list adapter is refreshed on the UI thread afterward, so changes to mImprintList show up
     * only after onPostExecute.
     * <p>
	 * Updates average ratings for the items from the given start index onward, then refreshes the
	 * list adapter on the UI thread so the new ratings appear.
     */
    private class mModifyRateReviewTask extends AsyncTask<Integer, Void, Void> {

        int startIndex =  0;

        @Override
        protected Void doInBackground(Integer... id) {

            // Only the first argument is used, so execute must be given at least one Integer or
            // this line throws.
            startIndex = id[0];
            MyGlobalApp.modifyRateImprintList(mImprintList, startIndex);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            islAdapter.notifyDataSetChanged();
        }
    }

    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            // One view is inflated once and reused for every marker, so each call must reset both
            // texts; null title or snippet becomes empty text rather than leaving the previous
            // marker's.
            view = getLayoutInflater().inflate(R.layout.custom_marker_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and uses getInfoContents for the body.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            final String title = marker.getTitle();
            final TextView titleUi = ((TextView) view.findViewById(R.id.title));
            titleUi.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            final String snippet = marker.getSnippet();
            final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            snippetUi.setTypeface(MyGlobalApp.mOpenSanstf);
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }

            return view;
        }

    }

    private class mGetHeadingBannersTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... ADString) {

            JSONArray data = null;
            JSONObject jsonObject = null;

            try {
                URL url = new URL(ADString[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                final String responseStr = IP_Methods.convertStreamToString(httpConnection.getInputStream(), "UTF-8");
                jsonObject = new JSONObject(responseStr);
                data = jsonObject.getJSONArray("ads");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null on any network or parse failure; onPostExecute then shows an empty banner list.
            return data;
        }

        @Override
        protected void onPostExecute(JSONArray data) {

            ImprintADDeal ad = null;
            // Clears the old list before replacing it, so an adapter still holding the old list
            // sees it empty.
            if (mHeadingBannerList != null)
                mHeadingBannerList.clear();
            // A fresh list is always built, so the adapter below gets an empty list rather than
            // null when nothing was parsed.
            mHeadingBannerList = new ArrayList<ImprintADDeal>();

            if (data != null && data.length() > 0) {
                try {
                    int annotationIndex = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ADobj = (JSONObject) data.getJSONObject(i);
                        int sortID = 0;

                        int adid = ADobj.has("id") ? ADobj.getInt("id") : 0;
                        int headingID = ADobj.has("headingid") ? ADobj.getInt("headingid") : 0;
                        int bookID = ADobj.has("bookid") ? ADobj.getInt("bookid") : 0;

                        String businessName = ADobj.has("name") ? ADobj.getString("name").replaceAll("&nbsp;", "").trim() : null;
                        String headingText = ADobj.has("heading") ? ADobj.getString("heading").replaceAll("&nbsp;", "").trim() : null;
                        String phone = ADobj.has("phone") ? ADobj.getString("phone") : null;

                        String headline = ADobj.has("headline") ? ADobj.getString("headline") : null;
                        String copytext = ADobj.has("copytext") ? ADobj.getString("copytext") : null;
                        String startdate = ADobj.has("startdate") ? ADobj.getString("startdate") : null;
                        String enddate = ADobj.has("enddate") ? ADobj.getString("enddate") : null;

                        // Unlike most fields these keys are read without a has() check, so a
                        // banner missing adid, adtype or lastmodified throws here and ends the
                        // loop; banners parsed before it are kept.
                        int advertiserID = ADobj.getInt("adid");
                        int adTypeID = ADobj.has("adtypeid") ? ADobj.getInt("adtypeid") : -1;
                        String adTypeString = ADobj.getString("adtype");

                        boolean hasQR = false;
                        if (ADobj.has("hasqr")) {
                            hasQR = (ADobj.getInt("hasqr") > 0);
                        }

                        boolean isSponsored = false;
                        if (ADobj.has("sponsored"))
                            isSponsored = (ADobj.getInt("sponsored") > 0);

                        String searchCities = null;
                        String searchBook = null;

                        if (ADobj.has("searchcities")) {
                            searchCities = ADobj.getString("searchcities");
                        }

                        // The book name is used as the search area only when no search cities are
                        // given.
                        if ((searchCities == null || searchCities.length() == 0) && ADobj.has("book")) {
                            searchBook = ADobj.getString("book");

                            // @Note - Sometimes the book string has a value of NONE, Set it to null.
                            if (searchBook != null && searchBook.equalsIgnoreCase("NONE")) {
                                searchBook = null;
                            }

                            searchCities = searchBook;
                        }

                        String lastmodified = ADobj.getString("lastmodified");
                        double distance = ADobj.has("distance") ? ADobj.getDouble("distance") : -1;

                        String streetAddress = ADobj.has("address") ? ADobj.getString("address") : null;
                        String city = ADobj.has("city") ? ADobj.getString("city") : null;
                        String state = ADobj.has("state") ? ADobj.getString("state") : null;
                        String address = null;
                        // Joins city and state with a space, as "Springfield IL"; with no city the
                        // state alone is used, which may itself be null.
                        if (city != null && city.length() != 0) {
                            if (state != null && state.length() > 0) {
                                address = String.format("%s %s", city, state);
                            } else {
                                address = city;
                            }
                        } else {
                            address = state;
                        }

                        double latitude = Double.NaN;

                        if (ADobj.has("lat")) {
                            latitude = ADobj.getDouble("lat");
                        }

                        double longitude = Double.NaN;
                        if (ADobj.has("lng")) {
                            longitude = ADobj.getDouble("lng");
                        }

                        // Set coordinate string and map annotation index
                        String coordinates = null;
                        // Only banners with a non-negative distance and both coordinates get a map
                        // index; the index counts up from 0 over those banners alone, and every
                        // other banner gets -1 and no coordinate string.
                        if (distance >= 0 && !Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                            sortID = annotationIndex++;
                            // Locale.US keeps the decimal point a period, so the "lat,lng" string
                            // stays parseable in locales that use a comma; 49.25 and -123.1 give
                            // "49.250000,-123.100000".
                            coordinates = String.format(Locale.US, "%f,%f", latitude, longitude);
                        } else {
                            sortID = -1;
                            coordinates = null;
                        }

                        boolean isLoginRequired = ADobj.has("loginrequired") ? ADobj.getInt("loginrequired") > 0 : false;
                        int level = ADobj.has("level") ? ADobj.getInt("level") : 1;
                        // Both level values read the same key; when it is absent, level falls back
                        // to 1 and clLevel to 0.
                        int clLevel = ADobj.has("level") ? ADobj.getInt("level") : 0;

                        String couponurl = null;
                        if (ADobj.has("imagehref")) {
                            couponurl = ADobj.getString("imagehref");
                            // A relative image path is prefixed with the image host; an absolute
                            // URL on the directory host is rewritten to the HTTPS image host.
                            if (!couponurl.startsWith("https://") && !couponurl.startsWith("http://")) {
                                couponurl = String.format("https://images.banners.example/%s", couponurl);
                            } else {
                                couponurl = couponurl.replace("http://www.directory.example", "https://images.banners.example");
                                couponurl = couponurl.replace("https://www.directory.example", "https://images.banners.example");
                                couponurl = couponurl.replace("http://directory.example", "https://images.banners.example");
                            }
                        }

                        int width = ADobj.has("width") ? ADobj.getInt("width") : -1;
                        int height = ADobj.has("height") ? ADobj.getInt("height") : -1;
                        String action = ADobj.has("action") ? ADobj.getString("action") : null;
                        String deallink = null;
                        if (ADobj.has("url")) {
                            deallink = ADobj.getString("url");
                        }

                        ad = new ImprintADDeal(
                                businessName,
                                headingText,
                                phone,
                                streetAddress,
                                address,
                                coordinates,
                                advertiserID,
                                adTypeID,
                                headline,
                                copytext,
                                startdate,
                                enddate,
                                width,
                                height,
                                couponurl,
                                adTypeString,
                                hasQR,
                                searchCities,
                                lastmodified,
                                isSponsored,
                                distance,
                                level,
                                isLoginRequired,
                                clLevel,
                                adid,
                                headingID,
                                bookID,
                                latitude,
                                longitude,
                                sortID,
                                action,
                                deallink
                        );

                        mHeadingBannerList.add(ad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HeadingBannerListAdapter adapter = new HeadingBannerListAdapter(mHeadingBannerList);
            adapter.notifyDataSetChanged();
            mHeadingBannerListView.setAdapter(adapter);
            mHeadingBannerListView.requestLayout();

            // On tablets the banner list takes the map's place: the search list goes full width
            // and the map container is hidden.
            if (mIsTabletApp) {
                // Show heading banner list view.
                mHeadingBannerListView.setVisibility(View.VISIBLE);

                // Set search list view width to full width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imprintSearchListView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imprintSearchListView.setLayoutParams(params);

                // Hide the map view container.
                mMapviewFragmentContainer.setVisibility(View.GONE);
            }

            // Runs whether or not any banner parsed, so the spinner never stays up after this
            // task.
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    // Shows the heading banners two per row.
    class HeadingBannerListAdapter extends BaseAdapter {
        private final ArrayList<ImprintADDeal> mItems;
        private final LayoutInflater mInflater;

        public HeadingBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            // Each row holds two banners, so the count rounds up: 5 banners give (5 + 1) / 2 = 3
            // rows, the last with only a first banner.
            return (mItems.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns the first banner of a row, not the item at the list index; callers must pass
            // a row position.
            return mItems.get(position * 2);
        }

        /**
         * Throws IndexOutOfBoundsException on the last row of an odd-sized list, so callers must
         * check 2p + 1 against the size first.
         */
        public Object getSecondItem(int position) {
            return mItems.get(position * 2 + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImprintADDeal secondBanner = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.generic_twin_banner_view_layout, null);
            }
            // Row position p shows banners 2p and 2p + 1; a row past the end of the list returns
            // null rather than a view.
            int itemIndex = position * 2;
            if (itemIndex >= mItems.size()) {
                return null;
            }
            final ImprintADDeal firstBanner = (ImprintADDeal) getItem(position);
            // The second slot is filled only when a banner exists at 2p + 1, so an odd-sized list
            // leaves the last row's second image hidden.
            if (itemIndex + 1 < mItems.size()) {
                secondBanner = (ImprintADDeal) getSecondItem(position);
            }

            ImageView firstImageView = (ImageView) convertView.findViewById(R.id.headingBannerImageView);
            ImageView secondImageView = (ImageView) convertView.findViewById(R.id.headingBannerImageView2);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (firstBanner != null && firstBanner.getCouponURL() != null && firstBanner.getCouponURL().length() != 0) {
                firstImageView.setVisibility(View.VISIBLE);
                firstImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // The view mode type is offset by 2 when logging a click. A failure to
                            // log must not stop the banner from opening, so it is caught before
                            // the search call.
                            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, firstBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, androidID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyGlobalApp.searchImprintBanner(firstBanner, ListMapActivity.this);
                    }
                });
                Glide.with(ListMapActivity.this).load(firstBanner.getCouponURL()).into(firstImageView);
            } else {
                firstImageView.setVisibility(View.GONE);
            }

            if (secondBanner != null && secondBanner.getCouponURL() != null && secondBanner.getCouponURL().length() != 0) {
                secondImageView.setVisibility(View.VISIBLE);
                final ImprintADDeal finalSecondBanner = secondBanner;
                secondImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, finalSecondBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, androidID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyGlobalApp.searchImprintBanner(finalSecondBanner, ListMapActivity.this);
                    }
                });
                Glide.with(ListMapActivity.this).load(secondBanner.getCouponURL()).into(secondImageView);
            } else {
                secondImageView.setVisibility(View.GONE);
            }

            // The first row leaves room for the header above the list.
            int topPadding;
            if (position == 0) {
                // The first row is padded by 44dp plus the header banner height, and by 22dp more
                // when a data provider name is shown; at density 2 with a 100px header and a name
                // that is 88 + 100 + 44 = 232px.
                topPadding = (int) (metrics.density * 44.0F + mHeaderbannerheight);
                if (mDataProviderName != null && mDataProviderName.length() > 0) {
                    topPadding += (int) (metrics.density * 22.0F);
                }
            } else {
                topPadding = 0;
            }
            // Padding is set on every row, including 0, because recycled views may carry the first
            // row's padding.
            convertView.setPadding(0, topPadding, 0, 0);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class SearchBannerListAdapter extends BaseAdapter {
        private final ArrayList<ImprintADDeal> mItems;
        private final LayoutInflater mInflater;

        public SearchBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            if (convertView == null) {
                rowView = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            } else {
                rowView = convertView;
            }

            if (position >= 0 && position < mItems.size()) {
                ImprintADDeal item = (ImprintADDeal) getItem(position);
                ImageView bannerImageView = (ImageView) rowView.findViewById(R.id.ADBannerImageView);
                ImageView smallBannerImageView = (ImageView) rowView.findViewById(R.id.ADHBannerImageView);
                TextView headlineView = (TextView) rowView.findViewById(R.id.coupon_headline);
                TextView descriptionView = (TextView) rowView.findViewById(R.id.coupon_description);
                headlineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                String couponURL = item.getCouponURL();
                if (couponURL != null && item.getCouponURL().length() != 0) {
                    // A zero height gives an infinite or NaN ratio; a ratio above 1.5 is treated
                    // as a wide banner.
                    double aspectRatio = (double) item.getWidth() * 1.0 / (double) item.getHeight();
                    if (aspectRatio > 1.5) {
                        // Wide banner: scale to the available width.
                        double maxWidth = metrics.widthPixels;
                        // Wide banners fill the screen width on phones in portrait, the shorter
                        // side in landscape, and 300dp on tablets; a 600x100 banner on a
                        // 1080px-wide phone gets 1080 / 6 = 180px height.
                        if (mIsTabletApp) {
                            maxWidth = metrics.density * 300.0F;
                        } else if (metrics.widthPixels > metrics.heightPixels) {
                            maxWidth = metrics.heightPixels;
                        }
                        int imageHeight = (int) (maxWidth / aspectRatio);
                        bannerImageView.setVisibility(View.VISIBLE);
                        smallBannerImageView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
                        params.height = imageHeight;
                        params.topMargin = 0;
                        bannerImageView.setLayoutParams(params);
                        Glide.with(ListMapActivity.this).load(item.getCouponURL()).into(bannerImageView);
                    } else {
                        // Narrow banner: limit its height to 60dp.
                        int maxHeight = (int) (metrics.density * 60.0F);
                        int scaledHeight = (int) ((double) maxHeight / aspectRatio);
                        int imageHeight = scaledHeight <= maxHeight ? scaledHeight : maxHeight;
                        bannerImageView.setVisibility(View.GONE);
                        smallBannerImageView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) smallBannerImageView.getLayoutParams();
                        params.height = imageHeight;
                        smallBannerImageView.setLayoutParams(params);
                        Glide.with(ListMapActivity.this).load(item.getCouponURL()).into(smallBannerImageView);
                    }
                } else {
                    bannerImageView.setVisibility(View.GONE);
                    smallBannerImageView.setVisibility(View.GONE);
                }

                headlineView.setText(item.getHeadline());
                descriptionView.setText(item.getDescription());

                // Collapse text views that have nothing to show.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                headlineView.measure(widthSpec, heightSpec);
                descriptionView.measure(widthSpec, heightSpec);
                int headlineHeight = headlineView.getMeasuredWidth() == 0 ? 0 : headlineView.getMeasuredHeight();
                int descriptionHeight = descriptionView.getMeasuredWidth() != 0 ? descriptionView.getMeasuredHeight() : 0;

                LinearLayout.LayoutParams headlineParams = (LinearLayout.LayoutParams) headlineView.getLayoutParams();
                headlineParams.height = headlineHeight;
                headlineView.setLayoutParams(headlineParams);
                LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                descriptionParams.height = descriptionHeight;
                descriptionView.setLayoutParams(descriptionParams);
                return rowView;
            }
            // Out-of-range positions return null rather than a view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class mLocationSearchTask extends AsyncTask<String, Void, ArrayList<GeoLocation>> {
        String mSearchLocation;

        @Override
        protected ArrayList<GeoLocation> doInBackground(String... locaitonString) {
            mSearchLocation = locaitonString[0];

            // Check if the search city has white pages.
            MyGlobalApp.mSearchCityHasWhitePages = IP_Methods.hasCityWhitePages(mSearchLocation, MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.ENCODING_CHARSET);

            return IP_Methods.getResponseLocationData(locaitonString[1], MyGlobalApp.ENCODING_CHARSET);
        }

        @Override
        protected void onPostExecute(ArrayList<GeoLocation> locations) {
            // Cleared first so another search can start even when no location matches.
            isRetrievingData = false;
            if (locations != null) {
                for (int idx = 0; idx < locations.size(); idx++) {
                    GeoLocation loc = locations.get(idx);
                    // Only an exact title match, ignoring case, updates the saved home location;
                    // coordinates are stored as degrees times one million, so 49.25 becomes
                    // 49250000.
                    if (loc.getTitle().equalsIgnoreCase(mSearchLocation)) {
                        MyGlobalApp.mSearchHomeLocationLatitudeE6 = (int) (loc.getLat() * 1E6);
                        MyGlobalApp.mSearchHomeLocationLongitudeE6 = (int) (loc.getLng() * 1E6);
                        MyGlobalApp.mSearchHomeLocationString = mSearchLocation;
                        MyGlobalApp.saveSearchLocation();
                        break;
                    }
                }
            }

            mRefineContainerLayout.setVisibility(View.GONE);
            mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
            // The search runs whether or not a matching location was found, with the previous home
            // location kept in that case.
            searchImprintResult();
        }
    }

    class RefineGridAdapter extends BaseAdapter {

        private final List<String> mItems;
        private final int mColumnNumbers;
        private final LayoutInflater mInflater;

        public RefineGridAdapter(List<String> items, int columnNumbers) {
            super();
            mItems = items;
            mColumnNumbers = columnNumbers;
            mInflater = (LayoutInflater) ListMapActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null item list counts as empty. getView still reads mItems.size(), so it relies on
            // getCount returning 0 to avoid being called in that case.
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned, not the string at that position. Callers read the
            // label through mItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int gridItemPosition, View gridItemView,
                            ViewGroup parent) {

            final IP_Classes.RefineGridHolder holder;

            if (gridItemView == null) {
                // The view is inflated with no parent, so layout params from the item XML root are
                // not applied by the parent grid.
                gridItemView = mInflater.inflate(R.layout.grid_refine_item, null);

                holder = new IP_Classes.RefineGridHolder();
                holder.gridItemLabel = (TextView) gridItemView
                        .findViewById(R.id.iGridItemLabel);

                // The holder is stored under R.id.tag_refine instead of the plain tag, so a
                // recycled view can only be read back through that same key.
                gridItemView.setTag(R.id.tag_refine, holder);
            } else {
                holder = (IP_Classes.RefineGridHolder) gridItemView.getTag(R.id.tag_refine);
            }

            // Out-of-range positions come back as the inflated or recycled view with its label and
            // click listener left unchanged.
            if (gridItemPosition >= 0 && gridItemPosition < mItems.size()) {

                holder.gridItemLabel.setTypeface(MyGlobalApp.mOpenSanstf);
                holder.gridItemLabel.setText(mItems.get(gridItemPosition));

                holder.gridItemLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(mRefineOptionIndex == 0) { // location

                            // URLEncoder.encode throws on an unsupported charset name. When that
                            // happens it is printed here and no location search is started.
                            try {

                                String Keyword = mItems.get(gridItemPosition);

                                // The branches are tried in order, so a publisher ID match wins
                                // over the country test. Country names and codes are compared
                                // without regard to case, and a null mCountryIncluded falls
                                // through to the default of 1.
                                int mapZoom = 5; // zoom value sent with the location search; 1 sends none
                                if ((MyGlobalApp.PUB_ID == 1001 && MyGlobalApp.APP_ID == 2)) {
                                    mapZoom = 2;
                                } else if (MyGlobalApp.PUB_ID == 68) {
                                    mapZoom = -68;
                                } else if (MyGlobalApp.PUB_ID == 1003) {
                                    mapZoom = -1003;
                                } else if (MyGlobalApp.PUB_ID == 1007) {
                                    mapZoom = -1007;
                                } else if (MyGlobalApp.PUB_ID == 1010) {
                                    mapZoom = -1010;
                                } else if (MyGlobalApp.PUB_ID == 1041) {
                                    mapZoom = -1041;
                                } else if (MyGlobalApp.PUB_ID == 22) {
                                    // keeps the default zoom
                                } else if (MyGlobalApp.mCountryIncluded != null && (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("canada")
                                        || MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CA"))) {
                                    mapZoom = 2;
                                } else if (MyGlobalApp.mCountryIncluded != null && MyGlobalApp.mCountryIncluded.equalsIgnoreCase("AU")) {
                                    mapZoom = 4;
                                } else if (MyGlobalApp.mCountryIncluded != null && (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("chile")
                                        || MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CL"))) {
                                    mapZoom = 5;
                                } else {
                                    // USA
                                    mapZoom = 1;
                                }
                                // Only a zoom of 1 leaves the parameter out; any other value,
                                // negative ones included, is sent as "&z=<value>". With PUB_ID 68
                                // that gives "&z=-68", and with the Canada default it gives
                                // "&z=2".
                                String xZoom = mapZoom == 1 ? "" : String.format(Locale.US, "&z=%d", mapZoom);


                                // The keyword goes into the URL encoded with ENCODING_CHARSET.
                                // URLEncoder turns spaces into '+', and these are rewritten as
                                // "%20", so "New York" is sent as "New%20York".
                                new mLocationSearchTask()
                                        .execute(Keyword, String.format(Locale.getDefault(), "%s/callback?gp=%s&f=W%s%s&s=-20",
                                                MyGlobalApp.SearchServerURL,
                                                MyGlobalApp.DomainDeviceID,
                                                URLEncoder.encode(Keyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                                xZoom));

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }


                        } else { // keyword

                            // In keyword mode the chosen item becomes the stored search keyword.
                            // The refine panel is then closed and its arrow reset before the
                            // search is run again.
                            MyGlobalApp.mSearchKeyword = mItems.get(gridItemPosition);
                            MyGlobalApp.saveSearchKeyword();
                            mRefineContainerLayout.setVisibility(View.GONE);
                            mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
                            searchImprintResult();

                        }
                    }
                });
            }
            return gridItemView ;
        }
    }

    class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<Imprint> mItems;
        private final LayoutInflater mInflater;

        private boolean isImageLogoBefore;

        public ImprintSearchListAdapter(ArrayList<Imprint> items, boolean withImage) {
            super();
            mItems = items;
            mInflater = (LayoutInflater) ListMapActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            isImageLogoBefore = withImage;
        }

        @Override
        public int getCount() {
            // A null result set shows as an empty list.
            return null == mItems ? 0 : mItems.size();
        }

        public Object getItem(int i) {
            return mItems.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

            // Rows do not open a profile when the page search option is 1 and the yellow/white
            // option is 0, except for publisher ids 16 and 1041. Those two ids are exempt from
            // this early return.
            if (1 == MyGlobalApp.mPageSearchOptionType && 0 == MyGlobalApp.mShowYellowWhiteOption && 16 != MyGlobalApp.PUB_ID && 1041 != MyGlobalApp.PUB_ID) {
                return;
            }

            // The empty branch is deliberate. It keeps the circular banner visible when the banner
            // position is 2 or higher and the top banner is not horizontal/vertical. Every other
            // combination hides it before leaving the list.
            if( MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical )
            {

            }
            else
                HideBannerCircularPost();

            // mTracker is only dereferenced when the flag is set. The flag is the guard that keeps
            // a null tracker from being used.
            if (mEnableGoogleAnalytics) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category")
                        .setAction("onItemClick").setLabel("SearchListView").build());
            }


            final Imprint imprint = mItems.get(position);


            // The list index is recorded and the annotation index is reset to -1, so the selection
            // is tied to the list rather than to a map marker.
            mSelectedImprintIndex = position;
            mSelectAnnotationIndex = -1;

            Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
            Bundle bundle = imprint.toBundle();
            bundle.putString("LoadingImprintCategoryList",MyGlobalApp.CreateImprintCategoryListURL(imprint.getName(), null ));
            boolean showIn_network_directory_option = true;
            // The profile screen gets the network directory option for every row when the searched
            // city is in the network. Otherwise only rows whose position is below
            // mMaxTotalImprintCountInNetwork get it, so with a count of 3, positions 0 to 2 get it
            // and 3 onward do not. The feature flag must also be on.
            if( MyGlobalApp.mShowCoveredDirectoryFeature &&
                    ( MyGlobalApp.Is_Search_City_In_Network ||
                    position < mMaxTotalImprintCountInNetwork ) ){
                showIn_network_directory_option = true;
            }else{
                showIn_network_directory_option = false;
            }

            bundle.putBoolean("showIn_network_directory_option", showIn_network_directory_option);


            intent.putExtras(bundle);
            // The request code 9012 identifies this profile launch when its result comes back to
            // the activity.
            startActivityForResult(intent, 9012);
        }

        /**
         * Rows are recycled, so every visibility, size, colour and listener set below must be
         * assigned in both branches. A value set for one business would otherwise carry over to
         * the next business drawn into the same view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            IP_Classes.ViewSearchListHolder holder;

            // The holder is stored under R.id.tag_search rather than the plain tag. The plain tag
            // slot is left alone because R.id.tag_touch is also used on this view for the position
            // string.
            if( view == null )
            {
                view = mInflater.inflate(R.layout.imprint_list_row,  null);
                holder = new IP_Classes.ViewSearchListHolder();
                // directoryHeaderlayout is only looked up when the covered directory feature is
                // on. Every later use is inside the same flag check, so it stays null when the
                // flag is off.
                if( MyGlobalApp.mShowCoveredDirectoryFeature )
                    holder.directoryHeaderlayout = view.findViewById(R.id.directoryHeaderContainer);
                holder.divideLineImageView = view.findViewById(R.id.imprint_tier_divide_line);
                holder.imprintHorizontalBar = view.findViewById(R.id.imprint_horizontal_bar);
                holder.titleView = (TextView) view.findViewById(R.id.imprint_title);
                holder.imprintTitleContainer = view.findViewById(R.id.imprint_title_layout);
                holder.verifiedView  = (ImageView) view.findViewById( R.id.imprint_verified_image );
                holder.rateView = (ImageView) view.findViewById(R.id.imprint_rate);

                holder.imprintExtralineView = (TextView)view.findViewById( R.id.imprint_extraline_directory );
                holder.imprintListSloganView = (TextView) view.findViewById(R.id.imprint_list_slogan);
                holder.imprintStreetView = (TextView) view.findViewById(R.id.imprint_street);
                holder.imprintCityView = (TextView) view.findViewById(R.id.imprint_city);
                holder.imprintPhoneButton = (Button)view.findViewById(R.id.imprint_phone);
                holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_distance);
                holder.globeView = (ImageView)view.findViewById( R.id.imprint_globe );
                holder.adView = (ImageView)view.findViewById( R.id.imprint_ad );
                holder.couponView = (ImageView)view.findViewById( R.id.imprint_coupon );
                holder.menuView = (ImageView)view.findViewById( R.id.imprint_menu );
                holder.videoView = (ImageView)view.findViewById( R.id.imprint_video );
                holder.emailView = (ImageView)view.findViewById( R.id.imprint_email );
                holder.iconView = (ImageView)view.findViewById( R.id.imprint_image_logo );
                holder.facebookView = (ImageView)view.findViewById( R.id.imprint_facebook );
                holder.twitterView = (ImageView)view.findViewById( R.id.imprint_twitter );
                holder.linkedView = (ImageView)view.findViewById( R.id.imprint_linkedin );
                holder.instagramView = view.findViewById(R.id.imprint_instagram);
                holder.dailySpecialView = view.findViewById( R.id.imprint_daily_special );
                holder.happyHourView = (ImageView)view.findViewById( R.id.imprint_happy_hour );
                holder.drvingDirectionView = (ImageView)view.findViewById( R.id.imprint_driving_imageview );
                holder.imprintMoreView = (TextView) view.findViewById(R.id.imprint_more);
                holder.decalView = (TextView) view.findViewById(R.id.imprint_decal_view);
                holder.firstLineDescription = (TextView) view.findViewById(R.id.imprint_first_line_description);

                view.setTag( R.id.tag_search, holder );
            }
            else {
                holder = (IP_Classes.ViewSearchListHolder) convertView.getTag(R.id.tag_search);
            }

            // A position outside the items returns the view with whatever the recycled holder last
            // showed, instead of throwing on mItems.get.
            if( position < 0 || position >= mItems.size() )
                return view;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The header container is cleared and hidden first on every bind. Only the header rows
            // that apply to this position are then re-added, so a recycled row never keeps a
            // header from another position.
            if( MyGlobalApp.mShowCoveredDirectoryFeature ){
                holder.directoryHeaderlayout.setVisibility( View.GONE );
                holder.directoryHeaderlayout.removeAllViews();
                if( !MyGlobalApp.Is_Search_City_In_Network ){
                    // The "outside the network" warning only goes on the first row, and only when
                    // the searched city is not in the network.
                    if( position == 0 ){
                        holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                        LinearLayout network_not_covered_layout = (LinearLayout) mInflater.inflate( R.layout.directory_not_covered_warning, null);
                        TextView warningIndicatorTitle = network_not_covered_layout.findViewById( R.id.warning_indicator_title );
                        warningIndicatorTitle.setTypeface(MyGlobalApp.mOpenSanstf);
                        String network_not_covered_statement = String.format("%s is outside the LocalLink network. For better results, try your search in the nearest LocalLink directory area.", MyGlobalApp.mSearchHomeLocationString );
                        SpannableString str = new SpannableString( network_not_covered_statement );
                        // The bold span covers the first mSearchHomeLocationString.length()
                        // characters. This matches because the format string starts with that
                        // location.
                        str.setSpan( new StyleSpan(Typeface.BOLD), 0, MyGlobalApp.mSearchHomeLocationString.length(), 0);
                        warningIndicatorTitle.setMovementMethod( LinkMovementMethod.getInstance());
                        warningIndicatorTitle.setText( str, TextView.BufferType.SPANNABLE );
                        warningIndicatorTitle.setSelected( true );
                        warningIndicatorTitle.setFocusable( false );
                        warningIndicatorTitle.setFocusableInTouchMode( false );
                        holder.directoryHeaderlayout.addView( network_not_covered_layout );
                    }
                }
                // The directory header block runs when the city is in the network, or when at
                // least one result is in-network. For an out-of-network city it is added after the
                // warning in the same container.
                if( MyGlobalApp.Is_Search_City_In_Network || mMaxTotalImprintCountInNetwork > 0 )
                {
                    if( position == 0 ){
                        holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                        View directoryHeaderRow = mInflater.inflate(R.layout.directory_in_network_header_row, null);
                        // The header row height is 36dp converted to pixels. For example, at
                        // density 3.0 it is 108 px.
                        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(36 * metrics.density));
                        TextView networkTitleView = directoryHeaderRow.findViewById(R.id.directoryNetworkTitleView);
                        TextView networkCategoryView = directoryHeaderRow.findViewById(R.id.directoryNetworkCategoryView);

                        networkTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
                        networkCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);

                        String mCurrentAreaTitle = "";
                        String mCurrentAreaImage = "";
                        // Only the first city directory in the list supplies the header title and
                        // cover image. With no directories, both stay empty strings and the cover
                        // image is hidden.
                        if( MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0 )
                        {
                            CityDirectory directory = MyGlobalApp.mSearchCityDirectoryList.get(0);
                            mCurrentAreaTitle = directory.getName();
                            mCurrentAreaImage = directory.getCoverImageURL();
                            directory.getCoverTownList();
                        }
                        networkTitleView.setText( mCurrentAreaTitle );
                        networkCategoryView.setText(MyGlobalApp.mSearchKeyword);
                        directoryHeaderRow.setLayoutParams( lps );

                        View directory_in_out_network = mInflater.inflate(R.layout.directory_in_out_network, null);
                        LinearLayout directory_info_layout  = directory_in_out_network.findViewById( R.id.directory_info_layout );
                        TextView network_directory_info_textview = directory_in_out_network.findViewById( R.id.network_directory_info_textview );
                        network_directory_info_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        // The %s placeholder is filled only in the in-network case. The
                        // out-of-network case replaces the whole sentence, so indexOf below
                        // normally finds no location and no span is applied.
                        String network_directory_info_statement = "You are searching in %s in the ";
                        if( MyGlobalApp.Is_Search_City_In_Network ){
                            network_directory_info_statement = String.format(network_directory_info_statement, MyGlobalApp.mSearchHomeLocationString);
                        }else{
                            network_directory_info_statement = "The nearest LocalLink directory is ... ";
                        }
                        SpannableString str1 = new SpannableString(network_directory_info_statement);
                        // The bold span is set only when the location text is actually found, so
                        // an absent location cannot produce an out-of-range span.
                        int spanIndex = network_directory_info_statement.indexOf( MyGlobalApp.mSearchHomeLocationString );
                        if( spanIndex > -1 )
                            str1.setSpan( new StyleSpan(Typeface.BOLD), spanIndex, spanIndex + MyGlobalApp.mSearchHomeLocationString.length(), 0);
                        network_directory_info_textview.setText( str1, TextView.BufferType.SPANNABLE );
                        if( MyGlobalApp.Is_Search_City_In_Network )
                            directory_info_layout.setBackgroundResource( 0 );
                        else
                            directory_info_layout.setBackgroundResource( R.drawable.dotted_border_shallow_blue_bg);
                        ImageView directory_cover_image_logo = directory_in_out_network.findViewById(R.id.directory_cover_image_logo);
                        TextView directory_title_textview = directory_in_out_network.findViewById(R.id.directory_title_textview);
                        TextView directory_title_suffix_textview = directory_in_out_network.findViewById(R.id.directory_title_suffix_textview);
                        directory_title_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        directory_title_suffix_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        // The cover image is shown only for a non-empty URL. A null or empty URL
                        // hides the view so a recycled row does not show another directory's
                        // cover.
                        if (mCurrentAreaImage != null && mCurrentAreaImage.length() > 0 ) {
                            directory_cover_image_logo.setVisibility( View.VISIBLE );
                            try {
                                Glide.with( ListMapActivity.this ).load(mCurrentAreaImage).into(directory_cover_image_logo);

                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            } catch (OutOfMemoryError ex) {
                                // Out of memory handling
                                System.gc();
                            }
                        }else
                            directory_cover_image_logo.setVisibility( View.GONE );

                        directory_title_textview.setText( mCurrentAreaTitle );
                        directory_in_out_network.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // The order of the two header pieces is reversed by network state.
                        // In-network puts the title row above the info block, and out-of-network
                        // puts the info block first.
                        if( MyGlobalApp.Is_Search_City_In_Network ) {
                            holder.directoryHeaderlayout.addView(directoryHeaderRow);
                            holder.directoryHeaderlayout.addView(directory_in_out_network );

                        }else{
                            holder.directoryHeaderlayout.addView( directory_in_out_network );
                            holder.directoryHeaderlayout.addView(directoryHeaderRow);
                        }
                    }

                    // The empty click listener makes the header consume taps, so tapping a header
                    // does not fall through as a click on the row below it.
                    holder.directoryHeaderlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                // The national header marks the first row past the in-network results. With 4
                // in-network results it goes on position 4. With 0 in-network results it lands on
                // position 0, together with the warning.
                if( !MyGlobalApp.Is_Search_City_In_Network && mMaxTotalImprintCountInNetwork == position ){
                    holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                    View directoryNationalHeaderRow = mInflater.inflate(R.layout.directory_national_header_row, null);
                    ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(36 * metrics.density));
                    TextView nationalTitleTextView = directoryNationalHeaderRow.findViewById(R.id.nationalTitleView);
                    TextView nationCategoryTextView = directoryNationalHeaderRow.findViewById(R.id.nationalCategoryView);
                    nationalTitleTextView.setTypeface(MyGlobalApp.mOpenSanstf);
                    nationCategoryTextView.setTypeface(MyGlobalApp.mOpenSanstf);

                    nationCategoryTextView.setText(MyGlobalApp.mSearchKeyword);

                    directoryNationalHeaderRow.setLayoutParams( lps );
                    holder.directoryHeaderlayout.addView( directoryNationalHeaderRow );
                    holder.directoryHeaderlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }



            // From here on the row is bound to this business; everything above only concerns
            // headers.
            Imprint imprint = mItems.get(position);
            String imageLogo = imprint.getImageLogo();
            ViewGroup.LayoutParams lp = holder.iconView.getLayoutParams();
            // The logo starts at zero size with a 14dp title margin. It grows to 48dp with a 62dp
            // margin only when a logo is actually loaded or a blank slot is reserved.
            lp.width = 0; lp.height = 0;
            int title_margin = (int)( 14 * metrics.density );
            if( MyGlobalApp.mShowIconInList ) {
                if (imageLogo != null && imageLogo.length() > 0) {

                    try {
                        Glide.with( ListMapActivity.this ).load(imageLogo).into(holder.iconView);
                        lp.width = (int) (48 * metrics.density);
                        lp.height = (int) (48 * metrics.density);
                        title_margin = (int)(62 * metrics.density);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (OutOfMemoryError ex) {
                        // Out of memory handling
                        System.gc();
                    }

                } else {

                    // A blank 48dp-wide, zero-high slot keeps titles aligned with rows that do
                    // have logos. isImageLogoBefore comes from the constructor's withImage
                    // argument, so only adapters built with withImage true take this branch.
                    if( MyGlobalApp.mAlignIconSpaceBefore && isImageLogoBefore ){
                        holder.iconView.setImageBitmap( null );
                        lp.width = (int) (48 * metrics.density);
                        lp.height = (int) (0 * metrics.density);
                        title_margin = (int)(62 * metrics.density);
                    }
                }
            }
            holder.iconView.setLayoutParams( lp );
            // A negative premium level is treated as 0. imprintlevel is then clamped per branch
            // and reused later for colours, margins and the description line, while
            // getPremiumLevel() still returns the raw value.
            int imprintlevel = imprint.getPremiumLevel();
            if( imprintlevel < 0 ) imprintlevel = 0;

            boolean bShowTierLine = false;

            // For this package, the background colour comes from imprintLevelBgColors indexed by
            // the level clamped to 0..4. The array therefore needs at least 5 entries; a shorter
            // array throws and the catch silently leaves the old background.
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") ){
                holder.iconView.setBackgroundResource(R.drawable.white_round_corner);
                try {
                    int[] colors = getResources().getIntArray(R.array.imprintLevelBgColors);
                    if( imprintlevel > 4 )   imprintlevel = 4;
                    view.setBackgroundColor(colors[imprintlevel]);
                }catch(Exception ex) {}
            }
            else {
                holder.iconView.setBackgroundResource(0);

                if( 1015 == MyGlobalApp.PUB_ID && 16 == MyGlobalApp.APP_ID )
                {
                    // In this publisher/app branch the level is clamped to 4. The background
                    // colour checks below use the raw premium level, so levels above 4 fall into
                    // the white else branch.
                    if( imprintlevel > 4 ) imprintlevel = 4;

                    if( 1 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#ecf4ff"));
                    }
                    else if( 2 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#f8fbff"));
                    }
                    else if( 3 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#fffbe0"));
                    }
                    else if( 4 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    }
                    else{
                        view.setBackgroundColor( Color.WHITE );
                    }

                    // A tier divider line is drawn above the first row and wherever the premium
                    // level changes from the previous row. This only holds when sort option 0 is
                    // active, so the divider marks tier boundaries.
                    if (MyGlobalApp.mSortOptionIndex == 0) {
                        if( position < 1 ){
                            bShowTierLine = true;
                        }
                        else {
                            Imprint prev_imprint = mItems.get(position - 1);
                            int prev_imprintlevel = prev_imprint.getPremiumLevel();
                            if (prev_imprintlevel != imprint.getPremiumLevel()) {
                                bShowTierLine = true;
                            }
                        }
                    }
                }
                else {
                    // Every level above 2 becomes 3, so only drawables premium_bg1 to premium_bg3
                    // are looked up. For example, level 5 uses premium_bg3.
                    if( imprintlevel > 2 ) imprintlevel = 3;

                    if (imprintlevel > 0 && 1015 != MyGlobalApp.PUB_ID ) {
                        String  background = String.format(Locale.US, "premium_bg%d", imprintlevel);
                        // getIdentifier returns 0 when no drawable of that name exists, and
                        // passing 0 clears the background.
                        int imageResource = getResources().getIdentifier(background, "drawable", getPackageName());
                        try {
                            view.setBackgroundResource(imageResource);
                        } catch (OutOfMemoryError ex) {
                            System.gc();
                            view.setBackgroundResource(imageResource);
                        }
                    } else {
                        // The resource is cleared before the colour is set so that a recycled
                        // row's premium drawable cannot remain.
                        view.setBackgroundResource(0);
                        view.setBackgroundColor(Color.WHITE);
                    }
                }

            }




            // The divider colour follows the raw premium level. Levels outside 1..4 use the last
            // colour.
            if( bShowTierLine ){
                holder.divideLineImageView.setVisibility( View.VISIBLE );

                if( 1 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#cccccc") );
                }
                else if( 2 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#000000") );
                }
                else if( 3 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#ffcc00") );
                }
                else if( 4 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#888888") );
                }
                else{
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#005599") );
                }
            }else{
                holder.divideLineImageView.setVisibility( View.GONE );
            }

            // This styling uses imprintLevelAddressColors/PhoneColors indexed by the level clamped
            // to 4, so both arrays need 5 entries. Any parse or index failure is swallowed, and
            // the previous colours stay.
            if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
                try {
                    int[] addressColors = getResources().getIntArray(R.array.imprintAddressColors);
                    int[] phoneColors = getResources().getIntArray(R.array.imprintPhoneColors);
                    if (imprintlevel > 4) {
                        imprintlevel = 4;
                    }

                    if (imprintlevel == 0) {
                        holder.titleView.setTypeface(MyGlobalApp.mOpenSanstf);
                    } else {
                        holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    }

                    holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.firstLineDescription.setTypeface( MyGlobalApp.mOpenSanstf );

                    // Title, address, distance and phone colours all depend on the level. Only the
                    // "more" and description colours come from fixed settings.
                    holder.titleView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintStreetView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintCityView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintPhoneButton.setTextColor( phoneColors[imprintlevel] );
                    holder.imprintDistanceView.setTextColor(addressColors[imprintlevel]);

                    holder.imprintMoreView.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING ) );
                    holder.firstLineDescription.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ) );
                }catch(Exception ex){}
            } else {
                // Outside that package the title is always bold. Publisher 1020 also bolds the
                // street and city lines.
                holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                if( 1020 == MyGlobalApp.PUB_ID ){
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                }else {
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
                }
                holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSanstf);
                holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                // The colours are parsed from setting strings. A malformed value throws, the rest
                // of the block is skipped, and earlier colours stay.
                try {
                    holder.titleView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintStreetView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintCityView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintPhoneButton.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK ));
                    holder.imprintDistanceView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK ));
                    holder.imprintMoreView.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING ) );
                }catch(Exception ex){}
            }



            RelativeLayout.LayoutParams horizontalLP =  (RelativeLayout.LayoutParams) holder.imprintTitleContainer.getLayoutParams();
            horizontalLP.topMargin = 0;
            // Levels 1 and 2 in that package get a 20dp top margin above the title. Bottom padding
            // of the same size is added at the end of this method.
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") && (1 == imprintlevel || 2 == imprintlevel) ) {
                horizontalLP.topMargin = (int)(20 * metrics.density);
            }

            holder.imprintTitleContainer.setLayoutParams( horizontalLP );

            // For these publishers and that package, levels 2 and 3 draw a coloured bar behind a
            // white title. This overrides the title colour set above.
            if( 16 == MyGlobalApp.PUB_ID || 1041 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.namesandnumbers.www") ) {
                if (2 == imprintlevel) {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.parseColor("#007733") );
                    holder.titleView.setTextColor( Color.WHITE );
                } else if (3 == imprintlevel) {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.BLACK );
                    holder.titleView.setTextColor( Color.WHITE );
                } else {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.TRANSPARENT );
                    holder.titleView.setTextColor(Color.parseColor("#333333"));
                }
            }

            String imprintTitle = imprint.getName();
            holder.titleView.setText( imprintTitle );
            Paint paint = holder.titleView.getPaint();
            // The title's pixel width is measured with the view's own paint, so the cap below
            // matches what will actually be drawn.
            float textWidth = paint.measureText(imprintTitle, 0, imprintTitle.length());
            LayoutParams params = (LayoutParams) holder.titleView.getLayoutParams();
            int title_computation = title_margin;
            // These publishers ignore the logo margin when capping the title width.
            if( 16 == MyGlobalApp.PUB_ID || 1041 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.namesandnumbers.www") ){
                title_computation = 0;
            }
            if( imprint.is_verified() ){
                // A verified title is capped 30dp narrower to leave room for the badge. For
                // example, at 1080 px wide, density 3 and a 62dp margin, the cap is 1080 - 186 -
                // 270 - 90 = 534 px, or 624 px when not verified. A shorter title wraps its
                // content.
                float txtBound = metrics.widthPixels - title_computation - 90 * metrics.density - 30 * metrics.density;
                if(textWidth > txtBound){
                    params.width = (int)txtBound;
                }
                else{
                    params.width = LayoutParams.WRAP_CONTENT;
                }
            }
            else{
                float txtBound = metrics.widthPixels - title_computation - 90 * metrics.density;
                if(textWidth > txtBound){
                    params.width = (int)txtBound;
                }
                else{
                    params.width = LayoutParams.WRAP_CONTENT;
                }
            }

            holder.titleView.setLayoutParams(params);


            if( imprint.is_verified() ){
                holder.verifiedView.setVisibility( View.VISIBLE );

                // Only this package gives the verified badge a click action. In other packages the
                // badge is just shown.
                if (getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")) {
                    holder.verifiedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String catString= "Verified Listings";
                                ImprintAccessory weburl = new ImprintAccessory( "Online", catString, 0, "profile_web", "profile_option_bg", "http://search.directory.example/sys/images/1016/verified.htm" );
                                Intent intent = new Intent(ListMapActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle bundle = weburl.toBundle();
                                bundle.putStringArrayList("WebFileURLList", null);
                                bundle.putBoolean("IsFromMapListView", true );
                                intent.putExtras(bundle);
                                // The request code 4567 identifies the web view launch when its
                                // result returns.
                                startActivityForResult(intent, 4567);

                                Bundle params = new Bundle();
                                params.putString("business_name", imprint.getName());
                                params.putString("url", "http://search.directory.example/sys/images/1016/verified.htm");
                                mFirebaseAnalytics.logEvent("web_clicks", params);


                                String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                // When a logger URL is configured, the event is queued in the
                                // shared event list and flushed. Otherwise it goes straight to the
                                // search server through LogEvent. Both paths use event type 7 with
                                // data2 16.
                                if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                    JSONObject json = new JSONObject();
                                    json.put("eventType", 7);
                                    long timestamp = System.currentTimeMillis() / 1000L;
                                    json.put("eventTime", timestamp);
                                    json.put("ipAddress", deviceID);
                                    json.put("sectionID", imprint.getSectionID() );
                                    json.put("data1", imprint.getImprintID() );
                                    json.put("data2", 16 );
                                    json.put("data3", "http://search.directory.example/sys/images/1016/verified.htm" );
                                    json.put("status", 0 );
                                    json.put("view", 21 );
                                    json.put("appid", MyGlobalApp.APP_ID );
                                    json.put("pubid", MyGlobalApp.PUB_ID );
                                    MyGlobalApp.Log_Event_List.put( json );
                                    MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                }else
                                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, imprint.getSectionID(), 7, "16", Integer.toString(imprint.getImprintID()), "http://search.directory.example/sys/images/1016/verified.htm");

                            } catch (Exception ex) { }
                        }
                    });
                }
            }
            else {
                holder.verifiedView.setVisibility( View.GONE );
            }


            // The extra line is shown only when the first element's first extra line mentions
            // "supporter of this directory", compared case-insensitively. All other extra lines
            // are hidden.
            holder.imprintExtralineView.setVisibility( View.GONE );
            if( imprint.getElementList() != null && imprint.getElementList().size() > 0 ){
                ImprintElement element = imprint.getElementList().get(0);
                if( element.getExtraLineList() != null && element.getExtraLineList().size()  > 0 ){
                    String extraLine = (String) element.getExtraLineList().get(0);
                    if( extraLine != null && extraLine.toLowerCase().contains("supporter of this directory" ) ){
                        holder.imprintExtralineView.setVisibility( View.VISIBLE );
                        holder.imprintExtralineView.setText( extraLine );
                    }
                }
            }


            holder.imprintListSloganView.setVisibility( View.GONE );
            String slogan = imprint.getListingSlogan();
            if( slogan != null && slogan.length() > 0 ){
                holder.imprintListSloganView.setVisibility( View.VISIBLE );
                holder.imprintListSloganView.setText( slogan );
            }

            String street = imprint.getStreet();
            LayoutParams lpStreet = (LayoutParams)holder.imprintStreetView.getLayoutParams();
            // Empty street and city lines are collapsed to zero height instead of set GONE. Each
            // recycled row restores WRAP_CONTENT when text is present.
            if( street != null && street.length() > 0 )
            {
                holder.imprintStreetView.setText( street );
                lpStreet.height = LayoutParams.WRAP_CONTENT;
            }else{
                lpStreet.height = 0;
            }
            holder.imprintStreetView.setLayoutParams( lpStreet );

            String csz = imprint.getCityStateZip();
            LayoutParams lpcz = (LayoutParams)holder.imprintCityView.getLayoutParams();
            if( csz != null && csz.length() > 0 )
            {
                holder.imprintCityView.setText( csz );
                lpcz.height = LayoutParams.WRAP_CONTENT;
            }else{
                lpcz.height = 0;
            }
            holder.imprintCityView.setLayoutParams( lpcz );

            final String phonestr = imprint.getPhone();
            final int secID = imprint.getSectionID();
            final int impID = imprint.getImprintID();
            holder.imprintPhoneButton.setOnTouchListener(ListMapActivity.this);
            // The phone button carries "q" plus the position under tag_touch, like the row itself.
            // The shared touch handler can then tell which row was touched.
            holder.imprintPhoneButton.setTag(R.id.tag_touch, "q"+position);

            LayoutParams verticalLP =  (LayoutParams) holder.imprintPhoneButton.getLayoutParams();

            if( phonestr != null && phonestr.length() > 0 )
            {

                holder.imprintPhoneButton.setText( phonestr );

                // A number starting with "Fax:" is displayed in black and gets no call listener. A
                // listener left on the recycled view from an earlier row is not removed here.
                if( phonestr.startsWith("Fax:") ){
                    holder.imprintPhoneButton.setTextColor( Color.BLACK );
                }
                else{
                    holder.imprintPhoneButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try{
                            if (mEnableGoogleAnalytics) {
                                // Build and send an Event.
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call")
                                        .setAction("Click").setLabel(phonestr).build());
                            }
                            // Scrolling of the search list is turned off as soon as a call is
                            // started.
                            mIsSearchListScrollable = false;
                            if( 1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16 ) {
                                // The choice dialog is only built while the activity is not
                                // finishing, because showing it on a finishing activity would
                                // fail.
                                if( !isFinishing() ) {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(ListMapActivity.this).create();
                                    alertDialog.setTitle("Do you want to call ?");
                                    alertDialog.setMessage(phonestr);
                                    View phoneOptionView = getLayoutInflater().inflate(R.layout.phone_option, null);
                                    Button callLocalBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_local);
                                    callLocalBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // "Mobile" is removed first, because the regex keeps
                                                // letters and drops only punctuation and spaces. For
                                                // example, "Mobile (671) 555-0123" becomes
                                                // "6715550123".
                                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
                                                // A 10-digit number starting with the country code
                                                // has that code removed for a local call. With code
                                                // "671", "6715550123" becomes "5550123".
                                                if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0 && 10 == phoneNumber.length() && phoneNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
                                                    phoneNumber = phoneNumber.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
                                                }
                                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                                    event.setEventProperty("view", "ListMapActivity");
                                                    event.setEventProperty("title", imprintTitle);
                                                    event.setEventProperty("domain", "listings.example");
                                                    event.setEventProperty("version", "android");
                                                    event.setEventProperty("number", phoneNumber);
                                                    tracker.trackEvent(event);
                                                }
                                                // Intent.parseUri builds the tel: intent, and
                                                // request code 3456 marks call launches.
                                                startActivityForResult(Intent.parseUri("tel:" + phoneNumber, 0), 3456);

                                                Bundle params = new Bundle();
                                                params.putString("business_name", imprint.getName());
                                                params.putString("phone_number", phonestr);
                                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                                try {
                                                    String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                                        JSONObject json = new JSONObject();
                                                        json.put("eventType", 7);
                                                        long timestamp = System.currentTimeMillis() / 1000L;
                                                        json.put("eventTime", timestamp);
                                                        json.put("ipAddress", deviceID);
                                                        json.put("sectionID", secID);
                                                        json.put("data1", impID);
                                                        json.put("data2", 8);
                                                        json.put("data3", phonestr);
                                                        json.put("status", 0 );
                                                        json.put("view", 21 );
                                                        json.put("appid", MyGlobalApp.APP_ID );
                                                        json.put("pubid", MyGlobalApp.PUB_ID );
                                                        MyGlobalApp.Log_Event_List.put( json );
                                                        MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                                    }else
                                                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                                }catch (Exception ex){}
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    Button callINTBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_international);
                                    callINTBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
                                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                                    event.setEventProperty("view", "ListMapActivity");
                                                    event.setEventProperty("title", imprintTitle);
                                                    event.setEventProperty("domain", "listings.example");
                                                    event.setEventProperty("version", "android");
                                                    event.setEventProperty("number", phoneNumber);
                                                    tracker.trackEvent(event);
                                                }
                                                // An international call adds the configured prefix
                                                // in front of the digits as they are, without
                                                // removing any country code.
                                                startActivityForResult(Intent.parseUri(String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumber), 0), 3456);

                                                Bundle params = new Bundle();
                                                params.putString("business_name", imprint.getName());
                                                params.putString("phone_number", phonestr);
                                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                                try {
                                                    String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                                        JSONObject json = new JSONObject();
                                                        json.put("eventType", 7);
                                                        long timestamp = System.currentTimeMillis() / 1000L;
                                                        json.put("eventTime", timestamp);
                                                        json.put("ipAddress", deviceID);
                                                        json.put("sectionID", secID);
                                                        json.put("data1", impID);
                                                        json.put("data2", 8);
                                                        json.put("data3", phonestr);
                                                        json.put("status", 0 );
                                                        json.put("view", 21 );
                                                        json.put("appid", MyGlobalApp.APP_ID );
                                                        json.put("pubid", MyGlobalApp.PUB_ID );
                                                        MyGlobalApp.Log_Event_List.put( json );
                                                        MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                                    }else
                                                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                                }catch (Exception ex){}
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    Button callCancelBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_cancel);
                                    callCancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    alertDialog.setView(phoneOptionView);
                                    alertDialog.show();
                                }
                            }else {
                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");

                                // These app ids under publisher 1015 keep 10-digit numbers as they
                                // are. Every other app adds a leading 1, so "6715550123" becomes
                                // "16715550123".
                                if( 1015 == MyGlobalApp.PUB_ID && ( MyGlobalApp.APP_ID == 5 ||  MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19) ){

                                }else{
                                    if( phoneNumber.length() == 10 )
                                        phoneNumber = String.format("1%s", phoneNumber);
                                }
                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                    event.setEventProperty("view", "ListMapActivity");
                                    event.setEventProperty("title", imprintTitle);
                                    event.setEventProperty("domain", "listings.example");
                                    event.setEventProperty("version", "android");
                                    event.setEventProperty("number", phoneNumber);
                                    tracker.trackEvent(event);
                                }
                                String phoneNumberUri = String.format("tel:%s", phoneNumber);
                                // When international calling is on, numbers of 10 or more digits
                                // get the international prefix. App 19 first drops one leading
                                // zero, so "0123456789" is dialled as the prefix plus "123456789".
                                if(MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && phoneNumber.length() >= 10){
                                    String phoneNumberINT = phoneNumber;
                                    if( MyGlobalApp.APP_ID == 19 && phoneNumberINT.startsWith("0") ){
                                        phoneNumberINT = phoneNumberINT.substring(1);
                                    }
                                    phoneNumberUri = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumberINT);
                                }
                                startActivityForResult(Intent.parseUri(phoneNumberUri, 0), 3456);

                                Bundle params = new Bundle();
                                params.putString("business_name", imprint.getName());
                                params.putString("phone_number", phonestr);
                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                try{
                                String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                    JSONObject json = new JSONObject();
                                    json.put("eventType", 7);
                                    long timestamp = System.currentTimeMillis() / 1000L;
                                    json.put("eventTime", timestamp);
                                    json.put("ipAddress", deviceID);
                                    json.put("sectionID", secID);
                                    json.put("data1", impID);
                                    json.put("data2", 8);
                                    json.put("data3", phonestr);
                                    json.put("status", 0 );
                                    json.put("view", 21 );
                                    json.put("appid", MyGlobalApp.APP_ID );
                                    json.put("pubid", MyGlobalApp.PUB_ID );
                                    MyGlobalApp.Log_Event_List.put( json );
                                    MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                }else
                                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                }catch (Exception ex){}
                            }
                            }catch (Exception ex) { }
                        }
                    });
                }
                // The phone button is collapsed to zero height when there is no number, and
                // restored when there is one.
                verticalLP.height = LayoutParams.WRAP_CONTENT;
            }else{
                verticalLP.height = 0;
            }
            holder.imprintPhoneButton.setLayoutParams( verticalLP );

            LayoutParams verticalMoreLP = (LayoutParams) holder.imprintMoreView.getLayoutParams();
            int geolocations_count = 0;
            // This counts the elements with a street, a city/state/zip, or a geolocation index of
            // 0 or more. This assumes getElementList() is never null here, although the extra-line
            // code above checks for null.
            for(int k = 0; k < imprint.getElementList().size(); k++ ) {
                ImprintElement element = imprint.getElementList().get(k);
                if( (element.getStreet() != null && element.getStreet().length() > 0) ||
                        (element.getCityStateZip() != null && element.getCityStateZip().length() > 0) ||
                        element.getGeoLocationIndex() > -1 )
                    geolocations_count ++;
            }

            String moreText = "";
            // More than one located element shows the multiple-locations label with the total
            // element count. Several elements with at most one location show the more-details
            // label. The single-element text is set but the view is collapsed below.
            if(geolocations_count > 1){
                moreText = String.format( "[+] %s (%d)",  getApplicationContext().getString(R.string.MutipleLocations), imprint.getElementList().size() );
            }
            else if( imprint.getElementList().size() > 1){
                moreText = String.format( "[+] %s (%d)",  getApplicationContext().getString(R.string.MoreDetails), imprint.getElementList().size() );
            }
            else{
                moreText = "[+] More";
            }

            holder.imprintMoreView.setText( moreText );


            // The "more" line is visible only when there are at least two elements.
            if( imprint.getElementList().size() > 1 )
            {
                verticalMoreLP.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                verticalMoreLP.height = 0;
            }

            holder.imprintMoreView.setLayoutParams( verticalMoreLP );


            double distance = imprint.getDistance();
            // Adding 0.05 before %.1f pushes the result up a tenth, so 3.26 shows "3.4 mi" and
            // 3.24 shows "3.3 mi". The cut-offs 5000 mi and 8046.72 km are the same distance.
            // Negative distances fall into the "5000+" text, but their row is hidden below.
            String distanceString = MyGlobalApp.mShowDistanceMile ?
                    (distance >= 0 && distance < 5000 ? String.format(Locale.getDefault(), "%.1f mi", distance + 0.05) : "5000+ mi") :
                    (distance >= 0 && distance < 8046.72 ? String.format(Locale.getDefault(), "%.1f km", distance + 0.05) : "8046+ km");



            // Once location is found to be off, the flag stays set, and distances stay hidden for
            // the rest of the list even if location is later turned on.
            if( !IP_Methods.isLocationEnabled( ListMapActivity.this ) ){
                MyGlobalApp.mHasShownNoLocationAlert = true;
            }

            if(MyGlobalApp.mHasShownNoLocationAlert ){
                holder.imprintDistanceView.setVisibility(View.GONE);
            } else if(MyGlobalApp.mDefaultHomeLocationLatitudeE6 == 0 && MyGlobalApp.mDefaultHomeLocationLongitudeE6 == 0){
                holder.imprintDistanceView.setVisibility(View.GONE);
            }
            else {
                holder.imprintDistanceView.setText( distanceString );
                if( distance >= 0 )
                    holder.imprintDistanceView.setVisibility(View.VISIBLE);
                else
                    holder.imprintDistanceView.setVisibility(View.GONE);
            }

            double averageRating = imprint.getAverageRating();
            int resourceId = R.drawable.star0;
            // Ratings map to half-star images with a 0.1 band around each whole number. For
            // example, 2.95 gives star3, 3.5 gives star3_5 and 0.5 gives star0_5. A rating of 0 or
            // less stays star0.
            if( averageRating > 0 ){
                if( averageRating < 0.9 ) resourceId = R.drawable.star0_5;
                else if( averageRating >= 0.9 && averageRating < 1.1) resourceId = R.drawable.star1;
                else if( averageRating >= 1.1 && averageRating < 1.9) resourceId = R.drawable.star1_5;
                else if( averageRating >= 1.9 && averageRating < 2.1) resourceId = R.drawable.star2;
                else if( averageRating >= 2.1 && averageRating < 2.9) resourceId = R.drawable.star2_5;
                else if( averageRating >= 2.9 && averageRating < 3.1) resourceId = R.drawable.star3;
                else if( averageRating >= 3.1 && averageRating < 3.9) resourceId = R.drawable.star3_5;
                else if( averageRating >= 3.9 && averageRating < 4.1) resourceId = R.drawable.star4;
                else if( averageRating >= 4.1 && averageRating < 4.9) resourceId = R.drawable.star4_5;
                else if( averageRating >= 4.9 ) resourceId = R.drawable.star5;

            }
            try {
                if( MyGlobalApp.mShowRateReviews ) {
                    // Stars appear only when reviews are enabled and either page search type 0 or
                    // the yellow/white option is 1. Otherwise the image is cleared.
                    if (MyGlobalApp.mPageSearchOptionType == 0 || 1 == MyGlobalApp.mShowYellowWhiteOption)
                        holder.rateView.setImageResource(resourceId);
                    else
                        holder.rateView.setImageResource(0);
                }else{
                    holder.rateView.setImageResource(0);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                // Out of memory handling
                System.gc();
            }

            LayoutParams lpglobe = (LayoutParams)holder.globeView.getLayoutParams();
            LayoutParams lpad = (LayoutParams)holder.adView.getLayoutParams();

            LayoutParams lpcoupon = (LayoutParams)holder.couponView.getLayoutParams();
            LayoutParams lpmenu = (LayoutParams)holder.menuView.getLayoutParams();
            LayoutParams lpvideo = (LayoutParams)holder.videoView.getLayoutParams();
            LayoutParams lpemail = (LayoutParams)holder.emailView.getLayoutParams();

            LayoutParams lpdailySpecial = (LayoutParams)holder.dailySpecialView.getLayoutParams();
            LayoutParams lphappy_hours = (LayoutParams)holder.happyHourView.getLayoutParams();
            LayoutParams lpdrivingCar = (LayoutParams)holder.drvingDirectionView.getLayoutParams();


            // Each icon is shown by giving it WRAP_CONTENT size and hidden by giving it zero size.
            // The params are applied together once all of them are decided.
            if( imprint.isWebsite() )
            {
                lpglobe.width = LayoutParams.WRAP_CONTENT;
                lpglobe.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpglobe.height = 0;
                lpglobe.width = 0;
            }

            if (imprint.hasCoupon()) {
                lpcoupon.width = LayoutParams.WRAP_CONTENT;
                lpcoupon.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpcoupon.height = 0;
                lpcoupon.width = 0;
            }

            ArrayList<String> menuList = imprint.getMenuList();
            if (menuList != null && menuList.size() > 0) {
                lpmenu.width = LayoutParams.WRAP_CONTENT;
                lpmenu.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpmenu.height = 0;
                lpmenu.width = 0;
            }


            String videoUrl = imprint.getVideoUrl();
            if (videoUrl != null && videoUrl.length() > 0) {
                lpvideo.width = LayoutParams.WRAP_CONTENT;
                lpvideo.height = LayoutParams.WRAP_CONTENT;
            }
            else {
                lpvideo.height = 0;
                lpvideo.width = 0;
            }

            ArrayList<String> adList = imprint.getADImageList();
            if( adList != null && adList.size() != 0 )
            {
                // The "GuamFoodie" start location shows a menu icon for the ad list. All others
                // show the ad icon.
                if( MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")){
                    holder.adView.setImageResource(R.drawable.listing_menu);
                }
                else{
                    holder.adView.setImageResource(R.drawable.listing_ad);
                }

                lpad.width = LayoutParams.WRAP_CONTENT;
                lpad.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpad.height = 0;
                lpad.width = 0;
            }


            String emailAddress = imprint.getEmailAddress();
            if( emailAddress != null && emailAddress.length() != 0 )
            {
                lpemail.width = LayoutParams.WRAP_CONTENT;
                lpemail.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpemail.height = 0;
                lpemail.width = 0;
            }
            // The directions icon appears only when the flag is on and the business has a street,
            // a city/state/zip or a geolocation index.
            lpdrivingCar.width = 0; lpdrivingCar.height = 0;
            if( MyGlobalApp.mShowDrivingCarInListView){
                if( (imprint.getStreet() != null && imprint.getStreet().length() > 0) ||
                        (imprint.getCityStateZip() != null && imprint.getCityStateZip().length() > 0) ||
                        imprint.getGeoLocationIndex() > -1 ){
                    lpdrivingCar.width = LayoutParams.WRAP_CONTENT;
                    lpdrivingCar.height = LayoutParams.WRAP_CONTENT;
                }
            }
            holder.globeView.setLayoutParams( lpglobe );
            holder.couponView.setLayoutParams( lpcoupon );
            holder.menuView.setLayoutParams( lpmenu );
            holder.videoView.setLayoutParams( lpvideo );
            holder.adView.setLayoutParams( lpad );
            holder.emailView.setLayoutParams( lpemail );
            holder.drvingDirectionView.setLayoutParams( lpdrivingCar );

            LayoutParams lpfacebook = (LayoutParams)holder.facebookView.getLayoutParams();
            LayoutParams lptwitter = (LayoutParams)holder.twitterView.getLayoutParams();
            LayoutParams lplinked = (LayoutParams)holder.linkedView.getLayoutParams();
            LayoutParams lpinstagram = (LayoutParams)holder.instagramView.getLayoutParams();

            // All social and special icons are reset to zero first. Only profile entries found
            // below re-enable them, so recycled rows cannot keep icons from another business.
            lpfacebook.height = 0; lpfacebook.width = 0;
            lptwitter.height = 0; lptwitter.width = 0;
            lplinked.height = 0; lplinked.width = 0;
            lpinstagram.height = 0; lpinstagram.width = 0;

            lpdailySpecial.width = 0; lpdailySpecial.height = 0;
            lphappy_hours.width = 0; lphappy_hours.height = 0;

            ArrayList<String> profileList = imprint.getProfileList();
            if( profileList != null && profileList.size() > 0 ){

                for(int k = 0; k < profileList.size(); k++ ) {
                    String item = profileList.get(k);
                    // Profile entries are "title: value" strings. Entries without a colon are
                    // skipped, one trailing semicolon is dropped, and other semicolons become " |
                    // ". For example, "Happy Hour: 4-6pm;" gives the title "Happy Hour" and the
                    // value "4-6pm".
                    int pos = item.indexOf(":");
                    if( pos < 0 )
                        continue;

                    String title = item.substring(0, pos).trim();
                    item = item.substring(pos + 1).trim();
                    if( item.endsWith(";") ){
                        item = item.substring(0, item.length() - 1).trim();
                    }
                    item = item.replaceAll(";", " | ");
                    if (item != null && item.length() > 0) {
                        if (title.equalsIgnoreCase("daily specials")) {
                            lpdailySpecial.width = LayoutParams.WRAP_CONTENT;
                            lpdailySpecial.height = LayoutParams.WRAP_CONTENT;
                        }
                        else if (title.equalsIgnoreCase("happy hour")) {
                            lphappy_hours.width = LayoutParams.WRAP_CONTENT;
                            lphappy_hours.height = LayoutParams.WRAP_CONTENT;
                        }
                        else if ( title.equalsIgnoreCase(getApplicationContext().getString(R.string.SocialMediaSites)) ) {
                            String[] links = item.split("[|\n]");
                            for (int i = 0; i < links.length; i++) {
                                String link = links[i];
                                link = link.replaceAll("&nbsp;", " ").trim();
                                if (link != null && link.length() > 0) {
                                    if (link.contains("facebook")) {
                                        lpfacebook.height = (int)( 20 * metrics.density );
                                        lpfacebook.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("twitter")) {
                                        lptwitter.height = (int)( 20 * metrics.density );
                                        lptwitter.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("linkedin")) {
                                        lplinked.height = (int)( 20 * metrics.density );
                                        lplinked.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("instagram")){
                                        lpinstagram.height = (int)( 20 * metrics.density );
                                        lpinstagram.width = (int)( 20 * metrics.density );
                                    }
                                }
                            }
                        }
                    }
                }
            }

            holder.facebookView.setLayoutParams( lpfacebook );
            holder.twitterView.setLayoutParams( lptwitter );
            holder.linkedView.setLayoutParams( lplinked );
            holder.instagramView.setLayoutParams(lpinstagram);

            holder.dailySpecialView.setLayoutParams( lpdailySpecial );
            holder.happyHourView.setLayoutParams( lphappy_hours );


            LayoutParams lpdecal = (LayoutParams)holder.decalView.getLayoutParams();
            String decals = imprint.getMMPDecals();
            if( decals != null && decals.length() > 0 ){
                lpdecal.width = LayoutParams.WRAP_CONTENT;
                lpdecal.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpdecal.height = 0;
                lpdecal.width = 0;
            }
            holder.decalView.setLayoutParams( lpdecal );

            String description = imprint.getDescription();
            LayoutParams lpfirstline = (LayoutParams)holder.firstLineDescription.getLayoutParams();
            // A first line of description shows only for premium levels above 0 when the setting
            // is on. The clamped level is used here.
            if( MyGlobalApp.mIncludeFirstLineDescriptionInList && imprintlevel > 0 && description != null && description.length() > 0 ){
                holder.firstLineDescription.setText( description );
                lpfirstline.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpfirstline.height = 0;
            }
            holder.firstLineDescription.setLayoutParams( lpfirstline );

            int headerBannerTopMargin = 0;
            // The first row is padded down by 44dp plus the header banner height, and by 22dp more
            // when a data provider name is shown. At density 3 with a 150 px banner, that is 132 +
            // 150 = 282 px, or 348 px with a provider.
            if (position == 0) {
                headerBannerTopMargin = (int)(44 * metrics.density + mHeaderbannerheight);
                if( mDataProviderName != null && mDataProviderName.length() > 0 ){
                    headerBannerTopMargin += (int)(22 * metrics.density);
                }
            }

            int biz_id_size = 0;
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") && (1 == imprintlevel || 2 == imprintlevel) ) {
                biz_id_size = (int)( 20 * metrics.density );
            }


            // Every bind resets all four padding values, so non-first rows of a recycled view lose
            // any top padding they had before.
            view.setPadding(0, headerBannerTopMargin, 0, biz_id_size);

            // The row shares the activity's touch listener and carries "q" plus the position, the
            // same format used for the phone button.
            view.setOnTouchListener(ListMapActivity.this);
            view.setTag(R.id.tag_touch, "q"+position);
            return view;
        }
    }

}
