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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import ixsatro.IxsaTro;

/**
 * Search results screen that shows listings as a list or a map, with the sort and refine menus,
 * the banner flippers and a right-side drawer menu. On tablets the list stays visible and the map
 * is rebuilt whenever list scrolling stops.
 */
public class ListMapActivity extends FragmentActivity implements View.OnTouchListener,
        TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

	public  MenuDrawer 					mDrawer;
	private Handler                 	mAppDataHandler;
	SparseArray<Marker> 				imprintIndexMarkerMap;
	HashMap<Marker, Integer> 			marker2ImprintMap;
    private boolean                     mEnableGoogleAnalytics = false;
    private Tracker                     mTracker = null;
    private FirebaseAnalytics           mFirebaseAnalytics;

	boolean showHintOnce = true;
    ArrayList<Imprint> 					mImprintList;
	ArrayList<Imprint> 					mAdapterImprintList;
	ArrayList<String> 					mCategoryList;
	private boolean                     mIsTabletApp = false;
    private GoogleMap                   googleMapView = null;
	private boolean  					mIsSearchListScrollable = true;
	private ListView 					imprintSearchListView;
	LinearLayout 						mMapviewFragmentContainer;
	LinearLayout 						mListViewContainer;
	ListView 							mHeadingBannerListView;
	private InfoPages_ViewFlipper       bannerViewFlipper;		
	private ImageView                   bannerImgView1;
	private ImageView                   bannerImgView2;
	private ImageView                   bannerImgView3;
	ImageView							mMapListflipButton;

	LayoutInflater 						mAppInflater;
	SharedPreferences 					mAppPrefs;
	// Relevant Banner stuff here ...
	private LinearLayout mBannerLayoutContainer;
	ArrayList<ImprintADDeal>    		mImprintADBannerList;
	ArrayList<ImprintADDeal>    		mHeadingBannerList;
	String                      		mDataRetrievedURL;
	TextView                    		mDataproviderTextview;
	InfoPages_ViewFlipper       		imprintSearchViewFlipper;
	int 								mMaxTotalImprintCount;
	LinearLayout                		mSearchContainerLayout;
	DisplayMetrics 						mScreenMetrics;
	ImageView                   		mSkickyLogoImageView;
	RelativeLayout              		mStickyHeaderLayout;
	RelativeLayout              		mViewContainerLayout;
	ImageView                   		mStickyHeaderSearch;
	FragmentSearchInterface     		searchInterfaceFragment;
	ImageView                   		mStickyDrawermenuToggle;
    int 								mMaxTotalImprintCountInNetwork = 0;
    LinearLayout                		subHeaderMenuView;
	/**
	 * Paging and selection state. currentPageNumber is the value of the "&p=" parameter in
	 * mDataRetrievedURL, and mSelectedImprintIndex is the list position treated as current by both
	 * the list and the map.
	 */
	int 								mScrollTopPosition, mSelectedImprintIndex,  mPrevScrolledImprintIndex, mSelectAnnotationIndex, currentPageNumber, fetchedAnnotationNumber, fetchedPageNumber;
	private boolean 					mIsListAnimating;

	ProgressBar                 		mProgressbar;
	LinearLayout                		mRefineSearchSubMenuLayout;
	LinearLayout                		mRefineSortSubMenuLayout;
	LinearLayout                		mRefineMenuLayout;
	LinearLayout                		mSortContainerLayout;
	LinearLayout                		mRefineContainerLayout;
	GridView                    		refineGridView;
	ImageView                   		mRefinesearchbutton;
	TextView                    		mRefinesearchTextView;
	ImageView                   		mRefineclosebutton;
	ImageView                   		mRefineclosebutton2;
	ImageView                   		mRefineTypeOptionButton;
	TextView                    		mNearbycitiesTextview;
	TextView                    		mCategoriesTextview;

	TextView                    		mSortsearchTextView;
	ImageView                   		mSortsearchbutton;
	TextView                    		mRelevanceTextview;
	TextView                    		mNearbyTextview;
    boolean                     		isRetrievingData;
    private ListView                    mDrawerListView;
    private int mRefineOptionIndex;
	DrawerListAdapter					mDrawerListViewArrayAdapter;

    ImageView                           mHintSearchPageImageView;
    TextView                            mHintSearchPageTextView;
    LinearLayout                        mHintSearchPagePanel;
    ImageButton                         mbannerBottomCloseButton;	
  	LinearLayout						mListingsBannerBottomPanel;

    TextView                    		mAZDealsTextview;
    AlertDialog                         internetConnectionAlertDialog;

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
		
		mRefineSearchSubMenuLayout.setVisibility(View.GONE);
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
                	String text = String.format("%s?action=get&adtypeid=8&pubid=%d&appid=%d&deviceid=%s&devicetype=21&key=%s&n=0",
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

	ArrayList<String> mNearbyCityList;
	ImageView mSearchGoback;

	private boolean  									mIsFistTabResultNeedUpdate;

	//Store on first centered marker
	int                     mMapcenterLatitudeE6, mMapcenterLongitudeE6;
	int                     mSearchLocationLatitudeE6, mSearchLocationLongitudeE6;

    /**
     * Runnable posted on mAppDataHandler when the hint panel is tapped.
     */
    final Runnable mHideHintOnSearchPageTask;

}
