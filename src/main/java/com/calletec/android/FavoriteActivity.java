/*
 * Shows the logged-in user's search history, saved deals and favorite businesses as switchable
 * list tabs under a sticky header, with a right-side menu drawer. onCreate attaches the drawer and
 * wires views through onInitialization; onResume then filters the shared MyGlobalApp lists to the
 * current user id, binds one adapter per list, fetches favorites from the server once per login
 * through mFavoriteGetTask, and selects the tab given by mFavoriteTabIndex. Tapping a favorite
 * business runs getBusinessImprintData on a worker thread, which downloads and parses the listing
 * JSON into an Imprint; mPopImprintProfile, posted to the main-thread handler, then opens the
 * profile screen. Tapping a saved deal fetches it with getADBannerForID and opens either its link
 * or the redeem screen. Tab buttons and lists share one gesture detector, so a rightward swipe
 * closes the screen.
 */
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calletec.android.IP_Classes.ViewCouponListHolder;
import com.calletec.android.IP_Classes.ViewFavoriteListHolder;
import com.calletec.android.IP_Classes.ViewHistoryListHolder;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own OnGestureListener and OnTouchListener. onTouchEvent and onTouch both
 * hand events to mGestureDetector, which is built with this activity as its listener, so every tab
 * button and list registered with setOnTouchListener(this) shares one fling recognizer. Only
 * onFling reacts; the other gesture callbacks return false, so taps and scrolls still reach the
 * touched view.
 */
public class FavoriteActivity extends Activity implements OnGestureListener, OnTouchListener {

    private ListView mDrawerListView;
    /**
     * Refreshed with notifyDataSetChanged in every onResume, after the shared drawer item and icon
     * arrays may have gained or lost the Admin pair. The adapter is also the drawer list's item
     * click listener.
     */
    DrawerListAdapter mDrawerListViewArrayAdapter;

    /**
     * Made visible only while a tapped favorite business is being fetched. The back key, the
     * header logo, the offline path, both network tasks and mPopImprintProfile set it back to
     * INVISIBLE.
     */
    ProgressBar mProgressbar;
    private GestureDetector mGestureDetector;

    private ImageButton mSettingButton;
    ImageView mDrawermenuToggle, mStickyDrawermenuToggle, favoritebackbutton;
    ImageView mSkickyLogoImageView, mStickyHeaderSearch;

    RelativeLayout mStickyHeaderLayout;

    private TextView mFavoriteTitleTextView;

    LinearLayout mBannerBottomPanel, mRefineMenuLayout;

    /**
     * getPreferences returns a file private to this activity. The tab index uses 0 for history, 1
     * for deals, 2 for favorites and 3 for events. It starts from the intent extra and is written
     * under LSFavoriteTabIndex on each tab click and in onSaveInstanceState.
     */
    SharedPreferences mGlobalPrefs;
    int mFavoriteTabIndex;

    public MenuDrawer mDrawer;
    private FirebaseAnalytics mFirebaseAnalytics;

    Button historyeButton, delasButton, businessButton, eventsButton;
    /**
     * Each tab shows one of these lists; the events tab hides all three. They are looked up at the
     * end of onInitialization and receive adapters in onResume, or, for the business list during a
     * fetch, in mFavoriteGetTask.
     */
    private ListView favoriteHistoryListView, favoriteDealListView, favoriteBusinessListView;

    /**
     * Built once in onCreate and reused, so the offline check tests isShowing instead of stacking
     * new dialogs.
     */
    AlertDialog internetConnectionAlertDialog;

    /**
     * All three adapters are recreated on every resume over fresh lists. While a favorites fetch
     * is in flight, isImprintListAdapter still holds the previous resume's adapter, or null on the
     * first, until mFavoriteGetTask binds a new one.
     */
    SearchHistoryListAdapter isSearchHistoryListAdapter;
    CouponFavoriteListAdapter isDealListAdapter;
    ImprintFavoriteListAdapter isImprintListAdapter;

    LayoutInflater mGlobalInflater;
    /**
     * Holds the same list object as MyGlobalApp.mFavoriteList. A removal from the shared list in
     * the delete handler therefore also removes the row this adapter shows.
     */
    public FavoritesList mUserFavoriteList;

    /**
     * mTracker is assigned only when the flag is set in onCreate. Every send in this class checks
     * the flag first, so a disabled tracker is not dereferenced.
     */
    private boolean mEnableGoogleAnalytics = false;
    private Tracker mTracker = null;

    String mDataRetrievedURL;
    boolean isRetrievingData = false;

    /**
     * Written on the worker thread started by ImprintFavoriteListAdapter.onItemClick and read on
     * the main thread by mPopImprintProfile after the handler post. The deal and phone handlers
     * also read myImprint for its name, section and imprint ids, so they see the business opened
     * last, or null when none has been opened yet.
     */
    Imprint myImprint;
    String myImprintCategoryURL;

    /**
     * Builds the drawer, the views and the offline dialog. The list contents are filled in
     * onResume, which Android runs after onCreate and onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracking id is looked up by resource name at runtime, so a build without a
        // ga_trackingId string still starts. Only a positive resource id is read.
        int tracker_id = IP_Methods.getResId(this, "string", "ga_trackingId");
        if (tracker_id > 0) {
            String google_aoa_tracker = getApplication().getResources().getString(tracker_id);
            // Analytics is enabled only for a non-empty id that differs, ignoring case, from the
            // one excluded value.
            if (google_aoa_tracker != null && google_aoa_tracker.length() > 0 && !google_aoa_tracker.equalsIgnoreCase("UA-00000000-0")) {
                mEnableGoogleAnalytics = true;
                mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);

            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The drawer must be attached and both its menu layout and the activity layout set before
        // onInitialization runs. Every findViewById there, including drawer_listView in the menu
        // layout, searches these inflated views.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_favorite);

        // StrictMode exists from API 9, hence the version test. The permissive policy lets
        // blocking work on the main thread run without StrictMode penalties, such as the network
        // call in getADBannerForID made from the deal list's click handler.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mGlobalPrefs = getPreferences(Activity.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry an extras bundle, because the result of getExtras is
        // dereferenced directly. A missing index falls back to 2, the favorites tab.
        mFavoriteTabIndex = extras.getInt("InfoFavoriteTabIndex", 2);

        internetConnectionAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Network Connection Required")
                .setMessage("Ensure that airplane mode is turned off or Wi-Fi is enabled.")
                .setIcon(R.drawable.ic_bullet_key_permission)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The views must exist before the offline branch below, which hides mProgressbar.
        onInitialization();

        // When offline, the early return skips only the portrait request. onResume still runs and
        // shows the cached history and deals. A favorites fetch started there fails, which clears
        // the once-per-login flag so a later resume retries. The dialog is skipped while
        // finishing, and any exception from showing it is swallowed so onCreate completes.
        boolean isOnline = checkInternetConnection();
        if (!isOnline) {
            try {

                if (!internetConnectionAlertDialog.isShowing() && !this.isFinishing()) {
                    internetConnectionAlertDialog.show();
                }
            } catch (Exception e) {

            }
            mProgressbar.setVisibility(View.INVISIBLE);
            return;
        }

        // Locks the screen to portrait; onConfigurationChanged repeats the same request.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Activity start and stop reach Google Analytics only when the tracker was enabled in
        // onCreate; onStop mirrors this check.
        if (mEnableGoogleAnalytics) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEnableGoogleAnalytics) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the screen each time it comes to the front: the tracking event, the header logo
     * size, the drawer Admin entry, the three lists filtered to the logged-in user, and the
     * visible tab. super.onResume is called at the very end, after all of this setup.
     */
    protected void onResume() {

        // The tracking library is used only when a tracking domain is configured. Each resume
        // sends one appview event naming this screen.
        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

            LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
            LorbelixEvent event = new LorbelixEvent("appview");
            event.setEventProperty("view", "FavoriteActivity");
            event.setEventProperty("title", "Favorite Activity");
            event.setEventProperty("domain", "directoryapp.example");
            event.setEventProperty("version", "android");
            tracker.trackEvent(event);
        }

        // The logo height comes from App_Logo_Height in density-independent units times the
        // display density; the width keeps the bitmap's aspect ratio. For App_Logo_Height 40 on a
        // density 2.0 screen and a 300 by 100 bitmap, the height is 80 px and the width is 40 ×
        // 300 × 2.0 / 100 = 240 px.
        RelativeLayout.LayoutParams logoParam = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int logoHeight = (int) (MyGlobalApp.App_Logo_Height * metrics.density);
        logoParam.height = logoHeight;

