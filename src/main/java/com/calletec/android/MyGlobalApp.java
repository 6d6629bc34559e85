/*
 * Keeps the app's shared state in static fields, saves it in one private preferences file, and
 * holds the network and text helpers that the screens share. getAppPreferences hands out that file
 * only after onCreate has stored the application context, so no store, read or save call writes
 * anything before onCreate runs. onCreate then reads the CMS settings (GetSettings) and the user
 * state (loadUserState), fills the home shortcuts from the built-in categories and restarts the
 * deal location service if notifications were on. The URL builders and request helpers read the
 * search and location fields directly, so those fields must be set before they are called. The
 * weather fetch and the event upload each run on a thread of their own, and logDailyViewEvents
 * guards the swap and refill of the event queue with the class lock, while modifyRateImprintList
 * blocks the thread that calls it.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixsatro.IxsaTro;

/**
 * Application base class. It holds the app-wide state as static fields: the server addresses, the
 * CMS settings that the splash screen downloads (SplashScreenActivity.PrefetchSettingData), the
 * user's search state, the signed-in user and the saved lists. The app module's subclass assigns
 * its own defaults (categories, drawer items, baked-in images) around super.onCreate().
 * <p>
 * Persistence uses one SharedPreferences file. storeSettings()/GetSettings() write and read the
 * CMS settings; the save and set methods each write the state their caller has just changed;
 * onCreate reads all of it back. Values read back fall back to the field's current value, so a
 * default the subclass assigns before super.onCreate() stays in force until something is saved.
 */
public class MyGlobalApp extends Application {

	/**
	 * Log tag of every error logged in this class.
	 */
	public static final String TAG = "MyGlobalApp";

	/**
	 * Name of the one private preferences file that every store, read and save method here uses.
	 * Renaming it leaves all values saved so far unread at the next start.
	 */
	private static final String PREFS_NAME = "MyGlobalAppSettings";

	/**
	 * Null until onCreate runs. getAppPreferences, sendLocationServiceAction and appInstalledOrNot
	 * return early while it is null, so a save made before then is dropped, not queued.
	 */
	private static Context mAppContext = null;

	// ---------------------------------------------------------------------------------------
	// Analytics
	// ---------------------------------------------------------------------------------------

	/** Google Analytics tracking id; the app module assigns it before super.onCreate(). */
	public static String PROPERTY_ID = "UA-00000000-0";

	/**
	 * The trackers this app uses. Only the app tracker, built from PROPERTY_ID, is asked for.
	 */
	public enum TrackerName {
		/**
		 * getTracker builds every tracker from PROPERTY_ID, so this constant only serves as the
		 * cache key in mTrackers.
		 */
		APP_TRACKER
	}

	/**
	 * Cache of the trackers already built. getTracker fills it while holding the instance lock, so
	 * each name gets exactly one tracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/** Tracking domain of the Lorbelix tracker; empty means no Lorbelix events are sent. */
	public static String mLorbelixTrackDomain = "";

	// ---------------------------------------------------------------------------------------
	// Servers, publisher and app ids
	// ---------------------------------------------------------------------------------------

	/** Search server; callers append "/callback?...". */
	public static String SearchServerURL = "https://search.directory.example";
	/** Image server; callers append "/sys/...". */
	public static String SearchImageServerURL = "https://images.directory.example";
	/** City directory lookup; callers append "?a=&lt;city&gt;". */
	public static String SurfYellowDirectoryURL = "https://coverage.directory.example/directory.php";
	/** Base of the city directory cover images; callers append the cover file name. */
	public static String SurfYellowDirectoryCoverURL = "https://coverage.directory.example/covers/";
	/** Receives the batched view and click events (logDailyViewEvents). */
	public static String LOGGER_API_URL = "https://logger.directory.example/events";

	/** Charset of server responses and of URL encoding. */
	public static String ENCODING_CHARSET = "UTF-8";

	/** Publisher id of this app (its settings images live under /sys/ad/1053/settings/). */
	public static int PUB_ID = 1053;
	/** Publisher id reported by the last search response ("pubid"). */
	public static int API_PUB_ID = PUB_ID;
	/** Publisher id whose search results also take the CMS banners. */
	public static int OLD_CMS_PUB_ID = -1;
	/** Book id of the first listing of the last search. */
	public static int PUB_BOOK_ID = 0;
	/**
	 * Stored by setGlobalAPPParameters and read back by loadUserState. The search URLs built here
	 * take the app id only through DomainDeviceID, which is built from SEARCH_APP_ID.
	 */
	public static int APP_ID = 0;
	/** App id searches and ads are made for; a value above 0 means an app has been chosen. */
	public static int SEARCH_APP_ID = 0;
	/** The "gp" value of search server requests: "&lt;publisher id&gt;.&lt;app id&gt;". */
	public static String DomainDeviceID = "";
	/** Key sent with every ads API request. */
	public static String mDealSearchKey = "DEAL_SEARCH_KEY_PLACEHOLDER";
	/** Key of the geocoding requests in ReverseGeocode. */
	public static String mGeoLocationKey = "GEOLOCATION_KEY_PLACEHOLDER";
	/** App ids by place name, for the one-app mode; that mode needs more than one entry. */
	public static HashMap<String, Integer> GLOBAL_APP_IDS = new HashMap<String, Integer>();
	/** App ids by name from the settings' "userselectlist". */
	public static Hashtable<String, Integer> USER_SELECT_APP_IDS = new Hashtable<String, Integer>();
	/** Search section appended as "/&lt;section&gt;" to the searched place. */
	public static String APP_SEARCH_SECTION = "";
	/**
	 * Key of the default logo and splash image maps. In one-app mode it is also the place that
	 * CreateImprintCategoryListURL searches, with spaces turned into hyphens.
	 */
	public static String START_SEARCH_LOCATION = "";
	/**
	 * Only stored and read back here, by setGlobalAPPParameters and loadUserState.
	 */
	public static String BRAND_START_SEARCH_LOCATION = "";

	// ---------------------------------------------------------------------------------------
	// Images and drawer
	// ---------------------------------------------------------------------------------------

	/** Image URLs that are bundled with the app, mapped to their drawables. */
	public static HashMap<String, Integer> GLOBAL_BAKEDIN_IMAGES = new HashMap<String, Integer>();
	/** Header logo by START_SEARCH_LOCATION, used when no company image is set. */
	public static HashMap<String, Integer> GLOBAL_DEFAULT_HEADERL_LOGOS = new HashMap<String, Integer>();
	/** Splash image by START_SEARCH_LOCATION. */
	public static HashMap<String, Integer> GLOBAL_DEFAULT_SPLASHIMAGES = new HashMap<String, Integer>();
	/** Image URLs already queued for download in this run. */
	public static ArrayList<String> currentCachedImageNames = new ArrayList<String>();
	/** Logo height in dp. */
	public static int App_Logo_Height = 46;

	/** Drawer labels, parallel to mDrawerImageIcons. */
	public static String[] mDrawerItems = new String[0];
	/**
	 * Drawable ids, one per label of mDrawerItems at the same index. modifyDrawermenuItems
	 * rebuilds both arrays together so that the pairing holds.
	 */
	public static Integer[] mDrawerImageIcons = new Integer[0];
	/** The drawer lists as the app first set them; modifyDrawermenuItems works from these. */
	private static String[] mFullDrawerItems = null;
	/**
	 * Captured together with mFullDrawerItems on the first modifyDrawermenuItems call. Each later
	 * rebuild starts from these copies and not from the lists it filtered last time, so rows
	 * hidden once can come back when the settings change.
	 */
	private static Integer[] mFullDrawerImageIcons = null;

	/** Built-in categories, used as shortcuts when the settings bring none. */
	public static String[] mCategories = new String[0];
	/** Two icons per category: k*2 focused, k*2+1 normal. */
	public static int[] mCategoryImageIcons = new int[0];

	/**
	 * Platform faces until onCreate loads the bundled fonts. The italic slot also starts on the
	 * plain default face.
	 */
	public static Typeface mOpenSanstf = Typeface.DEFAULT;
	public static Typeface mOpenSansBoldtf = Typeface.DEFAULT_BOLD;
	public static Typeface mOpenSansItalictf = Typeface.DEFAULT;

	/**
	 * Stays 1 until onCreate reads the display density, which is pixels per dp.
	 */
	public static float mScreenDensity = 1.f;
	public static float Map_ZOoom_Default_Level = 12.f;

	/** Directory where downloaded files are written before they are shared. */
	public static String mFilePhysicalDir = null;

	public static DefaultHttpClient mGlobalHTTPClient = null;

	// ---------------------------------------------------------------------------------------
	// Event log
	// ---------------------------------------------------------------------------------------

	/** Events waiting to be sent to LOGGER_API_URL. */
	public static JSONArray Log_Event_List = new JSONArray();

	// ---------------------------------------------------------------------------------------
	// CMS settings (SplashScreenActivity.PrefetchSettingData)
	// ---------------------------------------------------------------------------------------

	public static long SETTING_LAST_TIME_STAMP = 0;
	/** Set once a full settings parse has been applied. */
	public static boolean CMS_SETTING_ALL_Variables_Refresh = false;
	/** Base of the settings images, ending in "/". */
	public static String SETTING_IMAGE_PATH = "";
	public static int SETTING_NOTIFICATION_DEFAULT_VIEW = 0;
	/**
	 * When set, and also when PUB_ID is 1015, CreateImprintCategoryListURL searches
	 * START_SEARCH_LOCATION or a fixed place instead of the current search place.
	 */
	public static boolean ONE_APP_SETTING = false;
	/** Set when the user has chosen settings that the server must not overwrite. */
	public static boolean LOCAL_USER_SETTING_HAS_BEEN_SET = false;
	public static boolean SETTING_CLEAR_SERACH = false;
	/**
	 * Results per page. It is sent as "f=ps<size>" in every search URL built here, for example
	 * "f=ps15" by default.
	 */
	public static int MY_PAGE_SIZE = 15;

	/**
	 * The double-typed settings are saved with putDouble as the raw bits of a long, because
	 * preferences have no double type.
	 */
	public static double SETTING_GRID_ICON_DISPLAY_RATIO = 1.;
	public static double SETTING_WHEEL_ICON_DISPLAY_RATIO = 1.;
	public static double SETTING_RIBBON_ICON_DISPLAY_RATIO = 1.;

	public static String SETTING_GRID_BACKGROUND_IMAGE = null;
	public static int SETTING_GRID_COLUMS = 3;
	public static boolean SETTING_GRID_LOAD_BG = true;
	public static boolean SETTING_ENABLE_USER_GRID = false;
	public static float SETTING_GRID_TEXT_FONT_RATIO = 1.f;
	public static int SETTING_GRID_TEXT_OVERFLOW = 2;
	public static int SETTING_GRID_TEXT_LINES = 2;

	public static String SETTING_WHEEL_BACKGROUND_IMAGE = null;
	public static String SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE = null;
	public static boolean SETTING_WHEEL_AUTO_SEARCH_ON_SELECT = true;
	public static boolean SETTING_ENABLE_USER_WHEEL = false;
	public static float SETTING_WHEEL_TEXT_FONT_RATIO = 1.f;
	public static int SETTING_WHEEL_TEXT_OVERFLOW = 2;
	public static int SETTING_WHEEL_TEXT_LINES = 2;
	public static String SETTING_WHEEL_TEXT_COLOR = null;
	public static String SETTING_WHEEL_TEXT_FOCUS_COLOR = null;
	/** 0 wraps wheel labels at spaces. */
	public static int SETTING_TEXT_WRAP_MODE = 0;

	public static String SETTING_RIBBON_BACKGROUND_IMAGE = null;
	public static boolean SETTING_STICKY_HEADER = false;
	public static boolean SETTING_STICKY_WHAT = false;
	public static boolean SETTING_STICKY_WHERE = false;
	public static int SETTING_STICKY_SEARCH_POSITION = 0;
	public static boolean SETTING_STICKY_RIBBON_BAR = false;
	public static boolean SETTING_ENABLE_USER_RIBBON = false;
	public static float SETTING_RIBBON_TEXT_FONT_RATIO = 1.f;
	public static int SETTING_RIBBON_TEXT_OVERFLOW = 2;
	public static int SETTING_RIBBON_TEXT_LINES = 2;
	public static double SETTING_RIBBON_CELL_MARGIN = 1.0;

	public static String SETTING_ABOUT_TEXT = null;
	public static String SETTING_CONTACT_TEXT = null;
	public static String SETTING_CONTACT_EMAIL = null;
	public static String SETTING_TERMS_AND_CONDITIONS = null;
	public static String SETTING_PRIVACY_POLICY = null;
	public static String SETTING_PRIVACY_POLICY_TEXT = null;
	public static String SETTING_GDPR_PRIVACY_ALERT = null;
	public static String SETTING_NEWS_TITLE = "Local News";
	public static String SETTING_MOVIE_TITLE = "Movie Times";
	public static String SETTING_FLIGHT_TITLE = "Flight Status";

	public static int mShowBannerPosition = 0;
	public static int mShowBannerAnimationOption = 0;
	public static boolean mShowTopBannerHorizontalOrVertical = false;
	public static int mHomeBannerNumber = 0;
	public static int mHomeBannerPosition = 0;
	public static int mHomeBannerAnimationOption = 0;
	public static int mHomeBannerLoopAnimationOption = 0;
	public static boolean mHideBannerCloseButton = false;
	public static boolean mHomebannerLoopContinuous = false;
	public static boolean mStickyHeadbanners = false;

	public static boolean SETTING_ENABLE_MOVIE = false;
	public static boolean SETTING_ENABLE_WEATHER = false;
	public static boolean SETTING_ENABLE_NEWS = false;
	public static boolean SETTING_ENABLE_FLIGHT = false;
	public static int FLIGHT_AIRPORT_RADIUS_MILES = 50;
	public static int AIRPORT_SEARCH_RADIUS_MILES = 50;
	public static String SETTING_DEFAULT_AIRPORT_CODE = "";
	public static String SETTING_DEFAULT_AIRPORT_NAME = "";
	public static String FLIGHT_APP_ID = "";
	public static String FLIGHT_APP_KEY = "";

	/** Splash branding time in ms; also the timeout of the settings download. */
	public static int SETTING_SPLASH_BRAND_TIME = 3000;
	public static long SPLASH_DELAY_SPAN_MILLS = 4000;
	/**
	 * Connect and read timeout of each HTTP request made in this class: the weather, ratings and
	 * event log requests.
	 */
	public static int SETTING_HTTP_TIME_OUT_IN_MILLISECONDS = 30000;
	public static int SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS = 5000;

	/** 0 main screen, 1 login, below 0 login once, 2 login after an interval, 3 every Nth start. */
	public static int SETTING_LOGIN_OPTION = 0;
	/** Milliseconds for login option 2, number of starts for option 3. */
	public static long SETTING_LOGIN_INTERVAL = 1;
	/** Time of the last login prompt (option 2) or start count (option 3); below 0 before any. */
	public static long SETTING_LOGIN_TIMSTAMP_OR_NUMBERS = -1;

