package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import ixsatro.IxsaTro;

/**
 * Home screen. It shows the search box, the category shortcuts in the layout chosen by
 * MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE ("1" grid, "2" wheel, "3" ribbon), the news, movie and
 * flight fragments that the settings enable, and the home ad banner. A shortcut searches its
 * category the same way the search box does, by opening ListMapActivity with a refresh request.
 * Every other screen returns here through FLAG_ACTIVITY_CLEAR_TOP, and Exit chosen elsewhere
 * comes back here with MyGlobalApp.APPLICATION_FORCE_CLOSE set to end the app.
 */
public class MainActivity extends FragmentActivity implements RotaryWheelViewListener {

    LayoutInflater mAppInflater;
    public MenuDrawer mDrawer;
    private ListView mDrawerListView;
    DrawerListAdapter mDrawerListViewArrayAdapter;
    AlertDialog internetConnectionAlertDialog;

    RelativeLayout mStickyHeaderLayout;
    ImageView mSkickyLogoImageView;
    ImageView mStickyDrawermenuToggle;

    FragmentSearchInterface searchInterfaceFragment;
    ScrollView mHomeScrollView;

    // Shortcut views; only the one for the current display mode is visible
    LinearLayout mGridContainer;
    RotaryWheelView mRotaryWheelView;
    HorizontalScrollView mRibbonScrollView;
    LinearLayout mRibbonContainer;
    /**
     * Stays null until the first showShortcutDisplayMode, so the first call always builds and
     * shows a view.
     */
    String mShortcutDisplayMode = null;
    /**
     * Set once the entries are added, so coming back to wheel mode does not add them a second
     * time.
     */
    boolean mHasWheelEntries = false;
    /**
     * The entry that the pending automatic search will run.
     */
    RotaryWheelMenuEntry mWheelSelectedEntry = null;
    private Handler mAppDataHandler;

    FrameLayout mNewsContainer;
    FrameLayout mMovieContainer;
    FrameLayout mFlightContainer;

    LinearLayout mBannerBottomPanel;
    ImageButton mbannerBottomCloseButton;

    /**
     * Set by the gesture detectors when a touch ends in a sideways fling, and cleared by
     * FragmentNewsList and FragmentMovieList on every ACTION_DOWN. Those lists forward all their
     * touches to mGridGestureDetector when they sit inside a scroll view and to
     * mWheelGestureDetector otherwise.
     */
    public boolean mIsViewSwipeRight = false;
    public GestureDetector mGridGestureDetector;
    public GestureDetector mWheelGestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content view is attached, so it has to stay
        // ahead of the MenuDrawer setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Landscape hides the status bar. Portrait clears the flag in case the window still
        // carries it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppDataHandler = new Handler();

