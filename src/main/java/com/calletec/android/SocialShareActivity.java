/*
 * Shows share options for one review passed in through the launching intent's extras, inside a
 * right-side drawer menu with a branded sticky header. Each share button builds an encoded link
 * from the review's fields and hands it to another app, either with ACTION_VIEW or through an
 * email chooser. Analytics calls are gated by a flag set once in onCreate. onResume resizes the
 * header logo and edits the drawer item arrays held as static fields on MyGlobalApp. A
 * left-to-right fling, the back key or the back button closes the screen.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

/**
 * Implements both the gesture listener and the touch listener, so touches reaching the activity
 * and touches on any view given this listener are fed into the same GestureDetector.
 */
public class SocialShareActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener
{
    public static final String SHARE_SERVER_URL = "https://api.sharehub.example/";

    /**
     * Built once in onCreate from the intent extras; every share handler reads the review ID,
     * business name, phone, profile image URL, summary, rate and text from it.
     */
    private ImprintRateElement myImprintRateElment;

    public MenuDrawer mDrawer;
    LayoutInflater mLocalSearchInflater;

    ImageView mStickyDrawermenuToggle;
    ImageView mStickyHeaderSearch;
    ImageView mSkickyLogoImageView;
    RelativeLayout mStickyHeaderLayout;

    ProgressBar mProgressbar;

    RelativeLayout mRefineMenuLayout;
    private ImageView mBackButton;

    TextView mSocialShareTitle;
    TextView shareViaFaceBook;
    TextView shareViaTwitter;
    TextView shareViaGooglePlus;
    TextView shareViaEmail;

    private Handler mLocalSearchDataHandler = new Handler();

    private GestureDetector mGestureDetector;

    private ScrollView mReviewScrollView;
    private LinearLayout mReviewContainerLayout;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to true only in onCreate, and only in the same branch that assigns mTracker, so mTracker
     * is non-null exactly when this flag is true; every tracker call below is guarded by the flag.
     */
    private boolean mEnableGoogleAnalytics=false;
    private Tracker mTracker=null;

    private ListView mDrawerListView;
    DrawerListAdapter mDrawerListViewArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fullscreen only in landscape; onConfigurationChanged repeats the same rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The drawer owns both the menu layout and the content layout, so these calls must come
        // before the findViewById lookups below, which expect views from both layouts.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.social_share_view);

        if (Build.VERSION.SDK_INT > 9) {
            // Permits every StrictMode thread check on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // getResId returning a value above zero means the string resource exists. Tracking turns
        // on only if that string is non-empty and differs from the one fixed ID compared here.
        int resID = IP_Methods.getResId(this,"string","ga_trackingId");
        if (resID>0) {
            String gaTrackerID = getApplication().getResources().getString(resID);
            if (gaTrackerID!=null && gaTrackerID.length()>0 && !gaTrackerID.equalsIgnoreCase("UA-00000000-0")) {
                mEnableGoogleAnalytics=true;

                MyGlobalApp application = (MyGlobalApp)getApplication();
                mTracker = application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mLocalSearchInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        // Starts hidden; every click handler sets it to INVISIBLE again when it finishes.
        mProgressbar.setVisibility(View.INVISIBLE);

        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        // The adapter receives the drawer and serves as both the list's data source and its item
        // click listener.
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        mDrawerListView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // Passes this activity as the listener, so onFling and the other gesture callbacks below
        // receive the detected gestures.
        mGestureDetector = new GestureDetector(this, this);

        ////////////////////////////////////////////////////////////////////////////////////////
        myImprintRateElment = ImprintRateElement.fromBundle(getIntent().getExtras());

        mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
        // Color.parseColor throws on a malformed string; the empty catch then leaves the layout's
        // own background in place.
        if (MyGlobalApp.SETTING_HEADER_BG_COLOR!=null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length()>0) {
            try {
                mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
            } catch (Exception e) {
            }
        }

        mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mDrawer.openMenu();
            } });

        mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);

        mSkickyLogoImageView=(ImageView) findViewById(R.id.StickyimageViewLogo);
        mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Header Logo").setAction("Click").setLabel("").build());

                mProgressbar.setVisibility(View.INVISIBLE);

                Intent homeactIntent=new Intent(SocialShareActivity.this,MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are removed and it is brought forward rather than stacked
                // again.
                homeactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeactIntent);
            } });


        /////////////////////////////////////////////////////////////////////////////////////////////////////////
        /// Refine Menu
        mRefineMenuLayout = (RelativeLayout) findViewById(R.id.social_share_headerview);
        // Same guarded parse as the sticky header: a bad color string is ignored.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0) {
            try {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }
        // The empty listener makes the header clickable, so taps on it are consumed there.
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            } });

        mSocialShareTitle=(TextView) findViewById(R.id.social_share_Title);
        mSocialShareTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mBackButton = (ImageView) findViewById(R.id.share_review_back);
        shareViaFaceBook = (TextView) findViewById(R.id.share_via_face_book);
        shareViaTwitter = (TextView) findViewById(R.id.share_via_twitter);
        shareViaGooglePlus = (TextView) findViewById(R.id.share_via_google_plus);
        shareViaEmail = (TextView) findViewById(R.id.share_via_email);
        mReviewScrollView = (ScrollView) findViewById(R.id.reviewScrollView);
        mReviewContainerLayout = (LinearLayout) findViewById(R.id.review_container_layout);

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Go Back").build());

                mProgressbar.setVisibility(View.INVISIBLE);
                finish();
            } });
        shareViaFaceBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Share via Facebook").build());

                try {

                    // Locale.US keeps the %d digits ASCII. The whole link is then encoded as one
                    // query value, so for review 42 the part "reviewid=42" becomes
                    // "reviewid%3D42".
                    String encodedBiz = URLEncoder.encode(String.format(Locale.US, SHARE_SERVER_URL + "reviews/share/socialmedia.php?reviewid=%d", myImprintRateElment.getReviewID()), "UTF-8");
                    // URLEncoder writes spaces as "+", and a literal "+" in the input was already
                    // encoded as %2B, so this replacement turns only spaces into %20.
                    String finalUrl = encodedBiz.replaceAll("\\+", "%20");
                    String facebookUrl = "";
                    // The image parameter is added only when the review has a non-null, non-empty
                    // image URL; otherwise the link carries the review URL alone.
                    if (myImprintRateElment.getProfileImageURL() != null && myImprintRateElment.getProfileImageURL().length()>0)
                        facebookUrl = String.format("https://www.facebook.com/sharer/sharer.php?u=%s&profileimage=%s", finalUrl,URLEncoder.encode(myImprintRateElment.getProfileImageURL(),"UTF-8").replaceAll("\\+", "%20"));
                    else
                        facebookUrl = String.format("https://www.facebook.com/sharer/sharer.php?u=%s", finalUrl);

                    // Opens the link in whatever app handles it. If nothing resolves, or encoding
                    // fails, the catch prints the trace and the handler simply hides the progress
                    // bar.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mProgressbar.setVisibility(View.INVISIBLE);

            } });
        shareViaTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Share via Twitter").build());

                try {

                    // The location, business name and phone go into the path raw, and then the
                    // whole string is encoded once, so its slashes become %2F. For example, a name
                    // of "Blue Door" ends up as "Blue%20Door".
                    String encodedUrl = String.format(SHARE_SERVER_URL + "%s/%s/profile/%s", MyGlobalApp.mSearchHomeLocationString,myImprintRateElment.getBusinessName(), myImprintRateElment.getPhone());
                    encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
                    encodedUrl = encodedUrl.replaceAll("\\+", "%20");//should transform chars like space into %20

                    String encodedText = URLEncoder.encode(String.format("Check out the review for %s", myImprintRateElment.getBusinessName()), "UTF-8");
                    encodedText = encodedText.replaceAll("\\+", "%20");

                    // Rebuilds the same string as encodedUrl, so original_referer and url carry
                    // identical values.
                    String encodedBiz = URLEncoder.encode(String.format(SHARE_SERVER_URL + "%s/%s/profile/%s", MyGlobalApp.mSearchHomeLocationString,myImprintRateElment.getBusinessName(), myImprintRateElment.getPhone()), "UTF-8");
                    encodedBiz = encodedBiz.replaceAll("\\+", "%20");
                    String twitterUrl = String.format("http://twitter.com/intent/tweet?original_referer=%s&text=%s&url=%s", encodedUrl, encodedText, encodedBiz);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mProgressbar.setVisibility(View.INVISIBLE);
                // Unlike the Facebook and Google handlers, this one closes the activity after
                // launching the link, and it also does so when the launch fails.
                finish();

            } });
        shareViaGooglePlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Share via Google Plus").build());

                try {

                    // Same link construction as the Facebook handler, sent as the url parameter
                    // instead.
                    String encodedBiz = URLEncoder.encode(String.format(Locale.US, SHARE_SERVER_URL + "reviews/share/socialmedia.php?reviewid=%d", myImprintRateElment.getReviewID()), "UTF-8");
                    String finalUrl = encodedBiz.replaceAll("\\+", "%20");
                    String googleUrl = "";
                    if (myImprintRateElment.getProfileImageURL() != null && myImprintRateElment.getProfileImageURL().length()>0)
                        googleUrl = String.format("https://plus.google.com/share?url=%s&profileimage=%s", finalUrl,URLEncoder.encode(myImprintRateElment.getProfileImageURL(),"UTF-8").replaceAll("\\+", "%20"));
                    else
                        googleUrl = String.format("https://plus.google.com/share?url=%s", finalUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mProgressbar.setVisibility(View.INVISIBLE);

            } });
        shareViaEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Sign In").build());

                try {
                    // Here each path segment is encoded separately, so the slashes stay and the
                    // link stays readable in the message. The location, name and phone must be
                    // non-null, because URLEncoder.encode throws on null and that sends control to
                    // the catch.
                    String deepLinkBiz = String.format(SHARE_SERVER_URL + "%s/%s/profile/%s", URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString,"UTF-8").replaceAll("\\+", "%20"),
                            URLEncoder.encode(myImprintRateElment.getBusinessName(),"UTF-8").replaceAll("\\+", "%20"), URLEncoder.encode(myImprintRateElment.getPhone(),"UTF-8").replaceAll("\\+", "%20"));
                    // The body is HTML joined with br tags. For a review with summary "Great" and
                    // rate 4.5, it reads "Review from: link", then "Review for: name", "Subject:
                    // Great", "Rating: 4.5 / 5.0 stars", then a blank line and the review text.
                    deepLinkBiz = String.format("Review from: %s", deepLinkBiz);

                    deepLinkBiz = deepLinkBiz + "<br/>" + String.format("Review for: %s", myImprintRateElment.getBusinessName());
                    deepLinkBiz = deepLinkBiz + "<br/>" + String.format("Subject: %s", myImprintRateElment.getSummary());
                    deepLinkBiz = deepLinkBiz + "<br/>" + String.format("Rating: %.1f / 5.0 stars", myImprintRateElment.getRate());
                    deepLinkBiz = deepLinkBiz + "<br/>" + "<br/>" + myImprintRateElment.getText();
                    // The footer depends on the package name: one specific package gets fixed
                    // promotional text, and every other build names the app from
                    // R.string.app_pub_name.
                    if (getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
                        deepLinkBiz = deepLinkBiz + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "Sent from rainbowlink.example" + "<br/>" + "Look For Special Offers" + "<br/>" + "<br/>"+ "<br/>"+ "<br/>"+ "<br/>" + "Please Review Our Company at bizlistings.example";
                    } else {
                        deepLinkBiz = deepLinkBiz + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + String.format("Sent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));
                    }

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // An empty recipient array leaves the To field blank for the user to fill in.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, myImprintRateElment.getSummary());
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, deepLinkBiz);
                    // Also puts the body under "sms_body", so messaging apps that read that key
                    // receive the same text.
                    emailIntent.putExtra("sms_body",  deepLinkBiz);
                    // The chooser lets the user pick any app that accepts ACTION_SEND with type
                    // text/html.
                    startActivity(Intent.createChooser(emailIntent, getApplicationContext().getString(R.string.emailSend)));
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressbar.setVisibility(View.INVISIBLE);
                    // Returning here skips the event logging below, so only a launch that did not
                    // throw is logged.
                    return;
                }

                try {
                    // The event's ipAddress field carries the device's Settings.Secure.ANDROID_ID
                    // value.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
                        JSONObject eventQ = new JSONObject();
                        eventQ.put("eventType", 7);
                        // Milliseconds divided by 1000 gives Unix time in whole seconds.
                        eventQ.put("eventTime", System.currentTimeMillis()/1000);
                        eventQ.put("ipAddress", android_id);
                        eventQ.put("sectionID", 0);
                        eventQ.put("data1",0);
                        eventQ.put("data2",15);
                        eventQ.put("data3","Social Share Email");
                        eventQ.put("status",0);
                        eventQ.put("view", 21);
                        eventQ.put("appid",MyGlobalApp.APP_ID);
                        eventQ.put("pubid",MyGlobalApp.PUB_ID);

                        // Appends to the shared static list on MyGlobalApp, then passes that whole
                        // list and this activity to logDailyViewEvents.
                        MyGlobalApp.Log_Event_List.put(eventQ);
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, SocialShareActivity.this);
                    } else {
                    // Used only when no logger API URL is configured, so each share is logged by
                    // exactly one of the two paths.
                    LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", "Social Share Email");
                    }
                } catch(Exception e) {
                }

                mProgressbar.setVisibility(View.INVISIBLE);
            } });

    } /*< onCreate >*/

    @Override
    protected void onStart()
    {
        super.onStart();

        // Pairs with reportActivityStop in onStop, under the same flag.
        if (mEnableGoogleAnalytics)
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The view event is sent only when a tracking domain is configured; each resume sends one
        // event.
        if (MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0) {
            LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
            final LorbelixEvent event = new LorbelixEvent("appview");
            event.setEventProperty("view", "SocialShareActivity");
            event.setEventProperty("title", "Social Share Activity");
            event.setEventProperty("domain", "rainbowlink.example");
            event.setEventProperty("version", "android");
            tracker.trackEvent(event);
        }

        // This params object is changed by the branches below and applied to the view at the end.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();

        /// Grab Original Size of Images then adjust to full size of header as needed
        final DisplayMetrics final_dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(final_dm);
        // Converts the logo height from dp to pixels. For example, App_Logo_Height 40 at density
        // 2.0 gives 80 px.
        params.height = (int)( MyGlobalApp.App_Logo_Height * final_dm.density);
        if (MyGlobalApp.SETTING_COMPANY_IMAGE!=null && MyGlobalApp.SETTING_COMPANY_IMAGE.length()>0) {
            // The logo comes from one of three sources: a bundled drawable looked up by name, an
            // image loaded by Glide from the setting's value, or the default logo for the start
            // location.
            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
                // Keeps the aspect ratio at the target height. A 300×100 bitmap with height 40 and
                // density 2.0 gives 300*40*2.0/100 = 240 px wide.
                params.width = (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density/bitmap.getHeight());
                mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
            } else {
                // Glide delivers the image later, so at the setLayoutParams call below only the
                // height has changed. The callback then computes the width and applies fresh
                // params itself.
                Glide.with(SocialShareActivity.this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mSkickyLogoImageView.setImageBitmap(resource);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
                        params.width = (int)(resource.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density/resource.getHeight());
                        params.height = (int)( MyGlobalApp.App_Logo_Height * final_dm.density);
                        mSkickyLogoImageView.setLayoutParams(params);
                    }
                });
            }
        } else {
            // With no company image set, the default logo is keyed by
            // MyGlobalApp.START_SEARCH_LOCATION.
            Bitmap bitmap  = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
            params.width = (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density/bitmap.getHeight());
            mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
        }
        mSkickyLogoImageView.setLayoutParams(params);

        try {

            ArrayList<Integer> onclickIcons = new ArrayList<>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
            ArrayList<String> menuItems = new ArrayList<>(Arrays.asList(MyGlobalApp.mDrawerItems));
            // A positive business ID appends a blank entry with icon 0 followed by "Admin". Both
            // arrays grow together, so each label keeps its icon at the same index.
            if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
                if (!menuItems.contains("Admin")) {
                    menuItems.add("");
                    onclickIcons.add(0);
                    menuItems.add("Admin");
                    onclickIcons.add(R.drawable.slide_menu_admin);
                    MyGlobalApp.mDrawerItems = menuItems.toArray(new String[]{});
                    MyGlobalApp.mDrawerImageIcons = onclickIcons.toArray(new Integer[]{});
                }
            } else {
                if (menuItems.contains("Admin")) {
                    // Removes the last two entries from both lists. This relies on "Admin" and its
                    // blank entry having been appended at the end, as the branch above does.
                    menuItems.remove(menuItems.size()-1);
                    onclickIcons.remove(onclickIcons.size()-1);
                    menuItems.remove(menuItems.size()-1);
                    onclickIcons.remove(onclickIcons.size()-1);
                    MyGlobalApp.mDrawerItems = menuItems.toArray(new String[]{});
                    MyGlobalApp.mDrawerImageIcons = onclickIcons.toArray(new Integer[]{});
                }
            }

            final Bundle viewevtbundle = new Bundle();
            viewevtbundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            viewevtbundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SocialShareActivity");
            // Logs a Firebase view_item event named after this screen on every resume.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, viewevtbundle);

            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("SocialShareActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tells the drawer list to re-read its adapter, so a changed Admin entry appears.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();

    }  /*< onResume >*/

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mEnableGoogleAnalytics)
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Reads the orientation from the current resources rather than from newConfig, then
        // applies the same fullscreen rule as onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Asks the system to keep this activity in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

    /* Event Handle Functions  */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches go only to the detector; its result decides whether the event
        // counts as handled.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        try {
            // A drift of more than 250 px vertically rejects the gesture before any direction
            // check.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;

            // right to left swipe
            if (e1.getX()-e2.getX() > 120 && Math.abs(velocityX) > 200) {
                return false;
            // left to right swipe
            } else if (e2.getX()-e1.getX() > 120 && Math.abs(velocityX) > 200) {

                if (mEnableGoogleAnalytics)
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("GestureDetector Category").setAction("onFling").setLabel("Go Back").build());

                finish();
                return true;

            } else if (e1.getY()-e2.getY() > 120 && Math.abs(velocityX) > 200) {
                return false;
            } else if (e2.getY()-e1.getY() > 120 && Math.abs(velocityX) > 200) {
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event)
    {
        // Back is consumed here: it logs a tracker event when enabled, then finishes.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {

            if (mEnableGoogleAnalytics)
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Keycode Category").setAction("Click").setLabel("Go Back").build());

            finish();
            return (true);
        } /*< if KEYCODE_BACK >*/

        return super.onKeyDown(iKeyCode, event);
    }

    /**
     * Feeds the same detector as onTouchEvent, so a view given this listener gets the same
     * swipe-to-close behavior.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