	public static int SETTING_BANNER_LISTVIEW_POSITION = 0;
	public static int SETTING_BANNER_LISTVIEW_TYPE = 0;
	/**
	 * retrievePopupAds also passes this value to IxsaTro.
	 */
	public static int SETTING_BANNER_MAPVIEW_POSITION = 0;
	public static int SETTING_BANNER_MAPVIEW_TYPE = 0;
	public static int SETTING_BANNER_NEWS_POSITION = 0;
	public static int SETTING_BANNER_NEWS_TYPE = 0;
	public static int SETTING_BANNER_MOVIE_POSITION = 0;
	public static int SETTING_BANNER_MOVIE_TYPE = 0;
	public static int SETTING_BANNER_FLIGHT_POSITION = 0;
	public static int SETTING_BANNER_FLIGHT_TYPE = 0;
	public static int SETTING_BANNER_NUMBERS_WITH_SEARCH = 1;
	public static boolean SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS = false;
	/** Seconds a popup banner stays up. */
	public static int SETTING_BANNER_DISPLAY_TIME_LIMIT = 10;
	public static int SETTING_RSS_FEED_LIMIT = 0;

	public static boolean SETTING_DISABLE_DEAL = false;
	public static boolean SETTING_DISABLE_AROUNDME = false;
	/**
	 * Saved as raw long bits through putDouble, so the coordinates come back exactly.
	 */
	public static double SETTING_CENTERCOORDINATE_LATITUDE = 0;
	public static double SETTING_CENTERCOORDINATE_LONGITUDE = 0;
	public static boolean SETTING_ALLOW_SKIP = false;
	public static boolean SETTING_SOCIAL_LOGIN = true;
	public static boolean SETTING_DISPLAY_DISCLOSURE = true;

	public static String SETTING_TAGLINE = null;
	public static String SETTING_TAGLINE_TITLE = null;
	public static String SETTING_TAGLINE_TITLE_COLOR = null;
	public static String SETTING_WHAT_PLACE_HOLDER_TEXT = null;
	public static String SETTING_WHERE_PLACE_HOLDER_TEXT = null;
	public static boolean SETTING_HIDE_WHERE_BOX = false;
	public static boolean SETTING_REPLACE_LOGO_WITH_IMAGE_THUM = false;
	public static boolean SETTING_DISABLE_VOICE = false;
	public static boolean SETTING_DISABLE_HINTS = false;
	public static boolean mShowRateReviews = true;
	public static boolean mAllowAnonymousReview = false;

	public static boolean SETTING_CALL_ENABLE_INTERNATIONAL = false;
	public static boolean SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE = false;
	public static String SETTING_CALL_COUNTRY_CODE = null;
	public static String SETTING_CALL_INTERNATIONAL_PREFIX = null;
	public static boolean SETTING_ENABLE_NEARBY_CITIES = false;

	/** Miles from home below which the slower deal polling applies. */
	public static double dealsdistanceminthreshold = .5;
	/** Kilometers. */
	public static double dealssearchradius = 5.;
	/** Meters per second. */
	public static double dealsspeedmaxthreshold = 10.;
	/** Minutes between deal checks away from home. */
	public static int dealspollingmindelay = 10;
	/** Minutes between deal checks near home. */
	public static int dealspollingmaxdelay = 30;
	/** Minutes a seen deal is not fetched again. */
	public static int dealrefreshfrequency = 60;
	public static double gpsdistance = 100;
	/** Milliseconds between background location fixes. */
	public static long gpspollingfrequency = 60000;
	/** Milliseconds between location polls on the splash screen. */
	public static long gpspollingfrequencylocation = 180000;
	public static long locationsearchmaxduration = 30000;
	public static long locationagingduration = 180000;
	public static String timeofdaydealrefresh = null;
	/** Miles. */
	public static double aroundmesearchradius = 10.;
	/** Kilometers. */
	public static double mapviewzoomdistance = 10.;
	/** Meters; coarser background fixes are dropped. */
	public static float locationMaxCoarseAccuracy = 500.f;

	public static String SETTING_BACKGROUND_COLOR = null;
	public static String SETTING_TEXT_COLOR = null;
	public static String SETTING_ProgressIndicatorColor = null;
	public static double SETTING_VerticalStartupOffset = 0;
	public static boolean SETTING_HIDE_START_MESSAGE = true;
	/**
	 * Also picks the weather unit that retrieveHomeWeather asks for: "f" when true, "c" otherwise.
	 */
	public static boolean mShowDistanceMile = true;
	/** Factor from miles to the shown unit: 1 for miles, 1.609344 for kilometers. */
	public static double mLengthFactor = 1.;

	public static String SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY = null;
	public static String SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS = null;
	public static String SETTING_BOOTTRAP_COLOR_BRAND_INFO = null;
	public static String SETTING_BOOTTRAP_COLOR_BRAND_WARNING = null;
	public static String SETTING_BOOTTRAP_COLOR_BRAND_DANGER = null;
	public static String SETTING_BOOTTRAP_COLOR_GLOBAL_LINK = null;
	public static String SETTING_BOOTTRAP_COLOR_GRAY = null;
	public static String SETTING_BOOTTRAP_COLOR_GRAY_DARK = null;
	public static String SETTING_BOOTTRAP_COLOR_GRAY_DARKER = null;
	public static String SETTING_BOOTTRAP_COLOR_GRAY_LIGHT = null;
	public static String SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER = null;

	/** "1" grid, "2" wheel, "3" ribbon. */
	public static String SETTING_SHORTCUT_DISPLAY_MODE = null;
	public static boolean SETTING_ENABLE_USER_DISPLAY = true;
	public static boolean SETTING_ENABLE_NAVIGATION_BUTTON = true;
	public static String SETTING_HEADER_BG_COLOR = null;
	public static String SETTING_HEADER_BG_IMAGE = null;
	public static String SETTING_HOME_BG_IMAGE = null;
	public static String SETTING_SPLASH_SCREEN_COLOR = null;
	public static String SETTING_COMPANY_IMAGE = null;
	public static String SETTING_SPLASHING_PORTRAIT_IMAGE = null;
	public static String SETTING_SPLASHING_LANDSCAPE_IMAGE = null;
	public static String SETTING_SPLASH_ABOUT_TEXT = null;
	public static String SETTING_APP_ITUNES_LINK = null;
	public static String SETTING_SPLASH_ClOSE_IMAGE_URL = null;
	public static boolean SETTING_IS_EXIT_APP = true;
	public static String SETTING_POPUP_BG = null;

	/**
	 * onCreate fills this with the built-in categories when it is still empty at that point.
	 */
	public static ShortcutItemList mSettingShortcutList = new ShortcutItemList();
	public static ShortcutItemList mSettingRibbonShortcutList = new ShortcutItemList();

	// ---------------------------------------------------------------------------------------
	// Display options of this app
	// ---------------------------------------------------------------------------------------

	public static boolean mShowIconInList = true;
	public static boolean mAlignIconSpaceBefore = false;
	public static boolean mShowDrivingCarInListView = true;
	public static boolean mIncludeFirstLineDescriptionInList = false;
	public static boolean mShowHomeButtonInListView = false;
	public static boolean mShowSortMenuOption = true;
	public static boolean mBannerImageScaleToFit = true;
	public static boolean mShowFirstADOnTopOfProfileText = false;
	public static boolean mShowGoogleDirectionInside = false;
	public static boolean mShowPopupBannerOnListpage = true;
	public static boolean mShowPopupBannerOnProfilepage = true;
	public static boolean mShowCoveredDirectoryFeature = false;
	/** 1 sends residential searches to the white pages. */
	public static int mShowYellowWhiteOption = 0;
	public static boolean SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = true;
	public static boolean OPEN_MOVIE_IN_EXTERNAL_BROWSER = false;
	public static boolean PLAY_YOUTUBE_IN_WEBVIEW = false;
	public static boolean isDebugByDeveloper = false;
	public static boolean ENABLE_DEBUG_LOG_FILE = false;

	// ---------------------------------------------------------------------------------------
	// Search state
	// ---------------------------------------------------------------------------------------

	public static String mSearchKeyword = "";
	/** 0 business, 1 residential / white pages, 2 government. */
	public static int mPageSearchOptionType = 0;
	/** 0 relevance, 1 distance, 2 name; the app module sets mDefaultSortOptionIndex. */
	public static int mSortOptionIndex = 0;
	/**
	 * loadUserState uses this as the fallback for mSortOptionIndex when no sort was saved, so the
	 * app module has to assign it before super.onCreate().
	 */
	public static int mDefaultSortOptionIndex = 0;
	/** 0 list, 1 map. */
	public static int mImprintViewModeType = 0;
	/**
	 * searchImprintBanner sets this before it starts the results screen.
	 */
	public static boolean mRefreshSearch = false;

	/**
	 * Place name that CreateImprintCategoryListURL sends URL-encoded as "pa". searchImprintBanner
	 * replaces it with a banner's city.
	 */
	public static String mSearchHomeLocationString = "";
	/**
	 * Microdegrees: 18.0179 degrees is stored as 18017900. Searches use these unless
	 * mIsSearchLocationFixed is set.
	 */
	public static int mSearchHomeLocationLatitudeE6 = 0;
	public static int mSearchHomeLocationLongitudeE6 = 0;
	public static boolean mSearchCityHasWhitePages = false;
	/**
	 * When set, CreateImprintCategoryListURL uses the home coordinates instead of the search
	 * coordinates. It is stored with the CMS settings, not with the user state.
	 */
	public static boolean mIsSearchLocationFixed = false;
	public static boolean mHasEverGotSearchHomeLocationSince = false;
	public static boolean mNeedToAssignGeoSearchLocationHome = true;
	/**
	 * When not empty, CreateImprintCategoryListURL searches this book with "b=" instead of the
	 * place name with "pa=".
	 */
	public static String mSearchBookID = null;
	public static String mSearchBookCity = null;
	public static boolean mHasSearchCityList = false;
	/**
	 * Saved by saveSearchLocation together with the place name and coordinates.
	 */
	public static int SEARCH_CITY_INDEX = 0;
	public static ArrayList<String> SEARCH_LOCATION_DISPLAY = new ArrayList<String>();
	public static ArrayList<GeoLocation> SEARCH_GEOLOCATION_LIST = new ArrayList<GeoLocation>();
	public static boolean Is_Search_City_In_Network = false;
	public static CityDirectoryList mSearchCityDirectoryList = null;
	public static String mCountryIncluded = null;

	public static SearchHistoryList mImprintSearchHistoryList = new SearchHistoryList();

	// ---------------------------------------------------------------------------------------
	// Location state
	// ---------------------------------------------------------------------------------------

	public static Location mCurrentDefaultBestLocation = null;
	/**
	 * Home coordinates in microdegrees. retrievePopupAds uses them when no best fix exists, and
	 * one-app searches always use them.
	 */
	public static int mDefaultHomeLocationLatitudeE6 = 0;
	public static int mDefaultHomeLocationLongitudeE6 = 0;
	/**
	 * Saved by setCurrentHomeLocation2 together with mDefaultStreetLocationString.
	 */
	public static String mDefaultHomeLocationString = "";
	public static String mDefaultStreetLocationString = null;
	public static boolean mHasShownNoLocationAlert = false;
	public static boolean mLocationLooped = false;
	public static boolean mProfileNeedLocationLooped = false;
	public static boolean mNeedToStartGPS = false;
	public static boolean mRetriveHomeLovcationBefore = false;

	// ---------------------------------------------------------------------------------------
	// User, favorites and deals
	// ---------------------------------------------------------------------------------------

	public static GlobalLoginUser mLoginGlobalUser = new GlobalLoginUser();
	/**
	 * setGlobalUser clears this on every call, including sign-out.
	 */
	public static boolean LOGIN_USER_HAS_GOT_FAVORITES = false;
	public static boolean mRememberMeStep = false;
	/** Owner sign-ins by business name + phone (letters and digits only). */
	public static HashMap<String, Boolean> mOwnerClientLogins = new HashMap<String, Boolean>();
	/**
	 * loadUserState replaces this whole list when a saved list parses. saveFavoriteList writes
	 * whatever list it is given, not necessarily this field.
	 */
	public static FavoritesList mFavoriteList = new FavoritesList();
	public static FavoriteImprintCouponList mFavoriteImprintCouponList = new FavoriteImprintCouponList();

	/**
	 * Saved by setDealNotification. When true, onCreate starts the background location service
	 * again.
	 */
	public static boolean mHasNotificationPermission = false;
	public static boolean mShowNotificationView = true;
	public static boolean mDealNotificationClicked = false;
	public static int dealNotificationLastTimeStamp = 0;
	public static long NOTIFICATION_LAST_DATE = 0;
	public static int NOTIFICATION_LAST_ID = 0;
	public static boolean REFRESH_REDEEM_DEAL = false;

	// ---------------------------------------------------------------------------------------
	// Hints, flights, weather and screen flags
	// ---------------------------------------------------------------------------------------

	public static boolean mHintOnProfilePage = false;
	public static boolean mHintOnSearchResultPage = false;
	public static boolean mHintOnFlightTimePage = false;

	public static String APP_SELECTED_AIRPORT_CODE = "";
	public static String APP_SELECTED_AIRPORT_NAME = "";
	public static ArrayList<Flight_Status> mArrivalFlightStatus = new ArrayList<Flight_Status>();
	public static ArrayList<Flight_Status> mDestinationFlightStatus = new ArrayList<Flight_Status>();
	public static long mFlightStatusRetrivealTimeStamp = 0;
	public static boolean mFlightStatusRetrivingInProcess = false;

	/**
	 * Null until a weather request started by setCurrentHomeLocation2 succeeds. It is assigned
	 * from that worker thread.
	 */
	public static WeatherItem HOME_WEATHER_ITEM = null;

	/**
	 * Only declared here. Nothing in this class stores it, so it starts false on each process
	 * start.
	 */
	public static boolean hasShownGDPROnce = false;
	public static boolean needToRestoreHomeScreen = false;
	public static boolean APPLICATION_FORCE_CLOSE = false;
	public static boolean needToShowReviewSucessAlert = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before GetSettings and loadUserState below, because getAppPreferences
		// returns null until it is.
		mAppContext = getApplicationContext();
		// Stays at 1 if the metrics report 1. For example, a 3.0 density means 46 dp of
		// App_Logo_Height is 138 pixels.
		mScreenDensity = getResources().getDisplayMetrics().density;

		// The fonts load one after another. If the second load fails, the regular font already
		// loaded stays set and the bold and italic slots keep their platform faces.
		try {
			mOpenSanstf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
			mOpenSansBoldtf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
			mOpenSansItalictf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");
		} catch (Exception ex) {
			// The platform faces assigned above stay in use.
			Log.e(TAG, "fonts: " + ex.toString());
		}

		// Downloads to be shared go here; they are removed when the screens using them close.
		File dir = new File(getFilesDir(), "shared");
		// mkdirs returns false when the directory already exists. The result is not needed,
		// because the path is recorded either way.
		dir.mkdirs();
		// Absolute path, so callers can build file paths by joining on "/".
		mFilePhysicalDir = dir.getAbsolutePath();

		// Both reads use the same file, and loadUserState runs second. LSSearchKeyword is read
		// only there, so the keyword it finds is the one that stays.
		GetSettings();
		// Neither read fills mSettingShortcutList, so after a restart the fallback below decides
		// the home shortcuts unless the app module filled the list first.
		loadUserState();

		// Until a settings download brings shortcuts, the home screen shows the built-in
		// categories, which the app module assigns before calling this method. As in the
		// splash screen's fallback, category k uses icon k*2+1 and focused icon k*2.
		if (mSettingShortcutList.size() == 0 && mCategories != null && mCategoryImageIcons != null) {
			// The bound k*2+1 < length stops at the last category that has both of its icons. With
			// 3 categories and 5 icons, k runs 0 and 1 only, so the third category gets no
			// shortcut.
			for (int k = 0; k < mCategories.length && k * 2 + 1 < mCategoryImageIcons.length; k++) {
				mSettingShortcutList.add(new ShortcutItem(mCategories[k], mCategories[k],
						null, null, null, 1, false, true, 0, 0,
						mCategoryImageIcons[k * 2 + 1], mCategoryImageIcons[k * 2]));
			}
		}

