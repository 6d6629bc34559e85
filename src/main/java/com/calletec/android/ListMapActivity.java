package com.calletec.android;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Screen that shows search results as a list and as a map. It listens for touches, for map updates
 * after user interaction through TouchableWrapper, and for the map becoming ready.
 */
public class ListMapActivity extends FragmentActivity implements View.OnTouchListener, 
	TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
	
	public MenuDrawer mDrawer;
	SharedPreferences mAppPrefs;
    
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Google Analytics is off by default, and mTracker starts as null.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	private Handler mAppDataHandler;
	boolean showHintOnce = true;
   
	private boolean mIsTabletApp = false;
	
	/**
	 * Stays null until a map is supplied.
	 */
	private GoogleMap googleMapView = null;
	Marker lastOpened;
	
	LatLng gMapCenterPosition = null;

	private boolean mIsSearchListScrollable = true;
	
	int mMaxTotalImprintCountInNetwork = 0;
	
	/**
	 * Coordinates ending in E6 are degrees times one million held as int, so 123.456789 degrees is
	 * stored as 123456789.
	 */
	int mMapcenterLongitudeE6;
	int mTopRightLongitudeE6;
	int mBottomLeftLongitudeE6;
	
	int mMapcenterLatitudeE6;
	int mTopRightLatitudeE6;
	int mBottomLeftLatitudeE6;
	
	int mSearchLocationLongitudeE6;
	int mSearchLocationLatitudeE6;
	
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
	 * LEVEL_1_2_MARGIN is final but has no initializer here, so every constructor must assign it
	 * exactly once.
	 */
	final int LEVEL_1_2_MARGIN;
	
	ImageView mHintSearchPageImageView;
	
	LinearLayout mHintSearchPagePanel;
	
	TextView mHintSearchPageTextView;

	ArrayList<Imprint> mImprintList;
	ArrayList<Imprint> mAdapterImprintList;
	
	ArrayList<String> mCategoryList;
	ArrayList<String> mNearbyCityList;
	
	String mDataRetrievedURL;
	String mBannerDataRetrievedURL;
	int mMaxTotalImprintCount;
	
	private ListView imprintSearchListView;
	ImprintSearchListAdapter islAdapter;
	
	/**
	 * OFFSET_Y_DELTA is final and must be assigned once in every constructor.
	 */
	final int OFFSET_Y_DELTA;
	int mScrollTopPosition;
	
	// Keep status for listview and map
	int mSelectedImprintIndex;
	int mPrevScrolledImprintIndex;
	int mSelectAnnotationIndex;
	
	LinearLayout mListViewContainer;
	InfoPages_ViewFlipper imprintSearchViewFlipper;
	
	int mFlingImprintListIndex;
	int mFlingBannerListIndex;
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
	boolean mIsBoxSearch;
	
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
	private boolean mIsListAnimating;
	
	// Banner List
	ImprintBannerList mImprintBannerList;
	ArrayList<ImprintADDeal> mImprintADBannerList; 
	private LinearLayout mBannerLayoutContainer;

	private int mGridItemSelectIndex;
	private int mRefineOptionIndex;
	
	private boolean mIsFistTabResultNeedUpdate;
	private int[] markerReSurceIDs;
	
	DisplayMetrics mScreenMetrics;
	
	private float previousZoomLevel;
	private boolean isZooming;
	
	/**
	 * dataAnnotationNumber and currentPageNumber sit beside fetchedAnnotationNumber and
	 * fetchedPageNumber, which record what has been fetched so far.
	 */
	int dataAnnotationNumber;
	int currentPageNumber;
	int fetchedAnnotationNumber;
	int fetchedPageNumber;
	TextView mCategoriesTextview;
	TextView mNearbycitiesTextview;
	TextView mNearbyTextview;
	TextView mRelevanceTextview;
	FragmentSearchInterface searchInterfaceFragment;
	LinearLayout subHeaderMenuView;
	int retrieveDataOption;
	int mBannerIndex;
	
	String bannerSearchCity;
	
	boolean isRetrievingData;
	
	boolean mInputAnimationTop;
	
	int mHeaderHeight;
	boolean mIsStickyHeader;
	
	int mHeaderbannerheight;
	
	int mMaxBannerHeight;
	
	/**
	 * Tag used to look up the map fragment in the fragment manager.
	 */
	private static final String TAG_MYGOOGLEMAPFRAGMENT = "TAG_MyGOOGLEMapFragment";
	
	/**
	 * These three final Runnables have no initializer here, so every constructor must assign them.
	 */
	final Runnable mImprintListFinishUpdateResults;
	
	final Runnable mBannerUpdateResults;
    
	final Runnable mHideHintOnSearchPageTask;
   
}