        // The logo source is chosen in order. A built-in drawable keyed by SETTING_COMPANY_IMAGE
        // comes first; otherwise that setting is loaded as a remote image by Glide. When the
        // setting is empty, the default header logo for START_SEARCH_LOCATION is used.
        if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {

                // The resource is decoded only to read its pixel size for the width.
                // setImageResource below loads it again for display.
                Bitmap favoriteLogoBitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));

                int logoWidth = (int) (MyGlobalApp.App_Logo_Height * favoriteLogoBitmap.getWidth() * metrics.density / favoriteLogoBitmap.getHeight());
                logoParam.width = logoWidth;

                mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));

            } else {

                // Glide delivers the bitmap later, on the main thread. Only the height is known
                // when the params are applied after this block, so the callback recomputes width
                // and height from the loaded bitmap and applies them itself.
                Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        mSkickyLogoImageView.setImageBitmap(resource);
                        RelativeLayout.LayoutParams logoParamReady = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();

                        int logoWidth = (int) (MyGlobalApp.App_Logo_Height * resource.getWidth() * metrics.density / resource.getHeight());
                        logoParamReady.width = logoWidth;

                        int logoHeight = (int) (MyGlobalApp.App_Logo_Height * metrics.density);
                        logoParamReady.height = logoHeight;

                        mSkickyLogoImageView.setLayoutParams(logoParamReady);
                    }
                });

            }
        } else {

            // GLOBAL_DEFAULT_HEADERL_LOGOS must contain START_SEARCH_LOCATION; the Integer found
            // there is unboxed into a drawable resource id.
            Bitmap favoriteLogoBitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));

            int logoWidth = (int) (MyGlobalApp.App_Logo_Height * favoriteLogoBitmap.getWidth() * metrics.density / favoriteLogoBitmap.getHeight());
            logoParam.width = logoWidth;

            mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
        }

        // Applies the size for the built-in and default branches. For the Glide branch this sets
        // only the height until the image arrives.
        mSkickyLogoImageView.setLayoutParams(logoParam);

        try {

            // The drawer arrays are copied into lists so entries can be added or removed, then
            // written back to the shared MyGlobalApp arrays. Both lists change in step, so item i
            // keeps icon i.
            ArrayList<Integer> mDrawerImages = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            ArrayList<String> mDrawerItemsArray = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

            // A user with a business id above 0 gets a separator entry (empty text, icon 0) and
            // then Admin appended at the end; the contains test keeps repeated resumes from adding
            // the pair twice. For any other user with Admin present, the last two entries are
            // removed, which are that same pair because it is only ever appended last. For
            // example, [Home, Search] becomes [Home, Search, "", Admin] and back.
            if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
                if (!mDrawerItemsArray.contains("Admin")) {
                    mDrawerItemsArray.add("");
                    mDrawerImages.add(0);
                    mDrawerItemsArray.add("Admin");
                    mDrawerImages.add(R.drawable.slide_menu_admin);
                    MyGlobalApp.mDrawerItems = mDrawerItemsArray.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = mDrawerImages.toArray(new Integer[0]);
                }
            } else {
                if (mDrawerItemsArray.contains("Admin")) {
                    mDrawerItemsArray.remove(mDrawerItemsArray.size() - 1);
                    mDrawerImages.remove(mDrawerImages.size() - 1);
                    mDrawerItemsArray.remove(mDrawerItemsArray.size() - 1);
                    mDrawerImages.remove(mDrawerImages.size() - 1);
                    MyGlobalApp.mDrawerItems = mDrawerItemsArray.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = mDrawerImages.toArray(new Integer[0]);
                }
            }

            // Firebase logs a view_item event with category screen and this activity's name on
            // every resume.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FavoriteActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("FavoriteActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws the drawer list after the item arrays may have changed above.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();

        // These fresh lists hold only the shared history and saved-deal entries whose user id
        // equals the logged-in user's. They are new list objects, so removing a row through the
        // deal adapter does not touch MyGlobalApp.mFavoriteImprintCouponList; the delete handler
        // removes from that list separately.
        FavoriteImprintCouponList mFavoriteCouponList = new FavoriteImprintCouponList();
        SearchHistoryList mLoginUserFavoriteList = new SearchHistoryList();
        for (int i = 0; i < MyGlobalApp.mImprintSearchHistoryList.size(); i++) {

            SearchHistory cUserFavoriteSearchHistory = MyGlobalApp.mImprintSearchHistoryList.get(i);
            if (cUserFavoriteSearchHistory.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {
                mLoginUserFavoriteList.add(cUserFavoriteSearchHistory);
            }
        }
        for (int i = 0; i < MyGlobalApp.mFavoriteImprintCouponList.size(); i++) {
            FavoriteImprintCoupon cFavoriteCoupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
            if (cFavoriteCoupon.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {
                mFavoriteCouponList.add(cFavoriteCoupon);
            }
        }

        isSearchHistoryListAdapter = new SearchHistoryListAdapter(mLoginUserFavoriteList);
        isSearchHistoryListAdapter.notifyDataSetChanged();

        // Each adapter is also its list's item click listener. The activity's touch listener feeds
        // the shared gesture detector, so a swipe across the list can close the screen.
        favoriteHistoryListView.setOnItemClickListener(isSearchHistoryListAdapter);
        favoriteHistoryListView.setAdapter(isSearchHistoryListAdapter);
        favoriteHistoryListView.setOnTouchListener(this);
        favoriteHistoryListView.requestLayout();

        isDealListAdapter = new CouponFavoriteListAdapter(mFavoriteCouponList);
        isDealListAdapter.notifyDataSetChanged();

        favoriteDealListView.setOnItemClickListener(isDealListAdapter);
        favoriteDealListView.setAdapter(isDealListAdapter);
        favoriteDealListView.setOnTouchListener(this);
        favoriteDealListView.requestLayout();

        // Favorites are fetched from the server only once per login, controlled by the global
        // flag. Later visits reuse the cached list. The flag is set before the request and is
        // cleared again when the fetch fails, so a later visit retries.
        if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0 && (!MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES)) {

            MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = true;

            // The shared list is replaced by an empty one before the request. The business list
            // keeps its previous adapter, or none, until onPostExecute binds the new list.
            MyGlobalApp.mFavoriteList = new FavoritesList();
            // Locale.US keeps the %d ids in ASCII digits whatever the device language. For
            // example, publisher 3, app 7 and user 42 give action=get&pubid=3&appid=7&userid=42
            // after the endpoint.
            String url = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&userid=%d", "https://api.directory.example/ywusers/favorites.php", MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID());

            // The request runs on the AsyncTask's background thread; parsing and binding happen in
            // onPostExecute on the main thread.
            new mFavoriteGetTask().execute(url);

        } else {
            // The cached path binds the shared list directly, so this adapter's list and
            // MyGlobalApp.mFavoriteList are the same object.
            mUserFavoriteList = MyGlobalApp.mFavoriteList;

            isImprintListAdapter = new ImprintFavoriteListAdapter(mUserFavoriteList);
            isImprintListAdapter.notifyDataSetChanged();

            favoriteBusinessListView.setOnItemClickListener(isImprintListAdapter);
            favoriteBusinessListView.setAdapter(isImprintListAdapter);
            favoriteBusinessListView.setOnTouchListener(this);
            favoriteBusinessListView.requestLayout();
        }

        // Tab choice from mFavoriteTabIndex: 1 shows deals, 2 favorites, and 3 events, which hides
        // all lists and leaves the title as it was. Any other value, including 0 or an
        // out-of-range 5, falls into the history branch. These branches must stay in step with the
        // four tab button handlers in onInitialization.
        try {

            int selectIndex = mFavoriteTabIndex;
            if (1 == selectIndex) { // Deal Button
                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                favoriteDealListView.setVisibility(View.VISIBLE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.GONE);

                // Publisher id 1015 labels the deals tab Notifications. The same test sets the
                // button text in onInitialization and the delete prompt in the deal adapter.
                if (1015 == MyGlobalApp.PUB_ID) {
                    mFavoriteTitleTextView.setText("Notifications");
                } else {
                    mFavoriteTitleTextView.setText("Deals");

                }
            } else if (2 == selectIndex) {  // Business button
                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.VISIBLE);
                favoriteHistoryListView.setVisibility(View.GONE);
                mFavoriteTitleTextView.setText("Favorites");

            } else if (3 == selectIndex) {  // Event button
                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_focus_bg);

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.GONE);

            } else {  // History button
                historyeButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.VISIBLE);

                mFavoriteTitleTextView.setText("History");
            }
        } catch (Exception e) {
        }
        // Clears this shared flag whenever this screen resumes.
        if (MyGlobalApp.mProfileNeedLocationLooped) {
            MyGlobalApp.mProfileNeedLocationLooped = false;

        }
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * System.gc is only a request; the VM may ignore it.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Called only for configuration changes the manifest lets this activity handle itself; for
     * others Android recreates the activity. Portrait is requested again. Fullscreen is set while
     * the current configuration reports landscape and cleared otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(config);
    }

    /**
     * The tab index is saved to preferences with commit, which writes synchronously, instead of
     * into outState. The Bundle receives only what super stores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        SharedPreferences.Editor prefsEditor = mGlobalPrefs.edit();

        prefsEditor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
        prefsEditor.commit();
        super.onSaveInstanceState(outState);
    }

    /**
     * The back key sends an analytics event, hides the progress bar and finishes. Returning true
     * consumes the key, so super does not handle it as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mEnableGoogleAnalytics) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Keycode Category")
                        .setAction("Click")
                        .setLabel("Go Back")
                        .build());
            }

            mProgressbar.setVisibility(View.INVISIBLE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up every view and wires the header, drawer and tab listeners. It must run after the
     * drawer content is set in onCreate. The three list views are looked up last, which works
     * because the tab handlers read them only when clicked.
     */
    private void onInitialization() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mGlobalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        mProgressbar.setVisibility(View.INVISIBLE);

        mGestureDetector = new GestureDetector(this, this);

        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // DrawerListAdapter receives this activity and mDrawer, and serves as both adapter and
        // item click listener for the drawer list.
        mDrawerListViewArrayAdapter = new DrawerListAdapter(FavoriteActivity.this, mDrawer);

        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }
        });

        mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel);
        mRefineMenuLayout = (LinearLayout) findViewById(R.id.refineMenuLayout);

        // Color.parseColor throws IllegalArgumentException for a string it cannot read; the catch
        // then keeps the layout's own background. The header color below follows the same rule.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {

            try {
                int itemDarkBackColor = Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK);
                mRefineMenuLayout.setBackgroundColor(itemDarkBackColor);
            } catch (Exception e) {
            }
        }

        // Setting a click listener makes the panel clickable, so taps on it are consumed instead
        // of reaching views behind it.
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                return;
            }
        });

        favoritebackbutton = (ImageView) findViewById(R.id.favoritebackbutton);
        favoritebackbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFavoriteTitleTextView = (TextView) findViewById(R.id.imprint_favorite_Title);
        // The title uses the app's shared bold typeface.
        mFavoriteTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);

        if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {

            try {
                int itemHeaderColor = Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR);
                mStickyHeaderLayout.setBackgroundColor(itemHeaderColor);
            } catch (Exception e) {
            }
        }

        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
        // The header logo returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity
        // already in the back stack and finishes every activity above it, including this one.
        mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Header Logo")
                            .setAction("Click")
                            .setLabel("")
                            .build());
                }

                mProgressbar.setVisibility(View.INVISIBLE);

                Intent intent = new Intent(FavoriteActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // As with the refine panel, the listener marks the icon clickable, so its taps are
        // consumed.
        mStickyHeaderSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        // Opens the right-side drawer attached in onCreate.
        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openMenu();
            }
        });

        historyeButton = (Button) findViewById(R.id.favoriteHistoryButton);
        delasButton = (Button) findViewById(R.id.favoriteDealsButton);
        businessButton = (Button) findViewById(R.id.favoriteBusinessButton);
        eventsButton = (Button) findViewById(R.id.favoriteEventsButton);

        // The deals tab button is hidden when deals are disabled by configuration.
        if (MyGlobalApp.SETTING_DISABLE_DEAL) {
            delasButton.setVisibility(View.GONE);
        } else {
            delasButton.setVisibility(View.VISIBLE);
        }

        // These are the starting labels. onResume replaces the title for the chosen tab, except
        // the events tab, whose branches never set a title.
        businessButton.setText("Favorites");
        mFavoriteTitleTextView.setText("Favorites");

        if (1015 == MyGlobalApp.PUB_ID) {
            delasButton.setText("Notifications");
        } else {
            delasButton.setText("Deals");

        }
        // Each of the four tab handlers follows one pattern. It stores the index, sends an
        // analytics event and highlights only its own button. It then sets the title, persists the
        // index with commit, and shows its list while hiding the others.
        historyeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                mFavoriteTabIndex = 0;

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Category")
                            .setAction("Click")
                            .setLabel("History")
                            .build());
                }

                historyeButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                mFavoriteTitleTextView.setText("History");

                SharedPreferences.Editor prefsEditor = mGlobalPrefs.edit();
                prefsEditor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
                prefsEditor.commit();

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.VISIBLE);

            }
        });

        // The button's touches also go to the gesture detector. onDown returns false, so the press
        // still reaches the button. Only a recognized back swipe returns true on the final up
        // event, which consumes it before the button's click fires.
        historyeButton.setOnTouchListener(this);

        delasButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                mFavoriteTabIndex = 1;

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Category")
                            .setAction("Click")
                            .setLabel("Deal")
                            .build());
                }

                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                if (1015 == MyGlobalApp.PUB_ID) {
                    mFavoriteTitleTextView.setText("Notifications");
                } else {
                    mFavoriteTitleTextView.setText("Deals");

                }

                SharedPreferences.Editor prefsEditor = mGlobalPrefs.edit();
                prefsEditor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
                prefsEditor.commit();

                favoriteDealListView.setVisibility(View.VISIBLE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.GONE);

            }
        });

        delasButton.setOnTouchListener(this);

        businessButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                mFavoriteTabIndex = 2;

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Category")
                            .setAction("Click")
                            .setLabel("Business")
                            .build());
                }

                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_focus_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_bg);

                mFavoriteTitleTextView.setText("Favorites");

                SharedPreferences.Editor prefsEditor = mGlobalPrefs.edit();
                prefsEditor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
                prefsEditor.commit();

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.VISIBLE);
                favoriteHistoryListView.setVisibility(View.GONE);

            }
        });

        businessButton.setOnTouchListener(this);

        // The events tab stores index 3 and hides all three lists; the title is left unchanged.
        eventsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                mFavoriteTabIndex = 3;

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Category")
                            .setAction("Click")
                            .setLabel("Event")
                            .build());
                }

                historyeButton.setBackgroundResource(R.drawable.sort_button_bg);
                delasButton.setBackgroundResource(R.drawable.sort_button_bg);
                businessButton.setBackgroundResource(R.drawable.sort_button_bg);
                eventsButton.setBackgroundResource(R.drawable.sort_button_focus_bg);

                SharedPreferences.Editor prefsEditor = mGlobalPrefs.edit();
                prefsEditor.putInt("LSFavoriteTabIndex", mFavoriteTabIndex);
                prefsEditor.commit();

                favoriteDealListView.setVisibility(View.GONE);
                favoriteBusinessListView.setVisibility(View.GONE);
                favoriteHistoryListView.setVisibility(View.GONE);
            }
        });

        eventsButton.setOnTouchListener(this);

        // Lists looked up here receive adapters only in onResume.
        favoriteHistoryListView = (ListView) findViewById(R.id.history_listView);
        favoriteDealListView = (ListView) findViewById(R.id.deal_listView);
        favoriteBusinessListView = (ListView) findViewById(R.id.favorite_listView);
    }

    /**
     * Blocking fetch and parse, called from the worker thread in
     * ImprintFavoriteListAdapter.onItemClick. It downloads searchURL, queues analytics events,
     * then walks the locations in "l". It returns an Imprint for the first location whose cleaned
     * name equals searchName, ignoring case, and which yields at least one contact record. It
     * returns null when the response reports no locations, when no location qualifies, or on any
     * exception, including a missing required key such as "lct", "l", "n" or "h".
     */
    public Imprint getBusinessImprintData(String searchName, String searchURL) {

        try {
            URL businessDetailUrl = new URL(searchURL);

            URLConnection imprintResultURLConnection = businessDetailUrl.openConnection();
            // Both the connect step and each read are bounded by the shared millisecond setting.
            imprintResultURLConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            imprintResultURLConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);

            String imprintResultJSONString = IP_Methods.convertStreamToString(imprintResultURLConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

            JSONObject responseJSONObject = new JSONObject(imprintResultJSONString);

            // Section id, heading id and heading name are optional at the top level and default to
            // 0, 0 and an empty string.
            int section_id = 0;
            if (responseJSONObject.has("sec")) {
                section_id = responseJSONObject.getInt("sec");
            }

            int heading_id = 0;
            if (responseJSONObject.has("head")) {
                heading_id = responseJSONObject.getInt("head");
            }

            String heading_name = "";
            if (responseJSONObject.has("hname")) {
                heading_name = responseJSONObject.getString("hname");
            }

            // Event logging sits in its own try, so a failure here, such as a missing "lct", skips
            // only the logging. The same missing key then fails again below and sends the whole
            // method to its null return.
            try {

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {

                    // The location type is 1 when the response reports any locations and 0
                    // otherwise. The device's ANDROID_ID is sent under the ipAddress key.
                    int location_type = responseJSONObject.getInt("lct") > 0 ? 1 : 0;

                    String ip_address = Settings.Secure.getString(this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    JSONObject jsonKeyObject = new JSONObject();
                    jsonKeyObject.put("eventType", 3);
                    // eventTime is in whole seconds: milliseconds divided by 1000 with integer
                    // division.
                    jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                    jsonKeyObject.put("ipAddress", ip_address);
                    jsonKeyObject.put("sectionID", section_id);
                    jsonKeyObject.put("data1", searchName);
                    jsonKeyObject.put("data2", "");
                    jsonKeyObject.put("data3", location_type);
                    jsonKeyObject.put("status", 0);
                    jsonKeyObject.put("view", 21);
                    jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                    jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                    // Events are only queued here in the shared Log_Event_List. logDailyViewEvents
                    // receives the list later, after a matching location is built. The heading
                    // event is added only when the response names a heading id above 0.
                    MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                    if (heading_id > 0) {
                        JSONObject jsonHeadObject = new JSONObject();
                        jsonHeadObject.put("eventType", 2);
                        jsonHeadObject.put("eventTime", System.currentTimeMillis() / 1000L);
                        jsonHeadObject.put("ipAddress", ip_address);
                        jsonHeadObject.put("sectionID", section_id);
                        jsonHeadObject.put("data1", heading_name);
                        jsonHeadObject.put("data2", heading_id);
                        jsonHeadObject.put("data3", "");
                        jsonHeadObject.put("status", 0);
                        jsonHeadObject.put("view", 21);
                        jsonHeadObject.put("appid", MyGlobalApp.APP_ID);
                        jsonHeadObject.put("pubid", MyGlobalApp.PUB_ID);
                        MyGlobalApp.Log_Event_List.put(jsonHeadObject);
                    }
                }
            } catch (Exception e) {

            }

            // A count of 0 or less returns null before "l" is read.
            int locationCount = responseJSONObject.getInt("lct");
            if (locationCount <= 0) {
                return null;
            }

            JSONArray locationJSONArray = responseJSONObject.getJSONArray("l");

            // API_PUB_ID is updated from the response before the loop, because the logo address
            // built inside the loop depends on it.
            if (responseJSONObject.has("pubid") && (!responseJSONObject.isNull("pubid"))) {
                MyGlobalApp.API_PUB_ID = responseJSONObject.getInt("pubid");
            }

            for (int lctIndex = 0; lctIndex < locationJSONArray.length(); lctIndex++) {

                JSONObject cImprintJSONObject = locationJSONArray.getJSONObject(lctIndex);
                // Names are compared after &nbsp; becomes a space and the text is trimmed,
                // ignoring case. "Corner&nbsp;Cafe " in the response matches a favorite stored as
                // "corner cafe". Non-matching locations are skipped without further parsing.
                String imprintName = cImprintJSONObject.getString("n").replaceAll("&nbsp;", " ").trim();

                if (searchName.equalsIgnoreCase(imprintName)) {

                    String heading = cImprintJSONObject.getString("h").replaceAll("&nbsp;", " ").trim();

                    // Only the exact string "1" marks a listing verified.
                    boolean isVerified = false;
                    if (cImprintJSONObject.has("verified")) {
                        String sVerified = cImprintJSONObject.getString("verified");
                        if (sVerified != null && sVerified.equals("1")) {
                            isVerified = true;
                        }
                    }

                    String seobiz = null;
                    if (cImprintJSONObject.has("listingid")) {
                        seobiz = cImprintJSONObject.getString("listingid");
                    }

                    int e = -1;
                    if (cImprintJSONObject.has("e")) {
                        e = cImprintJSONObject.getInt("e");
                    }

                    int sectionID = 0;
                    if (cImprintJSONObject.has("s")) {
                        sectionID = cImprintJSONObject.getInt("s");
                    }

                    int centerID = 0;
                    if (cImprintJSONObject.has("id")) {
                        centerID = cImprintJSONObject.getInt("id");
                    }
                    boolean hasreviews = false;
                    if (cImprintJSONObject.has("noreviews")) {
                        // hasreviews is true only when the noreviews count is above 0.
                        hasreviews = cImprintJSONObject.getInt("noreviews") > 0 ? true : false;
                    }

                    // The distance text may end in "+", which is dropped before parsing, and the
                    // number is scaled by mLengthFactor. "12.5+" with a factor of 1.0 gives 12.5.
                    // Text that is still not a number throws and ends in the null return.
                    double distance = -1.0;
                    if (cImprintJSONObject.has("d")) {
                        String distanceString = cImprintJSONObject.getString("d");
                        String cleanDistanceString = distanceString;
                        if (distanceString.endsWith("+")) {
                            cleanDistanceString = cleanDistanceString.substring(0, cleanDistanceString.length() - 1);
                        }
                        distance = MyGlobalApp.mLengthFactor * Double.parseDouble(cleanDistanceString);
                    }

                    ImprintCouponList mImprintCouponList = new ImprintCouponList();

                    String imprintLogoURL = null;
                    boolean hasLogo = cImprintJSONObject.has("logo");
                    if (hasLogo) {

                        // A leading slash is dropped, then the relative path is form-encoded and
                        // "+" is turned into "%20". "/logos/a b.png" becomes "logos%2Fa%20b.png":
                        // URLEncoder encodes the slash as %2F and the space as "+", while a
                        // literal plus was already encoded as %2B and is left alone. API publisher
                        // ids 3 and 1030 place the path under a fixed profile image host; all
                        // others use SearchImageServerURL plus /sys/.
                        String logoURL = cImprintJSONObject.getString("logo");
                        if (logoURL.startsWith("/")) {
                            logoURL = logoURL.substring(1);
                        }

                        // Only relative logo paths are resolved; absolute ones are left unset
                        if (!logoURL.startsWith("http://") && !logoURL.startsWith("https://")) {
                            if ((3 == MyGlobalApp.API_PUB_ID) || (1030 == MyGlobalApp.API_PUB_ID)) {
                                imprintLogoURL = String.format("http://www.profiles.example/profileimages/%s", URLEncoder.encode(logoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            } else {
                                imprintLogoURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(logoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }
                        }
                    }

                    // Coupon images come from the "cpns" array when present, otherwise from a
                    // single "cpn". An absolute address is percent-encoded as a whole, colon and
                    // slashes included. A relative path is encoded and placed under
                    // SearchImageServerURL/sys/. hasCoupon below is true when at least one image
                    // address was collected.
                    ArrayList<String> mCouponIconURLList = new ArrayList<String>();
                    if (cImprintJSONObject.has("cpns")) {

                        JSONArray cCoupons = cImprintJSONObject.getJSONArray("cpns");
                        for (int cpn_idx = 0; cpn_idx < cCoupons.length(); cpn_idx++) {
                            String cpnURL = cCoupons.getString(cpn_idx);
                            if (cpnURL != null) {
                                String couponURL;
                                if (cpnURL.startsWith("http://") || cpnURL.startsWith("https://")) {
                                    couponURL = URLEncoder.encode(cpnURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    couponURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cpnURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                mCouponIconURLList.add(couponURL);
                            }
                        }

                    } else {
                        if (cImprintJSONObject.has("cpn")) {
                            String cpnURL = cImprintJSONObject.getString("cpn");
                            if (cpnURL != null) {
                                String couponURL;
                                if (cpnURL.startsWith("http://") || cpnURL.startsWith("https://")) {
                                    couponURL = URLEncoder.encode(cpnURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    couponURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cpnURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                mCouponIconURLList.add(couponURL);
                            }
                        }
                    }

                    boolean hasCoupon = mCouponIconURLList.size() > 0;

                    ArrayList<String> menuURL = null;
                    if (cImprintJSONObject.has("menus")) {
                        JSONArray menuItemArray = cImprintJSONObject.getJSONArray("menus");
                        menuURL = new ArrayList<String>();

                        for (int mindex = 0; mindex < menuItemArray.length(); mindex++) {
                            String cMenuItem = menuItemArray.getString(mindex);
                            if (cMenuItem != null) {
                                String menuItemURL;
                                if (cMenuItem.indexOf("http://") > -1 || cMenuItem.indexOf("https://") > -1) {
                                    menuItemURL = URLEncoder.encode(cMenuItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    menuItemURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cMenuItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                menuURL.add(menuItemURL);
                            }
                        }
                    } else {
                        if (cImprintJSONObject.has("menu")) {

                            String cMenuItem = cImprintJSONObject.getString("menu");
                            if (cMenuItem != null) {
                                String menuItemURL;
                                if (cMenuItem.indexOf("http://") > -1 || cMenuItem.indexOf("https://") > -1) {
                                    menuItemURL = URLEncoder.encode(cMenuItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    menuItemURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cMenuItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                menuURL = new ArrayList<String>();
                                menuURL.add(menuItemURL);
                            }
                        }
                    }

                    // "video" wins over "youtube" when both exist. A video is a file path under
                    // the image server; a youtube value is only encoded and flagged through
                    // isYoutube.
                    boolean isYoutube = false;
                    String videoURL = null;
                    if (cImprintJSONObject.has("video")) {
                        videoURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cImprintJSONObject.getString("video"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                    } else if (cImprintJSONObject.has("youtube")) {
                        isYoutube = true;
                        videoURL = URLEncoder.encode(cImprintJSONObject.getString("youtube"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    }

                    // Ad images come from the "ads" array, else from "a" followed by an optional
                    // "a2". "a2" is read only when "a" is present, and imprintADArrayList stays
                    // null when none of these keys exists.
                    ArrayList<String> imprintADArrayList = null;
                    if (cImprintJSONObject.has("ads")) {

                        JSONArray cAdURLs = cImprintJSONObject.getJSONArray("ads");
                        imprintADArrayList = new ArrayList<String>();
                        for (int adIndex = 0; adIndex < cAdURLs.length(); adIndex++) {
                            String adURL = cAdURLs.getString(adIndex);
                            if (adURL != null) {
                                String imprintADURL;
                                if (adURL.startsWith("http://") || adURL.startsWith("https://")) {
                                    imprintADURL = URLEncoder.encode(adURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    imprintADURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(adURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                imprintADArrayList.add(imprintADURL);
                            }
                        }
                    } else {
                        if (cImprintJSONObject.has("a")) {

                            String adURL = cImprintJSONObject.getString("a");
                            if (adURL != null) {
                                String imprintADURL1;
                                if (adURL.startsWith("http://") || adURL.startsWith("https://")) {
                                    imprintADURL1 = URLEncoder.encode(adURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    imprintADURL1 = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(adURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }
                                imprintADArrayList = new ArrayList<String>();
                                imprintADArrayList.add(imprintADURL1);
                            }

                            if (cImprintJSONObject.has("a2")) {
                                String adURL2 = cImprintJSONObject.getString("a2");
                                if (adURL2 != null) {
                                    String imprintADURL2;
                                    if (adURL2.startsWith("http://") || adURL2.startsWith("https://")) {
                                        imprintADURL2 = URLEncoder.encode(adURL2, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                    } else {
                                        imprintADURL2 = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(adURL2, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                    }
                                    if (imprintADArrayList == null) {
                                        imprintADArrayList = new ArrayList<String>();
                                    }
                                    imprintADArrayList.add(imprintADURL2);
                                }
                            }
                        }
                    }

                    // These values accumulate across the whole element loop below and then feed
                    // the Imprint constructor; null means the response supplied nothing for that
                    // field.
                    String webLink = null;
                    String imprintWebsite = null;
                    String email = null;
                    String imprintEmail = null;
                    String imprintAbout = null;
                    String descriptionWithoutSlogan = null;
                    String description = null;
                    String slogan = null;
                    String imprintABoutKeywords = null;

                    String mapActionInfo = null;
                    String socialLinks = null;
                    String facebookLink = null;
                    String twitterLink = null;
                    String linkedinLink = null;
                    String instagramLink = null;
                    String whatsappLink = null;

                    String imprintStreet = null;
                    String lastCityName = null;
                    double imprintLat = Double.NaN;
                    double imprintLng = Double.NaN;
                    String imprintPhone = null;
                    String phoneTagLabel = null;

                    boolean hasWebsite = false;
                    ArrayList<String> extrainfo = new ArrayList<String>();

                    ImprintElementList mImprintElementList = new ImprintElementList();

                    ImprintBannerList mImprintBannerList = new ImprintBannerList();
                    ImprintBannerList mAnotherImprintBannerList = new ImprintBannerList();
                    ImprintBannerList mOtherImprintBannerList = new ImprintBannerList();

                    // In the top-level description, &nbsp; becomes a space and newlines become
                    // <br>. It fills both imprintAbout and description, and an element of type 153
                    // later overwrites both.
                    if (cImprintJSONObject.has("desc")) {
                        imprintAbout = description = cImprintJSONObject.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                    }

                    // The top-level slogan drops &nbsp; without putting a space in its place. An
                    // element of type 31 beginning "Slogan:" later overwrites it.
                    if (cImprintJSONObject.has("slogan")) {
                        slogan = cImprintJSONObject.getString("slogan").replaceAll("&nbsp;", "");
                    }

                    // An absolute mmp value is encoded as a whole; a relative one goes under
                    // SearchImageServerURL/sys/.
                    if (cImprintJSONObject.has("mmp")) {

                        String mapActionTag = cImprintJSONObject.getString("mmp");
                        if (mapActionTag.startsWith("http://") || mapActionTag.startsWith("https://")) {
                            mapActionInfo = URLEncoder.encode(mapActionTag, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                        } else {
                            mapActionInfo = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(mapActionTag, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                        }
                    }

                    if (cImprintJSONObject.has("facebook")) {
                        String facebookTagString = cImprintJSONObject.getString("facebook");
                        if (facebookTagString != null) {
                            if (facebookTagString.startsWith("http://") || facebookTagString.startsWith("https://")) {
                            } else if (facebookTagString.contains("facebook.com")) {
                                facebookTagString = String.format(Locale.getDefault(), "http://%s", facebookTagString);
                            } else {
                                facebookTagString = String.format(Locale.getDefault(), "http://www.facebook.com/%s", facebookTagString);
                            }
                            socialLinks = facebookTagString;
                        }
                    }

                    if (cImprintJSONObject.has("twitter")) {
                        String twitterTagString = cImprintJSONObject.getString("twitter");
                        if (twitterTagString != null) {

                            if (twitterTagString.startsWith("http://") || twitterTagString.startsWith("https://")) {
                            } else if (twitterTagString.contains("twitter.com")) {
                                twitterTagString = String.format(Locale.getDefault(), "http://%s", twitterTagString);
                            } else {
                                twitterTagString = String.format(Locale.getDefault(), "http://www.twitter.com/%s", twitterTagString);
                            }

                            if (socialLinks == null) {
                                socialLinks = twitterTagString;
                            } else {
                                socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, twitterTagString);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("linkedin")) {
                        String linkedinTagString = cImprintJSONObject.getString("linkedin");
                        if (linkedinTagString != null) {

                            if (linkedinTagString.startsWith("http://") || linkedinTagString.startsWith("https://")) {
                            } else if (linkedinTagString.contains("linkedin.com")) {
                                linkedinTagString = String.format(Locale.getDefault(), "http://%s", linkedinTagString);
                            } else {
                                linkedinTagString = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", linkedinTagString);
                            }

                            if (socialLinks == null) {
                                socialLinks = linkedinTagString;
                            } else {
                                socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, linkedinTagString);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("instagram")) {
                        String instagramTagString = cImprintJSONObject.getString("instagram");
                        if (instagramTagString != null) {

                            if (instagramTagString.startsWith("http://") || instagramTagString.startsWith("https://")) {

                            } else if (instagramTagString.contains("instagram.com")) {
                                instagramTagString = String.format(Locale.getDefault(), "http://%s", instagramTagString);
                            } else {
                                instagramTagString = String.format(Locale.getDefault(), "http://www.instagram.com/%s", instagramTagString);
                            }

                            if (socialLinks == null) {
                                socialLinks = instagramTagString;
                            } else {
                                socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, instagramTagString);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("myspace")) {
                        String myspaceTagString = cImprintJSONObject.getString("myspace");
                        if (myspaceTagString != null) {

                            if (myspaceTagString.startsWith("http://") || myspaceTagString.startsWith("https://")) {

                            } else if (myspaceTagString.contains("myspace.com")) {
                                myspaceTagString = String.format(Locale.getDefault(), "http://%s", myspaceTagString);
                            } else {
                                myspaceTagString = String.format(Locale.getDefault(), "http://www.myspace.com/%s", myspaceTagString);
                            }

                            if (socialLinks == null) {
                                socialLinks = myspaceTagString;
                            } else {
                                socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, myspaceTagString);
                            }
                        }
                    }

                    // socialLinks becomes "" instead of staying null, so the element cases below
                    // can call contains and length on it without a null test.
                    if (socialLinks == null) {
                        socialLinks = "";
                    }

                    // Each entry in "el" carries a type code "d" and usually a text "t". Entries
                    // are grouped into ImprintElement records: an address (type 3) opens a record,
                    // links (type 8) add labeled phone or link entries, and extra lines (type 12)
                    // add text. A pending record is closed by a later address or extra line once
                    // the flags show it has content, and finally by the last entry. Other types
                    // fill the per-listing fields declared above.
                    if (cImprintJSONObject.has("el")) {
                        JSONArray cImprintElements = cImprintJSONObject.getJSONArray("el");

                        // b_DContactTagFound is set once an address has been read,
                        // n_DIndexterFound once an extra line has, and t_MultipleLink when links
                        // arrive after either. Together they decide whether the next address or
                        // extra line first closes the pending record. insert_idx remembers where
                        // the last record went and is -1 before any.
                        boolean b_DContactTagFound = false;
                        boolean n_DIndexterFound = false;
                        boolean t_MultipleLink = false;

                        String cElementLabel = null;
                        String elementStreet = null;
                        String elementCityStateZip = null;
                        double geoDistance = -1;
                        double geoLat = Double.NaN;
                        double geoLng = Double.NaN;
                        int insert_idx = -1;
                        ArrayList<String> imprintElementArray = new ArrayList<String>();
                        ArrayList<String> imprintElementLinkArray = new ArrayList<String>();
                        ArrayList<String> imprintElementTagArray = new ArrayList<String>();

                        for (int v_i = 0; v_i < cImprintElements.length(); v_i++) {

                            if (v_i == (cImprintElements.length() - 1)) {

                                // The last entry is not parsed; it only closes the pending element
                                if ((elementStreet != null && elementStreet.trim().length() != 0)
                                        || (elementCityStateZip != null && elementCityStateZip.trim().length() != 0) || imprintElementLinkArray.size() != 0) {

                                    // A pending record with a street, a city line or any link is
                                    // closed here.
                                    ImprintElement cimprintElement = new ImprintElement(imprintName, elementStreet, elementCityStateZip, imprintElementArray, imprintElementLinkArray, imprintElementTagArray, geoDistance, geoLat, geoLng, imprintLogoURL, -1);

                                    insert_idx = mImprintElementList.size();

                                    // Insertion keeps records with a known distance in ascending
                                    // order, ahead of those whose distance is -1; a record without
                                    // a distance is appended. With distances [2.0, 5.0, -1], a new
                                    // 3.0 goes to index 1, giving [2.0, 3.0, 5.0, -1]. The same
                                    // insertion is repeated in the type 3 and type 12 cases.
                                    if (geoDistance > -1) {
                                        for (int idx = 0; idx < mImprintElementList.size(); idx++) {

                                            double cDistance = mImprintElementList.get(idx).getDistance();

                                            if (cDistance == -1 || cDistance > geoDistance) {
                                                insert_idx = idx;
                                                break;
                                            }
                                        }
                                    }

                                    mImprintElementList.add(insert_idx, cimprintElement);

                                } else if (imprintElementArray.size() > 0) {

                                    // Only extra lines are pending. They are appended after the
                                    // extra lines of the record inserted most recently, as tracked
                                    // by insert_idx, and are dropped when no record exists yet.
                                    // The backward loop inserts the old lines at the front one at
                                    // a time, so they keep their order: old [Open daily] and
                                    // pending [Parking] give [Open daily, Parking].
                                    if (insert_idx > -1) {
                                        ImprintElement cElement = mImprintElementList.get(insert_idx);

                                        ArrayList<String> extrainfo2 = cElement.getExtraLineList();
                                        if (extrainfo2 != null) {
                                            for (int i_info = extrainfo2.size() - 1; i_info >= 0; i_info--) {
                                                imprintElementArray.add(0, extrainfo2.get(i_info));
                                            }
                                        }
                                        cElement.setExtraLineList(imprintElementArray);
                                    }

                                } else {

                                    // Nothing is pending, and a record is still appended without
                                    // sorting. The exception is an "el" array with a single entry:
                                    // that entry is also the last one, so no record is made and
                                    // the location cannot be returned.
                                    if (v_i > 0) {

                                        ImprintElement cimprintElement = new ImprintElement(imprintName, elementStreet, elementCityStateZip, imprintElementArray, imprintElementLinkArray, imprintElementTagArray, geoDistance, geoLat, geoLng, imprintLogoURL, -1);
                                        mImprintElementList.add(cimprintElement);

                                    }
                                }
                            } else {

                                JSONObject cElementTagObject = cImprintElements.getJSONObject(v_i);
                                // Every parsed entry must carry "d"; a missing code throws and the
                                // method returns null.
                                int ActionTypeID = cElementTagObject.getInt("d");

                                switch (ActionTypeID) {
                                    // A type 2 label is held for the next link entry, which clears
                                    // it after use.
                                    case 2:
                                        cElementLabel = cElementTagObject.getString("t");
                                        break;
                                    case 3:

                                        // A second address first closes the pending record when an
                                        // address, or links after content, are already pending.
                                        // The street is not reset here because it is overwritten
                                        // just below.
                                        if (b_DContactTagFound || t_MultipleLink) {

                                            ImprintElement cimprintElement = new ImprintElement(imprintName, elementStreet, elementCityStateZip, imprintElementArray, imprintElementLinkArray, imprintElementTagArray, geoDistance, geoLat, geoLng, imprintLogoURL, -1);

                                            insert_idx = mImprintElementList.size();

                                            if (geoDistance > -1) {
                                                for (int idx = 0; idx < mImprintElementList.size(); idx++) {

                                                    double cDistance = mImprintElementList.get(idx).getDistance();

                                                    if (cDistance == -1 || cDistance > geoDistance) {
                                                        insert_idx = idx;
                                                        break;
                                                    }
                                                }
                                            }

                                            mImprintElementList.add(insert_idx, cimprintElement);

                                            elementCityStateZip = null;
                                            geoDistance = -1;
                                            geoLat = Double.NaN;
                                            geoLng = Double.NaN;
                                            imprintElementArray = new ArrayList<String>();
                                            imprintElementTagArray = new ArrayList<String>();
                                            imprintElementLinkArray = new ArrayList<String>();
                                            n_DIndexterFound = false;
                                            t_MultipleLink = false;

                                        }

                                        // Street and city lines turn a <br> tag into a space, drop
                                        // &nbsp; and trim.
                                        elementStreet = cElementTagObject.getString("t");
                                        if (elementStreet != null) {
                                            elementStreet = elementStreet.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                                        }

                                        if (cElementTagObject.has("c")) {
                                            elementCityStateZip = cElementTagObject.getString("c").replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                                        }

                                        // Coordinates arrive as "lat,lng" or "lat lng". With a
                                        // comma, all spaces are removed; without one, the first
                                        // space becomes the comma. "40.7, -74.0" and "40.7 -74.0"
                                        // both become "40.7,-74.0". Parse failures are swallowed,
                                        // and the record keeps distance -1.
                                        if (cElementTagObject.has("g")) {
                                            String geoTagInfo = cElementTagObject.getString("g").trim();

                                            if (geoTagInfo.indexOf(",") > -1) {
                                                geoTagInfo = geoTagInfo.replaceAll(" ", "");
                                            } else if (geoTagInfo.indexOf(" ") > -1) {
                                                geoTagInfo = geoTagInfo.replaceFirst(" ", ",").replaceAll(" ", "");
                                            }

                                            String[] latlngArray = geoTagInfo.split(",");
                                            if (latlngArray.length > 1) {
                                                try {
                                                    geoLat = Double.parseDouble(latlngArray[0]);
                                                    geoLng = Double.parseDouble(latlngArray[1]);

                                                    // A distance is computed only for nonzero
                                                    // coordinates within ±90 latitude and ±180
                                                    // longitude. The home location is stored as integers
                                                    // scaled by 10^6, so 40712800 becomes 40.7128
                                                    // degrees before calculateDistance is called.
                                                    if (geoLat != 0 && geoLng != 0 && geoLat <= 90.0 && geoLat >= -90.0 && geoLng <= 180.0 && geoLng >= -180.0) {
                                                        double a_Lat = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
                                                        a_Lat /= 1E6;

                                                        try {
                                                            double a_Lng = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
                                                            a_Lng /= 1E6;
                                                            geoDistance = calculateDistance(a_Lat, a_Lng, geoLat, geoLng);
                                                        } catch (Exception e1) {
                                                        }
                                                    }
                                                } catch (Exception error3) {
                                                }
                                            }
                                        }
                                        b_DContactTagFound = true;
                                        break;
                                    case 8:

                                        // Links that follow an address or an extra line set
                                        // t_MultipleLink, so the next address or extra line closes
                                        // the record first.
                                        if (b_DContactTagFound || n_DIndexterFound) {
                                            t_MultipleLink = true;
                                        }
                                        String linkString = cElementTagObject.getString("t");
                                        if (linkString != null) {
                                            linkString = linkString.trim();
                                            if (linkString.length() > 0) {

                                                // The text is split at commas and semicolons. A
                                                // piece of the form "Label: value" splits at its
                                                // first colon; otherwise the held type 2 label is
                                                // used. A leading "1-" or "1 " is removed. "Main:
                                                // 1-555-0100; Fax: 555-0199" yields values
                                                // [555-0100, 555-0199] with tags [Main, Fax], and
                                                // the two lists stay index-aligned.
                                                String[] link_array = linkString.split("[,;]");

                                                // When splitting yields no pieces, as for text made
                                                // only of separators, the loop starts at -1 and runs
                                                // once over the whole trimmed text.
                                                for (int n = (link_array.length > 0) ? 0 : -1; n < link_array.length; n++) {

                                                    String cLinkString;

                                                    if (n == -1) {
                                                        cLinkString = linkString;
                                                    } else {
                                                        cLinkString = link_array[n].trim();
                                                    }

                                                    String cTitleLabel;
                                                    int posLinkTitle = cLinkString.indexOf(":");
                                                    if (posLinkTitle > -1) {
                                                        cTitleLabel = cLinkString.substring(0, posLinkTitle);
                                                        cLinkString = cLinkString.substring(posLinkTitle + 1).trim();
                                                    } else {
                                                        cTitleLabel = cElementLabel;
                                                    }
                                                    if (cLinkString.length() > 0) {

                                                        if (cLinkString.startsWith("1-") || cLinkString.startsWith("1 ")) {
                                                            cLinkString = cLinkString.substring(2).trim();
                                                        }
                                                        imprintElementLinkArray.add(cLinkString);
                                                        imprintElementTagArray.add(cTitleLabel);
                                                    }
                                                }
                                            }
                                        }

                                        cElementLabel = null;
                                        break;
                                    case 12:

                                        // An extra line after links closes the pending record and
                                        // resets every part of it, including the street, the city
                                        // and the address flag.
                                        if (t_MultipleLink) {

                                            ImprintElement cimprintElement = new ImprintElement(imprintName, elementStreet, elementCityStateZip, imprintElementArray, imprintElementLinkArray, imprintElementTagArray, geoDistance, geoLat, geoLng, imprintLogoURL, -1);

                                            insert_idx = mImprintElementList.size();

                                            if (geoDistance > -1) {
                                                for (int idx = 0; idx < mImprintElementList.size(); idx++) {

                                                    double cDistance = mImprintElementList.get(idx).getDistance();

                                                    if (cDistance == -1 || cDistance > geoDistance) {
                                                        insert_idx = idx;
                                                        break;
                                                    }
                                                }
                                            }

                                            mImprintElementList.add(insert_idx, cimprintElement);

                                            imprintElementArray = new ArrayList<String>();
                                            imprintElementLinkArray = new ArrayList<String>();
                                            imprintElementTagArray = new ArrayList<String>();
                                            geoDistance = -1;
                                            geoLat = Double.NaN;
                                            geoLng = Double.NaN;
                                            b_DContactTagFound = false;
                                            t_MultipleLink = false;
                                            elementStreet = null;
                                            elementCityStateZip = null;
                                        }

                                        String extraLine = cElementTagObject.getString("t");
                                        if (extraLine != null) {
                                            extraLine = extraLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                                            if (extraLine.length() > 0) {
                                                imprintElementArray.add(extraLine);
                                            }
                                        }
                                        // n_DIndexterFound lets a later link entry set
                                        // t_MultipleLink.
                                        n_DIndexterFound = true;
                                        break;
                                    case 13:
                                    case 154:
                                    case 157:
                                    case 228:
                                        // Banner types 13, 154, 157 and 228 go to the first banner
                                        // list only when an image path "s" exists; "w" and "h" are
                                        // then required. Types 229 and 230 fill the second and
                                        // third lists and require "s" without testing for it.
                                        if (cElementTagObject.has("s")) {
                                            String bannerTitle = cElementTagObject.has("t") ? cElementTagObject.getString("t") : null;
                                            String bannerURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cElementTagObject.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                            double bannerWidth = cElementTagObject.getDouble("w");
                                            double bannerHeight = cElementTagObject.getDouble("h");
                                            mImprintBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bannerURL, bannerWidth, bannerHeight, null, null));
                                        }
                                        break;
                                    case 15:
                                        // The first email is kept alone in imprintEmail, while
                                        // email collects all of them, one per line. "a" then "b"
                                        // give imprintEmail "a" and email "a\nb".
                                        if (imprintEmail == null) {
                                            imprintEmail = cElementTagObject.getString("t");
                                        }
                                        if (email == null) {
                                            email = imprintEmail;
                                        } else {
                                            email = String.format("%s\n%s", email, cElementTagObject.getString("t"));
                                        }
                                        break;
                                    case 16:
                                        if (cElementTagObject.has("t")) {
                                            String webString = cElementTagObject.getString("t");
                                            if (webString != null && webString.length() > 0) {
                                                if (webString.contains("facebook.com")) {
                                                    if (webString.startsWith("http://") || webString.startsWith("https://")) {
                                                        facebookLink = webString;
                                                    } else {
                                                        facebookLink = String.format("http://%s", webString);
                                                    }
                                                } else if (webString.contains("twitter.com")) {
                                                    if (webString.startsWith("http://") || webString.startsWith("https://")) {
                                                        twitterLink = webString;
                                                    } else {
                                                        twitterLink = String.format("http://%s", webString);
                                                    }
                                                } else if (webString.contains("linkedin.com")) {
                                                    if (webString.startsWith("http://") || webString.startsWith("https://")) {
                                                        linkedinLink = webString;
                                                    } else {
                                                        linkedinLink = String.format("http://%s", webString);
                                                    }
                                                } else if (webString.contains("instagram.com")) {
                                                    if (webString.startsWith("http://") || webString.startsWith("https://")) {
                                                        instagramLink = webString;
                                                    } else {
                                                        instagramLink = String.format("http://%s", webString);
                                                    }
                                                } else if (!webString.contains("whatsapp.com") && !webString.contains("wa.me")) {
                                                    if (imprintWebsite == null) {
                                                        imprintWebsite = cElementTagObject.getString("t");
                                                        hasWebsite = true;
                                                    }
                                                    if (webLink == null) {
                                                        webLink = imprintWebsite;
                                                    } else {
                                                        webLink = String.format("%s\n%s", webLink, cElementTagObject.getString("t"));
                                                    }
                                                } else if (webString.startsWith("http://") || webString.startsWith("https://")) {
                                                    whatsappLink = webString;
                                                } else {
                                                    whatsappLink = String.format("http://%s", webString);
                                                }
                                            }
                                        }
                                        break;
                                    case 30:
                                        // Keywords are joined with "; ". A keyword already
                                        // contained in the joined text, even as part of a longer
                                        // word, is skipped: after "pizza; pasta", both "pasta" and
                                        // "pizz" are skipped.
                                        String keywordString = cElementTagObject.getString("t");
                                        if (imprintABoutKeywords == null) {
                                            imprintABoutKeywords = keywordString;
                                        } else if (!imprintABoutKeywords.contains(keywordString)) {
                                            imprintABoutKeywords = String.format(Locale.getDefault(), "%s; %s", imprintABoutKeywords, keywordString);
                                        }
                                        break;
                                    case 31:
                                        // "Slogan: Fresh daily;" sets slogan to "Fresh daily". Any
                                        // other info text becomes an extra line, with a leading
                                        // "Unique selling proposition:" relabeled "Specialties:"
                                        // whether or not its words are capitalized.
                                        String infoString = cElementTagObject.getString("t").trim();
                                        if (infoString.startsWith("Slogan:")) {
                                            slogan = infoString.substring(infoString.indexOf(":") + 1).trim();
                                            if (slogan.endsWith(";")) {
                                                slogan = slogan.substring(0, slogan.length() - 1).trim();
                                            }
                                        } else {
                                            extrainfo.add(infoString.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
                                        }
                                        break;
                                    case 137:
                                    case 140:
                                    case 159:
                                        facebookLink = cElementTagObject.getString("t");
                                        if (facebookLink != null && facebookLink.length() > 0) {
                                            if (facebookLink.startsWith("facebook:")) {
                                                facebookLink = facebookLink.substring(9).trim();
                                            }
                                            if (facebookLink.startsWith("http://") || facebookLink.startsWith("https://")) {

                                            } else if (facebookLink.startsWith("www.") || facebookLink.startsWith("facebook.com")) {
                                                facebookLink = String.format("http://%s", facebookLink);
                                            } else {
                                                facebookLink = String.format("http://www.facebook.com/%s", facebookLink);
                                            }
                                            if (!socialLinks.contains("facebook.com")) {
                                                if (socialLinks.length() == 0) {
                                                    socialLinks = facebookLink;
                                                } else {
                                                    socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, facebookLink);
                                                }
                                            }
                                        }
                                        break;
                                    case 138:
                                    case 141:
                                        twitterLink = cElementTagObject.getString("t");
                                        if (twitterLink != null && twitterLink.length() > 0) {
                                            if (twitterLink.startsWith("twitter:")) {
                                                twitterLink = twitterLink.substring(8).trim();
                                            }
                                            if (twitterLink.startsWith("http://") || twitterLink.startsWith("https://")) {

                                            } else if (twitterLink.startsWith("www.") || twitterLink.startsWith("twitter.com")) {
                                                twitterLink = String.format("http://%s", twitterLink);
                                            } else {
                                                twitterLink = String.format("http://www.twitter.com/%s", twitterLink);
                                            }
                                            if (!socialLinks.contains("twitter.com")) {
                                                if (socialLinks.length() == 0) {
                                                    socialLinks = twitterLink;
                                                } else {
                                                    socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, twitterLink);
                                                }
                                            }
                                        }
                                        break;
                                    case 142:
                                        linkedinLink = cElementTagObject.getString("t");
                                        if (linkedinLink != null && linkedinLink.length() > 0) {
                                            if (linkedinLink.startsWith("linkedin:")) {
                                                linkedinLink = linkedinLink.substring(9).trim();
                                            }
                                            if (linkedinLink.startsWith("http://") || linkedinLink.startsWith("https://")) {

                                            } else if (linkedinLink.contains("linkedin.com")) {
                                                linkedinLink = String.format("http://%s", linkedinLink);
                                            } else {
                                                linkedinLink = String.format("http://www.linkedin.com/%s", linkedinLink);
                                            }
                                            if (!socialLinks.contains("linkedin.com")) {
                                                if (socialLinks.length() == 0) {
                                                    socialLinks = linkedinLink;
                                                } else {
                                                    socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, linkedinLink);
                                                }
                                            }
                                        }
                                        break;
                                    case 145:
                                        instagramLink = cElementTagObject.getString("t");
                                        if (instagramLink != null && instagramLink.length() > 0) {
                                            if (instagramLink.startsWith("instagram:")) {
                                                instagramLink = instagramLink.substring(10).trim();
                                            }
                                            if (instagramLink.startsWith("http://") || instagramLink.startsWith("https://")) {

                                            } else if (instagramLink.contains("instagram.com")) {
                                                instagramLink = String.format("http://%s", instagramLink);
                                            } else {
                                                instagramLink = String.format("http://www.instagram.com/%s", instagramLink);
                                            }
                                            if (!socialLinks.contains("instagram.com")) {
                                                if (socialLinks.length() == 0) {
                                                    socialLinks = instagramLink;
                                                } else {
                                                    socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, instagramLink);
                                                }
                                            }
                                        }
                                        break;
                                    case 147:
                                        whatsappLink = cElementTagObject.getString("t");
                                        if (whatsappLink != null && whatsappLink.length() > 0) {
                                            if (whatsappLink.startsWith("whatsapp:")) {
                                                whatsappLink = whatsappLink.substring(9).trim();
                                            }
                                            if (whatsappLink.startsWith("http://") || whatsappLink.startsWith("https://")) {

                                            } else if (whatsappLink.contains("wa.me") || whatsappLink.contains("whatsapp.com")) {
                                                whatsappLink = String.format("http://%s", whatsappLink);
                                            } else {
                                                whatsappLink = String.format("http://wa.me/%s", whatsappLink);
                                            }
                                            if (!socialLinks.contains("wa.me") && !socialLinks.contains("whatsapp.com")) {
                                                if (socialLinks.length() == 0) {
                                                    socialLinks = whatsappLink;
                                                } else {
                                                    socialLinks = String.format(Locale.getDefault(), "%s|%s", socialLinks, whatsappLink);
                                                }
                                            }
                                        }
                                        break;
                                    case 153:
                                        if (cElementTagObject.has("t")) {
                                            // A type 153 text replaces the top-level description
                                            // in both imprintAbout and description.
                                            imprintAbout = description = cElementTagObject.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                                        }
                                        break;
                                    case 214:
                                        if (cElementTagObject.has("t")) {
                                            // When non-empty, descriptionWithoutSlogan is chosen
                                            // over the slogan as displayDesc.
                                            descriptionWithoutSlogan = cElementTagObject.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                                        }
                                        break;
                                    case 229: {
                                        String bannerTitle = cElementTagObject.has("t") ? cElementTagObject.getString("t") : null;
                                        String bannerURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cElementTagObject.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                        double bannerWidth = cElementTagObject.getDouble("w");
                                        double bannerHeight = cElementTagObject.getDouble("h");
                                        mAnotherImprintBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bannerURL, bannerWidth, bannerHeight, null, null));
                                        break;
                                    }
                                    case 230: {
                                        String bannerTitle = cElementTagObject.has("t") ? cElementTagObject.getString("t") : null;
                                        String bannerURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(cElementTagObject.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                        double bannerWidth = cElementTagObject.getDouble("w");
                                        double bannerHeight = cElementTagObject.getDouble("h");
                                        mOtherImprintBannerList.add(new ImprintBanner(-1, bannerTitle, -1, bannerURL, bannerWidth, bannerHeight, null, null));
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    // Email is inserted at index 0, then Web at index 0. The extra lines therefore
                    // read Web, Email, the type 31 lines in order, and then the social and keyword
                    // lines appended below.
                    if (email != null && email.length() > 0) {
                        extrainfo.add(0, String.format("Email: %s", email));
                    }

                    if (webLink != null && webLink.length() > 0) {
                        extrainfo.add(0, String.format("Web: %s", webLink));
                    }

                    if (socialLinks != null && socialLinks.length() > 0) {
                        // The social line's label comes from the SocialMediaSites string resource,
                        // so it follows the device language.
                        extrainfo.add(String.format("%s: %s", getApplicationContext().getString(R.string.SocialMediaSites), socialLinks));
                    }

                    if (imprintABoutKeywords != null && imprintABoutKeywords.length() > 0) {
                        // The label is plural when the joined text contains a ";", meaning at
                        // least two keywords.
                        if (imprintABoutKeywords.contains(";")) {
                            extrainfo.add(String.format(Locale.getDefault(), "Keywords: %s", imprintABoutKeywords));
                        } else {
                            extrainfo.add(String.format(Locale.getDefault(), "Keyword: %s", imprintABoutKeywords));
                        }
                    }

                    if (cImprintJSONObject.has("facebook")) {

                        facebookLink = cImprintJSONObject.getString("facebook");
                        if (facebookLink != null && facebookLink.length() > 0) {

                            if (facebookLink.startsWith("facebook:")) {
                                facebookLink = facebookLink.substring(9).trim();
                            }
                            if ((facebookLink.startsWith("http://") || facebookLink.startsWith("https://"))) {

                            } else if ((facebookLink.startsWith("www.") || facebookLink.startsWith("facebook.com"))) {
                                facebookLink = String.format("http://%s", facebookLink);
                            } else {
                                facebookLink = String.format("http://www.facebook.com/%s", facebookLink);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("twitter")) {

                        twitterLink = cImprintJSONObject.getString("twitter");
                        if (twitterLink != null && twitterLink.length() > 0) {

                            if (twitterLink.startsWith("twitter:")) {
                                twitterLink = twitterLink.substring(8).trim();
                            }
                            if ((twitterLink.startsWith("http://") || twitterLink.startsWith("https://"))) {

                            } else if ((twitterLink.startsWith("www.") || twitterLink.startsWith("twitter.com"))) {
                                twitterLink = String.format("http://%s", twitterLink);
                            } else {
                                twitterLink = String.format("http://www.twitter.com/%s", twitterLink);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("linkedin")) {

                        linkedinLink = cImprintJSONObject.getString("linkedin");
                        if (linkedinLink != null && linkedinLink.length() > 0) {

                            if (linkedinLink.startsWith("linkedin:")) {
                                linkedinLink = linkedinLink.substring(9).trim();
                            }
                            if ((linkedinLink.startsWith("http://") || linkedinLink.startsWith("https://"))) {

                            } else if ((linkedinLink.startsWith("www.") || linkedinLink.startsWith("linkedin.com"))) {
                                linkedinLink = String.format("http://%s", linkedinLink);
                            } else {
                                linkedinLink = String.format("http://www.linkedin.com/%s", linkedinLink);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("instagram")) {

                        instagramLink = cImprintJSONObject.getString("instagram");
                        if (instagramLink != null && instagramLink.length() > 0) {

                            if (instagramLink.startsWith("instagram:")) {
                                instagramLink = instagramLink.substring(10).trim();
                            }
                            if ((instagramLink.startsWith("http://") || instagramLink.startsWith("https://"))) {

                            } else if ((instagramLink.startsWith("www.") || instagramLink.startsWith("instagram.com"))) {
                                instagramLink = String.format("http://%s", instagramLink);
                            } else {
                                instagramLink = String.format("http://www.instagram.com/%s", instagramLink);
                            }
                        }
                    }

                    if (cImprintJSONObject.has("whatsapp")) {

                        whatsappLink = cImprintJSONObject.getString("whatsapp");
                        if (whatsappLink != null && whatsappLink.length() > 0) {

                            if (whatsappLink.startsWith("whatsapp:")) {
                                whatsappLink = whatsappLink.substring(9).trim();
                            }
                            if ((whatsappLink.startsWith("http://") || whatsappLink.startsWith("https://"))) {

                            } else if ((whatsappLink.startsWith("api.whatsapp.com") || whatsappLink.startsWith("wa.me"))) {
                                whatsappLink = String.format("http://%s", whatsappLink);
                            } else {
                                whatsappLink = String.format("http://wa.me/%s", whatsappLink);
                            }
                        }
                    }

                    // Records with a positive distance are numbered 0, 1, 2 in list order, which
                    // is ascending distance; records without one are not numbered here. Distances
                    // [1.2, 3.4, -1] give indexes 0 and 1.
                    int indexter = 0;

                    for (int i = 0; i < mImprintElementList.size(); i++) {
                        ImprintElement cImprintElement = mImprintElementList.get(i);

                        if (cImprintElement.getDistance() > 0) {
                            cImprintElement.setGeoLocationIndex(indexter);
                            indexter++;
                        }
                    }

                    // The first record, the nearest one whenever any distance is known, supplies
                    // the street, the city line, the phone, the coordinates and the distance.
                    if (mImprintElementList.size() > 0) {

                        ImprintElement cImprintElement = mImprintElementList.get(0);
                        imprintStreet = cImprintElement.getStreet();
                        lastCityName = cImprintElement.getCityStateZip();

                        ArrayList<String> cPhoneList = cImprintElement.getPhoneList();
                        if (cPhoneList != null && cPhoneList.size() > 0) {

                            // The phone is the first entry whose tag is not Fax. If every entry is
                            // Fax, the last one is used with a "Fax: " prefix. Tags [Fax, Main]
                            // pick the Main number, and [Fax] alone gives "Fax: " plus that
                            // number. The tag list is read at the same index, so it must be at
                            // least as long as the phone list.
                            for (int i_phone = 0; i_phone < cPhoneList.size(); i_phone++) {
                                imprintPhone = cPhoneList.get(i_phone);
                                phoneTagLabel = (String) cImprintElement.getPhoneTagList().get(i_phone);
                                if (phoneTagLabel != null && phoneTagLabel.equalsIgnoreCase("Fax")) {
                                } else {
                                    break;
                                }
                            }

                            if (phoneTagLabel != null && phoneTagLabel.equalsIgnoreCase("Fax")) {
                                imprintPhone = String.format("Fax: %s", imprintPhone);
                            }
                        }

                        // Coordinates are copied only when a distance was computed; otherwise they
                        // stay NaN even if they were parsed.
                        if (cImprintElement.getDistance() > -1) {
                            imprintLat = cImprintElement.getLat();
                            imprintLng = cImprintElement.getLng();
                        }
                        // The distance passed to Imprint comes from this record, -1 when unknown.
                        distance = cImprintElement.getDistance();
                    }

                    if (mImprintElementList.size() > 0) {

                        // Headings start with the location's "h", then add the "ha" and "heads"
                        // entries after &nbsp; cleanup and trimming, skipping any already present,
                        // ignoring case.
                        ArrayList<String> mImprintHeadingList = new ArrayList<String>();

                        if (heading != null && heading.length() > 0) {
                            mImprintHeadingList.add(0, heading);
                        }

                        if (cImprintJSONObject.has("ha")) {
                            JSONArray cCategoryArray = cImprintJSONObject.getJSONArray("ha");
                            for (int hindex = 0; hindex < cCategoryArray.length(); hindex++) {
                                String cCategory = cCategoryArray.getString(hindex).replaceAll("&nbsp;", " ").trim();

                                boolean isCateExisting = false;
                                for (int c_idx = 0; c_idx < mImprintHeadingList.size(); c_idx++) {
                                    if (cCategory.equalsIgnoreCase(mImprintHeadingList.get(c_idx))) {
                                        isCateExisting = true;
                                        break;
                                    }
                                }
                                if (!isCateExisting) {
                                    mImprintHeadingList.add(cCategory);
                                }
                            }
                        }

                        if (cImprintJSONObject.has("heads")) {
                            JSONArray cCategoryArray = cImprintJSONObject.getJSONArray("heads");
                            for (int hindex = 0; hindex < cCategoryArray.length(); hindex++) {
                                String cCategory = cCategoryArray.getString(hindex).replaceAll("&nbsp;", " ").trim();

                                boolean isCateExisting = false;
                                for (int c_idx = 0; c_idx < mImprintHeadingList.size(); c_idx++) {
                                    if (cCategory.equalsIgnoreCase(mImprintHeadingList.get(c_idx))) {
                                        isCateExisting = true;
                                        break;
                                    }
                                }
                                if (!isCateExisting) {
                                    mImprintHeadingList.add(cCategory);
                                }
                            }
                        }

                        // Uses descriptionWithoutSlogan when it is non-empty, else the slogan,
                        // which may be null.
                        String displayDesc;
                        if (descriptionWithoutSlogan != null && descriptionWithoutSlogan.length() != 0) {
                            displayDesc = descriptionWithoutSlogan;
                        } else {
                            displayDesc = slogan;
                        }

                        // The argument order must match the Imprint constructor exactly. Many
                        // neighboring parameters share a type, so a swapped pair still compiles.
                        Imprint cImprint = new Imprint(imprintName, mImprintHeadingList, slogan, description, imprintLogoURL, distance, e, e, imprintStreet, lastCityName, imprintPhone, imprintLat, imprintLng, hasWebsite, hasCoupon, false, false, mImprintCouponList, mCouponIconURLList, imprintAbout, imprintADArrayList, imprintWebsite, imprintEmail, menuURL, videoURL, isYoutube, -1, mImprintElementList, extrainfo, mImprintBannerList, mAnotherImprintBannerList, mOtherImprintBannerList, null, seobiz, mapActionInfo, isVerified, null, facebookLink, twitterLink, linkedinLink, instagramLink, whatsappLink, sectionID, centerID, hasreviews, displayDesc);

                        try {

                            // A view event for the built listing is queued, and logDailyViewEvents
                            // receives the full queue, including the events queued earlier in this
                            // call.
                            if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                String ip_address = Settings.Secure.getString(this.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                JSONObject jsonKeyObject = new JSONObject();
                                jsonKeyObject.put("eventType", 6);
                                jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                                jsonKeyObject.put("ipAddress", ip_address);
                                jsonKeyObject.put("sectionID", cImprint.getSectionID());
                                jsonKeyObject.put("data1", cImprint.getImprintID());
                                jsonKeyObject.put("data2", "");
                                jsonKeyObject.put("data3", "");
                                jsonKeyObject.put("status", 0);
                                jsonKeyObject.put("view", 21);
                                jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                                jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, this);
                            }

                        } catch (Exception e1) {
                        }

                        return cImprint;
                    }
                }
            }
        } catch (Exception error) {
            // Any exception prints its stack trace and falls through to the null return.
            error.printStackTrace();
        }
        return null;
    }

    /**
     * Flat-earth approximation: the latitude difference in degrees, plus the longitude difference
     * scaled by the cosine of the second latitude, combined as a Euclidean length, times 69.172
     * miles per degree, then scaled by mLengthFactor. From (40, -74) to (41, -74) gives 69.172 ×
     * factor. One degree of longitude at latitude 60 gives 0.5 × 69.172 = 34.586. The float casts
     * limit precision to about seven significant digits.
     */
    private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double x = lat2 - lat1;
        double y = (lng2 - lng1) * Math.cos((float) (lat2 * Math.PI / 180.0));
        return Math.sqrt((float) (x * x + y * y)) * 69.172 * MyGlobalApp.mLengthFactor;
    }

    /**
     * Activity-level touches that no child view consumed also go to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return mGestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * Thresholds are in raw pixels. A gesture with more than 250 px of vertical travel is ignored.
     * Only a left-to-right swipe of over 120 px with horizontal speed over 100 px/s acts: it sends
     * an analytics event, finishes the activity and returns true. From x 50 to x 300 with 40 px
     * drift at speed 800, the screen closes; the reverse direction returns false. Exceptions are
     * swallowed and return false.
     */
    @Override
    public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {

        try {
            float verticalMinimumDistance = 120;
            float verticalMaximumDistance = 250;
            float verticalMinimumSpeed = 100;
            final boolean RIGHT_LEFT = true;
            final boolean LEFT_RIGHT = true;

            if (Math.abs(start.getY() - finish.getY()) > verticalMaximumDistance) {
                return false;
            }

            if (RIGHT_LEFT && (start.getX() - finish.getX() > verticalMinimumDistance) && (Math.abs(xVelocity) > verticalMinimumSpeed)) {
            } else if (LEFT_RIGHT && (finish.getX() - start.getX() > verticalMinimumDistance) && (Math.abs(xVelocity) > verticalMinimumSpeed)) {

                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("GestureDetector Category")
                            .setAction("onFling")
                            .setLabel("Go Back")
                            .build());
                }

                finish();
                return true;

            } else if (RIGHT_LEFT && (start.getY() - finish.getY() > verticalMinimumDistance) && (Math.abs(xVelocity) > verticalMinimumSpeed)) {
            } else if (LEFT_RIGHT && (finish.getY() - start.getY() > verticalMinimumDistance) && (Math.abs(xVelocity) > verticalMinimumSpeed)) {
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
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
     * Returning the detector's result lets a recognized back swipe consume the event; other events
     * return false and continue to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Online means an active network exists and reports itself both available and connected. With
     * no active network the method returns false.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronous GET for one deal, called on the main thread by the deal list's click handler. It
     * reads only the first entry of "ads". It returns null when that array is empty or on any
     * exception, including a missing "ads", "adid", "adtype", "searchcities" or "lastmodified".
     */
    public ImprintADDeal getADBannerForID(int adID) {

        ImprintADDeal cADBanner = null;

        try {

            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String sUserID = "";
            // The user id is added only for a logged-in user. Id 42 gives "&userid=42"; a guest
            // gives an empty string.
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                sUserID = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
            }

            // Locale.US keeps the %d values in ASCII digits. The view parameter is
            // mImprintViewModeType plus 2, so mode 1 sends view=3. The app id here comes from
            // SEARCH_APP_ID.
            String url = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d", "https://apiv2.directory.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adID, MyGlobalApp.mDealSearchKey, android_id, sUserID, MyGlobalApp.mImprintViewModeType + 2);

            URL PolarisAdUrl = new URL(url);

            HttpURLConnection adResultURLConnection = (HttpURLConnection) PolarisAdUrl.openConnection();
            adResultURLConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            adResultURLConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            adResultURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            adResultURLConnection.setRequestMethod("GET");
            adResultURLConnection.connect();
            String adResultJSONString = IP_Methods.convertStreamToString(adResultURLConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
            JSONObject responseJSONObject = new JSONObject(adResultJSONString);
            JSONArray resultADDealJSONArray = responseJSONObject.getJSONArray("ads");
            if (resultADDealJSONArray == null || resultADDealJSONArray.length() <= 0)
                return cADBanner;

            JSONObject cADDealJSONObject = resultADDealJSONArray.getJSONObject(0);

            int cID = 0;
            if (cADDealJSONObject.has("id")) {
                cID = cADDealJSONObject.getInt("id");
            }

            int headingID = 0;
            if (cADDealJSONObject.has("headingid")) {
                headingID = cADDealJSONObject.getInt("headingid");
            }

            int cBookID = 0;
            if (cADDealJSONObject.has("bookid")) {
                cBookID = cADDealJSONObject.getInt("bookid");
            }

            String cName = null;
            if (cADDealJSONObject.has("name")) {
                cName = cADDealJSONObject.getString("name").replaceAll("&nbsp;", "").trim();
            }

            String cHeading = null;
            if (cADDealJSONObject.has("heading")) {
                cHeading = cADDealJSONObject.getString("heading").replaceAll("&nbsp;", "").trim();
            }

            String cPhone = null;
            if (cADDealJSONObject.has("phone")) {
                cPhone = cADDealJSONObject.getString("phone");
            }

            String cDealHeadline = null;
            if (cADDealJSONObject.has("headline")) {
                cDealHeadline = cADDealJSONObject.getString("headline");
            }

            String deal_copytext = null;
            if (cADDealJSONObject.has("copytext")) {
                deal_copytext = cADDealJSONObject.getString("copytext");
            }

            String deal_startdate = null;
            if (cADDealJSONObject.has("startdate")) {
                deal_startdate = cADDealJSONObject.getString("startdate");
            }

            String deal_enddate = null;
            if (cADDealJSONObject.has("enddate")) {
                deal_enddate = cADDealJSONObject.getString("enddate");
            }

            int cDealID = cADDealJSONObject.getInt("adid");
            int cADTypeID = -1;
            if (cADDealJSONObject.has("adtypeid")) {
                cADTypeID = cADDealJSONObject.getInt("adtypeid");
            }

            String deal_tag = cADDealJSONObject.getString("adtype");

            boolean hasQRCode = false;
            if (cADDealJSONObject.has("hasqr")) {
                hasQRCode = cADDealJSONObject.getInt("hasqr") > 0 ? true : false;
            }

            boolean IsSponsored = false;
            if (cADDealJSONObject.has("sponsored")) {
                IsSponsored = cADDealJSONObject.getInt("sponsored") > 0 ? true : false;
            }

            String deal_SearchCities = cADDealJSONObject.getString("searchcities");
            String deal_LastModified = cADDealJSONObject.getString("lastmodified");

            double mDistance = -1.0;
            if (cADDealJSONObject.has("distance")) {
                mDistance = cADDealJSONObject.getDouble("distance");
            }

            String cStreet = null;
            if (cADDealJSONObject.has("address")) {
                cStreet = cADDealJSONObject.getString("address");
            }

            String deal_locality = null;
            if (cADDealJSONObject.has("city")) {
                deal_locality = cADDealJSONObject.getString("city");
            }

            String deal_region = null;
            if (cADDealJSONObject.has("state")) {
                deal_region = cADDealJSONObject.getString("state");
            }

            // City and state are joined into deal_postcode. "Springfield" and "IL" give
            // "Springfield IL". A missing city leaves only the state, which may be null, and a
            // missing state leaves only the city.
            String deal_postcode = null;
            if (deal_locality == null || deal_locality.length() == 0) {
                deal_postcode = deal_region;
            } else {
                if (deal_region != null && deal_region.length() > 0) {
                    deal_postcode = String.format("%s %s", deal_locality, deal_region);
                } else {
                    deal_postcode = deal_locality;
                }
            }

            double distanceLat;
            if (cADDealJSONObject.has("lat")) {
                distanceLat = cADDealJSONObject.getDouble("lat");
            } else {
                distanceLat = Double.NaN;
            }

            double distanceLng;
            if (cADDealJSONObject.has("lng")) {
                distanceLng = cADDealJSONObject.getDouble("lng");
            } else {
                distanceLng = Double.NaN;
            }

            // The "lat,lng" string and location index 0 are set only when the distance is
            // non-negative and both coordinates are present. %f with Locale.US prints six decimals
            // with a point: 40.5 and -74.25 give "40.500000,-74.250000".
            String cLatLng = null;
            int geoLocationIndex = -1;
            if (mDistance >= 0 && (!Double.isNaN(distanceLat) && !Double.isNaN(distanceLng))) {
                cLatLng = String.format(Locale.US, "%f,%f", distanceLat, distanceLng);
                geoLocationIndex = 0;
            }

            boolean isForMember = false;
            if (cADDealJSONObject.has("loginrequired")) {
                isForMember = cADDealJSONObject.getInt("loginrequired") > 0 ? true : false;
            }

            // level and imageLevel read the same key and differ only when "level" is absent, where
            // they default to 1 and 0.
            int level = 1;
            if (cADDealJSONObject.has("level")) {
                level = cADDealJSONObject.getInt("level");
            }

            int imageLevel = 0;
            if (cADDealJSONObject.has("level")) {
                imageLevel = cADDealJSONObject.getInt("level");
            }

            // Absolute image addresses on three spellings of a listing host are moved onto the API
            // host, and other absolute addresses pass unchanged. A relative path is placed under
            // the API host.
            String cImageURL = null;
            if (cADDealJSONObject.has("imagehref")) {
                cImageURL = cADDealJSONObject.getString("imagehref");
                if (cImageURL.startsWith("https://") || cImageURL.startsWith("http://")) {
                    cImageURL = cImageURL.replace("http://www.listings.example", "https://apiv2.directory.example");
                    cImageURL = cImageURL.replace("https://www.listings.example", "https://apiv2.directory.example");
                    cImageURL = cImageURL.replace("http://listings.example", "https://apiv2.directory.example");
                } else {
                    cImageURL = String.format("https://apiv2.directory.example/%s", cImageURL);
                }
            }

            // Image width and height are -1 when the response omits them.
            int imageWidth = -1;
            if (cADDealJSONObject.has("width")) {
                imageWidth = cADDealJSONObject.getInt("width");
            }

            int imageHeight = -1;
            if (cADDealJSONObject.has("height")) {
                imageHeight = cADDealJSONObject.getInt("height");
            }

            String cAction = null;
            if (cADDealJSONObject.has("action")) {
                cAction = cADDealJSONObject.getString("action");
            }

            String cWeblink = null;
            if (cADDealJSONObject.has("url")) {
                cWeblink = cADDealJSONObject.getString("url");
            }

            cADBanner = new ImprintADDeal(cName, cHeading, cPhone, cStreet, deal_postcode, cLatLng, cDealID, cADTypeID, cDealHeadline, deal_copytext, deal_startdate, deal_enddate, imageWidth, imageHeight, cImageURL, deal_tag, hasQRCode, deal_SearchCities, deal_LastModified, IsSponsored, mDistance, level, isForMember, imageLevel, cID, headingID, cBookID, distanceLat, distanceLng, geoLocationIndex, cAction, cWeblink);

        } catch (Exception error) {
            error.printStackTrace();
        }

        return cADBanner;
    }

    /**
     * Sends the server-side delete on a background thread; the caller has already changed the
     * local lists. onPostExecute shows the first "errors" entry when status is 0 and a success
     * message otherwise. A failed request yields null, so the dereference throws, the catch
     * swallows it and no dialog appears. "errors" must be present even on success, or no dialog is
     * shown. The progress bar is hidden in every case.
     */
    private class mFavoriteDeleteTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... URL) {
            try {

                // The varargs parameter is named URL. In a type position Java still resolves URL
                // to java.net.URL, so new URL(URL[0]) builds the address from the first argument.
                URL searchURL = new URL(URL[0]);
                URLConnection searchResultURLConnection = searchURL.openConnection();
                searchResultURLConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                searchResultURLConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                String searchResultJSONString = IP_Methods.convertStreamToString(searchResultURLConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
                JSONObject searchResultJSONObject = new JSONObject(searchResultJSONString);
                return searchResultJSONObject;
            } catch (Exception error) {
                // Any network or JSON failure becomes a null result for onPostExecute.
                return null;
            }
        }

        protected void onPostExecute(JSONObject result) {

            try {

                JSONObject searchResultJSONObject = result;

                int status = searchResultJSONObject.getInt("status");
                JSONArray errorArray = searchResultJSONObject.getJSONArray("errors");

                if (status == 0) {
                    // A dialog is shown only while the activity is not finishing, because showing
                    // one on a finishing activity's window can throw.
                    if (!FavoriteActivity.this.isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                        alertDialog.setTitle("Delete Error");
                        alertDialog.setMessage(errorArray.getString(0));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    if (!FavoriteActivity.this.isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                        String str = "Deleted successfully!";
                        alertDialog.setMessage(str);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }

            } catch (Exception e) {

            }

            // Hidden whether or not a dialog was shown.
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This downloads the logged-in user's favorites into the list that onResume just replaced with
     * an empty one. The list is then bound, and saved only when the request succeeded. On failure
     * the status stays 0 and the list stays empty.
     */
    private class mFavoriteGetTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... URL) {
            try {

                URL searchURL = new URL(URL[0]);
                URLConnection searchResultURLConnection = searchURL.openConnection();
                searchResultURLConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                searchResultURLConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                String searchResultJSONString = IP_Methods.convertStreamToString(searchResultURLConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
                JSONObject searchResultJSONObject = new JSONObject(searchResultJSONString);
                return searchResultJSONObject;
            } catch (Exception error) {
                // Null marks the fetch as failed; onPostExecute then keeps status 0.
                return null;
            }
        }

        protected void onPostExecute(JSONObject result) {

            try {

                JSONObject searchResultJSONObject = result;

                // A null result leaves status at 0, which takes the failure path below.
                int status = 0;
                if (searchResultJSONObject != null)
                    status = searchResultJSONObject.getInt("status");

                if (1 == status) {
                    // Each favorite needs "favoriteid" and "datestamp" as numeric strings, plus
                    // "name", "address", "phone" and "profile". A malformed item throws into the
                    // catch. Items already added stay in the shared list, but the save, the flag
                    // reset and the binding below are skipped. The business list then stays
                    // unbound until the next resume, which finds the flag still set and binds the
                    // partial list from memory.
                    JSONArray favoriteItemArray = searchResultJSONObject.getJSONArray("favorites");
                    if (favoriteItemArray.length() > 0) {

                        for (int index = 0; index < favoriteItemArray.length(); index++) {

                            JSONObject favoriteItemJSONObject = favoriteItemArray.getJSONObject(index);

                            int favoriteID = Integer.parseInt(favoriteItemJSONObject.getString("favoriteid"));
                            String name = favoriteItemJSONObject.getString("name").replaceAll("&nbsp;", "").trim();

                            String streetString = null;
                            String posCodeString = null;

                            String addressString = favoriteItemJSONObject.getString("address").replaceAll("&nbsp;", "").trim();

                            if (addressString != null && addressString.length() > 0) {

                                // The address is split at "|" into street and city line. "12 Main
                                // St|Springfield IL" gives street "12 Main St" and city
                                // "Springfield IL". Without a pipe only the street is set, and
                                // pieces past the second are ignored.
                                String[] addressArray = addressString.split("\\|");
                                if (addressArray != null && addressArray.length > 0) {
                                    if (addressArray.length == 1) {
                                        streetString = addressArray[0].trim();
                                    } else {
                                        streetString = addressArray[0].trim();
                                        posCodeString = addressArray[1].trim();
                                    }
                                }
                            }

                            String phoneString = favoriteItemJSONObject.getString("phone");
                            String searchURLString = favoriteItemJSONObject.getString("profile");
                            long fstamp = Long.parseLong(favoriteItemJSONObject.getString("datestamp"));

                            // Fetched favorites carry no distance or coordinates: -1, null and
                            // location index 0. They do carry the logged-in user's id, which the
                            // delete handler matches on.
                            double distance = -1.0;
                            String latlng = null;
                            int locationIndex = 0;

                            FavoriteItem cFavoriteItem = new FavoriteItem(name, streetString, posCodeString, phoneString, distance, latlng, locationIndex, null, fstamp, MyGlobalApp.mLoginGlobalUser.getUserID(), favoriteID, searchURLString);
                            MyGlobalApp.mFavoriteList.add(cFavoriteItem);

                        }
                    }

                }

                // The favorites are saved only when the fetch succeeded. A failed fetch clears the
                // flag, so a later resume fetches again.
                if (1 == status) {
                    MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);
                } else {
                    MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = false;
                }
                // The bound list is the shared list itself, filled after success and empty after a
                // failed request.
                mUserFavoriteList = MyGlobalApp.mFavoriteList;

                isImprintListAdapter = new ImprintFavoriteListAdapter(mUserFavoriteList);
                isImprintListAdapter.notifyDataSetChanged();

                favoriteBusinessListView.setOnItemClickListener(isImprintListAdapter);
                favoriteBusinessListView.setAdapter(isImprintListAdapter);
                favoriteBusinessListView.setOnTouchListener(FavoriteActivity.this);
                favoriteBusinessListView.requestLayout();

            } catch (Exception e) {

            }
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rows for the user-filtered search history; tapping a row reruns that search. getItem and
     * getItemId both return the position.
     */
    class SearchHistoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<SearchHistory> mItems;
        private final LayoutInflater mInflater;

        public SearchHistoryListAdapter(ArrayList<SearchHistory> items) {
            mItems = items;
            mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if (mItems == null) {
                return 0;
            } else {
                return mItems.size();
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHistoryListHolder holder;

            // Recycled rows keep their holder under the R.id.tag_search_history key, and the
            // lookup reads the same key.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_list_row, null);
                holder = new ViewHistoryListHolder();
                holder.keywordView = (TextView) convertView.findViewById(R.id.search_keyword);
                holder.addressView = (TextView) convertView.findViewById(R.id.search_city);
                holder.dateView = (TextView) convertView.findViewById(R.id.search_date);
                convertView.setTag(R.id.tag_search_history, holder);
            } else {
                holder = (ViewHistoryListHolder) convertView.getTag(R.id.tag_search_history);
            }

            // Rows outside the list's range are returned without new text.
            if (position >= 0 && position < mItems.size()) {

                SearchHistory searchHistory = mItems.get(position);

                String keyword = searchHistory.getWord();
                holder.keywordView.setText(keyword);

                String location = searchHistory.getCity();
                holder.addressView.setText(location);

                // The city text is set, but the view is hidden, so only keyword and date show.
                holder.addressView.setVisibility(View.GONE);

                String datetime = searchHistory.getPostTime();
                holder.dateView.setText(datetime);

            }
            return convertView;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The keyword and the refresh flag travel through the shared MyGlobalApp fields; the
            // intent carries an empty bundle.
            SearchHistory mSearchHistory = mItems.get(position);
            MyGlobalApp.mSearchKeyword = mSearchHistory.getWord();
            MyGlobalApp.mRefreshSearch = true;

            Intent intent = new Intent(FavoriteActivity.this, ListMapActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Rows for the user's saved deals, built over a per-resume copy filtered by user id. A tap
     * fetches the deal and opens it.
     */
    class CouponFavoriteListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<FavoriteImprintCoupon> mItems;
        private final LayoutInflater mInflater;

        public CouponFavoriteListAdapter(ArrayList<FavoriteImprintCoupon> items) {
            mItems = items;
            mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if (mItems == null) {
                return 0;
            } else {
                return mItems.size();
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int cPosition, View convertView, ViewGroup parent) {

            final ViewCouponListHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.favorite_deal_list_row, null);
                holder = new ViewCouponListHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.imprint_title);
                holder.headlineView = (TextView) convertView.findViewById(R.id.coupon_headline);
                holder.categoryView = (TextView) convertView.findViewById(R.id.imprint_category);
                holder.imprintDistanceView = (TextView) convertView.findViewById(R.id.imprint_distance);

                holder.deleteButton = (ImageView) convertView.findViewById(R.id.favorite_coupon);

                convertView.setTag(R.id.tag_coupon, holder);
            } else {
                holder = (ViewCouponListHolder) convertView.getTag(R.id.tag_coupon);
            }

            if (cPosition >= 0 && cPosition < mItems.size()) {

                FavoriteImprintCoupon cImprintCoupon = mItems.get(cPosition);

                final String imprintTitle = cImprintCoupon.getName();
                holder.titleView.setText(imprintTitle);

                String headline = cImprintCoupon.getHeadline();
                // An empty headline or heading collapses to height 0 while staying visible; a
                // distance below 0 collapses both the width and height of its view.
                ViewGroup.LayoutParams headlineParams = holder.headlineView.getLayoutParams();
                if (headline != null && headline.length() > 0) {
                    holder.headlineView.setText(headline);
                    headlineParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    headlineParams.height = 0;
                }
                holder.headlineView.setLayoutParams(headlineParams);

                String heading = cImprintCoupon.getHeading();
                ViewGroup.LayoutParams categoryParams = holder.categoryView.getLayoutParams();
                if (heading != null && heading.length() > 0) {
                    holder.categoryView.setText(heading);
                    categoryParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    categoryParams.height = 0;
                }
                holder.categoryView.setLayoutParams(categoryParams);

                double distance = cImprintCoupon.getDistance();
                ViewGroup.LayoutParams distanceParams = holder.imprintDistanceView.getLayoutParams();
                if (distance < 0) {
                    distanceParams.width = 0;
                    distanceParams.height = 0;
                } else {

                    String distanceString = "";
                    // Distances show one decimal after adding 0.005. They are shown in miles below
                    // 5000, or in kilometers below 8046.72, which is 5000 miles at 1.609344 km
                    // each; larger values show the capped text. 3.26 becomes 3.265 and prints "3.3
                    // mi". String.format uses the default locale, so some locales print a comma.
                    if (MyGlobalApp.mShowDistanceMile) {
                        if (distance >= 0 && distance < 5000) {
                            distanceString = String.format("%.1f mi", distance + 0.005);
                        } else {
                            distanceString = "5000+ mi";
                        }
                    } else {
                        if (distance >= 0 && distance < 8046.72) {
                            distanceString = String.format("%.1f km", distance + 0.005);
                        } else {
                            distanceString = "8046+ km";
                        }
                    }

                    holder.imprintDistanceView.setText(distanceString);

                    distanceParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    distanceParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.imprintDistanceView.setLayoutParams(distanceParams);

                // A new delete listener is attached on every bind and captures this row's position
                // and deal. Confirming removes the first shared saved deal with the same user and
                // coupon id and saves the shared list. It then removes the row from this adapter's
                // own copy, because the two are separate lists.
                holder.deleteButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        if (!FavoriteActivity.this.isFinishing()) {

                            String msg = "Are you sure to delete this deal?";
                            if (1015 == MyGlobalApp.PUB_ID) {
                                msg = "Are you sure to delete this notification?";
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                            alertDialog.setMessage(msg);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        if (mEnableGoogleAnalytics) {
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Button Category")
                                                    .setAction("Click")
                                                    .setLabel("Delete Deal")
                                                    .build());
                                        }

                                        for (int i = 0; i < MyGlobalApp.mFavoriteImprintCouponList.size(); i++) {
                                            FavoriteImprintCoupon cFavoriteCoupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
                                            if (cFavoriteCoupon.getUserID() == cImprintCoupon.getUserID() && cFavoriteCoupon.getCouponID() == cImprintCoupon.getCouponID()) {
                                                MyGlobalApp.mFavoriteImprintCouponList.remove(i);
                                                MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);

                                                break;
                                            }
                                        }

                                        mItems.remove(cPosition);
                                        isDealListAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.e("Error", e.toString());
                                    }
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Deals with coupon id 0 or less do nothing. The deal is fetched synchronously during this
         * click, and a null result stops here.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final FavoriteImprintCoupon cImprintCoupon = mItems.get(position);

            if (mEnableGoogleAnalytics) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AdapterView Category")
                        .setAction("ItemClick")
                        .setLabel("SearchCouponListView")
                        .build());
            }

            if (cImprintCoupon.getCouponID() > 0) {

                ImprintADDeal currentADDeal = getADBannerForID(cImprintCoupon.getCouponID());
                if (currentADDeal == null) {
                    return;
                }

                // Logging reads myImprint, the business opened last from the favorites list. When
                // none has been opened, the dereference throws and the catch skips only the
                // logging. With a logger configured, a view event and a click event are queued and
                // the queue is passed to logDailyViewEvents; otherwise LogEvent.log is called
                // directly.
                try {

                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                        JSONObject jsonKeyObject = new JSONObject();
                        jsonKeyObject.put("eventType", 5);
                        jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                        jsonKeyObject.put("ipAddress", android_id);
                        jsonKeyObject.put("sectionID", myImprint.getSectionID());
                        jsonKeyObject.put("data1", myImprint.getImprintID());
                        jsonKeyObject.put("data2", currentADDeal.getCouponID());
                        jsonKeyObject.put("data3", "");
                        jsonKeyObject.put("status", 0);
                        jsonKeyObject.put("view", 21);
                        jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                        jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                        MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                        JSONObject jsonKeyObject12 = new JSONObject();
                        jsonKeyObject12.put("eventType", 7);
                        jsonKeyObject12.put("eventTime", System.currentTimeMillis() / 1000L);
                        jsonKeyObject12.put("ipAddress", android_id);
                        jsonKeyObject12.put("sectionID", myImprint.getSectionID());
                        jsonKeyObject12.put("data1", myImprint.getImprintID());
                        jsonKeyObject12.put("data2", 191);
                        jsonKeyObject12.put("data3", currentADDeal.getName());
                        jsonKeyObject12.put("status", 0);
                        jsonKeyObject12.put("view", 21);
                        jsonKeyObject12.put("appid", MyGlobalApp.APP_ID);
                        jsonKeyObject12.put("pubid", MyGlobalApp.PUB_ID);
                        MyGlobalApp.Log_Event_List.put(jsonKeyObject12);

                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, FavoriteActivity.this);
                    } else {
                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "191", Integer.toString(myImprint.getImprintID()), currentADDeal.getName());
                    }
                } catch (Exception e1) {
                }

                // A missing action counts as no "Go to URL". Deals whose action is "Go to URL" and that
                // have a link open that link, either in the in-app frame or in an external viewer.
                // All other deals open the redeem screen.
                if ("Go to URL".equalsIgnoreCase(currentADDeal.getAction()) && currentADDeal.getWeblink() != null && currentADDeal.getWeblink().length() > 0) {

                    // SETTING_SHOW_BANNER_WEBLINK_IN_FRAME chooses the in-app website screen.
                    // Otherwise an ACTION_VIEW intent hands the link to whichever app handles it.
                    if (MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME) {

                        // The screen title falls back from the deal name to its headline, then to
                        // the link itself, each time the previous one is null or empty.
                        String cAccessoryDisplayName = currentADDeal.getName();

                        if (cAccessoryDisplayName == null || cAccessoryDisplayName.length() == 0) {
                            cAccessoryDisplayName = currentADDeal.getHeadline();
                        }
                        if (cAccessoryDisplayName == null || cAccessoryDisplayName.length() == 0) {
                            cAccessoryDisplayName = currentADDeal.getWeblink();
                        }

                        ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", cAccessoryDisplayName, 0, "profile_web", "profile_option_bg", currentADDeal.getWeblink());
                        Intent intent = new Intent(FavoriteActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle bundle = mImprintAccessory.toBundle();
                        ArrayList<String> resultURLList = null;

                        bundle.putStringArrayList("WebFileURLList", resultURLList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        final Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(currentADDeal.getWeblink()));
                        startActivity(intent1);
                    }
                    return;
                }

                // Deals that do not open a link go to the redeem screen with the deal's own
                // bundle.
                Intent intent = new Intent(FavoriteActivity.this, DealRedeemActivity.class);
                Bundle bundle = currentADDeal.toBundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Rows for favorite businesses. Both binding sites pass MyGlobalApp.mFavoriteList itself, so
     * mItems and the shared list are one object. A tap loads the business profile on a worker
     * thread, the phone text dials, and the delete icon removes the favorite.
     */
    class ImprintFavoriteListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<FavoriteItem> mItems;
        private final LayoutInflater mInflater;

        public ImprintFavoriteListAdapter(ArrayList<FavoriteItem> items) {
            mItems = items;
            mInflater = (LayoutInflater) FavoriteActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if (mItems == null) {
                return 0;
            } else {
                return mItems.size();
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int cPosition, View convertView, ViewGroup parent) {

            final ViewFavoriteListHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.favorire_list_row, null);
                holder = new ViewFavoriteListHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.imprint_title);
                holder.addressView = (TextView) convertView.findViewById(R.id.imprint_address);
                holder.phoneView = (TextView) convertView.findViewById(R.id.imprint_phone);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.favorite_delete);

                convertView.setTag(R.id.tag_favorite, holder);
            } else {
                holder = (ViewFavoriteListHolder) convertView.getTag(R.id.tag_favorite);
            }

            if (cPosition >= 0 && cPosition < mItems.size()) {

                FavoriteItem cFavoriteItem = mItems.get(cPosition);

                final String imprintTitle = cFavoriteItem.getName();
                holder.titleView.setText(imprintTitle);

                // Street and city line are joined by a space: "12 Main St" and "Springfield IL"
                // give "12 Main St Springfield IL". Without a street the city line is used alone;
                // an empty result collapses the address line.
                String address = cFavoriteItem.getStreet();
                if (address == null || address.length() == 0) {
                    address = cFavoriteItem.getCityStateZip();
                } else {
                    if (cFavoriteItem.getCityStateZip() != null && cFavoriteItem.getCityStateZip().length() > 0) {
                        address = String.format("%s %s", address, cFavoriteItem.getCityStateZip());
                    }
                }

                ViewGroup.LayoutParams layoutParams = holder.addressView.getLayoutParams();
                if (address != null && address.length() > 0) {
                    holder.addressView.setText(address);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = 0;
                }
                holder.addressView.setLayoutParams(layoutParams);

                final String phoneNumber = cFavoriteItem.getPhone();
                ViewGroup.LayoutParams phoneParams = holder.phoneView.getLayoutParams();
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    holder.phoneView.setText(phoneNumber);
                    phoneParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    // Publisher 1015 with app 16 asks first, in a dialog offering local and
                    // international dialing. Every other configuration dials directly below. Each
                    // path sends tracking and click_to_call events and starts the call with
                    // request code 3456.
                    holder.phoneView.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            try {

                                if (mEnableGoogleAnalytics) {
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Phone Call")
                                            .setAction("Click")
                                            .setLabel(phoneNumber)
                                            .build());
                                }

                                if ((1015 == MyGlobalApp.PUB_ID) && (MyGlobalApp.APP_ID == 16)) {
                                    if (!FavoriteActivity.this.isFinishing()) {

                                        final AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                                        alertDialog.setTitle("Do you want to call ?");
                                        alertDialog.setMessage(phoneNumber);

                                        LayoutInflater inflater = FavoriteActivity.this.getLayoutInflater();
                                        View dialog_phone_layout = inflater.inflate(R.layout.phone_option, null);
                                        Button phone_call_local = (Button) dialog_phone_layout.findViewById(R.id.phone_call_local);
                                        phone_call_local.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                try {

                                                    // Normalization removes the word Mobile and every
                                                    // character that is not a letter or digit. "Mobile:
                                                    // (555) 010-0100" becomes "5550100100".
                                                    String phone_number_extension = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");

                                                    // A 10-character number that begins with the
                                                    // configured country code loses that code before
                                                    // dialing. With code "44", "4412345678" becomes
                                                    // "12345678".
                                                    if ((MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null) && (MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0) && phone_number_extension.length() == 10) {
                                                        if (phone_number_extension.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
                                                            phone_number_extension = phone_number_extension.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
                                                        }
                                                    }

                                                    if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                        LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                                        LorbelixEvent event = new LorbelixEvent("phonecall");
                                                        event.setEventProperty("view", "FavoriteActivity");
                                                        event.setEventProperty("title", imprintTitle);
                                                        event.setEventProperty("domain", "directoryapp.example");
                                                        event.setEventProperty("version", "android");
                                                        event.setEventProperty("number", phone_number_extension);
                                                        tracker.trackEvent(event);
                                                    }

                                                    // Intent.parseUri turns the plain tel: string into
                                                    // an ACTION_VIEW intent. The call starts before the
                                                    // analytics and logging that follow, and the dialog
                                                    // is dismissed last.
                                                    startActivityForResult(Intent.parseUri("tel:" + phone_number_extension, 0), 3456);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("business_name", myImprint.getName());
                                                    bundle.putString("phone_number", phoneNumber);
                                                    mFirebaseAnalytics.logEvent("click_to_call", bundle);

                                                    try {
                                                        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                                        if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                                            JSONObject jsonKeyObject = new JSONObject();
                                                            jsonKeyObject.put("eventType", 7);
                                                            jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                                                            jsonKeyObject.put("ipAddress", android_id);
                                                            jsonKeyObject.put("sectionID", myImprint.getSectionID());
                                                            jsonKeyObject.put("data1", myImprint.getImprintID());
                                                            jsonKeyObject.put("data2", 8);
                                                            jsonKeyObject.put("data3", phoneNumber);
                                                            jsonKeyObject.put("status", 0);
                                                            jsonKeyObject.put("view", 21);
                                                            jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                                                            jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                                                            MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                                                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, FavoriteActivity.this);
                                                        } else {

                                                            LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), phoneNumber);
                                                        }
                                                    } catch (Exception e) {
                                                    }

                                                    alertDialog.dismiss();
                                                    return;
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                        Button phone_call_international = (Button) dialog_phone_layout.findViewById(R.id.phone_call_international);
                                        phone_call_international.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                try {

                                                    String phone_number_extension = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");

                                                    if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

                                                        LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                                        LorbelixEvent event = new LorbelixEvent("phonecall");
                                                        event.setEventProperty("view", "FavoriteActivity");
                                                        event.setEventProperty("title", imprintTitle);
                                                        event.setEventProperty("domain", "directoryapp.example");
                                                        event.setEventProperty("version", "android");
                                                        event.setEventProperty("number", phone_number_extension);
                                                        tracker.trackEvent(event);
                                                    }

                                                    // International dialing puts
                                                    // SETTING_CALL_INTERNATIONAL_PREFIX in front of the
                                                    // normalized number and removes no country code.
                                                    String url = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phone_number_extension);
                                                    startActivityForResult(Intent.parseUri(url, 0), 3456);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("business_name", myImprint.getName());
                                                    bundle.putString("phone_number", phoneNumber);
                                                    mFirebaseAnalytics.logEvent("click_to_call", bundle);

                                                    try {
                                                        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                                        if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                                            JSONObject jsonKeyObject = new JSONObject();
                                                            jsonKeyObject.put("eventType", 7);
                                                            jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                                                            jsonKeyObject.put("ipAddress", android_id);
                                                            jsonKeyObject.put("sectionID", myImprint.getSectionID());
                                                            jsonKeyObject.put("data1", myImprint.getImprintID());
                                                            jsonKeyObject.put("data2", 8);
                                                            jsonKeyObject.put("data3", phoneNumber);
                                                            jsonKeyObject.put("status", 0);
                                                            jsonKeyObject.put("view", 21);
                                                            jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                                                            jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                                                            MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                                                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, FavoriteActivity.this);
                                                        } else {

                                                            LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), phoneNumber);
                                                        }
                                                    } catch (Exception e) {
                                                    }

                                                    alertDialog.dismiss();
                                                    return;
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        Button phone_call_cancel = (Button) dialog_phone_layout.findViewById(R.id.phone_call_cancel);
                                        phone_call_cancel.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                try {
                                                    alertDialog.dismiss();
                                                    return;
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        // The custom button layout becomes the dialog's view. The
                                        // return skips the direct dialing path below.
                                        alertDialog.setView(dialog_phone_layout);
                                        alertDialog.show();
                                        return;
                                    }
                                    return;
                                }

                                // On the direct path, a 10-character number gets a leading 1,
                                // except for publisher 1015 with app 5, 2, 18 or 19. "5550100100"
                                // becomes "15550100100".
                                String phone_number_extension = phoneNumber.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
                                if (1015 == MyGlobalApp.PUB_ID && (MyGlobalApp.APP_ID == 5 || MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19)) {

                                } else {
                                    if (phone_number_extension.length() == 10) {
                                        phone_number_extension = String.format("1%s", phone_number_extension);
                                    }
                                }

                                if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                    LorbelixTracker tracker = Lorbelix.getInstance(FavoriteActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                    event.setEventProperty("view", "FavoriteActivity");
                                    event.setEventProperty("title", imprintTitle);
                                    event.setEventProperty("domain", "directoryapp.example");
                                    event.setEventProperty("version", "android");
                                    event.setEventProperty("number", phone_number_extension);
                                    tracker.trackEvent(event);
                                }

                                String url = "";
                                // With international dialing enabled, numbers of 10 or more
                                // characters get SETTING_CALL_INTERNATIONAL_PREFIX in front, after
                                // app 19 drops one leading 0. Shorter numbers dial as they are,
                                // and so does every number when the setting is off.
                                if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL) {
                                    if (phone_number_extension.length() >= 10) {

                                        if (19 == MyGlobalApp.APP_ID) {
                                            if (phone_number_extension.startsWith("0")) {
                                                phone_number_extension = phone_number_extension.substring(1);
                                            }
                                        }

                                        url = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phone_number_extension);
                                    } else {
                                        url = String.format("tel:%s", phone_number_extension);
                                    }
                                } else {
                                    url = String.format("tel:%s", phone_number_extension);
                                }

                                startActivityForResult(Intent.parseUri(url, 0), 3456);
                                Bundle bundle = new Bundle();
                                // This step runs after the call has started and reads myImprint.
                                // When no business has been opened yet, the dereference throws and
                                // the outer catch ends the handler, skipping the logging below.
                                bundle.putString("business_name", myImprint.getName());
                                bundle.putString("phone_number", phoneNumber);
                                mFirebaseAnalytics.logEvent("click_to_call", bundle);

                                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                    JSONObject jsonKeyObject = new JSONObject();
                                    jsonKeyObject.put("eventType", 7);
                                    jsonKeyObject.put("eventTime", System.currentTimeMillis() / 1000L);
                                    jsonKeyObject.put("ipAddress", android_id);
                                    jsonKeyObject.put("sectionID", myImprint.getSectionID());
                                    jsonKeyObject.put("data1", myImprint.getImprintID());
                                    jsonKeyObject.put("data2", 8);
                                    jsonKeyObject.put("data3", phoneNumber);
                                    jsonKeyObject.put("status", 0);
                                    jsonKeyObject.put("view", 21);
                                    jsonKeyObject.put("appid", MyGlobalApp.APP_ID);
                                    jsonKeyObject.put("pubid", MyGlobalApp.PUB_ID);
                                    MyGlobalApp.Log_Event_List.put(jsonKeyObject);

                                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, FavoriteActivity.this);
                                } else {

                                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), phoneNumber);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                } else {
                    // Without a phone number the phone line collapses to height 0, and no dial
                    // listener is attached.
                    phoneParams.height = 0;
                }
                holder.phoneView.setLayoutParams(phoneParams);

                // Deleting removes the first shared favorite with the same user id and the same
                // name and phone, ignoring case, then saves the shared list. For a logged-in user
                // it also asks the server to delete the favorite id. Only when no shared entry
                // matched is the row removed by position, since a shared removal already took it
                // out of mItems, the same list. For a guest only the shared removal happens.
                holder.deleteButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        if (!FavoriteActivity.this.isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                            alertDialog.setMessage("Are you sure to delete this item?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        if (mEnableGoogleAnalytics) {
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Button Category")
                                                    .setAction("Click")
                                                    .setLabel("Delete Favorite Business")
                                                    .build());
                                        }

                                        boolean exist = false;
                                        for (int i = 0; i < MyGlobalApp.mFavoriteList.size(); i++) {
                                            FavoriteItem mImprintPersistItem = MyGlobalApp.mFavoriteList.get(i);
                                            if ((mImprintPersistItem.getUserID() == cFavoriteItem.getUserID()) && mImprintPersistItem.getName().equalsIgnoreCase(cFavoriteItem.getName()) && mImprintPersistItem.getPhone().equalsIgnoreCase(cFavoriteItem.getPhone())) {
                                                MyGlobalApp.mFavoriteList.remove(i);
                                                MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);
                                                exist = true;
                                                break;
                                            }
                                        }

                                        if (MyGlobalApp.mLoginGlobalUser.getUserID() <= 0) {
                                        } else {
                                            String url = String.format(Locale.US, "%s?pubid=%d&appid=%d&action=delete&userid=%d&favoriteid=%d", "https://api.directory.example/ywusers/favorites.php", MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID(), cFavoriteItem.getFavoriteID());

                                            mFavoriteDeleteTask deleteFavoriteTask = new mFavoriteDeleteTask();
                                            deleteFavoriteTask.execute(url);

                                            if (exist) {
                                            } else {
                                                mItems.remove(cPosition);
                                            }
                                        }
                                        isImprintListAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.e("Error", e.toString());
                                    }
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Shows progress, then runs the fetch on a separate thread, because getBusinessImprintData
         * blocks on the network. The result returns to the main thread through mGlobalDataHandler.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mProgressbar.setVisibility(View.VISIBLE);

            final FavoriteItem business = mItems.get(position);

            if (mEnableGoogleAnalytics) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AdapterView Category")
                        .setAction("ItemClick")
                        .setLabel("SearchFavoriteListView")
                        .build());
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The stored profile address is percent-encoded; decoding turns, for
                        // example, "%26" back into "&" before the fetch.
                        String businessSearchURL = URLDecoder.decode(business.getSearchUrl(), MyGlobalApp.ENCODING_CHARSET);
                        myImprint = getBusinessImprintData(business.getName(), businessSearchURL);
                        // The decoded URL is kept for the profile screen.
                        myImprintCategoryURL = businessSearchURL;

                        if (myImprint == null) {
                            if (!FavoriteActivity.this.isFinishing()) {
                                AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this).create();
                                alertDialog.setMessage("This Imprint does not exist any more!");
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The post runs whether or not the fetch succeeded, so mPopImprintProfile runs
                    // and hides the progress bar.
                    mGlobalDataHandler.post(mPopImprintProfile);
                }
            };
            thread.start();
        }
    }

    /**
     * Created during field initialization, which runs on the main thread when Android constructs
     * the activity, so Runnables posted to it run on the main thread.
     */
    private Handler mGlobalDataHandler = new Handler();

    /**
     * Runs on the main thread. When a business was found, it opens ProfileActivity with the
     * imprint's bundle, the decoded source address and page search type 0. It hides the progress
     * bar either way.
     */
    final Runnable mPopImprintProfile = new Runnable() {
        public void run() {

            if (myImprint != null) {

                Intent intent = new Intent(FavoriteActivity.this, ProfileActivity.class);
                Bundle myImprintBundle = myImprint.toBundle();
                // The decoded search URL that the fetch used is passed along.
                myImprintBundle.putString("LoadingImprintCategoryList", myImprintCategoryURL);
                myImprintBundle.putInt("PageSearchType", 0);
                intent.putExtras(myImprintBundle);
                startActivity(intent);
            }
            mProgressbar.setVisibility(View.INVISIBLE);
            return;
        }
    };
}
