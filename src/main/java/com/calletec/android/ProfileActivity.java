package com.calletec.android;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixsatro.IxsaTro;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile page of a single listing: reads the listing from the intent, binds the views,
 * wires up the sharing and navigation handlers, and logs the page view.
 */
public class ProfileActivity  extends FragmentActivity implements View.OnTouchListener
        , OnMapReadyCallback{


    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * This stays null until the map is ready, and createElementMapView returns early while it is
     * null.
     */
    private GoogleMap googleMapView = null;

    LatLng gMapCenterPosition = null;

    Marker lastOpened = null;

    /**
     * -1 means no imprint is selected.
     */
    int mSelectedImprintIndex = -1;

    /**
     * One pin drawable per letter a to z, 26 in all.
     */
    private int[] markerReSurceIDs = new int[]{R.drawable.pin_a, R.drawable.pin_b, R.drawable.pin_c, R.drawable.pin_d
            , R.drawable.pin_e, R.drawable.pin_f, R.drawable.pin_g, R.drawable.pin_h, R.drawable.pin_i, R.drawable.pin_j
            , R.drawable.pin_k, R.drawable.pin_l, R.drawable.pin_m, R.drawable.pin_n, R.drawable.pin_o, R.drawable.pin_p
            , R.drawable.pin_q, R.drawable.pin_r, R.drawable.pin_s, R.drawable.pin_t, R.drawable.pin_u, R.drawable.pin_v
            , R.drawable.pin_w, R.drawable.pin_x, R.drawable.pin_y, R.drawable.pin_z} ;

    private LinearLayout mImprintElementContentLayout;
    private LinearLayout mImprintPhotoContainer; //photos
    private TextView mImprintTitle;
    private TextView mImprintSlogan;
    private ImageView mImprintProfilePageBannerImage;
    private RelativeLayout mMultipleLocationLayout;
    private TextView mMultipleLocationText;
    private ImageView mExpandCollapseImage;
    LinearLayout mMapviewFragmentContainer;
    LinearLayout mImprintBusinessHourtLayout;
    LinearLayout mImprintWriteReviewLayout;
    LinearLayout mImprintAccessoryLayout2;
    LinearLayout mImprintAccessoryLayout;
    /**
     * Maps the imprint index to its map marker; marker2ImprintMap holds the reverse lookup.
     */
    SparseArray<Marker> imprintIndexMarkerMap; //google map

    HashMap<Marker, Integer> marker2ImprintMap ; //google map

    private LinearLayout mImprintElementLayout;
    private LinearLayout mImprintDetailLayout;
    int[] phone_text_colors;
    int[] address_text_colors;
    public MenuDrawer mDrawer;
    private ListView mDrawerListView;
    LinearLayout mDirectoryHeaderlayout;
    DrawerListAdapter mDrawerListViewArrayAdapter;
    ImageView mDrawermenuToggle;
    SharedPreferences mAppPrefs;
    LayoutInflater mAppInflater;
    RelativeLayout mRefineMenuLayout;


    private boolean mEnableGoogleAnalytics = false;
    private Tracker mTracker = null;

    AlertDialog internetConnectionAlertDialog;
    AlertDialog locationAlertDialog;
    AlertDialog locationNoResultAlertDialog;

    ImprintElement mTempImprintElement;

    ProgressBar mProgressbar;
    ImageView mSkickyLogoImageView;
    RelativeLayout mStickyHeaderLayout;
    ImageView mStickyHeaderSearch;
    ImageView mStickyDrawermenuToggle;
    private LinearLayout mImprintRecommendedLayout;
    ImageView mImprintVerifiedImage;
    ImageView mSocialEmailImage;
    ImageView mSocialFacebookImage;
    ImageView mSocialTwitterImage;
    ImageView mSocialGoogleImage;
    TextView mSocialShareTitleView;
    LinearLayout msocialShareConatiner;
    LinearLayout professionalmemberConatiner;
    TextView mProfessionalTitleView;
    TextView mProfileTitleView;
    ImageView profilebackbutton;
    private ImageView mImprintADImage;
    private ImageView mImprintLogoImage;
    private ImageView mImprintADImage2;
    private LinearLayout mImprintADContainer;
    ImageView imprintAverageRateImageView;
    TextView imprintHourTitleTextView;
    TextView imprintHourInfoTextView;
    TextView imprintBusinessDescTextView;
    TextView imprintClaimBusinessTextView;
    TextView imprintWriteReviewTextView;
    ImageView imprintWebsiteImageView;
    ImageView imprintEmailImageView;

    LinearLayout mImprintBusinessDailySpecialsContainer;
    ArrayList<ImprintADDeal> myImprintCoupons;
    TextView mHintProfilePageTextView;
    ImageButton mbannerBottomCloseButton;
    LinearLayout mHintProfilePagePanel;
    LinearLayout mListingsBannerBottomPanel;
    ImageView mHintProfilePageImageView;
    public ScrollView mProfiletScrollView;
    String mLoadingImprintCategoryUrl;
    String myImprintWebSites = "";
    String myImprintEmailAddresses = "";

    private RelativeLayout mShowAllLayout;

    ImprintElementList currentImprintElementList = null;

	/**
	 * The imprint being filled in. It must be set before getResponseCategoryListData is called,
	 * because its name is read for matching and for logging.
	 */
    Imprint myImprint = null;
    ImprintRateAndReview myImprintRate = null;

    ArrayList<Imprint> mImprintRecommendedList = null;

    boolean mShowInNetworkOption = false;
	/**
	 * This is reset to true in every onCreate, so the hint state does not survive the activity
	 * being recreated.
	 */
    boolean showHintOnce = true;

    private int mShowListNumber = 1;

    private boolean mIsTabletApp = false;

    String mDataRetrievedURL = null;
    boolean isRetrievingData= false;

    private boolean mIsListAnimating = false;

    final Runnable mHideHintOnProfilePageTask = new Runnable() {

        public void run() {
            Animation hintBannerFadeOut = AnimationUtils.loadAnimation(
                    ProfileActivity.this, R.anim.fade_out);
            hintBannerFadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Hiding is posted to the UI thread before the panel's animation is cleared
                    // and it is set to GONE.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mHintProfilePagePanel.clearAnimation();

                            mHintProfilePagePanel.setVisibility(View.GONE);

                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    // The shown flag is stored as the fade starts, so the hint is marked seen even
                    // if the animation is cut off.
                    MyGlobalApp.mHintOnProfilePage = true;
                    MyGlobalApp.setHintOnProfilePage();
                }

            });

            mHintProfilePagePanel.startAnimation(hintBannerFadeOut);

        }
    };


    final Runnable mImprintListFinishUpdateResults = new Runnable() {


        public void run() {
            // Clearing this flag lets another data fetch start.
            isRetrievingData = false;

            mProgressbar.setVisibility(View.INVISIBLE);

        }

    };

    //Share Business Profile
    private Runnable mSendingEmailUpdateTask = new Runnable() {

        public void run() {
            ArrayList<String> mCouponImageList = new ArrayList<String>();

            try {
                if(myImprint.getADImageList() != null) {
                    // With exactly two ad images only the current accessory's file path is
                    // attached, not either ad image; any other count maps every ad URL to a file
                    // of the same name under MyGlobalApp.mFilePhysicalDir.
                    if(myImprint.getADImageList().size() == 2) {
                        mCouponImageList.add(mImprintAccessory.getPhysicalPath());
                    } else {
                        for(int i = 0 ; i < myImprint.getADImageList().size() ; i++) {
                            String myEmailImageUrl = myImprint.getADImageList().get(i);
                            // Each URL is decoded with MyGlobalApp.ENCODING_CHARSET before taking
                            // the last path segment, so an encoded name such as "a%20b.jpg"
                            // becomes the local file "a b.jpg".
                            String temp = URLDecoder.decode(myEmailImageUrl, MyGlobalApp.ENCODING_CHARSET);

                            int fileNameIndex = temp.lastIndexOf("/") + 1;

                            // lastIndexOf returns -1 when there is no slash, so after the +1 this
                            // index is at least 0 and the clamp never fires; a name with no slash
                            // keeps the whole decoded string as the file name.
                            if (fileNameIndex < 0) {
                                fileNameIndex = 0;
                            }

                            String filename = temp.substring(fileNameIndex);

                            mCouponImageList.add(MyGlobalApp.mFilePhysicalDir + "/" + filename);

                        }
                    }
                }
            } catch (Exception e) {

            }

            String imprintName = null;

            // The profile link slug drops apostrophes, turns every other non-alphanumeric
            // character into "-", collapses runs of dashes and trims them at both ends, so "Joe's
            // Cafe & Bar" becomes "Joes-Cafe-Bar".
            String url = String.format("http://www.listings.example/Los-Angeles,CA/%s/profile"
                    , mImprintElement.getName().replace("'", "").replaceAll("[^a-zA-Z0-9]", "-").replaceAll("--+", "-").replaceAll("^-", "").replaceAll("-$", ""));

            // The message body is built up in this order: name, extra lines, street and city line,
            // phones, emails, websites, then the sign-off.
            imprintName = mImprintElement.getName();

            ArrayList<String> extraList= mImprintElement.getExtraLineList();
            if (extraList!= null) {

                for (int i = 0; i < extraList.size(); i++) {
                    imprintName+= "\n" + extraList.get(i);
                }


            }

            String street = mImprintElement.getStreet();

            if(street == null) {
                street = "";
            }

            street = street.trim();

            String cityStateZip= mImprintElement.getCityStateZip();
            if (cityStateZip== null) {

                cityStateZip= "";

            }

            String streetLine = street;

            // With no street the city line stands alone; with a street it follows on a new line
            // only if it is non-blank, so no empty line is left between parts.
            if(streetLine.length() == 0) {
                streetLine = cityStateZip;

            }else if (cityStateZip.trim().length() > 0) {
                streetLine += "\n" + cityStateZip;
            }

            if (streetLine.trim().length() > 0) {

                imprintName+= "\n" + streetLine;
            }

            ArrayList<String> phoneList= mImprintElement.getPhoneList();
            if (phoneList != null) {

                for (int i = 0; i < phoneList.size(); i++) {
                    imprintName+= "\n" + phoneList.get(i);
                }


            }


            if(myImprintEmailAddresses != null && myImprintEmailAddresses.length() > 0) {
                // Stored addresses are separated by "<br />", which is turned into newlines for
                // the plain-text body.
                imprintName += myImprintEmailAddresses.replaceAll("<br />", "\n");

            }

            imprintName += "\n\n";

            if(myImprintWebSites != null && myImprintWebSites.length() > 0) {
                imprintName += myImprintWebSites.replaceAll("<br />", "\n") + "\n\n";

            }

            // This one package gets a sign-off carrying the profile link; every other package
            // names the app from R.string.app_pub_name.
            if (getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
                imprintName += String.format("\n\n\n\n\nSent from shareapp.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at %s", url);

            } else {
                imprintName += String.format("\n\n\n\n\nSent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));

            }

            // A single share intent can hold one EXTRA_STREAM, so more than one image needs
            // ACTION_SEND_MULTIPLE; the action must agree with the extras set below.
            final Intent emailIntentNew = mCouponImageList.size() > 1
                    ? new Intent(Intent.ACTION_SEND_MULTIPLE)
                    : new Intent(android.content.Intent.ACTION_SEND);

            emailIntentNew.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Bundle params = new Bundle();
            params.putString("business_name", mImprintElement.getName());
            params.putString("address", "");
            mFirebaseAnalytics.logEvent("email_clicks", params);

            emailIntentNew.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
            emailIntentNew.putExtra(android.content.Intent.EXTRA_CC, new String[]{});
            emailIntentNew.putExtra(android.content.Intent.EXTRA_SUBJECT
                    , mImprintElement.getName());
            emailIntentNew.putExtra(android.content.Intent.EXTRA_TEXT, imprintName);

            emailIntentNew.putExtra("sms_body", imprintName);


            // Handlers are queried before the type is set, and each one found is granted read and
            // write access to every attachment URI, so the app picked in the chooser can open the
            // files.
            final List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntentNew, PackageManager.MATCH_DEFAULT_ONLY);

            if (mCouponImageList.size() == 1) {

                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(mCouponImageList.get(0)));
                } else {
                    uri = Uri.fromFile(new File(mCouponImageList.get(0)));
                }

                for (ResolveInfo resolveInfo : resInfos) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                emailIntentNew.setType("image/*");
                // Setting ClipData alongside EXTRA_STREAM lets the intent's grant flags cover the
                // URI for the receiving app.
                emailIntentNew.setClipData(ClipData.newRawUri("", uri));
                emailIntentNew.putExtra(android.content.Intent.EXTRA_STREAM, uri);

            } else if (mCouponImageList.size() > 1) {

                ArrayList<Uri> uris = new ArrayList<Uri>();
                Uri uri = null;

                for (String mFileName : mCouponImageList) {

                    File file = new File(mFileName);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(ProfileActivity.this,getApplicationContext().getPackageName() + ".fileprovider", file);

                    } else {
                        uri = Uri.fromFile(file);

                    }

                    for (ResolveInfo resolveInfo : resInfos) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    uris.add(uri);
                }

                emailIntentNew.setType("image/*");
                // ClipData starts from the first URI and gets the rest added, so the ClipData and
                // EXTRA_STREAM lists stay in the same order.
                ClipData clipData = ClipData.newRawUri("", uris.get(0));

                for (int i = 1; i < uris.size(); i++) {
                    clipData.addItem(new ClipData.Item(uris.get(i)));
                }

                emailIntentNew.setClipData(clipData);
                emailIntentNew.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            } else {
                emailIntentNew.setType("text/plain");
            }


            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = emailIntentNew;

            // do query
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {

                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;

                    // Handlers whose class name contains "google.zxing" are left out of the
                    // chooser.
                    if (!className.contains("google.zxing")) {
                        ComponentName comp = new ComponentName(packageName, className);

                        // Each target gets a fresh intent with its own component, action, type,
                        // extras and URI grants, repeating what was built on emailIntentNew, so
                        // changes to one path must be mirrored in the other.
                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setComponent(comp);

                        if (mCouponImageList.size() > 1) {
                            targetedShareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

                        } else {
                            targetedShareIntent.setAction(Intent.ACTION_SEND);

                        }

                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{});

                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, imprintName);

                        targetedShareIntent.putExtra("sms_body", imprintName);

                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT
                                , mImprintElement.getName());

                        if (mCouponImageList.size() == 1) {
                            Uri uri = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(mCouponImageList.get(0)));

                            } else {
                                uri = Uri.fromFile(new File(mCouponImageList.get(0)));

                            }


                            // Grants go to every package from the first query, not only this
                            // target.
                            for (ResolveInfo resolveInfo2 : resInfos) {
                                grantUriPermission(resolveInfo2.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }


                            targetedShareIntent.setType("image/*");
                            targetedShareIntent.setClipData(ClipData.newRawUri("", uri));
                            targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

                        } else if (mCouponImageList.size() > 1) {

                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            Uri uri = null;

                            for (String mFileName : mCouponImageList) {

                                File file = new File(mFileName);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);

                                } else {
                                    uri = Uri.fromFile(file);

                                }

                                for (ResolveInfo resolveInfo2 : resInfos) {
                                    grantUriPermission(resolveInfo2.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }

                                uris.add(uri);
                            }

                            targetedShareIntent.setType("image/*");
                            ClipData clipData = ClipData.newRawUri("", uris.get(0));

                            for (int i = 1; i < uris.size(); i++) {
                                clipData.addItem(new ClipData.Item(uris.get(i)));
                            }

                            targetedShareIntent.setClipData(clipData);
                            targetedShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                        } else {
                            targetedShareIntent.setType("text/plain");
                        }

                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }

            }

            if (!targetedShareIntents.isEmpty()) {
                // The first targeted intent becomes the chooser's base and the rest are passed as
                // initial intents; when none are left after filtering, the untargeted intent is
                // offered instead.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getApplicationContext().getString(R.string.ShareBusinessProfile));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
            } else {
                final Intent chooserIntent = Intent.createChooser(emailIntentNew, getApplicationContext().getString(R.string.ShareBusinessProfile));

                startActivity(chooserIntent);
            }

            mProgressbar.setVisibility(View.GONE);


            try {
                // The share event is logged after the chooser has started; any error here is
                // swallowed so logging can't break the share.
                String android_id = Settings.Secure.getString(ProfileActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                int sectionID = 0;
                int imprintID = 0;
                // Section and imprint IDs stay 0 when no imprint is loaded.
                if (myImprint != null) {
                    sectionID = myImprint.getSectionID();
                    imprintID = myImprint.getImprintID();
                }
                //Log share profile event
                if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    JSONObject logEventObj = new JSONObject();

                    logEventObj.put("eventType", 7);
                    // Event time is whole seconds since the epoch.
                    logEventObj.put("eventTime", (System.currentTimeMillis() / 1000));
                    logEventObj.put("ipAddress", android_id);
                    logEventObj.put("sectionID", sectionID);
                    logEventObj.put("data1", imprintID);
                    logEventObj.put("data2", 15);
                    logEventObj.put("data3", "Share Profile");
                    logEventObj.put("status", 0);
                    logEventObj.put("view", 21);
                    logEventObj.put("appid", MyGlobalApp.APP_ID);
                    logEventObj.put("pubid", MyGlobalApp.PUB_ID);

                    // When a logger endpoint is configured the event is queued on the shared list
                    // and flushed through logDailyViewEvents; otherwise it is sent at once through
                    // LogEvent.
                    MyGlobalApp.Log_Event_List.put(logEventObj);

                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);

                } else {
                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "15", Integer.toString(myImprint.getImprintID()), "Share Profile");

                }

            } catch (Exception e) {

            }

        }

    };

    private ArrayList<ImprintAccessory> mAccessoryList;
    private ImprintAccessory mImprintAccessory = null;

    private ImprintElement mImprintElement = null;
    private Handler mAppDataHandler;


    int loadingCategoryPageNumber = 0;

    boolean isFirstBound = true;
    int mMapcenterLatitudeE6, mMapcenterLongitudeE6;


    final Runnable mImprintCategoryListFinishUpdateResults = new Runnable() {


        public void run() {
            initImprintDetail();
            // This package never shows the profile hint.
            if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
                showHintOnce=false;} // no hint for this package

            // showHintOnce makes the hint decision run only on the first load of results; later
            // reloads leave the panel as it is.
            if (showHintOnce) {
                showHintOnce = false;

                // The hint shows only when hints are enabled in settings and have not been shown
                // on a profile page before.
                if (MyGlobalApp.SETTING_DISABLE_HINTS == false) {

                    if (MyGlobalApp.mHintOnProfilePage == false) {

                        mHintProfilePagePanel.setVisibility(View.VISIBLE);

                    } else {

                        mHintProfilePagePanel.setVisibility(View.GONE);

                    }


                } else {
                    mHintProfilePagePanel.setVisibility(View.GONE);
                }
            }

            // Every finished load scrolls back to the top so new details aren't shown partway
            // down.
            mProfiletScrollView.fullScroll(ScrollView.FOCUS_UP);

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAppPrefs = this.getPreferences(Context.MODE_PRIVATE);
        
        mAppDataHandler = new Handler();
  
        mImprintRecommendedList =  new ArrayList<Imprint>();
        myImprintCoupons =  new ArrayList<ImprintADDeal>();
		
        mAccessoryList = new ArrayList<ImprintAccessory>();


		myImprintWebSites = "";
		myImprintEmailAddresses = "";

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle b = getIntent().getExtras();
		myImprint = Imprint.fromBundle(b);
		if (myImprint != null) {
			Bundle firebaseBundle = new Bundle();
			firebaseBundle.putString("business_name", myImprint.getName());
			mFirebaseAnalytics.logEvent("profile_views", firebaseBundle);

			if (myImprint.getPremiumLevel() > 0) {
				Bundle sponsoredBundle = new Bundle();
				sponsoredBundle.putString("business_name", myImprint.getName());
				sponsoredBundle.putString("sponsored_listing_clicks", "1");
				mFirebaseAnalytics.logEvent("sponsored_listing_clicks", sponsoredBundle);
			}

			currentImprintElementList = myImprint.getElementList();

			// Parse Profile data
			ArrayList<String> profileList = myImprint.getProfileList();
			// Each profile entry is expected as "Label: value"; entries with no colon are skipped,
			// and only the labels Web and Email (any case) are collected.
			if (profileList != null && profileList.size() > 0) {
				for (int i = 0; i < profileList.size(); i++) {
					String s = profileList.get(i);
					int t = s.indexOf(":");
					if (t >= 0) {
						String ss = s.substring(0, t).trim();
						if (ss.equalsIgnoreCase("Web") || ss.equalsIgnoreCase("Email")) {
							String st = s.substring(t + 1).trim();
							// A single trailing semicolon is dropped first so that the replace
							// below does not leave an empty last item; inner semicolons become " |
							// " separators.
							if (st.endsWith(";"))
								st = st.substring(0, st.length() - 1).trim();
							st = st.replaceAll(";", " | ");
							if (st != null && st.length() > 0) {
								if (ss.equalsIgnoreCase("Web")) {
									// Values are split on the pipe or on newlines. For example,
									// "a.com; b.com;" becomes "a.com | b.com" and then the items
									// "a.com" and "b.com".
									String sarray[] = st.split("[|\n]");

									for (int j = 0; j < sarray.length; j++) {
										// The HTML non-breaking space entity is turned into a
										// plain space before trimming, so an item that is only
										// "&nbsp;" ends up empty and is skipped.
										String s1 = sarray[j].replaceAll("&nbsp;", " ");
										s1 = s1.trim();
										// Each kept item is prefixed with "<br />", so the
										// accumulated string starts with a break. The email share
										// text relies on this, because it appends the string
										// directly after other lines.
										if (s1.length() > 0)
											myImprintWebSites = String.format("%s<br />%s", myImprintWebSites, s1);
									}
								} else if (ss.equalsIgnoreCase("Email")) {
									String sarray[] = st.split("[|\n]");
									for (int j = 0; j < sarray.length; j++) {
										String s1 = sarray[j].replaceAll("&nbsp;", " ");
										s1 = s1.trim();
										if (s1.length() > 0)
											myImprintEmailAddresses = String.format("%s<br />%s", myImprintEmailAddresses, s1);
									}
								}
							}
						}
					}
				}
			}
		}

		// This line reads from the extras bundle even when the listing could not be built from it.
		// A missing extras bundle fails here, not at the null check above.
		mDataRetrievedURL = b.getString("LoadingImprintCategoryList");
		
		// A missing key falls back to false. The catch keeps a bad extras bundle from stopping the
		// page, and leaves the default of false in place.
		try {
    		mShowInNetworkOption = b.getBoolean("showIn_network_directory_option", false);
    	}
    	catch (Exception ex) {
    		;
    	}
		
        // The drawer has to be attached and given its content view before any findViewById call
        // below, because every view looked up here lives inside activity_profile as hosted by the
        // drawer.
        mDrawer = MenuDrawer.attach(this, Position.RIGHT);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setMenuView(R.layout.menu_drawer);
        mDrawer.setContentView(R.layout.activity_profile);

    	if (Build.VERSION.SDK_INT > 9) {
    		// Network and disk calls are allowed on the main thread from here on for this
    		// activity's thread.
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
    		StrictMode.setThreadPolicy(policy); 
    	}	
    	
    	int id = IP_Methods.getResId(ProfileActivity.this, "string", "ga_trackingId");  
    	if (id > 0) {
	    	String ga_id = this.getApplication().getResources().getString(id);
	    	if (ga_id != null && ga_id.length() > 0) {
	    		// This placeholder tracking ID counts as "not configured". When it is present, no
	    		// tracker is fetched and every click handler skips the Analytics hit.
	    		if (ga_id.equalsIgnoreCase("UA-00000000-0")) {
	    			mEnableGoogleAnalytics = false;
	    		}
	    		else {
	    			// Tracking
	    	        mEnableGoogleAnalytics = true;
	    	        // mTracker is set only on this branch. Handlers check mEnableGoogleAnalytics
	    	        // before using it, so the two must change together.
	    	        mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);  
	    		}
	    	}
    	}
		
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_large);
        mProgressbar.setVisibility(ProgressBar.INVISIBLE);
        
        mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
        mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
        mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
        mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);
        
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {

	    	@Override
	    	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	    		;
		    }

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				;
			}
	    });

        internetConnectionAlertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.NetworkConnectionRequired)
		.setMessage(getApplicationContext().getString(R.string.EnsureWiFi))
		.setIcon(R.drawable.ic_bullet_key_permission)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.create();
   	
        
	    
	    
        showHintOnce = true;        
        address_text_colors = getResources().getIntArray(R.array.imprintAddressColors);
        phone_text_colors = getResources().getIntArray(R.array.imprintPhoneColors);

        mHintProfilePagePanel = (LinearLayout)findViewById(R.id.hint_profile_page_panel);
        mHintProfilePageTextView = (TextView)findViewById(R.id.hint_profile_page_textview);
        mHintProfilePageImageView = (ImageView )findViewById(R.id.hint_profile_page_close_button);
        
        mHintProfilePageTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        // The hint panel starts hidden. Tapping it posts the hide task to the handler rather than
        // running it inline.
        mHintProfilePageTextView.setText("Click on Navigation button (Car icon) to get Voice turn by turn navigation."	);
        mHintProfilePagePanel.setVisibility(LinearLayout.GONE);
        
        mHintProfilePagePanel.setOnClickListener( new View.OnClickListener() {
      	  
			@Override
			public void onClick(View v) {
				mAppDataHandler.post(mHideHintOnProfilePageTask);
			}
        });

        

        mRefineMenuLayout = (RelativeLayout)findViewById(R.id.refineMenuLayout);
		// An unparsable color string is ignored, and the layout keeps its default background.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0)
		{
			try{
			mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			}catch(Exception e)
			{
				;
			}
		}
        
        // This empty listener makes the menu layout consume taps, so they do not reach the views
        // underneath.
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
      	  
			@Override
			public void onClick(View v) {
			}
      });
       

        mProfileTitleView = (TextView)findViewById(R.id.profiletitle_textview);
        mProfileTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        profilebackbutton = (ImageView) findViewById(R.id.profilebackbutton);
        profilebackbutton.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		mProgressbar.setVisibility(ProgressBar.INVISIBLE);
        		finish();
        	}
        });
        mImprintTitle = (TextView)findViewById(R.id.imprint_element_title);
        mImprintTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mImprintVerifiedImage = (ImageView)findViewById(R.id.imprint_element_verified_image);
        mImprintSlogan = (TextView )findViewById(R.id.imprint_slogan);
        imprintClaimBusinessTextView = (TextView)findViewById(R.id.imprint_claim_textview);
        imprintClaimBusinessTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        imprintClaimBusinessTextView.setOnClickListener(new OnClickListener(){
		        public void onClick(View v){
		        Intent intent = new Intent(ProfileActivity.this, MainContainerActivity.class);
		      	intent.putExtra("DefaultFragmentMode", "Claim");
		      	// The claim flow gets the whole listing as a bundle. It assumes myImprint is
		      	// non-null, as most of this method does.
		      	intent.putExtra("ProfileCurrentImprint", myImprint.toBundle());
		        startActivity(intent);
		      	}
		      });
        imprintWebsiteImageView = (ImageView)findViewById(R.id.imprintWebsite);
		imprintEmailImageView = (ImageView)findViewById(R.id.imprintEmailAddress);
		
        
        imprintBusinessDescTextView = (TextView)findViewById(R.id.imprint_description_textview);
        imprintBusinessDescTextView.setTypeface(MyGlobalApp.mOpenSanstf);
        
		mImprintBusinessDailySpecialsContainer = (LinearLayout)findViewById(R.id.imprint_business_profile_daily_specials_container);
        mImprintBusinessHourtLayout = (LinearLayout)findViewById(R.id.imprint_business_profile_hour_layout);
        imprintHourTitleTextView = (TextView)findViewById(R.id.imprint_business_hour_title_Textview);
        imprintHourTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        imprintHourInfoTextView = (TextView)findViewById(R.id.imprint_business_hour_info_Textview);
        imprintHourInfoTextView.setTypeface(MyGlobalApp.mOpenSanstf);
        
        mImprintWriteReviewLayout = (LinearLayout )findViewById(R.id.imprint_write_review_layout);
        imprintAverageRateImageView = (ImageView)findViewById(R.id.imprintAveragereviewImage);
        imprintWriteReviewTextView = (TextView)findViewById(R.id.imprintwriteReviewText);
        imprintWriteReviewTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        // Text colors depend on the listing's profile level only for this package name. The level
        // is clamped to 0..4 to stay inside the color array, so 7 uses index 4 and -1 uses index
        // 0.
        if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
            try {
                int profileLevel = myImprint.getProfileLevel();
                if (profileLevel < 0) profileLevel = 0;
                if (profileLevel > 4) profileLevel = 4;
                mImprintTitle.setTextColor(address_text_colors[profileLevel]);
                mImprintSlogan.setTextColor(address_text_colors[profileLevel]);
                imprintBusinessDescTextView.setTextColor(address_text_colors[profileLevel]);
                imprintHourTitleTextView.setTextColor(address_text_colors[profileLevel]);
                imprintHourInfoTextView.setTextColor(address_text_colors[profileLevel]);
                imprintWriteReviewTextView.setTextColor(address_text_colors[profileLevel]);
            }
            catch (Exception ex) {
                ;
            }
        }

		if (MyGlobalApp.mShowRateReviews) {
	        mImprintWriteReviewLayout.setVisibility(LinearLayout.VISIBLE);					
		}
		else {
	        mImprintWriteReviewLayout.setVisibility(LinearLayout.GONE);					
		}
		mImprintWriteReviewLayout.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View view4)
 			{
				// Reviews need a logged-in user (ID above 0) unless anonymous reviews are turned
				// on globally.
				if ((!MyGlobalApp.mAllowAnonymousReview) && (MyGlobalApp.mLoginGlobalUser.getUserID()<=0)) {
	 				
					// The dialog is skipped when the activity is finishing, since showing a dialog
					// on a finishing activity can fail.
					if (!ProfileActivity.this.isFinishing()) {
						AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this).create();
						alert.setMessage("User Account Required");
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								}
							}
						);
						alert.setButton(AlertDialog.BUTTON_POSITIVE, "Login", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						        Intent intent = new Intent(ProfileActivity.this, MainContainerActivity.class);
						     	intent.putExtra("DefaultFragmentMode", "Log In");
						     	
						     	// The login screen is started for a result with request code 7890.
						     	// Any result handling has to match this code.
						     	ProfileActivity.this.startActivityForResult(intent, 7890);
							}
						}
					);
					alert.show();
					}
				}
				else {
					Bundle firebaseBundle = new Bundle();
					firebaseBundle.putString("business_name", myImprint.getName());
					mFirebaseAnalytics.logEvent("ratings_views", firebaseBundle);

					Intent intent = new Intent(ProfileActivity.this, WriteAReviewActivity.class);
					Imprint currentImprint = myImprint;
					intent.putExtras(currentImprint.toBundle());
					startActivity(intent);
				}
 			}
        });

        // Directory Header Row
        mDirectoryHeaderlayout = (LinearLayout) findViewById(R.id.directoryHeaderContainer);
       	// The header container is cleared before rows are added, so the same header row is never
       	// added twice.
       	mDirectoryHeaderlayout.removeAllViews();
           
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  
       	if (MyGlobalApp.mShowCoveredDirectoryFeature) {

   		mDirectoryHeaderlayout.setVisibility(LinearLayout.VISIBLE);		


       	if (mShowInNetworkOption) {	// Show In Network
    		View rowView = mAppInflater.inflate(R.layout.directory_in_network_header_row, null);
    		// The row height is 36 dp converted to pixels. At a density of 2.0 that is 72 px.
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * displayMetrics.density));
    		
        	TextView directoryTitleView = (TextView)rowView.findViewById(R.id.directoryNetworkTitleView);
        	TextView directoryCategoryView = (TextView)rowView.findViewById(R.id.directoryNetworkCategoryView);
            directoryTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);
            // The title is the first city directory's name, or empty when the list is null or
            // empty.
            directoryTitleView.setText( (MyGlobalApp.mSearchCityDirectoryList!=null && MyGlobalApp.mSearchCityDirectoryList.size()>0) ? MyGlobalApp.mSearchCityDirectoryList.get(0).getName() : "");
            String innetworkLocation = MyGlobalApp.mSearchHomeLocationString;
            directoryCategoryView.setText(innetworkLocation);

            rowView.setLayoutParams(params);
		
            // Profile Level == 1 or 2 Add Top Image
        	// Add Top Banner
            if (1==myImprint.getProfileLevel() ||
        		2==myImprint.getProfileLevel() ) {
            	
	    		ImprintBannerList imprintPhotoList = myImprint.getPhotoImageList();
	    		if (imprintPhotoList!=null && imprintPhotoList.size()>0) {
	    			ImprintBanner imprintPhoto = imprintPhotoList.get(0);
	        		ImageView imprintPhotoImage=null;
		    		String left_imageurl = imprintPhoto.getImageUrl();
		    		imprintPhotoImage = new ImageView(ProfileActivity.this);
		    		BitmapManager.INSTANCE.loadBitmap(left_imageurl, imprintPhotoImage, displayMetrics.widthPixels, 0, true, null);
					imprintPhotoImage.setBackgroundResource(android.R.color.transparent);
					imprintPhotoImage.setContentDescription(imprintPhoto.getName());
					imprintPhotoImage.setAdjustViewBounds(true);
					
					mDirectoryHeaderlayout.addView(imprintPhotoImage);
	    		}
            }
            
            // The banner is added before the row, so it shows above it.
            mDirectoryHeaderlayout.addView(rowView);
       	}
       	
       	else {	// National Directory
    		View rowView = mAppInflater.inflate(R.layout.directory_national_header_row, null);
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * displayMetrics.density));
    		
        	TextView directoryTitleView = (TextView)rowView.findViewById(R.id.nationalTitleView);
        	TextView directoryCategoryView = (TextView)rowView.findViewById(R.id.nationalCategoryView);
            directoryTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);
            directoryCategoryView.setText(MyGlobalApp.mSearchHomeLocationString);

            rowView.setLayoutParams(params);
            
            mDirectoryHeaderlayout.addView(rowView);
       	}
       	}
       	else {
       		mDirectoryHeaderlayout.setVisibility(LinearLayout.GONE);
       	}
       
        
     /****************Google Map Code Start*****************/
        mMapviewFragmentContainer =(LinearLayout ) findViewById(R.id.mapviewFragmentContainer);
        // The map layout is inflated only for this package name. Both Error and Exception are
        // caught so that a failed map inflation leaves the page usable without a map.
        if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
        	mMapviewFragmentContainer.setVisibility(LinearLayout.VISIBLE);
          try {
 		   View mapViewContainer = mAppInflater.inflate(R.layout.fragment_googlemap, null);
 		   mMapviewFragmentContainer.addView(mapViewContainer);
        	}
        	catch (Error error){
        	}
           	catch (Exception Ex) {
        		Ex.printStackTrace();
        	}
        }
        else{
        	mMapviewFragmentContainer.setVisibility(LinearLayout.GONE);
	    	}
       
       // social share conatiner 
       professionalmemberConatiner =(LinearLayout ) findViewById(R.id.professionalmemberConatiner);
       mProfessionalTitleView = (TextView ) findViewById(R.id.professionalTitleView);
        msocialShareConatiner =(LinearLayout ) findViewById(R.id.socialShareConatiner);
       mSocialShareTitleView =(TextView ) findViewById (R.id.socialShare_title);
       mSocialEmailImage=(ImageView ) findViewById(R.id.socialshare_email_image);
       mSocialFacebookImage=(ImageView ) findViewById(R.id.socialshare_facebook_image);
       mSocialGoogleImage=(ImageView ) findViewById(R.id.socialshare_googleplus_image);
       mSocialTwitterImage=(ImageView ) findViewById(R.id.socialshare_twitter_image);
       // The member title and share handlers are set up only for this package name. Both
       // containers are hidden on every branch, so the handlers attach to views that are not
       // shown.
       if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
       mProfessionalTitleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
       if(1==myImprint.getProfileLevel()||
       		   2==myImprint.getProfileLevel())
       {
          if(1==myImprint.getProfileLevel()) {
        	  mProfessionalTitleView.setText("PRO-MEDIA MEMBER");
          }
          else
          {
        	  mProfessionalTitleView.setText("PROFESSIONAL MEMBER");
          }
         professionalmemberConatiner.setVisibility(LinearLayout.GONE); 
       }
       else
       {
         professionalmemberConatiner.setVisibility(LinearLayout.GONE);  
       }
        
      msocialShareConatiner.setVisibility(LinearLayout.GONE);
	        mSocialShareTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
            mSocialEmailImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
      	            .setCategory("Button Category")
      	            .setAction("Click")
      	            .setLabel("Share via Email")
      	            .build());      
            		}
            		// Tracking ==========================================
            		
            		try {
		        		// Subject and body are built inside the try. Any failure hides the
		        		// progress bar and returns before the event is logged.
		        		String title = String.format("Check Out %s on CityListings", myImprint.getName());
		        		
		        		// This is the public profile link. Characters other than letters, digits,
		        		// spaces and (in the location) commas are stripped, ", " becomes ",", and
		        		// spaces become hyphens. For example, location "Austin, TX" becomes
		        		// "Austin,TX".
		        		String businessSEOURL = String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
		        																, 
		        															MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									        																.replaceAll(", ", ",")
									        																.replaceAll(" ", "-")
																				, myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
																												.replaceAll(" ", "-"));

		        		String text = myImprint.getName();
		        		String street = myImprint.getStreet();
		        		if (street==null) street = "";
		        		street = street.trim();
		        		String city_state_zip = myImprint.getCityStateZip();
		        		if (city_state_zip==null) city_state_zip = "";
		        		
		        		String addr = "";
		        		// When there is no street, the address is just city/state/zip; otherwise
		        		// ", city_state_zip" is added only when that part is not blank.
		        		if (street.length()==0) {
		        			addr = city_state_zip;		        			
		        		}
		        		else {
		        			addr = street;
		        			if (city_state_zip.trim().length()>0) {
		        				addr += ", " + city_state_zip;
		        			}
		        		}
	        			if (addr.trim().length()>0) {
	        				text += "<br>" + addr;
	        			}
		        		
		        		String phone = myImprint.getPhone();
		        		if (phone!=null && phone.length()>0) {
		        			text += "<br>" + phone;
		        		}

		        		// Emails and websites already start with "<br />", so they are appended
		        		// without an extra separator.
		        		if (myImprintEmailAddresses!=null && myImprintEmailAddresses.length()>0)
		        			text += myImprintEmailAddresses;  
		        		if (myImprintWebSites!=null && myImprintWebSites.length()>0) {
		        			text += myImprintWebSites;       								
		        		}
		        		
		        		text += "<br>" + businessSEOURL;
		        		
		        		text += "<br><br><br><br><br>Sent from CityListings Mobile Yellow Pages App";

						Bundle firebaseBundle = new Bundle();
						firebaseBundle.putString("business_name", myImprint.getName());
						firebaseBundle.putString("address", "");
						mFirebaseAnalytics.logEvent("email_clicks", firebaseBundle);
						
	        			// The recipient list is empty, so the user picks the recipient. The same
	        			// text also goes in "sms_body" for apps that read that key instead.
	        			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});    
	        			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
	        			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        			emailIntent.putExtra("sms_body", text); 
	        			// The type is text/html because the body uses <br> tags for line breaks.
	        			emailIntent.setType ("text/html");						        	        			
	        			startActivity(Intent.createChooser(emailIntent, ProfileActivity.this.getApplicationContext().getString(R.string.emailSend)));
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}
	        		
	        		// Log Event
	        		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                // These default to 0 when there is no listing, so the JSON entry can still
		                // be built.
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }
		                
            			// When a logger URL is set, the event is queued in the global list and
            			// handed to logDailyViewEvents. Otherwise it goes straight to
            			// LogEvent.log.
            			if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
	       	                 JSONObject viewLog = new JSONObject();
	    	                  viewLog.put("eventType", 7);
	    	                  // The event time is whole seconds: for example, 1700000000123 ms
	    	                  // becomes 1700000000.
	    	                  viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
	    	                  viewLog.put("ipAddress", android_id);
	    	                  viewLog.put("sectionID", sectionID);
	    	                  viewLog.put("data1", imprintID);
	    	                  viewLog.put("data2", 15);
	    	                  viewLog.put("data3", "Send Email");
	    	                  viewLog.put("status", 0);
	    	                  viewLog.put("view", 21);
	    	                  viewLog.put("appid", MyGlobalApp.APP_ID);
	    	                  viewLog.put("pubid", MyGlobalApp.PUB_ID);

	    	                  MyGlobalApp.Log_Event_List.put(viewLog);
	    	                  MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
            			}
            			else {
    		                // This branch reads myImprint directly without the null fallback
    		                // above. The surrounding catch absorbs any failure, so logging never
    		                // blocks the share.
    		                LogEvent.log(
    		    					MyGlobalApp.SearchServerURL, 
    		    					MyGlobalApp.DomainDeviceID, 
    		    					myImprint.getSectionID(),
    		    					7,
    		    					
    								"15",
    								Integer.toString(myImprint.getImprintID()),
    								"Send Email"
    								);
            			}
                    } catch (Exception ex) { 
                    	;
               }
               mProgressbar.setVisibility(ProgressBar.INVISIBLE);
               
	        	}
	        	
	        });
	        
            mSocialFacebookImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
            	            .setCategory("Button Category")
            	            .setAction("Click")
            	            .setLabel("Share via Facebook")
            	            .build());      
            		}
            		// Tracking ==========================================
	        		
            		String businessSEOURL = "";
            		try {
		        		
		        		// The profile link is URL-encoded as UTF-8, then "+" is replaced with
		        		// "%20", because URLEncoder encodes spaces as "+" and the link goes inside
		        		// a query parameter.
		        		businessSEOURL =
		        			String.format("http://facebook.com/sharer.php?t=%s",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
					    																, 
												    															MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
											                                                                        .replaceAll(", ", ",")
											                                                                        .replaceAll(" ", "-")
																												, myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
							                                                                                                .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
		            	
		        														 );
		        		// The built share URL is written to the error log level.
		        		Log.e("Face book Share", businessSEOURL);
		        		
	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}
	        		
            		// Log Event
            		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
		                    JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    // Unlike the email event, this share event records the share URL
		                    // itself as data3.
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
		                }
		                else {
				               LogEvent.log(
				    					MyGlobalApp.SearchServerURL, 
				    					MyGlobalApp.DomainDeviceID, 
				    					myImprint.getSectionID(),
				    					7,
				    					
				    					"16",
				    					Integer.toString(myImprint.getImprintID()),
				    					businessSEOURL
			    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            }

	    });
	        
            mSocialGoogleImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
            	        mTracker.send(new HitBuilders.EventBuilder()
            	            .setCategory("Button Category")
            	            .setAction("Click")
            	            .setLabel("Share via Google plus")
            	            .build());      
            		}
            		// Tracking ==========================================
	        		
            		String businessSEOURL = "";
	        		try {
		        		
		        		// The same encoded profile link is used as in the other share buttons.
		        		// Only the outer share URL differs.
		        		businessSEOURL =
		        			String.format("https://plus.google.com/share?url=%s",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
							                            													, 
							                            												MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									                                                                        .replaceAll(", ", ",")
									                                                                        .replaceAll(" ", "-")
											                                                                , myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
									                                                                                                .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
									
							);
		        		
	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}

            		// Log Event
                    try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
		                    JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
		                }
		                else {
					        LogEvent.log(
					    					MyGlobalApp.SearchServerURL, 
					    					MyGlobalApp.DomainDeviceID, 
					    					myImprint.getSectionID(),
					    					7,
					    					
					    					"16",
					    					Integer.toString(myImprint.getImprintID()),
					    					businessSEOURL
					    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
               
		        		
		        	}
		      });
	       
            mSocialTwitterImage.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
            		// Tracking ==========================================
            		if (mEnableGoogleAnalytics) {
	            	        mTracker.send(new HitBuilders.EventBuilder()
	            	            .setCategory("Button Category")
	            	            .setAction("Click")
	            	            .setLabel("Share via Twitter")
	            	            .build());      
            		}
            		// Tracking ==========================================

            		String businessSEOURL = "";
	        		try {
		        		
		        		businessSEOURL =
		        			String.format("http://twitter.com/share?url=%s&text=",
							
									 		URLEncoder.encode(String.format("http://%s/%s/%s/profile/", "www.citylistings.example"
							                          													, 
							                          													MyGlobalApp.mSearchHomeLocationString.replaceAll("[^a-z, A-Z0-9]", "")
									                                                                        .replaceAll(", ", ",")
									                                                                        .replaceAll(" ", "-")
													                                                        , myImprint.getName().replaceAll("[^a-z A-Z0-9]", "")
									                                                                                                        .replaceAll(" ", "-")), "UTF-8").replaceAll("\\+", "%20")
								
							);

	        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(businessSEOURL));
	        			startActivity(browserIntent);
            		}	
            		catch (Exception ex) {
            			ex.printStackTrace();
            			mProgressbar.setVisibility(ProgressBar.INVISIBLE);
            			return;
            		}

	        		// Log Event
	        		try {
		                String android_id = Secure.getString(getContentResolver(),
		                        Secure.ANDROID_ID);
		                int sectionID = 0;
		                int imprintID = 0;
		                if (myImprint!=null) {
		    				sectionID = myImprint.getSectionID();
		    				imprintID = myImprint.getImprintID();
		                }

		                if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
			                JSONObject viewLog = new JSONObject();
		                    viewLog.put("eventType", 7);
		                    viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
		                    viewLog.put("ipAddress", android_id);
		                    viewLog.put("sectionID", sectionID);
		                    viewLog.put("data1", imprintID);
		                    viewLog.put("data2", 16);
		                    viewLog.put("data3", businessSEOURL);
		                    viewLog.put("status", 0);
		                    viewLog.put("view", 21);
		                    viewLog.put("appid", MyGlobalApp.APP_ID);
		                    viewLog.put("pubid", MyGlobalApp.PUB_ID);
	
		                    MyGlobalApp.Log_Event_List.put(viewLog);
		                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
                        }
		                else {
				               LogEvent.log(
				    					MyGlobalApp.SearchServerURL, 
				    					MyGlobalApp.DomainDeviceID, 
				    					myImprint.getSectionID(),
				    					7,
				    					
				    					"16",
				    					Integer.toString(myImprint.getImprintID()),
				    					businessSEOURL
			    				);
		                }
                    } catch (Exception ex) { 
                    	;
                }

                mProgressbar.setVisibility(ProgressBar.INVISIBLE);
	        	}
		      });
        }
        else{
        professionalmemberConatiner.setVisibility(LinearLayout.GONE);
        msocialShareConatiner.setVisibility(LinearLayout.GONE);
        }
        /****************Google Map Code End******************/
        
        // Accessory Row
        mImprintAccessoryLayout = (LinearLayout)findViewById(R.id.imprint_accessory_layout);
        mImprintAccessoryLayout2 = (LinearLayout)findViewById(R.id.imprint_accessory_layout2);
        
        
        mMultipleLocationLayout = (RelativeLayout)findViewById(R.id.multiple_location_layout);
        mMultipleLocationText = (TextView)findViewById(R.id.multiple_locations);
        mShowAllLayout = (RelativeLayout)findViewById(R.id.show_all_layout);
        mExpandCollapseImage = (ImageView)findViewById(R.id.expand_collapse_button);
        


        mImprintLogoImage = (ImageView)findViewById(R.id.imprint_logo_view);
        mImprintADImage = (ImageView)findViewById(R.id.imprint_ad_view);
        mImprintADImage2 = (ImageView)findViewById(R.id.imprint_ad_view2);
		mImprintADContainer = (LinearLayout)findViewById(R.id.imprint_AD_Container);
        mImprintProfilePageBannerImage = (ImageView)findViewById(R.id.imprint_profile_banner);
        
        mImprintPhotoContainer = (LinearLayout)findViewById(R.id.imprintPhotoContainer);

        mImprintElementLayout = (LinearLayout)findViewById(R.id.imprintElement_layout);
        mImprintElementContentLayout = (LinearLayout)findViewById(R.id.imprintElement_content_layout);
        mImprintRecommendedLayout = (LinearLayout)findViewById(R.id.imprint_recommended_layout);

        mImprintDetailLayout = (LinearLayout)findViewById(R.id.detail_imprint_layout);

        mProfiletScrollView = (ScrollView)findViewById(R.id.profileScrollView);

        mStickyHeaderLayout = (RelativeLayout)findViewById(R.id.StickyheaderLayout);

		if( MyGlobalApp.SETTING_HEADER_BG_COLOR!=null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length()>0)
		{
			try{
			mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			}catch(Exception exp)
			{
				;
			}
		}
        mStickyHeaderSearch = (ImageView)findViewById(R.id.StickyimageViewSearch);
        mSkickyLogoImageView = (ImageView)findViewById(R.id.StickyimageViewLogo);
        
        mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
        	
      	  	public void onClick(View v) {
      	  		if (mEnableGoogleAnalytics) {
 	            	    mTracker.send(new HitBuilders.EventBuilder()
 		                .setCategory("Header Logo")
 		                .setAction("Click")
 		                .setLabel("")
 		                .build());      
      	  		}

          		mProgressbar.setVisibility(ProgressBar.INVISIBLE);
          		Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
          		// CLEAR_TOP returns to an existing main activity instance and finishes the
          		// activities above it, instead of stacking a new one.
          		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(intent);
      	  		
      	  	}
      	});
        

        mIsListAnimating = false;

        
        // The search icon in the sticky header has an empty handler, so a tap does nothing.
        mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
      	  
     		public void onClick(View v) {
    		}
      	});
        
        mStickyDrawermenuToggle = (ImageView)findViewById(R.id.StickyimageViewMenu);
        mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
        	
      	  
      	  	public void onClick(View v) {
      	  		mDrawer.openMenu();
            }
      	  
      	});


        int resId = 0;

    	// Overall Rating Value	
    	double rating = myImprint.getAverageRating();
    	String rating_text;
    	resId = R.drawable.star0;
    	// Ratings are bucketed to half stars with a ±0.1 window around whole values. For example,
    	// 3.05 shows star3, 3.5 shows star3_5, and 0 or less shows star0.
    	if (rating>0 && rating<0.9) {
    		resId = R.drawable.star0_5;
    	}		        		
    	else if (rating>=0.9 && rating<1.1) {
    		resId = R.drawable.star1;
    	}		        		
    	else if (rating>=1.1 && rating<1.9) {
    		resId = R.drawable.star1_5;
    	}		        		
    	else if (rating>=1.9 && rating<2.1) {
    		resId = R.drawable.star2;
    	}		        		
    	else if (rating>=2.1 && rating<2.9) {
    		resId = R.drawable.star2_5;
    	}		        		
    	else if (rating>=2.9 && rating<3.1) {
    		resId = R.drawable.star3;
    	}		        		
    	else if (rating>=3.1 && rating<3.9) {
    		resId = R.drawable.star3_5;
    	}		        		
    	else if (rating>=3.9 && rating<4.1) {
    		resId = R.drawable.star4;
    	}		        		
    	else if (rating>=4.1 && rating<4.9) {
    		resId = R.drawable.star4_5;
    	}		        		
    	else if (rating>=4.9) {
    		resId = R.drawable.star5;
    	}		        		

    	try { 
    		imprintAverageRateImageView.setImageResource(resId);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	catch (OutOfMemoryError e) {
    		System.gc();
    	}
    	

    	// rating_text is filled only for positive ratings and is not used later in this method.
    	if (rating>0) {
    		rating_text = String.format("Rating: %.1f / 5.0", rating);
    	}	        	
    
    	
    	// Center the map on the listing, or on the home location when it has no coordinates
	    if (!Double.isNaN(myImprint.getLat()) 
	    	&& !Double.isNaN(myImprint.getLng())) {
	        
	        // Degrees are stored as integer micro-degrees by truncation. For example, 30.2672
	        // becomes 30267200.
	        mMapcenterLatitudeE6 = (int)(myImprint.getLat()*1000000);
	        mMapcenterLongitudeE6 =  (int)(myImprint.getLng()*1000000);
	    }
	    else {
	    	// When the listing has no coordinates (NaN), the center falls back to the global home
	    	// search location.
	    	mMapcenterLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
	    	mMapcenterLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
	    }
        
     
        marker2ImprintMap = new HashMap<Marker, Integer>();
        imprintIndexMarkerMap = new SparseArray<Marker>();
        
        if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
            int profileLevel = myImprint.getProfileLevel();
            if (profileLevel < 0) profileLevel = 0;
            if (profileLevel > 4) profileLevel = 4;
            try {
            	int[] icolors = getResources().getIntArray(R.array.imprintLevelBgColors);
                // Levels below 1 use the color at index 3. Levels 1..4 use their own index. The
                // array must have at least five entries.
                if (profileLevel < 1) {
                	mImprintDetailLayout.setBackgroundColor(icolors[3]);																															
                }
                else {
                	mImprintDetailLayout.setBackgroundColor(icolors[profileLevel]);																															
                }
            }
            catch (Exception ex) {
                ;
            }
        }

        loadingCategoryPageNumber = 0;

		// The category search runs after the header and map fields are set. Its page counter is
		// reset to 0 just above.
		searchImprintCategoryList();

		// Portrait is forced after the layout is built. The fullscreen choice at the top was made
		// from the orientation at creation time.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Banner Bottom Panel
		mListingsBannerBottomPanel = (LinearLayout)findViewById(R.id.banner_bottom_panel_profile);
    	// A final local is needed so the anonymous listener can pass the activity to the ad
    	// helper.
    	final Activity a = this; 
    	mbannerBottomCloseButton = (ImageButton)findViewById(R.id.banner_bottom_close_button_profile);
        mbannerBottomCloseButton.setOnClickListener(new View.OnClickListener() {
  	      	public void onClick(View v) {
  	      		IxsaTro.hideBannerAnimation(a, mListingsBannerBottomPanel);
  	      	}
        });
 	  	// The popup ad views are registered with the ad helper, and this screen is marked active,
 	  	// before ads are fetched, so fetched ads can find their target views.
 	  	if (MyGlobalApp.mShowPopupBannerOnProfilepage) {
 		  	IxsaTro.setProfileActivity(this);
 		  	
 		  	ImageButton bannerBottomImageView;
	        bannerBottomImageView = (ImageButton)findViewById(R.id.banner_bottom_image_profile);
	        IxsaTro.setProfileImageButton(bannerBottomImageView);
 		  	
	        IxsaTro.setProfileBannerBottom(mListingsBannerBottomPanel);
 		  	
	        IxsaTro.setProfileCopyText((TextView)findViewById(R.id.banner_bottom_profile_copytext));
	        IxsaTro.setProfileHeadlineText((TextView)findViewById(R.id.banner_bottom_profile_headlinetext));
	        
	    	IxsaTro.setIsOnProfileScreen();
      		MyGlobalApp.retrievePopupAds();
		}

	    try {
            // Log Event
 	        String android_id = Secure.getString(this.getContentResolver(),
                Secure.ANDROID_ID);
 	        
   	              // The page-view event (type 8) is always queued and sent here, whether or not a
   	              // logger URL is set. Failures are ignored so logging cannot break the page.
   	              JSONObject viewLog = new JSONObject();
    	              viewLog.put("eventType", 8);
    	              viewLog.put("eventTime", System.currentTimeMillis()/1000);			// unix epoch seconds
    	              viewLog.put("ipAddress", android_id);
    	              viewLog.put("sectionID", myImprint.getSectionID());
    	              viewLog.put("data1", myImprint.getImprintID());
    	              viewLog.put("data2", "");
    	              viewLog.put("data3", "");
    	              viewLog.put("status", 0);
    	              viewLog.put("view", 21);
    	              viewLog.put("appid", MyGlobalApp.APP_ID);
    	              viewLog.put("pubid", MyGlobalApp.PUB_ID);
    	              MyGlobalApp.Log_Event_List.put(viewLog);
    	              
    	              MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, this);

        } catch (Exception ex) { 
        	;
		}


	}

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported only when analytics is enabled, so they stay
        // paired.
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
	 protected void onDestroy() {
		 try {
			// Files in the shared directory are deleted on every destroy; failures are ignored so
			// the activity still finishes tearing down.
			MyGlobalApp.deleteFilesInDirecory(MyGlobalApp.mFilePhysicalDir);
		} catch (Exception ex) {
		}
		 System.gc();
	    super.onDestroy();
	 }

	 
	@Override
	protected void onResume() {
	    super.onResume();
	    initilizeMap();
	    
	    if (MyGlobalApp.mShowPopupBannerOnProfilepage == true) {
			IxsaTro.setIsOnProfileScreen();
		}
		// The flag is cleared before showing the dialog so the message appears once; it is skipped
		// while the activity is finishing.
		if (MyGlobalApp.needToShowReviewSucessAlert) {
			MyGlobalApp.needToShowReviewSucessAlert = false;
			if (!this.isFinishing()) {
				AlertDialog alert2 = new AlertDialog.Builder(this).create();
				alert2.setTitle("Review Success");
				alert2.setMessage(
						"Thank you for submitting your review! Once it is approved within 24--48 hours, it should be up on the profile page.");
				alert2.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				alert2.show();
			}
		}

		// Tracking is sent only when a domain is configured.
		if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent event = new LorbelixEvent("appview");
			event.setEventProperty("view", "ProfileActivity");
			event.setEventProperty("title", "Profile Activity");
			event.setEventProperty("domain", "listing-site.example");
			event.setEventProperty("version", "android");
			tracker.trackEvent(event);
		}
		  RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
		  DisplayMetrics final_dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(final_dm);
		  logoParams.height= (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
		  if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
			 if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
				 	Bitmap bm = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				    // The logo width keeps the bitmap aspect ratio at the fixed logo height in
				    // pixels. For example a 300x100 image, height 40 and density 2 give height 80
				    // and width 240.
				    logoParams.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
				 	mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				 } else {
				     // Remote logos load asynchronously, so their size is set again in the
				     // callback from the loaded bitmap's real dimensions.
				     Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into( new SimpleTarget<Bitmap>() {
				        @Override
				        public void onResourceReady(Bitmap bm, Transition<? super Bitmap> transition) {						    	
						   mSkickyLogoImageView.setImageBitmap(bm);
	  				       RelativeLayout.LayoutParams logoParams2 = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
						   logoParams2.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
						   logoParams2.height= (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
						   mSkickyLogoImageView.setLayoutParams(logoParams2);							
				        }
					});
				 }
			 
		 }  else {
			// Without a company image the default logo is chosen by the starting search location.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		    logoParams.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
		 	mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		 }
		  mSkickyLogoImageView.setLayoutParams(logoParams);
 			
		  if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
			  // Only the marker at the selected index keeps its info window open; all others are
			  // hidden.
			  for (int i =0; i < imprintIndexMarkerMap.size(); i++) {
				  Marker teMarker = imprintIndexMarkerMap.valueAt(i);
				  if (mSelectedImprintIndex == imprintIndexMarkerMap.keyAt(i))
					 teMarker.showInfoWindow();
				  else
				  	teMarker.hideInfoWindow();
			  }
		  }
		try {
			// add or remove the Admin drawer entry (preceded by a blank one) depending on the user's business
			ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> items = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
			if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {

				// Checking for "Admin" first keeps repeated resumes from appending the spacer and
				// entry again.
				if (!items.contains("Admin")) {
					items.add("");
					ids.add(0);							
					items.add("Admin");
					ids.add(R.drawable.slide_menu_admin);							
					// Both global arrays are replaced together so the drawer adapter never sees
					// labels and icons of different lengths.
					MyGlobalApp.mDrawerItems = items.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = ids.toArray(new Integer[0]);
				}

			} else {
				if (items.contains("Admin")) {
					// The Admin entry and its blank spacer are always appended as the last two
					// items, so removing the last two entries of both lists takes away exactly
					// that pair and keeps icons aligned with labels.
					items.remove(items.size()-1);
					ids.remove(ids.size()-1);
					items.remove(items.size()-1);
					ids.remove(ids.size()-1);
					MyGlobalApp.mDrawerItems = items.toArray( new String[ 0 ] );
					MyGlobalApp.mDrawerImageIcons = ids.toArray( new Integer[ 0 ] );
				}
			}

			Bundle bundle_x = new Bundle();
			bundle_x.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle_x.putString(FirebaseAnalytics.Param.ITEM_NAME, "ProfileActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle_x);
            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("ProfileActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is refreshed after the try block, so it runs even when the drawer rebuild or
		// analytics calls throw.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();	 
  }

  

	@Override
	public void onWindowFocusChanged(boolean isFocused)
	{
	    super.onWindowFocusChanged(isFocused);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity is forced to portrait, yet the background still follows the orientation
		// reported at this moment.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setBackgroundDrawableResource(R.drawable.intro_horiz);
	    }else{
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setBackgroundDrawableResource(R.drawable.intro);
	    }
	    super.onConfigurationChanged(newConfig);
	}

    @Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
	    	// These request codes take no action; only a successful 7890 result opens the review
	    	// screen.
	    	if (requestCode == 8901) {
	    		
	    	} else if (requestCode == 49374) {
	    		
	    	} else if (requestCode == 7890) {
	    		if (resultCode == RESULT_OK) {
	    			// Reviews open only when anonymous reviews are allowed or a user is logged in.
	    			if (MyGlobalApp.mAllowAnonymousReview || MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
						Bundle bundle2 = new Bundle();
						bundle2.putString("business_name", myImprint.getName());
						mFirebaseAnalytics.logEvent("ratings_views", bundle2);
	    				Intent myIntent = new Intent(ProfileActivity.this, WriteAReviewActivity.class);
		        		Bundle bundle = myImprint.toBundle();
		        		myIntent.putExtras(bundle);
		        		startActivity(myIntent);       
		        	}
	    		}
	       	}
    	}
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back always finishes this activity directly and reports the key as handled.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  finish();
	    	  return true;
	      }
	      return super.onKeyDown(keyCode, event);
	}

	/**
	 * The view's layout params must be margin params, otherwise the cast throws.
	 */
	private void setAllMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.leftMargin = dipsToPixels(dip);
		lparms.rightMargin = dipsToPixels(dip);
		lparms.topMargin = dipsToPixels(dip);
		lparms.bottomMargin = dipsToPixels(dip);
		// Changing margin fields alone does not relayout the view, so a layout pass is requested.
		l.requestLayout();// must call requestlayout					
	}

	private void setLeftRightMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.leftMargin = dipsToPixels(dip);
		lparms.rightMargin = dipsToPixels(dip);
		l.requestLayout();// must call requestlayout					
	}

	private void setBottomMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.bottomMargin = dipsToPixels(dip);
		l.requestLayout();// must call requestlayout					
	}

	private int dipsToPixels(int dips) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example 5dp at density 1.5 gives 7.5 + 0.5,
		// which becomes 8.
		return (int) (dips * scale + 0.5f);
	}
	/**
	 * Returns 0 when the platform has no status bar height resource.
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
	 * Any network that is missing, unavailable or not connected counts as offline.
	 */
	private boolean checkInternetConnection() {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		try {
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (NullPointerException npe) {
			return false;
		}
	}

	public void searchImprintCategoryList() {
		try {
			BitmapManager.INSTANCE.ShutDown();
			// Nothing is shown or fetched without a non-empty name, since the name drives both the
			// title and the request URL.
			if ((myImprint == null) || (myImprint.getName() == null) || (myImprint.getName().length() < 1))
				return;
			mImprintTitle.setText(myImprint.getName());
			if (myImprint.getDescription() == null || myImprint.getDescription().length() == 0) {
				imprintBusinessDescTextView.setVisibility(View.GONE);				
			} else {
				imprintBusinessDescTextView.setVisibility(View.VISIBLE);
				imprintBusinessDescTextView.setText(Html.fromHtml(myImprint.getDescription()));				
			}
	
			imprintHourInfoTextView = (TextView) findViewById(R.id.imprint_business_hour_info_Textview);
	
	 		String dailySpecial ="";
	 		String dailySpecialTitle = "";
	 		String happyHour = "";
	 		String happyHourTitle = "";
	 		String hoursInfo = "";
	 		String hoursInfoTitle = "";
	 		boolean hasDailySpecials = false;
	 		boolean hasHappyHour = false;
	 		boolean hasHoursInfo = false;
	 		
	 		ArrayList<String> profileListvalues = myImprint.getProfileList();
	 			if (profileListvalues != null && profileListvalues.size() > 0) {
	 				
	 				 for (int j = 0; j < profileListvalues.size(); j++) {
	 					 
	 					 String title_value = profileListvalues.get(j);
	 					 // Only the first colon splits title from value, so a value such as "Mon:
	 					 // 5-7pm" keeps its own colon for the bold reformat below.
	 					 int index = title_value.indexOf(":");
	 					 if (index >= 0) {
		 					 String title = title_value.substring(0, index).trim();
		 					 String value = title_value.substring(index+1).trim();
		 					 if (title.equalsIgnoreCase("daily specials")) {
		 						 // Dropping one trailing semicolon first stops the replace below
		 						 // from leaving an empty final line; for example "A;B;" becomes
		 						 // "A|B", not "A|B|".
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
		 						 String  st = value.replaceAll(";", "|");
		 						 if (st != null && st.length() > 0) {
			 						 // Several "daily specials" entries are joined with "|"; the
			 						 // title is kept from the first non-empty one only.
			 						 if (dailySpecial.length() > 0) {
			 							 dailySpecial += "|" + st;
			 						 } else {
			 							 dailySpecial = st;
			 							 dailySpecialTitle = title;
			 						 }
		 						 }
		 						 // This flag is set even when the value is empty, so the section
		 						 // can show with a title and no body.
		 						 hasDailySpecials = true;
		 						}
		 					else if (title.equalsIgnoreCase("happy hour")) {
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
	 							 String  st = value.replaceAll(";", "|");
	 							 if (st != null && st.length() > 0) {
			 						 if (happyHour.length() > 0) {
			 							 happyHour += "|" + st;			 							 
			 						 } else {
			 							 happyHour = st;
			 							 happyHourTitle = title;
			 						 }
	 							 }
		 						 hasHappyHour = true;		 						 
		 					 }
	 					 }
	 				 }
	 			}

	 			// Hours are gathered in a second pass and keep HTML line breaks directly, because
	 			// they go straight into one existing TextView rather than the reformat step.
	 			if (profileListvalues != null && profileListvalues.size() > 0) {
	 				 for (int j = 0; j < profileListvalues.size(); j++) {
	 					 String title_value = profileListvalues.get(j);
	 					 int index = title_value.indexOf(":");
	 					 if (index >= 0) {
	 						 String title = title_value.substring(0, index).trim();
	 						 String value = title_value.substring(index+1).trim();
	 						 // The match is case-sensitive on "Hours" or "hours" and also catches
	 						 // titles like "Happy Hours".
	 						 if (title.contains("Hours") || title.contains("hours")) {
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
	 						 
		 						 String  st_html = value.replaceAll(";", "<br>");

	 							 if (st_html != null && st_html.length() > 0) {
			 						 if (hoursInfo.length() > 0) {
			 							 hoursInfo += "<br>" + st_html;
			 						 } else {
										hoursInfo = st_html;
				 						hoursInfoTitle = title;
			 						 }
	 							 }
		 						 hasHoursInfo = true;
	 						 }
	 					 }
	 				 }
	 			}
	 			
	 			// Views from a previous call are cleared first so a repeated call never shows the
	 			// sections twice.
	 			mImprintBusinessDailySpecialsContainer.removeAllViews();
	 		  if ((!hasDailySpecials) && (!hasHappyHour))
	 			mImprintBusinessDailySpecialsContainer.setVisibility(View.GONE);
	 		else {
	 			mImprintBusinessDailySpecialsContainer.setVisibility(View.VISIBLE);
	 			if (hasDailySpecials) {
	 	 			TextView dailySpecialTitleTextView = new TextView(this);					
	 	 			dailySpecialTitleTextView.setText(dailySpecialTitle);
	 	 			dailySpecialTitleTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 	 			dailySpecialTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

	 				//DailySpecial reformat
	 				  String[] dailyspecialArray = dailySpecial.split("\\|");
	 				  for (int i = 0; i < dailyspecialArray.length; i ++) {
	 					  String ds = dailyspecialArray[i];
	 					  // Each line is split on every colon; the first part is bolded and all
	 					  // parts are rejoined with "|", which later becomes a line break. For
	 					  // example "Mon: Tacos" becomes "<b>Mon</b>| Tacos", shown as two lines.
	 					  String[] fn = ds.split(":");
	 					  if (fn.length > 1) {
	 						  fn[0] = "<b>" + fn[0].trim() + "</b>";
	 						  dailyspecialArray[i] = TextUtils.join("|", fn);
	 					  }
	 				  }
	 				  // Rejoining with "|" before the HTML replace keeps one separator for both
	 				  // the original items and the parts added above.
	 				  dailySpecial = TextUtils.join("|", dailyspecialArray);  				
	 		 		TextView dailySpecialTextView = new TextView(this);
	 		 		String dailySpecial_html = dailySpecial.replaceAll("\\|", "<br/>");
	 		 		dailySpecialTextView.setText(Html.fromHtml(dailySpecial_html));
	 		 		dailySpecialTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 		 		dailySpecialTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	 				mImprintBusinessDailySpecialsContainer.addView(dailySpecialTitleTextView);
	 				mImprintBusinessDailySpecialsContainer.addView(dailySpecialTextView);
	 				
	 			}
	 			
	 			if (hasHappyHour) {
	 	 			TextView h_happyHourTitleTextView = new TextView(this);
	 	 			h_happyHourTitleTextView.setText(happyHourTitle);
	 	 			// Extra top padding, 6dp scaled by density, separates the happy hour block
	 	 			// only when daily specials sit above it.
	 	 			if (hasDailySpecials) {
	 					DisplayMetrics dmetrics = new DisplayMetrics();
	 				
	 					// Obtaining the display value of the device
	     				getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
	 	 			    int padding = (int) (dmetrics.density * 6.0f);
	 	 			    h_happyHourTitleTextView.setPadding(0, padding, 0, 0);
	 	 			}
	 	 			h_happyHourTitleTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 	 			h_happyHourTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

	 				//HappyHour reformat
	 				  String[] happyHourArray = happyHour.split("\\|");
	 				  for (int i = 0; i < happyHourArray.length; i ++) {
	 					  String ds = happyHourArray[i];
	 					  String[] fn = ds.split(":");
	 					  if (fn.length > 1) {
	 						  fn[0] = "<b>" + fn[0].trim() + "</b>";
	 						  happyHourArray[i] = TextUtils.join("|", fn);
	 					  }
	 				  }
	 				  happyHour = TextUtils.join("|", happyHourArray);
	 				  
	 		 		TextView happyHourTextView = new TextView(this);
	 		 		String happyHour_html = happyHour.replaceAll("\\|", "<br/>");
	 		 		happyHourTextView.setText(Html.fromHtml(happyHour_html));
	 		 		happyHourTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 		 		happyHourTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	 				mImprintBusinessDailySpecialsContainer.addView(h_happyHourTitleTextView);
	 				mImprintBusinessDailySpecialsContainer.addView(happyHourTextView);
	 			}
	 		}

			if (hasHoursInfo) {
				mImprintBusinessHourtLayout.setVisibility(View.VISIBLE);
		 		imprintHourTitleTextView.setText(hoursInfoTitle);   
		 		imprintHourInfoTextView.setText(Html.fromHtml(hoursInfo));   
			} else {
				mImprintBusinessHourtLayout.setVisibility(View.GONE);
			}
	 		mProgressbar.setVisibility(View.VISIBLE);
			// A URL already set is reused; one is built from the name only when none exists.
			if (mDataRetrievedURL == null || mDataRetrievedURL.length() == 0) {
				mDataRetrievedURL = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
			}
			
			Log.e("Search profile UrL", mDataRetrievedURL);
			// The flag keeps a second call from starting another fetch thread; it is not reset
			// here, so the results callback decides when a new fetch may start.
			if(! isRetrievingData) {
				isRetrievingData = true;
					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								// The fetch and list building run off the main thread; the view
								// update is posted back through the handler because views may only
								// be touched on the main thread.
								getResponseCategoryListData(mDataRetrievedURL);
								mAccessoryList = createAccesoryList();
								mAppDataHandler.post(mImprintCategoryListFinishUpdateResults);
							} catch (Exception e) {
							}
						}
					};
					t.start();
				}
				else {
					mProgressbar.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				mProgressbar.setVisibility(View.INVISIBLE);			
			}
     	}

	public void getResponseCategoryListData(String categoryURLString) {
		int sectionId = 0;
		int categoryHeadId = 0;
		String categoryTxtHead = "";
		try {
			URL url = new URL(categoryURLString);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();	
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestMethod("GET");
			
			conn.connect();
			
			InputStream in = conn.getInputStream();
			String eventJsonStr = IP_Methods.convertStreamToString(in, MyGlobalApp.ENCODING_CHARSET);
		    JSONObject response = new JSONObject(eventJsonStr);
			if (response.has("sec")) {
		    	sectionId = response.getInt("sec");
		    }
		    if (response.has("head")) {
		    	categoryHeadId = response.getInt("head");
		    }
		    if (response.has("hname")) {
		    	categoryTxtHead = response.getString("hname");
		    }
		    
			// isNull is true both when "notfound" is absent and when it is JSON null, so a
			// response without that key takes this branch; any other value for "notfound" goes to
			// the no-result branch below.
			if (response.isNull("notfound")) {
				  int notFoundFlag = response.getInt("lct");
				  try {
					  // Events are queued only when a logger URL is configured. Any error while
					  // building them is swallowed.
					  if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
					       String deviceId = Settings.Secure.getString(this.getContentResolver(),
							        Settings.Secure.ANDROID_ID);
					       // Query Notfound Event
						   boolean needsaveQueryNotFoundEvent = true;
						   // When results exist and this is a follow-up page (page number above
						   // 0), the not-found event is skipped. That way paging through one
						   // imprint queues it at most once.
						   if(notFoundFlag>0 && this.loadingCategoryPageNumber>0) {
							   needsaveQueryNotFoundEvent = false; 
						   }
						   if(needsaveQueryNotFoundEvent) {
			       		       JSONObject eventClick = new JSONObject();
						       eventClick.put("eventType", 3);
							   // The event time is in whole seconds since the epoch, not
							   // milliseconds.
							   eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
							   eventClick.put("ipAddress", deviceId);	
							   eventClick.put("sectionID", sectionId);
							   eventClick.put("data1", myImprint.getName());
							   eventClick.put("data2", "");
							   // data3 is 1 when the server reported results (lct > 0) and 0
							   // otherwise.
							   eventClick.put("data3", (notFoundFlag>0?1:0));
							   eventClick.put("status", 0);
							   eventClick.put("view", 21);
							   eventClick.put("appid", MyGlobalApp.APP_ID);
							   eventClick.put("pubid", MyGlobalApp.PUB_ID);
							   MyGlobalApp.Log_Event_List.put(eventClick);
							   // Header
							   if(categoryHeadId>0) {
							        JSONObject eventHeader = new JSONObject();
							        eventHeader.put("eventType", 2);
								    eventHeader.put("eventTime", System.currentTimeMillis() / 1000);	
								    eventHeader.put("ipAddress", deviceId);	
								    eventHeader.put("sectionID", sectionId);
								    eventHeader.put("data1", categoryTxtHead!=null?categoryTxtHead:"");
								    eventHeader.put("data2", categoryHeadId);
								    eventHeader.put("data3", "");
								    eventHeader.put("status", 0);
								    eventHeader.put("view", 21);
								    eventHeader.put("appid", MyGlobalApp.APP_ID);
								    eventHeader.put("pubid", MyGlobalApp.PUB_ID);
								    MyGlobalApp.Log_Event_List.put(eventHeader);
							   }
						   }
					  }
				  } catch (Exception e) {
					  // Nothing Todo
				  }
		    
		    if ((notFoundFlag > 0)) {
		        // result found
		    	JSONArray jsonArray = response.getJSONArray("l");		

				// The publisher id from the response replaces the global value only when it is
				// present and not null.
				if (response.has("pubid") && !response.isNull("pubid"))
					MyGlobalApp.API_PUB_ID = response.getInt("pubid");
				
				// The category and ad lists are created only when the page has entries. The loop
				// below relies on them being non-null once a name matches.
				if (jsonArray != null && jsonArray.length() > 0) {
					if (myImprint.getCategoryList() == null) {
						myImprint.setCategoryList(new ArrayList<String>());
					}
					if (myImprint.getADImageList() == null) {
						myImprint.setADImageList(new ArrayList<String> ());
					}
				}
				int imprintCount = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					String name = "";
					name = jsonObj.getString("n"); // Name
					name = name.replaceAll("&nbsp;", " ").trim();
					// Only entries whose name, with &nbsp; turned into spaces and trimmed, equals
					// the imprint name (ignoring case) add data or count toward paging.
					if (name.equalsIgnoreCase(myImprint.getName())) {
						imprintCount += 1;
					} else {
						continue;
					}
					
					JSONArray headArray = null;
					String head = null;
					if (jsonObj.has("h")) {
						head = jsonObj.getString("h"); // Category
						head = head.replaceAll("&nbsp;", " ").trim();
					}
					if (jsonObj.has("ha")) {
						headArray = jsonObj.getJSONArray("ha"); // Category
					}
					
					JSONArray headerArray = null;
					if (jsonObj.has("heads")) {
						headerArray = jsonObj.getJSONArray("heads");
					}
					if (head != null) {
						boolean isSameHeader = false;
						// Categories are merged without duplicates, compared ignoring case. The
						// first spelling seen is the one kept.
						for (int k = 0; k < myImprint.getCategoryList().size(); k++) {
							String headValue = myImprint.getCategoryList().get(k);
							if (head.equalsIgnoreCase(headValue)) {
								isSameHeader = true;
								break;
							}
						}
						if (!isSameHeader)
							myImprint.getCategoryList().add(head);
					}
					
					if (headArray != null) { //headArray
						for (int k = 0; k < headArray.length(); k++) {
							String headerValue = headArray.getString(k);
							// Here &nbsp; is removed outright rather than replaced with a space,
							// so "Auto&nbsp;Repair" is stored as "AutoRepair".
							headerValue = headerValue.replaceAll("&nbsp;", "").trim();

							boolean isSameHeader = false;
							for (int m = 0; m < myImprint.getCategoryList().size(); m++) {
								if (headerValue.equalsIgnoreCase(myImprint.getCategoryList().get(m))) {
									isSameHeader = true;
									break;
								}
							}
							if (isSameHeader == false) {
								myImprint.getCategoryList().add(headerValue);
							}//End of isSameHeader for addItem to display list functionality.
						}
					}
					
					if (headerArray != null) {  //headerArray
						for (int k = 0; k < headerArray.length(); k++) {
							String headerValue = headerArray.getString(k);
							headerValue = headerValue.replaceAll("&nbsp;", "").trim();
							
							boolean isSameHeader = false;
							for (int m = 0; m < myImprint.getCategoryList().size(); m++) {								
								if (headerValue.equalsIgnoreCase(myImprint.getCategoryList().get(m))) {
									isSameHeader = true;
									break;
								}
							}
							if (isSameHeader == false) {
								myImprint.getCategoryList().add(headerValue);
							}//End of isSameHeader for addItem to display list functionality.
						}
					}
					//Add Images
					ArrayList<String> adImageArray = null;
					// A "ads" array takes precedence. The single "a"/"a2" fields are read only
					// when "ads" is absent.
					if (jsonObj.has("ads")) {
						JSONArray adArray = jsonObj.getJSONArray("ads");
						adImageArray = new ArrayList<String>();
						
						for (int k = 0; k < adArray.length(); k++) {
							
							String adImgName = adArray.getString(k);
							String adImgFullUrl = null;
							
							if (adImgName != null) {
								if ((adImgName.startsWith("http://") || adImgName
										.startsWith("https://"))) {
									adImgFullUrl = URLEncoder.encode(adImgName,
											MyGlobalApp.ENCODING_CHARSET)
											.replaceAll("\\+", "%20");
								} else {
									// Names without an http/https prefix are treated as files
									// under the image server's /sys/ path.
									adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
											MyGlobalApp.SearchImageServerURL,
											URLEncoder.encode(adImgName,
													MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+", "%20"));
								}
								adImageArray.add(adImgFullUrl);
							}

						}//End of for (int k = 0; k < adArray.length(); k++) {
					} else if (jsonObj.has("a")) {
						String adImgName = jsonObj.getString("a");
						String adImgFullUrl = null;
						if (adImgName != null) {
							adImageArray = new ArrayList<String>();
							
							if ((adImgName.startsWith("http://") || adImgName
									.startsWith("https://"))) {
								adImgFullUrl = URLEncoder.encode(adImgName,
										MyGlobalApp.ENCODING_CHARSET)
										.replaceAll("\\+", "%20");
							} else {
								adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
										MyGlobalApp.SearchImageServerURL,
										URLEncoder.encode(adImgName,
												MyGlobalApp.ENCODING_CHARSET)
												.replaceAll("\\+", "%20"));
							}
							adImageArray.add(adImgFullUrl);
						}

						if (jsonObj.has("a2")) {
							adImgName = jsonObj.getString("a2");
							adImgFullUrl = null;
					
							if (adImgName != null) {
								
								if(adImageArray == null) {
									adImageArray = new ArrayList<String>();
								}
								
								if ((adImgName.startsWith("http://") || adImgName
										.startsWith("https://"))) {
									adImgFullUrl = URLEncoder.encode(adImgName,
											MyGlobalApp.ENCODING_CHARSET)
											.replaceAll("\\+", "%20");
								} else {
									adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
											MyGlobalApp.SearchImageServerURL,
											URLEncoder.encode(adImgName,
													MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+", "%20"));
								}
								adImageArray.add(adImgFullUrl);
							}
						}
						
					}
					
					// Ad URLs are added only if not already present, compared ignoring case, so
					// repeated pages or entries do not duplicate images.
					if(adImageArray != null) {
						for(int k = 0; k < adImageArray.size(); k++) {
							String item = adImageArray.get(k);
							boolean isSameImage = false;
							for (int m = 0; m < myImprint.getADImageList().size(); m++) {
								String value = myImprint.getADImageList().get(m);
								if (item.equalsIgnoreCase(value)) {
									isSameImage = true;
									break;
								}
							}
							if (!isSameImage)
								myImprint.getADImageList().add(item);
						}
					}
					int profile = 0;
					if (jsonObj.has("e")) {
						profile = jsonObj.getInt("e"); // Profile Level
					}
					// The profile level is overwritten for every matching entry, so the last match
					// wins. It becomes 0 when that entry lacks "e".
					myImprint.setProfileLevel(profile);
					
					if (jsonObj.has("desc")) {
						String desc = jsonObj.getString("desc"); // Description
						desc = desc.replaceAll("&nbsp;", " ");
						// Newlines become <br>, so the description is meant to be shown as HTML.
						desc = desc.replaceAll("\n", "<br>");
						myImprint.setDescription(desc);
					}
					
					// This list is rebuilt for each entry, then merged into the imprint's list
					// without duplicates (ignoring case). It assumes getPageserverCouponList()
					// never returns null.
					ArrayList<String> couponUrls = new ArrayList<String>();
					if (jsonObj.has("cpns")) {
						JSONArray couponArray = jsonObj.getJSONArray("cpns");
						
						for (int k = 0; k < couponArray.length(); k++) {
							
							String couponImgName = couponArray.getString(k);
							String couponImgFullUrl = null;
							
							if (couponImgName != null) {
								if ((couponImgName.startsWith("http://") || couponImgName.startsWith("https://"))) {
									couponImgFullUrl = URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								} else {
									couponImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								}
								couponUrls.add(couponImgFullUrl);
							}	
						}
					} else if (jsonObj.has("cpn")) {
						String couponImgName = jsonObj.getString("cpn");
						String couponImgFullUrl = null;
						if (couponImgName != null) {
							if ((couponImgName.startsWith("http://") || couponImgName.startsWith("https://"))) {
								couponImgFullUrl = URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							} else {
								couponImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							}
							couponUrls.add(couponImgFullUrl);
						}
					}
					
					for (int k = 0; k < couponUrls.size(); k++) {
						String item = couponUrls.get(k);
						boolean isSameCoupon = false;
						for (int m = 0; m < myImprint.getPageserverCouponList().size(); m++) {
							String value = myImprint.getPageserverCouponList().get(m);
							if (item.equalsIgnoreCase(value)) {
								isSameCoupon = true;
								break;
							}
						}
						if (!isSameCoupon) {
							myImprint.getPageserverCouponList().add(item);
						}
					}
					
					// The flag is only ever set to true here, never cleared, so it stays true once
					// any page contributed a coupon.
					if ((myImprint.getPageserverCouponList() != null) && (myImprint.getPageserverCouponList().size() > 0)) {
						myImprint.setHasCoupon(true);
					}
					// Query Browse
					try {
						 if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
						       String deviceId = Settings.Secure.getString(this.getContentResolver(),
								        Settings.Secure.ANDROID_ID);
						       JSONObject eventClick = new JSONObject();
					           eventClick.put("eventType", 6);
						       eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
						       eventClick.put("ipAddress", deviceId);	
						       eventClick.put("sectionID", myImprint.getSectionID());
						       eventClick.put("data1", myImprint.getImprintID());
						       eventClick.put("data2", "");
						       eventClick.put("data3", "");
						       eventClick.put("status", 0);
						       eventClick.put("view", 21);
						       eventClick.put("appid", MyGlobalApp.APP_ID);
						       eventClick.put("pubid", MyGlobalApp.PUB_ID);
						       MyGlobalApp.Log_Event_List.put(eventClick);
						 }
					} catch (Exception ie) {								
					}
					// Query Browse end
				}
				
				// When every entry on this page matched the imprint name, more of its entries may
				// be on the next page, so the same URL is fetched again with the page number
				// raised. For example, "&p=0" becomes "&p=1". Steps after this block run only
				// once, on the first page that has a non-matching entry.
				if ((imprintCount > 0) && (imprintCount == jsonArray.length())) {
					
					// The URL is assumed to carry "&p=" followed by the current
					// loadingCategoryPageNumber. If it does not, replaceAll changes nothing and
					// the identical URL is requested again.
					String currentPageString = "&p=" + this.loadingCategoryPageNumber;
					// The counter is only increased here and is not reset in this method, so it
					// carries over between calls.
					this.loadingCategoryPageNumber += 1;
					
					String nextPageString = "&p=" + this.loadingCategoryPageNumber;
					
					String nextPageURLString = categoryURLString.replaceAll(currentPageString, nextPageString);
					
					getResponseCategoryListData(nextPageURLString);

					return;
				}
				
				// The recommended-results, deals and rating lookups run only after all pages of
				// matching entries have been merged.
				retrieveRecommendedResponseSearchResultData();
				
				modifyDealsForCurrentImrpint();
				
				// The rating is cleared first so that a skipped or failed lookup falls through to
				// the placeholder below.
				myImprintRate = null;
				if (MyGlobalApp.mShowRateReviews) {
					if (!myImprint.isHideReview()) {
						String fmtPhoneNumber = "";
						if (myImprint.getPhone() != null) {
							fmtPhoneNumber = myImprint.getPhone();
						}
						
						getImprintRateAndReview(myImprint.getName(), fmtPhoneNumber, myImprint.getImageLogo());
					}
				}
				
				// The placeholder uses a rating of -1.0 and a count of 0, which marks that no
				// rating is available.
				if (null == myImprintRate)
					myImprintRate = new ImprintRateAndReview(-1.0, 0, new ImprintRateElementList());
				
		    }
			} else { 
		    	// no result found
				
				
					try {
						if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
						       String deviceId = Settings.Secure.getString(this.getContentResolver(),
							        Settings.Secure.ANDROID_ID);
					           JSONObject eventClick = new JSONObject();
				               eventClick.put("eventType", 3);
					           eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
					           eventClick.put("ipAddress", deviceId);	
					           eventClick.put("sectionID", sectionId);
					           eventClick.put("data1", myImprint.getName());
					           eventClick.put("data2", "");
					           eventClick.put("data3", "");
					           eventClick.put("status", 0);
					           eventClick.put("view", 21);
					           eventClick.put("appid", MyGlobalApp.APP_ID);
					           eventClick.put("pubid", MyGlobalApp.PUB_ID);
					           MyGlobalApp.Log_Event_List.put(eventClick);
					           // Header
					           if(categoryHeadId>0) {
							        JSONObject eventHeader = new JSONObject();
							        eventHeader.put("eventType", 2);
								    eventHeader.put("eventTime", System.currentTimeMillis() / 1000);	
								    eventHeader.put("ipAddress", deviceId);	
								    eventHeader.put("sectionID", sectionId);
								    eventHeader.put("data1", categoryTxtHead!=null?categoryTxtHead:"");
								    eventHeader.put("data2", categoryHeadId);
								    eventHeader.put("data3", "");
								    eventHeader.put("status", 0);
								    eventHeader.put("view", 21);
								    eventHeader.put("appid", MyGlobalApp.APP_ID);
								    eventHeader.put("pubid", MyGlobalApp.PUB_ID);
								    MyGlobalApp.Log_Event_List.put(eventHeader);
					           }
						       // persist all events
				               MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
						}
					} catch (Exception ie) {								
					}
				
		    }

		} catch (Exception e) {
			// Any network or parse failure ends the method here. Whatever was merged into
			// myImprint before the failure stays in place.
			e.printStackTrace();
		}	
	}

	/**
	 * Fetches the deal ads that match the current imprint's name near the home location and
	 * rebuilds myImprintCoupons from them. It runs network I/O on the calling thread. Every
	 * failure is only logged, so the list may be left empty or partly filled.
	 */
	public void modifyDealsForCurrentImrpint()
	{
		try
		{
			myImprintCoupons.clear();
			myImprintCoupons = new ArrayList< ImprintADDeal>();

			String myImprintName = myImprint.getName();
			// The encoder turns spaces into '+', which is rewritten to "%20", so "Joe Pizza" is
			// sent as "Joe%20Pizza".
			myImprintName = URLEncoder.encode(myImprintName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
			String userID = "";
			// The user id parameter is added only for a logged-in user, meaning an id greater than
			// zero.
			if(MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
			{
				userID = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			// Coordinates are stored as integer millionths of a degree and are divided by 1E6
			// here. Locale.US keeps the decimal separator a dot whatever the device language, so
			// 43651070 becomes "&lat=43.651070".
			String urlParmaters = String.format(Locale.US, "&lat=%f&lng=%f", (double)(MyGlobalApp.mDefaultHomeLocationLatitudeE6)/1E6, (double)(MyGlobalApp.mDefaultHomeLocationLongitudeE6)/1E6);
			String requestHttp = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&key=%s%s&name=%s%s&n=100000", "https://apiv2.directory.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mDealSearchKey, urlParmaters, myImprintName, userID);
			URL url = new URL(requestHttp);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setRequestMethod("GET");
			connection.connect();

			String responseBody = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
			JSONObject responseObj = new JSONObject(responseBody);
			String status = responseObj.getString("status");
			// Any status other than "success" returns here, which leaves the coupon list empty and
			// the hasCoupon flag unchanged.
			if(!status.equalsIgnoreCase("success"))
			{
				return;
			}
			JSONArray jsonArray = responseObj.getJSONArray("ads");
			if(jsonArray != null && jsonArray.length() > 0)
			{
				int distanceIndex = 0;
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject adObj = jsonArray.getJSONObject(i);
					int id = 0;
					if(adObj.has("id"))
					{
						id = adObj.getInt("id");
					}
					int headingID = 0;
					if(adObj.has("headingid"))
					{
						headingID = adObj.getInt("headingid");
					}
					int bookID = 0;
					if(adObj.has("bookid"))
					{
						bookID = adObj.getInt("bookid");
					}
					String name = null;
					if(adObj.has("name"))
					{
						name = adObj.getString("name");
						name = name.replaceAll("&nbsp;","").trim();
					}
					String heading = null;
					if(adObj.has("heading"))
					{
						heading = adObj.getString("heading");
						heading = heading.replaceAll("&nbsp;","").trim();
					}
					String phone = null;
					if(adObj.has("phone"))
					{
						phone = adObj.getString("phone");
					}
					String headline = null;
					if(adObj.has("headline"))
					{
						headline = adObj.getString("headline");
					}
					String copyText = null;
					if(adObj.has("copytext"))
					{
						copyText = adObj.getString("copytext");
					}
					String startDate = null;
					if(adObj.has("startdate"))
					{
						startDate = adObj.getString("startdate");
					}
					String endDate = null;
					if(adObj.has("enddate"))
					{
						endDate = adObj.getString("enddate");
					}
					// "adid", "adtype" and "lastmodified" are read without a has() check. If one
					// is missing, an exception ends the whole parse, and the ads read so far stay
					// in the list.
					int adID = adObj.getInt("adid");
					int adTypeID = -1;
					if(adObj.has("adtypeid"))
					{
						adTypeID = adObj.getInt("adtypeid");
					}
					String adType = adObj.getString("adtype");
					boolean hasQR = false;
					if(adObj.has("hasqr"))
					{
						hasQR = (adObj.getInt("hasqr") > 0);
					}
					boolean sponsored = false;
					if(adObj.has("sponsored"))
					{
						sponsored = (adObj.getInt("sponsored") > 0);
					}
					String searchCities = null;
					if(adObj.has("searchcities"))
					{
						searchCities = adObj.getString("searchcities");
					}
					// When "searchcities" is missing or empty, the "book" value is used in its
					// place, and "NONE" there means no cities.
					if((searchCities == null || searchCities.length() == 0) && adObj.has("book"))
					{
						searchCities = adObj.getString("book");
						if(searchCities != null && searchCities.equalsIgnoreCase("NONE"))
						{
							searchCities = null;
						}
					}
					String lastModified = adObj.getString("lastmodified");
					// A distance of -1 marks an ad whose distance was not sent. The location index
					// below needs a distance of zero or more.
					double distance = -1.0f;
					if(adObj.has("distance"))
					{
						distance = adObj.getDouble("distance");
					}
					String address = null;
					if(adObj.has("address"))
					{
						address = adObj.getString("address");
					}
					String city = null;
					if(adObj.has("city"))
					{
						city = adObj.getString("city");
					}
					String state = null;
					if(adObj.has("state"))
					{
						state = adObj.getString("state");
					}
					// The city is joined with the state by a space when both are present. With no
					// city, the state alone is used, and that may be null.
					if(city != null && city.length() != 0)
					{
						if(state != null && state.length() > 0)
						{
							city = String.format("%s %s", city, state);
						}
					}
					else
					{
						city = state;
					}
					// NaN marks a missing coordinate. Such ads get no "lat,lng" string and no
					// location index.
					double latitude = Double.NaN;
					if(adObj.has("lat"))
					{
						latitude = adObj.getDouble("lat");
					}
					double longitude = Double.NaN;
					if(adObj.has("lng"))
					{
						longitude = adObj.getDouble("lng");
					}
					String lat_long = null;
					// position among the ads that have a location, -1 for the others
					int locationIndex = -1;
					if(distance >= 0 && !Double.isNaN(latitude) && !Double.isNaN(longitude))
					{
						// Locale.US keeps the dot as the decimal separator in the "lat,lng"
						// string.
						lat_long = String.format(Locale.US, "%f,%f", latitude, longitude);
						locationIndex = distanceIndex;
						distanceIndex++;
					}
					boolean loginRequired = false;
					if(adObj.has("loginrequired"))
					{
						loginRequired = (adObj.getInt("loginrequired") > 0);
					}
					int featureLevel = 1;
					if(adObj.has("level"))
					{
						featureLevel = adObj.getInt("level");
					}
					int adLevel = 0;
					if(adObj.has("level"))
					{
						adLevel = adObj.getInt("level");
					}
					String imageHref = null;
					if(adObj.has("imagehref"))
					{
						imageHref = adObj.getString("imagehref");
						// Relative image paths are put under the API host. Absolute URLs on the
						// listed old hosts are moved to that host, and any other absolute URL is
						// kept as it is.
						if(!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
						{
							imageHref = String.format("https://apiv2.directory.example/%s", imageHref);
						}
						else
						{
							imageHref = imageHref.replace("http://www.oldsite.example", "https://apiv2.directory.example").replace("https://www.oldsite.example", "https://apiv2.directory.example").replace("http://oldsite.example", "https://apiv2.directory.example");
						}
					}
					int width = -1;
					if(adObj.has("width"))
					{
						width = adObj.getInt("width");
					}
					int height = -1;
					if(adObj.has("height"))
					{
						height = adObj.getInt("height");
					}
					String action = null;
					if(adObj.has("action"))
					{
						action = adObj.getString("action");
					}
					String adUrl = null;
					if(adObj.has("url"))
					{
						adUrl = adObj.getString("url");
					}
					ImprintADDeal imprintACAdDeal = new ImprintADDeal(name, heading, phone, address, city, lat_long, adID, adTypeID, headline, copyText, startDate, endDate, width, height, imageHref, adType, hasQR, searchCities, lastModified, sponsored, distance, featureLevel, loginRequired, adLevel, id, headingID, bookID, latitude, longitude, locationIndex, action, adUrl);
					myImprintCoupons.add(imprintACAdDeal);
				}
				// The flag is only ever set to true here. It is never cleared when no deals come
				// back.
				if(myImprintCoupons.size() > 0)
				{
					myImprint.setHasCoupon(true);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Fetches reviews matched by name, and by phone when one is given, then builds myImprintRate
	 * from the imprint's stored average and count together with the parsed list. Any failure
	 * before that last step leaves myImprintRate as it was.
	 */
	private void getImprintRateAndReview(String name, String phone, String city)
	{
		try
		{
			String http_url = null;
			if(phone == null)
			{
				// Everything but ASCII letters and digits is stripped, so "Joe's Café" is sent as
				// "JoesCaf" and no URL encoding is needed.
				http_url = String.format(Locale.US, "%sreviews.php?pubid=%d&appid=%d&name=%s", "https://api.directory.example/wyldreviews/", MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, name.replaceAll("[^a-zA-Z0-9]",""));
			}
			else
			{
				http_url = String.format(Locale.US, "%sreviews.php?pubid=%d&appid=%d&name=%s&phone=%s", "https://api.directory.example/wyldreviews/", MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, name.replaceAll("[^a-zA-Z0-9]",""), phone.replaceAll("[^a-zA-Z0-9]",""));
			}

			URL url = new URL(http_url);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setRequestMethod("GET");
			connection.connect();

			String result = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat output_simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss a");
			// The response must be a bare JSON array. An object here throws, and myImprintRate is
			// not set.
			JSONArray jsonArray = new JSONArray(result);
			int totalCounts = jsonArray.length();
			ImprintRateElementList rateList = new ImprintRateElementList();
			if(totalCounts > 0)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject tempObj = jsonArray.getJSONObject(i);
					double rating = -1.0f;
					if(tempObj.has("rating"))
					{
						rating = tempObj.getDouble("rating");
					}
					String review = null;
					if(tempObj.has("review"))
					{
						review = tempObj.getString("review");
						if(review != null && review.length() > 0)
						{
							review = review.replaceAll("<[Bb][Rr]>|<[Bb][Rr] >|<[Bb][Rr] />|<[Bb][Rr]/>","\n").replaceAll("&nbsp;"," ").trim();
						}
					}
					String date = null;
					if(tempObj.has("date"))
					{
						date = tempObj.getString("date");
						// Only strings exactly as long as the input pattern (19 characters) are
						// reformatted. Any other length, or a parse failure, leaves the server's
						// text unchanged.
						if(date != null && date.length() == "yyyy-MM-dd HH:mm:ss".length())
						{
							try
							{
								Date tdt = simpleDateFormat.parse(date);
								date = output_simpleDateFormat.format(tdt);
								// The output pattern gives, for example, "Mar 05, 2021 14:30:00
								// PM", and the app helper then adds the day suffix to it.
								date = MyGlobalApp.addSuffixForDay(date);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					String reviewerCity = null;
					if(tempObj.has("city"))
					{
						reviewerCity = tempObj.getString("city");
					}
					String address = null;
					if(tempObj.has("subject"))
					{
						address = tempObj.getString("subject");
					}
					String submit_name = null;
					if(tempObj.has("name"))
					{
						submit_name = tempObj.getString("name");
					}
					String businessName = null;
					if(tempObj.has("businessname"))
					{
						businessName = tempObj.getString("businessname");
						// An empty business name or phone falls back to the one used in the query.
						// A missing key, though, leaves the value null.
						if(businessName == null || businessName.length() == 0)
						{
							businessName = name;
						}
					}
					String businessPhone = null;
					if(tempObj.has("businessphone"))
					{
						businessPhone = tempObj.getString("businessphone");
						if(businessPhone == null || businessPhone.length() == 0)
						{
							businessPhone = phone;
						}
					}
					int id = 0;
					if(tempObj.has("reviewid"))
					{
						id = tempObj.getInt("reviewid");
					}
					int stateID = 0;
					if(tempObj.has("stateid"))
					{
						stateID = tempObj.getInt("stateid");
					}
					boolean isApproved = false;
					if(tempObj.has("approved"))
					{
						isApproved = (tempObj.getInt("approved") > 0);
					}
					String facebookUserID = null;
					if(tempObj.has("facebookuserid"))
					{
						facebookUserID = tempObj.getString("facebookuserid");
					}
					String googleUserID = null;
					if(tempObj.has("googleuserid"))
					{
						googleUserID = tempObj.getString("googleuserid");
					}
					String twitterUserID = null;
					if(tempObj.has("twitteruserid"))
					{
						twitterUserID = tempObj.getString("twitteruserid");
					}
					String responseTimestamp = null;
					if(tempObj.has("responsetimestamp"))
					{
						responseTimestamp = tempObj.getString("responsetimestamp");
						if(responseTimestamp != null && responseTimestamp.length() == "yyyy-MM-dd HH:mm:ss".length())
						{
							try
							{
								Date tdt = simpleDateFormat.parse(responseTimestamp);
								responseTimestamp = output_simpleDateFormat.format(tdt);
								responseTimestamp = MyGlobalApp.addSuffixForDay(responseTimestamp);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					String response = null;
					if(tempObj.has("response"))
					{
						response = tempObj.getString("response");
					}
					String responseEmail = null;
					if(tempObj.has("responseemail"))
					{
						responseEmail = tempObj.getString("responseemail");
					}
					boolean isAdvertiser = false;
					if(tempObj.has("isadvertiser"))
					{
						isAdvertiser = (tempObj.getInt("isadvertiser") > 0);
					}
					boolean topReviewer = false;
					if(tempObj.has("topreview"))
					{
						topReviewer = (tempObj.getInt("topreview") > 0);
					}
					boolean promoted = false;
					if(tempObj.has("promoted"))
					{
						promoted = (tempObj.getInt("promoted") > 0);
					}
					int thumbs_up = 0;
					if(tempObj.has("thumbsup"))
					{
						thumbs_up = tempObj.getInt("thumbsup");
					}
					int thumbs_down = 0;
					if(tempObj.has("thumbsdown"))
					{
						thumbs_down = tempObj.getInt("thumbsdown");
					}

					// The city passed here is the query's city, not the reviewer's city.
					ImprintRateElement imprintACRateAndReview = new ImprintRateElement(review, rating, date, submit_name, address, reviewerCity, businessName, businessPhone, city, id, stateID, isApproved, facebookUserID, googleUserID, twitterUserID, responseTimestamp, response, responseEmail, isAdvertiser, topReviewer, promoted, thumbs_up, thumbs_down);
					rateList.add(imprintACRateAndReview);
				}
			}
			// The average and count come from the imprint itself, not from the reviews fetched
			// above.
			myImprintRate = new ImprintRateAndReview(myImprint.getAverageRating(), myImprint.getRateReviewCount(), rateList);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the profile option entries in a fixed order: coupon, website, email, ad images, menu,
	 * video, decals. Image groups with more than one image become one HTML page.
	 */
	private ArrayList<ImprintAccessory> createAccesoryList()
	{
		ArrayList<ImprintAccessory> accessoryList = new ArrayList< ImprintAccessory>();
		boolean hasCoupon = myImprint.hasCoupon();
		if(hasCoupon == true)
		{
			ArrayList<String> couponList = myImprint.getPageserverCouponList();
			if(couponList != null && couponList.size() > 0)
			{
				if(couponList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(couponList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Coupon), couponList.get(0), width, "profile_coupon", "profile_option_bg", couponList.get(0));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < couponList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(couponList.get(i));
						// For stacked images, the widest image sets the entry width, since each
						// image fills the full width.
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", couponList.get(i));

						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\"/></div>", imageTag, couponList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Coupon), couponList.get(0), totalWidth, "profile_coupon", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25;\">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		boolean isWebsite = myImprint.isWebsite();
		if(isWebsite == true)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Online", myImprint.getWebSiteUrl(), 0, "profile_web", "profile_option_bg", myImprint.getWebSiteUrl());
			accessoryList.add(imprintAC);
		}
		String email = myImprint.getEmailAddress();
		// An email entry is added for any non-null address, even an empty one.
		if(email != null)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Email", "Send now!", 0, "profile_mail", "profile_option_bg", myImprint.getEmailAddress());
			accessoryList.add(imprintAC);
		}
		ArrayList<String> adImageList = myImprint.getADImageList();
		if(adImageList != null)
		{
			adImageList = myImprint.getADImageList();
			if(adImageList != null && adImageList.size() > 0)
			{
				if(adImageList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(adImageList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Advertisement), adImageList.get(0), width, "profile_ad", "profile_option_bg", adImageList.get(0));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < adImageList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(adImageList.get(i));
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0; width:100%%25;\" /></div>", adImageList.get(i));
						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0; width:100%%25;\"/></div>", imageTag, adImageList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Advertisement), adImageList.get(0), totalWidth, "profile_ad", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		ArrayList<String> restMenuList = myImprint.getMenuList();
		if(restMenuList != null)
		{
			restMenuList = myImprint.getMenuList();
			if(restMenuList != null && restMenuList.size() > 0)
			{
				if(restMenuList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(restMenuList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), width, "profile_menu", "profile_option_bg", restMenuList.get(0));
					accessoryList.add(imprintAC);
				}
				else if(restMenuList.size() == 2)
				{
					// Two menu images are laid side by side in a table, so their widths are added.
					// For example, images 300 and 250 wide give 550.
					int totalWidth = 0;
					String image1Tag = restMenuList.get(0);
					String image2Tag = restMenuList.get(1);
					int width = ImprintAccessory.getBitmapImageWidth(image1Tag);
					totalWidth += width;
					width = ImprintAccessory.getBitmapImageWidth(image2Tag);
					totalWidth += width;
					String imageTag = String.format(Locale.getDefault(), "<table style=\"margin-bottom:10px;\"><tr><td><img src=\"%s\" style=\"border:0;width:100%%25;  \" /></td><td><img src=\"%s\" style=\"border:0;width:100%%25;\"/></td></tr></table>", image1Tag, image2Tag);
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), totalWidth, "profile_menu", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25; \">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < restMenuList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(restMenuList.get(i));
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", restMenuList.get(i));
						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\"/></div>", imageTag, restMenuList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), totalWidth, "profile_menu", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25; \">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		String videoUrl = myImprint.getVideoUrl();
		if(videoUrl != null)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Video", "Play now!", 0, "profile_video", "profile_option_bg", myImprint.getVideoUrl());
			accessoryList.add(imprintAC);
		}
		// The decals entry reuses the menu icon.
		if(myImprint.getMMPDecals() != null && myImprint.getMMPDecals().length() > 0)
		{
			String imageUrl = myImprint.getMMPDecals();
			int width = ImprintAccessory.getBitmapImageWidth(imageUrl);
			String imageTag = String.format("<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", myImprint.getMMPDecals());
			ImprintAccessory imprintAC = new ImprintAccessory("Decals", "Decals", width, "profile_menu", "profile_option_bg", String.format("<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25; \">%s</body></html>", imageTag));
			accessoryList.add(imprintAC);
		}
		return accessoryList;
	}

    /**
     * Rebuilds the whole profile screen from myImprint and the current element list, so it can be
     * called again and replaces what it built before. myImprint and its name must be non-null
     * before the call, and the view fields must already be bound. The progress bar is shown at the
     * start and hidden only at the very end of the method.
     */
    protected void initImprintDetail() {
        // With no rating loaded yet, a placeholder rating of -1.0 with zero reviews and an empty
        // list is used, so the reviews fragment added further down always gets an object.
        if(myImprintRate==null){
            myImprintRate = new ImprintRateAndReview(-1.0, 0, new ImprintRateElementList());
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth=displaymetrics.widthPixels;
        int posterHeight=0;
        // The shorter screen side is used as the width, so landscape gets the same image width as
        // portrait.
        if(displaymetrics.widthPixels>displaymetrics.heightPixels){
            screenWidth=displaymetrics.heightPixels;
        }
        // 10dp is taken off each side. For example, 1080x1920 at density 3 gives 1080 - 60 = 1020
        // px as the image width.
        screenWidth=(int) (screenWidth-displaymetrics.density*20);
        int maxadImageWidth=(int)(screenWidth);
        // posterHeight is never changed, so the top ad image is always requested with a height of
        // 0.
        int maxheight=(int)(posterHeight);

        mProgressbar.setVisibility(View.VISIBLE);

        String title=myImprint.getName();
        float NameWidth=mImprintTitle.getPaint().measureText(title,0, title.length());
        ViewGroup.LayoutParams tv_nameLayoutPatams = mImprintTitle.getLayoutParams();
        if(myImprint.is_verified()){
            mImprintVerifiedImage.setVisibility(View.VISIBLE);
            // 58dp of the full screen width is kept free for the verified badge. At 720 px and
            // density 2, a name wider than 604 px is capped at 604 px; a narrower name wraps its
            // content.
            if(NameWidth>displaymetrics.widthPixels-58*displaymetrics.density){
                tv_nameLayoutPatams.width=(int) (displaymetrics.widthPixels-58*displaymetrics.density);
            }else{
                tv_nameLayoutPatams.width=LayoutParams.WRAP_CONTENT;
            }
            // The badge opens the verification page only for this one package name; in other
            // builds the badge is shown but does nothing when clicked.
            if(getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")){
                mImprintVerifiedImage.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online","Verified Listings",0,"profile_web","profile_option_bg","http://listings.example/sys/images/1016/verified.htm");
                            Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                            Bundle b = myImprintAccessoryParam.toBundle();
                            b.putStringArrayList("WebFileURLList", null);
                            i.putExtras(b);
                            startActivity(i);

                            Bundle bundle = new Bundle();
                            bundle.putString("business_name", myImprint.getName());
                            bundle.putString("url", "http://listings.example/sys/images/1016/verified.htm");
                            mFirebaseAnalytics.logEvent("web_clicks", bundle);

                            try{
                                int sectionID=0;
                                int imprintID=0;
                                String android_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                if(myImprint!=null){
                                    sectionID=myImprint.getSectionID();
                                    imprintID=myImprint.getImprintID();
                                }
                                // Every click is logged one of two ways. If the logger URL is set,
                                // a JSON event is queued on the global list and the list is
                                // flushed. If not, the event goes to the search server instead.
                                // eventTime is in Unix seconds.
                                if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                    JSONObject jsonObject=new JSONObject();
                                    jsonObject.put("eventType",7);
                                    jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                    // The key is named ipAddress, but the value is the device's
                                    // ANDROID_ID.
                                    jsonObject.put("ipAddress",android_id);
                                    jsonObject.put("sectionID",sectionID);
                                    jsonObject.put("data1", imprintID);
                                    jsonObject.put("data2", 16);
                                    jsonObject.put("data3", "http://listings.example/sys/images/1016/verified.htm");
                                    jsonObject.put("status",0);
                                    jsonObject.put("view",21);
                                    jsonObject.put("appid",MyGlobalApp.APP_ID);
                                    jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                    MyGlobalApp.Log_Event_List.put(jsonObject);
                                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                }else{
                                    // Any exception in logging is swallowed on purpose so that
                                    // tracking can never cancel the click that was already
                                    // handled.
                                    LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "16", Integer.toString(myImprint.getImprintID()),"http://listings.example/sys/images/1016/verified.htm");
                                }
                            }catch (Exception e) {

                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        }else{
            tv_nameLayoutPatams.width=LayoutParams.WRAP_CONTENT;
            mImprintVerifiedImage.setVisibility(View.GONE);
        }
        mImprintTitle.setLayoutParams(tv_nameLayoutPatams);

        String slogan=myImprint.getSlogan();
        if(slogan!=null&&slogan.length()>0){
            mImprintSlogan.setVisibility(View.VISIBLE);
            mImprintSlogan.setText(Html.fromHtml(slogan));
        }else{
            mImprintSlogan.setVisibility(View.GONE);
        }


        // Both icon rows are cleared first so that repeat calls do not add the icons twice.
        mImprintAccessoryLayout.removeAllViews();
        mImprintAccessoryLayout2.removeAllViews();
        int picCount=0;
        // For this package the whole icon row is skipped, the favorites icon included. That
        // package shows favorites on its own action bar further down.
        if(!getPackageName().equalsIgnoreCase("com.surfyellow.www")){
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double PicPadding=metrics.density*6;

            ArrayList<String> ImprintMenuImageURLList=myImprint.getMenuList();
            if(ImprintMenuImageURLList!=null&&ImprintMenuImageURLList.size()>0) {
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_menu_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory();
                        // If no entry has a matching title, the loop leaves the last entry of
                        // mAccessoryList selected. If the list is empty, the new empty
                        // ImprintAccessory is used.
                        for (int i = 0; i < mAccessoryList.size(); i++) {
                            myImprintAccessoryParam = (ImprintAccessory) mAccessoryList.get(i);
                            if (myImprintAccessoryParam.getTitle().equalsIgnoreCase(getApplicationContext().getString(com.calletec.android.R.string.Menu))) {
                                break;
                            }
                        }
                        mImprintAccessory = myImprintAccessoryParam;

                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = mImprintAccessory.toBundle();
                        // The whole menu list is passed on, so the viewer can page through every
                        // menu image and not just one.
                        b.putStringArrayList("WebFileURLList", myImprint.getMenuList());
                        i.putExtras(b);
                        startActivity(i);

                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                        try{
                            int sectionID=0;
                            int imprintID=0;
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(myImprint!=null){
                                sectionID=myImprint.getSectionID();
                                imprintID=myImprint.getImprintID();
                            }
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",sectionID);
                                jsonObject.put("data1", imprintID);
                                jsonObject.put("data2", 157);
                                jsonObject.put("data3", "Menu List");
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "157", Integer.toString(myImprint.getImprintID()),"Menu List");
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            String videoURL = myImprint.getVideoUrl();
            if (videoURL != null && videoURL.length() > 0) {
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_video_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("business_name", myImprint.getName());
                            bundle.putString("url", myImprint.getVideoUrl());
                            mFirebaseAnalytics.logEvent("video_clicks", bundle);

                            if(myImprint.isYouTube()){
                                // videoURL is captured here, while the analytics event above reads
                                // the URL again from myImprint.
                                startVideo(videoURL);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(videoURL), "video/*");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try{
                            int sectionID=0;
                            int imprintID=0;
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(myImprint!=null){
                                sectionID=myImprint.getSectionID();
                                imprintID=myImprint.getImprintID();
                            }
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",sectionID);
                                jsonObject.put("data1", imprintID);
                                jsonObject.put("data2", 21);
                                jsonObject.put("data3", videoURL);
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "21", Integer.toString(myImprint.getImprintID()),videoURL);
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int) PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            if(myImprint.getFacebookURL()!=null&&myImprint.getFacebookURL().length()>0){
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_facebook_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        bundle.putString("url", myImprint.getFacebookURL());
                        mFirebaseAnalytics.logEvent("web_clicks", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("business_name", myImprint.getName());
                        bundle2.putString("social_network", "Facebook");
                        mFirebaseAnalytics.logEvent("social_clicks", bundle2);

                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online",myImprint.getName(),0,"profile_web","profile_option_bg",myImprint.getFacebookURL());
                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = myImprintAccessoryParam.toBundle();
                        b.putStringArrayList("WebFileURLList", null);
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            int sectionID=0;
                            int imprintID=0;
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(myImprint!=null){
                                sectionID=myImprint.getSectionID();
                                imprintID=myImprint.getImprintID();
                            }
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",sectionID);
                                jsonObject.put("data1", imprintID);
                                jsonObject.put("data2", 140);
                                jsonObject.put("data3", myImprint.getFacebookURL());
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "140", Integer.toString(myImprint.getImprintID()),myImprint.getFacebookURL());
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            if(myImprint.getTwitterURL()!=null&&myImprint.getTwitterURL().length()>0){
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_twitter_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        bundle.putString("url", myImprint.getTwitterURL());
                        mFirebaseAnalytics.logEvent("web_clicks", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("business_name", myImprint.getName());
                        bundle2.putString("social_network", "Twitter");
                        mFirebaseAnalytics.logEvent("social_clicks", bundle2);

                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online",myImprint.getName(),0,"profile_web","profile_option_bg",myImprint.getTwitterURL());
                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = myImprintAccessoryParam.toBundle();
                        b.putStringArrayList("WebFileURLList", null);
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",myImprint.getSectionID());
                                jsonObject.put("data1", myImprint.getImprintID());
                                jsonObject.put("data2", 141);
                                jsonObject.put("data3", myImprint.getTwitterURL());
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "141", Integer.toString(myImprint.getImprintID()),myImprint.getTwitterURL());
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            if(myImprint.getLinkedURL()!=null&&myImprint.getLinkedURL().length()>0){
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_linkedin_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        bundle.putString("url", myImprint.getLinkedURL());
                        mFirebaseAnalytics.logEvent("web_clicks", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("business_name", myImprint.getName());
                        bundle2.putString("social_network", "LinkedIn");
                        mFirebaseAnalytics.logEvent("social_clicks", bundle2);

                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online",myImprint.getName(),0,"profile_web","profile_option_bg",myImprint.getLinkedURL());
                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = myImprintAccessoryParam.toBundle();
                        b.putStringArrayList("WebFileURLList", null);
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",myImprint.getSectionID());
                                jsonObject.put("data1", myImprint.getImprintID());
                                jsonObject.put("data2", 142);
                                jsonObject.put("data3", myImprint.getLinkedURL());
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "142", Integer.toString(myImprint.getImprintID()),myImprint.getLinkedURL());
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            if(myImprint.getInstagramURL()!=null&&myImprint.getInstagramURL().length()>0){
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_instagram_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        bundle.putString("url", myImprint.getInstagramURL());
                        mFirebaseAnalytics.logEvent("web_clicks", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("business_name", myImprint.getName());
                        bundle2.putString("social_network", "Instagram");
                        mFirebaseAnalytics.logEvent("social_clicks", bundle2);

                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online",myImprint.getName(),0,"profile_web","profile_option_bg",myImprint.getInstagramURL());
                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = myImprintAccessoryParam.toBundle();
                        b.putStringArrayList("WebFileURLList", null);
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",7);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",myImprint.getSectionID());
                                jsonObject.put("data1", myImprint.getImprintID());
                                jsonObject.put("data2", 145);
                                jsonObject.put("data3", myImprint.getInstagramURL());
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "145", Integer.toString(myImprint.getImprintID()),myImprint.getInstagramURL());
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            // The Advertisement icon uses the menu drawable when the start location matches one
            // named value; the click behaviour does not change.
            ArrayList<String> ImprintADImageURLList=myImprint.getADImageList();
            if(ImprintADImageURLList!=null&&ImprintADImageURLList.size()>0) {
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                if(MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")){
                    imgView.setImageResource(com.calletec.android.R.drawable.profile_menu_icon);
                } else {
                    imgView.setImageResource(com.calletec.android.R.drawable.profile_ad_icon);
                }
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory();
                        for (int i = 0; i < mAccessoryList.size(); i++) {
                            myImprintAccessoryParam = (ImprintAccessory) mAccessoryList.get(i);
                            if (myImprintAccessoryParam.getTitle().equalsIgnoreCase(getApplicationContext().getString(com.calletec.android.R.string.Advertisement))) {
                                break;
                            }
                        }
                        mImprintAccessory = myImprintAccessoryParam;
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = mImprintAccessory.toBundle();
                        b.putStringArrayList("WebFileURLList", myImprint.getADImageList());
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                // Ad and coupon clicks queue two events: a type 5 impression
                                // followed by a type 7 click. The fallback path below logs only
                                // the type 7 click.
                                jsonObject.put("eventType",5);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",myImprint.getSectionID());
                                jsonObject.put("data1", myImprint.getImprintID());
                                jsonObject.put("data2", 0);
                                jsonObject.put("data3", "");
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);

                                JSONObject jsonObject2=new JSONObject();
                                jsonObject2.put("eventType",7);
                                jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject2.put("ipAddress",android_id);
                                jsonObject2.put("sectionID",myImprint.getSectionID());
                                jsonObject2.put("data1", myImprint.getImprintID());
                                jsonObject2.put("data2", 161);
                                jsonObject2.put("data3", "AD List");
                                jsonObject2.put("status",0);
                                jsonObject2.put("view",21);
                                jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject2);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "161", Integer.toString(myImprint.getImprintID()),"AD List");
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            ArrayList<String> ImprintCouponImageURLList=myImprint.getPageserverCouponList();
            if(ImprintCouponImageURLList!=null&&ImprintCouponImageURLList.size()>0) {
                LinearLayout.LayoutParams param;
                ImageView imgView = new ImageView(this);
                imgView.setImageResource(com.calletec.android.R.drawable.profile_coupon_icon);
                imgView.setBackgroundResource(0);
                imgView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory();
                        for (int i = 0; i < mAccessoryList.size(); i++) {
                            myImprintAccessoryParam = (ImprintAccessory) mAccessoryList.get(i);
                            if (myImprintAccessoryParam.getTitle().equalsIgnoreCase(getApplicationContext().getString(com.calletec.android.R.string.Coupon))) {
                                break;
                            }
                        }
                        mImprintAccessory = myImprintAccessoryParam;
                        Bundle bundle = new Bundle();
                        bundle.putString("business_name", myImprint.getName());
                        mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                        Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                        Bundle b = mImprintAccessory.toBundle();
                        b.putStringArrayList("WebFileURLList", myImprint.getPageserverCouponList());
                        i.putExtras(b);
                        startActivity(i);
                        try{
                            String android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("eventType",5);
                                jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject.put("ipAddress",android_id);
                                jsonObject.put("sectionID",myImprint.getSectionID());
                                jsonObject.put("data1", myImprint.getImprintID());
                                jsonObject.put("data2", 0);
                                jsonObject.put("data3", "");
                                jsonObject.put("status",0);
                                jsonObject.put("view",21);
                                jsonObject.put("appid",MyGlobalApp.APP_ID);
                                jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject);

                                JSONObject jsonObject2=new JSONObject();
                                jsonObject2.put("eventType",7);
                                jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                jsonObject2.put("ipAddress",android_id);
                                jsonObject2.put("sectionID",myImprint.getSectionID());
                                jsonObject2.put("data1", myImprint.getImprintID());
                                jsonObject2.put("data2", 167);
                                jsonObject2.put("data3", "Coupon List");
                                jsonObject2.put("status",0);
                                jsonObject2.put("view",21);
                                jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(jsonObject2);
                                MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                            }else{
                                LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "167", Integer.toString(myImprint.getImprintID()),"Coupon List");
                            }
                        }catch (Exception e) {

                        }
                    }
                });
                param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.setMargins((int)PicPadding, 0, 0, 0);
                mImprintAccessoryLayout.addView(imgView, param);
                picCount++;
            }

            // More than six icons: the favorites icon goes to the second row
            LinearLayout putAccessoryContainerLayout=mImprintAccessoryLayout;
            // picCount counts only the optional icons added above. With seven or more of them, the
            // second row is shown and takes the favorites icon.
            if(picCount>6){
                mImprintAccessoryLayout2.setVisibility(View.VISIBLE);
                putAccessoryContainerLayout=mImprintAccessoryLayout2;
            }else{
                mImprintAccessoryLayout2.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams param;
            ImageView imgView = new ImageView(this);
            imgView.setImageResource(com.calletec.android.R.drawable.profile_favorites_icon);
            imgView.setBackgroundResource(0);
            imgView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    saveImprintFavorite();
                }
            });
            param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.setMargins((int)PicPadding, 0, 0, 0);
            // The favorites icon is always added last, after all the optional icons.
            putAccessoryContainerLayout.addView(imgView, param);
        }


        // The ad container is cleared only here. Ads, coupons and menu images below are all
        // appended to it in that order.
        mImprintADContainer.removeAllViews();
        LayoutParams params = mImprintADImage.getLayoutParams();
        // The header ad image is collapsed to 0x0 by default. It becomes visible only if its
        // bitmap load below is started without an exception, and params is applied again further
        // down.
        params.width = 0;
        params.height = 0;

        ArrayList<String> ImprintADImageURLList=myImprint.getADImageList();
        if(ImprintADImageURLList!=null&&ImprintADImageURLList.size()>0){
            mImprintADContainer.setOrientation(LinearLayout.VERTICAL);
            int start=0;
            // When this flag is set, the first ad goes into the fixed header image and the list
            // loop starts at index 1, so that ad is not shown twice.
            if(MyGlobalApp.mShowFirstADOnTopOfProfileText){
                final String adImageURL=ImprintADImageURLList.get(0);
                Log.e("Image URl",adImageURL);
                start=1;
                if(adImageURL!=null&&adImageURL.length()>0){
                    // String.format turns "%%25" into the literal text "%25". The HTML sent on
                    // therefore reads "width:100%25".
                    String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/></div>";
                    padImageString=String.format(Locale.getDefault(),padImageString, adImageURL, getApplicationContext().getString(com.calletec.android.R.string.Advertisement));

                    final String noHTMLAdImageURL=String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>",padImageString);
                    mImprintADImage.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            ImprintAccessory myImprintAccessoryParam=new ImprintAccessory(getApplicationContext().getString(com.calletec.android.R.string.Advertisement),adImageURL,0,"profile_ad","profile_option_bg",noHTMLAdImageURL);
                            ArrayList<String> imageURLList=new ArrayList<String>();
                            imageURLList.add(adImageURL);

                            Bundle bundle = new Bundle();
                            bundle.putString("business_name", myImprint.getName());
                            mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                            Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                            Bundle b = myImprintAccessoryParam.toBundle();
                            b.putStringArrayList("WebFileURLList", imageURLList);
                            i.putExtras(b);
                            startActivity(i);
                            try{
                                String android_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                    JSONObject jsonObject=new JSONObject();
                                    jsonObject.put("eventType",5);
                                    jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                    jsonObject.put("ipAddress",android_id);
                                    jsonObject.put("sectionID",myImprint.getSectionID());
                                    jsonObject.put("data1", myImprint.getImprintID());
                                    jsonObject.put("data2", 0);
                                    jsonObject.put("data3", "");
                                    jsonObject.put("status",0);
                                    jsonObject.put("view",21);
                                    jsonObject.put("appid",MyGlobalApp.APP_ID);
                                    jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                    MyGlobalApp.Log_Event_List.put(jsonObject);

                                    JSONObject jsonObject2=new JSONObject();
                                    jsonObject2.put("eventType",7);
                                    jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                    jsonObject2.put("ipAddress",android_id);
                                    jsonObject2.put("sectionID",myImprint.getSectionID());
                                    jsonObject2.put("data1", myImprint.getImprintID());
                                    jsonObject2.put("data2", 161);
                                    jsonObject2.put("data3", adImageURL);
                                    jsonObject2.put("status",0);
                                    jsonObject2.put("view",21);
                                    jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                    jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                    MyGlobalApp.Log_Event_List.put(jsonObject2);
                                    MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                }else{
                                    LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "161", Integer.toString(myImprint.getImprintID()),adImageURL);
                                }
                            }catch (Exception e) {

                            }
                        }
                    });
                    try{

                        // Width and height are set only after loadBitmap returns without throwing.
                        // On an OutOfMemoryError the image stays at 0x0.
                        BitmapManager.INSTANCE.loadBitmap(adImageURL, mImprintADImage, maxadImageWidth,maxheight, true, null);
                        params.width=maxadImageWidth;
                        params.height=LayoutParams.WRAP_CONTENT;
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }
            // This gives 5dp of bottom padding between stacked images, for example 15 px at
            // density 3.
            int padding = (int) (5 * displaymetrics.density);
            for (int i=start;i<ImprintADImageURLList.size();i++) {
                final String imageURL=ImprintADImageURLList.get(i);
                if(imageURL!=null&&imageURL.length()>0){
                   try{
                       ImageView adImage=new ImageView(this);
                       // A max height of 0 is passed, together with adjustViewBounds below, so
                       // each image scales to the width and keeps its aspect ratio.
                       BitmapManager.INSTANCE.loadBitmap(imageURL, adImage, maxadImageWidth,0, true, null);
                       adImage.setBackgroundResource(android.R.color.transparent);
                       adImage.setPadding(0, 0, 0, padding);
                       adImage.setAdjustViewBounds(true);
                       String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/></div>";
                       padImageString=String.format(Locale.getDefault(),padImageString, imageURL,getApplicationContext().getString(com.calletec.android.R.string.Advertisement));

                       final String noHTMLAdImageURL=String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>",padImageString);
                       adImage.setOnClickListener(new android.view.View.OnClickListener() {
                          public void onClick(View v) {
                             ImprintAccessory myImprintAccessoryParam=new ImprintAccessory(getApplicationContext().getString(com.calletec.android.R.string.Advertisement),imageURL,0,"profile_ad","profile_option_bg",noHTMLAdImageURL);
                             ArrayList<String> imageURLList=new ArrayList<String>();
                             imageURLList.add(imageURL);

                             Bundle bundle = new Bundle();
                             bundle.putString("business_name", myImprint.getName());
                             mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                             Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                             Bundle b = myImprintAccessoryParam.toBundle();
                             b.putStringArrayList("WebFileURLList", imageURLList);
                             i.putExtras(b);
                             startActivity(i);
                             try{
                                 String android_id = Settings.Secure.getString(getContentResolver(),
                                         Settings.Secure.ANDROID_ID);
                                 if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                     JSONObject jsonObject=new JSONObject();
                                     jsonObject.put("eventType",5);
                                     jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                     jsonObject.put("ipAddress",android_id);
                                     jsonObject.put("sectionID",myImprint.getSectionID());
                                     jsonObject.put("data1", myImprint.getImprintID());
                                     jsonObject.put("data2", 0);
                                     jsonObject.put("data3", "");
                                     jsonObject.put("status",0);
                                     jsonObject.put("view",21);
                                     jsonObject.put("appid",MyGlobalApp.APP_ID);
                                     jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                     MyGlobalApp.Log_Event_List.put(jsonObject);

                                     JSONObject jsonObject2=new JSONObject();
                                     jsonObject2.put("eventType",7);
                                     jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                     jsonObject2.put("ipAddress",android_id);
                                     jsonObject2.put("sectionID",myImprint.getSectionID());
                                     jsonObject2.put("data1", myImprint.getImprintID());
                                     jsonObject2.put("data2", 161);
                                     jsonObject2.put("data3", imageURL);
                                     jsonObject2.put("status",0);
                                     jsonObject2.put("view",21);
                                     jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                     jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                     MyGlobalApp.Log_Event_List.put(jsonObject2);
                                     MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                 }else{
                                     LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "161", Integer.toString(myImprint.getImprintID()),imageURL);
                                 }
                             }catch (Exception e) {

                             }
                         }
                      });
                       mImprintADContainer.addView(adImage);
                    }catch(Exception e){
                       e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                       System.gc();
                    }
                }
            }
        }
        // Applied after the ad block in both cases, so the header image is either sized for the
        // loaded ad or collapsed.
        mImprintADImage.setLayoutParams(params);

        ArrayList<String> ImprintCouponImageURLList=myImprint.getPageserverCouponList();
        if(ImprintCouponImageURLList!=null&&ImprintCouponImageURLList.size()>0){
            mImprintADContainer.setOrientation(LinearLayout.VERTICAL);

            for (int i=0;i<ImprintCouponImageURLList.size();i++) {
                final String imageURL=ImprintCouponImageURLList.get(i);
                if(imageURL!=null&&imageURL.length()>0){
                    try{
                        ImageView adImage=new ImageView(this);
                        BitmapManager.INSTANCE.loadBitmap(imageURL, adImage, maxadImageWidth,0, true, null);
                        adImage.setBackgroundResource(android.R.color.transparent);
                        int padding = (int) (5 * displaymetrics.density);
                        adImage.setPadding(0, 0, 0, padding);
                        adImage.setAdjustViewBounds(true);
                        String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/></div>";
                        padImageString=String.format(Locale.getDefault(),padImageString, imageURL,getApplicationContext().getString(com.calletec.android.R.string.Coupon));

                        final String noHTMLAdImageURL=String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>",padImageString);
                        adImage.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                ImprintAccessory myImprintAccessoryParam=new ImprintAccessory(getApplicationContext().getString(com.calletec.android.R.string.Coupon),imageURL,0,"profile_ad","profile_option_bg",noHTMLAdImageURL);
                                ArrayList<String> imageURLList=new ArrayList<String>();
                                imageURLList.add(imageURL);


                                Bundle bundle = new Bundle();
                                bundle.putString("business_name", myImprint.getName());
                                mFirebaseAnalytics.logEvent("ad_clicks", bundle);

                                Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle b = myImprintAccessoryParam.toBundle();
                                b.putStringArrayList("WebFileURLList", imageURLList);
                                i.putExtras(b);
                                startActivity(i);
                                try{
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("eventType",5);
                                        jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject.put("ipAddress",android_id);
                                        jsonObject.put("sectionID",myImprint.getSectionID());
                                        jsonObject.put("data1", myImprint.getImprintID());
                                        jsonObject.put("data2", 0);
                                        jsonObject.put("data3", "");
                                        jsonObject.put("status",0);
                                        jsonObject.put("view",21);
                                        jsonObject.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject);

                                        JSONObject jsonObject2=new JSONObject();
                                        jsonObject2.put("eventType",7);
                                        jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject2.put("ipAddress",android_id);
                                        jsonObject2.put("sectionID",myImprint.getSectionID());
                                        jsonObject2.put("data1", myImprint.getImprintID());
                                        jsonObject2.put("data2", 167);
                                        jsonObject2.put("data3", imageURL);
                                        jsonObject2.put("status",0);
                                        jsonObject2.put("view",21);
                                        jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject2);
                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                    }else{
                                        LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "167", Integer.toString(myImprint.getImprintID()),imageURL);
                                    }
                                }catch (Exception e) {

                                }
                            }
                        });
                        mImprintADContainer.addView(adImage);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }
        }

        ArrayList<String> ImprintMenuImageURLList=myImprint.getMenuList();
        if(ImprintMenuImageURLList!=null&&ImprintMenuImageURLList.size()>0){
            mImprintADContainer.setOrientation(LinearLayout.VERTICAL);
            for (int i=0;i<ImprintMenuImageURLList.size();i++) {
                final String imageURL=ImprintMenuImageURLList.get(i);
                if(imageURL!=null&&imageURL.length()>0){
                    try{
                        ImageView adImage=new ImageView(this);
                        BitmapManager.INSTANCE.loadBitmap(imageURL, adImage, maxadImageWidth,0, true, null);
                        adImage.setBackgroundResource(android.R.color.transparent);
                        int padding = (int) (5 * displaymetrics.density);
                        adImage.setPadding(0, 0, 0, padding);
                        adImage.setAdjustViewBounds(true);
                        String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/></div>";
                        padImageString=String.format(Locale.getDefault(),padImageString, imageURL, getApplicationContext().getString(com.calletec.android.R.string.Menu));

                        final String noHTMLAdImageURL=String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>",padImageString);
                        adImage.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                ImprintAccessory myImprintAccessoryParam=new ImprintAccessory(getApplicationContext().getString(com.calletec.android.R.string.Menu),imageURL,0,"profile_ad","profile_option_bg",noHTMLAdImageURL);
                                ArrayList<String> imageURLList=new ArrayList<String>();
                                imageURLList.add(imageURL);

                                Bundle bundle = new Bundle();
                                bundle.putString("business_name", myImprint.getName());
                                // Menu image clicks are reported as gallery_clicks, not ad_clicks.
                                mFirebaseAnalytics.logEvent("gallery_clicks", bundle);

                                Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle b = myImprintAccessoryParam.toBundle();
                                b.putStringArrayList("WebFileURLList", imageURLList);
                                i.putExtras(b);
                                startActivity(i);
                                try{
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("eventType",5);
                                        jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject.put("ipAddress",android_id);
                                        jsonObject.put("sectionID",myImprint.getSectionID());
                                        jsonObject.put("data1", myImprint.getImprintID());
                                        jsonObject.put("data2", 0);
                                        jsonObject.put("data3", "");
                                        jsonObject.put("status",0);
                                        jsonObject.put("view",21);
                                        jsonObject.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject);

                                        JSONObject jsonObject2=new JSONObject();
                                        jsonObject2.put("eventType",7);
                                        jsonObject2.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject2.put("ipAddress",android_id);
                                        jsonObject2.put("sectionID",myImprint.getSectionID());
                                        jsonObject2.put("data1", myImprint.getImprintID());
                                        jsonObject2.put("data2", 157);
                                        jsonObject2.put("data3", imageURL);
                                        jsonObject2.put("status",0);
                                        jsonObject2.put("view",21);
                                        jsonObject2.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject2.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject2);
                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                    }else{
                                        LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "157", Integer.toString(myImprint.getImprintID()),imageURL);
                                    }
                                }catch (Exception e) {

                                }
                            }
                        });
                        mImprintADContainer.addView(adImage);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }
        }


        mImprintPhotoContainer.setVisibility(View.GONE);
        String package_name= getPackageName();
        if(package_name.equalsIgnoreCase("com.surfyellow.www")){
            // The profile level is clamped to 0..4 because it indexes address_text_colors, which
            // must hold at least five colours.
            int level=myImprint.getProfileLevel();
            if(level < 0) {
                level = 0;
            }
            if(level > 4){
                level = 4;
            }
            mImprintPhotoContainer.setVisibility(View.VISIBLE);
            mImprintPhotoContainer.removeAllViews();
            final ImprintBannerList flyerImageList=myImprint.getFlyerImageList();
            final ImprintBannerList pdbImageList=myImprint.getPdfImageList();
            int padding = (int) (5 * displaymetrics.density);
            // The shared heading is added once if either the PDF list or the flyer list has
            // entries.
            if((pdbImageList!=null&&pdbImageList.size()>0)||(flyerImageList!=null&&flyerImageList.size()>0)){
                TextView type_text_view=new TextView(this);
                type_text_view.setText("Menus | Flyers | Brochures");
                type_text_view.setPadding(padding, 0, 0, padding);
                type_text_view.setTextAppearance(this, com.calletec.android.R.style.BoldText12Appearance);
                type_text_view.setTextColor(address_text_colors[level]);
                mImprintPhotoContainer.addView(type_text_view);
            }
            if(pdbImageList!=null&&pdbImageList.size()>0) {
                for (int i = 0; i < pdbImageList.size(); i++) {
                    final ImprintBanner banner=pdbImageList.get(i);
                    String imageURL=banner.getImageUrl();
                    // The extension after the last dot is replaced with ".pdf". For example
                    // ".../menu.jpg" becomes ".../menu.pdf". With no dot at all the whole URL is
                    // kept and ".pdf" is appended. The last dot anywhere in the string is used,
                    // including one in the host.
                    int end=imageURL.lastIndexOf(".");
                    if(end< 0) {
                        end=imageURL.length();
                    }
                    // The PDF address is passed as a raw query value and is not URL-encoded.
                    final String pdfFileURL = String.format(Locale.getDefault(),"http://docs.google.com/gview?embedded=true&url=%s.pdf",imageURL.substring(0,end));
                    try{
                        ImageView imgView=new ImageView(this);
                        BitmapManager.INSTANCE.loadBitmap(imageURL, imgView, maxadImageWidth,0, true, null);
                        imgView.setBackgroundResource(android.R.color.transparent);
                        imgView.setPadding(0, 0, 0, padding);
                        imgView.setContentDescription(banner.getName());
                        imgView.setAdjustViewBounds(true);
                        // The activity's touch handler is attached to every gallery image, in
                        // addition to the click listener.
                        imgView.setOnTouchListener(this);
                        imgView.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                String fURL=pdfFileURL;
                                ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("PDF",pdfFileURL,0,"profile_menu","profile_option_bg",pdfFileURL);
                                ArrayList<String> imageURLList=new ArrayList<String>();
                                imageURLList.add(pdfFileURL);


                                Bundle bundle = new Bundle();
                                bundle.putString("business_name", myImprint.getName());
                                mFirebaseAnalytics.logEvent("gallery_clicks", bundle);

                                Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle b = myImprintAccessoryParam.toBundle();
                                b.putStringArrayList("WebFileURLList", imageURLList);
                                i.putExtras(b);
                                startActivity(i);
                                try{
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("eventType",7);
                                        jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject.put("ipAddress",android_id);
                                        jsonObject.put("sectionID",myImprint.getSectionID());
                                        jsonObject.put("data1", myImprint.getImprintID());
                                        jsonObject.put("data2", 16);
                                        jsonObject.put("data3", pdfFileURL);
                                        jsonObject.put("status",0);
                                        jsonObject.put("view",21);
                                        jsonObject.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject);
                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                    }else{
                                        LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "16", Integer.toString(myImprint.getImprintID()),pdfFileURL);
                                    }
                                }catch (Exception e) {

                                }
                            }
                        });
                        mImprintPhotoContainer.addView(imgView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }

            if(flyerImageList!=null&&flyerImageList.size()>0) {
                for (int i = 0; i < flyerImageList.size(); i++) {
                    final ImprintBanner banner=flyerImageList.get(i);
                    final String imageURL=banner.getImageUrl();
                    try{
                        ImageView imgView=new ImageView(this);
                        BitmapManager.INSTANCE.loadBitmap(imageURL, imgView, maxadImageWidth,0, true, null);
                        imgView.setBackgroundResource(android.R.color.transparent);
                        imgView.setPadding(0, 0, 0, padding);
                        imgView.setContentDescription(banner.getName());
                        imgView.setAdjustViewBounds(true);
                        imgView.setOnTouchListener(this);
                        String name=banner.getName();
                        // A null name becomes an empty string so String.format does not write the
                        // text "null" into the caption and alt text.
                        if(name==null||name.length()==0){
                            name="";
                        }
                        String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/><div style=\"Padding:10px;\">%s</div></div>";
                        // The name is formatted in twice, once as alt text and once as the caption
                        // under the image.
                        final String phtoImageString=String.format(Locale.getDefault(),padImageString, imageURL, name, name);
                        imgView.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Menus | Flyers | Brochures",imageURL,0,"profile_menu","profile_option_bg",String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25; \">%s</body></html>",phtoImageString));
                                ArrayList<String> imageURLList=new ArrayList<String>();
                                imageURLList.add(imageURL);


                                Bundle bundle = new Bundle();
                                bundle.putString("business_name", myImprint.getName());
                                mFirebaseAnalytics.logEvent("gallery_clicks", bundle);

                                Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle b = myImprintAccessoryParam.toBundle();
                                b.putStringArrayList("WebFileURLList", imageURLList);
                                i.putExtras(b);
                                startActivity(i);
                                try{
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("eventType",7);
                                        jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject.put("ipAddress",android_id);
                                        jsonObject.put("sectionID",myImprint.getSectionID());
                                        jsonObject.put("data1", myImprint.getImprintID());
                                        jsonObject.put("data2", 13);
                                        jsonObject.put("data3", imageURL);
                                        jsonObject.put("status",0);
                                        jsonObject.put("view",21);
                                        jsonObject.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject);
                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                    }else{
                                        LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "13", Integer.toString(myImprint.getImprintID()),imageURL);
                                    }
                                }catch (Exception e) {

                                }
                            }
                        });
                        mImprintPhotoContainer.addView(imgView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }

            final ImprintBannerList photoImageList=myImprint.getPhotoImageList();
            if(photoImageList!=null&&photoImageList.size()>0){
                TextView type_text_view=new TextView(this);
                type_text_view.setText("Photos");
                type_text_view.setPadding(padding, 0, 0, padding);
                type_text_view.setTextAppearance(this, com.calletec.android.R.style.BoldText12Appearance);
                type_text_view.setTextColor(address_text_colors[level]);
                mImprintPhotoContainer.addView(type_text_view);
                for (int i = 0; i < photoImageList.size(); i++) {
                    final ImprintBanner banner=photoImageList.get(i);
                    final String imageURL=banner.getImageUrl();
                    try{
                        ImageView imgView=new ImageView(this);
                        BitmapManager.INSTANCE.loadBitmap(imageURL, imgView, maxadImageWidth,0, true, null);
                        imgView.setBackgroundResource(android.R.color.transparent);
                        imgView.setPadding(0, 0, 0, padding);
                        imgView.setContentDescription(banner.getName());
                        imgView.setAdjustViewBounds(true);
                        imgView.setOnTouchListener(this);
                        String name=banner.getName();
                        if(name==null||name.length()==0){
                            name="";
                        }
                        String padImageString="<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/><div style=\"Padding:10px;\">%s</div></div>";
                        final String phtoImageString=String.format(Locale.getDefault(),padImageString, imageURL, name, name);
                        imgView.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Photo",imageURL,0,"profile_menu","profile_option_bg",String.format(Locale.getDefault(),"<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>",phtoImageString));
                                ArrayList<String> imageURLList=new ArrayList<String>();
                                imageURLList.add(imageURL);


                                Bundle bundle = new Bundle();
                                bundle.putString("business_name", myImprint.getName());
                                mFirebaseAnalytics.logEvent("gallery_clicks", bundle);

                                Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle b = myImprintAccessoryParam.toBundle();
                                b.putStringArrayList("WebFileURLList", imageURLList);
                                i.putExtras(b);
                                startActivity(i);
                                try{
                                    String android_id = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("eventType",7);
                                        jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                                        jsonObject.put("ipAddress",android_id);
                                        jsonObject.put("sectionID",myImprint.getSectionID());
                                        jsonObject.put("data1", myImprint.getImprintID());
                                        jsonObject.put("data2", 13);
                                        jsonObject.put("data3", imageURL);
                                        jsonObject.put("status",0);
                                        jsonObject.put("view",21);
                                        jsonObject.put("appid",MyGlobalApp.APP_ID);
                                        jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                                        MyGlobalApp.Log_Event_List.put(jsonObject);
                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                                    }else{
                                        LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "13", Integer.toString(myImprint.getImprintID()),imageURL);
                                    }
                                }catch (Exception e) {

                                }
                            }
                        });
                        mImprintPhotoContainer.addView(imgView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }catch(OutOfMemoryError oOm){
                        System.gc();
                    }
                }
            }
        }

        String email_addr=myImprint.getEmailAddress();
        if(email_addr!=null&&email_addr.length()>0){
            imprintEmailImageView.setVisibility(View.VISIBLE);
            imprintEmailImageView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("business_name", myImprint.getName());
                    bundle.putString("address", myImprint.getEmailAddress());
                    mFirebaseAnalytics.logEvent("email_clicks", bundle);

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{myImprint.getEmailAddress()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(com.calletec.android.R.string.emailDefaultSubject));
                    // For one package the email body has fixed text. Every other build uses the
                    // publisher name resource.
                    if(getPackageName().equalsIgnoreCase("com.essentialgay.www"))
                        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\nSent from mobilelistings.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at reviewsite.example");
                    else
                        intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\n\n\nSent from %s Mobile App",getApplicationContext().getString(com.calletec.android.R.string.app_pub_name)));
                    // The chooser below lets the user pick the mail app; only the recipient,
                    // subject and body are filled in.
                    intent.setType("text/html");
                    startActivity(Intent.createChooser(intent, getApplicationContext().getString(com.calletec.android.R.string.emailSend)));
                    try{
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("eventType",7);
                            jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                            jsonObject.put("ipAddress",android_id);
                            jsonObject.put("sectionID",myImprint.getSectionID());
                            jsonObject.put("data1", myImprint.getImprintID());
                            jsonObject.put("data2", 15);
                            jsonObject.put("data3", myImprint.getEmailAddress());
                            jsonObject.put("status",0);
                            jsonObject.put("view",21);
                            jsonObject.put("appid",MyGlobalApp.APP_ID);
                            jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                            MyGlobalApp.Log_Event_List.put(jsonObject);
                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                        }else{
                            LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "15", Integer.toString(myImprint.getImprintID()),myImprint.getEmailAddress());
                        }
                    }catch (Exception e) {

                    }
                }
            });
        }else{
            imprintEmailImageView.setVisibility(View.GONE);
        }

        String web_link=myImprint.getWebSiteUrl();
        if(web_link!=null&&web_link.length()> 0){
            imprintWebsiteImageView.setVisibility(View.VISIBLE);
            imprintWebsiteImageView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // The site URL is used both as the title and as the page to load.
                    ImprintAccessory myImprintAccessoryParam=new ImprintAccessory("Online",myImprint.getWebSiteUrl(),0,"profile_web","profile_option_bg",myImprint.getWebSiteUrl());
                    Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
                    Bundle b = myImprintAccessoryParam.toBundle();

                    Bundle bundle = new Bundle();
                    bundle.putString("business_name", myImprint.getName());
                    bundle.putString("url", myImprint.getWebSiteUrl());
                    mFirebaseAnalytics.logEvent("web_clicks", bundle);

                    b.putStringArrayList("WebFileURLList", null);
                    i.putExtras(b);
                    startActivity(i);
                    try{
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if(MyGlobalApp.LOGGER_API_URL!=null&&MyGlobalApp.LOGGER_API_URL.length()>0){
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("eventType",7);
                            jsonObject.put("eventTime",System.currentTimeMillis()/1000);
                            jsonObject.put("ipAddress",android_id);
                            jsonObject.put("sectionID",myImprint.getSectionID());
                            jsonObject.put("data1", myImprint.getImprintID());
                            jsonObject.put("data2", 16);
                            jsonObject.put("data3", myImprint.getWebSiteUrl());
                            jsonObject.put("status", 0);
                            jsonObject.put("view",21);
                            jsonObject.put("appid",MyGlobalApp.APP_ID);
                            jsonObject.put("pubid",MyGlobalApp.PUB_ID);
                            MyGlobalApp.Log_Event_List.put(jsonObject);
                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,ProfileActivity.this);
                        }else{
                            LogEvent.log(MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID,myImprint.getSectionID(), 7, "16", Integer.toString(myImprint.getImprintID()),myImprint.getWebSiteUrl());
                        }
                    }catch (Exception e) {

                    }
                }
            });
        }else{
            imprintWebsiteImageView.setVisibility(View.GONE);
        }

        LayoutParams mlParams = mMultipleLocationLayout.getLayoutParams();
        final String moreTitleMessage;
        // For this package the "more locations" bar is always collapsed to zero height. Its
        // element list is built separately further down.
        if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
            mlParams.height=0;
        }else{
            // The toggle bar appears only when there is more than one element.
            if(currentImprintElementList!=null&&currentImprintElementList.size()>1){
                mlParams.height=LayoutParams.WRAP_CONTENT;
                int locationCount=0;
                for(int i=0;i<currentImprintElementList.size();i++){
                    ImprintElement element=currentImprintElementList.get(i);
                    // An element counts as a location if it has a street, a city/state/zip line,
                    // or a geo location index of 0 or more.
                    if((element.getStreet()!=null&&element.getStreet().length()>0)||(element.getCityStateZip()!=null&&element.getCityStateZip().length()>0)||(element.getGeoLocationIndex()>-1)){
                        locationCount++;
                    }
                }
                // With two or more real locations the label reads "Multiple Locations (n)".
                // Otherwise it reads "More Details (n)". n is always the full element count, not
                // locationCount.
                if(locationCount > 1){
                    moreTitleMessage=String.format("[+] %s (%d)",getApplicationContext().getString(com.calletec.android.R.string.MutipleLocations), currentImprintElementList.size());
                } else if(currentImprintElementList.size() > 1){
                    moreTitleMessage=String.format("[+] %s (%d)",getApplicationContext().getString(com.calletec.android.R.string.MoreDetails), currentImprintElementList.size());
                } else {
                    moreTitleMessage="[+] More";
                }
                mMultipleLocationText.setText(moreTitleMessage);
                mMultipleLocationLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        try{
                            // The bar toggles between showing one element and showing all of them.
                            // The list is rebuilt from scratch on each click.
                            if(mShowListNumber==1){
                                mMultipleLocationText.setText("[-] Less");
                                mShowListNumber=currentImprintElementList.size();
                            }else{
                                mShowListNumber=1;
                                mMultipleLocationText.setText(moreTitleMessage);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }catch(OutOfMemoryError oOm){
                            System.gc();
                        }
                        if(currentImprintElementList!=null&&mShowListNumber<=currentImprintElementList.size()){
                            ImprintElementListAdapter imprintElementListAdapter=new ImprintElementListAdapter(mShowListNumber, currentImprintElementList);
                            mImprintElementLayout.removeAllViews();
                            for (int i = 0; i < imprintElementListAdapter.getCount(); i++) {
                                mImprintElementLayout.addView(imprintElementListAdapter.getView(i, null, mImprintElementLayout));
                            }
                        }
                    }
                });
            }else{
                mlParams.height=0;
            }
        }
        mMultipleLocationLayout.setLayoutParams(mlParams);
        try{
            // Every rebuild starts collapsed to one element, whatever the toggle was before.
            mShowListNumber=1;
        }catch (Exception e) {
            e.printStackTrace();
        }catch(OutOfMemoryError oOm){
            System.gc();
        }
        if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
            // The bounds check uses currentImprintElementList, but the adapter is built from
            // myImprint.getElementList().
            if(currentImprintElementList!=null&&mShowListNumber<=currentImprintElementList.size()){
                ImprintElementListAdapter imprintElementListAdapter=new ImprintElementListAdapter(mShowListNumber, myImprint.getElementList());
                mImprintElementContentLayout.removeAllViews();
                for (int i = 0; i < imprintElementListAdapter.getCount(); i++) {
                    mImprintElementContentLayout.addView(imprintElementListAdapter.getView(i, null, mImprintElementContentLayout));
                }
                mImprintElementLayout.removeAllViews();
                View baseContainer = mAppInflater.inflate(com.calletec.android.R.layout.element_control_item, null);

                LinearLayout iElementFavoriteCellLayout = (LinearLayout)baseContainer.findViewById(R.id.iElementFavoriteCellLayout);
                ImageView iFavorite_image = (ImageView)baseContainer.findViewById(R.id.imprintelement_favorite_image);
                TextView iFavorite_text = (TextView) baseContainer.findViewById( R.id.imprintelement_favorite_text);
                iFavorite_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                // Contact and share always act on the first element of the current list.
                final ImprintElement cImprintElement=currentImprintElementList.get(0);
                iElementFavoriteCellLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        saveImprintFavorite();
                    }
                });

                LinearLayout iElementContactCellLayout = (LinearLayout)baseContainer.findViewById(R.id.iElementContactCellLayout);
                ImageView iContact_image = (ImageView)baseContainer.findViewById(R.id.imprintelement_contact_image);
                TextView iContact_text = (TextView) baseContainer.findViewById( R.id.imprintelement_contact_text);
                iContact_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                iElementContactCellLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // The element is kept in a field so the permission result callback can
                        // create the contact after the user grants access.
                        mTempImprintElement = cImprintElement;
                        if(checkAndRequestContactPermissions()) {
                            createContactEntry(cImprintElement);
                        }else {
                            // Request code 45 is the contact-permission request; the result is
                            // handled outside this method.
                            ActivityCompat.requestPermissions(ProfileActivity.this,
                                    new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, 45);
                        }
                    }
                });

                LinearLayout iElementShareCellLayout = (LinearLayout)baseContainer.findViewById(R.id.iElementShareCellLayout);
                ImageView iShare_image = (ImageView)baseContainer.findViewById(R.id.imprintelement_share_image);
                TextView iShare_text = (TextView) baseContainer.findViewById( R.id.imprintelement_share_text);
                iShare_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                iElementShareCellLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        mImprintElement = cImprintElement;

                        // With no ad images, sharing starts at once without any attachment.
                        if(myImprint.getADImageList()==null||myImprint.getADImageList().size()<=0){
                            mAppDataHandler.post(mSendingEmailUpdateTask);
                            return;
                        }
                        ImprintAccessory myImprintAccessoryParam=new ImprintAccessory();
                        for (int i = 0; i < mAccessoryList.size(); i++) {
                            myImprintAccessoryParam = (ImprintAccessory) mAccessoryList.get(i);
                            if (myImprintAccessoryParam.getTitle().equalsIgnoreCase(getApplicationContext().getString(com.calletec.android.R.string.Advertisement))) {
                                break;
                            }
                        }
                        mImprintAccessory = myImprintAccessoryParam;

                        int permissionCheck = ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            // The ad bitmap is downloaded only once. Later shares reuse the cached
                            // bitmap and post the email task directly.
                            if(mImprintAccessory.getBitmap()==null) {
                                mProgressbar.setVisibility(View.VISIBLE);
                                // The download runs off the UI thread. The email task is posted
                                // back through mAppDataHandler so it runs where that handler's
                                // looper is. If the download fails, nothing is posted and the
                                // progress bar stays visible.
                                new Thread(){
                                    public void run() {
                                        try {
                                            // Exactly two ad images go to the two-URL
                                            // DownloadImage overload under one fixed file name.
                                            // The .jpg or .png extension is taken only from the
                                            // first URL.
                                            if (myImprint.getADImageList().size()==2) {
                                                String imageUrl1 = URLDecoder.decode(myImprint.getADImageList().get(0), MyGlobalApp.ENCODING_CHARSET);
                                                String imageUrl2 = URLDecoder.decode(myImprint.getADImageList().get(1),MyGlobalApp.ENCODING_CHARSET);
                                                String fileName = "advertisement.png";
                                                if(imageUrl1.toLowerCase(Locale.getDefault()).endsWith(".jpg")){
                                                    fileName = "advertisement.jpg";
                                                }
                                                mImprintAccessory.setPhysicalPath( MyGlobalApp.mFilePhysicalDir + "/" + fileName );
                                                Bitmap bitmap = ImprintAccessory.DownloadImage(imageUrl1, imageUrl2, fileName, MyGlobalApp.mFilePhysicalDir);
                                                mImprintAccessory.setBitmap(bitmap);
                                            }else{
                                                for (int i=0;i<myImprint.getADImageList().size();i++) {
                                                    String imageUrl1 = URLDecoder.decode(myImprint.getADImageList().get(i), MyGlobalApp.ENCODING_CHARSET);
                                                    // lastIndexOf returns -1 when there is no slash, so
                                                    // start becomes 0 and the whole decoded URL is the
                                                    // file name; the check below never fires.
                                                    int start=imageUrl1.lastIndexOf("/")+1;
                                                    if(start<0) start=0;
                                                    String fileName=imageUrl1.substring(start);
                                                    // The undecoded URL is downloaded, while the file
                                                    // name comes from the decoded one.
                                                    Bitmap bitmap = ImprintAccessory.DownloadImage(myImprint.getADImageList().get(i),fileName,MyGlobalApp.mFilePhysicalDir);
                                                    // Each pass overwrites the bitmap, so only the last
                                                    // image downloaded is kept.
                                                    mImprintAccessory.setBitmap(bitmap);
                                                }
                                            }
                                            mAppDataHandler.post(mSendingEmailUpdateTask);
                                        } catch (Exception e) {

                                        }
                                    }
                                }.start();
                            }else{

                                mAppDataHandler.post(mSendingEmailUpdateTask);
                            }
                        }else {
                            // Both branches ask for storage access with the same request code, 42;
                            // no rationale is shown in either case.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(ProfileActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        42);
                            }else{
                                ActivityCompat.requestPermissions(ProfileActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        42);
                            }
                        }
                    }
                });

                int level=myImprint.getProfileLevel();
                if(level < 0) {
                    level=0;
                }
                if(level > 4){
                    level = 4;
                }
                // Levels 1 and 2 get the premium icons and blue text. Every other level, clamped
                // to 0..4, gets the plain black style.
                if (1==level || 2==level){
                    iShare_image.setImageResource(com.calletec.android.R.drawable.profile_share_premium);
                    iContact_image.setImageResource(com.calletec.android.R.drawable.profile_add_contact_premium);
                    iFavorite_image.setImageResource(com.calletec.android.R.drawable.profile_favorite_premium);
                    iContact_text.setTextColor(Color.parseColor("#297acc"));
                    iShare_text.setTextColor(Color.parseColor("#297acc"));
                    iFavorite_text.setTextColor(Color.parseColor("#297acc"));
                } else {
                    iShare_image.setImageResource(com.calletec.android.R.drawable.profile_share);
                    iContact_image.setImageResource(com.calletec.android.R.drawable.profile_add_contact);
                    iFavorite_image.setImageResource(com.calletec.android.R.drawable.profile_favorite);
                    iContact_text.setTextColor(Color.BLACK);
                    iShare_text.setTextColor(Color.BLACK);
                    iFavorite_text.setTextColor(Color.BLACK);
                }

                mImprintElementLayout.addView(baseContainer);
            }
        }else{
            if(currentImprintElementList!=null&&mShowListNumber<=currentImprintElementList.size()){
                ImprintElementListAdapter imprintElementListAdapter=new ImprintElementListAdapter(mShowListNumber,myImprint.getElementList());
                mImprintElementLayout.removeAllViews();
                for (int i = 0; i < imprintElementListAdapter.getCount(); i++) {
                    mImprintElementLayout.addView(imprintElementListAdapter.getView(i, null, mImprintElementLayout));
                }
            }
        }



        boolean hasCategory=false;
        ArrayList<String> categoryList = myImprint.getCategoryList();
        if(categoryList != null) {
            for(int i = 0; i < categoryList.size(); i++) {
                String c = categoryList.get(i);
                // A category counts only if it is at least two characters long; shorter or null
                // entries are ignored.
                if(c != null && c.length() >= 2) {
                    hasCategory = true;
                    break;
                }
            }
        }

        String profileBanner = myImprint.getProfileBanner();
        LayoutParams pParams = mImprintProfilePageBannerImage.getLayoutParams();
        // The profile banner is shown only for listings below level 1 that have a real category
        // and a banner URL. The click listener does nothing but makes the banner clickable.
        if(hasCategory && myImprint.getProfileLevel() < 1 && profileBanner != null && profileBanner.length() > 0) {
            pParams.height = 0;
            mImprintProfilePageBannerImage.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            try{
                Glide.with(this).load(profileBanner).into(mImprintProfilePageBannerImage);
                // The banner gets its size only after the Glide call returns without throwing;
                // otherwise the height set above keeps it hidden.
                pParams.width= maxadImageWidth;
                pParams.height= LayoutParams.WRAP_CONTENT;
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError oOm){
                System.gc();
            }
        }else{
            pParams.height = 0;
        }
        mImprintProfilePageBannerImage.setLayoutParams(pParams);

        if(mImprintRecommendedList!=null && mImprintRecommendedList.size()!=0){
            mImprintRecommendedLayout.setVisibility(View.VISIBLE);
            ImprintRecommendedListAdapter ril=new ImprintRecommendedListAdapter(mImprintRecommendedList);
            mImprintRecommendedLayout.removeAllViews();
            int recommended_title = R.string.OtherRecommendedBusinesses;
            // Exactly one recommendation uses the singular title.
            if(mImprintRecommendedList.size() == 1) {
                recommended_title = R.string.OtherRecommendedBusiness;
            }
            TextView category_title_view=new TextView(this);
            category_title_view.setText(recommended_title);
            category_title_view.setTextAppearance(this, com.calletec.android.R.style.TextAppearanceBlack14Bold);
            category_title_view.setPadding(0,0,0,8);
            mImprintRecommendedLayout.addView(category_title_view);
            for (int i = 0; i < ril.getCount(); i ++) {
                mImprintRecommendedLayout.addView(ril.getView(i, null, mImprintRecommendedLayout));
                ImageView seperatorImageView = new ImageView(this);
                seperatorImageView.setBackgroundColor(Color.parseColor("#333333"));
                // The separator is 2 px, not 2dp, and one follows every entry, including the last.
                LinearLayout.LayoutParams seperateParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                seperatorImageView.setLayoutParams(seperateParams);

                mImprintRecommendedLayout.addView(seperatorImageView);
            }
        }else{
            mImprintRecommendedLayout.setVisibility(View.GONE);
        }


        // No fragment transaction is started on an activity that is finishing.
        if (!ProfileActivity.this.isFinishing()) {
            FragmentManager FM = getSupportFragmentManager();
            FragmentTransaction FT = FM.beginTransaction();
            Fragment prevDetails = FM.findFragmentByTag("myFragmentDetail");
            // Fragments from an earlier call are removed by tag in the same transaction, so
            // rebuilding does not stack duplicates.
            if (prevDetails != null) {
                FT.remove(prevDetails);
            }
            Fragment prevDeal = FM.findFragmentByTag("myFragmentDeal");
            if (prevDeal != null) {
                FT.remove(prevDeal);
            }
            // The old reviews fragment is removed only while reviews are enabled. If the flag is
            // turned off between calls, a previous reviews fragment stays on screen.
            if(MyGlobalApp.mShowRateReviews) {
                Fragment prevReview = FM.findFragmentByTag("myFragmentReview");
                if (prevReview != null) {
                    FT.remove(prevReview);
                }
            }
            FT.add(R.id.imprintProfileDetailFragment, FragmentImprintDetails.newInstance(myImprint), "myFragmentDetail");
            if(myImprintCoupons!=null && myImprintCoupons.size()>0) {
                // Deals and reviews share one container and appear in the order they are added,
                // deals first.
                FT.add(R.id.imprintProfileFragment, FragmentImprintDeals.newInstance(myImprint, myImprintCoupons), "myFragmentDeal");
            }
            if(MyGlobalApp.mShowRateReviews) {
                FT.add(R.id.imprintProfileFragment, FragmentImprintReviews.newInstance(myImprint, myImprintRate), "myFragmentReview");
            }
            // State loss is allowed because this method can run after the activity state has been
            // saved, where a plain commit would throw.
            FT.commitAllowingStateLoss();
        }


        String mImprintLogo=myImprint.getImageLogo();
        mImprintDetailLayout.setVisibility(View.VISIBLE);
        try{
            if(mImprintLogo!=null&&mImprintLogo.length()>0){
                Glide.with(this).load(mImprintLogo).into(mImprintLogoImage);
            }else{
                // Without a logo, one package still shows the app icon in the logo slot, while
                // other builds hide the slot.
                if(getPackageName().equalsIgnoreCase("com.surfyellow.www"))
                    mImprintLogoImage.setVisibility(View.VISIBLE);
                else
                    mImprintLogoImage.setVisibility(View.GONE);
                mImprintLogoImage.setImageResource(com.calletec.android.R.drawable.icon);
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError oom){
            System.gc();
        }

        if(getPackageName().equalsIgnoreCase("com.surfyellow.www")){
            mImprintLogoImage.setBackgroundResource(com.calletec.android.R.drawable.white_round_corner);
        }else{
            mImprintLogoImage.setBackgroundResource(0);
        }
        mProgressbar.setVisibility(View.GONE);
    }

    public void retrieveRecommendedResponseSearchResultData() {
        int categoryID = 0;
        int categoryType = 0;
        String category_keyword = "";
        String categoryName = "";

        try {
            String directorySubURI = "";

            // Search option 1 selects the residential section, or the white-pages section for the
            // listed publisher IDs or when the yellow/white option is on. Option 2 selects
            // government. Otherwise the configured search section is used, and when that is also
            // empty no section path is added.
            if( MyGlobalApp.mPageSearchOptionType == 1 ) {
                directorySubURI = "/Residential";
                if( MyGlobalApp.PUB_ID == 16 || MyGlobalApp.PUB_ID == 1041 || MyGlobalApp.mShowYellowWhiteOption == 1 ) {
                    directorySubURI = "/White-Pages";
                }
            } else if( MyGlobalApp.mPageSearchOptionType == 2 ) {
                directorySubURI = "/Government";
            } else if( MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0 ) {
                directorySubURI = "/" + MyGlobalApp.APP_SEARCH_SECTION;
            }

            // The previous list is emptied before it is replaced. Any other holder of the old
            // reference sees it become empty rather than keep stale results.
            if( this.mImprintRecommendedList != null ) {
                this.mImprintRecommendedList.clear();
            }
            this.mImprintRecommendedList = new ArrayList<Imprint>();

            // For a profile level above 0, the method ends here with an empty list. No request is
            // made and no events are logged.
            if( myImprint.getProfileLevel() > 0 ) {
                return ;
            }

            // Obtain Category Name
            category_keyword = MyGlobalApp.mSearchKeyword;
            ArrayList<String> myCategoryList = myImprint.getCategoryList();
            if( myCategoryList != null ) {
                for (int i = 0; i < myCategoryList.size(); i++) {
                    String myCategoryName = myCategoryList.get(i);
                    // The first category of at least two characters replaces the global search
                    // keyword. Only when none qualifies does the search keyword remain.
                    if (myCategoryName != null && myCategoryName.length() >= 2) {
                        category_keyword = myCategoryName;
                        break;
                    }
                }
            }

            // Without a keyword there is nothing to search, so the list stays empty.
            if( category_keyword == null || category_keyword.length() == 0 ) {
                return ;
            }

            HttpURLConnection mUrlConnection = null;

            int getMyLocationLatitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
            int getMyLocationLongitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
            // The default home location is used when the search location is fixed. Otherwise the
            // current search location is used. The same E6 pair is sent in the request and later
            // used as the origin for element distances.
            if( !MyGlobalApp.mIsSearchLocationFixed ) {
                getMyLocationLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
                getMyLocationLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
            }

            String sURL = "";
            // The search is scoped by book ID when one is set, and otherwise by the home-location
            // text. URLEncoder encodes spaces as "+", so they are rewritten to "%20" for use in a
            // path or query value.
            if( MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0 ) {
                sURL = String.format(Locale.US,"%s/callback?gp=%s&f=ps40&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
                        MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID, MyGlobalApp.mSearchBookID, directorySubURI,
                        URLEncoder.encode(category_keyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), getMyLocationLatitudeE6, getMyLocationLongitudeE6);

            } else {
                sURL = String.format(Locale.US,"%s/callback?gp=%s&f=ps40&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
                        MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), directorySubURI,
                        URLEncoder.encode(category_keyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), getMyLocationLatitudeE6, getMyLocationLongitudeE6);

            }

            URL url = new URL(sURL);
            mUrlConnection = (HttpURLConnection) url.openConnection();
            // The same timeout applies to connecting and to each read. A timeout throws, and the
            // outer catch abandons the search.
            mUrlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            mUrlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            mUrlConnection.setRequestMethod("GET");
            mUrlConnection.connect();

            // The whole response body is read before parsing. A body that is not a JSON object
            // throws into the outer catch.
            String mResponseStr = IP_Methods.convertStreamToString(mUrlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
            JSONObject json = new JSONObject(mResponseStr);

            // sec, head and hname are optional. Defaults of 0, 0 and an empty name are kept for
            // logging.
            if( json.has("sec") ) {
                categoryID = json.getInt("sec");
            }

            if( json.has("head") ) {
                categoryType = json.getInt("head");
            }

            if( json.has("hname") ) {
                categoryName = json.getString("hname");
            }

            // A non-null "notfound" means no results. The search is logged, the type-2 category
            // event is added only when a category type came back, and the method returns with an
            // empty list and no rating update.
            if( !json.isNull("notfound") ) {
                // Log the search that found nothing
                try {
                    if( MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ) {
                        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

                        JSONObject aevent = new JSONObject();
                        aevent.put("eventType", 3);
                        // eventTime is in whole seconds since the epoch.
                        aevent.put("eventTime", System.currentTimeMillis() / 1000);
                        aevent.put("ipAddress",android_id);
                        aevent.put("sectionID",categoryID);
                        aevent.put("data1",category_keyword);
                        aevent.put("data2","");
                        aevent.put("data3","");
                        aevent.put("status",0);
                        aevent.put("view",21);
                        aevent.put("appid",MyGlobalApp.APP_ID);
                        aevent.put("pubid",MyGlobalApp.PUB_ID);
                        // Events are queued in the shared Log_Event_List and sent in one go
                        // through logDailyViewEvents.
                        MyGlobalApp.Log_Event_List.put(aevent);

                        if( categoryType > 0 ) {
                            aevent = new JSONObject();
                            aevent.put("eventType", 2);
                            aevent.put("eventTime", System.currentTimeMillis() / 1000);
                            aevent.put("ipAddress",android_id);
                            aevent.put("sectionID",categoryID);
                            aevent.put("data1",categoryName);
                            aevent.put("data2",categoryType);
                            aevent.put("data3","");
                            aevent.put("status",0);
                            aevent.put("view",21);
                            aevent.put("appid",MyGlobalApp.APP_ID);
                            aevent.put("pubid",MyGlobalApp.PUB_ID);
                            MyGlobalApp.Log_Event_List.put(aevent);
                        }

                        MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, this);
                    }
                } catch (Exception e){}
                return;
            }

            ArrayList<Imprint> mImprintList = new ArrayList<Imprint>();
            // "lct" is required here. If it is missing, getInt throws and the outer catch ends the
            // search before any listing is parsed.
            int lct = json.getInt("lct");

            // Log the search view
            try {
                if( MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ) {
                    ContentResolver contentResolver = getContentResolver();
                    String android_id = Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID);
                    // data3 is 1 when the search returned listings and 0 when it returned none.
                    int Status_Search_View = 0;
                    if( lct > 0 ) {
                        Status_Search_View = 1;
                    }

                    JSONObject aevent = new JSONObject();
                    aevent.put("eventType", 3);
                    aevent.put("eventTime", System.currentTimeMillis() / 1000);
                    aevent.put("ipAddress",android_id);
                    aevent.put("sectionID",categoryID);
                    aevent.put("data1",category_keyword);
                    aevent.put("data2","");
                    aevent.put("data3",Status_Search_View);
                    aevent.put("status",0);
                    aevent.put("view",21);
                    aevent.put("appid",MyGlobalApp.APP_ID);
                    aevent.put("pubid",MyGlobalApp.PUB_ID);
                    MyGlobalApp.Log_Event_List.put(aevent);

                    if( categoryType > 0 ) {
                        aevent = new JSONObject();
                        aevent.put("eventType", 2);
                        aevent.put("eventTime", System.currentTimeMillis() / 1000);
                        aevent.put("ipAddress",android_id);
                        aevent.put("sectionID",categoryID);
                        aevent.put("data1",categoryName);
                        aevent.put("data2",categoryType);
                        aevent.put("data3","");
                        aevent.put("status",0);
                        aevent.put("view",21);
                        aevent.put("appid",MyGlobalApp.APP_ID);
                        aevent.put("pubid",MyGlobalApp.PUB_ID);
                        MyGlobalApp.Log_Event_List.put(aevent);
                    }
                }
            } catch (Exception e){}

            if (lct > 0) {
                JSONArray ll = json.getJSONArray("l");

                // A non-null "pubid" from the server updates the global API publisher ID. That
                // value decides the logo host below, and it stays in effect after this call.
                if( json.has("pubid") && !json.isNull("pubid") ) {
                    MyGlobalApp.API_PUB_ID = json.getInt("pubid");
                }

                for( int i = 0 ; i < ll.length() ; i++ ) {
                    JSONObject obj = ll.getJSONObject(i);
                    int el;
                    String n;
                    String myHeadStdText;
                    String street = null;
                    String cityStateZip = null;
                    String phone = null;
                    String listingID;
                    boolean isPaidListing_Back;

                    if( obj.has("e") ) {
                        el = obj.getInt("e");
                    } else {
                        el = -1;
                    }

                    // Listings with a missing "e" (treated as -1), or with 0 or a negative value,
                    // are skipped.
                    if( el < 1 ) {
                        continue;
                    }

                    n = obj.getString("n").replaceAll("&nbsp;", " ").trim();
                    if( obj.has("h")) {
                        myHeadStdText = obj.getString("h").replaceAll("&nbsp;", " ").trim();
                    } else {
                        myHeadStdText = null;
                    }

                    if( obj.has("listingid")) {
                        listingID = obj.getString("listingid");
                    } else {
                        listingID = null;
                    }

                    if( obj.has("verified")) {
                        String verified = obj.getString("verified");
                        if( verified != null && verified.equals("1") ) {
                            isPaidListing_Back = true;
                        } else {
                            isPaidListing_Back = false;
                        }
                    } else {
                        isPaidListing_Back = false;
                    }

                    String headerImageURL = null;
                    if( obj.has("hi") ) {
                        int hi = obj.getInt("hi");
                        // Only values above 100000 produce a header image URL. Smaller or missing
                        // values leave headerImageURL null.
                        if( hi > 100000 ) {
                            headerImageURL = String.format(Locale.US,"%s/sys/ad/%d/HEADINGS2/%d.png", MyGlobalApp.SearchImageServerURL,
                                        MyGlobalApp.PUB_ID, hi);
                        }
                    }

                    int posType = 0;
                    if( obj.has("s")) {
                        posType = obj.getInt("s");
                    }

                    int businessID = 0;
                    if( obj.has("id")) {
                        businessID = obj.getInt("id");
                    }

                    boolean hideReviews = false;
                    if( obj.has("noreviews")) {
                        int hideReviewsInt = obj.getInt("noreviews");
                        if( hideReviewsInt > 0 ) {
                            hideReviews = true;
                        }
                    }

                    String logoFeedURL = null;
                    ArrayList<String> cpnList = null;
                    ArrayList<String> menuList = null;
                    double distance = -1f;
                    if( obj.has("d")) {
                        String strDistance = obj.getString("d");
                        if( strDistance.endsWith("+") ) {
                            strDistance = strDistance.substring(0, strDistance.length() - 1);
                        }
                        // A trailing "+" on the distance is dropped before parsing, for example
                        // "12.5+" becomes 12.5. The value is then multiplied by mLengthFactor. A
                        // listing without "d" keeps -1.
                        distance = Double.parseDouble(strDistance) * MyGlobalApp.mLengthFactor;
                    }

                    ImprintCouponList imprintCouponList = new ImprintCouponList();

                    // Relative logo paths are resolved against the image server; absolute ones give no logo
                    String headLogoKey = this.getApplicationContext().getString(R.string.logoInFeed);
                    boolean logoInFeedExists = obj.has(headLogoKey);
                    if (logoInFeedExists)
                    {
                        String logoPath = obj.getString(headLogoKey);
                        if(logoPath.startsWith("/")){
                            logoPath = logoPath.substring(1);
                        }
                        if(!logoPath.startsWith("http://") && !logoPath.startsWith("https://")){
                            // Publisher IDs 3 and 1030 use a separate profile-image host. All
                            // others use the search image server.
                            if( MyGlobalApp.API_PUB_ID == 3 || MyGlobalApp.API_PUB_ID == 1030 ) {
                                logoFeedURL = String.format("http://www.profile-images.example/profileimages/%s", URLEncoder.encode(logoPath,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            } else {
                                logoFeedURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(logoPath,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }
                        }
                    }else if( obj.has("logo")) {
                        String logoPath = obj.getString("logo");
                        if(logoPath.startsWith("/")){
                            logoPath = logoPath.substring(1);
                        }
                        if(!logoPath.startsWith("http://") && !logoPath.startsWith("https://")){
                            if( MyGlobalApp.API_PUB_ID == 3 || MyGlobalApp.API_PUB_ID == 1030 ) {
                                logoFeedURL = String.format("http://www.profile-images.example/profileimages/%s", URLEncoder.encode(logoPath,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            } else {
                                logoFeedURL = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(logoPath,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }
                        }
                    }

                    // cpnList is never null. "cpns" takes priority over a single "cpn", and null
                    // items are skipped.
                    cpnList = new ArrayList<String>();
                    if( obj.has("cpns")) {
                        JSONArray cpnsObj = obj.getJSONArray("cpns");
                        for( int j = 0 ; j < cpnsObj.length() ; j++ ) {
                            String mCpnItem = cpnsObj.getString(j);
                            if( mCpnItem != null ) {
                                boolean mCpnItemIsAbsolutePath = false;
                                if( mCpnItem.startsWith("http://") || mCpnItem.startsWith("https://") ) {
                                    mCpnItemIsAbsolutePath = true;
                                }

                                if( mCpnItemIsAbsolutePath ) {
                                    mCpnItem = URLEncoder.encode(mCpnItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    // Relative coupon paths are resolved under "<image
                                    // server>/sys/", with the path URL-encoded and spaces written
                                    // as "%20".
                                    mCpnItem = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(mCpnItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }

                                cpnList.add(mCpnItem);
                            }
                        }
                    } else if( obj.has("cpn")) {
                        String mCpnItem = obj.getString("cpn");
                        if( mCpnItem != null ) {
                            boolean mCpnItemIsAbsolutePath = false;
                            if( mCpnItem.startsWith("http://") || mCpnItem.startsWith("https://") ) {
                                mCpnItemIsAbsolutePath = true;
                            }

                            if( mCpnItemIsAbsolutePath ) {
                                mCpnItem = URLEncoder.encode(mCpnItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                            } else {
                                mCpnItem = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mCpnItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }

                            cpnList.add(mCpnItem);
                        }
                    }

                    // The paid flag here comes only from having at least one coupon. It is
                    // separate from isPaidListing_Back, which comes from "verified".
                    boolean isPaidListing = (cpnList.size() > 0);

                    // menuList stays null when neither "menus" nor "menu" is present. "menus"
                    // takes priority.
                    if( obj.has("menus")) {
                        JSONArray menusObj = obj.getJSONArray("menus");
                        menuList = new ArrayList<String>();
                        for( int j = 0 ; j < menusObj.length() ; j++ ) {
                            String mMenuItem = menusObj.getString(j);
                            if( mMenuItem != null ) {
                                boolean mMenuItemIsAbsolutePath = false;
                                if( mMenuItem.startsWith("http://") || mMenuItem.startsWith("https://") ) {
                                    mMenuItemIsAbsolutePath = true;
                                }

                                if( mMenuItemIsAbsolutePath ) {
                                    mMenuItem = URLEncoder.encode(mMenuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    mMenuItem = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(mMenuItem, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }

                                menuList.add(mMenuItem);
                            }
                        }
                    } else if( obj.has("menu")) {
                        String mMenuItem = obj.getString("menu");
                        if( mMenuItem != null ) {
                            boolean mMenuItemIsAbsolutePath = false;
                            if( mMenuItem.startsWith("http://") || mMenuItem.startsWith("https://") ) {
                                mMenuItemIsAbsolutePath = true;
                            }

                            if( mMenuItemIsAbsolutePath ) {
                                mMenuItem = URLEncoder.encode(mMenuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                            } else {
                                mMenuItem = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mMenuItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }
                            menuList = new ArrayList<String>();
                            menuList.add(mMenuItem);
                        }
                    }

                    String youtube_video_id = null;
                    // The flag stays true when neither "youtube" nor "video" is present, even
                    // though the ID is then null. A "video" value sets it false.
                    boolean is_youtube_video_id = true;
                    if (obj.has("youtube")) {
                        youtube_video_id = URLEncoder.encode(obj.getString("youtube"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    } else if( obj.has("video")) {
                        is_youtube_video_id = false;
                        youtube_video_id = URLEncoder.encode(obj.getString("video"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                        if( !youtube_video_id.startsWith("http://") ) {
                            youtube_video_id = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,youtube_video_id);
                        }
                    }

                    // "ads" takes priority over the resource-named ad key. The "a2" second ad is
                    // read only together with that resource key.
                    String adKey = this.getApplicationContext().getString(R.string.adInFeed);
                    ArrayList<String> adList = null;
                    if( obj.has("ads")) {
                        JSONArray adsObj = obj.getJSONArray("ads");
                        adList = new ArrayList<String>();
                        for( int j = 0 ; j < adsObj.length() ; j++ ) {
                            String mAdItem = adsObj.getString(j);
                            if( mAdItem != null ) {
                                boolean mAdItemIsAbsolutePath = false;
                                if( mAdItem.startsWith("http://") || mAdItem.startsWith("https://") ) {
                                    mAdItemIsAbsolutePath = true;
                                }

                                if( mAdItemIsAbsolutePath ) {
                                    mAdItem = URLEncoder.encode(mAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    mAdItem = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }

                                adList.add(mAdItem);
                            }
                        }
                    } else if (obj.has(adKey)) {
                        adList = null;
                        String mAdItem = obj.getString(adKey);
                        if( mAdItem != null ) {
                            adList = new ArrayList<String>();
                            boolean mAdItemIsAbsolutePath = false;
                            if( mAdItem.startsWith("http://") || mAdItem.startsWith("https://") ) {
                                mAdItemIsAbsolutePath = true;
                            }

                            if( mAdItemIsAbsolutePath ) {
                                mAdItem = URLEncoder.encode(mAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                            } else {
                                mAdItem = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mAdItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                            }

                            adList.add(mAdItem);
                        }

                        if (obj.has("a2")) {
                            String mAdItem2 = obj.getString("a2");
                            if( mAdItem2 != null ) {
                                // adList can still be null here when the first ad value was null,
                                // so it is created on demand.
                                if (adList == null)
                                    adList = new ArrayList<>();

                                boolean mAdItemIsAbsolutePath = false;
                                if( mAdItem2.startsWith("http://") || mAdItem2.startsWith("https://") ) {
                                    mAdItemIsAbsolutePath = true;
                                }

                                if( mAdItemIsAbsolutePath ) {
                                    mAdItem2 = URLEncoder.encode(mAdItem2,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                                } else {
                                    mAdItem2 = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mAdItem2,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                }

                                adList.add(mAdItem2);
                            }
                        }
                    }

                    String desc = null;
                    String description = null;
                    // Newlines become "<br>" so the text can be shown as HTML. A type-153 entry
                    // later overrides this.
                    if( obj.has("desc") ) {
                        desc = obj.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                        description = desc;
                    }

                    String slogan = null;
                    if( obj.has("slogan") ) {
                        slogan = obj.getString("slogan").replaceAll("&nbsp;", " ");
                    }

                    String mmpURL = null;
                    // The mmp value is a single path or URL. Relative paths resolve under "<image
                    // server>/sys/".
                    if( obj.has("mmp") ) {
                        String mMmpItem = obj.getString("mmp");
                        if( mMmpItem.startsWith("http://") || mMmpItem.startsWith("https://") ) {
                            mmpURL = URLEncoder.encode(mMmpItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                        } else {
                            mmpURL = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(mMmpItem,MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                        }
                    }

                    // Social media links, joined with "|"
                    String socialSites = null;
                    if( obj.has("facebook") ) {
                        socialSites = obj.getString("facebook");
                        if( socialSites != null ) {
                            if( !socialSites.startsWith("http://") && !socialSites.startsWith("https://") ) {
                                if( socialSites.contains("facebook.com") ) {
                                    socialSites = String.format(Locale.getDefault(),"http://%s", socialSites);
                                } else {
                                    socialSites = String.format(Locale.getDefault(),"http://www.facebook.com/%s", socialSites);
                                }
                            }
                        }
                    }

                    if( obj.has("twitter") ) {
                        String twitterSite = obj.getString("twitter");
                        if( twitterSite != null ) {
                            if( !twitterSite.startsWith("http://") && !twitterSite.startsWith("https://") ) {
                                if( twitterSite.contains("twitter.com") ) {
                                    twitterSite = String.format(Locale.getDefault(),"http://%s", twitterSite);
                                } else {
                                    twitterSite = String.format(Locale.getDefault(),"http://www.twitter.com/%s", twitterSite);
                                }
                            }
                            if( socialSites == null ) {
                                socialSites = twitterSite;
                            } else {
                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, twitterSite);
                            }
                        }
                    }

                    if( obj.has("linkedin") ) {
                        String linkedinSite = obj.getString("linkedin");
                        if( linkedinSite != null ) {
                            if( !linkedinSite.startsWith("http://") && !linkedinSite.startsWith("https://") ) {
                                if( linkedinSite.contains("linkedin.com") ) {
                                    linkedinSite = String.format(Locale.getDefault(),"http://%s", linkedinSite);
                                } else {
                                    linkedinSite = String.format(Locale.getDefault(),"http://www.linkedin.com/%s", linkedinSite);
                                }
                            }
                            if( socialSites == null ) {
                                socialSites = linkedinSite;
                            } else {
                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, linkedinSite);
                            }
                        }
                    }

                    if( obj.has("instagram") ) {
                        String instagramSite = obj.getString("instagram");
                        if( instagramSite != null ) {
                            if( !instagramSite.startsWith("http://") && !instagramSite.startsWith("https://") ) {
                                if( instagramSite.contains("instagram.com") ) {
                                    instagramSite = String.format(Locale.getDefault(),"http://%s", instagramSite);
                                } else {
                                    instagramSite = String.format(Locale.getDefault(),"http://www.instagram.com/%s", instagramSite);
                                }
                            }
                            if( socialSites == null ) {
                                socialSites = instagramSite;
                            } else {
                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, instagramSite);
                            }
                        }
                    }

                    if( obj.has("myspace") ) {
                        String myspaceSite = obj.getString("myspace");
                        if( myspaceSite != null ) {
                            if( !myspaceSite.startsWith("http://") && !myspaceSite.startsWith("https://") ) {
                                if( myspaceSite.contains("myspace.com") ) {
                                    myspaceSite = String.format(Locale.getDefault(),"http://%s", myspaceSite);
                                } else {
                                    myspaceSite = String.format(Locale.getDefault(),"http://www.myspace.com/%s", myspaceSite);
                                }
                            }
                            if( socialSites == null ) {
                                socialSites = myspaceSite;
                            } else {
                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, myspaceSite);
                            }
                        }
                    }

                    // socialSites is set to an empty string rather than null, because the element
                    // cases below call contains and length on it.
                    if( socialSites == null ) {
                        socialSites = "";
                    }

                    String instagramLink = null;
                    String twitterLink = null;
                    String facebookLink = null;
                    String linkedinLink = null;
                    String whatsappLink = null;
                    String mKeyword = null;
                    String emailList = null;
                    String firstEmail = null;
                    String websiteList = null;
                    String firstWebsite = null;
                    String aboutUsStr = null;
                    boolean hasWebsite = false;
                    double latitude = Double.NaN;

                    ArrayList<String> phoneList = new ArrayList<String>();
                    ArrayList<String> phoneTagList = new ArrayList<String>();
                    ArrayList<String> myExtraList = new ArrayList<String>();

                    ImprintElementList myElementList = new ImprintElementList();
                    ArrayList<String> myProfileInfoList = new ArrayList<String>();
                    ImprintBannerList myServiceBannerList = new ImprintBannerList();
                    ImprintBannerList myRestaurantBannerList = new ImprintBannerList();
                    ImprintBannerList myAmenityBannerList = new ImprintBannerList();

                    if( obj.has("el") ) {
                        JSONArray elObj = obj.getJSONArray("el");

                        double elLatitude = Double.NaN;
                        double elLongitude = Double.NaN;

                        int street_index = -1;
                        boolean hasAddress = false;
                        boolean hasExtraLines = false;
                        boolean hasPhones = false;
                        String elStreet = null;
                        String elCityStateZip = null;
                        double elDistance = -1f;
                        String phoneTag = null;

                        for( int j = 0 ; j < elObj.length() ; j++ ) {
                            // The last entry of "el" is never parsed as an element. Its turn is
                            // only used to close the block still being built, so anything the
                            // server puts in that final slot is ignored. A listing with a single
                            // "el" entry therefore yields no parsed fields at all.
                            if( j == (elObj.length() - 1) ) {
                                // The last entry closes the block being built instead of being parsed
                                if( (elStreet != null && elStreet.trim().length() != 0) ||
                                        (elCityStateZip != null && elCityStateZip.trim().length() != 0) ||
                                        phoneList.size() != 0 ) {
                                    ImprintElement mImprintElement = new ImprintElement(n,elStreet,elCityStateZip,myExtraList,phoneList,phoneTagList,elDistance,elLatitude,elLongitude,logoFeedURL,-1);
                                    // Elements are kept sorted by distance, unknown distances last
                                    street_index = myElementList.size();
                                    // Insertion keeps myElementList ordered by ascending distance,
                                    // with unknown distances (-1) after all known ones. The new
                                    // element goes before the first entry that is unknown or
                                    // farther away. For example, with distances [2.0, 5.0, -1], a
                                    // new 3.5 lands at index 1, giving [2.0, 3.5, 5.0, -1]. A new
                                    // element with unknown distance is appended at the end.
                                    if( elDistance > -1 ) {
                                        for( int k = 0 ; k < myElementList.size(); k++ ) {
                                            double kElementDistance = myElementList.get(k).getDistance();
                                            if (kElementDistance == -1 || kElementDistance > elDistance) {
                                                street_index = k;
                                                break;
                                            }
                                        }
                                    }

                                    myElementList.add(street_index, mImprintElement);
                                } else if( myExtraList.size() > 0 ) {
                                    // Attach the trailing lines to the last added element
                                    if( street_index > -1 ) {
                                        ImprintElement defaultIL = myElementList.get(street_index);
                                        ArrayList<String> defaultExtraList = defaultIL.getExtraLineList();
                                        if( defaultExtraList != null ) {
                                            for( int k = (defaultExtraList.size()-1) ; k >= 0 ; k-- ) {
                                                myExtraList.add(0,defaultExtraList.get(k));
                                            }
                                        }

                                        defaultIL.setExtraLineList(myExtraList);
                                    }
                                } else if( j > 0 ) {
                                    myElementList.add(new ImprintElement(n,elStreet,elCityStateZip,myExtraList,phoneList,phoneTagList,elDistance,elLatitude,elLongitude,logoFeedURL,-1));
                                }
                                continue;
                            }

                            JSONObject elItem = elObj.getJSONObject(j);
                            int type = elItem.getInt("d");
                            switch (type) {
                                case 2:
                                    // Default tag for the following phone numbers
                                    phoneTag = elItem.getString("t");
                                    break;

                                case 3: {
                                    // Street address starts a new block
                                    if( hasAddress || hasPhones ) {
                                        ImprintElement mImprintElement = new ImprintElement(n,elStreet,elCityStateZip,myExtraList,phoneList,phoneTagList,elDistance,elLatitude,elLongitude,logoFeedURL,-1);
                                        street_index = myElementList.size();
                                        if( elDistance > -1 ) {
                                            for( int k = 0 ; k < myElementList.size(); k++ ) {
                                                double kElementDistance = myElementList.get(k).getDistance();
                                                if (kElementDistance == -1 || kElementDistance > elDistance) {
                                                    street_index = k;
                                                    break;
                                                }
                                            }
                                        }

                                        myElementList.add(street_index, mImprintElement);
                                        myExtraList = new ArrayList<String>();
                                        phoneList = new ArrayList<String>();
                                        phoneTagList = new ArrayList<String>();
                                        elLatitude = Double.NaN;
                                        elLongitude = Double.NaN;
                                        hasExtraLines = false;
                                        hasPhones = false;
                                        elCityStateZip = null;
                                        elDistance = -1f;
                                    }

                                    elStreet = elItem.getString("t");
                                    if( elStreet != null ) {
                                        elStreet = elStreet.replaceAll("<[Bb][Rr]>", " ").replaceAll("&nbsp;", " ").trim();
                                    }

                                    if( elItem.has("c") ) {
                                        elCityStateZip = elItem.getString("c").replaceAll("<[Bb][Rr]>", " ").replaceAll("&nbsp;", " ").trim();
                                    }

                                    if( elItem.has("g") ) {
                                        String geoLocation = elItem.getString("g").trim();
                                        // Coordinates may arrive as "lat,lng", "lat, lng" or "lat
                                        // lng". For example, "45.1 -93.2" becomes "45.1,-93.2" and
                                        // "45.1, -93.2" becomes "45.1,-93.2". Only the first space
                                        // becomes the separator, and all other spaces are removed.
                                        if( geoLocation.indexOf(",") > -1 ) {
                                            geoLocation = geoLocation.replaceAll(" ", "");
                                        } else if( geoLocation.indexOf(" ") > -1 ) {
                                            geoLocation = geoLocation.replaceFirst(" ", ",").replaceAll(" ", "");
                                        }

                                        String[] mGeoSplit = geoLocation.split(",");
                                        if( mGeoSplit.length > 1 ) {
                                            // Double.parseDouble throws on non-numeric text. That
                                            // exception escapes to the outer catch and stops all
                                            // remaining listings.
                                            elLatitude = Double.parseDouble(mGeoSplit[0]);
                                            elLongitude = Double.parseDouble(mGeoSplit[1]);
                                            // A distance is computed only for in-range, non-zero
                                            // coordinates. A zero latitude or longitude is treated
                                            // as "no location", so elDistance stays -1 and the
                                            // element sorts last. The parsed values are still kept
                                            // in elLatitude and elLongitude.
                                            if( elLatitude != 0f && elLongitude != 0f && elLatitude <= 90f && elLatitude >= -90f && elLongitude <= 180 && elLongitude >= -180 ) {
                                                // E6 values are degrees times one million, for
                                                // example 45123456 / 1E6 = 45.123456.
                                                double startLatitude = ((double) getMyLocationLatitudeE6) / (1E6);
                                                double startLongitude = ((double) getMyLocationLongitudeE6) / (1E6);
                                                elDistance = IP_Methods.calculateDistance(startLatitude, startLongitude, elLatitude, elLongitude, MyGlobalApp.mLengthFactor);
                                            }
                                        }
                                    }

                                    hasAddress = true;
                                    break;
                                }

                                case 8: {
                                    // Phone numbers, optionally tagged as "Tag: number"
                                    if( hasAddress || hasExtraLines ) {
                                        hasPhones = true;
                                    }

                                    String mCategory = elItem.getString("t");
                                    if (mCategory != null) {
                                        mCategory = mCategory.trim();
                                        if ( mCategory.length() > 0 ) {
                                            // Several numbers may share one entry, separated by
                                            // "," or ";", and each may carry its own "Tag:"
                                            // prefix. For example, "Office: 1-555-0100; Fax:
                                            // 555-0101" gives the numbers ["555-0100", "555-0101"]
                                            // with the tags ["Office", "Fax"]. A number without a
                                            // prefix takes phoneTag, which may be null.
                                            String[] v = mCategory.split("[,;]");
                                            // String.split returns an empty array when the input
                                            // is made only of separators. In that case the whole
                                            // trimmed text is used as a single value.
                                            if( v.length == 0 ) {
                                                v = new String[] { mCategory };
                                            }

                                            for( int x = 0; x < v.length ; x++ ) {
                                                String xInfo = v[x].trim();
                                                int xIndex;
                                                String xTag = phoneTag;
                                                // Only the first ":" splits tag from number, so
                                                // anything after it, including further colons, stays
                                                // in the number.
                                                xIndex = xInfo.indexOf(":");
                                                if( xIndex > -1 ) {
                                                    xTag = xInfo.substring(0,xIndex);
                                                    xInfo = xInfo.substring(xIndex+1).trim();
                                                }

                                                if( xInfo.length() > 0 ) {
                                                    // A leading "1-" or "1 " is stripped, so
                                                    // "1-555-0100" is stored as "555-0100". Other
                                                    // country prefixes are kept as given.
                                                    if( xInfo.startsWith( "1-" ) || xInfo.startsWith( "1 ") ) {
                                                        xInfo = xInfo.substring(2).trim();
                                                    }

                                                    // phoneList and phoneTagList are appended together,
                                                    // so index j in one always matches index j in the
                                                    // other. The fax selection further down relies on
                                                    // this pairing.
                                                    phoneList.add(xInfo);
                                                    phoneTagList.add(xTag);
                                                }
                                            }
                                        }
                                    }

                                    // A tag from a type-2 entry applies only to the next phone
                                    // entry, then it is cleared.
                                    phoneTag = null;
                                    break;
                                }

                                case 12: {
                                    // Extra line; after phone numbers it starts a new block
                                    if( hasPhones ) {
                                        ImprintElement mImprintElement = new ImprintElement(n,elStreet,elCityStateZip,myExtraList,phoneList,phoneTagList,elDistance,elLatitude,elLongitude,logoFeedURL,-1);
                                        street_index = myElementList.size();
                                        if( elDistance > -1 ) {
                                            for( int k = 0 ; k < myElementList.size(); k++ ) {
                                                double kElementDistance = myElementList.get(k).getDistance();
                                                if (kElementDistance == -1 || kElementDistance > elDistance) {
                                                    street_index = k;
                                                    break;
                                                }
                                            }
                                        }

                                        myElementList.add(street_index, mImprintElement);
                                        myExtraList = new ArrayList<String>();
                                        phoneList = new ArrayList<String>();
                                        phoneTagList = new ArrayList<String>();
                                        elLatitude = Double.NaN;
                                        elLongitude = Double.NaN;
                                        hasAddress = false;
                                        hasPhones = false;
                                        elStreet = null;
                                        elCityStateZip = null;
                                        elDistance = -1f;
                                    }

                                    String mText = elItem.getString("t");
                                    if( mText != null ) {
                                        String extraLine = mText.replaceAll("<[Bb][Rr]>", " ").replaceAll("&nbsp;", " ").trim();
                                        if( extraLine.length() > 0 ) {
                                            myExtraList.add(extraLine);
                                        }
                                    }

                                    hasExtraLines = true;
                                    break;
                                }

                                case 13:
                                case 154:
                                case 157:
                                case 228:
                                    // Banners of these types are added only when they have an
                                    // image path "s". Types 229 and 230 require "s", "w" and "h",
                                    // and a missing key throws into the outer catch.
                                    if( elItem.has("s") ) {
                                        String mText = null;
                                        if (elItem.has("t")) {
                                            mText = elItem.getString("t");
                                        }

                                        String imgURL = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(elItem.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                        double width = elItem.getDouble("w");
                                        double height = elItem.getDouble("h");
                                        ImprintBanner mImprintBanner = new ImprintBanner(-1, mText, -1, imgURL, width, height, null, null);
                                        myServiceBannerList.add(mImprintBanner);
                                    }
                                    break;

                                case 229: {
                                    String mText = null;
                                    if (elItem.has("t")) {
                                        mText = elItem.getString("t");
                                    }

                                    String imgURL = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(elItem.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                    double width = elItem.getDouble("w");
                                    double height = elItem.getDouble("h");
                                    ImprintBanner mImprintBanner = new ImprintBanner(-1, mText, -1, imgURL, width, height, null, null);
                                    myRestaurantBannerList.add(mImprintBanner);
                                    break;
                                }

                                case 230: {
                                    String mText = null;
                                    if (elItem.has("t")) {
                                        mText = elItem.getString("t");
                                    }

                                    String imgURL = String.format(Locale.getDefault(),"%s/sys/%s", MyGlobalApp.SearchImageServerURL,URLEncoder.encode(elItem.getString("s"),MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                                    double width = elItem.getDouble("w");
                                    double height = elItem.getDouble("h");
                                    ImprintBanner mImprintBanner = new ImprintBanner(-1, mText, -1, imgURL, width, height, null, null);
                                    myAmenityBannerList.add(mImprintBanner);
                                    break;
                                }

                                case 15:
                                    // Email(s)
                                    if( firstEmail == null ) {
                                        firstEmail = elItem.getString("t");
                                    }

                                    if( emailList == null ) {
                                        emailList = firstEmail;
                                    } else {
                                        emailList = String.format(Locale.getDefault(), "%s\n%s", emailList, elItem.getString("t"));
                                    }
                                    break;

                                case 16:
                                    // Website or social media link
                                    if (elItem.has("t"))
                                    {
                                        String mText = elItem.getString("t");
                                        if( mText != null && mText.length() > 0 ) {
                                            // Links to known social sites are routed to their own
                                            // fields instead of the website list. WhatsApp links
                                            // go to whatsappLink. Anything else counts as a
                                            // website, and the first one is recorded as
                                            // firstWebsite.
                                            if( mText.contains("facebook.com") ) {
                                                if( !mText.startsWith("http://") && !mText.startsWith("https://") ) {
                                                    facebookLink = String.format("http://%s", mText);
                                                } else {
                                                    facebookLink = mText;
                                                }
                                            } else if( mText.contains("twitter.com") ) {
                                                if( !mText.startsWith("http://") && !mText.startsWith("https://") ) {
                                                    twitterLink = String.format("http://%s", mText);
                                                } else {
                                                    twitterLink = mText;
                                                }
                                            } else if( mText.contains("linkedin.com") ) {
                                                if( !mText.startsWith("http://") && !mText.startsWith("https://") ) {
                                                    linkedinLink = String.format("http://%s", mText);
                                                } else {
                                                    linkedinLink = mText;
                                                }
                                            } else if( mText.contains("instagram.com") ) {
                                                if( !mText.startsWith("http://") && !mText.startsWith("https://") ) {
                                                    instagramLink = String.format("http://%s", mText);
                                                } else {
                                                    instagramLink = mText;
                                                }
                                            } else if( !mText.contains("whatsapp.com") && !mText.contains("wa.me") ) {
                                                if( firstWebsite == null ) {
                                                    firstWebsite = elItem.getString("t");
                                                    hasWebsite = true;
                                                }

                                                if( websiteList == null ) {
                                                    websiteList = firstWebsite;
                                                } else {
                                                    websiteList = String.format("%s\n%s", websiteList, elItem.getString("t"));
                                                }
                                            } else if( !mText.startsWith("http://") && !mText.startsWith("https://") ) {
                                                whatsappLink = String.format("http://%s", mText);
                                            } else {
                                                whatsappLink = mText;
                                            }
                                        }
                                    }
                                    break;

                                case 30: {
                                    // Category Text
                                    String mText = elItem.getString("t");
                                    if( mKeyword == null ) {
                                        mKeyword = mText;
                                    } else {
                                        // A category is appended only if its text is not already a
                                        // substring of the collected keywords. For example,
                                        // "Pizza" is skipped after "Pizza Delivery". The result is
                                        // joined with "; ".
                                        if( !mKeyword.contains( mText ) ) {
                                            mKeyword = String.format(Locale.getDefault(), "%s; %s", mKeyword, mText);
                                        }
                                    }
                                    break;
                                }

                                case 31: {
                                    String mText = elItem.getString("t").trim();
                                    // A "Slogan:" line overrides the listing slogan, with one
                                    // trailing ";" removed. Any other line goes to the profile
                                    // info, with the "Unique Selling Proposition:" label (first
                                    // letters in either case) shown as "Specialties:".
                                    if( mText.startsWith("Slogan:") ) {
                                        slogan = mText.substring(mText.indexOf(":") + 1).trim();
                                        if( slogan.endsWith(";") ) {
                                            slogan = slogan.substring(0, slogan.length() - 1).trim();
                                        }
                                    } else {
                                        myProfileInfoList.add(mText.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
                                    }
                                    break;
                                }

                                case 137:
                                case 140:
                                case 159:
                                    // Facebook Site
                                    facebookLink = elItem.getString("t");
                                    if( facebookLink != null && facebookLink.length() > 0 ) {
                                        if( facebookLink.startsWith("facebook:") ) {
                                            facebookLink = facebookLink.substring(9).trim();
                                        }

                                        if( !facebookLink.startsWith("http://") && !facebookLink.startsWith("https://") ) {
                                            if( facebookLink.startsWith("www.") || facebookLink.startsWith("facebook.com") ) {
                                                facebookLink = String.format("http://%s",facebookLink);
                                            } else {
                                                facebookLink = String.format("http://www.facebook.com/%s",facebookLink);
                                            }
                                        }

                                        // A link from the element list is appended only when no
                                        // link to the same site is already present. Listing-level
                                        // links therefore win in the combined string.
                                        if( !socialSites.contains("facebook.com") ) {
                                            if( socialSites.length() == 0 ) {
                                                socialSites = facebookLink;
                                            } else {
                                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, facebookLink);
                                            }
                                        }
                                    }
                                    break;

                                case 138:
                                case 141:
                                    // Twitter Link
                                    twitterLink = elItem.getString("t");
                                    if( twitterLink != null && twitterLink.length() > 0 ) {
                                        // A "twitter:" prefix (8 characters) is stripped first.
                                        if( twitterLink.startsWith("twitter:") ) {
                                            twitterLink = twitterLink.substring(8).trim();
                                        }

                                        if( !twitterLink.startsWith("http://") && !twitterLink.startsWith("https://") ) {
                                            if( twitterLink.startsWith("www.") || twitterLink.startsWith("twitter.com") ) {
                                                twitterLink = String.format("http://%s",twitterLink);
                                            } else {
                                                twitterLink = String.format("http://www.twitter.com/%s",twitterLink);
                                            }
                                        }

                                        if( !socialSites.contains("twitter.com") ) {
                                            if( socialSites.length() == 0 ) {
                                                socialSites = twitterLink;
                                            } else {
                                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, twitterLink);
                                            }
                                        }
                                    }
                                    break;

                                case 142:
                                    // LinkedIn Site
                                    linkedinLink = elItem.getString("t");
                                    if( linkedinLink != null && linkedinLink.length() > 0 ) {
                                        if( linkedinLink.startsWith("linkedin:") ) {
                                            linkedinLink = linkedinLink.substring(9).trim();
                                        }

                                        if( !linkedinLink.startsWith("http://") && !linkedinLink.startsWith("https://") ) {
                                            if( linkedinLink.contains("linkedin.com") ) {
                                                linkedinLink = String.format("http://%s",linkedinLink);
                                            } else {
                                                linkedinLink = String.format("http://www.linkedin.com/%s",linkedinLink);
                                            }
                                        }

                                        if( !socialSites.contains("linkedin.com") ) {
                                            if( socialSites.length() == 0 ) {
                                                socialSites = linkedinLink;
                                            } else {
                                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, linkedinLink);
                                            }
                                        }
                                    }
                                    break;

                                case 145:
                                    // Instagram Link
                                    instagramLink = elItem.getString("t");
                                    if( instagramLink != null && instagramLink.length() > 0 ) {
                                        if( instagramLink.startsWith("instagram:") ) {
                                            // An "instagram:" prefix (10 characters) is stripped
                                            // first.
                                            instagramLink = instagramLink.substring(10).trim();
                                        }

                                        if( !instagramLink.startsWith("http://") && !instagramLink.startsWith("https://") ) {
                                            if( instagramLink.contains("instagram.com") ) {
                                                instagramLink = String.format("http://%s",instagramLink);
                                            } else {
                                                instagramLink = String.format("http://www.instagram.com/%s",instagramLink);
                                            }
                                        }

                                        if( !socialSites.contains("instagram.com") ) {
                                            if( socialSites.length() == 0 ) {
                                                socialSites = instagramLink;
                                            } else {
                                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, instagramLink);
                                            }
                                        }
                                    }
                                    break;

                                case 147:
                                    // WhatsApp Link
                                    whatsappLink = elItem.getString("t");
                                    if( whatsappLink != null && whatsappLink.length() > 0 ) {
                                        if( whatsappLink.startsWith("whatsapp:") ) {
                                            whatsappLink = whatsappLink.substring(9).trim();
                                        }

                                        if( !whatsappLink.startsWith("http://") && !whatsappLink.startsWith("https://") ) {
                                            if( whatsappLink.contains("wa.me") || whatsappLink.contains("whatsapp.com") ) {
                                                whatsappLink = String.format("http://%s",whatsappLink);
                                            } else {
                                                // A bare value, such as a phone number, is turned
                                                // into a wa.me link.
                                                whatsappLink = String.format("http://wa.me/%s",whatsappLink);
                                            }
                                        }

                                        // Either "wa.me" or "whatsapp.com" already present counts
                                        // as a WhatsApp entry.
                                        if( !socialSites.contains("wa.me") && !socialSites.contains("whatsapp.com") ) {
                                            if( socialSites.length() == 0 ) {
                                                socialSites = whatsappLink;
                                            } else {
                                                socialSites = String.format(Locale.getDefault(),"%s|%s", socialSites, whatsappLink);
                                            }
                                        }
                                    }
                                    break;

                                // A description block replaces any listing-level "desc" seen
                                // earlier.
                                case 153:
                                    // Block of Description
                                    if (elItem.has("t"))
                                    {
                                        desc = elItem.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                                        description = desc;
                                    }
                                    break;

                                case 214:
                                    if (elItem.has("t"))
                                    {
                                        aboutUsStr = elItem.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                    if (emailList != null && emailList.length() > 0) {
                        myProfileInfoList.add(String.format(Locale.getDefault(),"Email: %s", emailList));
                    }

                    if (websiteList != null && websiteList.length() > 0) {
                        myProfileInfoList.add(String.format(Locale.getDefault(),"Web: %s", websiteList));
                    }

                    if (socialSites != null && socialSites.length() > 0) {
                        myProfileInfoList.add(String.format(Locale.getDefault(),"%s: %s", this.getApplicationContext().getString(R.string.SocialMediaSites),socialSites));
                    }

                    if (mKeyword != null && mKeyword.length() > 0) {
                        // The label is plural when more than one keyword was joined, which is
                        // detected by the ";" separator.
                        if( mKeyword.contains(";") ) {
                            myProfileInfoList.add(String.format(Locale.getDefault(),"Keywords: %s", mKeyword));
                        } else {
                            myProfileInfoList.add(String.format(Locale.getDefault(),"Keyword: %s", mKeyword));
                        }
                    }

                    // Listing-level links override the ones from the element list
                    if( obj.has("facebook") ) {
                        facebookLink = obj.getString("facebook");
                        if( facebookLink != null && facebookLink.length() > 0 ) {
                            if( facebookLink.startsWith("facebook:") ) {
                                facebookLink = facebookLink.substring(9).trim();
                            }

                            if( !facebookLink.startsWith("http://") && !facebookLink.startsWith("https://") ) {
                                if( facebookLink.startsWith("www.") || facebookLink.startsWith("facebook.com") ) {
                                    facebookLink = String.format("http://%s",facebookLink);
                                } else {
                                    facebookLink = String.format("http://www.facebook.com/%s",facebookLink);
                                }
                            }
                        }
                    }

                    if( obj.has("twitter") ) {
                        twitterLink = obj.getString("twitter");
                        if( twitterLink != null && twitterLink.length() > 0 ) {
                            if( twitterLink.startsWith("twitter:") ) {
                                twitterLink = twitterLink.substring(8).trim();
                            }

                            if( !twitterLink.startsWith("http://") && !twitterLink.startsWith("https://") ) {
                                if( twitterLink.startsWith("www.") || twitterLink.startsWith("twitter.com") ) {
                                    twitterLink = String.format("http://%s",twitterLink);
                                } else {
                                    twitterLink = String.format("http://www.twitter.com/%s",twitterLink);
                                }
                            }
                        }
                    }

                    if( obj.has("linkedin") ) {
                        linkedinLink = obj.getString("linkedin");
                        if( linkedinLink != null && linkedinLink.length() > 0 ) {
                            if( linkedinLink.startsWith("linkedin:") ) {
                                linkedinLink = linkedinLink.substring(9).trim();
                            }

                            if( !linkedinLink.startsWith("http://") && !linkedinLink.startsWith("https://") ) {
                                if( linkedinLink.startsWith("www.") || linkedinLink.startsWith("linkedin.com") ) {
                                    linkedinLink = String.format("http://%s",linkedinLink);
                                } else {
                                    linkedinLink = String.format("http://www.linkedin.com/%s",linkedinLink);
                                }
                            }
                        }
                    }

                    if( obj.has("instagram") ) {
                        instagramLink = obj.getString("instagram");
                        if( instagramLink != null && instagramLink.length() > 0 ) {
                            if( instagramLink.startsWith("instagram:") ) {
                                instagramLink = instagramLink.substring(10).trim();
                            }

                            if( !instagramLink.startsWith("http://") && !instagramLink.startsWith("https://") ) {
                                if( instagramLink.startsWith("www.") || instagramLink.startsWith("instagram.com") ) {
                                    instagramLink = String.format("http://%s",instagramLink);
                                } else {
                                    instagramLink = String.format("http://www.instagram.com/%s",instagramLink);
                                }
                            }
                        }
                    }

                    if( obj.has("whatsapp") ) {
                        whatsappLink = obj.getString("whatsapp");
                        if( whatsappLink != null && whatsappLink.length() > 0 ) {
                            if( whatsappLink.startsWith("whatsapp:") ) {
                                whatsappLink = whatsappLink.substring(9).trim();
                            }

                            if( !whatsappLink.startsWith("http://") && !whatsappLink.startsWith("https://") ) {
                                // At this level only "api.whatsapp.com" or "wa.me" at the start
                                // counts as already hosted. Any other value is placed under wa.me.
                                if( whatsappLink.startsWith("api.whatsapp.com") || whatsappLink.startsWith("wa.me") ) {
                                    whatsappLink = String.format("http://%s",whatsappLink);
                                } else {
                                    whatsappLink = String.format("http://wa.me/%s",whatsappLink);
                                }
                            }
                        }
                    }

                    // Number the elements that have a known location
                    int geoLocationIndex = 0;
                    for( int j = 0 ; j < myElementList.size() ; j++ ) {
                        ImprintElement jElementIL = myElementList.get(j);
                        // Only elements with distance greater than 0 receive a geo index, numbered
                        // 0, 1, 2 in list order. Because the list is sorted, these numbers follow
                        // increasing distance. An element at exactly 0 distance is not numbered,
                        // even though it counts as located elsewhere (> -1).
                        if( jElementIL.getDistance() > 0 ) {
                            jElementIL.setGeoLocationIndex(geoLocationIndex);
                            geoLocationIndex++;
                        }
                    }

                    double longitude = Double.NaN;
                    if( myElementList.size() > 0 ) {
                        // After sorting, index 0 is the nearest located element, or the first
                        // element added when none is located. The listing's own street, city line,
                        // phone and coordinates are taken from it.
                        ImprintElement nearestElement = myElementList.get(0);
                        street = nearestElement.getStreet();
                        cityStateZip = nearestElement.getCityStateZip();
                        ArrayList<String> nearestPhoneList = nearestElement.getPhoneList();
                        phone = null;
                        if( nearestPhoneList != null && nearestPhoneList.size() > 0 ) {
                            // Prefer the first number that is not a fax
                            String phoneTagItem = null;
                            // The first number whose tag is not "Fax" wins. If every number is
                            // tagged Fax, the loop ends on the last one and it is shown with a
                            // "Fax: " prefix. The tag list is read by the same index, so it must
                            // be at least as long as the phone list.
                            for( int j = 0 ; j < nearestPhoneList.size() ; j++ ) {
                                phone = nearestPhoneList.get(j);
                                phoneTagItem = (String) nearestElement.getPhoneTagList().get(j);
                                if( phoneTagItem == null || !phoneTagItem.equalsIgnoreCase("Fax") ) {
                                    break;
                                }
                            }

                            if( phoneTagItem != null && phoneTagItem.equalsIgnoreCase("Fax") ) {
                                phone = String.format("Fax: %s",phone);
                            }
                        }

                        // Coordinates are copied only when the nearest element has a computed
                        // distance. Otherwise latitude and longitude stay NaN.
                        if( nearestElement.getDistance() > -1 ) {
                            latitude = nearestElement.getLat();
                            longitude = nearestElement.getLng();
                        }
                    }

                    // Add Shortcut Section List
                    if( myElementList.size() > 0 ) {
                        ArrayList<String> mSearchHeadingsArrayList = new ArrayList<String>();
                        if( myHeadStdText != null && myHeadStdText.length() > 0 ) {
                            mSearchHeadingsArrayList.add(myHeadStdText);
                        }

                        if( obj.has("ha") ) {
                            JSONArray haObj = obj.getJSONArray("ha");
                            for( int j = 0 ; j < haObj.length() ; j++ ) {
                                String mSearchArrayItem = haObj.getString(j).replaceAll("&nbsp;", " ").trim();
                                boolean mSearchArrayItemAdded = false;
                                // Headings are de-duplicated case-insensitively, in this order:
                                // the standard heading first, then "ha", then "heads".
                                for (int o = 0; o < mSearchHeadingsArrayList.size(); o++) {
                                    if (mSearchArrayItem.equalsIgnoreCase(mSearchHeadingsArrayList.get(o))) {
                                        mSearchArrayItemAdded = true;
                                        break;
                                    }
                                }

                                if (!mSearchArrayItemAdded) {
                                    mSearchHeadingsArrayList.add(mSearchArrayItem);
                                }
                            }
                        }

                        if( obj.has("heads") ) {
                            JSONArray mHeadsObj = obj.getJSONArray("heads");
                            for( int j = 0 ; j < mHeadsObj.length() ; j++ ) {
                                String mSearchArrayItem = mHeadsObj.getString(j).replaceAll("&nbsp;", " ").trim();
                                boolean mSearchArrayItemAdded = false;
                                for (int o = 0; o < mSearchHeadingsArrayList.size(); o++) {
                                    if (mSearchArrayItem.equalsIgnoreCase(mSearchHeadingsArrayList.get(o))) {
                                        mSearchArrayItemAdded = true;
                                        break;
                                    }
                                }

                                if (!mSearchArrayItemAdded) {
                                    mSearchHeadingsArrayList.add(mSearchArrayItem);
                                }
                            }
                        }

                        // "About us" text falls back to the slogan when it is missing or empty.
                        // The slogan may be the one taken from a type-31 entry.
                        String mAboutUSStr = (aboutUsStr != null && aboutUsStr.length() != 0) ? aboutUsStr : slogan;

                        Imprint mImprint = new Imprint(n, mSearchHeadingsArrayList, slogan, desc, logoFeedURL, distance, el, el,
                                street, cityStateZip, phone, latitude, longitude,
                                hasWebsite, isPaidListing, false, false, imprintCouponList, cpnList, description, adList,
                                firstWebsite, firstEmail, menuList, youtube_video_id,
                                is_youtube_video_id, -1, myElementList, myProfileInfoList,
                                myServiceBannerList, myRestaurantBannerList, myAmenityBannerList,
                                headerImageURL, listingID, mmpURL, isPaidListing_Back, null,
                                facebookLink, twitterLink, linkedinLink, instagramLink, whatsappLink, posType, businessID, hideReviews, mAboutUSStr);

                        // Each listing is added in server order. No sorting is applied to the
                        // recommended list itself.
                        this.mImprintRecommendedList.add(mImprint);

                        try {
                            if( MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ) {
                                String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

                                JSONObject aevent = new JSONObject();
                                // Every recommended listing logs a type-6 event with its section
                                // and imprint IDs. The events are sent together after the loop.
                                aevent.put("eventType", 6);
                                aevent.put("eventTime", System.currentTimeMillis() / 1000);
                                aevent.put("ipAddress",android_id);
                                aevent.put("sectionID",mImprint.getSectionID());
                                aevent.put("data1",mImprint.getImprintID());
                                aevent.put("data2","");
                                aevent.put("data3","");
                                aevent.put("status",0);
                                aevent.put("view",21);
                                aevent.put("appid",MyGlobalApp.APP_ID);
                                aevent.put("pubid",MyGlobalApp.PUB_ID);
                                MyGlobalApp.Log_Event_List.put(aevent);
                            }
                        } catch (Exception e){}
                    }
                }
            }

            // This runs only when results were processed. It also runs for an empty list, but not
            // for the "notfound" or early-return paths.
            MyGlobalApp.modifyRateImprintList( this.mImprintRecommendedList, 0);
            MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, this);
        } catch (Exception e) {
            // Any parse, network or format error ends processing here. Listings added before the
            // failure stay in mImprintRecommendedList, but the rating update and final log send
            // are skipped.
            e.printStackTrace();
        }

    }

    //
    // start Utube in activity screen
    //
    private void startVideo(String videoID) {

        if (MyGlobalApp.PLAY_YOUTUBE_IN_WEBVIEW) {

            // web url
            String webURL;

            if (videoID.startsWith("http://") || videoID.startsWith("https://")) {
                webURL = videoID;
            } else {
                webURL = String.format(Locale.getDefault(), "http://m.youtube.com/watch?v=%s", videoID);
            }


            Intent i = new Intent(ProfileActivity.this, WebsiteViewWithRotationActivity.class);

            final ImprintAccessory tempImprintAccessory = new ImprintAccessory("Online", "youtube.com", 0, "profile_web", "profile_option_bg", webURL);

            Bundle b = tempImprintAccessory.toBundle();

            // no web file list when playing a video
            b.putStringArrayList("WebFileURLList", null);

            i.putExtras(b);

            startActivity(i);
        } else {

            String url = "vnd.youtube:" + videoID;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                intent = new Intent(null, Uri.parse("ytv://" + videoID), ProfileActivity.this, IntroVideoActivity.class);
            }
            intent.putExtra("VIDEO_ID", videoID);
            startActivity(intent);


        }

    }

    protected boolean checkContactEntry(String contactName, String phone) {
        try {
            Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{"display_name", ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                    " DISPLAY_NAME = '" + contactName.replace("'", "''") + "'", null,
                    null);

            // The cursor is closed on each early return and after the loop. If an exception is
            // thrown between those points, the cursor is left unclosed.
            while (cursor != null && cursor.moveToNext()) {

                String tempName = cursor.getString(cursor.getColumnIndex("display_name"));
                String tempPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // With a phone, both name and number must match, ignoring case. Without one, the
                // only match is a same-named row that has no number. Any failure to query is
                // treated as "not found", so a duplicate may then be created.
                if (phone != null && phone.length() > 0) {
                    if (contactName.equalsIgnoreCase(tempName) && phone.equalsIgnoreCase(tempPhone)) {
                        cursor.close();
                        return true;
                    }
                } else {
                    if (contactName.equalsIgnoreCase(tempName) && TextUtils.isEmpty(tempPhone)) {
                        cursor.close();
                        return true;
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        return false;
    }

    protected void createContactEntry(ImprintElement tempImprintElement) {

        try {

            String tempContactName = tempImprintElement.getName();
            String fullAddress = null;

            String phone = null;
            ArrayList<String> phoneList = tempImprintElement.getPhoneList();
            if (phoneList != null && phoneList.size() > 0) {
                phone = phoneList.get(0);
                // Only the first phone entry is used for the duplicate check. "Fax:" is 4
                // characters and "Mobile:" or "Mobile " is 7, so the substring drops exactly the
                // prefix. For example, "Mobile: 555 1234" becomes "555 1234".
                if (phone.startsWith("Fax:")) {
                    phone = phone.substring(4).trim();
                } else if (phone.startsWith("Mobile:") || phone.startsWith("Mobile ")) {
                    phone = phone.substring(7).trim();
                }
                if (phone.length() > 0) {
                    // Every character other than +, digits, letters and parentheses becomes a
                    // space. For example, "555-123.4567" becomes "555 123 4567". The phone rows
                    // below are cleaned the same way, so the value checked here matches the value
                    // stored.
                    phone = phone.replaceAll("[^+0-9A-Za-z()]", " ").trim();
                }
            }

            // check if contact has been added befor or not.
            if (checkContactEntry(tempContactName, phone)) {

                // The dialog is skipped when the activity is finishing, so it is never shown over
                // a window that is closing.
                if (!ProfileActivity.this.isFinishing()) {
                    AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                    alertDialog_contact.setTitle("Add Contact");
                    alertDialog_contact.setMessage("This contact has already added before. you cannot add duplicated one !");

                    alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog_contact.show();
                }
                return;
            }

            String tempStreet = tempImprintElement.getStreet();
            String tempCityStateZip = tempImprintElement.getCityStateZip();

            // is Website or not
            boolean isWebsite = myImprint.isWebsite();
            // email address
            String emailAddress = myImprint.getEmailAddress();

            if (tempStreet == null)
                tempStreet = "";

            if (tempCityStateZip != null) {
                // When there is no street, the address begins with a single space, because the
                // street has been replaced by an empty string.
                fullAddress = String.format("%s %s", tempStreet, tempCityStateZip.trim());
            } else {
                fullAddress = tempStreet;
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Every later insert back-references result 0, so this raw contact insert must stay
            // first in the batch. With null account type and name, the contact is stored as a
            // local device contact rather than under a synced account.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // ------------------------------------------------------ Names
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            tempContactName).build());

            // ------------------------------------------------------ address
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            StructuredPostal
                                    .CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, fullAddress)
                    .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                    .build());

            // ------------------------------------------------------ Phone
            // Numbers
            if (phoneList != null && phoneList.size() > 0) {

                for (int i = 0; i < phoneList.size(); i++) {

                    int numberType = Phone.TYPE_WORK;
                    String phoneString = phoneList.get(i);
                    // The tag list is indexed in step with the phone list, so it must be at least
                    // as long. A shorter tag list throws here, and the whole contact creation ends
                    // in the error dialog.
                    String phoneTag = tempImprintElement.getPhoneTagList().get(i);

                    if (phoneTag != null) {
                        if (phoneTag.equalsIgnoreCase("Fax")) {
                            numberType = Phone.TYPE_FAX_WORK;
                        } else if (phoneTag.equalsIgnoreCase("Mobile")) {
                            numberType = Phone.TYPE_MOBILE;
                        }
                    }

                    // Empty entries are skipped, so an element can end up with fewer phone rows
                    // than list entries.
                    if (phoneString.length() > 0) {
                        phoneString = phoneString.replaceAll("[^+0-9A-Za-z()]", " ").trim();

                        ops.add(ContentProviderOperation
                                .newInsert(
                                        ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        Phone.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(Phone.NUMBER,
                                        phoneString)
                                .withValue(Phone.TYPE,
                                        numberType).build());
                    }
                }
            }

            // ------------------------------------------------------ Email
            if (emailAddress != null && emailAddress.trim().length() > 0) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                Email
                                        .CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.TYPE,
                                Email.TYPE_WORK)
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.DATA,
                                emailAddress.trim())
                        .build());
            }

            // The website comes from the whole imprint, not from the element whose name and phone
            // are used here.
            if (isWebsite) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                Website
                                        .CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Website.DATA,
                                myImprint.getWebSiteUrl())
                        .withValue(
                                ContactsContract.CommonDataKinds.Website.TYPE,
                                Website.TYPE_WORK)
                        .build());

            }

            // create new contact
            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            if (!ProfileActivity.this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                alertDialog_contact.setTitle("New Contact");
                alertDialog_contact.setMessage("New contact created successfully !");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }
        } catch (Exception e) {

            // tell user contact not added
            if (!ProfileActivity.this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                alertDialog_contact.setTitle("New Contact");
                alertDialog_contact.setMessage("Error creating new contact. please try again later");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }
        }

    }

  public JSONObject submitFavoriteData(String requestURL) {
        try {


            //create the connection
            URL url = new URL(requestURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);


            // Any failure, whether network, timeout or bad JSON, returns null, so callers must
            // handle null.
            String responseString = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

            return new JSONObject(responseString);

        } catch (Exception e) {
        }

        return null;

    }

     void saveImprintFavorite() {

        try {

            // if user has been log in.we will save in database. other wise we will just save locally
            // also save to serve
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0 && !MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES) {
                MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = true;

                // The local list is replaced before the fetch, so any locally kept favorites are
                // dropped from memory at this point.
                MyGlobalApp.mFavoriteList = new FavoritesList();


                String submitURL = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&userid=%d", "https://api.listings-service.example/ywusers/favorites.php", MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID());

                mFavoriteGetTask t = new mFavoriteGetTask();
                t.execute(submitURL);

                return;
            }

            String category = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
            // The category is URL-encoded here and then encoded again when it is put into the
            // query string, so the server receives it encoded twice.
            category = URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET);

            // if user has login . we will add to server side and client side
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                String address = myImprint.getStreet();
                if (address == null) address = "";
                if (myImprint.getCityStateZip() != null && myImprint.getCityStateZip().length() > 0) {
                    // The city/state/zip part is joined to the street with " | ". For example, "1
                    // Main St | Springfield IL".
                    address = String.format("%s | %s", address, myImprint.getCityStateZip());
                }

                String phone = myImprint.getPhone();
                if (phone == null) phone = "";

                String submitURL = String.format(Locale.US, "%s?action=add&userid=%d&name=%s&address=%s&phone=%s&pubid=%d&appid=%d&profile=%s", "https://api.listings-service.example/ywusers/favorites.php", MyGlobalApp.mLoginGlobalUser.getUserID(),

                        URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(address, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(phone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET));

                mFavoriteSubmitTask t = new mFavoriteSubmitTask();
                t.execute(submitURL);

            } else {

                // local system
                this.modifyFavoriteList();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    //
    // insert the current imprint into the favorite list, replacing an older entry of it
    //
    void modifyFavoriteList() {
        try {

            String category = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
            category = URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET);

            int i;
            // The loop walks backwards so that removing index i does not shift entries still to be
            // visited. Every matching entry is removed, not just the first.
            for (i = MyGlobalApp.mFavoriteList.size() - 1; i >= 0; i--) {


                String phone = myImprint.getPhone();
                if (phone == null) phone = "";

                FavoriteItem mytemp = MyGlobalApp.mFavoriteList.get(i);

                // A match needs the same name and phone, ignoring case, and the same user ID. The
                // same business saved under another user is kept.
                if (mytemp.getName().equalsIgnoreCase(myImprint.getName()) && mytemp.getPhone().equalsIgnoreCase(phone) && mytemp.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {
                    MyGlobalApp.mFavoriteList.remove(i);
                }

            }
            // renew date time which is last save dateTime
            Date date = new Date();
            //
            // insert new record
            //

            String currentLocation = MyGlobalApp.mSearchHomeLocationString;
            // These settings store the start search location instead of the home search location.
            if (MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.PUB_ID == 1015 || MyGlobalApp.PUB_ID == 1016)
                currentLocation = MyGlobalApp.START_SEARCH_LOCATION;

            String phone = myImprint.getPhone();
            if (phone == null) phone = "";

            FavoriteItem temp = new FavoriteItem(myImprint.getName(), myImprint.getStreet(), myImprint.getCityStateZip(), phone, myImprint.getDistance(), currentLocation, 0, null, date.getTime(), MyGlobalApp.mLoginGlobalUser.getUserID(), 0, category);
            // The new entry goes at the front, so the list runs from newest to oldest.
            MyGlobalApp.mFavoriteList.add(0, temp);


            // save to file
            MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);


            if (!this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(this).create();

                alertDialog_contact.setTitle("Business Favorites");
                alertDialog_contact.setMessage("Inserted successfully!");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void moveScrollTopPosition(final int yPos) {

        // The 500 ms delay lets layout finish before scrolling, so the target y position exists.
        mProfiletScrollView.postDelayed(new Runnable() {
            public void run() {
                mProfiletScrollView.smoothScrollTo(0, yPos);
            }
        }, 500);

    }


    /**
     * Configures the map, centers it on the stored position and registers the marker and info window handlers.
     */
    private void createMap() {
        try {

            googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // clear all old element
            googleMapView.clear();
            // The marker lookups are cleared along with the map, because the old Marker keys no
            // longer refer to anything on it.
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();

            // mark my location on the map.

            googleMapView.setMyLocationEnabled(true);
            googleMapView.getUiSettings().setZoomControlsEnabled(true);
            googleMapView.getUiSettings().setMyLocationButtonEnabled(true);

            googleMapView.getUiSettings().setCompassEnabled(true);

            // disable rotate gestures
            googleMapView.getUiSettings().setRotateGesturesEnabled(false);

            googleMapView.getUiSettings().setZoomGesturesEnabled(true);

            // Map Zoom level
            LatLng latLng_ = new LatLng((double) mMapcenterLatitudeE6 / 1000000, (double) mMapcenterLongitudeE6 / 1000000);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng_).zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
            googleMapView.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // camera change listener
            googleMapView.setOnCameraChangeListener(getCameraChangeListener());

            googleMapView.setOnMarkerClickListener(
                    new GoogleMap.OnMarkerClickListener() {
                        // Clicking the marker that is already open closes its window and clears
                        // lastOpened. Returning true in every case suppresses the map's default
                        // camera move.
                        @Override
                        public boolean onMarkerClick(Marker arg0) {
                            // if marker source is clicked
                            if (lastOpened != null) {
                                // Close the info window
                                lastOpened.hideInfoWindow();

                                // Is the marker the same marker that was already open
                                if (lastOpened.equals(arg0)) {
                                    // Nullify the lastOpened object
                                    lastOpened = null;
                                    // Return so that the info window isn't openned again
                                    return true;
                                }
                            }

                            // get selected idx when the info window click on
                            if (marker2ImprintMap.get(arg0) != null) {
                                // The value is read only when the marker has an entry, because
                                // unboxing a null Integer would throw.
                                mSelectedImprintIndex = marker2ImprintMap.get(arg0);
                            }

                            // Open the info window for the marker
                            arg0.showInfoWindow();

                            // Re-assign the last opened such that we can close it later
                            lastOpened = arg0;

                            // Event was handled by our code do not launch default behaviour.
                            return true;

                        }
                    });

            // Setting a custom info window adapter for the google map
            googleMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            googleMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // get selected idx when the info window click on
                    mSelectedImprintIndex = marker2ImprintMap.get(marker);

                }
            });


        } catch (Error er22) {

        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }


    /**
     * Requests the map from the map fragment if it has not been obtained yet.
     */
    private void initilizeMap() {

        try {

            // The map is requested only once. Later calls do nothing after onMapReady has stored
            // it.
            if (googleMapView == null) {

                // try to load map if possible
                SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemapview);

                // check if we were successful in obtaining the supportMapFragment and map.
                if (supportMapFragment != null) {

                    // make all bellow view as transparent instead of map
                    setMapTransparent((ViewGroup) supportMapFragment.getView());

                    supportMapFragment.getMapAsync(this);

                }
            }

        } catch (Error err) {

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onMapReady(GoogleMap tempGoogleMap) {

        googleMapView = tempGoogleMap;
        // A null map shows a toast, but createMap still runs. Its exception is caught there, and
        // createElementMapView then runs without a map.
        if (googleMapView == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }

        //
        // create Google Map
        //
        createMap();

        // show element in map
        createElementMapView();


    }


    /**
     * This walks the view tree recursively and changes only SurfaceView leaves. Nested groups are
     * searched but keep their own background.
     */
    private void setMapTransparent(ViewGroup tempViewGroup) {
        if (tempViewGroup == null) return;

        int len = tempViewGroup.getChildCount();

        for (int i = 0; i < len; i++) {
            View tempView = tempViewGroup.getChildAt(i);
            if (tempView instanceof ViewGroup) {
                setMapTransparent((ViewGroup) tempView);
            } else if (tempView instanceof SurfaceView) {
                tempView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Returns a listener that logs how far the map center has moved on screen from the first center position.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                try {

                    // The first camera change fixes the reference point. Every later change
                    // measures the current center against it in screen pixels.
                    if (gMapCenterPosition == null) {
                        // first call: remember the start center position
                        gMapCenterPosition = googleMapView.getCameraPosition().target;
                    }

                    Projection proj = googleMapView.getProjection();
                    Point mapCenter = proj.toScreenLocation(googleMapView.getCameraPosition().target);
                    Point start_upCenter = proj.toScreenLocation(gMapCenterPosition);

                    // The logged distances are absolute pixel offsets on x and y from the first
                    // center, using the current projection.
                    Log.e("map move", (double) Math.abs(mapCenter.x - start_upCenter.x) + " : " + (double) Math.abs(mapCenter.y - start_upCenter.y));

                } catch (Error err22) {

                } catch (Exception ex22) {
                    ex22.printStackTrace();
                }


            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes the touch, so the view's normal handling still runs.
        return false;
    }

    private void createElementMapView() {
        // Nothing is drawn until the map is ready.
        if (googleMapView == null) {
            return;
        }

        try {
            // The map and both lookup tables are cleared together so that no stale marker maps to
            // an old list position.
            googleMapView.clear();
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();

            LatLngBounds bbox = null;
            int index = -1;

            ImprintElementList eleList = myImprint.getElementList();
            for (int i = 0; i < eleList.size(); i++) {
                ImprintElement element = eleList.get(i);
                if (element.getDistance() > -1) {
                    // Only elements with a distance above -1 get a marker. The counter runs 0..25
                    // over the 26 icons in markerReSurceIDs, so the 27th plotted element reuses
                    // index 0.
                    if (++index > 25)
                        index %= 26;
                    int Resid = markerReSurceIDs[index];

                    String line1 = element.getStreet();
                    String line2 = element.getCityStateZip();
                    // The snippet is the street, then a newline, then city/state/zip. If either
                    // part is null or empty, only the other part is used.
                    if (line1 == null || line1.length() == 0)
                        line1 = line2;
                    else {
                        if (line2 != null && line2.length() != 0) {
                            line1 = String.format("%s\n%s", line1, line2);
                        }
                    }

                    try {
                        MarkerOptions markerOpt =
                                new MarkerOptions().position(new LatLng(element.getLat(),
                                        element.getLng()))
                                        .title(element.getName())
                                        .snippet(line1);
                        markerOpt.icon(BitmapDescriptorFactory.fromResource(Resid));

                        Marker myMarker = googleMapView.addMarker(markerOpt);

                        // Both maps are keyed by the element's position i in the list, not by the
                        // icon index, so a marker resolves back to its element even after the icon
                        // index wraps.
                        marker2ImprintMap.put(myMarker, i);
                        imprintIndexMarkerMap.put(i, myMarker);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    } catch (OutOfMemoryError ooe) {
                        System.gc();
                    }

                    // The first plotted point starts the bounds as a zero-size box. Each later
                    // point widens it through including().
                    if (bbox == null) {
                        LatLng start = new LatLng(element.getLat(), element.getLng());
                        bbox = new LatLngBounds(start, start);
                    } else
                        bbox = bbox.including(new LatLng(element.getLat(),
                                element.getLng()));
                }
            }

            // This callback is only registered when at least one element was plotted.
            if (bbox != null) {
                googleMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                    }
                });
            }
        } catch (Error e) {
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            // A single inflated view is reused for every marker, and each call rewrites its title
            // and snippet.
            view = getLayoutInflater().inflate(R.layout.custom_marker_info_text_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            String tmp = marker.getTitle();
            TextView textView = ((TextView) view.findViewById(R.id.title));

            textView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

            // A null title or snippet is shown as empty text, so text from the previous marker
            // does not remain.
            if (tmp != null) {
                textView.setText(tmp);
            } else {
                textView.setText("");
            }

            tmp = marker.getSnippet();
            textView = (TextView) view.findViewById(R.id.snippet);

            textView.setTypeface(MyGlobalApp.mOpenSanstf);

            if (tmp != null) {
                textView.setText(tmp);
            } else {
                textView.setText("");
            }

            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and fills it from getInfoContents.
            return null;
        }
    }

    private boolean checkAndRequestContactPermissions() {
        // Returns true only when both contact permissions are already granted. Otherwise it asks
        // for the missing ones under request code 45 and returns false, and
        // onRequestPermissionsResult handles the answer.
        int permissionWRITE_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionREAD_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (permissionWRITE_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (permissionREAD_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 45);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 45: {
                // An empty result, which happens when the request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    // Both permissions default to granted, so one that was not part of this
                    // request counts as already held. The result arrays are matched by index,
                    // permissions[i] with grantResults[i].
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    int iWR = perms.get(Manifest.permission.WRITE_CONTACTS);
                    int iRD = perms.get(Manifest.permission.READ_CONTACTS);

                    if (iWR == PackageManager.PERMISSION_GRANTED &&
                            iRD == PackageManager.PERMISSION_GRANTED) {
                        // The entry is only created once both permissions are granted.
                        createContactEntry(mTempImprintElement);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                            ) {
                        // A dialog is only shown while the activity is not finishing.
                        if (!isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                            alertDialog.setMessage("Contact Permissions are required for this app");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    checkAndRequestContactPermissions();
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    } else {
                        if (!isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                            alertDialog.setMessage("You are not allowed to access to contacts");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }
            break;

            case 42: {
                // Only the first result is checked for request code 42.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Images are downloaded only when no bitmap is cached yet. Otherwise the
                    // update task is posted right away.
                    if(mImprintAccessory.getBitmap() == null) {
                        mProgressbar.setVisibility(View.VISIBLE);
                        // The download runs off the main thread. The result reaches
                        // mSendingEmailUpdateTask through mAppDataHandler.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    String imgUrl;
                                    String imgFileName;
                                    // A list of exactly two entries is read as two sizes of one
                                    // image: index 0 is XS, index 1 is SM. The saved file name
                                    // follows the XS extension, so ".jpg" gives
                                    // "advertisement.jpg" and anything else gives
                                    // "advertisement.png".
                                    if (myImprint.getADImageList().size() == 2)
                                    {
                                        String imgUrlXS = URLDecoder.decode(myImprint.getADImageList().get(0), MyGlobalApp.ENCODING_CHARSET);
                                        String imgUrlSM = URLDecoder.decode(myImprint.getADImageList().get(1), MyGlobalApp.ENCODING_CHARSET);
                                        imgFileName = "advertisement.png";
                                        if (imgUrlXS.toLowerCase(Locale.getDefault()).endsWith(".jpg"))
                                            imgFileName = "advertisement.jpg";

                                        mImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + imgFileName);
                                        mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(imgUrlXS, imgUrlSM,
                                                imgFileName, MyGlobalApp.mFilePhysicalDir));
                                    } else {
                                        // Each pass replaces the accessory's bitmap, so the last
                                        // image in the list is the one kept.
                                        for (int i = 0; i < myImprint.getADImageList().size(); i++) {
                                            imgUrl = URLDecoder.decode(myImprint.getADImageList().get(i), MyGlobalApp.ENCODING_CHARSET);
                                            // lastIndexOf gives -1 when there is no slash, so pos
                                            // is at least 0. For example, "a/b.png" gives pos 2
                                            // and the name "b.png", while "b.png" keeps the whole
                                            // string.
                                            int pos = imgUrl.lastIndexOf("/") + 1;
                                            if (pos < 0)
                                                pos = 0;
                                            imgFileName = imgUrl.substring(pos);
                                            mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(myImprint.getADImageList().get(i), imgFileName,
                                                    MyGlobalApp.mFilePhysicalDir));
                                        }
                                    }
                                    // The update is posted only if every step above succeeded. On
                                    // an exception nothing is posted.
                                    mAppDataHandler.post(mSendingEmailUpdateTask);
                                } catch (Exception e) {}
                            }
                        };
                        thread.start();
                    } else {
                        mAppDataHandler.post(mSendingEmailUpdateTask);
                    }
                } else {
                    if (!isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                        alertDialog.setMessage("You are not allowed to access to external storage");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
            break;
        }
    }

    private class mFavoriteSubmitTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return submitFavoriteData(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null or malformed result throws here and is swallowed. The progress bar below
                // is still hidden in every case.
                int statusProfile = result.getInt("status");

                JSONArray errors = result.getJSONArray("errors");
                // A status of 0 shows the first error string from the server. Any other status
                // updates the local favorites.
                if (statusProfile == 0) {
                    if (!isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                        alertDialog.setTitle("Favorite Error");
                        alertDialog.setMessage(errors.getString(0));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    modifyFavoriteList();
                    // The new favorite's server id comes with the next fetch of the list.
                    MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = false;
                }
            } catch (Exception e) {}

            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    private class mFavoriteGetTask extends AsyncTask<String, Void, JSONObject> {

        //this is done in background
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                URL url2 = new URL(params[0]);
                URLConnection connection = url2.openConnection();
                connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);

                InputStream in = connection.getInputStream();
                String jsonStr = IP_Methods.convertStreamToString(in, MyGlobalApp.ENCODING_CHARSET);
                JSONObject jsonObject;
                jsonObject = new JSONObject(jsonStr);
                return jsonObject;
            } catch (Exception e) {
                return null;
            }
        }


        //this is done when doInBackground is done
        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null response counts as status 0. The server favorites are skipped, but the
                // add request below is still sent.
                int statusProfile = 0;
                if (result != null)
                    statusProfile = result.getInt("status");
                if (1 == statusProfile) {
                    JSONArray favs = result.getJSONArray("favorites");
                    if (favs.length() > 0) {
                        for (int i = 0; i < favs.length(); i++) {
                            FavoriteItem favoriteItem = null;
                            JSONObject json_rst = favs.getJSONObject(i);

                            // The id and the datestamp arrive as strings and are parsed. A
                            // non-numeric value throws and skips everything after it.
                            int favoriteID = Integer.parseInt(json_rst.getString("favoriteid"));
                            String name = json_rst.getString("name").replaceAll("&nbsp;", "").trim();
                            String address1 = null, address2 = null;
                            String tmps = json_rst.getString("address").replaceAll("&nbsp;", "").trim();

                            if (tmps != null && tmps.length() > 0) {
                                // The address is split on "|". For example, "1 Main St | Town"
                                // gives address1 "1 Main St" and address2 "Town". Parts after the
                                // second are ignored.
                                String[] steps = tmps.split("\\|");
                                if (steps != null && steps.length > 0) {
                                    if (steps.length == 1)
                                        address1 = steps[0].trim();
                                    else {
                                        address1 = steps[0].trim();
                                        address2 = steps[1].trim();
                                    }
                                }
                            }

                            String phone = json_rst.getString("phone");
                            String profile = json_rst.getString("profile");
                            long datestamp = Long.parseLong(json_rst.getString("datestamp"));
                            favoriteItem = new FavoriteItem(name, address1, address2,
                                    phone, -1.0, null,
                                    0, null, datestamp, MyGlobalApp.mLoginGlobalUser.getUserID(),
                                    favoriteID, profile);

                            MyGlobalApp.mFavoriteList.add(favoriteItem);
                        }
                    }
                }

                String address = myImprint.getStreet();
                if (address == null)
                    address = "";

                // A non-empty city line is appended after " | ", the same separator the parsing
                // above splits on. With no street this gives " | City ST 00000".
                if (myImprint.getCityStateZip() == null || myImprint.getCityStateZip().length() <= 0)
                    ;
                else
                    address = String.format("%s | %s", address, myImprint.getCityStateZip());

                String phone = myImprint.getPhone();
                if (phone == null)
                    phone = "";

                String tempprofile = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(),
                        null);

                // tempprofile is encoded here and encoded again as the profile parameter, so it
                // travels double-encoded.
                tempprofile = URLEncoder.encode(tempprofile, MyGlobalApp.ENCODING_CHARSET);
                String profile = String.format(
                        Locale.US, "%s?action=add&userid=%d&name=%s&address=%s&phone=%s&pubid=%d&appid=%d&profile=%s",
                        "https://api.directory.example/ywusers/favorites.php", MyGlobalApp.mLoginGlobalUser.getUserID(),
                        URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        URLEncoder.encode(address, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        URLEncoder.encode(phone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.PUB_ID,
                        MyGlobalApp.APP_ID, URLEncoder.encode(tempprofile, MyGlobalApp.ENCODING_CHARSET));
                // The add request is chained to run after the favorites have been fetched and
                // merged.
                new mFavoriteSubmitTask().execute(profile);
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Builds one row per ImprintElement: extra lines, phones, address, and the action icons. Every
	 * part of a recycled convertView is reset here, because the view may still hold another row's
	 * state.
	 */
    @SuppressWarnings("rawtypes")
    class ImprintElementListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ImprintElementList mItems;
        private int iShowNumbers;

        /**
         * @param size number of items the list reports
         */
        public ImprintElementListAdapter(int size, ImprintElementList array) {
            mItems = array;
            // The reported count is this size, not the list's own size.
            iShowNumbers = size;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            if (mItems == null)
                return 0;

            return iShowNumbers;
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position, not the element.
            return position;
        }

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {

				v = mInflater.inflate(com.calletec.android.R.layout.imprint_element_row, null);

			}

			// The profile level is clamped to 0..4 because it indexes phone_text_colors and
			// address_text_colors. Those arrays must hold at least five entries for every level to
			// be safe.
			int profile_level = myImprint.getProfileLevel();
			if (profile_level < 0)
				profile_level = 0;
			if (profile_level > 4)
				profile_level = 4;

			final ImprintElement cImprintElement = mItems.get(i);
			final LinearLayout extra_lines_layout = (LinearLayout) v.findViewById(R.id.imprint_element_extraline_layout);
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) extra_lines_layout.getLayoutParams();
			ArrayList<String> extra_lines_list = cImprintElement.getExtraLineList();
			extra_lines_layout.removeAllViews();
			if (extra_lines_list != null && extra_lines_list.size() > 0) {
				
				for (int x=0; x<extra_lines_list.size(); x++) {
					TextView extra_line = new TextView(ProfileActivity.this);
					String extra_line_str = extra_lines_list.get(x);
					extra_line.setText(extra_line_str);
					
					boolean isSupporter = false;
					// Lines containing this phrase (in any case) get the red bold style. All other
					// lines get the plain style, plus the bold font for one publisher ID or
					// package name.
					if (extra_line_str.toLowerCase().contains("supporter of this directory")) {
						extra_line.setTextAppearance(ProfileActivity.this, R.style.ListRedBoldText14Appearance);
						isSupporter = true;
					}
					
					if(!isSupporter){
						extra_line.setTextAppearance(ProfileActivity.this, R.style.ListText14Appearance);
						if (MyGlobalApp.PUB_ID == 1020 || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
							extra_line.setTypeface(MyGlobalApp.mOpenSansBoldtf);
						}
					}
					
					
					
					extra_lines_layout.addView(extra_line);					
				}
				
				// A row with no extra lines gets height 0 instead of GONE. Recycled rows always
				// have their height set again here, because convertView keeps the last row's
				// values.
				rParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;				
			} else {				
				rParams.height = 0;				
			} //if (extra_lines_list != null) {
			extra_lines_layout.setLayoutParams(rParams);


			//Determine the min expectation of the NavigationLayout
			boolean hasNavigation = false;
			// A distance of -1 or less means no distance is known. Either a distance, or both
			// street and city/state/zip being present, makes the address area clickable for
			// directions.
			if (cImprintElement.getDistance() > -1.0D)
				hasNavigation = true;
			if (cImprintElement.getStreet() != null
					&& cImprintElement.getStreet().length() > 0
					&& cImprintElement.getCityStateZip() != null
					&& cImprintElement.getCityStateZip().length() > 0)
				hasNavigation = true;

			final LinearLayout phone_list_layout = (LinearLayout) v
					.findViewById(R.id.imprint_element_phone_container);
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) phone_list_layout
					.getLayoutParams();
			phone_list_layout.removeAllViews();
			final ArrayList<String> phone_list = cImprintElement.getPhoneList();
			if (phone_list != null && phone_list.size() > 0) {

				for (int x = 0; x < phone_list.size(); x++) {
					
					View phone_element_row = mInflater.inflate(R.layout.phone_element_row, null);
					TextView phone_tag_textview = (TextView) phone_element_row.findViewById(R.id.phone_tag_textview);
					phone_tag_textview.setTypeface(MyGlobalApp.mOpenSanstf);
					
					// The tag list is read with the same index as phone_list, so it must be at
					// least as long. A Fax tag (any case) is shown in grey and gets no click
					// listener.
					final String phone_tag = (String) cImprintElement.getPhoneTagList().get(x);
					phone_tag_textview.setText(phone_tag);

					final String fPhoneNumber = phone_list.get(x);
					TextView phone_number_textview = (TextView) phone_element_row.findViewById(R.id.phone_number_textview);
					phone_number_textview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					phone_number_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					phone_number_textview.setGravity(Gravity.RIGHT);
					
					phone_number_textview.setText(fPhoneNumber);

					if (phone_tag != null && phone_tag.equalsIgnoreCase("Fax")) {

						phone_number_textview.setTextColor(Color.parseColor("#333333"));

					} else {

						if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {

							// For this package, only profile levels 1 and 2 take their color from
							// phone_text_colors; every other level uses blue.
							if (myImprint.getProfileLevel() == 1 || myImprint.getProfileLevel() == 2) {
								
								phone_number_textview.setTextColor(phone_text_colors[profile_level]);
								
							} else {

								phone_number_textview.setTextColor(Color.BLUE);
								
							}

						} else {

							phone_number_textview.setTextColor(Color.BLUE);
							
						}
						
						
						phone_number_textview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									if (mEnableGoogleAnalytics) {
										String cName = "Phone Call";				
										mTracker.send(new HitBuilders.EventBuilder()
										.setCategory(cName)
										.setAction("Click")
										.setLabel(fPhoneNumber)
										.build());
									}
									
									
									//Publisher-specific dialog offering a local or an international call
									if (1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16) {								
										// The dialog is built only while the activity is not
										// finishing; otherwise this click does nothing.
										if (!isFinishing()) {
											
											final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
											alertDialog.setTitle("Do you want to call ?");
											alertDialog.setMessage(fPhoneNumber);			

											View dialogContentView = getLayoutInflater().inflate(R.layout.phone_option, null);
				 
											Button phone_call_local = (Button) dialogContentView.findViewById(R.id.phone_call_local);
											phone_call_local.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														// Everything but ASCII letters and digits is
														// removed. For example, "(555) 123-4567" becomes
														// "5551234567".
														String rPhoneNumber = fPhoneNumber.replaceAll("[^a-zA-Z0-9]", "");
														
														// For a local call, a 10-character number that
														// begins with the configured country code has that
														// code removed. For example, with code "1",
														// "1234567890" becomes "234567890".
														if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && 
																MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0 &&
																rPhoneNumber.length() == 10 &&
																rPhoneNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
															rPhoneNumber = rPhoneNumber.substring(
																	MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
														}
														
														
														//Code for monitor phone number call
														if (MyGlobalApp.mLorbelixTrackDomain != null &&
																MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															LorbelixEvent event = new LorbelixEvent("phonecall");
															event.setEventProperty("view", "ProfileActivity");
															event.setEventProperty("title", cImprintElement.getName());
															event.setEventProperty("domain", "sample-directory.example");
															event.setEventProperty("version", "android");
															event.setEventProperty("number", rPhoneNumber);
															tracker.trackEvent(event);
														}						
														
														// parseUri is given a plain "tel:" string. Its
														// URISyntaxException lands in the enclosing catch,
														// which also skips the dismiss, so the dialog stays
														// open.
														Intent i = Intent.parseUri("tel:" + rPhoneNumber, 0);							
														// The local and international buttons start the call
														// with result code 3456; the plain path below uses
														// startActivity.
														startActivityForResult(i, 3456);
														
														//Track phone call
														Bundle bundle = new Bundle();
														bundle.putString("business_name", myImprint.getName());
														bundle.putString("phone_number", fPhoneNumber);
														mFirebaseAnalytics.logEvent("click_to_call", bundle);
														
														
														// Logging failures are swallowed here so they never
														// undo a call that has already started.
														try {
															
															String android_id = Settings.Secure.getString(getContentResolver(),
																	Settings.Secure.ANDROID_ID);
													
															// With a logger URL set, the event is queued in
															// Log_Event_List and the queue is handed to
															// logDailyViewEvents. Without one, a single
															// LogEvent.log request is made instead.
															if (MyGlobalApp.LOGGER_API_URL != null &&
																	MyGlobalApp.LOGGER_API_URL.length() > 0) {
																
																JSONObject jLogEvent = new JSONObject();
																jLogEvent.put("eventType", 7);
																// The event time is in whole seconds since the
																// epoch, so milliseconds are dropped.
																jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
																jLogEvent.put("ipAddress", android_id);								
																jLogEvent.put("sectionID", myImprint.getSectionID());
																jLogEvent.put("data1", myImprint.getImprintID());
																jLogEvent.put("data2", 8);
																jLogEvent.put("data3", fPhoneNumber);
																jLogEvent.put("status", 0);
																jLogEvent.put("view", 21);
																jLogEvent.put("appid", MyGlobalApp.APP_ID);
																jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
																MyGlobalApp.Log_Event_List.put(jLogEvent);
																
																//Try to log all daily view events
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
																
															} else {
																
																//Try to log the click action
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
																
															}
															
														} catch (Exception e) {
															
														}
														
														
				 
														alertDialog.dismiss();
														
														
				 
													} catch (Exception e) {
				 
													}
				 
												} 
											});
				
				
											Button phone_call_international = (Button) dialogContentView.findViewById(R.id.phone_call_international);
											phone_call_international.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														// For the international button, the stripped number
														// is used as-is and
														// SETTING_CALL_INTERNATIONAL_PREFIX is placed in
														// front of it. A null prefix would be formatted as
														// the text "null".
														String rPhoneNumber = fPhoneNumber.replaceAll("[^a-zA-Z0-9]", "");
								
														//Code for monitor phone number call
														if (MyGlobalApp.mLorbelixTrackDomain != null &&
																MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															LorbelixEvent event = new LorbelixEvent("phonecall");
															event.setEventProperty("view", "ProfileActivity");
															event.setEventProperty("title", cImprintElement.getName());
															event.setEventProperty("domain", "sample-directory.example");
															event.setEventProperty("version", "android");
															event.setEventProperty("number", rPhoneNumber);
															tracker.trackEvent(event);
														}						
														
														String call_str = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, rPhoneNumber);
														
														Intent i = Intent.parseUri(call_str, 0);							
														startActivityForResult(i, 3456);
														
														//Track phone call
														Bundle bundle = new Bundle();
														bundle.putString("business_name", myImprint.getName());
														bundle.putString("phone_number", fPhoneNumber);
														mFirebaseAnalytics.logEvent("click_to_call", bundle);
														
														
														try {
															
															String android_id = Settings.Secure.getString(getContentResolver(),
																	Settings.Secure.ANDROID_ID);
													
															if (MyGlobalApp.LOGGER_API_URL != null &&
																	MyGlobalApp.LOGGER_API_URL.length() > 0) {
																
																JSONObject jLogEvent = new JSONObject();
																jLogEvent.put("eventType", 7);
																jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
																jLogEvent.put("ipAddress", android_id);								
																jLogEvent.put("sectionID", myImprint.getSectionID());
																jLogEvent.put("data1", myImprint.getImprintID());
																jLogEvent.put("data2", 8);
																jLogEvent.put("data3", fPhoneNumber);
																jLogEvent.put("status", 0);
																jLogEvent.put("view", 21);
																jLogEvent.put("appid", MyGlobalApp.APP_ID);
																jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
																MyGlobalApp.Log_Event_List.put(jLogEvent);
																
																//Try to log all daily view events
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
																
															} else {
																
																//Try to log the click action
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
																
															}
															
														} catch (Exception e) {
															
														}
														
				 
														alertDialog.dismiss();
				 
													} catch (Exception e) {
				 
													}
												} 
											});
				
				
			
											Button phone_call_cancel = (Button) dialogContentView.findViewById(R.id.phone_call_cancel);
											phone_call_cancel.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														alertDialog.dismiss();
				 
													} catch (Exception e) {
				 
													}
				 
												}
											});
				
			
											alertDialog.setView(dialogContentView);
				
											//Show the dialog
											alertDialog.show();
				
										} //if (!isFinishing()) {
										
										
										
									} else {
									
										String fPhoneNumberShowNumber = fPhoneNumber;									
										fPhoneNumberShowNumber = fPhoneNumberShowNumber.replaceAll("[^a-zA-Z0-9]", "");
										
										//Prefix 10-digit numbers with 1, except for these apps
										if (MyGlobalApp.PUB_ID == 1015 && 
												(MyGlobalApp.APP_ID == 5 || MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19)) {
											//Do nothing
										} else {
											if (fPhoneNumberShowNumber.length() == 10) {
												fPhoneNumberShowNumber = String.format("1%s", fPhoneNumberShowNumber);
											}											
										}
										
										if (MyGlobalApp.mLorbelixTrackDomain != null &&
												MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
											LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
											LorbelixEvent event = new LorbelixEvent("phonecall");
											event.setEventProperty("view", "ProfileActivity");
											event.setEventProperty("title", cImprintElement.getName());
											event.setEventProperty("domain", "sample-directory.example");
											event.setEventProperty("version", "android");
											event.setEventProperty("number", fPhoneNumberShowNumber);
											tracker.trackEvent(event);
										}						
										
																	
										// This plain "tel:" URI is used unless the international
										// rule below replaces it.
										String call_str = String.format("tel:%s", fPhoneNumberShowNumber);
										// International dialing applies only when it is enabled
										// and the number has at least 10 characters. For app 19,
										// one leading zero is dropped before the prefix is added.
										if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && fPhoneNumberShowNumber.length() >= 10) {
											
											if (MyGlobalApp.APP_ID == 19 && fPhoneNumberShowNumber.startsWith("0")) {
												fPhoneNumberShowNumber = fPhoneNumberShowNumber.substring(1);
											}
											
											call_str = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, fPhoneNumberShowNumber);
										}
										
										Intent i = Intent.parseUri(call_str, 0);							
										// This path calls startActivity, so no result code comes
										// back. The two dialog buttons use startActivityForResult
										// instead.
										startActivity(i);									
										
										//Track phone call
										Bundle bundle = new Bundle();
										bundle.putString("business_name", myImprint.getName());
										bundle.putString("phone_number", fPhoneNumber);
										mFirebaseAnalytics.logEvent("click_to_call", bundle);
										
										
										try {
											
											String android_id = Settings.Secure.getString(getContentResolver(),
													Settings.Secure.ANDROID_ID);
									
											if (MyGlobalApp.LOGGER_API_URL != null &&
													MyGlobalApp.LOGGER_API_URL.length() > 0) {
												
												JSONObject jLogEvent = new JSONObject();
												jLogEvent.put("eventType", 7);
												jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
												jLogEvent.put("ipAddress", android_id);								
												jLogEvent.put("sectionID", myImprint.getSectionID());
												jLogEvent.put("data1", myImprint.getImprintID());
												jLogEvent.put("data2", 8);
												jLogEvent.put("data3", fPhoneNumber);
												jLogEvent.put("status", 0);
												jLogEvent.put("view", 21);
												jLogEvent.put("appid", MyGlobalApp.APP_ID);
												jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
												MyGlobalApp.Log_Event_List.put(jLogEvent);
												
												//Try to log all daily view events
												MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
												
											} else {
												
												//Try to log the click action
												LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
												
											}
											
										} catch (Exception e) {
											
										}
										
										
									}

								} catch (Exception e) {
									
								}
								
								

							}

						}); //phone_number_textview.setOnClickListener(new View.OnClickListener() {
						

						
					} //if (fax) {

					

					
					phone_list_layout.addView(phone_element_row);					
					
					//Publisher-specific link to report an incorrect number
					if (1028 == MyGlobalApp.PUB_ID) {
						
						// The subject and body are fixed when the row is built, using this row's
						// number.
						final String email_subject = String.format("Report incorrect number: %s", phone_list.get(x));						
						final String email_body = String.format("Business Name: %s \nIncorrect number: %s",
								cImprintElement.getName(), phone_list.get(x));
						
						TextView report_incorrect_number_textview = new TextView(ProfileActivity.this);
						report_incorrect_number_textview.setTypeface(MyGlobalApp.mOpenSanstf);
						report_incorrect_number_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						report_incorrect_number_textview.setGravity(Gravity.RIGHT);
						report_incorrect_number_textview.setText("Report incorrect number");						
						
						report_incorrect_number_textview.setTextColor(Color.BLUE);
						report_incorrect_number_textview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
								//Check if tracker is up
								if (mEnableGoogleAnalytics) {   
	
									mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("Button Category")
									.setAction("click")
									.setLabel("Report Incorrect Listing")
									.build());										
								}
								
								Bundle bundle = new Bundle();
								bundle.putString("business_name", myImprint.getName());
								bundle.putString("address", MyGlobalApp.SETTING_CONTACT_EMAIL);
								mFirebaseAnalytics.logEvent("email_clicks", bundle);
								
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MyGlobalApp.SETTING_CONTACT_EMAIL});
								intent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
								intent.setType("text/html");
								
								intent.putExtra(Intent.EXTRA_TEXT, email_body);
								// The body is also added under "sms_body", so SMS apps that read
								// that extra get the same text.
								intent.putExtra("sms_body", email_body);
								
								startActivity(Intent.createChooser(intent, getApplicationContext().getString(R.string.emailSend)));						
								
								try {
									
									String android_id = Settings.Secure.getString(getContentResolver(),
											Settings.Secure.ANDROID_ID);
	
									if (MyGlobalApp.LOGGER_API_URL != null &&
											MyGlobalApp.LOGGER_API_URL.length() > 0) {
										
										JSONObject jLogEvent = new JSONObject();
										jLogEvent.put("eventType", 7);
										jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
										jLogEvent.put("ipAddress", android_id);								
										jLogEvent.put("sectionID", myImprint.getSectionID());
										jLogEvent.put("data1", myImprint.getImprintID());
										jLogEvent.put("data2", 15);
										jLogEvent.put("data3", MyGlobalApp.SETTING_CONTACT_EMAIL);
										jLogEvent.put("status", 0);
										jLogEvent.put("view", 21);
										jLogEvent.put("appid", MyGlobalApp.APP_ID);
										jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
										MyGlobalApp.Log_Event_List.put(jLogEvent);
										
										//Try to log all daily view events
										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
										
									} else {
										//Try to log the click action
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "15",
												Integer.toString(myImprint.getImprintID()), MyGlobalApp.SETTING_CONTACT_EMAIL);								
					
									}

								} catch (Exception e) {
									
								}
								
								
							}
						});
						
						phone_list_layout.addView(report_incorrect_number_textview);
						
					} //if (1028 == MyGlobalApp.PUB_ID) { 
					

				} // for (int x=0; x<phone_list.size(); x++) {

				lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			} else {

				// Rows with no phones collapse to height 0 and lose their left margin.
				lParams.height = 0;
				lParams.leftMargin = 0;

			} // if phone_list

			phone_list_layout.setLayoutParams(lParams);
			// The "p" + index tag under tag_touch is how the activity's onTouch tells which row a
			// touch came from. Every touchable child in the row gets the same tag.
			phone_list_layout.setOnTouchListener(ProfileActivity.this);
			phone_list_layout.setTag(R.id.tag_touch, "p" + i);

			
			//Update ImprintElementAnnotation
			ImageView mImprintElementAnnotation =  (ImageView) v.findViewById(R.id.imprintelement_annotation_button);
			mImprintElementAnnotation.setOnTouchListener(ProfileActivity.this);
			mImprintElementAnnotation.setTag(R.id.tag_touch, "p" + i);
			ViewGroup.LayoutParams annoationLayoutParams = mImprintElementAnnotation.getLayoutParams();
			int geoLocationIndex = cImprintElement.getGeoLocationIndex();
			// A negative index means this element has no map position, so the annotation image is
			// collapsed to 0 by 0 instead of hidden.
			if (geoLocationIndex < 0) {				
				annoationLayoutParams.width = 0;
				annoationLayoutParams.height = 0;
			} else {
				annoationLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				annoationLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;		
				
				char c;
				// Annotation letters wrap after z. For example, index 27 gives 27 % 26 = 1, plus
				// 97 gives 98, which is 'b', so the drawable looked up is "noarrow_b". Indexes 0
				// to 25 map to 'a' through 'z' directly.
				if (geoLocationIndex > 25) {
					//For 26+ listing, now we make them as a, b, c, d, e.....
					geoLocationIndex = geoLocationIndex % 26;
				}					
				geoLocationIndex = geoLocationIndex + 97;
				c = (char) geoLocationIndex;
				try {
					
					String accessory_icon_str = String.format("noarrow_%c", c);
					// getIdentifier returns 0 when no drawable has that name. Failures are caught
					// below, and an out-of-memory error only triggers a gc, leaving the previous
					// image in place.
					int resID = ProfileActivity.this.getResources().getIdentifier(accessory_icon_str, "drawable", getPackageName());
					
					mImprintElementAnnotation.setImageBitmap(BitmapManager.decodeResource(getResources(), resID));
					
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError E) {
					System.gc();				
				}		
				
				mImprintElementAnnotation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				
			}
			mImprintElementAnnotation.setLayoutParams(annoationLayoutParams);
			
			
			if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
				
				TextView mProfilePhoneFlagTextView = (TextView) v.findViewById(R.id.imprintelement_phone_indicator_view);
				TextView mProfileAddressFlagTextView = (TextView) v.findViewById(R.id.imprintelement_address_indicator_view);
				TextView mProfileWebSiteFlagTextView = (TextView) v.findViewById(R.id.imprintelement_website_indicator_view);
				TextView mProfileEmailFlagTextView = (TextView) v.findViewById(R.id.imprintelement_email_indicator_view);
				TextView mProfileFacebookFlagTextView = (TextView) v.findViewById(R.id.imprintelement_facebook_indicator_view);
				
				mProfilePhoneFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileAddressFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileWebSiteFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileEmailFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileFacebookFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				

				
			} //if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
			
			
			
			final LinearLayout address_space_layout = (LinearLayout) v.findViewById(R.id.imprint_element_address_layout);						
			address_space_layout.setOnTouchListener(ProfileActivity.this);
			address_space_layout.setTag(R.id.tag_touch, "p" + i);
			if (hasNavigation) { 
				address_space_layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						//Try to build the street
						String street = cImprintElement.getStreet();
						if (street == null)
							street = "";
						
						//Try to build the cityState
						String cityState = cImprintElement.getCityStateZip();

						//Build the Destinaiton Address
						String gps = "";
						// When the street is empty, the destination is the city/state/zip alone,
						// or stays "" when that is null.
						if (street.trim().length() == 0) {
							
							if (cityState != null) 
								gps = cityState;
						
						} else {
							
							gps = street.trim();
							
							// Only a single trailing comma is removed before the city is appended.
							// For example, "12 Main St," becomes "12 Main St, Springfield ST
							// 00000". A comma inside the street is kept.
							if (gps.contains(",")) {
								
								int chPoint = gps.lastIndexOf(",");
								if (chPoint == gps.length() - 1) {
									gps = gps.substring(0, chPoint);
								}
								
							}							
							
							if (cityState != null && cityState.length() > 0)
								gps = String.format("%s, %s", gps, cityState);
							
						}
						
						
						//Build the GEO Coordinate for the home location
						String geo_str = String.format(Locale.US, "@%f,%f", MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6, MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6);
												
						//Pass the direction criteria to Google Map
						String map_url = "";
						String max_call_street_location = MyGlobalApp.mDefaultHomeLocationString;
						if (MyGlobalApp.mDefaultStreetLocationString != null) 
							max_call_street_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, max_call_street_location);
						
						try {

							// URLEncoder turns spaces into '+', which is changed to %20 for the
							// maps URL. If encoding throws, whatever values were already assigned
							// are kept unencoded. max_call_street_location is encoded here but
							// never used in the URL.
							max_call_street_location = URLEncoder.encode(max_call_street_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							gps = URLEncoder.encode(gps, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							
						} catch (Exception e) 
						{
							

						}										
						
											
						// "%%20" in the format string produces a literal "%20", so the source
						// reads "Current Location" followed by the home coordinates.
						map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s&dirflg=d", geo_str, gps);
						
						
					
						//More accurate
						if (!Double.isNaN(cImprintElement.getLat()) &&
								!Double.isNaN(cImprintElement.getLng())) {
							
							String dest_geo_str = String.format(Locale.US, "@%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
							map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s%s&dirflg=d", geo_str, gps, dest_geo_str);
						}
						
						Log.e("WebcURL", map_url);
						
						
						//Track get direction
						Bundle bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());
						bundle.putString("url", map_url);
						mFirebaseAnalytics.logEvent("web_clicks", bundle);
						
						bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());
						mFirebaseAnalytics.logEvent("get_directions", bundle);							
						
						
						// mShowGoogleDirectionInside opens the URL in the in-app web view;
						// otherwise the maps app is targeted by its class name.
						if (MyGlobalApp.mShowGoogleDirectionInside) {
								
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", "Driving Directions", 0, "profile_web", "profile_option_bg", map_url);
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);						
								
						} else {
							
							try {
								
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map_url));
								intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								startActivity(intent);
								
							} catch (Exception e) 
							{				
								
								e.printStackTrace();
								
								// If the maps activity cannot be started, an alert is shown, but
								// only while the activity is not finishing. The message and title
								// are centered after show(), because their views exist only once
								// the dialog is shown.
								if (!isFinishing()) {
									
									AlertDialog googleMapAlert = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
									googleMapAlert.setMessage("Google Maps is missing and you have to install it.");						
									googleMapAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
      									}
									});
									
									googleMapAlert.show();
									TextView message = (TextView) googleMapAlert.findViewById(android.R.id.message);
									if (message != null) {
										message.setGravity(Gravity.CENTER);								
										FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams)message.getLayoutParams();
										tvParams.topMargin = (int)(10 * MyGlobalApp.mScreenDensity);								
										message.setLayoutParams(tvParams);
									}
									
									//For Title
									TextView alertTitle = (TextView) googleMapAlert.findViewById(getApplicationContext()
											.getResources().getIdentifier("alertTitle", "id", "android"));		
									if (alertTitle != null) {
										alertTitle.setGravity(Gravity.CENTER);
									}
						
								} //if (!isFinishing()) {
		
															
							} //try {
							
						} //if (MyGlobalApp.mShowGoogleDirectionInside) {
						
						
						
						try {

							
							String android_id = Settings.Secure.getString(getContentResolver(),
									Settings.Secure.ANDROID_ID);
							
							if (MyGlobalApp.LOGGER_API_URL != null &&
									MyGlobalApp.LOGGER_API_URL.length() > 0) {
								
								JSONObject jLogEvent = new JSONObject();
								jLogEvent.put("eventType", 7);
								jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
								jLogEvent.put("ipAddress", android_id);								
								jLogEvent.put("sectionID", myImprint.getSectionID());
								jLogEvent.put("data1", myImprint.getImprintID());
								jLogEvent.put("data2", 3);
								// The logged address turns %20 back into spaces, but other percent
								// codes stay encoded.
								jLogEvent.put("data3", gps.replace("%20", " "));
								jLogEvent.put("status", 0);
								jLogEvent.put("view", 21);
								jLogEvent.put("appid", MyGlobalApp.APP_ID);
								jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
								MyGlobalApp.Log_Event_List.put(jLogEvent);
								
								//Try to log all daily view events
								MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
								
							} else {
								//Try to log the click action
								LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3",
										Integer.toString(myImprint.getImprintID()), gps.replace("%20", " "));								
			
							}

						} catch (Exception e) {
							
						}
						
						
						
					}
				});
			}
			
			TextView street_text = (TextView) v.findViewById(R.id.imprint_element_street);
			if (1020 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
				street_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			} else {
				street_text.setTypeface(MyGlobalApp.mOpenSanstf);
			}
			street_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			String address_street = cImprintElement.getStreet();
			ViewGroup.LayoutParams tParams = street_text.getLayoutParams();
			// Empty street and city lines collapse to height 0. Their text is set only when
			// present, so a recycled view can keep old text while it is collapsed.
			if (address_street != null && address_street.length() > 0) {
				
				street_text.setText(address_street);
				
				tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				tParams.height = 0;
			}
			street_text.setLayoutParams(tParams);

			
			String address_cityStateZip = cImprintElement.getCityStateZip();
			TextView city_text = (TextView) v.findViewById(R.id.imprint_element_city);
			if (1020 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
				city_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			} else {
				city_text.setTypeface(MyGlobalApp.mOpenSanstf);
			}
			city_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
			//Display Address Name

			if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
					
				try {
					
					// For this package, address colors come from the clamped profile level. Any
					// exception from the array lookup is ignored, leaving the default color.
					street_text.setTextColor(address_text_colors[profile_level]);
					city_text.setTextColor(address_text_colors[profile_level]);
					
				} catch (Exception e) {
					//Do nothing
				}	
	
				
			}
			
			
			
			tParams = city_text.getLayoutParams();
			if (address_cityStateZip != null
					&& address_cityStateZip.length() > 0) {
				
				city_text.setText(address_cityStateZip);
				
				tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				tParams.height = 0;
			}
			city_text.setLayoutParams(tParams);
			
			

			//Now add menu
			
			if (getPackageName().equalsIgnoreCase("com.surfyellow.www") && (i == 0)) {
				
				LinearLayout website_container = (LinearLayout) v.findViewById(R.id.imprintelement_website_container);
				LinearLayout email_container = (LinearLayout) v.findViewById(R.id.imprintelement_email_container);
				LinearLayout facebook_container = (LinearLayout) v.findViewById(R.id.imprintelement_facebook_container);
				
				//Set the web site URL
				TextView m_website_textview = (TextView) v.findViewById(R.id.imprint_website_textview);
				m_website_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_website_textview.setTextColor(address_text_colors[profile_level]);

				TextView m_email_textview = (TextView) v.findViewById(R.id.imprint_email_textview);
				m_email_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_email_textview.setTextColor(address_text_colors[profile_level]);
				
				TextView m_facebook_textview = (TextView) v.findViewById(R.id.imprint_facebook_textview);
				m_facebook_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_facebook_textview.setTextColor(address_text_colors[profile_level]);	
				
				
				//Web Site URL
				String site = myImprint.getWebSiteUrl();
				if (site != null && site.length() > 0) {
					
					website_container.setVisibility(View.VISIBLE);
					
					m_website_textview.setText(site);
					
					//Add click website
					m_website_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							//Track web URL
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("url", myImprint.getWebSiteUrl());
							mFirebaseAnalytics.logEvent("web_clicks", bundle);
							
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", myImprint.getWebSiteUrl(), 0, "profile_web", "profile_option_bg", myImprint.getWebSiteUrl());
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);	    	
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);	
							
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 16);
									jLogEvent.put("data3", myImprint.getWebSiteUrl());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "16",
											Integer.toString(myImprint.getImprintID()), myImprint.getWebSiteUrl());								
				
								}

							} catch (Exception e) {
								
							}
													
							
							
						}
					});	
				} else {
					website_container.setVisibility(View.GONE);
				}
				
				//Add email
				String email = myImprint.getEmailAddress();
				if (email != null && email.length() > 0) {
			
					email_container.setVisibility(View.VISIBLE);
					
					m_email_textview.setText(email);
					
					//Add click email
					m_email_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							//Track email
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("address", myImprint.getEmailAddress());
							mFirebaseAnalytics.logEvent("email_clicks", bundle);								
							
							
							Intent intent = new Intent(Intent.ACTION_SEND);
							
							
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{myImprint.getEmailAddress()});
							intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.emailDefaultSubject));
							
							
							// The email body footer differs for one package name; every other app
							// names its publisher from app_pub_name.
							String email_body = getPackageName().equalsIgnoreCase("com.essentialgay.www") ?
									"\n\n\n\n\nSent from sample-directory.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at review-listings.example" :
									String.format("\n\n\n\n\nSent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));
							
							intent.putExtra(Intent.EXTRA_TEXT, email_body);
							intent.setType("text/html");
							
							startActivity(Intent.createChooser(intent
									, 
									getApplicationContext().getString(
									R.string.emailSend)));
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 15);
									jLogEvent.put("data3", myImprint.getEmailAddress());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "15",
											Integer.toString(myImprint.getImprintID()), myImprint.getEmailAddress());								
				
								}

							} catch (Exception e) {
								
							}
																																
						}
					});	
					
				} else {
					
					email_container.setVisibility(View.GONE);
					
				}
				
				
				//Add Facebook
				String app_facebook_url = myImprint.getFacebookURL();
				if (app_facebook_url != null && app_facebook_url.length() > 0) {
			
					facebook_container.setVisibility(View.VISIBLE);
					
					m_facebook_textview.setText(app_facebook_url);
					
					//Add click Facebook
					m_facebook_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", myImprint.getName(), 0, "profile_web", "profile_option_bg", myImprint.getFacebookURL());
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);	    	
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);	
							
							//Track social network clicks
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("url", myImprint.getFacebookURL());
							mFirebaseAnalytics.logEvent("web_clicks", bundle);
							
							
							bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("social_network", "Facebook");
							mFirebaseAnalytics.logEvent("social_clicks", bundle);									
							
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 140);
									jLogEvent.put("data3", myImprint.getFacebookURL());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "140",
											Integer.toString(myImprint.getImprintID()), myImprint.getFacebookURL());								
				
								}

							} catch (Exception e) {
								
							}
																								
						}
					});	
					
				} else {
					facebook_container.setVisibility(View.GONE);
				}

			} //if (getPackageName().equalsIgnoreCase("com.surfyellow.www") && (i == 0)) {
			
			
			
			if (!getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
				
						//Add contact
						ImageView add_contact_menu_imgv = (ImageView) v
								.findViewById(R.id.imprintelement_add_contact);
						add_contact_menu_imgv.setVisibility(View.VISIBLE);
						add_contact_menu_imgv.setOnTouchListener(ProfileActivity.this);
						add_contact_menu_imgv.setTag(R.id.tag_touch, "p" + i);
						add_contact_menu_imgv.setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										// The element is kept in a field so the permission result
										// callback can create the contact after the user answers
										// request 45.
										mTempImprintElement = cImprintElement;
										
										if (checkAndRequestContactPermissions()) {
									        
									        createContactEntry(cImprintElement);
									        
									    } else {
									    	
									    	ActivityCompat.requestPermissions(ProfileActivity.this,
									    			new String[] {android.Manifest.permission.WRITE_CONTACTS,
									    			android.Manifest.permission.READ_CONTACTS}, 45);
									    	
									    }
										
									} //public void onClick(View v) {
									
									
								});
								
						
						
							
						//Add navigation
						boolean hasGeoLocation = false;
						// This reads currentImprintElementList, not mItems, at the same index. It
						// assumes both lists hold the same rows.
						if (currentImprintElementList.size() > 0 && 
								currentImprintElementList.get(i).getGeoLocationIndex() > -1) {
							hasGeoLocation = true;
						}
						
						ImageView navigation_view = (ImageView) v.findViewById(R.id.imprintelement_navigation);
				
						// mHasShownNoLocationAlert is overwritten on every getView from the
						// current location setting. When location is off, both the navigation and
						// driving-direction icons are hidden.
						if (!IP_Methods.isLocationEnabled(ProfileActivity.this)) {
							
							MyGlobalApp.mHasShownNoLocationAlert = true;
							
						} else {
							
							MyGlobalApp.mHasShownNoLocationAlert = false;
							
						}
				
				
						if (MyGlobalApp.mHasShownNoLocationAlert) {
				
							navigation_view.setVisibility(View.GONE);
					
				
						} else {
				
							if (hasGeoLocation) {
								navigation_view.setVisibility(View.VISIBLE);
							} else {
								navigation_view.setVisibility(View.GONE);
							}
					
							//Show the navigation
							if (MyGlobalApp.SETTING_ENABLE_NAVIGATION_BUTTON) {								
								
								navigation_view.setOnTouchListener(ProfileActivity.this);
								navigation_view.setTag(R.id.tag_touch, "p" + i);
								
								navigation_view.setOnClickListener(
										new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												
												//If there is geo info for this element, with precise location range
												String g = "";
												// A NaN or an exact 0 for either coordinate falls
												// back to the text address. Otherwise "lat,lng"
												// without "@" is used as the navigation query.
												if (Double.isNaN(cImprintElement.getLat()) ||
														Double.isNaN(cImprintElement.getLng()) ||
														cImprintElement.getLat() == 0D || 
														cImprintElement.getLng() == 0D) {
													
													
													//Try to build the street
													String street = cImprintElement.getStreet();
													if (street == null)
														street = "";
													
													//Try to build the cityState
													String cityState = cImprintElement.getCityStateZip();

													//Build the Destinaiton Address

													if (street.trim().length() == 0) {
														
														if (cityState != null) 
															g = cityState;
													
													} else {
														
														g = street.trim();
														
														if (g.contains(",")) {
															
															int chPoint = g.lastIndexOf(",");
															if (chPoint == g.length() - 1) {
																g = g.substring(0, chPoint);
															}
															
														}			
														
														if (cityState != null && cityState.length() > 0)
															g = String.format("%s, %s", g, cityState);
														
													}															
												
													
													
													try {
														g = URLEncoder.encode(g, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
													} catch (Exception e) 
													{
														
													}
													
													
													
												} else {
													
													g = String.format(Locale.US, "%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
													
												}
												

												
												
												//Source location string
												String string_src_location = MyGlobalApp.mDefaultHomeLocationString;
												if (MyGlobalApp.mDefaultStreetLocationString != null) 
													string_src_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, string_src_location);
												
												try {

													// This encoded source string is not used in the
													// navigation URI, which carries only the
													// destination.
													string_src_location = URLEncoder.encode(string_src_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
													
												} catch (Exception e) 
												{
													
												}																
												
												
												
												// The google.navigation URI is started without a
												// catch, so a missing handler would throw out of
												// this click.
												Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
														Uri.parse(String.format("google.navigation:q=%s", g)));
												startActivity(intent);	
												
												
												
												
												try {

													
													String android_id = Settings.Secure.getString(getContentResolver(),
															Settings.Secure.ANDROID_ID);

													if (MyGlobalApp.LOGGER_API_URL != null &&
															MyGlobalApp.LOGGER_API_URL.length() > 0) {
														
														JSONObject jLogEvent = new JSONObject();
														jLogEvent.put("eventType", 7);
														jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
														jLogEvent.put("ipAddress", android_id);								
														jLogEvent.put("sectionID", myImprint.getSectionID());
														jLogEvent.put("data1", myImprint.getImprintID());
														jLogEvent.put("data2", 3);
														jLogEvent.put("data3", g.replace("%20", " "));
														jLogEvent.put("status", 0);
														jLogEvent.put("view", 21);
														jLogEvent.put("appid", MyGlobalApp.APP_ID);
														jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
														MyGlobalApp.Log_Event_List.put(jLogEvent);
														
														//Try to log all daily view events
														MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
														
													} else {
														//Try to log the click action
														LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3",
																Integer.toString(myImprint.getImprintID()), g.replace("%20", " "));								
									
													}

												} catch (Exception e) {
													
												}
												
												
												
											}
										}
								);
								
							} else {
								navigation_view.setVisibility(View.GONE);
							}
							
						} //if (MyGlobalApp.mHasShownNoLocationAlert) {
				
						ImageView driving_direction_view = (ImageView) v.findViewById(R.id.imprintelement_drivingdirections);
				
						// Driving directions are never shown for publisher IDs 1030, 3 and 1020,
						// or when location is off.
						if ((1030 != MyGlobalApp.PUB_ID && 3 != MyGlobalApp.PUB_ID && 1020 != MyGlobalApp.PUB_ID) && 
								!MyGlobalApp.mHasShownNoLocationAlert) {
							
							if (hasGeoLocation) {
								driving_direction_view.setVisibility(View.VISIBLE);
							} else {
								driving_direction_view.setVisibility(View.GONE);
							}	
							
							driving_direction_view.setOnTouchListener(ProfileActivity.this);
							driving_direction_view.setTag(R.id.tag_touch, "p" + i);
							driving_direction_view.setOnClickListener(new View.OnClickListener() {
						
								public void onClick(View v) {
									
									//Try to build the street
									String street = cImprintElement.getStreet();
									if (street == null)
										street = "";
									
									//Try to build the cityState
									String cityState = cImprintElement.getCityStateZip();

									//Build the Destinaiton Address
									String gps = "";
									if (street.trim().length() == 0) {
										
										if (cityState != null) 
											gps = cityState;
									
									} else {
										
										gps = street.trim();
										
										if (gps.contains(",")) {
											
											int chPoint = gps.lastIndexOf(",");
											if (chPoint == gps.length() - 1) {
												gps = gps.substring(0, chPoint);
											}
											
										}							
										
										if (cityState != null && cityState.length() > 0)
											gps = String.format("%s, %s", gps, cityState);
										
									}
									
									
									//Build the GEO Coordinate for the home location
									String geo_str = String.format(Locale.US, "@%f,%f", MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6, MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6);
															
									//Pass the direction criteria to Google Map
									String map_url = "";
									String max_call_street_location = MyGlobalApp.mDefaultHomeLocationString;
									if (MyGlobalApp.mDefaultStreetLocationString != null) 
										max_call_street_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, max_call_street_location);
									
									try {

										max_call_street_location = URLEncoder.encode(max_call_street_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
										gps = URLEncoder.encode(gps, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
										
									} catch (Exception e) 
									{
										
				
									}										
									
														
									map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s&dirflg=d", geo_str, gps);
									
									
								
									//More accurate
									if (!Double.isNaN(cImprintElement.getLat()) &&
											!Double.isNaN(cImprintElement.getLng())) {
										
										String dest_geo_str = String.format(Locale.US, "@%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
										map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s%s&dirflg=d", geo_str, gps, dest_geo_str);
									}
									
									Log.e("WebcURL", map_url);
									
									//Track the Direction
									Bundle bundle = new Bundle();
									bundle.putString("business_name", myImprint.getName());
									bundle.putString("url", map_url);
									mFirebaseAnalytics.logEvent("web_clicks", bundle);
									
									bundle = new Bundle();
									bundle.putString("business_name", myImprint.getName());
									mFirebaseAnalytics.logEvent("get_directions", bundle);							
									
									
									if (MyGlobalApp.mShowGoogleDirectionInside) {
											
										ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", "Driving Directions", 0, "profile_web", "profile_option_bg", map_url);
										
										Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
										
										Bundle extras = mImprintAccessory.toBundle();
										extras.putStringArrayList("WebFileURLList", null);
										
										i.putExtras(extras);		        
										startActivity(i);										
											
									} else {
										
										try {
											
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map_url));
											intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
											startActivity(intent);
											
										} catch (Exception e) 
										{				
											
											e.printStackTrace();
											
											if (!isFinishing()) {
												
												AlertDialog googleMapAlert = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
												googleMapAlert.setMessage("Google Maps is missing and you have to install it.");						
												googleMapAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
						  									}
												});
												
												googleMapAlert.show();
												TextView message = (TextView) googleMapAlert.findViewById(android.R.id.message);
												if (message != null) {
													message.setGravity(Gravity.CENTER);								
													FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams)message.getLayoutParams();
													tvParams.topMargin = (int)(10 * MyGlobalApp.mScreenDensity);								
													message.setLayoutParams(tvParams);
												}
												
												//For Title
												TextView alertTitle = (TextView) googleMapAlert.findViewById(getApplicationContext()
														.getResources().getIdentifier("alertTitle", "id", "android"));		
												if (alertTitle != null) {
													alertTitle.setGravity(Gravity.CENTER);
												}
									
											} //if (!isFinishing()) {

																						
										} //try {
										
									} //if (MyGlobalApp.mShowGoogleDirectionInside) {
									
									
									
									try {

										
										String android_id = Settings.Secure.getString(getContentResolver(),
												Settings.Secure.ANDROID_ID);
										
										if (MyGlobalApp.LOGGER_API_URL != null &&
												MyGlobalApp.LOGGER_API_URL.length() > 0) {
											
											JSONObject jLogEvent = new JSONObject();
											jLogEvent.put("eventType", 7);
											jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
											jLogEvent.put("ipAddress", android_id);								
											jLogEvent.put("sectionID", myImprint.getSectionID());
											jLogEvent.put("data1", myImprint.getImprintID());
											jLogEvent.put("data2", 3);
											jLogEvent.put("data3", gps.replace("%20", " "));
											jLogEvent.put("status", 0);
											jLogEvent.put("view", 21);
											jLogEvent.put("appid", MyGlobalApp.APP_ID);
											jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
											MyGlobalApp.Log_Event_List.put(jLogEvent);
											
											//Try to log all daily view events
											MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
											
										} else {
											
											//Try to log the click action
											LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3", Integer.toString(myImprint.getImprintID()), gps.replace("%20", " "));								
											
										}

									} catch (Exception e) {
										
									}
									
									
									
								} 
							}); 
				
							
						} else {					
				
							driving_direction_view.setVisibility(View.GONE);						
				
						}
						
						
						//Add Share
				
							ImageView share_imgv = (ImageView) v
									.findViewById(R.id.imprintelement_share);
							share_imgv.setVisibility(View.VISIBLE);
					
							share_imgv.setOnTouchListener(ProfileActivity.this);
							share_imgv.setTag(R.id.tag_touch, "p" + i);
							share_imgv.setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										mImprintElement = cImprintElement;
										// With no ad images, the share click goes straight to the
										// mSendingEmailUpdateTask post at the end. With ad images,
										// the Advertisement accessory is looked up first and its
										// bitmap may be fetched before that same task is posted.
										if (myImprint.getADImageList() != null && 
												myImprint.getADImageList().size() > 0) {
												
											//Find the Ad from the accessory list
											ImprintAccessory accessory = new ImprintAccessory();
											// If no accessory title matches the Advertisement
											// string, the loop ends with accessory holding the
											// last list entry, not the empty one made above. If
											// mAccessoryList is empty, it keeps that fresh empty
											// ImprintAccessory.
											for (int x=0; x<mAccessoryList.size(); x++) {
												
												accessory = mAccessoryList.get(x);
												
												if (accessory.getTitle().equalsIgnoreCase
													(getApplicationContext().getString(R.string.Advertisement)))
													break;
													
											} //for (int x=0; x<mAccessoryList.size(); x++) {
												
											
											// The choice is kept in a field because the posted
											// task and any later permission result cannot see this
											// local variable.
											mImprintAccessory = accessory;
											
											// Storage permission is needed before the ad bitmap is
											// written under mFilePhysicalDir. Without it the click
											// only asks for the permission (request code 42) and
											// returns, so the share has to be started again once
											// it is granted.
											if (ContextCompat.checkSelfPermission(ProfileActivity.this, 
													android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
												
												//Download the ad image first if the bitmap is missing
												if (mImprintAccessory.getBitmap() == null) {
													
													mProgressbar.setVisibility(View.VISIBLE);
													
													// The download runs off the UI thread. Results come
													// back through mAppDataHandler.post, so the posted
													// task runs on the handler's thread.
													new Thread() {

														public void run() {
															
															try {
																
																// A two-entry list is read as an image URL plus a
																// zip URL for a single download. Any other length
																// downloads each entry in turn, and each download
																// replaces the bitmap, so the last one wins.
																if (myImprint.getADImageList().size() == 2) {
																	
																	String bitmap_url = URLDecoder.decode((String) myImprint.getADImageList().get(0), MyGlobalApp.ENCODING_CHARSET);
										        			
																	String zip_file_url = URLDecoder.decode((String) myImprint.getADImageList().get(1), MyGlobalApp.ENCODING_CHARSET);
																	
														        	String bitmap_file_path = "advertisement.png";
														        	// The local file name follows the URL's extension: a
														        	// URL ending in ".jpg" (any case) is saved as
														        	// advertisement.jpg; anything else is saved as
														        	// advertisement.png.
														        	if (bitmap_url.toLowerCase(Locale.getDefault()).endsWith(".jpg")) 
														        		bitmap_file_path =  "advertisement.jpg";									        			
														        			
														        	
														        	mImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + bitmap_file_path);
														        	mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(bitmap_url,zip_file_url, bitmap_file_path,MyGlobalApp.mFilePhysicalDir));										
														        	
																} else {																				
																	
																	
																	for (int x=0; x < myImprint.getADImageList().size(); x++) {										
																																			
																		String ad_url = URLDecoder.decode((String) myImprint.getADImageList().get(x), MyGlobalApp.ENCODING_CHARSET);									    										
																		int pos = ad_url.lastIndexOf("/") + 1;
																		if (pos < 0) pos = 0;
																		String ad_phyisical_name = ad_url.substring(pos);
																		mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage((String) myImprint.getADImageList().get(x),ad_phyisical_name,MyGlobalApp.mFilePhysicalDir));																								
																	
																	} //for (int x=0; x < myImprint.getADImageList().size(); x++) {
																		
																	
																} //if (myImprint.getADImageList().size() == 2) {																		
																
																
																// The progress bar shown before the thread started
																// is not hidden by this thread. If the download
																// throws, nothing is posted.
																mAppDataHandler.post(mSendingEmailUpdateTask);																				
																
															} catch (Exception e) {
																
															} //try {
														
														} 
														
													}.start();													
													// Return so the task is not posted twice; the thread
													// posts it once the download is done.
													return;
													
												} //if (mImprintAccessory.getBitmap() == null) {
												
												mAppDataHandler.post(mSendingEmailUpdateTask);
												return;
												
											} //if (ContextCompat.checkSelfPermission(ProfileActivity.this, 
											
											// Both branches send the same request, so showing a
											// rationale makes no difference to what happens here.
											if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {				
												
												ActivityCompat.requestPermissions(ProfileActivity.this,
															new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);				
											} else {								
												ActivityCompat.requestPermissions(ProfileActivity.this,
															new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);				
											}	
											return;
											
										} //if (myImprint.getADImageList() != null) {
										
										mAppDataHandler.post(mSendingEmailUpdateTask);											
										
									}


									
								});
								
							
								
							} //if (!getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
					
						return v;
						
		} // public View getView()

	}// class ImprintElementListAdapter extends BaseAdapter {

    /**
     * Adapter for the recommended-listing rows. Each row is one Imprint from mItems, and the row's
     * position doubles as its id.
     * A null list reads as zero rows, and getItem returns the position itself.
     */
	class ImprintRecommendedListAdapter extends BaseAdapter {
		
		private final LayoutInflater mInflater;
		private final ArrayList<Imprint> mItems;

		public ImprintRecommendedListAdapter(ArrayList<Imprint> items) {
			mItems = items;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			if (mItems == null) return 0;
			
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

        @Override
        public long getItemId(int i) {
            // The id is the position itself, so ids are stable only while mItems keeps its order.
            return i;
        }

        @Override
        public View getView(int finalposition, View view, ViewGroup parent) {

            View v;
            v = view;

            IP_Classes.ViewRecommListHolder h;

            // A new row is inflated and its child views are cached in a holder. A recycled row
            // gets its holder back from the same tag key, so both branches must use
            // R.id.tag_recommend.
            if (view == null) {

                // Inflated with a null parent, so the row root's layout params come from the
                // ListView rather than from the XML.
                v = mInflater.inflate(R.layout.imprint_list_row, null);

                h = new IP_Classes.ViewRecommListHolder();
                h.rateView = (ImageView) v.findViewById(R.id.imprint_rate);
                h.titleView = (TextView) v.findViewById(R.id.imprint_title);
                h.verifiedView = (ImageView) v.findViewById(R.id.imprint_verified_image);

                h.imprintExtralineView = (TextView) v.findViewById(R.id.imprint_extraline_directory);

                h.imprintListSloganView = (TextView) v.findViewById(R.id.imprint_list_slogan);
                h.imprintStreetView = (TextView) v.findViewById(R.id.imprint_street);
                h.imprintCityView = (TextView) v.findViewById(R.id.imprint_city);
                h.imprintPhoneButton = (Button) v.findViewById(R.id.imprint_phone);
                h.imprintMoreView = (TextView) v.findViewById(R.id.imprint_more);
                h.imprintDistanceView = (TextView) v.findViewById(R.id.imprint_distance);
                h.globeView = (ImageView) v.findViewById(R.id.imprint_globe);
                h.adView = (ImageView) v.findViewById(R.id.imprint_ad);
                h.couponView = (ImageView) v.findViewById(R.id.imprint_coupon);
                h.menuView = (ImageView) v.findViewById(R.id.imprint_menu);
                h.videoView = (ImageView) v.findViewById(R.id.imprint_video);
                h.emailView = (ImageView) v.findViewById(R.id.imprint_email);
                h.iconView = (ImageView) v.findViewById(R.id.imprint_image_logo);

                h.dailySpecialView = (ImageView) v.findViewById(R.id.imprint_daily_special);
                h.happyHourView = (ImageView) v.findViewById(R.id.imprint_happy_hour);

                h.drvingDirectionView = (ImageView)v.findViewById(R.id.imprint_driving_imageview);

                h.facebookView = (ImageView) v.findViewById(R.id.imprint_facebook);
                h.twitterView = (ImageView) v.findViewById(R.id.imprint_twitter);
                h.linkedView = (ImageView) v.findViewById(R.id.imprint_linkedin);
                h.instagramView = (ImageView) v.findViewById(R.id.imprint_instagram);

                h.decalView = (TextView) v.findViewById(R.id.imprint_decal_view);

                h.firstLineDescription = (TextView)v.findViewById(R.id.imprint_first_line_description);

                v.setTag(R.id.tag_recommend, h);
            } else {
                h = (IP_Classes.ViewRecommListHolder) view.getTag(R.id.tag_recommend);
            }

            // An out-of-range position returns the row as it is, with no data bound. A recycled
            // view then still shows the previous listing.
            if (finalposition < 0 || finalposition >= mItems.size())
                return v;

            Imprint cImprint = mItems.get(finalposition);

            // start: add icon to the imprint listing

            DisplayMetrics displaymetrics = new DisplayMetrics();
            // The screen metrics drive all the pixel sizes below. Each dp size is multiplied by
            // density, e.g. 48 dp at density 3.0 is 144 px.
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            String imprintIconLogo = cImprint.getImageLogo();
            LayoutParams ivParams = h.iconView.getLayoutParams();

            // The icon starts at 0x0, which hides it while keeping it in the layout. It only gets
            // a real size once the load call below runs without throwing.
            ivParams.width = 0;
            ivParams.height = 0;

            // This is the right-hand margin used in the title width sum: 6 dp with no icon, 54 dp
            // with one. At density 2.0 that is 12 px or 108 px.
            int rightmar = (int)(displaymetrics.density * 6);

            if (MyGlobalApp.mShowIconInList
                    && imprintIconLogo != null && imprintIconLogo.length() > 0) {
                try {
                    Glide.with(ProfileActivity.this).load(imprintIconLogo).into(h.iconView);
                    h.iconView.setTag(R.id.tag_touch, imprintIconLogo);

                    ivParams.width = (int)(displaymetrics.density * 48);
                    ivParams.height = (int)(displaymetrics.density * 48);

                    rightmar = (int)(displaymetrics.density * 54);

                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError err) {
                    System.gc();
                }
            }

            h.iconView.setLayoutParams(ivParams);

            // end: add icon to the imprint listing

            int pl = cImprint.getPremiumLevel();

            // Premium levels above 2 are clamped to 3, so only the backgrounds premium_bg1 to
            // premium_bg3 are looked up. For example, level 5 uses premium_bg3.
            if (pl > 2)
                pl = 3;

            if (pl > 0 && MyGlobalApp.PUB_ID != 1015) {
                String backgoundImgName = String.format(Locale.US, "premium_bg%d", pl);

                // The drawable is found by name at runtime. A missing name returns 0, and setting
                // resource 0 clears the background.
                int backgroundId = getResources().getIdentifier(backgoundImgName, "drawable", getPackageName());
                v.setBackgroundResource(backgroundId);
            } else {
                // Resource 0 drops any premium background left from a recycled row, then plain
                // white is applied.
                v.setBackgroundResource(0);
                v.setBackgroundColor(Color.WHITE);
            }

            h.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            h.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

            h.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

            // Only this PUB_ID shows the street and city lines in bold.
            if (MyGlobalApp.PUB_ID == 1020) {
                h.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                h.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            } else {
                h.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
                h.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
            }

            h.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            h.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            h.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

            h.firstLineDescription.setTypeface(MyGlobalApp.mOpenSanstf);

            // The colour settings are hex strings that Color.parseColor reads. If one is malformed
            // the rest are skipped and the views keep their earlier colours.
            try {
                h.titleView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
                h.imprintStreetView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
                h.imprintCityView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
                h.imprintPhoneButton.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
                h.imprintDistanceView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
                h.imprintMoreView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING));

                h.firstLineDescription.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
            } catch (Exception ex) {
            }

            final String imprintTitle = cImprint.getName();

            h.titleView.setText(imprintTitle);
            LayoutParams layoutParams = h.titleView.getLayoutParams();
            // The title width leaves room for the star image when a rating is shown: 146 dp versus
            // 36 dp. Example: width 1080 px, density 2.0, no icon: 1080 - 12 - 292 = 776 px with
            // the rating, and 1080 - 12 - 72 = 996 px without.
            if (MyGlobalApp.mShowRateReviews && !cImprint.isHideReview() && cImprint.getAverageRating() > 0) {
                layoutParams.width = (int) (displaymetrics.widthPixels - rightmar - displaymetrics.density * (110 + 3 + 3 + 30));
            } else {
                layoutParams.width = (int) (displaymetrics.widthPixels - rightmar - displaymetrics.density * (12 + 12 + 12));
            }
            h.titleView.setLayoutParams(layoutParams);

            // The verified badge is always hidden here. It is reset on each bind so a recycled row
            // cannot show it.
            h.verifiedView.setVisibility(View.GONE);

            h.imprintExtralineView.setVisibility(View.GONE);

            // The extra line only shows when the first element's first extra line contains that
            // phrase, matched without regard to case. Other extra lines stay hidden.
            if (cImprint.getElementList() != null && cImprint.getElementList().size() > 0) {
                ImprintElement elm = cImprint.getElementList().get(0);
                if (elm.getExtraLineList() != null && elm.getExtraLineList().size() > 0) {
                    String extraLine = (String) elm.getExtraLineList().get(0);
                    if (extraLine != null && extraLine.toLowerCase().contains("supporter of this directory")) {
                        h.imprintExtralineView.setVisibility(View.VISIBLE);
                        h.imprintExtralineView.setText(extraLine);
                    }
                }
            }

            h.imprintListSloganView.setVisibility(View.GONE);

            final String listingSlogan = cImprint.getListingSlogan();
            if (listingSlogan != null && listingSlogan.length() > 0) {
                h.imprintListSloganView.setVisibility(View.VISIBLE);
                h.imprintListSloganView.setText(listingSlogan);
            }

            final String street = cImprint.getStreet();
            layoutParams = h.imprintStreetView.getLayoutParams();
            // A street gets a fixed width, wider when the listing has a logo URL. Note that this
            // checks the URL, not whether MyGlobalApp.mShowIconInList is set. An empty street
            // collapses to 0x0.
            if (street != null && street.length() > 0) {
                h.imprintStreetView.setText(street);
                if (imprintIconLogo != null && imprintIconLogo.length() > 0) {
                    layoutParams.width = (int)(displaymetrics.density * 258);
                } else {
                    layoutParams.width = (int)(displaymetrics.density * 210);
                }
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
                layoutParams.width = 0;
            }

            h.imprintStreetView.setLayoutParams(layoutParams);

            final String cityStateZip = cImprint.getCityStateZip();
            layoutParams = h.imprintCityView.getLayoutParams();
            if (cityStateZip != null && cityStateZip.length() > 0) {
                h.imprintCityView.setText(cityStateZip);

                layoutParams.height = LayoutParams.WRAP_CONTENT;
            } else {
                // An empty city line collapses to 0 height. Its width is left as the layout set
                // it.
                layoutParams.height = 0;
            }

            h.imprintCityView.setLayoutParams(layoutParams);

            final String phoneNumber = cImprint.getPhone();
            final int secID = cImprint.getSectionID();
            final int impID = cImprint.getImprintID();

            // The phone button shares the activity's touch listener. The tag "q" plus the
            // position, e.g. "q4", tells the listener which row was touched.
            h.imprintPhoneButton.setOnTouchListener(ProfileActivity.this);
            h.imprintPhoneButton.setTag(R.id.tag_touch, "q" + finalposition);

            layoutParams = h.imprintPhoneButton.getLayoutParams();
            if (phoneNumber != null && phoneNumber.length() > 0) {

                h.imprintPhoneButton.setText(phoneNumber);

                // Numbers starting with "Fax:" are shown as plain black text, and no click
                // listener is set on them in this branch.
                if (phoneNumber.startsWith("Fax:")) {
                    h.imprintPhoneButton.setTextColor(Color.BLACK);
                    h.imprintPhoneButton.setTypeface(null, Typeface.NORMAL);
                } else {
                    h.imprintPhoneButton.setTextColor(Color.BLUE);
                    h.imprintPhoneButton.setTypeface(null, Typeface.BOLD);
                    h.imprintPhoneButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // The Tracker is only used when Google Analytics is switched on,
                                // so mTracker may stay null otherwise.
                                if (mEnableGoogleAnalytics) {
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Phone Call")
                                            .setAction("Click")
                                            .setLabel(phoneNumber)
                                            .build());
                                }

                                // This PUB_ID and APP_ID pair asks whether to place a local or an
                                // international call. The return below keeps the direct-dial path
                                // after it from also running.
                                if (1015 == MyGlobalApp.PUB_ID && 16 == MyGlobalApp.APP_ID) {
                                    // A dialog cannot be shown from a finishing activity, so
                                    // nothing is shown and the click does nothing.
                                    if (!ProfileActivity.this.isFinishing()) {
                                        final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();
                                        dialog.setTitle("Do you want to call ?");
                                        dialog.setMessage(phoneNumber);

                                        LayoutInflater inflater = ProfileActivity.this.getLayoutInflater();
                                        View shareView = inflater.inflate(R.layout.phone_option, null);

                                        Button local = (Button) shareView.findViewById(R.id.phone_call_local);
                                        local.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    String number = "";
                                                    // The word "Mobile" is removed, then every char
                                                    // other than a letter or digit. For example,
                                                    // "Mobile: (671) 555-0100" becomes "6715550100".
                                                    number = phoneNumber.replace("Mobile", "");
                                                    number = number.replaceAll("[^a-zA-Z0-9]", "");

                                                    if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0) {
                                                        // The country code is stripped only when the cleaned
                                                        // number is exactly 10 chars and begins with it, so
                                                        // shorter local numbers are dialled as they are.
                                                        if (number.length() == 10 && number.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
                                                            number = number.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
                                                        }
                                                    }

                                                    if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                        LorbelixTracker wt = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                                        LorbelixEvent e = new LorbelixEvent("phonecall");
                                                        e.setEventProperty("view", ProfileActivity.class.getSimpleName());
                                                        e.setEventProperty("title", imprintTitle);
                                                        e.setEventProperty("domain", "listingapp.example");
                                                        e.setEventProperty("version", "android");
                                                        e.setEventProperty("number", number);

                                                        wt.trackEvent(e);
                                                    }

                                                    // Request code 3456 is used for every dial path in
                                                    // this row. The number goes into a tel: URI.
                                                    startActivityForResult(Intent.parseUri("tel:" + number, 0), 3456);

                                                    Bundle params = new Bundle();
                                                    params.putString("business_name", cImprint.getName());
                                                    params.putString("phone_number", phoneNumber);
                                                    mFirebaseAnalytics.logEvent("click_to_call", params);

                                                    try {
                                                        // ANDROID_ID is sent in the "ipAddress" field of the
                                                        // event.
                                                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                                        // With a logger URL set, the event is added to the
                                                        // shared MyGlobalApp.Log_Event_List and the list is
                                                        // handed to logDailyViewEvents. Without one, the
                                                        // event goes through LogEvent.log with the same
                                                        // section, type 7 and "8" values.
                                                        if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                                            JSONObject oEventJSON = new JSONObject();

                                                            oEventJSON.put("eventType", 7);
                                                            // The event time is in whole seconds since the
                                                            // epoch, not milliseconds.
                                                            oEventJSON.put("eventTime", (System.currentTimeMillis() / 1000));

                                                            oEventJSON.put("ipAddress", deviceId);
                                                            oEventJSON.put("sectionID", secID);
                                                            oEventJSON.put("data1", impID);
                                                            oEventJSON.put("data2", 8);
                                                            oEventJSON.put("data3", phoneNumber);
                                                            oEventJSON.put("status", 0);
                                                            oEventJSON.put("view", 21);

                                                            oEventJSON.put("appid", MyGlobalApp.APP_ID);
                                                            oEventJSON.put("pubid", MyGlobalApp.PUB_ID);

                                                            MyGlobalApp.Log_Event_List.put(oEventJSON);

                                                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
                                                        } else {
                                                            LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phoneNumber);
                                                        }
                                                    } catch (Exception ex) {
                                                    }

                                                    dialog.dismiss();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });

                                        Button international = (Button) shareView.findViewById(R.id.phone_call_international);
                                        international.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    String number = "";
                                                    // This cleans the number the same way as the local
                                                    // branch, but no country code is stripped. The
                                                    // international prefix is put in front instead.
                                                    number = phoneNumber.replace("Mobile", "");
                                                    number = number.replaceAll("[^a-zA-Z0-9]", "");

                                                    if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                        LorbelixTracker wt = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                                        LorbelixEvent e = new LorbelixEvent("phonecall");
                                                        e.setEventProperty("view", ProfileActivity.class.getSimpleName());
                                                        e.setEventProperty("title", imprintTitle);
                                                        e.setEventProperty("domain", "listingapp.example");
                                                        e.setEventProperty("version", "android");
                                                        e.setEventProperty("number", number);

                                                        wt.trackEvent(e);
                                                    }

                                                    // For example, prefix "00" and number "6715550100"
                                                    // give "tel:006715550100". A null prefix would be
                                                    // written as the text "null".
                                                    String internationalURL = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, number);

                                                    startActivityForResult(Intent.parseUri(internationalURL, 0), 3456);

                                                    Bundle params = new Bundle();
                                                    params.putString("business_name", cImprint.getName());
                                                    params.putString("phone_number", phoneNumber);
                                                    mFirebaseAnalytics.logEvent("click_to_call", params);

                                                    try {
                                                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                                        if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                                            JSONObject oEventJSON = new JSONObject();

                                                            oEventJSON.put("eventType", 7);
                                                            oEventJSON.put("eventTime", (System.currentTimeMillis() / 1000));

                                                            oEventJSON.put("ipAddress", deviceId);
                                                            oEventJSON.put("sectionID", secID);
                                                            oEventJSON.put("data1", impID);
                                                            oEventJSON.put("data2", 8);
                                                            oEventJSON.put("data3", phoneNumber);
                                                            oEventJSON.put("status", 0);
                                                            oEventJSON.put("view", 21);

                                                            oEventJSON.put("appid", MyGlobalApp.APP_ID);
                                                            oEventJSON.put("pubid", MyGlobalApp.PUB_ID);

                                                            MyGlobalApp.Log_Event_List.put(oEventJSON);

                                                            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
                                                        } else {
                                                            LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phoneNumber);
                                                        }
                                                    } catch (Exception ex) {
                                                    }

                                                    dialog.dismiss();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });

                                        // Cancel only closes the dialog. No call is placed and
                                        // nothing is logged.
                                        Button cancel = (Button) shareView.findViewById(R.id.phone_call_cancel);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });

                                        dialog.setView(shareView);

                                        dialog.show();
                                    }

                                    return;
                                }

                                String number = "";
                                number = phoneNumber.replace("Mobile", "");
                                number = number.replaceAll("[^a-zA-Z0-9]", "");

                                // A cleaned 10-char number gets a leading "1", e.g. "6715550100"
                                // becomes "16715550100". The app ids listed for PUB_ID 1015 are
                                // left unchanged, and so is any other length.
                                if ((MyGlobalApp.PUB_ID == 1015 && (MyGlobalApp.APP_ID == 5 || MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19)) ||
                                        number.length() != 10) {
                                } else {
                                    number = String.format("1%s", number);
                                }

                                if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                    LorbelixTracker wt = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                                    LorbelixEvent e = new LorbelixEvent("phonecall");
                                    e.setEventProperty("view", ProfileActivity.class.getSimpleName());
                                    e.setEventProperty("title", imprintTitle);
                                    e.setEventProperty("domain", "listingapp.example");
                                    e.setEventProperty("version", "android");
                                    e.setEventProperty("number", number);

                                    wt.trackEvent(e);
                                }

                                // The international prefix is only added to numbers of at least 10
                                // chars, and only when the setting is on. Shorter numbers are
                                // dialled as "tel:" plus the number.
                                if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && number.length() >= 10) {
                                    // For APP_ID 19 only, one leading zero is dropped before the
                                    // prefix is added, e.g. "0123456789" becomes "123456789".
                                    if (MyGlobalApp.APP_ID == 19) {
                                        if (number.startsWith("0")) {
                                            number = number.substring(1);
                                        }
                                    }

                                    number = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, number);
                                } else {
                                    number = String.format("tel:%s", number);
                                }

                                // By this point the number already holds the full tel: URI built
                                // above.
                                startActivityForResult(Intent.parseUri(number, 0), 3456);

                                Bundle params = new Bundle();
                                params.putString("business_name", cImprint.getName());
                                params.putString("phone_number", phoneNumber);
                                // Firebase gets the raw phone text as displayed, while Lorbelix
                                // above got the cleaned number.
                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                try {
                                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                        JSONObject oEventJSON = new JSONObject();

                                        oEventJSON.put("eventType", 7);
                                        oEventJSON.put("eventTime", (System.currentTimeMillis() / 1000));

                                        oEventJSON.put("ipAddress", deviceId);
                                        oEventJSON.put("sectionID", secID);
                                        oEventJSON.put("data1", impID);
                                        oEventJSON.put("data2", 8);
                                        oEventJSON.put("data3", phoneNumber);
                                        oEventJSON.put("status", 0);
                                        oEventJSON.put("view", 21);

                                        oEventJSON.put("appid", MyGlobalApp.APP_ID);
                                        oEventJSON.put("pubid", MyGlobalApp.PUB_ID);

                                        MyGlobalApp.Log_Event_List.put(oEventJSON);

                                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
                                    } else {
                                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phoneNumber);
                                    }
                                } catch (Exception ex) {}
                            } catch (Exception ex) {
                            }
                        }
                    });
                }

                // The button is shown at natural height only when there is a number; otherwise it
                // collapses to 0 height.
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
            }

            h.imprintPhoneButton.setLayoutParams(layoutParams);

            int locationCount = 0;

            layoutParams = h.imprintMoreView.getLayoutParams();
            // A location counts only if the element has a street, a city line, or a geo index of 0
            // or more. Elements with none of these are skipped.
            for (int elementID = 0; elementID < cImprint.getElementList().size(); elementID++) {
                ImprintElement element = cImprint.getElementList().get(elementID);
                if ((element.getStreet() == null || element.getStreet().length() <= 0) &&
                        (element.getCityStateZip() == null || element.getCityStateZip().length() <= 0) &&
                        element.getGeoLocationIndex() <= -1) {
                    continue;
                }

                locationCount++;
            }

            String strMoreView;
            // The label uses the total number of elements, not locationCount. For example, 3
            // elements of which 2 have addresses gives "Multiple Locations (3)" style text.
            if (locationCount > 1) {
                strMoreView = String.format("[+] %s (%d)", getApplicationContext().getString(R.string.MutipleLocations), cImprint.getElementList().size());
            } else if (cImprint.getElementList().size() > 1) {
                strMoreView = String.format("[+] %s (%d)", getApplicationContext().getString(R.string.MoreDetails), cImprint.getElementList().size());
            } else {
                strMoreView = "[+] More";
            }

            h.imprintMoreView.setText(strMoreView);

            // The "more" line is only shown when there is more than one element, even though its
            // text is set in every case.
            if (cImprint.getElementList().size() > 1) {
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = 0;
            }

            h.imprintMoreView.setLayoutParams(layoutParams);

            double distance = cImprint.getDistance();

            // start: distance
            String strDistance = "";
            if (!MyGlobalApp.mShowDistanceMile) {
                // 8046.72 equals 5000 miles, so both unit branches cap at the same real distance.
                // Adding 0.005 before the %.1f format shifts the rounding point slightly, e.g.
                // 3.24 gives "3.2" and 3.2499 gives "3.3".
                if (distance >= 0 && distance < (8046.72d)) {
                    strDistance = String.format(Locale.getDefault(), "%.1f km", (distance + 0.005d));
                } else {
                    strDistance = "8046+ km";
                }
            } else {
                if (distance >= 0 && distance < (5000d)) {
                    strDistance = String.format(Locale.getDefault(), "%.1f mi", (distance + 0.005d));
                } else {
                    strDistance = "5000+ mi";
                }
            }

            // A negative distance means none is known, so the text is cleared. The values used
            // above are not converted between units, so getDistance is taken to be in the chosen
            // unit already.
            if (distance < 0) {
                h.imprintDistanceView.setText("");
            } else {
                h.imprintDistanceView.setText(strDistance);
                h.imprintDistanceView.setTextAppearance(ProfileActivity.this, R.style.Text12Appearance);
            }
            // end: distance

            // start: rate
            layoutParams = h.rateView.getLayoutParams();

            double averageRating = cImprint.getAverageRating();

            int imageResource = R.drawable.star0;
            if (averageRating <= 0) {
                layoutParams.height = 0;
                layoutParams.width = 0;
            } else {
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                // Ratings map to half-star images with a 0.1 band around each whole star. For
                // example, 1.95 shows star1 rounded up to star2's band, 2.5 shows star2_5, and
                // 4.95 shows star5.
                if (averageRating < 0.9) {
                    imageResource = R.drawable.star0_5;
                } else if (averageRating >= 0.9 && averageRating < 1.1) {
                    imageResource = R.drawable.star1;
                } else if (averageRating >= 1.1 && averageRating < 1.9) {
                    imageResource = R.drawable.star1_5;
                } else if (averageRating >= 1.9 && averageRating < 2.1) {
                    imageResource = R.drawable.star2;
                } else if (averageRating >= 2.1 && averageRating < 2.9) {
                    imageResource = R.drawable.star2_5;
                } else if (averageRating >= 2.9 && averageRating < 3.1) {
                    imageResource = R.drawable.star3;
                } else if (averageRating >= 3.1 && averageRating < 3.9) {
                    imageResource = R.drawable.star3_5;
                } else if (averageRating >= 3.9 && averageRating < 4.1) {
                    imageResource = R.drawable.star4;
                } else if (averageRating >= 4.1 && averageRating < 4.9) {
                    imageResource = R.drawable.star4_5;
                } else if (averageRating >= 4.9) {
                    imageResource = R.drawable.star5;
                }
            }

            try {
                h.rateView.setImageResource(imageResource);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError error) {
                System.gc();
            }

            h.rateView.setLayoutParams(layoutParams);
            // end: rate

            // start: global, coupon, menu

            LayoutParams gp = h.globeView.getLayoutParams();
            LayoutParams apParams = h.adView.getLayoutParams();
            LayoutParams cp = h.couponView.getLayoutParams();
            LayoutParams mp = h.menuView.getLayoutParams();
            LayoutParams vp = h.videoView.getLayoutParams();
            LayoutParams ep = h.emailView.getLayoutParams();

            LayoutParams dsParams = h.dailySpecialView.getLayoutParams();
            LayoutParams hhParams = h.happyHourView.getLayoutParams();

            LayoutParams gdParams = h.drvingDirectionView.getLayoutParams();

            // Each action icon is shown at natural size when its data exists and at 0x0 otherwise.
            // Every one must be reset on each bind because rows are recycled.
            if (cImprint.isWebsite()) {
                gp.width = LayoutParams.WRAP_CONTENT;
                gp.height = LayoutParams.WRAP_CONTENT;
            } else {
                gp.height = 0;
                gp.width = 0;
            }

            if (cImprint.hasCoupon()) {
                cp.width = LayoutParams.WRAP_CONTENT;
                cp.height = LayoutParams.WRAP_CONTENT;
            } else {
                cp.height = 0;
                cp.width = 0;
            }

            ArrayList<String> menuList = cImprint.getMenuList();
            if (menuList != null && menuList.size() > 0) {
                mp.width = LayoutParams.WRAP_CONTENT;
                mp.height = LayoutParams.WRAP_CONTENT;
            } else {
                mp.height = 0;
                mp.width = 0;
            }

            String videoUrl = cImprint.getVideoUrl();
            if (videoUrl != null && videoUrl.length() > 0) {
                vp.width = LayoutParams.WRAP_CONTENT;
                vp.height = LayoutParams.WRAP_CONTENT;
            } else {
                vp.height = 0;
                vp.width = 0;
            }

            ArrayList<String> urls = cImprint.getADImageList();
            if (urls == null || urls.size() == 0) {
                apParams.height = 0;
                apParams.width = 0;
            } else {
                // The ad slot uses the menu image only for the "GuamFoodie" start location,
                // matched without regard to case.
                if (MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
                    h.adView.setImageResource(R.drawable.listing_menu);
                } else {
                    h.adView.setImageResource(R.drawable.listing_ad);
                }

                apParams.width = LayoutParams.WRAP_CONTENT;
                apParams.height = LayoutParams.WRAP_CONTENT;
            }

            String email = cImprint.getEmailAddress();
            if (email == null || email.length() == 0) {
                ep.height = 0;
                ep.width = 0;
            } else {
                ep.width = LayoutParams.WRAP_CONTENT;
                ep.height = LayoutParams.WRAP_CONTENT;
            }

            // start: show direction

            gdParams.width = 0;
            gdParams.height = 0;
            // The driving icon needs the setting plus at least one of street, city line, or geo
            // index of 0 or more, the same test used for counting locations.
            if (MyGlobalApp.mShowDrivingCarInListView &&
                    (cImprint.getStreet() != null && cImprint.getStreet().length() > 0 ||
                            cImprint.getCityStateZip() != null && cImprint.getCityStateZip().length() > 0 ||
                            cImprint.getGeoLocationIndex() > -1)) {
                gdParams.width = LayoutParams.WRAP_CONTENT;
                gdParams.height = LayoutParams.WRAP_CONTENT;
            }

            // end: show direction

            h.globeView.setLayoutParams(gp);
            h.couponView.setLayoutParams(cp);
            h.menuView.setLayoutParams(mp);
            h.videoView.setLayoutParams(vp);
            h.adView.setLayoutParams(apParams);

            h.emailView.setLayoutParams(ep);

            h.drvingDirectionView.setLayoutParams(gdParams);

            // Daily special, happy hour and the social icons start hidden. The profile loop below
            // turns on only those that it finds.
            dsParams.width = 0;
            dsParams.height = 0;

            hhParams.width = 0;
            hhParams.height = 0;

            LayoutParams fbParams = h.facebookView.getLayoutParams();
            LayoutParams twParams = h.twitterView.getLayoutParams();
            LayoutParams llParams = h.linkedView.getLayoutParams();
            LayoutParams igParams = h.instagramView.getLayoutParams();

            fbParams.height = 0;
            fbParams.width = 0;

            twParams.height = 0;
            twParams.width = 0;

            llParams.height = 0;
            llParams.width = 0;

            igParams.height = 0;
            igParams.width = 0;

            ArrayList<String> profileList = cImprint.getProfileList();
            if (profileList != null && profileList.size() > 0) {
                for (int j = 0; j < profileList.size(); j++) {
                    String profile = profileList.get(j);
                    // Each profile entry is "Category: values". Entries with no colon are skipped.
                    // For example, "Social Media Sites: facebook.com/x; twitter.com/y;" gives the
                    // category "Social Media Sites" and the value "facebook.com/x |
                    // twitter.com/y".
                    int idx = profile.indexOf(":");
                    if (idx < 0)
                        continue;

                    String profilecategory = profile.substring(0, idx).trim();
                    profile = profile.substring(idx + 1).trim();

                    if (profile.endsWith(";"))
                        profile = profile.substring(0, profile.length() - 1).trim();

                    profile = profile.replaceAll(";", " | ");

                    if (profile == null || profile.length() <= 0)
                        continue;

                    if (profilecategory.equalsIgnoreCase("daily specials")) {
                        dsParams.width = LayoutParams.WRAP_CONTENT;
                        dsParams.height = LayoutParams.WRAP_CONTENT;
                    } else if (profilecategory.equalsIgnoreCase("happy hour")) {
                        hhParams.width = LayoutParams.WRAP_CONTENT;
                        hhParams.height = LayoutParams.WRAP_CONTENT;
                    } else if (profilecategory.equalsIgnoreCase(getApplicationContext().getString(R.string.SocialMediaSites))) {
                        // Sites are split on "|" or newline, so both the converted ";" separators
                        // and line breaks work. "&nbsp;" is turned into a space before trimming.
                        String[] sm = profile.split("[|\n]");
                        for (int k = 0; k < sm.length; k++) {
                            String site = sm[k].replaceAll("&nbsp;", " ").trim();
                            if (site == null || site.length() <= 0)
                                continue;

                            // The first matching name wins for each site, and each found site gets
                            // a fixed 20 dp square, e.g. 60 px at density 3.0.
                            if (site.contains("facebook")) {
                                fbParams.height = (int) (20 * displaymetrics.density);
                                fbParams.width = (int) (20 * displaymetrics.density);
                            } else if (site.contains("twitter")) {
                                twParams.height = (int) (20 * displaymetrics.density);
                                twParams.width = (int) (20 * displaymetrics.density);
                            } else if (site.contains("linkedin")) {
                                llParams.height = (int) (20 * displaymetrics.density);
                                llParams.width = (int) (20 * displaymetrics.density);
                            } else if (site.contains("instagram")) {
                                igParams.height = (int) (20 * displaymetrics.density);
                                igParams.width = (int) (20 * displaymetrics.density);
                            }
                        }
                    }
                }
            }

            h.facebookView.setLayoutParams(fbParams);
            h.twitterView.setLayoutParams(twParams);
            h.linkedView.setLayoutParams(llParams);
            h.instagramView.setLayoutParams(igParams);

            h.dailySpecialView.setLayoutParams(dsParams);
            h.happyHourView.setLayoutParams(hhParams);

            LayoutParams lp = h.decalView.getLayoutParams();

            String mmpDecals = cImprint.getMMPDecals();
            // The decal view is only sized here. Its text is not set in this method.
            if (mmpDecals != null && mmpDecals.length() > 0) {
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = 0;
                lp.width = 0;
            }

            h.decalView.setLayoutParams(lp);

            final String descBuiz = cImprint.getDescription();

            lp = h.firstLineDescription.getLayoutParams();
            // The first-line description is shown only for premium listings (level above 0, after
            // clamping), and only when that setting is on.
            if (MyGlobalApp.mIncludeFirstLineDescriptionInList && pl > 0 &&
                    descBuiz != null && descBuiz.length() > 0) {
                h.firstLineDescription.setText(descBuiz);
                lp.height = LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = 0;
            }

            h.firstLineDescription.setLayoutParams(lp);

            // end: global, coupon, menu

            v.setOnTouchListener(ProfileActivity.this);
            // The whole row uses the same "q" plus position tag as the phone button, so the shared
            // touch listener handles both the same way.
            v.setTag(R.id.tag_touch, "q" + finalposition);

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This looks up the listing at the row's position but does nothing further
                    // with it, so a click has no other effect.
                    Imprint imp = mItems.get(finalposition);
                }
            });

            // The padding is cleared because a background drawable can bring its own padding with
            // it.
            v.setPadding(0, 0, 0, 0);

            return v;
        }
    }
}