        // MenuDrawer wraps the activity window, so the menu and content layouts are set on the
        // drawer instead of through setContentView.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_main);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // Permits every operation on the main thread, as on the other screens.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Drawer menu. Its Exit item ends the process directly when the context is this screen.
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // The adapter doubles as the item click listener.
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);

        // Set up internet connection "failed" message
        internetConnectionAlertDialog = new AlertDialog.Builder(
                MainActivity.this).setTitle(R.string.NetworkConnectionRequired)
                .setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
                .setIcon(R.drawable.ic_bullet_key_permission)
                .setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // Sticky header. The logo stays without a click action here, since it leads every other
        // screen back to this one.
        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
        // A missing, empty or unparsable colour keeps the layout's background. Color.parseColor
        // throws IllegalArgumentException on bad input.
        if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
            } catch (Exception e) {
            }
        }
        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);

        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not stay over the opened drawer.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                mDrawer.openMenu();
            }
        });

        // This may be null. onResume checks it before calling goBack.
        searchInterfaceFragment = (FragmentSearchInterface) getSupportFragmentManager().findFragmentById(R.id.searchFragment);

        mHomeScrollView = (ScrollView) findViewById(R.id.homeScrollView);
        mGridContainer = (LinearLayout) findViewById(R.id.homeGridContainer);
        mRotaryWheelView = (RotaryWheelView) findViewById(R.id.homeWheelView);
        mRibbonScrollView = (HorizontalScrollView) findViewById(R.id.homeRibbonScrollView);
        mRibbonContainer = (LinearLayout) findViewById(R.id.homeRibbonContainer);

        // RotaryWheelView centres its half wheel on the left edge, half a screen width plus 20dp
        // down, with a radius of at least that much, so the wheel needs a screen width plus 40dp
        // of height.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams wheelParams = mRotaryWheelView.getLayoutParams();
        // For example, 1080 px wide at density 3 gives 1080 + 120 = 1200 px.
        wheelParams.height = metrics.widthPixels + (int) (40 * metrics.density);
        mRotaryWheelView.setLayoutParams(wheelParams);
        mRotaryWheelView.setRotaryWheelViewListener(this);

        // Each list forwards to only one of these detectors, so each detector keeps its own touch
        // state. Both detectors write the same flag.
        mGridGestureDetector = new GestureDetector(this, new SwipeGestureListener());
        mWheelGestureDetector = new GestureDetector(this, new SwipeGestureListener());

        // News and movies stay hidden until their fragments report content through
        // ShowNewsfragment and ShowMoviefragment.
        mNewsContainer = (FrameLayout) findViewById(R.id.homeNewsContainer);
        mMovieContainer = (FrameLayout) findViewById(R.id.homeMovieContainer);
        mFlightContainer = (FrameLayout) findViewById(R.id.homeFlightContainer);
        if (MyGlobalApp.SETTING_ENABLE_FLIGHT) {
            mFlightContainer.setVisibility(View.VISIBLE);
        }

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (MyGlobalApp.SETTING_ENABLE_NEWS) {
                fragmentTransaction.add(R.id.homeNewsContainer, new FragmentNews());
            }
            if (MyGlobalApp.SETTING_ENABLE_MOVIE) {
                fragmentTransaction.add(R.id.homeMovieContainer, FragmentRibbonMovies.newInstance());
            }
            if (MyGlobalApp.SETTING_ENABLE_FLIGHT) {
                fragmentTransaction.add(R.id.homeFlightContainer, FragmentFlightStatus.newInstance(1));
            }
            fragmentTransaction.commit();
        }

        // Home banner. The views are registered with the ad helper, and the home screen is marked
        // active, before ads are fetched, so fetched ads can find their target views.
        mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel_main);
        mbannerBottomCloseButton = (ImageButton) findViewById(R.id.banner_bottom_close_button_main);
        mbannerBottomCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxsaTro.hideBannerAnimation(MainActivity.this, mBannerBottomPanel);
            }
        });

        IxsaTro.setMainActivity(this);
        IxsaTro.setMainImageButton((ImageButton) findViewById(R.id.banner_bottom_image_main));
        IxsaTro.setMainBannerBottom(mBannerBottomPanel);
        IxsaTro.setMainCopyText((TextView) findViewById(R.id.banner_bottom_main_copytext));
        IxsaTro.setMainHeadlineText((TextView) findViewById(R.id.banner_bottom_main_headlinetext));
        IxsaTro.setIsOnHomeScreen();
        MyGlobalApp.retrievePopupAds();

        // Only warns; the home screen is still built when there is no connection.
        if (checkInternetConnection() == false) {
            try {
                // isShowing prevents a second dialog, and isFinishing prevents showing on a
                // closing window. Any exception from show() is caught, so the screen is still
                // built.
                if (!internetConnectionAlertDialog.isShowing() && !isFinishing()) {
                    internetConnectionAlertDialog.show();
                }
            } catch (Exception e) {
            }
        }

        // Together with onConfigurationChanged, this keeps the home screen in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Exit chosen on another screen sets this flag and clears the stack back to this screen,
        // which then ends the app the same way the drawer's Exit does here.
        if (MyGlobalApp.APPLICATION_FORCE_CLOSE) {
            MyGlobalApp.APPLICATION_FORCE_CLOSE = false;
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marked again on every resume, so the ad helper treats the home screen as active after
        // the user returns from another screen.
        IxsaTro.setIsOnHomeScreen();

        try {
            // Users with a business id get a blank separator and an "Admin" item at the end of
            // the shared drawer menu. When the business id is gone, the last two entries are
            // removed. This assumes both were added as a pair at the end.
            ArrayList<Integer> tempImages = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            ArrayList<String> tempNames = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

            // A null mLoginGlobalUser throws inside this try. The menu then stays as it is, and
            // the adapter is still notified below.
            if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
                // The contains check keeps the pair from being added again on every resume.
                if (tempNames.contains("Admin") == false) {
                    tempNames.add("");
                    tempImages.add(0);
                    tempNames.add("Admin");
                    tempImages.add(R.drawable.slide_menu_admin);
                    // Arrays have a fixed size, so the grown lists are written back as new arrays.
                    MyGlobalApp.mDrawerItems = tempNames.toArray(new String[0]);
                    MyGlobalApp.mDrawerImageIcons = tempImages.toArray(new Integer[0]);
                }
            } else {
                if (tempNames.contains("Admin") == true) {
                    // Names and icons shrink together, so index i still pairs each name with its
                    // icon.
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

        rebrandAppLogo();

        // FragmentSettings may have changed the display mode before returning here.
        showShortcutDisplayMode();

        // The drawer's Home asks for the home screen as first shown: suggestion panels closed and
        // scrolled to the top.
        if (MyGlobalApp.needToRestoreHomeScreen) {
            MyGlobalApp.needToRestoreHomeScreen = false;
            if (searchInterfaceFragment != null) {
                searchInterfaceFragment.goBack();
            }
            mHomeScrollView.scrollTo(0, 0);
        }
    }

    @Override
    protected void onPause() {
        // A pending automatic wheel search is dropped when the home screen is left.
        mAppDataHandler.removeCallbacks(mWheelAutoSearchTask);
        super.onPause();
    }

    // Called whenever screen rotates to enforce portrait screen
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the shortcut view for the current display mode. Any value other than "2" (wheel) or
     * "3" (ribbon) shows the grid, as FragmentSettings treats it. Each view is filled the first
     * time its mode is shown.
     */
    private void showShortcutDisplayMode() {
        String displayMode = MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE;
        // Putting the constant first in equals also sends a null mode to the grid.
        if (!"2".equals(displayMode) && !"3".equals(displayMode)) {
            displayMode = "1";
        }
        // An unchanged mode returns early, so a resume without a settings change rebuilds nothing.
        if (displayMode.equals(mShortcutDisplayMode)) {
            return;
        }
        mShortcutDisplayMode = displayMode;

        // All three views are hidden first, so only the chosen one is visible afterwards.
        mGridContainer.setVisibility(View.GONE);
        mRotaryWheelView.setVisibility(View.GONE);
        mRibbonScrollView.setVisibility(View.GONE);

        if (displayMode.equals("2")) {
            if (!mHasWheelEntries) {
                // The wheel draws icons and labels from mSettingShortcutList by index, so the
                // entries follow the same order.
                ArrayList<RotaryWheelMenuEntry> wheelEntries = new ArrayList<RotaryWheelMenuEntry>();
                for (int i = 0; i < MyGlobalApp.mSettingShortcutList.size(); i++) {
                    wheelEntries.add(new ShortcutWheelEntry(i, MyGlobalApp.mSettingShortcutList.get(i)));
                }
                mRotaryWheelView.addMenuEntries(wheelEntries);
                mHasWheelEntries = true;
            }
            mRotaryWheelView.setVisibility(View.VISIBLE);

        } else if (displayMode.equals("3")) {
            // The child count serves as a built flag. A filled ribbon is kept as it is for the
            // life of the activity.
            if (mRibbonContainer.getChildCount() == 0) {
                for (int i = 0; i < MyGlobalApp.mSettingRibbonShortcutList.size(); i++) {
                    mRibbonContainer.addView(createShortcutView(MyGlobalApp.mSettingRibbonShortcutList.get(i), mRibbonContainer));
                }
            }
            mRibbonScrollView.setVisibility(View.VISIBLE);

        } else {
            if (mGridContainer.getChildCount() == 0) {
                // The settings keep the column count between 3 and 5.
                int columns = MyGlobalApp.SETTING_GRID_COLUMS;
                LinearLayout rowLayout = null;
                int shortcutCount = MyGlobalApp.mSettingShortcutList.size();
                // Cells share each row equally. The last row is padded with empty cells so its
                // cells keep the same width as the rows above.
                int cellCount = ((shortcutCount + columns - 1) / columns) * columns;
                for (int i = 0; i < cellCount; i++) {
                    // A new row starts at every multiple of columns, so rowLayout is set at i = 0
                    // before it is first used.
                    if (i % columns == 0) {
                        rowLayout = new LinearLayout(this);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        mGridContainer.addView(rowLayout, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    View cellView;
                    LinearLayout.LayoutParams cellParams;
                    if (i < shortcutCount) {
                        cellView = createShortcutView(MyGlobalApp.mSettingShortcutList.get(i), rowLayout);
                        // The cell was inflated against rowLayout, so its params are already
                        // LinearLayout.LayoutParams and the cast holds.
                        cellParams = (LinearLayout.LayoutParams) cellView.getLayoutParams();
                    } else {
                        cellView = new View(this);
                        cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    // Width 0 with weight 1 splits the row width equally, whatever the cell holds.
                    cellParams.width = 0;
                    cellParams.weight = 1f;
                    rowLayout.addView(cellView, cellParams);
                }
            }
            mGridContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one grid or ribbon cell. A remote icon is loaded unless it is one of the baked-in
     * images, and the built-in categories use their resource icons. Tapping the cell searches its
     * category.
     */
    private View createShortcutView(final ShortcutItem shortcutItem, ViewGroup parent) {
        // Inflating against parent without attaching gives the cell params of the parent's type.
        // The grid relies on this when it casts them to LinearLayout.LayoutParams.
        View cellView = mAppInflater.inflate(R.layout.home_shortcut_item, parent, false);

        IP_Classes.ShortcutGridHolder holder = new IP_Classes.ShortcutGridHolder();
        holder.gridItemImage = (ImageView) cellView.findViewById(R.id.gridItemImage);
        holder.gridItemBackgroundImage = (ImageView) cellView.findViewById(R.id.gridItemBackgroundImage);
        holder.gridItemLabel = (TextView) cellView.findViewById(R.id.gridItemLabel);

        String imageUrl = shortcutItem.getImageUrl();
        if (imageUrl != null && imageUrl.length() > 0) {
            // Baked-in images are keyed by their URL and shown from resources, with no download.
            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(imageUrl)) {
                holder.gridItemImage.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(imageUrl));
            } else {
                Glide.with(MainActivity.this).load(imageUrl).into(holder.gridItemImage);
            }
        } else if (shortcutItem.getRourceID() > 0) {
            holder.gridItemImage.setImageResource(shortcutItem.getRourceID());
        }

        String backgroundUrl = shortcutItem.getBackground();
        if (backgroundUrl != null && backgroundUrl.length() > 0) {
            Glide.with(MainActivity.this).load(backgroundUrl).into(holder.gridItemBackgroundImage);
        }

        holder.gridItemLabel.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        holder.gridItemLabel.setText(shortcutItem.getLabel());

        cellView.setTag(holder);
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchShortcut(shortcutItem);
            }
        });
        return cellView;
    }

    /**
     * Searches a shortcut's category the way FragmentSearchInterface starts a search from a screen
     * other than ListMapActivity: the keyword is stored and ListMapActivity is opened with a
     * refresh request. A shortcut without a search value searches its label.
     */
    private void searchShortcut(ShortcutItem shortcutItem) {
        String keyword = shortcutItem.getValue();
        if (keyword == null || keyword.length() == 0) {
            keyword = shortcutItem.getLabel();
        }

        MyGlobalApp.mSearchKeyword = keyword;
        // The keyword is stored and the refresh flag set before the list screen opens, so
        // ListMapActivity finds both when it starts.
        MyGlobalApp.saveSearchKeyword();
        MyGlobalApp.mRefreshSearch = true;

        Intent listMapIntent = new Intent(MainActivity.this, ListMapActivity.class);
        startActivity(listMapIntent);
    }

    /**
     * The wheel reports every entry that turns into the selection slot, also while it is still
     * being turned. A tap on the wheel (isSelected) searches that entry at once. When the settings
     * ask for automatic search on select, a turned-to entry is searched once the wheel has stayed
     * on it for a moment, so entries passed on the way are not searched.
     */
    @Override
    public void onMenuEntryChanged(RotaryWheelMenuEntry currEntry, boolean isSelected) {
        // Any pending search is cancelled first. Only the last entry turned to is searched, 1500
        // ms after it arrived.
        mAppDataHandler.removeCallbacks(mWheelAutoSearchTask);
        if (isSelected) {
            currEntry.menuActiviated();
        } else if (MyGlobalApp.SETTING_WHEEL_AUTO_SEARCH_ON_SELECT) {
            mWheelSelectedEntry = currEntry;
            mAppDataHandler.postDelayed(mWheelAutoSearchTask, 1500L);
        }
    }

    final Runnable mWheelAutoSearchTask = new Runnable() {
        public void run() {
            // Never null here: the task is posted only after mWheelSelectedEntry has been set.
            mWheelSelectedEntry.menuActiviated();
        }
    };

    /**
     * One wheel entry for a shortcut of MyGlobalApp.mSettingShortcutList.
     */
    class ShortcutWheelEntry implements RotaryWheelMenuEntry {
        private final int mIndex;
        private final ShortcutItem mShortcutItem;

        ShortcutWheelEntry(int index, ShortcutItem shortcutItem) {
            mIndex = index;
            mShortcutItem = shortcutItem;
        }

        @Override
        public void menuActiviated() {
            searchShortcut(mShortcutItem);
        }

        @Override
        public String getName() {
            return mShortcutItem.getLabel();
        }

        @Override
        public int getIndex() {
            // The position in mSettingShortcutList, which the wheel uses to look up icons and
            // labels.
            return mIndex;
        }

        @Override
        public int getIcon() {
            return mShortcutItem.getRourceID();
        }

        @Override
        public int getWhiteIcon() {
            return mShortcutItem.getFocusResourceID();
        }

        @Override
        public String getLabel() {
            return mShortcutItem.getLabel();
        }

        @Override
        public String getSearchLabel() {
            // May be null or empty; searchShortcut then searches the label.
            return mShortcutItem.getValue();
        }

        @Override
        public int getAction() {
            return mShortcutItem.getAction();
        }
    }

    /**
     * Marks a touch that ends in a fling moving more sideways than up or down; a fling to the
     * right sets mIsViewSwipeRight. The news and movie lists use the flag to tell a swipe from a
     * tap on a row.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when this detector did not see the fling's down event. Mostly
            // vertical flings, and ties, leave the flag as it was.
            if (e1 != null && e2 != null
                    && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                mIsViewSwipeRight = e2.getX() > e1.getX();
            }
            // Returning false reports the fling as not handled.
            return false;
        }
    }

    /**
     * FragmentNews calls this when its feed has items. The list button of its title bar opens
     * the full list (FragmentNewsList) of those items in its place, half a screen high, until
     * Back; its touches go to the grid's gesture detector, or to the wheel's in wheel mode.
     */
    public void ShowNewsfragment() {
        // The news can come back after the home screen was left or destroyed: nothing is shown then.
        final Fragment shown = isDestroyed() ? null : getSupportFragmentManager().findFragmentById(R.id.homeNewsContainer);
        // This also returns when the container now holds FragmentNewsList after a tap on the list
        // button, or when the news view is gone.
        if (!(shown instanceof FragmentNews) || shown.getView() == null) {
            return;
        }
        mNewsContainer.setVisibility(View.VISIBLE);
        final FragmentNews newsFragment = (FragmentNews) shown;
        newsFragment.getView().findViewById(R.id.newordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.homeNewsContainer, FragmentNewsList.newInstance(newsFragment.mNewsList,
                                !"2".equals(mShortcutDisplayMode), getResources().getDisplayMetrics().heightPixels / 2))
                        .addToBackStack(null).commit();
            }
        });
    }

    /**
     * FragmentNews calls this when its feed is empty or failed.
     */
    public void HideNewsfragment() {
        mNewsContainer.setVisibility(View.GONE);
    }

    /**
     * FragmentRibbonMovies calls this when it has movies to show.
     */
    public void ShowMoviefragment() {
        mMovieContainer.setVisibility(View.VISIBLE);
    }

    /**
     * FragmentRibbonMovies calls this when it has no movies.
     */
    public void HideMoviefragment() {
        mMovieContainer.setVisibility(View.GONE);
    }

    /**
     * FragmentFlightStatus calls this after it fetched new flight lists, so that the other flight
     * fragments redraw from them. The home screen holds a single flight fragment, the one that
     * has just drawn the new lists, so there is nothing else to redraw.
     */
    public void refreshRibbonFlightFragments() {
    }

    /**
     * Returns 0 when the platform has no such dimen.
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
     * Sizes the logo to a fixed height in dp and sets the width from the image aspect ratio; e.g.
     * a 400x100 image with height 40 at density 2 gives 80 by 320 pixels.
     */
    private void rebrandAppLogo() {
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
            final DisplayMetrics final_dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(final_dm);
            params.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);

            if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
                if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                    params.width = (int) (b.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / b.getHeight());
                    mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                } else {
                    // A remote logo gets its width when the bitmap arrives.
                    Glide.with(this)
                            .asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    mSkickyLogoImageView.setImageBitmap(resource);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
                                    params.width = (int) (resource.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / resource.getHeight());
                                    params.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);
                                    mSkickyLogoImageView.setLayoutParams(params);
                                }
                            });
                }
            } else {
                Bitmap b = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
                params.width = (int) (b.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / b.getHeight());
                mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
            }

            // The height is always applied here. The width is set only for a local image; a remote
            // logo keeps its previous width until the bitmap arrives.
            mSkickyLogoImageView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean networkIsOnline;
        try {
            // getActiveNetworkInfo returns null when there is no active network, so the null check
            // comes first.
            networkIsOnline = cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected();
        } catch (NullPointerException e) {
            networkIsOnline = false;
        }
        return networkIsOnline;
    }
}
