/*
 * Shows one item passed in the launching Intent in a WebView inside a right-side menu drawer, in
 * one of three ways: as a remote page, as a PDF link, or as an image or HTML page scaled to the
 * screen width. In landscape it goes fullscreen and hides the header views, both at creation and
 * on later configuration changes. The send-email button needs storage permission. Once granted, a
 * worker thread downloads the listed files into MyGlobalApp.mFilePhysicalDir and then posts
 * mSendingEmailUpdateTask to the main-thread handler, which attaches those files to a share Intent
 * and logs the event. The WebView client turns mailto, tel, sms and PDF links into Intents, and
 * the back key, the back button and a right swipe each close the activity.
 */
package com.calletec.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

/**
 * Serves as its own gesture listener: onTouchEvent feeds mGestureDetector, which calls back into
 * the On* methods below. Of those callbacks, only onFling does anything.
 */
public class WebsiteViewWithRotationActivity extends Activity implements OnGestureListener {
    private WebView myWebsiteView;
    private ImageView mBackButton;
    private TextView accessoryTitleTextView;
    private ListView mDrawerListView;

    DrawerListAdapter mDrawerListViewArrayAdapter;
    private ImageView mSndEmail;

    /**
     * Built from the Intent extras in onCreate. It supplies the URL or HTML, title, subtitle and
     * image width. Its physical path is written by the download thread and read later by
     * mSendingEmailUpdateTask.
     */
    private ImprintAccessory myImprintAccessory;

    ImageView mStickyDrawermenuToggle;
    public MenuDrawer mDrawer;
    ImageView mStickyHeaderSearch, mSkickyLogoImageView;
    LinearLayout mBannerBottomPanel;
    LayoutInflater mInfoPagesInflater;
    private RelativeLayout websiteHeaderView;

    /**
     * Set to true only when a non-empty tracking id resource exists and differs from the one
     * excluded id. Every mTracker call is guarded by this flag, because mTracker stays null
     * otherwise.
     */
    private boolean mEnableGoogleAnalytics = false;
    private Tracker mTracker = null;

    boolean mIsStickyHeader = false;
    RelativeLayout mStickyHeaderLayout;
    ProgressBar mProgressbar;

    private Handler mInfoPagesDataHandler;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GestureDetector mGestureDetector;

    /**
     * Read from the "WebFileURLList" extra. When it is null the send button stays hidden. A size
     * of exactly 2 is handled as an optimised/original pair for one image, and any other size
     * treats each entry as a separate file to download.
     */
    private ArrayList<String> mWebFileURLList;
    /**
     * When true, the back key and the right swipe set RESULT_OK before finishing, so the caller
     * gets a result. The back button does not set one.
     */
    boolean IsFromMapListView = false;

    /**
     * Replaced in onCreate by R.string.Language and compared case-insensitively with "english".
     * Any other value selects the non-English subject, text and chooser wording.
     */
    String mLanguageCode = "English";

    /**
     * Charset for URLDecoder when turning file URLs into names and paths. onCreate overrides it
     * only if the optional encodeCharsetName string resource exists.
     */
    private String mEncodeCharsetName = "Latin-1";
    /**
     * MIME type for non-PDF attachments. onCreate replaces it with the ShareMimeType string
     * resource.
     */
    String mShareMimeType = "image/*";

    /**
     * These three flags keep their defaults if any of the bool resource lookups in onCreate
     * throws.
     */
    private boolean mIsDrawableTop = true;
    private boolean mIsDrawableLeft = false;
    private boolean mHasWhiteButtonSet = false;