		// The default logo and splash image of the start location are the app's own.
		if (!GLOBAL_DEFAULT_HEADERL_LOGOS.containsKey(START_SEARCH_LOCATION)) {
			// Added only when absent, so a logo the app module mapped earlier wins. The key is
			// START_SEARCH_LOCATION as loadUserState just read it, which may differ from the value
			// the app module assigned.
			GLOBAL_DEFAULT_HEADERL_LOGOS.put(START_SEARCH_LOCATION, R.drawable.logo);
		}
		if (!GLOBAL_DEFAULT_SPLASHIMAGES.containsKey(START_SEARCH_LOCATION)) {
			// Same rule for the splash image: an entry that already exists for this key is left
			// alone.
			GLOBAL_DEFAULT_SPLASHIMAGES.put(START_SEARCH_LOCATION, R.drawable.intro);
		}

		// Deal notifications that were switched on keep running after a restart.
		if (mHasNotificationPermission) {
			// Runs on each process start while the saved permission flag is true. A start the
			// system refuses is logged inside sendLocationServiceAction and does not stop
			// onCreate.
			sendLocationServiceAction(BackgroundLocationService.STARTFOREGROUND_ACTION);
		}
	}

	/**
	 * The application context, set in onCreate.
	 */
	public static Context getAppContext() {
		// Null before onCreate. Callers that keep the result must not read it earlier.
		return mAppContext;
	}

	/**
	 * Returns the tracker, creating it on first use from PROPERTY_ID.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method is synchronized, so two threads asking at the same time do not both build a
		// tracker for one name.
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// The tracking id is read at first use only, so a later change to PROPERTY_ID does not
			// reach a tracker already cached.
			Tracker t = analytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	// ---------------------------------------------------------------------------------------
	// Preferences
	// ---------------------------------------------------------------------------------------

	private static SharedPreferences getAppPreferences() {
		// Each caller treats null as "skip this read or write". Nothing is remembered to be
		// written later.
		if (mAppContext == null) {
			return null;
		}
		// MODE_PRIVATE keeps the file readable by this app only. The same instance is returned for
		// the same name, so every method works on one in-memory copy.
		return mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The value is stored as the 64 bits of its IEEE 754 form in a long. For example, 1.0 is
	 * stored as 4607182418800017408 (0x3FF0000000000000) and read back exactly, which putFloat
	 * would not do for a value such as 0.1.
	 */
	private static void putDouble(SharedPreferences.Editor editor, String key, double value) {
		editor.putLong(key, Double.doubleToRawLongBits(value));
	}

	/**
	 * The key check comes first, so a missing key returns defValue itself and is never decoded.
	 */
	private static double getDouble(SharedPreferences prefs, String key, double defValue) {
		if (!prefs.contains(key)) {
			return defValue;
		}
		// Reverses putDouble bit for bit, so negative zero and NaN come back unchanged as well.
		return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defValue)));
	}

	/**
	 * Writes the CMS settings fields, as the splash screen's settings download left them, so they
	 * survive a restart. The search keyword is written too, since the download may clear it.
	 */
	public static void storeSettings() {
		// Before onCreate this returns without writing. The settings just downloaded then live
		// only in memory until the next successful call.
		SharedPreferences prefs = getAppPreferences();
		if (prefs == null) {
			return;
		}
		// All the puts go into one editor and are written together by the commit at the end.
		SharedPreferences.Editor e = prefs.edit();
		// The timestamp is stored with the settings it came with, so after a restart both are read
		// back as one pair.
		e.putLong("LSSettingLastTimeStamp", SETTING_LAST_TIME_STAMP);
		e.putString("LSSettingImagePath", SETTING_IMAGE_PATH);
		e.putInt("LSSettingNotificationDefaultView", SETTING_NOTIFICATION_DEFAULT_VIEW);
		e.putBoolean("LSOneAppSetting", ONE_APP_SETTING);
		e.putBoolean("LSSettingClearSearch", SETTING_CLEAR_SERACH);
		// The same key that saveSearchKeyword writes and loadUserState reads. GetSettings does not
		// read it.
		e.putString("LSSearchKeyword", mSearchKeyword);
		e.putInt("LSPageSize", MY_PAGE_SIZE);

		// These double fields go through putDouble. GetSettings reads the same keys with
		// getDouble, so the write and read sides must stay paired key by key.
		putDouble(e, "LSGridIconRatio", SETTING_GRID_ICON_DISPLAY_RATIO);
		putDouble(e, "LSWheelIconRatio", SETTING_WHEEL_ICON_DISPLAY_RATIO);
		putDouble(e, "LSRibbonIconRatio", SETTING_RIBBON_ICON_DISPLAY_RATIO);

		// putString with a null value removes the key. GetSettings then finds nothing and keeps
		// the field's current value.
		e.putString("LSGridBackgroundImage", SETTING_GRID_BACKGROUND_IMAGE);
		e.putInt("LSGridColumns", SETTING_GRID_COLUMS);
		e.putBoolean("LSGridLoadBackground", SETTING_GRID_LOAD_BG);
		e.putBoolean("LSEnableUserGrid", SETTING_ENABLE_USER_GRID);
		// The font ratios are float fields and use putFloat and getFloat directly. Only the double
		// fields take the long-bits path.
		e.putFloat("LSGridTextFontRatio", SETTING_GRID_TEXT_FONT_RATIO);
		e.putInt("LSGridTextOverflow", SETTING_GRID_TEXT_OVERFLOW);
		e.putInt("LSGridTextLines", SETTING_GRID_TEXT_LINES);

		e.putString("LSWheelBackgroundImage", SETTING_WHEEL_BACKGROUND_IMAGE);
		e.putString("LSWheelWholeBackgroundImage", SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE);
		e.putBoolean("LSWheelAutoSearch", SETTING_WHEEL_AUTO_SEARCH_ON_SELECT);
		e.putBoolean("LSEnableUserWheel", SETTING_ENABLE_USER_WHEEL);
		e.putFloat("LSWheelTextFontRatio", SETTING_WHEEL_TEXT_FONT_RATIO);
		e.putInt("LSWheelTextOverflow", SETTING_WHEEL_TEXT_OVERFLOW);
		e.putInt("LSWheelTextLines", SETTING_WHEEL_TEXT_LINES);
		// Colours are kept as the strings the settings gave, with no parsing here. A null colour
		// removes its key.
		e.putString("LSWheelTextColor", SETTING_WHEEL_TEXT_COLOR);
		e.putString("LSWheelTextFocusColor", SETTING_WHEEL_TEXT_FOCUS_COLOR);

		e.putString("LSRibbonBackgroundImage", SETTING_RIBBON_BACKGROUND_IMAGE);
		e.putBoolean("LSStickyHeader", SETTING_STICKY_HEADER);
		e.putBoolean("LSStickyWhat", SETTING_STICKY_WHAT);
		e.putBoolean("LSStickyWhere", SETTING_STICKY_WHERE);
		// An int key here must be read with getInt in GetSettings. A type mismatch between the two
		// sides makes the read fail.
		e.putInt("LSStickySearchPosition", SETTING_STICKY_SEARCH_POSITION);
		e.putBoolean("LSStickyRibbonBar", SETTING_STICKY_RIBBON_BAR);
		e.putBoolean("LSEnableUserRibbon", SETTING_ENABLE_USER_RIBBON);
		e.putFloat("LSRibbonTextFontRatio", SETTING_RIBBON_TEXT_FONT_RATIO);
		e.putInt("LSRibbonTextOverflow", SETTING_RIBBON_TEXT_OVERFLOW);
		e.putInt("LSRibbonTextLines", SETTING_RIBBON_TEXT_LINES);
		putDouble(e, "LSRibbonCellMargin", SETTING_RIBBON_CELL_MARGIN);

		// Long texts such as the about and privacy texts are stored whole, each under its own key.
		e.putString("LSAboutText", SETTING_ABOUT_TEXT);
		e.putString("LSContactText", SETTING_CONTACT_TEXT);
		e.putString("LSContactEmail", SETTING_CONTACT_EMAIL);
		e.putString("LSTermsAndConditions", SETTING_TERMS_AND_CONDITIONS);
		e.putString("LSPrivacyPolicy", SETTING_PRIVACY_POLICY);
		e.putString("LSPrivacyPolicyText", SETTING_PRIVACY_POLICY_TEXT);
		e.putString("LSGdprPrivacyAlert", SETTING_GDPR_PRIVACY_ALERT);
		// Of the feature titles, only the news title is written here.
		e.putString("LSNewsTitle", SETTING_NEWS_TITLE);

		// Banner layout values from the settings. GetSettings reads every one of them back under
		// the same keys.
		e.putInt("LSBannerPosition", mShowBannerPosition);
		e.putInt("LSBannerAnimationOption", mShowBannerAnimationOption);
		e.putBoolean("LSTopBannerHorizontalOrVertical", mShowTopBannerHorizontalOrVertical);
		e.putInt("LSHomeBannerNumber", mHomeBannerNumber);
		e.putInt("LSHomeBannerPosition", mHomeBannerPosition);
		e.putInt("LSHomeBannerAnimationOption", mHomeBannerAnimationOption);
		e.putInt("LSHomeBannerLoopAnimationOption", mHomeBannerLoopAnimationOption);
		e.putBoolean("LSHideBannerCloseButton", mHideBannerCloseButton);
		e.putBoolean("LSHomeBannerLoopContinuous", mHomebannerLoopContinuous);
		e.putBoolean("LSStickyHeadBanners", mStickyHeadbanners);

		// SETTING_ENABLE_WEATHER here, together with SETTING_DISABLE_DEAL and
		// SETTING_DISABLE_AROUNDME below, decides which rows modifyDrawermenuItems keeps. Storing
		// them lets a rebuild after a restart give the same drawer.
		e.putBoolean("LSEnableMovie", SETTING_ENABLE_MOVIE);
		e.putBoolean("LSEnableWeather", SETTING_ENABLE_WEATHER);
		e.putBoolean("LSEnableNews", SETTING_ENABLE_NEWS);
		e.putBoolean("LSEnableFlight", SETTING_ENABLE_FLIGHT);
		e.putInt("LSFlightAirportRadius", FLIGHT_AIRPORT_RADIUS_MILES);
		e.putInt("LSAirportSearchRadius", AIRPORT_SEARCH_RADIUS_MILES);
		e.putString("LSDefaultAirportCode", SETTING_DEFAULT_AIRPORT_CODE);
		e.putString("LSDefaultAirportName", SETTING_DEFAULT_AIRPORT_NAME);
		// Stored under LSFlightAppId and LSFlightAppKey as plain strings in the private file.
		e.putString("LSFlightAppId", FLIGHT_APP_ID);
		e.putString("LSFlightAppKey", FLIGHT_APP_KEY);

		// Splash timings are stored so the next start can use the downloaded values before a new
		// download finishes.
		e.putInt("LSSplashBrandTime", SETTING_SPLASH_BRAND_TIME);
		e.putLong("LSSplashDelaySpan", SPLASH_DELAY_SPAN_MILLS);
		e.putInt("LSHttpTimeOut", SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		e.putInt("LSLocationServiceTimeOut", SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS);

		// The prompt counter LSLoginTimeStampOrNumbers is not part of the settings.
		// setLoginInterval writes it and loadUserState reads it. LSLoginInterval is written both
		// here and by setLoginInterval.
		e.putInt("LSLoginOption", SETTING_LOGIN_OPTION);
		e.putLong("LSLoginInterval", SETTING_LOGIN_INTERVAL);
		// setDealNotification also writes this key. GetSettings reads it back, and loadUserState
		// does not.
		e.putBoolean("LSShowNotificationView", mShowNotificationView);

		e.putInt("LSBannerListViewPosition", SETTING_BANNER_LISTVIEW_POSITION);
		e.putInt("LSBannerListViewType", SETTING_BANNER_LISTVIEW_TYPE);
		e.putInt("LSBannerMapViewPosition", SETTING_BANNER_MAPVIEW_POSITION);
		e.putInt("LSBannerMapViewType", SETTING_BANNER_MAPVIEW_TYPE);
		e.putInt("LSBannerNewsPosition", SETTING_BANNER_NEWS_POSITION);
		e.putInt("LSBannerNewsType", SETTING_BANNER_NEWS_TYPE);
		e.putInt("LSBannerMoviePosition", SETTING_BANNER_MOVIE_POSITION);
		e.putInt("LSBannerMovieType", SETTING_BANNER_MOVIE_TYPE);
		e.putInt("LSBannerFlightPosition", SETTING_BANNER_FLIGHT_POSITION);
		e.putInt("LSBannerFlightType", SETTING_BANNER_FLIGHT_TYPE);
		// The number of banners shown with a search, stored as an int.
		e.putInt("LSBannerNumbersWithSearch", SETTING_BANNER_NUMBERS_WITH_SEARCH);
		e.putBoolean("LSMergeBanners", SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS);
		e.putInt("LSBannerDisplayTimeLimit", SETTING_BANNER_DISPLAY_TIME_LIMIT);
		e.putInt("LSRssFeedLimit", SETTING_RSS_FEED_LIMIT);

		// The deal and Around Me switches also decide whether modifyDrawermenuItems keeps or adds
		// the "Deals", "Notifications:" and "Around Me" rows.
		e.putBoolean("LSDisableDeal", SETTING_DISABLE_DEAL);
		e.putBoolean("LSDisableAroundMe", SETTING_DISABLE_AROUNDME);
		// Latitude and longitude are doubles, so they take the putDouble path.
		putDouble(e, "LSCenterLatitude", SETTING_CENTERCOORDINATE_LATITUDE);
		putDouble(e, "LSCenterLongitude", SETTING_CENTERCOORDINATE_LONGITUDE);
		e.putBoolean("LSAllowSkip", SETTING_ALLOW_SKIP);
		e.putBoolean("LSSocialLogin", SETTING_SOCIAL_LOGIN);
		e.putBoolean("LSDisplayDisclosure", SETTING_DISPLAY_DISCLOSURE);

		e.putString("LSTagline", SETTING_TAGLINE);
		e.putString("LSTaglineTitle", SETTING_TAGLINE_TITLE);
		e.putString("LSTaglineTitleColor", SETTING_TAGLINE_TITLE_COLOR);
		e.putString("LSWhatPlaceHolder", SETTING_WHAT_PLACE_HOLDER_TEXT);
		e.putString("LSWherePlaceHolder", SETTING_WHERE_PLACE_HOLDER_TEXT);
		e.putBoolean("LSHideWhereBox", SETTING_HIDE_WHERE_BOX);
		// A search field stored with the CMS settings. It decides which coordinates
		// CreateImprintCategoryListURL sends.
		e.putBoolean("LSSearchLocationFixed", mIsSearchLocationFixed);
		e.putBoolean("LSReplaceLogoWithImage", SETTING_REPLACE_LOGO_WITH_IMAGE_THUM);
		e.putBoolean("LSDisableVoice", SETTING_DISABLE_VOICE);
		e.putBoolean("LSShowRateReviews", mShowRateReviews);
		e.putBoolean("LSAllowAnonymousReview", mAllowAnonymousReview);
		e.putBoolean("LSDisableHints", SETTING_DISABLE_HINTS);

		e.putBoolean("LSCallEnableInternational", SETTING_CALL_ENABLE_INTERNATIONAL);
		e.putBoolean("LSLocalCallRemoveCountryCode", SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE);
		e.putString("LSCallCountryCode", SETTING_CALL_COUNTRY_CODE);
		e.putString("LSCallInternationalPrefix", SETTING_CALL_INTERNATIONAL_PREFIX);
		e.putBoolean("LSEnableNearbyCities", SETTING_ENABLE_NEARBY_CITIES);

		// dealssearchradius is also read by retrievePopupAds when it builds its ads request.
		putDouble(e, "LSDealsDistanceMinThreshold", dealsdistanceminthreshold);
		putDouble(e, "LSDealsSearchRadius", dealssearchradius);
		putDouble(e, "LSDealsSpeedMaxThreshold", dealsspeedmaxthreshold);
		e.putInt("LSDealsPollingMinDelay", dealspollingmindelay);
		e.putInt("LSDealsPollingMaxDelay", dealspollingmaxdelay);
		e.putInt("LSDealRefreshFrequency", dealrefreshfrequency);
		// The two GPS polling values are also written on their own by setGPSPollingfrequency and
		// setGPSPollingLocationfrequency, under the same keys.
		putDouble(e, "LSGpsDistance", gpsdistance);
		e.putLong("LSGpsPollingFrequency", gpspollingfrequency);
		e.putLong("LSGpsPollingFrequencyLocation", gpspollingfrequencylocation);
		e.putLong("LSLocationSearchMaxDuration", locationsearchmaxduration);
		e.putLong("LSLocationAgingDuration", locationagingduration);
		e.putString("LSTimeOfDayDealRefresh", timeofdaydealrefresh);
		// Radius and zoom distance are doubles and are read back through getDouble.
		putDouble(e, "LSAroundMeSearchRadius", aroundmesearchradius);
		putDouble(e, "LSMapViewZoomDistance", mapviewzoomdistance);

		e.putString("LSBackgroundColor", SETTING_BACKGROUND_COLOR);
		e.putString("LSTextColor", SETTING_TEXT_COLOR);
		e.putString("LSProgressIndicatorColor", SETTING_ProgressIndicatorColor);
		putDouble(e, "LSVerticalStartupOffset", SETTING_VerticalStartupOffset);
		e.putBoolean("LSHideStartMessage", SETTING_HIDE_START_MESSAGE);
		// mShowDistanceMile and mLengthFactor are stored side by side, so the unit flag and its
		// factor come back as a pair.
		e.putBoolean("LSShowDistanceMile", mShowDistanceMile);
		putDouble(e, "LSLengthFactor", mLengthFactor);

		// Brand colour strings, each under its own key. A null colour removes its key, as with
		// every putString here.
		e.putString("LSBrandPrimary", SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY);
		e.putString("LSBrandSuccess", SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS);
		e.putString("LSBrandInfo", SETTING_BOOTTRAP_COLOR_BRAND_INFO);
		e.putString("LSBrandWarning", SETTING_BOOTTRAP_COLOR_BRAND_WARNING);
		e.putString("LSBrandDanger", SETTING_BOOTTRAP_COLOR_BRAND_DANGER);
		e.putString("LSLinkColor", SETTING_BOOTTRAP_COLOR_GLOBAL_LINK);
		e.putString("LSGray", SETTING_BOOTTRAP_COLOR_GRAY);
		e.putString("LSGrayDark", SETTING_BOOTTRAP_COLOR_GRAY_DARK);
		e.putString("LSGrayDarker", SETTING_BOOTTRAP_COLOR_GRAY_DARKER);
		e.putString("LSGrayLight", SETTING_BOOTTRAP_COLOR_GRAY_LIGHT);
		e.putString("LSGrayLighter", SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER);

		// setSetting_DisplayMode also writes this key when the user picks a layout. The later of
		// the two writes wins.
		e.putString("LSShortcutDisplayMode", SETTING_SHORTCUT_DISPLAY_MODE);
		e.putBoolean("LSEnableUserDisplay", SETTING_ENABLE_USER_DISPLAY);
		e.putBoolean("LSEnableNavigationButton", SETTING_ENABLE_NAVIGATION_BUTTON);
		e.putString("LSHeaderBgColor", SETTING_HEADER_BG_COLOR);
		e.putString("LSHeaderBgImage", SETTING_HEADER_BG_IMAGE);
		e.putString("LSHomeBgImage", SETTING_HOME_BG_IMAGE);
		e.putString("LSSplashScreenColor", SETTING_SPLASH_SCREEN_COLOR);
		e.putString("LSCompanyImage", SETTING_COMPANY_IMAGE);
		e.putString("LSSplashPortraitImage", SETTING_SPLASHING_PORTRAIT_IMAGE);
		e.putString("LSSplashLandscapeImage", SETTING_SPLASHING_LANDSCAPE_IMAGE);
		e.putString("LSSplashAboutText", SETTING_SPLASH_ABOUT_TEXT);
		e.putString("LSAppStoreLink", SETTING_APP_ITUNES_LINK);
		e.putString("LSSplashCloseImage", SETTING_SPLASH_ClOSE_IMAGE_URL);
		// Stored as a boolean under LSIsExitApp and read back with getBoolean.
		e.putBoolean("LSIsExitApp", SETTING_IS_EXIT_APP);
		e.putString("LSPopupBg", SETTING_POPUP_BG);
		// commit writes the file before returning, on the calling thread. The next start reads
		// whatever the last successful commit left.
		e.commit();
	}

	/**
	 * Reads back what storeSettings wrote. A setting that was never stored keeps its current
	 * value.
	 */
	public static void GetSettings() {
		// Before onCreate has stored the context, the fields keep the values they were given in
		// code.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// Each read passes the field's own value as the default. A key that was never stored, or
		// was removed by a null string, leaves the field as the app module set it.
		SETTING_LAST_TIME_STAMP = p.getLong("LSSettingLastTimeStamp", SETTING_LAST_TIME_STAMP);
		SETTING_IMAGE_PATH = p.getString("LSSettingImagePath", SETTING_IMAGE_PATH);
		SETTING_NOTIFICATION_DEFAULT_VIEW = p.getInt("LSSettingNotificationDefaultView", SETTING_NOTIFICATION_DEFAULT_VIEW);
		ONE_APP_SETTING = p.getBoolean("LSOneAppSetting", ONE_APP_SETTING);
		SETTING_CLEAR_SERACH = p.getBoolean("LSSettingClearSearch", SETTING_CLEAR_SERACH);
		// Read as an int, matching the putInt in storeSettings.
		MY_PAGE_SIZE = p.getInt("LSPageSize", MY_PAGE_SIZE);

		// getDouble decodes the long bits that storeSettings wrote for these three ratios.
		SETTING_GRID_ICON_DISPLAY_RATIO = getDouble(p, "LSGridIconRatio", SETTING_GRID_ICON_DISPLAY_RATIO);
		SETTING_WHEEL_ICON_DISPLAY_RATIO = getDouble(p, "LSWheelIconRatio", SETTING_WHEEL_ICON_DISPLAY_RATIO);
		SETTING_RIBBON_ICON_DISPLAY_RATIO = getDouble(p, "LSRibbonIconRatio", SETTING_RIBBON_ICON_DISPLAY_RATIO);

		SETTING_GRID_BACKGROUND_IMAGE = p.getString("LSGridBackgroundImage", SETTING_GRID_BACKGROUND_IMAGE);
		SETTING_GRID_COLUMS = p.getInt("LSGridColumns", SETTING_GRID_COLUMS);
		SETTING_GRID_LOAD_BG = p.getBoolean("LSGridLoadBackground", SETTING_GRID_LOAD_BG);
		SETTING_ENABLE_USER_GRID = p.getBoolean("LSEnableUserGrid", SETTING_ENABLE_USER_GRID);
		// Font ratios are read with getFloat, matching their putFloat in storeSettings.
		SETTING_GRID_TEXT_FONT_RATIO = p.getFloat("LSGridTextFontRatio", SETTING_GRID_TEXT_FONT_RATIO);
		SETTING_GRID_TEXT_OVERFLOW = p.getInt("LSGridTextOverflow", SETTING_GRID_TEXT_OVERFLOW);
		SETTING_GRID_TEXT_LINES = p.getInt("LSGridTextLines", SETTING_GRID_TEXT_LINES);

		SETTING_WHEEL_BACKGROUND_IMAGE = p.getString("LSWheelBackgroundImage", SETTING_WHEEL_BACKGROUND_IMAGE);
		SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE = p.getString("LSWheelWholeBackgroundImage", SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE);
		SETTING_WHEEL_AUTO_SEARCH_ON_SELECT = p.getBoolean("LSWheelAutoSearch", SETTING_WHEEL_AUTO_SEARCH_ON_SELECT);
		SETTING_ENABLE_USER_WHEEL = p.getBoolean("LSEnableUserWheel", SETTING_ENABLE_USER_WHEEL);
		SETTING_WHEEL_TEXT_FONT_RATIO = p.getFloat("LSWheelTextFontRatio", SETTING_WHEEL_TEXT_FONT_RATIO);
		SETTING_WHEEL_TEXT_OVERFLOW = p.getInt("LSWheelTextOverflow", SETTING_WHEEL_TEXT_OVERFLOW);
		SETTING_WHEEL_TEXT_LINES = p.getInt("LSWheelTextLines", SETTING_WHEEL_TEXT_LINES);
		// Colour strings come back as stored, or stay as they are in memory when their key was
		// removed.
		SETTING_WHEEL_TEXT_COLOR = p.getString("LSWheelTextColor", SETTING_WHEEL_TEXT_COLOR);
		SETTING_WHEEL_TEXT_FOCUS_COLOR = p.getString("LSWheelTextFocusColor", SETTING_WHEEL_TEXT_FOCUS_COLOR);

		SETTING_RIBBON_BACKGROUND_IMAGE = p.getString("LSRibbonBackgroundImage", SETTING_RIBBON_BACKGROUND_IMAGE);
		SETTING_STICKY_HEADER = p.getBoolean("LSStickyHeader", SETTING_STICKY_HEADER);
		SETTING_STICKY_WHAT = p.getBoolean("LSStickyWhat", SETTING_STICKY_WHAT);
		SETTING_STICKY_WHERE = p.getBoolean("LSStickyWhere", SETTING_STICKY_WHERE);
		SETTING_STICKY_SEARCH_POSITION = p.getInt("LSStickySearchPosition", SETTING_STICKY_SEARCH_POSITION);
		SETTING_STICKY_RIBBON_BAR = p.getBoolean("LSStickyRibbonBar", SETTING_STICKY_RIBBON_BAR);
		SETTING_ENABLE_USER_RIBBON = p.getBoolean("LSEnableUserRibbon", SETTING_ENABLE_USER_RIBBON);
		SETTING_RIBBON_TEXT_FONT_RATIO = p.getFloat("LSRibbonTextFontRatio", SETTING_RIBBON_TEXT_FONT_RATIO);
		SETTING_RIBBON_TEXT_OVERFLOW = p.getInt("LSRibbonTextOverflow", SETTING_RIBBON_TEXT_OVERFLOW);
		SETTING_RIBBON_TEXT_LINES = p.getInt("LSRibbonTextLines", SETTING_RIBBON_TEXT_LINES);
		SETTING_RIBBON_CELL_MARGIN = getDouble(p, "LSRibbonCellMargin", SETTING_RIBBON_CELL_MARGIN);

		// Long texts come back whole. A text that was null when stored keeps the field's in-memory
		// value instead.
		SETTING_ABOUT_TEXT = p.getString("LSAboutText", SETTING_ABOUT_TEXT);
		SETTING_CONTACT_TEXT = p.getString("LSContactText", SETTING_CONTACT_TEXT);
		SETTING_CONTACT_EMAIL = p.getString("LSContactEmail", SETTING_CONTACT_EMAIL);
		SETTING_TERMS_AND_CONDITIONS = p.getString("LSTermsAndConditions", SETTING_TERMS_AND_CONDITIONS);
		SETTING_PRIVACY_POLICY = p.getString("LSPrivacyPolicy", SETTING_PRIVACY_POLICY);
		SETTING_PRIVACY_POLICY_TEXT = p.getString("LSPrivacyPolicyText", SETTING_PRIVACY_POLICY_TEXT);
		SETTING_GDPR_PRIVACY_ALERT = p.getString("LSGdprPrivacyAlert", SETTING_GDPR_PRIVACY_ALERT);
		SETTING_NEWS_TITLE = p.getString("LSNewsTitle", SETTING_NEWS_TITLE);

		// Banner values are read with the same types they were written with.
		mShowBannerPosition = p.getInt("LSBannerPosition", mShowBannerPosition);
		mShowBannerAnimationOption = p.getInt("LSBannerAnimationOption", mShowBannerAnimationOption);
		mShowTopBannerHorizontalOrVertical = p.getBoolean("LSTopBannerHorizontalOrVertical", mShowTopBannerHorizontalOrVertical);
		mHomeBannerNumber = p.getInt("LSHomeBannerNumber", mHomeBannerNumber);
		mHomeBannerPosition = p.getInt("LSHomeBannerPosition", mHomeBannerPosition);
		mHomeBannerAnimationOption = p.getInt("LSHomeBannerAnimationOption", mHomeBannerAnimationOption);
		mHomeBannerLoopAnimationOption = p.getInt("LSHomeBannerLoopAnimationOption", mHomeBannerLoopAnimationOption);
		mHideBannerCloseButton = p.getBoolean("LSHideBannerCloseButton", mHideBannerCloseButton);
		mHomebannerLoopContinuous = p.getBoolean("LSHomeBannerLoopContinuous", mHomebannerLoopContinuous);
		mStickyHeadbanners = p.getBoolean("LSStickyHeadBanners", mStickyHeadbanners);

		// The feature switches read here feed modifyDrawermenuItems when the drawer is next
		// rebuilt.
		SETTING_ENABLE_MOVIE = p.getBoolean("LSEnableMovie", SETTING_ENABLE_MOVIE);
		SETTING_ENABLE_WEATHER = p.getBoolean("LSEnableWeather", SETTING_ENABLE_WEATHER);
		SETTING_ENABLE_NEWS = p.getBoolean("LSEnableNews", SETTING_ENABLE_NEWS);
		SETTING_ENABLE_FLIGHT = p.getBoolean("LSEnableFlight", SETTING_ENABLE_FLIGHT);
		FLIGHT_AIRPORT_RADIUS_MILES = p.getInt("LSFlightAirportRadius", FLIGHT_AIRPORT_RADIUS_MILES);
		AIRPORT_SEARCH_RADIUS_MILES = p.getInt("LSAirportSearchRadius", AIRPORT_SEARCH_RADIUS_MILES);
		SETTING_DEFAULT_AIRPORT_CODE = p.getString("LSDefaultAirportCode", SETTING_DEFAULT_AIRPORT_CODE);
		SETTING_DEFAULT_AIRPORT_NAME = p.getString("LSDefaultAirportName", SETTING_DEFAULT_AIRPORT_NAME);
		FLIGHT_APP_ID = p.getString("LSFlightAppId", FLIGHT_APP_ID);
		FLIGHT_APP_KEY = p.getString("LSFlightAppKey", FLIGHT_APP_KEY);

		// Splash and timeout values from the last stored settings.
		// SETTING_HTTP_TIME_OUT_IN_MILLISECONDS applies to every request in this class.
		SETTING_SPLASH_BRAND_TIME = p.getInt("LSSplashBrandTime", SETTING_SPLASH_BRAND_TIME);
		SPLASH_DELAY_SPAN_MILLS = p.getLong("LSSplashDelaySpan", SPLASH_DELAY_SPAN_MILLS);
		SETTING_HTTP_TIME_OUT_IN_MILLISECONDS = p.getInt("LSHttpTimeOut", SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
		SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS = p.getInt("LSLocationServiceTimeOut", SETTING_LOCATION_SERVICE_TIME_OUT_IN_MILLISECONDS);

		// The login option and its interval. The counter they are measured against is read by
		// loadUserState.
		SETTING_LOGIN_OPTION = p.getInt("LSLoginOption", SETTING_LOGIN_OPTION);
		SETTING_LOGIN_INTERVAL = p.getLong("LSLoginInterval", SETTING_LOGIN_INTERVAL);
		// The same key that setDealNotification writes, so the user's last choice survives.
		mShowNotificationView = p.getBoolean("LSShowNotificationView", mShowNotificationView);

		SETTING_BANNER_LISTVIEW_POSITION = p.getInt("LSBannerListViewPosition", SETTING_BANNER_LISTVIEW_POSITION);
		SETTING_BANNER_LISTVIEW_TYPE = p.getInt("LSBannerListViewType", SETTING_BANNER_LISTVIEW_TYPE);
		SETTING_BANNER_MAPVIEW_POSITION = p.getInt("LSBannerMapViewPosition", SETTING_BANNER_MAPVIEW_POSITION);
		SETTING_BANNER_MAPVIEW_TYPE = p.getInt("LSBannerMapViewType", SETTING_BANNER_MAPVIEW_TYPE);
		SETTING_BANNER_NEWS_POSITION = p.getInt("LSBannerNewsPosition", SETTING_BANNER_NEWS_POSITION);
		SETTING_BANNER_NEWS_TYPE = p.getInt("LSBannerNewsType", SETTING_BANNER_NEWS_TYPE);
		SETTING_BANNER_MOVIE_POSITION = p.getInt("LSBannerMoviePosition", SETTING_BANNER_MOVIE_POSITION);
		SETTING_BANNER_MOVIE_TYPE = p.getInt("LSBannerMovieType", SETTING_BANNER_MOVIE_TYPE);
		SETTING_BANNER_FLIGHT_POSITION = p.getInt("LSBannerFlightPosition", SETTING_BANNER_FLIGHT_POSITION);
		SETTING_BANNER_FLIGHT_TYPE = p.getInt("LSBannerFlightType", SETTING_BANNER_FLIGHT_TYPE);
		SETTING_BANNER_NUMBERS_WITH_SEARCH = p.getInt("LSBannerNumbersWithSearch", SETTING_BANNER_NUMBERS_WITH_SEARCH);
		SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS = p.getBoolean("LSMergeBanners", SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS);
		SETTING_BANNER_DISPLAY_TIME_LIMIT = p.getInt("LSBannerDisplayTimeLimit", SETTING_BANNER_DISPLAY_TIME_LIMIT);
		SETTING_RSS_FEED_LIMIT = p.getInt("LSRssFeedLimit", SETTING_RSS_FEED_LIMIT);

		SETTING_DISABLE_DEAL = p.getBoolean("LSDisableDeal", SETTING_DISABLE_DEAL);
		SETTING_DISABLE_AROUNDME = p.getBoolean("LSDisableAroundMe", SETTING_DISABLE_AROUNDME);
		// The centre coordinates are doubles and decode through getDouble.
		SETTING_CENTERCOORDINATE_LATITUDE = getDouble(p, "LSCenterLatitude", SETTING_CENTERCOORDINATE_LATITUDE);
		SETTING_CENTERCOORDINATE_LONGITUDE = getDouble(p, "LSCenterLongitude", SETTING_CENTERCOORDINATE_LONGITUDE);
		SETTING_ALLOW_SKIP = p.getBoolean("LSAllowSkip", SETTING_ALLOW_SKIP);
		SETTING_SOCIAL_LOGIN = p.getBoolean("LSSocialLogin", SETTING_SOCIAL_LOGIN);
		SETTING_DISPLAY_DISCLOSURE = p.getBoolean("LSDisplayDisclosure", SETTING_DISPLAY_DISCLOSURE);

		SETTING_TAGLINE = p.getString("LSTagline", SETTING_TAGLINE);
		SETTING_TAGLINE_TITLE = p.getString("LSTaglineTitle", SETTING_TAGLINE_TITLE);
		SETTING_TAGLINE_TITLE_COLOR = p.getString("LSTaglineTitleColor", SETTING_TAGLINE_TITLE_COLOR);
		SETTING_WHAT_PLACE_HOLDER_TEXT = p.getString("LSWhatPlaceHolder", SETTING_WHAT_PLACE_HOLDER_TEXT);
		SETTING_WHERE_PLACE_HOLDER_TEXT = p.getString("LSWherePlaceHolder", SETTING_WHERE_PLACE_HOLDER_TEXT);
		SETTING_HIDE_WHERE_BOX = p.getBoolean("LSHideWhereBox", SETTING_HIDE_WHERE_BOX);
		// Read here, not in loadUserState, because storeSettings is the method that writes this
		// key.
		mIsSearchLocationFixed = p.getBoolean("LSSearchLocationFixed", mIsSearchLocationFixed);
		SETTING_REPLACE_LOGO_WITH_IMAGE_THUM = p.getBoolean("LSReplaceLogoWithImage", SETTING_REPLACE_LOGO_WITH_IMAGE_THUM);
		SETTING_DISABLE_VOICE = p.getBoolean("LSDisableVoice", SETTING_DISABLE_VOICE);
		mShowRateReviews = p.getBoolean("LSShowRateReviews", mShowRateReviews);
		mAllowAnonymousReview = p.getBoolean("LSAllowAnonymousReview", mAllowAnonymousReview);
		SETTING_DISABLE_HINTS = p.getBoolean("LSDisableHints", SETTING_DISABLE_HINTS);

		SETTING_CALL_ENABLE_INTERNATIONAL = p.getBoolean("LSCallEnableInternational", SETTING_CALL_ENABLE_INTERNATIONAL);
		SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE = p.getBoolean("LSLocalCallRemoveCountryCode", SETTING_LOCAL_CALL_REMOVE_COUTRY_CODE);
		SETTING_CALL_COUNTRY_CODE = p.getString("LSCallCountryCode", SETTING_CALL_COUNTRY_CODE);
		SETTING_CALL_INTERNATIONAL_PREFIX = p.getString("LSCallInternationalPrefix", SETTING_CALL_INTERNATIONAL_PREFIX);
		SETTING_ENABLE_NEARBY_CITIES = p.getBoolean("LSEnableNearbyCities", SETTING_ENABLE_NEARBY_CITIES);

		// Deal and location tuning values. The double ones use getDouble, while the int and long
		// ones use their own typed reads.
		dealsdistanceminthreshold = getDouble(p, "LSDealsDistanceMinThreshold", dealsdistanceminthreshold);
		dealssearchradius = getDouble(p, "LSDealsSearchRadius", dealssearchradius);
		dealsspeedmaxthreshold = getDouble(p, "LSDealsSpeedMaxThreshold", dealsspeedmaxthreshold);
		dealspollingmindelay = p.getInt("LSDealsPollingMinDelay", dealspollingmindelay);
		dealspollingmaxdelay = p.getInt("LSDealsPollingMaxDelay", dealspollingmaxdelay);
		dealrefreshfrequency = p.getInt("LSDealRefreshFrequency", dealrefreshfrequency);
		gpsdistance = getDouble(p, "LSGpsDistance", gpsdistance);
		gpspollingfrequency = p.getLong("LSGpsPollingFrequency", gpspollingfrequency);
		gpspollingfrequencylocation = p.getLong("LSGpsPollingFrequencyLocation", gpspollingfrequencylocation);
		locationsearchmaxduration = p.getLong("LSLocationSearchMaxDuration", locationsearchmaxduration);
		locationagingduration = p.getLong("LSLocationAgingDuration", locationagingduration);
		timeofdaydealrefresh = p.getString("LSTimeOfDayDealRefresh", timeofdaydealrefresh);
		aroundmesearchradius = getDouble(p, "LSAroundMeSearchRadius", aroundmesearchradius);
		mapviewzoomdistance = getDouble(p, "LSMapViewZoomDistance", mapviewzoomdistance);

		SETTING_BACKGROUND_COLOR = p.getString("LSBackgroundColor", SETTING_BACKGROUND_COLOR);
		SETTING_TEXT_COLOR = p.getString("LSTextColor", SETTING_TEXT_COLOR);
		SETTING_ProgressIndicatorColor = p.getString("LSProgressIndicatorColor", SETTING_ProgressIndicatorColor);
		// A double, read back through getDouble like the other double fields.
		SETTING_VerticalStartupOffset = getDouble(p, "LSVerticalStartupOffset", SETTING_VerticalStartupOffset);
		SETTING_HIDE_START_MESSAGE = p.getBoolean("LSHideStartMessage", SETTING_HIDE_START_MESSAGE);
		mShowDistanceMile = p.getBoolean("LSShowDistanceMile", mShowDistanceMile);
		// The length factor is read next to mShowDistanceMile, so the two stay paired.
		mLengthFactor = getDouble(p, "LSLengthFactor", mLengthFactor);

		SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY = p.getString("LSBrandPrimary", SETTING_BOOTTRAP_COLOR_BRAND_PRIMARY);
		SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS = p.getString("LSBrandSuccess", SETTING_BOOTTRAP_COLOR_BRAND_SUCCESS);
		SETTING_BOOTTRAP_COLOR_BRAND_INFO = p.getString("LSBrandInfo", SETTING_BOOTTRAP_COLOR_BRAND_INFO);
		SETTING_BOOTTRAP_COLOR_BRAND_WARNING = p.getString("LSBrandWarning", SETTING_BOOTTRAP_COLOR_BRAND_WARNING);
		SETTING_BOOTTRAP_COLOR_BRAND_DANGER = p.getString("LSBrandDanger", SETTING_BOOTTRAP_COLOR_BRAND_DANGER);
		SETTING_BOOTTRAP_COLOR_GLOBAL_LINK = p.getString("LSLinkColor", SETTING_BOOTTRAP_COLOR_GLOBAL_LINK);
		SETTING_BOOTTRAP_COLOR_GRAY = p.getString("LSGray", SETTING_BOOTTRAP_COLOR_GRAY);
		SETTING_BOOTTRAP_COLOR_GRAY_DARK = p.getString("LSGrayDark", SETTING_BOOTTRAP_COLOR_GRAY_DARK);
		SETTING_BOOTTRAP_COLOR_GRAY_DARKER = p.getString("LSGrayDarker", SETTING_BOOTTRAP_COLOR_GRAY_DARKER);
		SETTING_BOOTTRAP_COLOR_GRAY_LIGHT = p.getString("LSGrayLight", SETTING_BOOTTRAP_COLOR_GRAY_LIGHT);
		SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER = p.getString("LSGrayLighter", SETTING_BOOTTRAP_COLOR_GRAY_LIGHTER);

		// The key is shared with setSetting_DisplayMode, so this returns whichever of the two
		// wrote last.
		SETTING_SHORTCUT_DISPLAY_MODE = p.getString("LSShortcutDisplayMode", SETTING_SHORTCUT_DISPLAY_MODE);
		SETTING_ENABLE_USER_DISPLAY = p.getBoolean("LSEnableUserDisplay", SETTING_ENABLE_USER_DISPLAY);
		SETTING_ENABLE_NAVIGATION_BUTTON = p.getBoolean("LSEnableNavigationButton", SETTING_ENABLE_NAVIGATION_BUTTON);
		SETTING_HEADER_BG_COLOR = p.getString("LSHeaderBgColor", SETTING_HEADER_BG_COLOR);
		SETTING_HEADER_BG_IMAGE = p.getString("LSHeaderBgImage", SETTING_HEADER_BG_IMAGE);
		SETTING_HOME_BG_IMAGE = p.getString("LSHomeBgImage", SETTING_HOME_BG_IMAGE);
		SETTING_SPLASH_SCREEN_COLOR = p.getString("LSSplashScreenColor", SETTING_SPLASH_SCREEN_COLOR);
		SETTING_COMPANY_IMAGE = p.getString("LSCompanyImage", SETTING_COMPANY_IMAGE);
		SETTING_SPLASHING_PORTRAIT_IMAGE = p.getString("LSSplashPortraitImage", SETTING_SPLASHING_PORTRAIT_IMAGE);
		SETTING_SPLASHING_LANDSCAPE_IMAGE = p.getString("LSSplashLandscapeImage", SETTING_SPLASHING_LANDSCAPE_IMAGE);
		SETTING_SPLASH_ABOUT_TEXT = p.getString("LSSplashAboutText", SETTING_SPLASH_ABOUT_TEXT);
		SETTING_APP_ITUNES_LINK = p.getString("LSAppStoreLink", SETTING_APP_ITUNES_LINK);
		SETTING_SPLASH_ClOSE_IMAGE_URL = p.getString("LSSplashCloseImage", SETTING_SPLASH_ClOSE_IMAGE_URL);
		SETTING_IS_EXIT_APP = p.getBoolean("LSIsExitApp", SETTING_IS_EXIT_APP);
		// Last of the settings keys. Any new setting needs a put in storeSettings and a get here
		// under the same key and type.
		SETTING_POPUP_BG = p.getString("LSPopupBg", SETTING_POPUP_BG);
	}

	/**
	 * Reads the state the save and set methods below write: the chosen app, search and location,
	 * user choices, the signed-in user and the saved lists.
	 */
	private static void loadUserState() {
		// Returns quietly before onCreate, like the other readers.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// These keys are written by the save and set methods, not by storeSettings.
		APP_ID = p.getInt("LSAppID", APP_ID);
		SEARCH_APP_ID = p.getInt("LSSearchAppID", SEARCH_APP_ID);
		START_SEARCH_LOCATION = p.getString("LSStartSearchLocation", START_SEARCH_LOCATION);
		BRAND_START_SEARCH_LOCATION = p.getString("LSBrandStartSearchLocation", BRAND_START_SEARCH_LOCATION);
		DomainDeviceID = p.getString("LSDomainDeviceID", DomainDeviceID);

		// Also written by storeSettings and saveSearchKeyword. This read comes after GetSettings,
		// so it is the value that stays.
		mSearchKeyword = p.getString("LSSearchKeyword", mSearchKeyword);
		mPageSearchOptionType = p.getInt("LSPageSearchOptionType", mPageSearchOptionType);
		// Falls back to mDefaultSortOptionIndex rather than to the field itself, so with no saved
		// choice the app starts on the app module's default sort.
		mSortOptionIndex = p.getInt("LSSortOptionIndex", mDefaultSortOptionIndex);
		mImprintViewModeType = p.getInt("LSImprintViewModeType", mImprintViewModeType);
		// The search place and its coordinates. saveSearchLocation writes them as one group.
		mSearchHomeLocationString = p.getString("LSSearchHomeLocation", mSearchHomeLocationString);
		mSearchHomeLocationLatitudeE6 = p.getInt("LSSearchHomeLatitudeE6", mSearchHomeLocationLatitudeE6);
		mSearchHomeLocationLongitudeE6 = p.getInt("LSSearchHomeLongitudeE6", mSearchHomeLocationLongitudeE6);
		mSearchCityHasWhitePages = p.getBoolean("LSSearchCityHasWhitePages", mSearchCityHasWhitePages);
		SEARCH_CITY_INDEX = p.getInt("LSSearchCityIndex", SEARCH_CITY_INDEX);

		// Home coordinates come from setCurrentHomeLocation. The city line and street come from
		// setCurrentHomeLocation2.
		mDefaultHomeLocationLatitudeE6 = p.getInt("LSHomeLatitudeE6", mDefaultHomeLocationLatitudeE6);
		mDefaultHomeLocationLongitudeE6 = p.getInt("LSHomeLongitudeE6", mDefaultHomeLocationLongitudeE6);
		mDefaultHomeLocationString = p.getString("LSHomeLocation", mDefaultHomeLocationString);
		mDefaultStreetLocationString = p.getString("LSHomeStreet", mDefaultStreetLocationString);

		// Once true, it comes back true on every start, because setSetting_DisplayMode only ever
		// writes true.
		LOCAL_USER_SETTING_HAS_BEEN_SET = p.getBoolean("LSLocalUserSettingSet", LOCAL_USER_SETTING_HAS_BEEN_SET);
		// Defaults to the field's -1 when nothing was saved, meaning no login prompt has been
		// counted yet.
		SETTING_LOGIN_TIMSTAMP_OR_NUMBERS = p.getLong("LSLoginTimeStampOrNumbers", SETTING_LOGIN_TIMSTAMP_OR_NUMBERS);
		mRememberMeStep = p.getBoolean("LSRememberMeStep", mRememberMeStep);
		// onCreate uses this right after loading to decide whether to restart the location
		// service.
		mHasNotificationPermission = p.getBoolean("LSHasNotificationPermission", mHasNotificationPermission);
		mHintOnProfilePage = p.getBoolean("LSHintOnProfilePage", mHintOnProfilePage);
		mHintOnSearchResultPage = p.getBoolean("LSHintOnSearchResultPage", mHintOnSearchResultPage);
		mHintOnFlightTimePage = p.getBoolean("LSHintOnFlightTimePage", mHintOnFlightTimePage);
		APP_SELECTED_AIRPORT_CODE = p.getString("LSSelectedAirportCode", APP_SELECTED_AIRPORT_CODE);
		APP_SELECTED_AIRPORT_NAME = p.getString("LSSelectedAirportName", APP_SELECTED_AIRPORT_NAME);

		// Each saved object below is parsed in its own try, so a corrupt entry loses only that
		// part of the state.
		try {
			String s = p.getString("LSGlobalUser", null);
			if (s != null) {
				JSONObject o = new JSONObject(s);
				GlobalLoginUser user = new GlobalLoginUser();
				// opt reads with defaults tolerate missing keys, such as those of the "{}" written
				// for a null user, which gives user id 0 and null strings.
				user.setUserID(o.optInt("userid", 0));
				user.setName(o.optString("name", null));
				user.setDisplayName(o.optString("displayname", null));
				user.setEmail(o.optString("email", null));
				user.setLoginToken(o.optString("token", null));
				user.setLoginType(o.optString("logintype", null));
				user.setSocialLoginID(o.optString("loginid", null));
				user.setExtra(o.optString("extra", null));
				user.setBusinessID(o.optInt("businessid", 0));
				// toStringList returns null for a missing array, so the user's business lists stay
				// null instead of empty.
				user.setUserImprintIDList(toStringList(o.optJSONArray("businessids")));
				user.setUserImprintNameList(toStringList(o.optJSONArray("businessnames")));
				// The field is replaced only after the whole object has parsed. A failure keeps
				// the user that was already in memory.
				mLoginGlobalUser = user;
			}
		} catch (Exception ex) {
			Log.e(TAG, "user: " + ex.toString());
		}

		try {
			String s = p.getString("LSOwnerClientLogins", null);
			if (s != null) {
				JSONObject o = new JSONObject(s);
				// Walks the keys of the saved object, one key per business.
				Iterator<String> keys = o.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Entries are added to the existing map and do not replace it. getBoolean
					// throws on a value that is not a boolean, which ends the loop with the
					// earlier keys already added.
					mOwnerClientLogins.put(key, o.getBoolean(key));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "owner logins: " + ex.toString());
		}

		try {
			String s = p.getString("LSSearchHistoryList", null);
			if (s != null) {
				JSONArray a = new JSONArray(s);
				SearchHistoryList list = new SearchHistoryList();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					// The word defaults to "" while the other fields default to null or 0, so a
					// saved entry missing any of them still loads.
					list.add(new SearchHistory(o.optString("word", ""), o.optString("city", null),
							o.optString("posttime", null), o.optInt("userid", 0)));
				}
				// The history list is swapped in only after every entry has parsed.
				mImprintSearchHistoryList = list;
			}
		} catch (Exception ex) {
			Log.e(TAG, "search history: " + ex.toString());
		}

		try {
			String s = p.getString("LSFavoriteList", null);
			if (s != null) {
				JSONArray a = new JSONArray(s);
				FavoritesList list = new FavoritesList();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					// Distance defaults to NaN because saveFavoriteList leaves the key out when it
					// is NaN or infinite. An infinite distance therefore comes back as NaN.
					list.add(new FavoriteItem(o.optString("name", null), o.optString("street", null),
							o.optString("citystatezip", null), o.optString("phone", null),
							o.optDouble("distance", Double.NaN), o.optString("searchcity", null),
							o.optInt("searchtype", 0), o.optString("headline", null),
							o.optLong("submitdate", 0), o.optInt("userid", 0),
							o.optInt("favoriteid", 0), o.optString("searchurl", null)));
				}
				// Swapped in whole. A parse error above leaves the list that was in memory.
				mFavoriteList = list;
			}
		} catch (Exception ex) {
			Log.e(TAG, "favorites: " + ex.toString());
		}

		try {
			String s = p.getString("LSFavoriteCouponList", null);
			if (s != null) {
				JSONArray a = new JSONArray(s);
				FavoriteImprintCouponList list = new FavoriteImprintCouponList();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					// Width, height and distance default to NaN for the same reason as the
					// favorites' distance: putJSONDouble leaves out the values that JSON cannot
					// hold.
					list.add(new FavoriteImprintCoupon(o.optString("name", null), o.optString("heading", null),
							o.optString("phone", null), o.optString("street", null),
							o.optString("citystate", null), o.optString("geolocation", null),
							o.optInt("couponid", 0), o.optInt("coupontypeid", 0),
							o.optString("headline", null), o.optString("description", null),
							o.optString("startdate", null), o.optString("expiredate", null),
							o.optDouble("width", Double.NaN), o.optDouble("height", Double.NaN),
							o.optString("couponurl", null), o.optString("coupontype", null),
							o.optBoolean("hasqr", false), o.optString("searchcity", null),
							o.optString("lastmodified", null), o.optBoolean("sponsored", false),
							o.optDouble("distance", Double.NaN), o.optInt("sublevel", 0),
							o.optBoolean("loginrequired", false), o.optInt("redeemedlevel", 0),
							o.optInt("userid", 0)));
				}
				// Replaces the coupon list only after every entry has parsed.
				mFavoriteImprintCouponList = list;
			}
		} catch (Exception ex) {
			Log.e(TAG, "favorite deals: " + ex.toString());
		}
	}

	/**
	 * Null for a missing array, not an empty list. optString gives "" for an index that has no
	 * value.
	 */
	private static ArrayList<String> toStringList(JSONArray a) {
		if (a == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			// Elements are copied in order, so index i of the business ids still lines up with
			// index i of the names.
			list.add(a.optString(i));
		}
		return list;
	}

	/**
	 * A null list gives an empty array. After a save and a load, a null list therefore comes back
	 * as an empty list.
	 */
	private static JSONArray toJSONArray(List<String> list) {
		JSONArray a = new JSONArray();
		if (list != null) {
			for (String s : list) {
				a.put(s);
			}
		}
		return a;
	}

	/**
	 * JSON cannot hold NaN or infinite numbers, so those are left out and read back as NaN.
	 */
	private static void putJSONDouble(JSONObject o, String key, double value) throws Exception {
		// JSONObject.put throws on these values and would abort the whole list save. Leaving the
		// key out keeps the rest of the item.
		if (!Double.isNaN(value) && !Double.isInfinite(value)) {
			o.put(key, value);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Save and set methods: each writes the state its callers have just changed
	// ---------------------------------------------------------------------------------------

	/**
	 * Stores the chosen app (APP_ID, SEARCH_APP_ID, START_SEARCH_LOCATION,
	 * BRAND_START_SEARCH_LOCATION) and derives the search server's "gp" value from the publisher
	 * and the searched app.
	 */
	public static void setGlobalAPPParameters() {
		// Built before the preferences check, so it is updated even before onCreate. With PUB_ID
		// 1053 and SEARCH_APP_ID 7 it gives "1053.7". Locale.US keeps the digits ASCII.
		DomainDeviceID = String.format(Locale.US, "%d.%d", PUB_ID, SEARCH_APP_ID);
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// The four app fields and the derived id are written in one commit.
		p.edit()
		.putInt("LSAppID", APP_ID)
		.putInt("LSSearchAppID", SEARCH_APP_ID)
		.putString("LSStartSearchLocation", START_SEARCH_LOCATION)
		.putString("LSBrandStartSearchLocation", BRAND_START_SEARCH_LOCATION)
		.putString("LSDomainDeviceID", DomainDeviceID)
		.commit();
	}

	/**
	 * Written under the same key storeSettings uses, so the last of the two writers wins.
	 */
	public static void saveSearchKeyword() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// Stores the keyword field as it is now. The caller sets mSearchKeyword first.
		p.edit().putString("LSSearchKeyword", mSearchKeyword).commit();
	}

	/**
	 * Stores the search place: its name, coordinates, list index and white-pages flag.
	 */
	public static void saveSearchLocation() {
		// Called by searchImprintBanner after it changes the place name.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// Name, coordinates, white-pages flag and list index are written together, so they are
		// read back as one consistent place.
		p.edit()
		.putString("LSSearchHomeLocation", mSearchHomeLocationString)
		.putInt("LSSearchHomeLatitudeE6", mSearchHomeLocationLatitudeE6)
		.putInt("LSSearchHomeLongitudeE6", mSearchHomeLocationLongitudeE6)
		.putBoolean("LSSearchCityHasWhitePages", mSearchCityHasWhitePages)
		.putInt("LSSearchCityIndex", SEARCH_CITY_INDEX)
		.commit();
	}

	/**
	 * Stores the search kind, which decides the path suffix in CreateImprintCategoryListURL.
	 */
	public static void saveSearchOptionType() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// loadUserState reads this key back into mPageSearchOptionType.
		p.edit().putInt("LSPageSearchOptionType", mPageSearchOptionType).commit();
	}

	/**
	 * loadUserState reads this key back, using mDefaultSortOptionIndex when it is missing.
	 */
	public static void saveSortOptionIndex() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// Stores the sort field as it is now. The caller changes mSortOptionIndex first.
		p.edit().putInt("LSSortOptionIndex", mSortOptionIndex).commit();
	}

	/**
	 * Stores the list or map choice of the results screen.
	 */
	public static void setImprintViewMode() {
		// loadUserState reads the list or map choice back into mImprintViewModeType.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putInt("LSImprintViewModeType", mImprintViewModeType).commit();
	}

	/**
	 * Stores the device's home coordinates.
	 */
	public static void setCurrentHomeLocation() {
		// Coordinates are kept as integer microdegrees. For example, -76.8099 degrees is stored as
		// -76809900.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit()
		.putInt("LSHomeLatitudeE6", mDefaultHomeLocationLatitudeE6)
		.putInt("LSHomeLongitudeE6", mDefaultHomeLocationLongitudeE6)
		.commit();
	}

	/**
	 * Stores the device's home address: the city line and the street. The home place is then
	 * known, so its weather is fetched for the drawer.
	 */
	public static void setCurrentHomeLocation2() {
		// Runs before the preferences check, so the weather is requested even when nothing can be
		// saved. The request uses the home coordinates as they stand at this call.
		retrieveHomeWeather();
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// The city line and street are written after the weather thread has been started.
		p.edit()
		.putString("LSHomeLocation", mDefaultHomeLocationString)
		.putString("LSHomeStreet", mDefaultStreetLocationString)
		.commit();
	}

	/**
	 * Fetches the weather now at the home coordinates into HOME_WEATHER_ITEM (the drawer's
	 * Weather row) from the directory's services, in the settings' units, on a worker thread.
	 */
	private static void retrieveHomeWeather() {
		// Microdegrees are divided by 1E6, and %f prints six decimals: 18017900 becomes
		// "18.017900". Locale.US keeps the decimal point a dot.
		final String url = String.format(Locale.US, "%s?s=weather&lat=%f&lng=%f&u=%s", "https://api.directory.example/ywservices/index.php",
				mDefaultHomeLocationLatitudeE6 / 1E6, mDefaultHomeLocationLongitudeE6 / 1E6, mShowDistanceMile ? "f" : "c");
		// Network access is not allowed on the main thread, so the request runs on a new thread
		// and the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Both timeouts use the settings' HTTP timeout.
					conn.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					// The body is read whole in ENCODING_CHARSET, and only its "weather" object is
					// used.
					JSONObject w = new JSONObject(IP_Methods.convertStreamToString(conn.getInputStream(), ENCODING_CHARSET)).getJSONObject("weather");
					// Disconnects after the body has been read. On an exception this line is
					// skipped.
					conn.disconnect();
					// Assigned only after every field has parsed. getString, getInt and getDouble
					// throw on a missing key, leaving the previous item in place. Only "link" is
					// optional.
					HOME_WEATHER_ITEM = new WeatherItem(w.getString("unit"), w.getInt("code"), w.getString("city"), w.getString("state"),
							w.getDouble("lat"), w.getDouble("lng"), w.getInt("temperature"), w.optString("link"), w.getString("description"));
				} catch (Exception ex) {
					// A failed request only logs. HOME_WEATHER_ITEM keeps its previous value,
					// which is null if no request has succeeded.
					Log.e(TAG, "weather: " + ex.toString());
				}
			}
		}.start();
	}

	/**
	 * Stores the login prompt counter or time, with the interval it is measured against.
	 */
	public static void setLoginInterval() {
		// The counter or time is written together with its interval, so loadUserState and
		// GetSettings read back a matching pair.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit()
		.putLong("LSLoginTimeStampOrNumbers", SETTING_LOGIN_TIMSTAMP_OR_NUMBERS)
		.putLong("LSLoginInterval", SETTING_LOGIN_INTERVAL)
		.commit();
	}

	/**
	 * Stores the remember-me choice of the login screen's skip step.
	 */
	public static void setSkipStepOption() {
		// loadUserState reads this back into mRememberMeStep.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putBoolean("LSRememberMeStep", mRememberMeStep).commit();
	}

	/**
	 * Each hint flag has its own key and is read back by loadUserState, so a flag set once stays
	 * set across restarts.
	 */
	public static void setHintOnProfilePage() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putBoolean("LSHintOnProfilePage", mHintOnProfilePage).commit();
	}

	/**
	 * Same pattern for the flight-times hint flag.
	 */
	public static void setHintOnFlightTimePage() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putBoolean("LSHintOnFlightTimePage", mHintOnFlightTimePage).commit();
	}

	/**
	 * Same pattern for the results-page hint flag.
	 */
	public static void setHintOnSearchResultPage() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putBoolean("LSHintOnSearchResultPage", mHintOnSearchResultPage).commit();
	}

	/**
	 * Code and name are written together, so the two cannot fall out of step.
	 */
	public static void setSelectedAirport() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit()
		.putString("LSSelectedAirportCode", APP_SELECTED_AIRPORT_CODE)
		.putString("LSSelectedAirportName", APP_SELECTED_AIRPORT_NAME)
		.commit();
	}

	/**
	 * Stores the home layout the user chose. From then on the server's display mode, units and
	 * clear-search settings no longer replace the local ones.
	 */
	public static void setSetting_DisplayMode() {
		// Set before the preferences check, so the flag is on in memory even when nothing can be
		// written yet.
		LOCAL_USER_SETTING_HAS_BEEN_SET = true;
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		// The chosen layout and the local-setting flag go in one commit.
		p.edit()
		.putString("LSShortcutDisplayMode", SETTING_SHORTCUT_DISPLAY_MODE)
		.putBoolean("LSLocalUserSettingSet", LOCAL_USER_SETTING_HAS_BEEN_SET)
		.commit();
	}

	/**
	 * Saves the background fix interval under the same key storeSettings uses.
	 */
	public static void setGPSPollingfrequency() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putLong("LSGpsPollingFrequency", gpspollingfrequency).commit();
	}

	/**
	 * Saves the splash-screen polling interval under the same key storeSettings uses.
	 */
	public static void setGPSPollingLocationfrequency() {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		p.edit().putLong("LSGpsPollingFrequencyLocation", gpspollingfrequencylocation).commit();
	}

	/**
	 * Stores the notification choice and starts or stops the background location service that
	 * looks for deals near the device.
	 */
	public static void setDealNotification() {
		// Unlike the other setters, this does not return when preferences are missing. The service
		// is still started or stopped below.
		SharedPreferences p = getAppPreferences();
		if (p != null) {
			p.edit()
			.putBoolean("LSHasNotificationPermission", mHasNotificationPermission)
			.putBoolean("LSShowNotificationView", mShowNotificationView)
			.commit();
		}
		if (mHasNotificationPermission) {
			// Starting again while the service runs sends it the same action again.
			sendLocationServiceAction(BackgroundLocationService.STARTFOREGROUND_ACTION);
		}
		else {
			// Sent whenever permission is off, even if the service was never started.
			sendLocationServiceAction(BackgroundLocationService.STOPFOREGROUND_ACTION);
		}
	}

	/**
	 * Does nothing before onCreate, because there is no context to start the service with.
	 */
	private static void sendLocationServiceAction(String action) {
		if (mAppContext == null) {
			return;
		}
		try {
			// An explicit intent to BackgroundLocationService carrying the start or stop action.
			Intent intent = new Intent(mAppContext, BackgroundLocationService.class);
			intent.setAction(action);
			mAppContext.startService(intent);
		} catch (Exception ex) {
			// The system refuses service starts while the app is in the background.
			Log.e(TAG, "location service: " + ex.toString());
		}
	}

	/**
	 * Stores the signed-in user; a user id of 0 is stored as signed out.
	 */
	public static void setGlobalUser(GlobalLoginUser user) {
		// The favorites belong to the login: the next Favorites visit fetches them again.
		LOGIN_USER_HAS_GOT_FAVORITES = false;
		// The favorites flag above is cleared even when preferences are missing.
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		try {
			// A null user is stored as "{}". loadUserState reads that back as a fresh user with
			// every field at its default.
			JSONObject o = new JSONObject();
			if (user != null) {
				o.put("userid", user.getUserID());
				// org.json's put with a null value removes the key, so null strings come back as
				// null through optString's null default.
				o.put("name", user.getName());
				o.put("displayname", user.getDisplayName());
				o.put("email", user.getEmail());
				o.put("token", user.getLoginToken());
				o.put("logintype", user.getLoginType());
				o.put("loginid", user.getSocialLoginID());
				o.put("extra", user.getExtra());
				o.put("businessid", user.getBusinessID());
				// Null business lists are written as [] by toJSONArray, so they come back as empty
				// lists, not null.
				o.put("businessids", toJSONArray(user.getUserImprintIDList()));
				o.put("businessnames", toJSONArray(user.getUserImprintNameList()));
			}
			// Any put failure above skips this write, leaving the previously saved user.
			p.edit().putString("LSGlobalUser", o.toString()).commit();
		} catch (Exception ex) {
			Log.e(TAG, "user: " + ex.toString());
		}
	}

	/**
	 * Only the map passed in is written. The field mOwnerClientLogins is not changed here.
	 */
	public static void setOwnerClientLogins(HashMap<String, Boolean> ownerLogins) {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		try {
			JSONObject o = new JSONObject();
			if (ownerLogins != null) {
				for (String key : ownerLogins.keySet()) {
					// Boolean.TRUE.equals turns a null value into false, so each key is stored as
					// a plain boolean.
					o.put(key, Boolean.TRUE.equals(ownerLogins.get(key)));
				}
			}
			p.edit().putString("LSOwnerClientLogins", o.toString()).commit();
		} catch (Exception ex) {
			Log.e(TAG, "owner logins: " + ex.toString());
		}
	}

	/**
	 * Tells whether the owner of the business (name + phone, letters and digits only) is signed
	 * in.
	 */
	public static boolean checkOwnerLogins(String businessPhone) {
		// A key spelled differently from the stored one is simply not found. A missing key and a
		// stored false both give false.
		Boolean loggedIn = mOwnerClientLogins.get(businessPhone);
		return loggedIn != null && loggedIn.booleanValue();
	}

	/**
	 * The list is written as a JSON array of objects whose keys loadUserState reads back.
	 */
	public static void setSearchHistoryList(SearchHistoryList historyList) {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		try {
			JSONArray a = new JSONArray();
			if (historyList != null) {
				// Each entry is turned into one JSON object, and the objects keep the list's
				// order.
				for (SearchHistory item : historyList) {
					JSONObject o = new JSONObject();
					o.put("word", item.getWord());
					o.put("city", item.getCity());
					o.put("posttime", item.getPostTime());
					o.put("userid", item.getUserID());
					a.put(o);
				}
			}
			p.edit().putString("LSSearchHistoryList", a.toString()).commit();
		} catch (Exception ex) {
			Log.e(TAG, "search history: " + ex.toString());
		}
	}

	/**
	 * Writes the given list, which need not be mFavoriteList, under LSFavoriteList.
	 */
	public static void saveFavoriteList(FavoritesList favoriteList) {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		try {
			JSONArray a = new JSONArray();
			if (favoriteList != null) {
				for (FavoriteItem item : favoriteList) {
					JSONObject o = new JSONObject();
					o.put("name", item.getName());
					o.put("street", item.getStreet());
					o.put("citystatezip", item.getCityStateZip());
					o.put("phone", item.getPhone());
					// A NaN or infinite distance is left out rather than failing the whole save.
					putJSONDouble(o, "distance", item.getDistance());
					o.put("searchcity", item.getSearchCity());
					o.put("searchtype", item.getSearchType());
					o.put("headline", item.getHeadline());
					o.put("submitdate", item.getSubmitDate());
					o.put("userid", item.getUserID());
					o.put("favoriteid", item.getFavoriteID());
					o.put("searchurl", item.getSearchUrl());
					a.put(o);
				}
			}
			p.edit().putString("LSFavoriteList", a.toString()).commit();
		} catch (Exception ex) {
			Log.e(TAG, "favorites: " + ex.toString());
		}
	}

	/**
	 * Writes the given coupon list under LSFavoriteCouponList in the shape loadUserState parses.
	 */
	public static void saveFavoriteCouponList(FavoriteImprintCouponList couponList) {
		SharedPreferences p = getAppPreferences();
		if (p == null) {
			return;
		}
		try {
			JSONArray a = new JSONArray();
			if (couponList != null) {
				for (FavoriteImprintCoupon item : couponList) {
					JSONObject o = new JSONObject();
					o.put("name", item.getName());
					o.put("heading", item.getHeading());
					o.put("phone", item.getPhone());
					o.put("street", item.getStreet());
					o.put("citystate", item.getCityState());
					o.put("geolocation", item.getGeoLocation());
					o.put("couponid", item.getCouponID());
					o.put("coupontypeid", item.getCoupontypeID());
					o.put("headline", item.getHeadline());
					o.put("description", item.getDescription());
					o.put("startdate", item.getStartDate());
					o.put("expiredate", item.getExpireDate());
					putJSONDouble(o, "width", item.getWidth());
					putJSONDouble(o, "height", item.getHeight());
					o.put("couponurl", item.getCouponURL());
					// Boolean flags are stored as JSON booleans and read back with optBoolean,
					// which defaults to false.
					o.put("hasqr", item.isHasQR());
					o.put("coupontype", item.getCouponType());
					o.put("searchcity", item.getSearchcity());
					o.put("lastmodified", item.getLastmodified());
					o.put("sponsored", item.isSponsored());
					putJSONDouble(o, "distance", item.getDistance());
					o.put("sublevel", item.getSubLevel());
					o.put("loginrequired", item.isLoginRequired());
					o.put("redeemedlevel", item.getRedeemedLevel());
					o.put("userid", item.getUserID());
					a.put(o);
				}
			}
			p.edit().putString("LSFavoriteCouponList", a.toString()).commit();
		} catch (Exception ex) {
			Log.e(TAG, "favorite deals: " + ex.toString());
		}
	}

	// ---------------------------------------------------------------------------------------
	// Drawer
	// ---------------------------------------------------------------------------------------

	/**
	 * Rebuilds the drawer lists from the ones the app set, after the settings have changed:
	 * "Weather" only with the weather feed enabled, "Deals" and "Notifications:" only while deals
	 * are enabled, "Around Me" only while it is enabled, "Admin" only for a business admin.
	 * Labels and icons are removed in step, and separators left doubled, leading or trailing are
	 * dropped with them. Where the app's lists lack them, "Around Me" and "Deals" are put after
	 * "Home" and "Notifications:" before "Exit" while the settings turn them on, each with its
	 * slide_menu_* icon.
	 */
	public static void modifyDrawermenuItems() {
		// The first call copies the lists the app set. Every later call filters that copy, not the
		// lists a previous call produced.
		if (mFullDrawerItems == null) {
			// When the lists are missing, nothing is copied, so a later call tries again.
			if (mDrawerItems == null || mDrawerImageIcons == null) {
				return;
			}
			mFullDrawerItems = mDrawerItems.clone();
			mFullDrawerImageIcons = mDrawerImageIcons.clone();
		}
		// A user counts as a business admin only with a business id above 0. A null user is not an
		// admin.
		boolean isAdmin = mLoginGlobalUser != null && mLoginGlobalUser.getBusinessID() > 0;
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> icons = new ArrayList<Integer>();
		// The presence checks below look at the app's own lists. Rows this method adds are never
		// found there, so each rebuild adds them again as the settings allow.
		List<String> full = Arrays.asList(mFullDrawerItems);
		// Runs over the shorter of the two arrays, so a label without an icon is dropped.
		for (int i = 0; i < mFullDrawerItems.length && i < mFullDrawerImageIcons.length; i++) {
			String item = mFullDrawerItems[i];
			// A null label is skipped, and its icon with it.
			if (item == null) {
				continue;
			}
			// Each of these checks drops the label and its icon together, because the icon is only
			// added after all the checks.
			if (item.equals("Weather") && !SETTING_ENABLE_WEATHER) {
				continue;
			}
			if ((item.equals("Deals") || item.equals("Notifications:")) && SETTING_DISABLE_DEAL) {
				continue;
			}
			if (item.equals("Around Me") && SETTING_DISABLE_AROUNDME) {
				continue;
			}
			if (item.equals("Admin") && !isAdmin) {
				continue;
			}
			// Runs before "Exit" is added, so "Notifications:" lands just above it. With the app
			// lists Home, Weather, "", Exit, weather off and deals and Around Me on, the result is
			// Home, Around Me, Deals, "", Notifications:, Exit.
			if (item.equals("Exit") && !SETTING_DISABLE_DEAL && !full.contains("Notifications:")) {
				items.add("Notifications:");
				icons.add(R.drawable.slide_menu_notifications);
			}
			// A separator never starts the list or follows another separator.
			if (item.length() == 0 && (items.size() == 0 || items.get(items.size() - 1).length() == 0)) {
				// A dropped separator also drops its icon, because the icon is added only below.
				continue;
			}
			items.add(item);
			// The icon at the same index i as the label, so the pairs stay aligned.
			icons.add(mFullDrawerImageIcons[i]);
			// "Around Me" is added right after "Home", before "Deals", so the order is Home,
			// Around Me, Deals.
			if (item.equals("Home") && !SETTING_DISABLE_AROUNDME && !full.contains("Around Me")) {
				items.add("Around Me");
				icons.add(R.drawable.slide_menu_around_me);
			}
			// "Deals" is added only when deals are enabled and the app's lists do not already have
			// it.
			if (item.equals("Home") && !SETTING_DISABLE_DEAL && !full.contains("Deals")) {
				items.add("Deals");
				icons.add(R.drawable.slide_menu_deals);
			}
		}
		// After the loop, trailing separators are removed together with their icons.
		while (items.size() > 0 && items.get(items.size() - 1).length() == 0) {
			items.remove(items.size() - 1);
			icons.remove(icons.size() - 1);
		}
		// Both arrays are replaced together, so readers see matching lengths once both assignments
		// are done.
		mDrawerItems = items.toArray(new String[0]);
		mDrawerImageIcons = icons.toArray(new Integer[0]);
	}

	// ---------------------------------------------------------------------------------------
	// Search, banners, ratings and ads
	// ---------------------------------------------------------------------------------------

	/**
	 * Builds the search server URL that finds the business of this name, first page, in the
	 * current search place, section and book (the same query the results screen sends with the
	 * name as keyword). Callers page it by replacing "&p=N". searchCity, when not null, is searched
	 * instead of the current place; every caller passes null.
	 */
	public static String CreateImprintCategoryListURL(String name, String searchCity) {
		try {
			// Residential and government searches add their own path, and only business searches
			// add APP_SEARCH_SECTION.
			String extraSearchPath = "";
			if (1 == mPageSearchOptionType) {
				// Some publishers, and the mShowYellowWhiteOption flag, choose "/White-Pages" over
				// "/Residential" for residential searches.
				if (PUB_ID == 16 || PUB_ID == 1041 || 1 == mShowYellowWhiteOption) {
					extraSearchPath = "/White-Pages";
				}
				else {
					extraSearchPath = "/Residential";
				}
			}
			else if (2 == mPageSearchOptionType) {
				extraSearchPath = "/Government";
			}
			else if (APP_SEARCH_SECTION != null && APP_SEARCH_SECTION.length() > 0) {
				extraSearchPath = "/" + APP_SEARCH_SECTION;
			}

			// Starts from the home coordinates and switches to the search coordinates unless the
			// search place is fixed.
			int latitudeE6 = mDefaultHomeLocationLatitudeE6;
			int longitudeE6 = mDefaultHomeLocationLongitudeE6;
			if (!mIsSearchLocationFixed) {
				latitudeE6 = mSearchHomeLocationLatitudeE6;
				longitudeE6 = mSearchHomeLocationLongitudeE6;
			}

			// URLEncoder writes a space as "+", which is changed to "%20": "Main St Cafe" becomes
			// "Main%20St%20Cafe". A null name searches for "".
			String keyword = URLEncoder.encode(name == null ? "" : name, ENCODING_CHARSET).replaceAll("\\+", "%20");

			// A city passed in is URL-encoded the same way and takes the place of the current
			// place.
			if (searchCity != null && searchCity.length() > 0) {
				return String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
						SearchServerURL, DomainDeviceID, MY_PAGE_SIZE,
						URLEncoder.encode(searchCity, ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath,
						keyword, latitudeE6, longitudeE6);
			}
			// One-app mode ignores mIsSearchLocationFixed and always sends the home coordinates.
			if (ONE_APP_SETTING || 1015 == PUB_ID) {
				if (START_SEARCH_LOCATION != null && START_SEARCH_LOCATION.length() != 0) {
					// The start place is not URL-encoded. Its spaces become hyphens, so "New Town"
					// is sent as "pa=New-Town".
					return String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
							SearchServerURL, DomainDeviceID, MY_PAGE_SIZE, START_SEARCH_LOCATION.replace(" ", "-"),
							extraSearchPath, keyword, mDefaultHomeLocationLatitudeE6, mDefaultHomeLocationLongitudeE6);
				}
				// With no start place, a fixed "gp" and place are used in place of DomainDeviceID.
				return String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
						SearchServerURL, MY_PAGE_SIZE, extraSearchPath, keyword,
						mDefaultHomeLocationLatitudeE6, mDefaultHomeLocationLongitudeE6);
			}
			// A known book is searched with "b=" instead of a place name.
			if (mSearchBookID != null && mSearchBookID.length() > 0) {
				return String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
						SearchServerURL, DomainDeviceID, MY_PAGE_SIZE, mSearchBookID, extraSearchPath,
						keyword, latitudeE6, longitudeE6);
			}
			// With gp "1053.7", page size 15, place "Kingston", no section, keyword "Main St Cafe"
			// and coordinates 18017900 and -76809900, this gives
			// "/callback?gp=1053.7&f=ps15&pa=Kingston&s=-20&go=Main%20St%20Cafe&p=0&k=lat:18017900;lon:-76809900;"
			// after SearchServerURL.
			return String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
					SearchServerURL, DomainDeviceID, MY_PAGE_SIZE,
					URLEncoder.encode(mSearchHomeLocationString == null ? "" : mSearchHomeLocationString, ENCODING_CHARSET).replaceAll("\\+", "%20"),
					extraSearchPath, keyword, latitudeE6, longitudeE6);
		} catch (Exception ex) {
			Log.e(TAG, "search url: " + ex.toString());
			// An encoding failure gives "", so callers get an empty URL and no exception.
			return "";
		}
	}

	/**
	 * Acts on a tapped banner. A "Go to URL" banner opens its link, in the in-app web view when
	 * SETTING_SHOW_BANNER_WEBLINK_IN_FRAME is set and in the browser otherwise. Any other banner
	 * searches for its business by name on the results screen, as the search box does, in the
	 * banner's own city.
	 */
	public static void searchImprintBanner(ImprintADDeal banner, Activity activity) {
		// Without a banner or an activity there is nothing to start.
		if (banner == null || activity == null) {
			return;
		}
		try {
			String action = banner.getAction();
			String weblink = banner.getWeblink();
			// The action is compared ignoring case. A "Go to URL" banner with an empty link falls
			// through to the search below.
			if (action != null && action.equalsIgnoreCase("Go to URL") && weblink != null && weblink.length() > 0) {
				if (SETTING_SHOW_BANNER_WEBLINK_IN_FRAME) {
					String webTitle = banner.getName();
					// The title falls back from the name to the headline, and then to the link
					// itself.
					if (webTitle == null || webTitle.length() == 0) webTitle = banner.getHeadline();
					if (webTitle == null || webTitle.length() == 0) webTitle = weblink;
					ImprintAccessory accessory = new ImprintAccessory("Online", webTitle, 0,
							"profile_web", "profile_option_bg", weblink);
					Intent intent = new Intent(activity, ImprintWebsiteViewActivity.class);
					Bundle b = accessory.toBundle();
					// The web view screen gets no file list for this link.
					b.putStringArrayList("WebFileURLList", null);
					intent.putExtras(b);
					activity.startActivity(intent);
				}
				else {
					// If no installed app can open the link, startActivity throws and the catch at
					// the end logs it.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weblink)));
				}
				// A link banner never also starts a search.
				return;
			}

			String name = banner.getName();
			// A banner without a name cannot be searched for, so nothing happens.
			if (name == null || name.length() == 0) {
				return;
			}
			mSearchKeyword = name;
			// Saved at once, so the results screen and a restart both see the new keyword.
			saveSearchKeyword();
			// The business is searched for in the banner's own city, which may not be the current place.
			String city = banner.getSearchcity();
			// "NONE" is treated like an empty search city, and the city-state line is used
			// instead.
			if (city == null || city.length() == 0 || city.equalsIgnoreCase("NONE")) {
				city = banner.getCityState();
			}
			// When the banner has no city at all, the current search place is kept.
			if (city != null && city.length() > 0) {
				mSearchHomeLocationString = city;
				saveSearchLocation();
			}
			// Already on the results screen, the search runs there in place. Otherwise the flag is
			// set and a new results screen is started.
			if (activity instanceof ListMapActivity) {
				((ListMapActivity) activity).searchImprintResult();
			}
			else {
				// Set before startActivity, so the flag is in place before the new screen is
				// created.
				mRefreshSearch = true;
				activity.startActivity(new Intent(activity, ListMapActivity.class));
			}
		} catch (Exception ex) {
			// Any failure, such as a link no app can open, is printed and ignored.
			ex.printStackTrace();
		}
	}

	/**
	 * Fills in the average rating and review count of the listings from index from onward, from
	 * the reviews service (matched by name and phone). Runs on the caller's thread, which must
	 * not be the main thread.
	 */
	public static void modifyRateImprintList(ArrayList<Imprint> imprintList, int from) {
		if (imprintList == null) {
			return;
		}
		// A negative start is treated as 0. A start past the end does nothing.
		for (int i = Math.max(from, 0); i < imprintList.size(); i++) {
			try {
				Imprint imprint = imprintList.get(i);
				String name = imprint.getName();
				// Listings without a name are left unrated.
				if (name == null || name.length() == 0) {
					continue;
				}
				String phone = imprint.getPhone();
				String http_url;
				// Name and phone keep ASCII letters and digits only: "Joe's Diner" becomes
				// "JoesDiner" and "(876) 555-0100" becomes "8765550100".
				if (phone == null || phone.length() == 0) {
					http_url = String.format(Locale.US, "%sreviews.php?pubid=%d&appid=%d&name=%s",
							"https://api.directory.example/wyldreviews/", API_PUB_ID, SEARCH_APP_ID,
							name.replaceAll("[^a-zA-Z0-9]", ""));
				}
				else {
					http_url = String.format(Locale.US, "%sreviews.php?pubid=%d&appid=%d&name=%s&phone=%s",
							"https://api.directory.example/wyldreviews/", API_PUB_ID, SEARCH_APP_ID,
							name.replaceAll("[^a-zA-Z0-9]", ""), phone.replaceAll("[^a-zA-Z0-9]", ""));
				}
				// One blocking request per listing, in order. A long list takes one round trip for
				// each named listing.
				HttpURLConnection connection = (HttpURLConnection) new URL(http_url).openConnection();
				connection.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				connection.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				connection.setRequestMethod("GET");
				connection.connect();
				// The whole body is read before disconnecting.
				String result = IP_Methods.convertStreamToString(connection.getInputStream(), ENCODING_CHARSET);
				connection.disconnect();

				// The body must be a JSON array of reviews. Anything else throws and skips this
				// listing.
				JSONArray jsonArray = new JSONArray(result);
				double total = 0;
				int rated = 0;
				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject review = jsonArray.getJSONObject(k);
					// Only ratings above 0 count toward the average. For example, ratings 4, 5, a
					// missing rating and 0 give a count of 4 and an average of (4+5)/2 = 4.5.
					if (review.has("rating")) {
						double rating = review.getDouble("rating");
						if (rating > 0) {
							total += rating;
							rated++;
						}
					}
				}
				// The count includes every review, rated or not.
				imprint.setRateReviewCount(jsonArray.length());
				// 0 when no review has a positive rating, which also avoids dividing by zero.
				imprint.setAverageRating(rated > 0 ? total / rated : 0);
			} catch (Exception ex) {
				// Each listing has its own try, so one failed request does not stop the listings
				// after it.
				Log.e(TAG, "ratings: " + ex.toString());
			}
		}
	}

	/**
	 * Asks the ads server for popup banners (ad types 3, 13 and 2) around the current location,
	 * for the screen that has registered its banner views with IxsaTro.
	 */
	public static void retrievePopupAds() {
		try {
			// Starts from the home coordinates and prefers the best current fix when there is one.
			double lat = mDefaultHomeLocationLatitudeE6 / 1E6;
			double lng = mDefaultHomeLocationLongitudeE6 / 1E6;
			if (mCurrentDefaultBestLocation != null) {
				lat = mCurrentDefaultBestLocation.getLatitude();
				lng = mCurrentDefaultBestLocation.getLongitude();
			}
			int[] channels = {3, 13, 2};
			IxsaTro searchAds = new IxsaTro(channels, PUB_ID, SEARCH_APP_ID, mDealSearchKey,
					lat, lng, dealssearchradius,
					SETTING_BANNER_DISPLAY_TIME_LIMIT, SETTING_BANNER_MAPVIEW_POSITION);
			IxsaTro.setDoShowNotifications(mHasNotificationPermission);
			searchAds.loadAds();
		} catch (Exception ex) {
			// A failure only logs, and no ads are loaded for this call.
			Log.e(TAG, "popup ads: " + ex.toString());
		}
	}

	/**
	 * Sends the queued events to LOGGER_API_URL as one JSON array (POST) on a worker thread. The
	 * queue is emptied when they are taken; if the request fails they are put back to go with the
	 * next call.
	 */
	public static void logDailyViewEvents(JSONArray eventList, Context context) {
		// Without a logger address or an event list there is nothing to send.
		if (LOGGER_API_URL == null || LOGGER_API_URL.length() == 0 || eventList == null) {
			return;
		}
		final JSONArray events;
		// The same class lock guards the put-back below, so taking the events and returning them
		// never interleave.
		synchronized (MyGlobalApp.class) {
			if (eventList.length() == 0) {
				return;
			}
			events = eventList;
			// Only when the queue itself was passed is it swapped for a new empty one. Another
			// array passed in is sent as it is, and the queue is left alone.
			if (eventList == Log_Event_List) {
				Log_Event_List = new JSONArray();
			}
		}
		// The upload runs on its own thread, so the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(LOGGER_API_URL).openConnection();
					conn.setConnectTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.setReadTimeout(SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					// The body is the events as one JSON array text, encoded in ENCODING_CHARSET.
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=" + ENCODING_CHARSET);
					OutputStream os = conn.getOutputStream();
					os.write(events.toString().getBytes(ENCODING_CHARSET));
					os.close();
					// Any 2xx code counts as sent. Other codes and exceptions leave sent false.
					int code = conn.getResponseCode();
					sent = code >= 200 && code < 300;
					conn.disconnect();
				} catch (Exception ex) {
					Log.e(TAG, "event log: " + ex.toString());
				}
				// Failed events are added at the end of the current queue. If [a, b] fails while c
				// was queued meanwhile, the queue becomes [c, a, b].
				if (!sent) {
					synchronized (MyGlobalApp.class) {
						for (int i = 0, n = events.length(); i < n; i++) {
							Log_Event_List.put(events.opt(i));
						}
					}
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------

	/**
	 * Deletes the files inside the directory (and inside its subdirectories); the directory
	 * itself stays.
	 */
	public static void deleteFilesInDirecory(String directory) {
		// A null path does nothing.
		if (directory == null) {
			return;
		}
		deleteChildren(new File(directory));
	}

	/**
	 * The given directory itself is never deleted, only what it contains.
	 */
	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a path that is not a directory or cannot be read, which ends
		// this branch.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			// A subdirectory is emptied first, so its own delete can succeed. Failed deletes are
			// ignored.
			f.delete();
		}
	}

	public static boolean validateEmail(String email) {
		// Null is rejected. Otherwise the platform's email pattern must match the whole string.
		return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * At least 8 characters, from at least 3 of the 4 kinds: upper-case letters, lower-case
	 * letters, digits and other characters.
	 */
	public static boolean validatePassword(String password) {
		// Fewer than 8 characters fails before any kind is counted.
		if (password == null || password.length() < 8) {
			return false;
		}
		boolean upper = false, lower = false, digit = false, special = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			// Each character counts toward one kind only. For example, "Passw0rd" has upper, lower
			// and digit, which is 3 kinds and passes, while "password1" has 2 kinds and fails.
			if (Character.isUpperCase(c)) upper = true;
			else if (Character.isLowerCase(c)) lower = true;
			else if (Character.isDigit(c)) digit = true;
			else special = true;
		}
		int kinds = (upper ? 1 : 0) + (lower ? 1 : 0) + (digit ? 1 : 0) + (special ? 1 : 0);
		return kinds >= 3;
	}

	/**
	 * Compares dotted version strings part by part as numbers ("1.10" is newer than "1.9"; a
	 * missing part counts as 0). Returns 1 when a is newer, -1 when b is newer, 0 when equal.
	 */
	public static int compareSimpleVersions(String a, String b) {
		// Parts are split on dots and trimmed. A part that is not a number, such as "2b", makes
		// Integer.parseInt throw.
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			// Missing trailing parts count as 0, so "2.0" and "2" compare equal.
			int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * Adds the ordinal suffix to the day of a date such as "Mar 05, 2021 02:30:00 PM", giving
	 * "Mar 5th, 2021 02:30:00 PM" (1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st ...). Other
	 * text is returned unchanged.
	 */
	public static String addSuffixForDay(String date) {
		if (date == null) {
			return null;
		}
		// Group 1 is the first word and its spaces, group 2 the one- or two-digit day, and group 3
		// everything from the comma: "Mar 05, 2021" splits into "Mar ", "05" and ", 2021".
		Matcher m = Pattern.compile("^(\\S+\\s+)(\\d{1,2})(,.*)$").matcher(date);
		if (!m.matches()) {
			return date;
		}
		// Parsing drops a leading zero, so "05" becomes 5.
		int day = Integer.parseInt(m.group(2));
		String suffix = "th";
		// Days 11 to 13 keep "th". Otherwise the last digit decides: 22 gives "nd", 31 gives "st"
		// and 12 gives "th".
		if (day % 100 < 11 || day % 100 > 13) {
			if (day % 10 == 1) suffix = "st";
			else if (day % 10 == 2) suffix = "nd";
			else if (day % 10 == 3) suffix = "rd";
		}
		// The rebuilt string keeps everything around the day exactly as it was.
		return m.group(1) + day + suffix + m.group(3);
	}

	/**
	 * Before onCreate this gives false.
	 */
	public static boolean appInstalledOrNot(String packageName) {
		if (mAppContext == null) {
			return false;
		}
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false below.
			mAppContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tells whether this app's process is the one in the foreground.
	 */
	public static boolean isAppInForeground(Context context) {
		if (context == null) {
			return false;
		}
		// A missing service, or a missing process list, is treated as not in the foreground.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name counts, so a separate named
			// process of the app does not.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the message with OK (runs okListener) and Cancel.
	 */
	public static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
		// The OK listener runs when OK is pressed. Cancel, having no listener, just dismisses the
		// dialog. The activity passed in must still be showing for the dialog to appear.
		new AlertDialog.Builder(activity)
		.setMessage(message)
		.setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}
}
