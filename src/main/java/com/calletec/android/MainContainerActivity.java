/*
 * Hosts a right-side slide-out menu and a fragment container, and turns each menu entry name into
 * a fragment swap, a new activity, an external intent or a change to global settings. The menu
 * entries and their icons live in two parallel global arrays on MyGlobalApp. DrawerListAdapter
 * renders those arrays, and the login-result and logout paths rewrite them to add or drop an Admin
 * entry. The name of the screen being shown is kept in fragmentMode, and replaceFragments compares
 * each request against it; several branches finish this activity first when it is showing
 * Settings. Web destinations share one sequence: launch the page, then record a view event through
 * either a JSON event list or LogEvent.log.
 */
package com.calletec.android;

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
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.parse.ParseFacebookUtils;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.util.ArrayList;
import java.util.Arrays;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

/**
 * Activity that owns the drawer and the fragment container. It also passes map-interaction
 * callbacks from TouchableWrapper on to whichever fragment currently fills the container.
 */
public class MainContainerActivity extends FragmentActivity implements View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection {

    LayoutInflater mAppInflater;
    /**
     * Public so other code can reach it. It is created in onCreate with MenuDrawer.attach and is
     * closed before each menu click is routed.
     */
    public MenuDrawer mDrawer;
    private ListView mDrawerListView;
    AlertDialog internetConnectionAlertDialog;
    /**
     * The one adapter instance. Logout, the login result and the notification toggle call
     * notifyDataSetChanged on it after they change the global menu arrays or flags.
     */
    DrawerListAdapter mDrawerListViewArrayAdapter;
    ImageView mDrawermenuToggle;
    /**
     * Name of the screen currently shown, for example "Settings" or "Favorites". replaceFragments
     * returns early when a non-initial request equals it, and many branches call finish when it is
     * "Settings". It starts as the DefaultFragmentMode intent extra, and several branches call
     * methods on it, so that extra must be present.
     */
    public String fragmentMode;

    /**
     * Set only when the launching intent carries a ProfileCurrentImprint bundle. Claim receives
     * it, and the logging blocks read section and imprint IDs from it, sending 0 for both when it
     * is null.
     */
    public Imprint myImprint = null;

    boolean isRetrievingData = false;
    SharedPreferences mAppPrefs;

    LinearLayout mBannerBottomPanel;

    RelativeLayout mStickyHeaderLayout;
    ImageView mStickyHeaderSearch;
    ImageView mSkickyLogoImageView;
    ImageView mStickyDrawermenuToggle;
    boolean mIsStickyHeader = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before any content is installed, so this call
        // stays ahead of mDrawer.setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Landscape gets fullscreen and portrait clears it. onConfigurationChanged applies the
        // same rule again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        Intent intent = getIntent();

        // No default is given. A missing extra leaves fragmentMode null, and the replaceFragments
        // call at the end of this method then calls string methods on both the null title and
        // fragmentMode.
        String tempString = intent.getStringExtra("DefaultFragmentMode");
        fragmentMode = tempString;

        // Imprint.fromBundle runs only when the bundle is present, so myImprint stays null
        // otherwise.
        Bundle bundle = intent.getBundleExtra("ProfileCurrentImprint");
        if (bundle != null)
            myImprint = Imprint.fromBundle(bundle);


        mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppPrefs = getPreferences(MODE_PRIVATE);
        // Attaches the drawer on the right edge. The findViewById lookups below come after both
        // the menu view and the content view are set, because findViewById can only find views
        // that are already installed.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);

        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_container);


        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Create the list of selection categories
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // The adapter is both the data source and the click listener. Rendering and routing
        // therefore read the same MyGlobalApp.mDrawerItems array by position.
        mDrawerListViewArrayAdapter = new DrawerListAdapter();
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);

        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // Set up internet connection "failed" message
        internetConnectionAlertDialog = new AlertDialog.Builder(
                MainContainerActivity.this).setTitle(R.string.NetworkConnectionRequired)
                .setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
                .setIcon(R.drawable.ic_bullet_key_permission)
                .setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();


        mBannerBottomPanel = (LinearLayout)findViewById(R.id.banner_bottom_panel);

        mStickyHeaderLayout = (RelativeLayout)findViewById(R.id.StickyheaderLayout);
        // The header colour is applied only when the setting is non-empty. Color.parseColor throws
        // on a string it cannot parse, and the empty catch then leaves the layout's own background
        // in place.
        if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0 ) {
            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
            } catch (Exception e){}
        }
        mStickyHeaderSearch = (ImageView)findViewById(R.id.StickyimageViewSearch);

        mSkickyLogoImageView = (ImageView)findViewById(R.id.StickyimageViewLogo);
        // Tapping the logo returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // MainActivity forward and removes the activities above it in the task, this one included.
        mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainContainerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search closes the drawer first, then goes to MainActivity the same way the logo
                // does.
                mDrawer.closeMenu();
                Intent intent = new Intent(MainContainerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for whichever view has focus before the drawer slides
                // over. With no focused view there is no window token to pass, so the hide call is
                // skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                mDrawer.openMenu();
            }
        });

        // Connectivity is checked only once, at creation. The dialog is shown only if it is not
        // already showing and the activity is not finishing; the empty catch absorbs any failure
        // to show it.
        if (checkInternetConnection() == false) {
            try {
                if (!internetConnectionAlertDialog.isShowing() && !isFinishing()) {
                    internetConnectionAlertDialog.show();
                }
            } catch (Exception e) {
            }
        }

        // The first routing call passes isInit true. That skips the same-mode early return, which
        // would otherwise trigger because fragmentMode already equals this title. It also keeps
        // the first fragment off the back stack.
        replaceFragments(fragmentMode, true);

        // Locks portrait once setup is done. onConfigurationChanged applies the lock again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking runs on every resume, not only at creation, and only when a track domain is
        // configured. The view and title properties carry the current fragmentMode, for example
        // "MainContainerActivity: Settings".
        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
            // track the view event
            LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
            // The event name and the domain and version properties are fixed, so only view and
            // title change from one screen to the next.
            LorbelixEvent event_mainview = new LorbelixEvent("appview");
            event_mainview.setEventProperty("view", "MainContainerActivity: " + fragmentMode);
            event_mainview.setEventProperty("title", "MainContainerActivity: " + fragmentMode);
            event_mainview.setEventProperty("domain", "brightlist.example");
            event_mainview.setEventProperty("version", "android");
            tracker.trackEvent(event_mainview);
        }

        // The logo height is App_Logo_Height in dp, converted with the display density, and the
        // width keeps the image's aspect ratio. Example: a 300x100 bitmap with App_Logo_Height 40
        // on a density-2.0 screen gives a height of 80 and a width of 300*40*2/100 = 240 pixels.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
        final DisplayMetrics final_dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(final_dm);
        params.height = (int)(MyGlobalApp.App_Logo_Height * final_dm.density );

        if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0 ) {

            // The logo comes from one of three sources, checked in order. First a baked-in
            // resource keyed by the SETTING_COMPANY_IMAGE string; otherwise that string is loaded
            // by Glide; and when no company image is set at all, a default logo keyed by
            // START_SEARCH_LOCATION is used.
            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
                // The resource is decoded only to read its pixel size for the width formula.
                // setImageResource then loads it again for display.
                Bitmap b = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                params.width = (int)( b.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / b.getHeight() );
                mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));

            } else {

                // Glide loads asynchronously, so the setLayoutParams call at the end of this
                // method applies only the new height. The width is set in onResourceReady once the
                // bitmap arrives, and until then the view keeps its previous width.
                Glide.with(this)
                        .asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                mSkickyLogoImageView.setImageBitmap(resource);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
                                // Same aspect-ratio formula as the baked-in branch, using the
                                // downloaded bitmap's size and the density captured earlier in
                                // final_dm.
                                params.width = (int)( resource.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / resource.getHeight() );
                                params.height = (int)(MyGlobalApp.App_Logo_Height * final_dm.density);
                                mSkickyLogoImageView.setLayoutParams(params);
                            }

                        });
            }
        } else {
            // Needs an entry in GLOBAL_DEFAULT_HEADERL_LOGOS for START_SEARCH_LOCATION, because
            // the lookup result is unboxed into a resource id here and again below.
            Bitmap b = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
            params.width = (int)( b.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / b.getHeight() );
            mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
        }

        // Applies the height, and also the width for the two synchronous branches. The params
        // object was changed in place, and this call is what makes the view lay out again with it.
        mSkickyLogoImageView.setLayoutParams(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    // Called whenever screen rotates to enforce portrait screen
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The orientation is read from the current resources rather than from newConfig. Landscape
        // gets fullscreen and the horizontal intro background; portrait clears fullscreen and uses
        // the vertical one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            getWindow().setBackgroundDrawableResource(R.drawable.intro_horiz);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            getWindow().setBackgroundDrawableResource(R.drawable.intro);
        }

        // super is called last, after the window flags and background have been updated.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 7890 with RESULT_OK refreshes the Admin entry, but only when a user is now
        // logged in (user ID above 0). Any other result code with 7890 goes straight to super.
        if (requestCode == 7890 && resultCode == RESULT_OK) {

            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                try {
                    // Show or hide the Admin entry for business users
                    ArrayList<Integer> tempImages = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
                    ArrayList<String> tempNames = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

                    // Business users get an empty separator entry and an Admin entry appended at
                    // the end. Icon 0 and the admin icon go at the same indexes, so the two arrays
                    // stay parallel. Example: a seven-entry menu becomes nine, with Admin at index
                    // 8.
                    if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0)
                    {
                        if (tempNames.contains("Admin") == false) {
                            tempNames.add("");
                            tempImages.add(0);
                            tempNames.add("Admin");
                            tempImages.add(R.drawable.slide_menu_admin);
                            MyGlobalApp.mDrawerItems = tempNames.toArray(new String[0]);
                            MyGlobalApp.mDrawerImageIcons = tempImages.toArray(new Integer[0]);
                        }
                    } else {
                        // Removal drops the last two entries of each list. It relies on Admin and
                        // its separator being the final pair, as appended above; a nine-entry menu
                        // goes back to seven.
                        if (tempNames.contains("Admin") == true) {
                            tempNames.remove(tempNames.size() - 1);
                            tempImages.remove(tempImages.size() - 1);
                            tempNames.remove(tempNames.size() - 1);
                            tempImages.remove(tempImages.size() - 1);
                            MyGlobalApp.mDrawerItems = tempNames.toArray(new String[0]);
                            MyGlobalApp.mDrawerImageIcons = tempImages.toArray(new Integer[0]);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Refreshes the drawer so getCount and getView read the replaced arrays.
                mDrawerListViewArrayAdapter.notifyDataSetChanged();

            }

        } else if (requestCode == 6789) {

            try {
                // Request code 6789 passes the result to ParseFacebookUtils to complete its login
                // flow. Any failure there is swallowed.
                ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
            } catch (Exception e){}

        }

        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this activity and returns true to consume the event. The default
        // back handling, including popping fragment back-stack entries, never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setAllMargin(View v, int pixels){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        params.leftMargin = dipsToPixels(pixels);
        params.rightMargin = dipsToPixels(pixels);
        params.topMargin = dipsToPixels(pixels);
        params.bottomMargin = dipsToPixels(pixels);
        v.requestLayout();
    }

    private void setLeftRightMargin(View v, int pixels){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        params.leftMargin = dipsToPixels(pixels);
        params.rightMargin = dipsToPixels(pixels);
        v.requestLayout();
    }

    private void setBottomMargin(View v, int pixels){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        params.bottomMargin = dipsToPixels(pixels);
        v.requestLayout();
    }

    private int dipsToPixels(int dips){
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dips * scale + 0.5f);
        return pixels;
    }


    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the method then returns 0 instead of throwing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Online means there is an active network and it reports both available and connected. The
     * null check guards the first call, and the NullPointerException catch covers a null
     * ConnectivityManager or a later call returning null.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean networkIsOnline;
        try {
            // First check that we are connected
            networkIsOnline = cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected();
        } catch (NullPointerException e) {
            networkIsOnline = false;
        }
        return networkIsOnline;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves every touch unconsumed, so the touched view still handles it.
        return false;

    }

    /**
     * Renders MyGlobalApp.mDrawerItems and mDrawerImageIcons by index and routes clicks on them.
     * Both arrays must be the same length, because getView reads an icon for every item position.
     */
    class DrawerListAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        /**
         * These four constants also serve as view-type ids, so they must stay within 0 to
         * getViewTypeCount() minus one.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_WEATHER = 2;
        private static final int TYPE_NOTIFICATION = 3;
        private final LayoutInflater mInflater;

        /**
         * The inflater is fetched once, from the enclosing activity, and reused for every row.
         */
        public DrawerListAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, which is four.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Entries must be non-null, since equals is called on each one. The match is exact and
            // case-sensitive: "Weather" gives 2, "Notifications:" gives 3, "" gives 1, and
            // anything else, including "weather", gives 0.
            String tempStr = MyGlobalApp.mDrawerItems[position];

            if (tempStr.equals("Weather")) {
                return TYPE_WEATHER;
            } else if (tempStr.equals("Notifications:")){
                return TYPE_NOTIFICATION;
            }

            return (tempStr.length() == 0) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getCount() {
            // The count follows the global array's length at call time, so replacing mDrawerItems
            // changes the row count on the next notifyDataSetChanged.
            return MyGlobalApp.mDrawerItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; callers look up the label in the global array instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            // Every call makes a fresh holder and inflates a fresh row, replacing convertView, so
            // no row state carries over between positions.
            IP_Classes.DrawerMenuHolder itemHolder = new IP_Classes.DrawerMenuHolder();

            switch (type) {
                // Plain items and the notification toggle both use drawer_list_item and are the
                // only rows that look up ItemExtraImage. Separators leave it null, and only the
                // weather row fills ItemCityLabel.
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                    itemHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                    itemHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
                    itemHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
                    itemHolder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.drawer_list_item2, null);
                    itemHolder.ItemLabel = (TextView) convertView
                            .findViewById(R.id.iDrawerItemLabel);
                    itemHolder.ItemImage = (ImageView) convertView
                            .findViewById(R.id.iDrawerItemImage);
                    itemHolder.ItemDividorImage = (ImageView) convertView
                            .findViewById(R.id.iDrawerItemDividor);
                    break;
                case TYPE_WEATHER:
                    convertView = mInflater.inflate(R.layout.drawer_list_item3, null);
                    itemHolder.ItemCityLabel = (TextView) convertView.findViewById(R.id.iDrawerItemCityLabel);
                    itemHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                    itemHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
                    itemHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
                    break;
                case TYPE_NOTIFICATION:
                    convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                    itemHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                    itemHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
                    itemHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
                    itemHolder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
                    break;

            }

            String tempString = null;
            int tempImage = 0;
            boolean isDiv = false;

            // Label and icon come from the same index of the two parallel arrays. The branches
            // below may replace either one before it is applied.
            tempString = MyGlobalApp.mDrawerItems[position];
            tempImage = MyGlobalApp.mDrawerImageIcons[position];

            switch (type) {
                case TYPE_NOTIFICATION:
                    // The notification row always draws a divider. It shows an on or off icon
                    // according to mHasNotificationPermission, which the Notifications: branch of
                    // replaceFragments flips.
                    isDiv = true;
                    itemHolder.ItemExtraImage.setVisibility(View.VISIBLE);
                    if (MyGlobalApp.mHasNotificationPermission) {
                        itemHolder.ItemExtraImage.setImageResource(R.drawable.notifications_on);
                    } else {
                        itemHolder.ItemExtraImage.setImageResource(R.drawable.notifications_off);
                    }
                    break;
                case TYPE_WEATHER:
                    // The city label takes the header colour when that colour parses; otherwise
                    // the layout's default stays.
                    itemHolder.ItemCityLabel.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    if ( MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0 ) {
                        try {
                            itemHolder.ItemCityLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
                        } catch (Exception e) {
                        }
                    }

                    // tempString now holds the temperature text instead of the word Weather, so
                    // the label logic below shows, for example, "21°C" for temperature 21 and unit
                    // "C". Without weather data it stays empty, and the label, icon and location
                    // steps further down are skipped for this row.
                    tempString = "";
                    if (MyGlobalApp.HOME_WEATHER_ITEM != null) {
                        itemHolder.ItemCityLabel.setText(MyGlobalApp.HOME_WEATHER_ITEM.getCity());
                        tempString = String.format("%d°%s", MyGlobalApp.HOME_WEATHER_ITEM.getTemperature(), MyGlobalApp.HOME_WEATHER_ITEM.getUnit());

                        // The sun icon is the fallback for codes that no range below matches, such
                        // as 32, 34, 36, or anything above 47.
                        tempImage = R.drawable.weather_sun;

                        int weathercode = MyGlobalApp.HOME_WEATHER_ITEM.getCode();
                        // Codes are tested in order, and the first range a code falls in decides
                        // its icon. For example, 3 gives the electricity icon, 8 and 15 the
                        // snowflake, 11 the tint, 27 the cloud and 31 the moon; a negative code
                        // clears the icon to 0.
                        if (weathercode < 0) { // not available
                            tempImage = 0;
                        } else if (weathercode <= 4 || weathercode == 45 || weathercode == 47) { // thunder
                            tempImage = R.drawable.weather_electricity;
                        } else if (weathercode >  4 && weathercode <= 10) { // sleet
                            tempImage = R.drawable.weather_snowflake;
                        } else if (weathercode == 11 || weathercode == 12) { // rain
                            tempImage = R.drawable.weather_tint;
                        } else if (weathercode > 12 && weathercode <= 18) { // snow
                            tempImage = R.drawable.weather_snowflake;
                        } else if (weathercode > 18 && weathercode <= 24) { // windy
                            tempImage = R.drawable.weather_cloud;
                        } else if (weathercode == 25 || weathercode == 46) { // cold
                            tempImage = R.drawable.weather_snowflake;
                        } else if (weathercode > 25 && weathercode <= 30) { // mostly cloudy or cloudy
                            tempImage = R.drawable.weather_cloud;
                        } else if (weathercode == 31 || weathercode == 33) { // clear night
                            tempImage = R.drawable.weather_moon;
                        } else if (weathercode == 35) { // hail
                            tempImage = R.drawable.weather_tint;
                        } else if (weathercode > 36 && weathercode <= 40) { // thunder
                            tempImage = R.drawable.weather_tint;
                        } else if (weathercode > 40 && weathercode <= 43) { // snow flakes
                            tempImage = R.drawable.weather_snowflake;
                        } else if (weathercode == 44) { // clouds
                            tempImage = R.drawable.weather_cloud;
                        }

                    } else {

                        // Without weather data, the city shown is the first comma-separated part
                        // of mDefaultHomeLocationString, trimmed, so "Harbor City, East" shows
                        // "Harbor City". A null string throws inside the try and falls back to
                        // START_SEARCH_LOCATION, as an empty first part does.
                        String cityStr = "";
                        try {
                            String[] HomeLocationArray = MyGlobalApp.mDefaultHomeLocationString.split(",");
                            if (HomeLocationArray != null && HomeLocationArray.length > 0) {
                                cityStr = HomeLocationArray[0].trim();
                            }
                        } catch (Exception e) {
                        }

                        if (cityStr == null || cityStr.length() == 0 ) {
                            cityStr = MyGlobalApp.START_SEARCH_LOCATION;
                        }

                        itemHolder.ItemCityLabel.setText(cityStr);

                    }
                    break;

                case TYPE_SEPARATOR:
                    break;

                case TYPE_ITEM:
                    // A plain item draws a divider unless the next entry is an empty separator,
                    // and the last entry always draws one. For ["Home", "", "Search"], Home gets
                    // none and Search, being last, gets one.
                    if (position + 1  < MyGlobalApp.mDrawerItems.length ) {
                        String nextString = MyGlobalApp.mDrawerItems[position+1];
                        isDiv = (nextString != null && nextString.length() != 0);
                    } else
                        isDiv = true;

                    // ItemExtraImage is hidden on plain rows; the notification icon belongs only
                    // to the notification row.
                    itemHolder.ItemExtraImage.setVisibility(View.GONE);
                    break;
            }

            // This whole block is skipped for empty strings, so separators and a weather row
            // without data keep their layout's default label and icon.
            if (tempString != null && tempString.length() > 0) {
                itemHolder.ItemLabel.setTypeface(MyGlobalApp.mOpenSanstf);
                // Labels are matched against the array entry and may be rewritten. Several get
                // prefixed or reworded text when PUB_ID is 1020, and Deals becomes Notifications
                // when PUB_ID is 1015. Matching is exact for Home, Log In, Exit and Deals, and
                // case-insensitive for the rest.
                if (tempString.equals("Home")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Home");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equals("Log In")) {
                    // The Log In entry becomes Log Out once the user ID is above 0, and its icon
                    // changes too. replaceFragments uses the same test to choose between logging
                    // out and showing FragmentLogin.
                    if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                        if (1020 == MyGlobalApp.PUB_ID) {
                            itemHolder.ItemLabel.setText("Brightlist Log Out");
                        } else {
                            itemHolder.ItemLabel.setText("Log Out");
                        }
                        tempImage = R.drawable.slide_menu_logout;
                    } else {
                        if (1020 == MyGlobalApp.PUB_ID) {
                            itemHolder.ItemLabel.setText("Brightlist Log In");
                        } else {
                            itemHolder.ItemLabel.setText(tempString);
                        }
                    }
                } else if (tempString.equals("Exit")) {
                    // With notification permission on, Exit reads Minimize and gets the minimize
                    // icon further down. This matches replaceFragments, which then calls
                    // minimizeApp instead of leaving.
                    if (MyGlobalApp.mHasNotificationPermission) {
                        itemHolder.ItemLabel.setText("Minimize");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equals("Deals")) {
                    if (1015 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Notifications");
                    } else if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Deals");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Favorites")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Favorites");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("About Us")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("About Brightlist");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Privacy Policy")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Privacy Policy");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Gay Events")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Gay Events");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Hot Guys!")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Hot Guys!");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Pet Forum")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Pet Forum");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Wedding Forum")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Brightlist Wedding Forum");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else if (tempString.equalsIgnoreCase("Contact Us")) {
                    if (1020 == MyGlobalApp.PUB_ID) {
                        itemHolder.ItemLabel.setText("Contact Us Brightlist");
                    } else {
                        itemHolder.ItemLabel.setText(tempString);
                    }
                } else {
                    itemHolder.ItemLabel.setText(tempString);
                }

                try {
                    // The text colour comes from a global setting string; if it fails to parse,
                    // the layout colour stays.
                    itemHolder.ItemLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHT));
                } catch (Exception e) {
                }

                if (tempString.equals("Exit") && MyGlobalApp.mHasNotificationPermission) {
                    tempImage = R.drawable.slide_menu_minimize;
                }

                // A weather row whose code cleared the icon to 0 shows the weather item's web
                // image through Glide, when a link exists. Every other row gets the resolved
                // resource id.
                if (tempImage == 0 && type == TYPE_WEATHER && MyGlobalApp.HOME_WEATHER_ITEM != null) {
                    if (MyGlobalApp.HOME_WEATHER_ITEM.getWebLink() != null && MyGlobalApp.HOME_WEATHER_ITEM.getWebLink().length() > 0) {
                        Glide.with(MainContainerActivity.this).load(MyGlobalApp.HOME_WEATHER_ITEM.getWebLink()).into(itemHolder.ItemImage);
                    }
                } else {
                    itemHolder.ItemImage.setImageResource(tempImage);
                }

                // Location state is checked each time a row is bound. Once location is found to be
                // off, mHasShownNoLocationAlert stays true, since nothing in this class sets it
                // back to false.
                if (IP_Methods.isLocationEnabled(MainContainerActivity.this) == false) {
                    MyGlobalApp.mHasShownNoLocationAlert = true;
                }

                // Around Me is dimmed, with grey text and an icon at alpha 128 of 255, to match
                // replaceFragments refusing it with an alert. setImageAlpha is used from Jelly
                // Bean on, and setAlpha before that.
                if (MyGlobalApp.mHasShownNoLocationAlert && tempString.equals("Around Me")) {
                    itemHolder.ItemLabel.setTextColor(Color.parseColor("#787878"));
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        itemHolder.ItemImage.setImageAlpha(128); // 0 - 255
                    } else {
                        itemHolder.ItemImage.setAlpha(128); // 0 - 255
                    }
                }

            }

            // Only rows marked above get the divider image; the others keep whatever their layout
            // defines.
            if (isDiv)
                itemHolder.ItemDividorImage.setImageResource(R.drawable.list_divider);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The drawer closes before routing, so it is not left open over the next activity or
            // fragment.
            mDrawer.closeMenu();

            String tempStr = MyGlobalApp.mDrawerItems[position];
            // Empty entries are separators and do nothing when clicked. Every other entry name
            // goes straight to replaceFragments as the screen title.
            if (tempStr != null && tempStr.length() != 0) {
                replaceFragments(tempStr, false);
            }

        }

    }

    /**
     * Records which screen is showing without navigating. For example, after
     * setFragmentsTitle("Claim"), a later Claim click does nothing because of the same-mode check
     * in replaceFragments.
     */
    public void setFragmentsTitle(String title) {
        fragmentMode = title;
    }

    /**
     * Chooses what to do by the entry name, ignoring case; an unmatched name does nothing.
     * Fragment screens replace the fragment_container content, and most other entries launch an
     * activity or an intent. When the current mode is Settings, those branches call finish first;
     * finish only schedules destruction, so the method still starts the next screen.
     */
    public void replaceFragments(String title, boolean isInit) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = new View(this);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);


        // A non-initial request for the screen already shown returns at once. onCreate passes
        // isInit true because fragmentMode already equals its title.
        if (!isInit && fragmentMode.equals(title)) {
            return;
        }

        // Home and Search both return to MainActivity with CLEAR_TOP. Home also sets
        // needToRestoreHomeScreen first, so the flag is set before the intent is sent.
        if (title.equalsIgnoreCase("Home")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            MyGlobalApp.needToRestoreHomeScreen = true;
            Intent intent = new Intent(MainContainerActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (title.equalsIgnoreCase("Search")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            Intent intent = new Intent(MainContainerActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (title.equalsIgnoreCase("Log In")){
            // A logged-in user is logged out here and stays on the current screen, and
            // fragmentMode does not change. Otherwise FragmentLogin replaces the container, and it
            // joins the back stack only when it is not the first screen.
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                Toast.makeText(this, "Logout successful!", Toast.LENGTH_LONG).show();
                logout();
            } else {
                FragmentLogin fragment = FragmentLogin.newInstance(true);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                if (!isInit) {
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();
                fragmentMode = title;
            }

        } else if (title.equalsIgnoreCase("Settings")) {
            // Settings never joins the back stack. Setting fragmentMode to "Settings" is what
            // makes later branches finish this activity before leaving.
            FragmentSettings fragment = FragmentSettings.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
            fragmentMode = title;
        } else if (title.equalsIgnoreCase("Deals")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            Intent intent = new Intent(MainContainerActivity.this, DealListMapActivity.class);
            startActivity(intent);
        } else if (title.equalsIgnoreCase("Around Me")) {

            // A location-off state is latched into the global flag. Once it is set, Around Me only
            // shows an alert and never loads its fragment, and the alert is skipped if the
            // activity is finishing.
            if (IP_Methods.isLocationEnabled(this) == false) {
                MyGlobalApp.mHasShownNoLocationAlert = true;
            }

            if (MyGlobalApp.mHasShownNoLocationAlert) {

                if (!isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

                return;
            }

            // FragmentAroundMe is reached only while the location flag is clear.
            FragmentAroundMe fragment = FragmentAroundMe.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (!isInit) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            fragmentMode = title;
        } else if (title.equalsIgnoreCase("Claim")) {

            // Claim receives myImprint, which is null when the launching intent had no
            // ProfileCurrentImprint bundle.
            FragmentClaimView fragment = FragmentClaimView.newInstance(myImprint);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (!isInit) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            fragmentMode = title;
        } else if (title.equalsIgnoreCase("Favorites")) {
            // Favorites and History open FavoriteActivity on tab 2 and tab 0 respectively. They
            // finish this activity first when it is already in Favorites or Settings mode, and
            // both set fragmentMode to "Favorites".
            if (fragmentMode.equalsIgnoreCase("Favorites") || fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            Intent intent = new Intent(MainContainerActivity.this, FavoriteActivity.class);
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("InfoFavoriteTabIndex", 2);
            intent.putExtras(dataBundle);
            startActivity(intent);
            fragmentMode = "Favorites";
        } else if (title.equalsIgnoreCase("History")) {
            if (fragmentMode.equalsIgnoreCase("Favorites") || fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            Intent intent = new Intent(MainContainerActivity.this, FavoriteActivity.class);
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("InfoFavoriteTabIndex", 0);
            intent.putExtras(dataBundle);
            startActivity(intent);
            fragmentMode = "Favorites";
        } else if (title.equalsIgnoreCase("Facebook")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // Web entries follow one pattern. Build an ImprintAccessory whose last argument is the
            // page address, bundle it with a null WebFileURLList, start
            // ImprintWebsiteViewActivity, then log the view. Logging comes after startActivity, so
            // a logging failure cannot stop the navigation.
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "https://www.facebook.com/Brightlist", 0, "profile_web", "profile_option_bg", "https://www.facebook.com/Brightlist");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                // The event object carries the device's ANDROID_ID and the time in whole seconds
                // (a clock reading of 90,061,234 ms gives 90,061). It also carries section and
                // imprint IDs from myImprint (0 if it is null), a per-destination code in data2
                // and the address in data3.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                // With a logger URL configured, the event is appended to the shared global
                // Log_Event_List, and that list is passed to logDailyViewEvents. Otherwise the
                // event goes through LogEvent.log with the same destination code as a string. Any
                // exception, including one from JSONObject.put, is swallowed.
                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 140);
                    newObj.put("data3", "https://www.facebook.com/Brightlist");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "140",
                            "0",
                            "https://www.facebook.com/Brightlist");
                }

            } catch (Exception ee) {
            }


        } else if (title.equalsIgnoreCase("Twitter")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // Same sequence as Facebook, with its own address and data2 code.
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "https://twitter.com/Brightlist", 0, "profile_web", "profile_option_bg", "https://twitter.com/Brightlist");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 141);
                    newObj.put("data3", "https://twitter.com/Brightlist");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "141",
                            "0",
                            "https://twitter.com/Brightlist");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("YouTube")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // Differs from the others in passing a name, not the address, as the accessory's
            // second argument.
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist", 0, "profile_web", "profile_option_bg", "https://www.youtube.com/channel/UCexamplechannel");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 21);
                    newObj.put("data3", "https://www.youtube.com/channel/UCexamplechannel");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "21",
                            "0",
                            "https://www.youtube.com/channel/UCexamplechannel");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Pinterest")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "https://www.pinterest.com/Brightlist/", 0, "profile_web", "profile_option_bg", "https://www.pinterest.com/Brightlist/");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 144);
                    newObj.put("data3", "https://www.pinterest.com/Brightlist/");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "144",
                            "0",
                            "https://www.pinterest.com/Brightlist/");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Instagram")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "https://www.instagram.com/Brightlist/", 0, "profile_web", "profile_option_bg", "https://www.instagram.com/Brightlist/");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 145);
                    newObj.put("data3", "https://www.instagram.com/Brightlist/");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "145",
                            "0",
                            "https://www.instagram.com/Brightlist/");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Hot Guys!")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // The remaining address-based entries (Hot Guys!, Pet Forum, Wedding Forum, GLPages
            // Things To Do, Gay Events and Privacy Policy) all log data2 code 16. They differ only
            // in the accessory title and the address.
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Hot Guys!", 0, "profile_web", "profile_option_bg", "https://www.pinterest.com/Brightlist/sexy-guys/");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "https://www.pinterest.com/Brightlist/sexy-guys/");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "https://www.pinterest.com/Brightlist/sexy-guys/");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Pet Forum")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Pet Forum", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/welcometothepetforum");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "http://forum.brightlist.example/welcometothepetforum");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "http://forum.brightlist.example/welcometothepetforum");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Wedding Forum")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Wedding Forum", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/shareyourweddingphotos2");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "http://forum.brightlist.example/shareyourweddingphotos2");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "http://forum.brightlist.example/shareyourweddingphotos2");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("GLPages Things To Do")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Things To Do", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/thingstodo");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "http://forum.brightlist.example/thingstodo");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "http://forum.brightlist.example/thingstodo");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Gay Events")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Gay Events", 0, "profile_web", "profile_option_bg", "http://www.brightlist.example/gay-events?app=1");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "http://www.brightlist.example/gay-events?app=1");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "http://www.brightlist.example/gay-events?app=1");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Privacy Policy")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            ImprintAccessory myAccessory = new ImprintAccessory("Online", "Brightlist Privacy Policy", 0, "profile_web", "profile_option_bg", "http://www.brightlist.example/privacy-policy?app=1");
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "http://www.brightlist.example/privacy-policy?app=1");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "http://www.brightlist.example/privacy-policy?app=1");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("About Us")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // A missing about text is replaced in the global setting itself, so the fallback stays
            // for later calls.
            if (MyGlobalApp.SETTING_ABOUT_TEXT == null || MyGlobalApp.SETTING_ABOUT_TEXT.length() == 0) {
                MyGlobalApp.SETTING_ABOUT_TEXT = "About Us";
            }
            String tempStr = MyGlobalApp.SETTING_ABOUT_TEXT;

            // Text without an <html> or <HTML> tag is wrapped in a full HTML page with a viewport
            // and a padded, justified div; "Hello" becomes that page with Hello inside the div.
            // Mixed-case tags such as <Html> are not detected, so that text gets wrapped too.
            if (tempStr.contains("<html>") == false && tempStr.contains("<HTML>") == false) {
                tempStr = String.format(
                        "%s%s%s", "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%25;\"><div style=\"margin:10px; text-align:justify;\">",
                        tempStr, "</div></body></html>");
            }

            // The screen width in pixels goes to the accessory with the HTML; the second argument
            // is null instead of an address.
            int mWebViewWidth = this.getResources().getDisplayMetrics().widthPixels;

            ImprintAccessory myAccessory = new ImprintAccessory("About Us", null, mWebViewWidth, "profile_web", "profile_option_bg", tempStr);
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            // Unlike the address-based pages, the inline-HTML pages start with CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    // The log records a fixed label, not the content itself.
                    newObj.put("data3", "About Content");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "About Content");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Contact Us")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }

            // When a contact email is set, an ACTION_SEND chooser opens, with the subject chosen
            // by whether APP_SEARCH_SECTION is Foodie. Otherwise the contact text is shown as an
            // inline HTML page, like About Us.
            if (MyGlobalApp.SETTING_CONTACT_EMAIL != null && MyGlobalApp.SETTING_CONTACT_EMAIL.length() > 0) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{MyGlobalApp.SETTING_CONTACT_EMAIL});

                if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.equalsIgnoreCase("Foodie")) {
                    i.putExtra(Intent.EXTRA_SUBJECT, "City Eats Mobile App");
                } else {
                    i.putExtra(Intent.EXTRA_SUBJECT, "About Mobile App");
                }

                i.setType("text/html");
                startActivity(Intent.createChooser(i, getApplicationContext().getString(R.string.emailSend)));

                try {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    int sectionID = 0;
                    int imprintID = 0;
                    if (myImprint != null) {
                        sectionID = myImprint.getSectionID();
                        imprintID = myImprint.getImprintID();
                    }

                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                        JSONObject newObj = new JSONObject();
                        newObj.put("eventType", 7);
                        newObj.put("eventTime", System.currentTimeMillis() / 1000);
                        newObj.put("ipAddress", android_id);
                        newObj.put("sectionID", sectionID);
                        newObj.put("data1", imprintID);
                        newObj.put("data2", 15);
                        // This path logs data2 15 with the email address as data3, unlike the 16
                        // used for the HTML fallback.
                        newObj.put("data3", MyGlobalApp.SETTING_CONTACT_EMAIL);
                        newObj.put("status", 0);
                        newObj.put("view", 21);
                        newObj.put("appid", MyGlobalApp.APP_ID);
                        newObj.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(newObj);
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                    } else {
                        LogEvent.log(MyGlobalApp.SearchServerURL,
                                MyGlobalApp.DomainDeviceID,
                                0,
                                7,
                                "15",
                                "0",
                                MyGlobalApp.SETTING_CONTACT_EMAIL);
                    }

                } catch (Exception ee) {
                }

            } else {
                if (MyGlobalApp.SETTING_CONTACT_TEXT == null || MyGlobalApp.SETTING_CONTACT_TEXT.length() == 0) {
                    // Like About Us, this writes the "Contact Us" fallback into the global
                    // setting, so it stays.
                    MyGlobalApp.SETTING_CONTACT_TEXT = "Contact Us";
                }
                String tempStr = MyGlobalApp.SETTING_CONTACT_TEXT;

                if (tempStr.contains("<html>") == false && tempStr.contains("<HTML>") == false) {
                    tempStr = String.format(
                            "%s%s%s", "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%25;\"><div style=\"margin:10px; text-align:justify;\">",
                            tempStr, "</div></body></html>");
                }

                int mWebViewWidth = this.getResources().getDisplayMetrics().widthPixels;

                ImprintAccessory myAccessory = new ImprintAccessory("Contact Us", null, mWebViewWidth, "profile_web", "profile_option_bg", tempStr);
                Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
                Bundle dataBundle = myAccessory.toBundle();
                ArrayList<String> webFileURLList = null;
                dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(dataBundle);
                startActivity(intent);

                try {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    int sectionID = 0;
                    int imprintID = 0;
                    if (myImprint != null) {
                        sectionID = myImprint.getSectionID();
                        imprintID = myImprint.getImprintID();
                    }

                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                        JSONObject newObj = new JSONObject();
                        newObj.put("eventType", 7);
                        newObj.put("eventTime", System.currentTimeMillis() / 1000);
                        newObj.put("ipAddress", android_id);
                        newObj.put("sectionID", sectionID);
                        newObj.put("data1", imprintID);
                        newObj.put("data2", 16);
                        newObj.put("data3", "Contact Content");
                        newObj.put("status", 0);
                        newObj.put("view", 21);
                        newObj.put("appid", MyGlobalApp.APP_ID);
                        newObj.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(newObj);
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                    } else {
                        LogEvent.log(MyGlobalApp.SearchServerURL,
                                MyGlobalApp.DomainDeviceID,
                                0,
                                7,
                                "16",
                                "0",
                                "Contact Content");
                    }

                } catch (Exception ee) {
                }

            }

        } else if (title.equalsIgnoreCase("Legal")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // Same fallback-and-wrap handling as About Us, using the terms text and the Legal
            // label.
            if (MyGlobalApp.SETTING_TERMS_AND_CONDITIONS == null || MyGlobalApp.SETTING_TERMS_AND_CONDITIONS.length() == 0) {
                MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = "Legal";
            }
            String tempStr = MyGlobalApp.SETTING_TERMS_AND_CONDITIONS;

            if (tempStr.contains("<html>") == false && tempStr.contains("<HTML>") == false) {
                tempStr = String.format(
                        "%s%s%s", "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\"><body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%25;\"><div style=\"margin:10px; text-align:justify;\">",
                        tempStr, "</div></body></html>");
            }

            int mWebViewWidth = this.getResources().getDisplayMetrics().widthPixels;

            ImprintAccessory myAccessory = new ImprintAccessory("Legal", null, mWebViewWidth, "profile_web", "profile_option_bg", tempStr);
            Intent intent = new Intent(MainContainerActivity.this, ImprintWebsiteViewActivity.class);
            Bundle dataBundle = myAccessory.toBundle();
            ArrayList<String> webFileURLList = null;
            dataBundle.putStringArrayList("WebFileURLList", webFileURLList);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(dataBundle);
            startActivity(intent);

            try {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }

                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject newObj = new JSONObject();
                    newObj.put("eventType", 7);
                    newObj.put("eventTime", System.currentTimeMillis() / 1000);
                    newObj.put("ipAddress", android_id);
                    newObj.put("sectionID", sectionID);
                    newObj.put("data1", imprintID);
                    newObj.put("data2", 16);
                    newObj.put("data3", "Legal Content");
                    newObj.put("status", 0);
                    newObj.put("view", 21);
                    newObj.put("appid", MyGlobalApp.APP_ID);
                    newObj.put("pubid", MyGlobalApp.PUB_ID);

                    MyGlobalApp.Log_Event_List.put(newObj);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, MainContainerActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            0,
                            7,
                            "16",
                            "0",
                            "Legal Content");
                }

            } catch (Exception ee) {
            }

        } else if (title.equalsIgnoreCase("Exit")) {

            // With notifications on, Exit calls minimizeApp, which leaves this activity in place.
            // Otherwise it clears the selected airport code and name, calls setSelectedAirport,
            // sets APPLICATION_FORCE_CLOSE and returns to MainActivity with CLEAR_TOP.
            if (MyGlobalApp.mHasNotificationPermission) {
                minimizeApp();
            } else {
                MyGlobalApp.APP_SELECTED_AIRPORT_CODE = "";
                MyGlobalApp.APP_SELECTED_AIRPORT_NAME = "";
                MyGlobalApp.setSelectedAirport();
                MyGlobalApp.APPLICATION_FORCE_CLOSE = true;

                Intent intent = new Intent(MainContainerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        } else if (title.equalsIgnoreCase("Notifications:")) {

            // Flips the global notification flag, applies it through setDealNotification, sets
            // mProfileNeedLocationLooped and refreshes the drawer, so the notification icon and
            // the Exit/Minimize label change at once. fragmentMode is left as it was, so the
            // toggle can be tapped again and again.
            MyGlobalApp.mHasNotificationPermission = !MyGlobalApp.mHasNotificationPermission;

            MyGlobalApp.setDealNotification();

            MyGlobalApp.mProfileNeedLocationLooped = true;
            mDrawerListViewArrayAdapter.notifyDataSetChanged();

        } else if (title.equalsIgnoreCase("Admin")) {
            if (fragmentMode.equalsIgnoreCase("Settings")) {
                finish();
            }
            // Opens AdminPanelActivity. The drawer shows this entry only after the Admin append
            // step has added it.
            Intent intent = new Intent(MainContainerActivity.this, AdminPanelActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Replaces the global user with a fresh GlobalLoginUser whose user ID is 0 and stores it
     * through setGlobalUser. It then runs the same Admin add-or-remove step as onActivityResult
     * against that new user and refreshes the drawer, after which the Log In entry reads Log In
     * again.
     */
    public void logout() {

        GlobalLoginUser newLoginGlobalUser = new GlobalLoginUser();
        newLoginGlobalUser.setUserID(0);

        MyGlobalApp.mLoginGlobalUser = newLoginGlobalUser;
        MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);

        try {
            ArrayList<Integer> tempImages = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            ArrayList<String> tempNames = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

            // The business ID is read from the new user object, so whether Admin stays depends on
            // the business ID a new GlobalLoginUser starts with.
            if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0)
            {
                if (tempNames.contains("Admin") == false) {
                    tempNames.add("");
                    tempImages.add(0);
                    tempNames.add("Admin");
                    tempImages.add(R.drawable.slide_menu_admin);
                    MyGlobalApp.mDrawerItems = tempNames.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = tempImages.toArray(new Integer[0]);
                }
            } else {
                if (tempNames.contains("Admin") == true) {
                    // Drops the final separator-and-Admin pair, relying on the same end-of-array
                    // placement as onActivityResult.
                    tempNames.remove(tempNames.size() - 1);
                    tempImages.remove(tempImages.size() - 1);
                    tempNames.remove(tempNames.size() - 1);
                    tempImages.remove(tempImages.size() - 1);
                    MyGlobalApp.mDrawerItems = tempNames.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = tempImages.toArray(new Integer[0]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        mDrawerListViewArrayAdapter.notifyDataSetChanged();
    }


    public void minimizeApp() {
        // Starts the home screen in a new task, which sends this app to the background without
        // finishing any activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    // call this method when you don't need that object to release memory
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    @Override
    public void onUpdateMapAfterUserInterection() {

        // Passes the map-interaction callback to whatever fragment fills fragment_container, but
        // only if that fragment implements the same interface; otherwise the call is dropped.
        Fragment detailsFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (detailsFragment instanceof TouchableWrapper.UpdateMapAfterUserInterection) {
            ((TouchableWrapper.UpdateMapAfterUserInterection) detailsFragment)
                    .onUpdateMapAfterUserInterection();
        }
    }


}