    /**
     * Hides the spinner. onLoadResource removes any pending copy and reposts it 5 s later, so it
     * fires only once 5 s pass with no new resource. For example, resources at 0 s and 3 s hide
     * the spinner at 8 s unless onPageFinished hides it first.
     */
    final Runnable mResourceFinishLoaded = new Runnable() {
        public void run() {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Posted through mInfoPagesDataHandler after the download thread finishes. It turns
     * mWebFileURLList into local file paths, picks SEND or SEND_MULTIPLE, attaches the files as
     * content or file URIs, opens the chooser and then logs a "Send Email" event.
     */
    private Runnable mSendingEmailUpdateTask = new Runnable() {

        public void run() {
            // Runs on the main thread because it arrives through the handler created in onCreate,
            // so changing views here is allowed.
            mSndEmail.setVisibility(View.VISIBLE);

            String mEmailTitle = "";

            ArrayList<String> mFilesList = new ArrayList<String>();
            try {
                if (mWebFileURLList != null) {
                    // The 2-entry case sends the single file saved by the download thread. This
                    // relies on setPhysicalPath having been called there before this task was
                    // posted.
                    if (mWebFileURLList.size() == 2) {
                        mFilesList.add(myImprintAccessory.getPhysicalPath());
                    } else {
                        for (int i = 0; i < mWebFileURLList.size(); i++) {
                            String temp_filename = URLDecoder.decode(mWebFileURLList.get(i), mEncodeCharsetName);
                            int start = temp_filename.lastIndexOf("/") + 1;
                            if (start < 0) {
                                start = 0;
                            }
                            int end = temp_filename.length();
                            String url_filename = temp_filename.substring(start, end);
                            mFilesList.add(MyGlobalApp.mFilePhysicalDir + "/" + url_filename);
                        }
                    }
                }

                // Any exception in this block is printed and ignored. mEmailTitle then stays
                // empty, and mFilesList holds only the paths added before the failure.
                if (myImprintAccessory.getTitle().equalsIgnoreCase("PDF")) {
                    mEmailTitle = "PDF View";
                } else {
                    mEmailTitle = myImprintAccessory.getTitle() + " View";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            String mSubject, mText, mChooserTitle;
            // English wording takes one of two forms depending on the package name. Every other
            // language gets the shorter "Ver"/"Enviando" strings without a body footer.
            if (mLanguageCode.equalsIgnoreCase("english")) {

                if (getPackageName().equalsIgnoreCase("au.com.localdirectories.www")) {
                    mSubject = mEmailTitle + " Info sourced from AreaGuide Mobile App";
                    mText = "PDF attached";
                    // Html.fromHtml(...).toString() turns the empty <p> tags into blank lines and
                    // drops the markup, so EXTRA_TEXT carries plain text. The body reads "PDF
                    // attached" for PDFs and "<title> View attached" otherwise.
                    mText = Html.fromHtml((myImprintAccessory.getTitle().equalsIgnoreCase("PDF") ? mText : myImprintAccessory.getTitle() + " View attached") + "<p><p><p><p><p><p> Info sourced from AreaGuide Mobile App. to download go to: http://www.areaguide.example/about-us/mobile").toString();
                    mChooserTitle = "Sending " + myImprintAccessory.getTitle();
                } else {
                    // For every other package the publisher name comes from R.string.app_pub_name,
                    // both in the subject and in the footer line of the body.
                    mSubject = mEmailTitle + " sourced from " + getApplicationContext().getString(R.string.app_pub_name) + " Mobile App";
                    mText = "PDF attached";
                    mText = Html.fromHtml((myImprintAccessory.getTitle().equalsIgnoreCase("PDF") ? mText : myImprintAccessory.getTitle() + " View attached") + "<p><p><p><p><p><p> Info sourced from " + getApplicationContext().getString(R.string.app_pub_name) + " Mobile App.").toString();
                    mChooserTitle = "Sending " + myImprintAccessory.getTitle();
                }
            } else {

                mSubject = "Ver " + myImprintAccessory.getTitle();
                mText = "Ver " + myImprintAccessory.getTitle() + " adjunta";
                mChooserTitle = "Enviando " + myImprintAccessory.getTitle();
            }
            final Intent emailIntent;
            // Two or more files need ACTION_SEND_MULTIPLE with an ArrayList extra. One file or
            // none uses ACTION_SEND.
            if (mFilesList.size() > 1) {
                emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            } else {
                emailIntent = new Intent(Intent.ACTION_SEND);
            }
            // These flags grant the receiving app access to the URIs carried in the Intent's
            // ClipData. That is why every branch below also sets clip data.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Empty recipient and CC arrays leave the addresses for the user to fill in within the
            // chosen app.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mText);

            if (myImprintAccessory.getTitle().equalsIgnoreCase("PDF")) {
                emailIntent.setType("application/pdf");
                Uri mFileUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(WebsiteViewWithRotationActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(mFilesList.get(0))) : Uri.parse("file://" + mFilesList.get(0));
                // The URI goes both into ClipData, so the grant flags cover it, and into
                // EXTRA_STREAM, where share targets read the attachment.
                emailIntent.setClipData(ClipData.newRawUri("", mFileUri));
                emailIntent.putExtra(Intent.EXTRA_STREAM, mFileUri);
            } else if (mFilesList.size() == 1) {
                Uri mFileUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    mFileUri = FileProvider.getUriForFile(WebsiteViewWithRotationActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(mFilesList.get(0)));
                } else {
                    mFileUri = Uri.fromFile(new File(mFilesList.get(0)));
                }

                // Besides the flags, every activity that can resolve this Intent gets an explicit
                // read/write grant on the URI. This covers receivers that read EXTRA_STREAM
                // without going through the clip.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, mFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                emailIntent.setType(mShareMimeType);
                emailIntent.setClipData(ClipData.newRawUri("", mFileUri));
                emailIntent.putExtra(Intent.EXTRA_STREAM, mFileUri);
            } else if (mFilesList.size() > 1) {

                // Each path becomes a URI the same way as in the single-file case. Each URI is
                // granted to every resolving activity and then collected for EXTRA_STREAM and the
                // clip.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String file : mFilesList) {
                    File fileIn = new File(file);
                    Uri mFileUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        mFileUri = FileProvider.getUriForFile(WebsiteViewWithRotationActivity.this, getApplicationContext().getPackageName() + ".fileprovider", fileIn);
                    } else {
                        mFileUri = Uri.fromFile(fileIn);
                    }

                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, mFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    uris.add(mFileUri);
                }
                emailIntent.setType(mShareMimeType);

                // The clip starts from the first URI, and every later URI is added as an extra
                // item, so the grant flags cover all the attachments.
                ClipData clip = ClipData.newRawUri("", uris.get(0));
                for (int c = 1; c < uris.size(); c++) {
                    Uri uri = uris.get(c);
                    clip.addItem(new ClipData.Item(uri));
                }
                emailIntent.setClipData(clip);

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                // With no files the Intent is sent as plain text with only the subject and body.
                emailIntent.setType("text/plain");
            }
            // The chooser title is language-dependent, for example "Sending Menu" in English for a
            // title of "Menu".
            startActivity(Intent.createChooser(emailIntent, mChooserTitle));

            try {
                // The device's ANDROID_ID is stored in the "ipAddress" field. With a logger URL
                // set, the JSON event is appended to the global list and that list is passed to
                // logDailyViewEvents. Otherwise LogEvent.log reports to the search server. Any
                // exception here is ignored, and the chooser has already been started by this
                // point.
                String android_id = Settings.Secure.getString(WebsiteViewWithRotationActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject json_object = new JSONObject();
                    json_object.put("eventType", 7);
                    json_object.put("eventTime", System.currentTimeMillis() / 1000);
                    json_object.put("ipAddress", android_id);
                    json_object.put("sectionID", 0);
                    json_object.put("data1", 0);
                    json_object.put("data2", 15);
                    json_object.put("data3", "Send Email");
                    json_object.put("status", 0);
                    json_object.put("view", 21);
                    json_object.put("appid", MyGlobalApp.APP_ID);
                    json_object.put("pubid", MyGlobalApp.PUB_ID);
                    MyGlobalApp.Log_Event_List.put(json_object);
                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, WebsiteViewWithRotationActivity.this);
                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", "Send Email");
                }

            } catch (Exception e) {
            }
            // Hides the spinner that the download thread showed before it started downloading.
            mProgressbar.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * Order matters here. The window flags are set first, then the drawer is attached and the
     * layout set through it, and only then are views looked up. The extras are read before the
     * WebView is configured and loaded, and the header visibility is set last from isPortraitmode.
     */
    @SuppressLint({"JavascriptInterface", "IntentReset"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean isPortraitmode;
        // Landscape hides the status bar, and isPortraitmode is used at the end to hide the header
        // views. onConfigurationChanged repeats the same switch later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isPortraitmode = false;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isPortraitmode = true;
        }

        // The content layout is set through the drawer instead of setContentView, so every
        // findViewById below must come after these lines.
        mDrawer = MenuDrawer.attach(WebsiteViewWithRotationActivity.this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.website_view);

        mInfoPagesDataHandler = new Handler();

        // A result of 0 means the resource does not exist, in which case analytics stays disabled.
        int mTrackingDefaultExists = IP_Methods.getResId(this, "string", "ga_trackingId");
        if (mTrackingDefaultExists > 0) {
            String ga_trackingId = getApplication().getResources().getString(mTrackingDefaultExists);
            if (ga_trackingId != null && ga_trackingId.length() > 0 && !ga_trackingId.equalsIgnoreCase("UA-00000000-0")) {
                mEnableGoogleAnalytics = true;
                mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // These resource reads run before any view or click handler can use the language, MIME
        // type or charset.
        mLanguageCode = this.getApplicationContext().getString(R.string.Language);
        mShareMimeType = getResources().getString(IP_Methods.getResId(this, "string", "ShareMimeType"));

        // Unlike the MIME type, the charset resource is optional. The "Latin-1" default is kept
        // when it is absent.
        int encodeCharsetNameExists = IP_Methods.getResId(this, "string", "encodeCharsetName");
        if (encodeCharsetNameExists > 0)
            mEncodeCharsetName = this.getApplicationContext().getString(encodeCharsetNameExists);

        mInfoPagesInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces the main thread's StrictMode policy with one that permits all disk and network
        // operations on API levels above 9.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // A single adapter object both supplies the drawer rows and handles their clicks, and it
        // gets the drawer reference. onResume calls notifyDataSetChanged on it after the global
        // drawer arrays may have changed.
        mDrawerListViewArrayAdapter = new DrawerListAdapter(WebsiteViewWithRotationActivity.this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        // The spinner shows from creation until onPageFinished runs or the resource timer fires.
        mProgressbar.setVisibility(View.VISIBLE);

        mBannerBottomPanel = (LinearLayout) findViewById(R.id.banner_bottom_panel);
        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);

        // Color.parseColor throws on a malformed string. That exception is ignored here, so the
        // layout's own background stays.
        if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
            } catch (Exception e) {
            }
        }

        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);

        mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
        // closes the activities above it, including this one.
        mSkickyLogoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Header Logo").setAction("Click").setLabel("").build());

                mProgressbar.setVisibility(View.INVISIBLE);
                Intent myIntent = new Intent(WebsiteViewWithRotationActivity.this, MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WebsiteViewWithRotationActivity.this.startActivity(myIntent);
            }
        });

        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View android) {
                mDrawer.openMenu();
            }
        });

        mBackButton = ((ImageView) findViewById(R.id.website_back));
        // Loading about:blank and then calling stopLoading clears the current page before finish.
        // Unlike the back key, this button never sets a result.
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Go Back").build());
                mProgressbar.setVisibility(View.INVISIBLE);
                myWebsiteView.loadUrl("about:blank");
                myWebsiteView.stopLoading();
                WebsiteViewWithRotationActivity.this.finish();
            }

        });

        // ImprintAccessory.fromBundle builds the displayed item from the same extras. A missing
        // file list leaves the send button hidden, and IsFromMapListView defaults to false.
        Bundle extras = getIntent().getExtras();
        myImprintAccessory = ImprintAccessory.fromBundle(extras);
        mWebFileURLList = extras.getStringArrayList("WebFileURLList");
        IsFromMapListView = extras.getBoolean("IsFromMapListView", false);

        // All three lookups share one try. If one throws, the ones after it are skipped and keep
        // their field defaults.
        try {
            mIsDrawableTop = getResources().getBoolean(IP_Methods.getResId(this, "bool", "isHeaderDrawableTop"));
            mIsDrawableLeft = getResources().getBoolean(IP_Methods.getResId(this, "bool", "isHeaderDrawableLeft"));
            mHasWhiteButtonSet = getResources().getBoolean(IP_Methods.getResId(this, "bool", "hasWhiteButtonSet"));
        } catch (Exception e) {
        }

        mGestureDetector = new GestureDetector(this, this);
        String accssoryUrl = myImprintAccessory.getAccssoryUrl();
        String title = myImprintAccessory.getTitle();
        String summary = myImprintAccessory.getSubTitle();
        // A width above 0 is a known image width and skips measuring the image. Otherwise the
        // subtitle is passed to the background task for measuring.
        int width = myImprintAccessory.getWidth();

        websiteHeaderView = (RelativeLayout) findViewById(R.id.website_headerview);
        // Same handling as the sticky header colour: a bad colour string is ignored, and the
        // layout background stays.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
            try {
                websiteHeaderView.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }
        accessoryTitleTextView = (TextView) findViewById(R.id.websiteview_title);
        accessoryTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        myWebsiteView = (WebView) findViewById(R.id.websiteview_webview);
        // Wide viewport combined with overview mode loads the page zoomed out to fit the screen
        // width. Built-in zoom controls allow pinch zoom afterwards.
        myWebsiteView.getSettings().setJavaScriptEnabled(true);
        myWebsiteView.getSettings().setDomStorageEnabled(true);
        myWebsiteView.getSettings().setUseWideViewPort(true);
        myWebsiteView.getSettings().setLoadWithOverviewMode(true);

        myWebsiteView.getSettings().setLoadsImagesAutomatically(true);
        myWebsiteView.getSettings().setBuiltInZoomControls(true);

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            myWebsiteView.getSettings().setAllowFileAccessFromFileURLs(false);
            myWebsiteView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            myWebsiteView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // API 19 and above uses a hardware layer, and API 11 to 18 renders the WebView in
        // software. Below 11 setLayerType does not exist, so nothing is set.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            myWebsiteView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= 11) {
            myWebsiteView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        myWebsiteView.setWebChromeClient(new WebChromeClient());
        // This client handles link routing and shows or hides the progress spinner for each page
        // and resource.
        myWebsiteView.setWebViewClient(new AccessoryWebViewClient());

        mSndEmail = (ImageView) findViewById(R.id.send_email);
        // Hidden by default and shown only when there are files to send. The title branch further
        // down may change this again.
        mSndEmail.setVisibility(View.INVISIBLE);
        if (mWebFileURLList != null) {
            mSndEmail.setVisibility(View.VISIBLE);
        }

        // After an optional analytics hit, the click either starts the download-then-share
        // sequence, if storage permission is held, or asks for the permission. The permission
        // result continues the same sequence in onRequestPermissionsResult.
        mSndEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Send Email").build());

                // Downloads run on a new thread so network and file work stays off the main
                // thread. The spinner is turned on through runOnUiThread, because this code runs
                // on the worker thread.
                if (ContextCompat.checkSelfPermission(WebsiteViewWithRotationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (mWebFileURLList != null) {
                        new Thread() {
                            public void run() {

                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            mProgressbar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    // The saved file is named after the title, with spaces removed
                                    // and lower-cased, and gets a .jpg extension only when the
                                    // optimised URL ends in .jpg. For example, the title "Menu
                                    // Card" gives "menucard.png", or "menucard.jpg" for a JPEG.
                                    if (mWebFileURLList.size() == 2) {
                                        String optimisedImagePath = URLDecoder.decode(mWebFileURLList.get(0), mEncodeCharsetName);
                                        String originalImagePath = URLDecoder.decode(mWebFileURLList.get(1), mEncodeCharsetName);
                                        String saveTo = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".png";
                                        if (optimisedImagePath.toLowerCase(Locale.getDefault()).endsWith(".jpg")) {
                                            saveTo = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".jpg";
                                        }
                                        // The path is recorded before the download so that
                                        // mSendingEmailUpdateTask attaches the same file later.
                                        myImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + saveTo);
                                        ImprintAccessory.DownloadImage(optimisedImagePath, originalImagePath, saveTo, MyGlobalApp.mFilePhysicalDir);
                                    } else {
                                        // Every entry is downloaded under the file name after its
                                        // last "/", decoded with mEncodeCharsetName. DownloadImage
                                        // receives the undecoded URL.
                                        for (int i = 0; i < mWebFileURLList.size(); i++) {
                                            String temp_filename = URLDecoder.decode(mWebFileURLList.get(i), mEncodeCharsetName);
                                            int start = temp_filename.lastIndexOf("/") + 1;
                                            if (start < 0) {
                                                start = 0;
                                            }
                                            int end = temp_filename.length();
                                            String url_filename = temp_filename.substring(start, end);
                                            ImprintAccessory.DownloadImage(mWebFileURLList.get(i), url_filename, MyGlobalApp.mFilePhysicalDir);
                                        }
                                    }

                                    // The handler was created on the main thread, so the share
                                    // task runs there. If any download throws, the exception is
                                    // ignored and the task is never posted.
                                    mInfoPagesDataHandler.post(mSendingEmailUpdateTask);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                } else {

                    // When the system suggests no rationale, the code shows its own OK/Cancel
                    // message and asks for the permission only after OK. When a rationale is
                    // suggested, it asks straight away. Request code 42 is the case handled in
                    // onRequestPermissionsResult.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WebsiteViewWithRotationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (!isFinishing()) {
                            MyGlobalApp.showMessageOKCancel(WebsiteViewWithRotationActivity.this, "You need to allow access to storage",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(WebsiteViewWithRotationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
                                        }
                                    });
                        }
                    } else {
                        ActivityCompat.requestPermissions(WebsiteViewWithRotationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
                    }
                }
            }
        });

        // "Online" and "PDF" (any case) load the URL directly. PDF keeps the send button and shows
        // "PDF" as the title. Online hides the button and shows the subtitle as the title.
        if (title.equalsIgnoreCase("Online") || title.equalsIgnoreCase("PDF")) {
            if (title.equalsIgnoreCase("PDF")) {
                mSndEmail.setVisibility(View.VISIBLE);
                accessoryTitleTextView.setText("PDF");
            } else {
                mSndEmail.setVisibility(View.GONE);
                accessoryTitleTextView.setText(summary);
            }
            setTitle("Online View");
            // An empty URL returns from onCreate before anything is loaded, so the header
            // visibility switch at the end is not applied.
            if (accssoryUrl == null || accssoryUrl.length() == 0) {
                return;
            }
            final String finalWebUrl = accssoryUrl.startsWith("https://") || accssoryUrl.startsWith("http://") ? accssoryUrl : String.format(Locale.getDefault(), "http://%s", accssoryUrl);
            // onCreate already runs on the main thread, so runOnUiThread executes the load
            // immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    myWebsiteView.loadUrl(finalWebUrl);
                }
            });
        } else {
            accessoryTitleTextView.setText(title);
            setTitle(title);
            // Every other title uses the background task, which decides the initial zoom before
            // loading. A known width is passed as a digit string, for example "1200". Otherwise
            // the subtitle is passed so the image can be measured.
            if (width > 0) {
                new mImageSearchTask().execute("" + width);
            } else {
                new mImageSearchTask().execute(summary);
            }
        }

        if (isPortraitmode) {
            websiteHeaderView.setVisibility(View.VISIBLE);
            mStickyHeaderLayout.setVisibility(View.VISIBLE);
            mSkickyLogoImageView.setVisibility(View.VISIBLE);
        } else {
            websiteHeaderView.setVisibility(View.GONE);
            mStickyHeaderLayout.setVisibility(View.GONE);
            mSkickyLogoImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Produces an image width as a decimal string. onPostExecute then turns it into the WebView's
     * initial scale and loads the item.
     */
    private class mImageSearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg) {
            // A string of digits only is taken as the width as it is. Anything else is handed to
            // getBitmapImageWidth, which runs off the main thread here.
            if (arg[0].matches("^\\d+$")) {
                return arg[0];
            }
            return "" + ImprintAccessory.getBitmapImageWidth(arg[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The initial scale is a percentage that fits the image to the screen width. For
            // example, a 1080 px wide screen with a 2160 px image gives 1080 * 100 / 2160 = 50. A
            // width of 0 or less falls back to 60.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // parseInt throws NumberFormatException if the result string is not a plain integer.
            // doInBackground returns either digits or the decimal form of an int.
            int mImageTempWidth = Integer.parseInt(result);
            if (mImageTempWidth > 0) {
                myWebsiteView.setInitialScale(screenWidth * 100 / mImageTempWidth);
            } else {
                myWebsiteView.setInitialScale(60);
            }

            final String webURLorData = myImprintAccessory.getAccssoryUrl();
            // An http or https address is loaded as a page. Any other string is treated as HTML
            // markup and loaded with a null base URL.
            if (webURLorData.startsWith("https://") || webURLorData.startsWith("http://")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        myWebsiteView.loadUrl(webURLorData);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        myWebsiteView.loadDataWithBaseURL(null, webURLorData, "text/html", "UTF-8", null);
                    }
                });
            }
        }
    }

    /**
     * Routes link clicks by scheme into Intents or custom handling. It also drives the progress
     * spinner through onLoadResource and onPageFinished.
     */
    private class AccessoryWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Builds a compose-email Intent from a mailto link instead of letting the WebView open
            // it. The body gets the device name, the Android version and a signature that depends
            // on the package name.
            if (url.startsWith("mailto:")) {
                String signature;
                if (getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
                    signature = "\n\n\n\n\nSent from sampleapp.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at reviewpages.example";
                } else {
                    signature = String.format("\n\n\n\n\nSent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));
                }
                String subject = "";
                String cc = "";
                String to = url.replaceFirst("mailto:", "");
                String body = "";
                // Without "?" the whole remainder is the address. With it, the address is the text
                // before "?", and each parameter runs from its key to the next "&" or to the end.
                int endIndex = to.indexOf("?");
                if (endIndex >= 0) {
                    // parameters are read from the whole mailto string, not only the address part
                    String mailto = to;
                    to = mailto.substring(0, endIndex);
                    if (mailto.contains("subject=")) {
                        int startIndex = mailto.indexOf("subject=") + 8;
                        endIndex = mailto.indexOf("&", startIndex);
                        subject = mailto.substring(startIndex, -1 == endIndex ? mailto.length() : endIndex);
                    }
                    if (mailto.contains("to=")) {
                        int startIndex = mailto.indexOf("to=") + 3;
                        endIndex = mailto.indexOf("&", startIndex);
                        to = mailto.substring(startIndex, -1 == endIndex ? mailto.length() : endIndex);
                    }

                    if (mailto.contains("cc=")) {
                        int startIndex = mailto.indexOf("cc=") + 3;
                        endIndex = mailto.indexOf("&", startIndex);
                        cc = mailto.substring(startIndex, -1 == endIndex ? mailto.length() : endIndex);
                    }
                    if (mailto.contains("body=")) {
                        int startIndex = mailto.indexOf("body=") + 5;
                        endIndex = mailto.indexOf("&", startIndex);
                        body = mailto.substring(startIndex, -1 == endIndex ? mailto.length() : endIndex);
                    }
                }

                String title;
                // The subject always starts with START_SEARCH_LOCATION, followed by ": subject"
                // when the link carried one.
                if (subject == null || subject.length() == 0) {
                    title = MyGlobalApp.START_SEARCH_LOCATION;
                } else {
                    title = String.format("%s: %s", MyGlobalApp.START_SEARCH_LOCATION, subject);
                }

                String text;
                if (body != null && body.length() > 0) {
                    // The device name and Android version head the body, so the reader sees which
                    // device sent the enquiry. Without a body parameter, a fixed prompt line is
                    // used instead.
                    text = String.format("%s\n%s\n\n%s%s", getDeviceName(), getAndroidVersion(), body, signature);
                } else {
                    text = String.format("%s\n%s\n\nEnter your Question, Enquiry or Feedback below:%s", getDeviceName(), getAndroidVersion(), signature);
                }

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
                if (cc != null && cc.length() > 0) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                return true;
            } else if (url.toLowerCase().startsWith("tel:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                }
            } else if (url.toLowerCase().startsWith("sms:")) {
                // Intent.parseUri builds the SMS Intent from the whole URL. As with tel:, a
                // failure falls through to loading the URL in the WebView.
                try {
                    startActivity(Intent.parseUri(url, 0));
                    return true;
                } catch (Exception e) {
                }
            } else if (url.toLowerCase().startsWith("pinterest:")) {
                // Returning false lets the WebView handle this scheme itself.
                return false;
            } else if (url.toLowerCase().startsWith("whatsapp:")) {
                // The link opens only in the app with that package, and only if it is installed.
                // The method returns true either way, so the WebView never loads the URL.
                if (MyGlobalApp.appInstalledOrNot("com.whatsapp")) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            } else if (url.toLowerCase().contains(".pdf")) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");
                try {
                    view.getContext().startActivity(pdfIntent);
                    return true;
                } catch (Exception e) {
                    Uri pdf = Uri.parse(url);
                    InputStream in = null;
                    FileOutputStream out = null;
                    String newLine = "";
                    try {
                        in = getAssets().open("pdfviewer/index.html");
                        String data = IP_Methods.convertStreamToString(in, MyGlobalApp.ENCODING_CHARSET);
                        newLine = data;
                        String pdfScheme = pdf.getScheme();
                        // Only http and https links are injected into the asset page. Other
                        // schemes, or a page without the THE_FILE marker, fall through to loading
                        // the URL directly.
                        if (data.contains("THE_FILE") && ("http".equalsIgnoreCase(pdfScheme) || "https".equalsIgnoreCase(pdfScheme))) {
                            // Uri.encode leaves the listed reserved characters and "%" unchanged
                            // and percent-encodes everything else, such as spaces, so the URL
                            // stays valid inside the page.
                            newLine = newLine.replace("THE_FILE", Uri.encode(pdf.toString(), ":/?#[]@!$&()*+,;=%-._~"));
                            out = openFileOutput("index.html", Context.MODE_PRIVATE);
                            out.write(newLine.getBytes());
                            out.close();
                            view.loadUrl("file://" + getFilesDir() + "/index.html");
                            return true;
                        }
                    } catch (Exception e2) {
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            // Any URL not handled above loads in this WebView. Returning true tells the WebView
            // that the load was already started here.
            view.loadUrl(url);
            return true;
        }

        /**
         * Hides the spinner when the main page finishes, without waiting for the 5 s resource
         * timer.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressbar.setVisibility(View.INVISIBLE);
        }

        /**
         * Each resource shows the spinner and restarts the 5 s hide timer, so the spinner stays up
         * while resources keep arriving.
         */
        public void onLoadResource(WebView view, String url) {
            mInfoPagesDataHandler.removeCallbacks(mResourceFinishLoaded);
            mInfoPagesDataHandler.postDelayed(mResourceFinishLoaded, 5000);
            mProgressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Load errors are only logged. The page stays as the WebView shows it, and the spinner is
         * left to the timer or to onPageFinished.
         */
        public void onReceivedError(WebView web_view, int error_code, String description, String failing_url) {
            Log.e("onReceivedError ========================= ", description);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity start and stop reports are sent only when analytics is enabled, so they
        // always come in pairs.
        if (mEnableGoogleAnalytics)
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The logo is refreshed on every resume, so it follows any change to the global company
        // image setting.
        rebrandAppLogo();
        // The tracking event is sent only when a tracking domain is configured. It carries a fixed
        // view name, title, domain and platform.
        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
            Context lorbelixContext = this;
            LorbelixTracker lorbelixTracker = Lorbelix.getInstance(lorbelixContext).getTracker(MyGlobalApp.mLorbelixTrackDomain);
            LorbelixEvent lorbelixEvent = new LorbelixEvent("appview");
            lorbelixEvent.setEventProperty("view", "WebsiteViewWithRotationActivity");
            lorbelixEvent.setEventProperty("title", "Website View Activity");
            lorbelixEvent.setEventProperty("domain", "sampleapp.example");
            lorbelixEvent.setEventProperty("version", "android");
            lorbelixTracker.trackEvent(lorbelixEvent);
        }

        // Paired with myWebsiteView.onPause in onPause, so the page's timers and media pause while
        // the activity is not in front.
        myWebsiteView.onResume();
        try {
            List<Integer> imageList = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            List<String> titleList = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

            // A business login adds a blank spacer and an "Admin" entry to the global drawer
            // arrays once. Without a login, the last two entries are removed. This assumes the
            // Admin pair is always last. For example, [Home, About] becomes [Home, About, "",
            // Admin] and back.
            if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
                if (!titleList.contains("Admin")) {
                    titleList.add("");
                    imageList.add(0);
                    titleList.add("Admin");
                    imageList.add(R.drawable.slide_menu_admin);
                    // The global arrays are replaced, not changed in place, so every screen
                    // reading MyGlobalApp.mDrawerItems sees the new list.
                    MyGlobalApp.mDrawerItems = titleList.toArray(new String[]{});
                    MyGlobalApp.mDrawerImageIcons = imageList.toArray(new Integer[]{});
                }
            } else {
                if (titleList.contains("Admin")) {
                    titleList.remove(titleList.size() - 1);
                    imageList.remove(imageList.size() - 1);

                    titleList.remove(titleList.size() - 1);
                    imageList.remove(imageList.size() - 1);

                    MyGlobalApp.mDrawerItems = titleList.toArray(new String[]{});
                    MyGlobalApp.mDrawerImageIcons = imageList.toArray(new Integer[]{});
                }
            }


            // The screen view goes to Firebase Analytics on every resume, and also to the Google
            // Analytics tracker when that is enabled.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "WebsiteViewWithRotationActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("WebsiteViewWithRotationActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (Exception pae) {
            pae.printStackTrace();
        }

        // Refreshes the drawer rows after the global arrays may have changed above.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        myWebsiteView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEnableGoogleAnalytics)
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Deletes the files in the download directory, including any attachments just shared,
            // before the activity is torn down. Failures are ignored.
            MyGlobalApp.deleteFilesInDirecory(MyGlobalApp.mFilePhysicalDir);
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * This runs only when the activity handles the configuration change itself. Otherwise onCreate
     * runs again and applies the same fullscreen and header switch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        try {

            // Mirrors the switch in onCreate: landscape goes fullscreen with the header, sticky
            // header and logo hidden, and portrait shows them again.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                websiteHeaderView.setVisibility(View.GONE);
                mStickyHeaderLayout.setVisibility(View.GONE);
                mSkickyLogoImageView.setVisibility(View.GONE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                websiteHeaderView.setVisibility(View.VISIBLE);
                mStickyHeaderLayout.setVisibility(View.VISIBLE);
                mSkickyLogoImageView.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page the same way as the back button. For callers from the map
        // list it first sets RESULT_OK. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IsFromMapListView)
                setResult(RESULT_OK, new Intent());
            myWebsiteView.loadUrl("about:blank");
            myWebsiteView.stopLoading();
            WebsiteViewWithRotationActivity.this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A swipe that drifts more than 250 px vertically is not treated as a horizontal
            // gesture.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The minimum swipe distance is a quarter of the screen width. For example, on a 1080
            // px screen a rightward drag of 300 px at 500 px/s, with less than 250 px vertical
            // drift, closes the page, while 250 px does not.
            int SWIPE_MIN_DISTANCE = metrics.widthPixels / 4;
            // Left, up and down swipes take no action and fall through to return false. Only the
            // right swipe closes the page.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200) {

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("GestureDetector Category").setAction("onFling").setLabel("Go Back").build());
                if (IsFromMapListView)
                    setResult(RESULT_OK, new Intent());
                myWebsiteView.loadUrl("about:blank");
                myWebsiteView.stopLoading();
                WebsiteViewWithRotationActivity.this.finish();
                return true;
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200) {

            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200) {

            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity receives only touches that no view consumed, so gestures the WebView handles
        // itself may never reach the detector.
        return this.mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
     * Sets the sticky logo height to App_Logo_Height dp and the width to match the image's aspect
     * ratio. For example, a height of 40 at density 2.0 with a 300x100 image gives 80 px high and
     * 300 * 40 * 2 / 100 = 240 px wide.
     */
    public void rebrandAppLogo() {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
            final DisplayMetrics final_dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(final_dm);
            layoutParams.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);

            if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {


                // A company image that names a built-in resource is decoded right away to measure
                // it. Any other value is loaded as a remote image by Glide.
                if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                    layoutParams.width = (int) ((icon.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density) / icon.getHeight());
                    mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                } else {
                    // Glide loads asynchronously. Until onResourceReady runs, the line after this
                    // block applies only the new height with the old width, and the callback then
                    // sets both.
                    Glide.with(this)
                            .asBitmap()
                            .load(MyGlobalApp.SETTING_COMPANY_IMAGE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    mSkickyLogoImageView.setImageBitmap(bitmap);

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
                                    layoutParams.width = (int) ((bitmap.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density) / bitmap.getHeight());
                                    layoutParams.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);
                                    mSkickyLogoImageView.setLayoutParams(layoutParams);
                                }
                            });

                }

            } else {
                // Without a company image, the default logo is looked up by START_SEARCH_LOCATION.
                // Any failure, such as a missing entry, is printed and leaves the logo as it was.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
                layoutParams.width = (int) ((icon.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density) / icon.getHeight());
                mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
            }

            mSkickyLogoImageView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "Android SDK: <level> (<release>)", built from the SDK integer and the release
     * string.
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    /**
     * Avoids repeating the maker when the model name already starts with it. For example, maker
     * "Acme" with model "Acme X1" gives "Acme X1", and maker "acme" with model "Z2" gives "Acme
     * Z2".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * returns "", and a string that already starts in upper case is returned as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Request code 42 comes from the send button. A grant runs the same download-then-share thread
     * as the click handler, except that the spinner is not turned on first. A denial, or an empty
     * result array, shows a one-button alert unless the activity is finishing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 42:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mWebFileURLList != null) {
                        new Thread() {
                            public void run() {
                                try {
                                    if (mWebFileURLList.size() == 2) {
                                        String optimisedImagePath = URLDecoder.decode(mWebFileURLList.get(0), mEncodeCharsetName);
                                        String originalImagePath = URLDecoder.decode(mWebFileURLList.get(1), mEncodeCharsetName);
                                        String saveTo = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".png";
                                        if (optimisedImagePath.toLowerCase(Locale.getDefault()).endsWith(".jpg")) {
                                            saveTo = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".jpg";
                                        }
                                        myImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + saveTo);
                                        ImprintAccessory.DownloadImage(optimisedImagePath, originalImagePath, saveTo, MyGlobalApp.mFilePhysicalDir);
                                    } else {
                                        for (int i = 0; i < mWebFileURLList.size(); i++) {
                                            String temp_filename = URLDecoder.decode(mWebFileURLList.get(i), mEncodeCharsetName);
                                            int start = temp_filename.lastIndexOf("/") + 1;
                                            if (start < 0) {
                                                start = 0;
                                            }
                                            int end = temp_filename.length();
                                            String url_filename = temp_filename.substring(start, end);
                                            ImprintAccessory.DownloadImage(mWebFileURLList.get(i), url_filename, MyGlobalApp.mFilePhysicalDir);
                                        }
                                    }

                                    // The share task is posted to the main-thread handler only
                                    // after every download has returned without throwing.
                                    mInfoPagesDataHandler.post(mSendingEmailUpdateTask);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                } else {
                    if (!isFinishing()) {
                        AlertDialog mAlertDialog = new AlertDialog.Builder(WebsiteViewWithRotationActivity.this).create();
                        mAlertDialog.setMessage("You are not allowed to access to external storage");
                        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                }
                break;
        }
    }
}
