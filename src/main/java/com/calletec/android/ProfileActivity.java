package com.calletec.android;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import org.json.JSONObject;

public class ProfileActivity  extends FragmentActivity implements View.OnTouchListener
        , OnMapReadyCallback{


    private FirebaseAnalytics mFirebaseAnalytics;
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

    Imprint myImprint = null;
    ImprintRateAndReview myImprintRate = null;

    ArrayList<Imprint> mImprintRecommendedList = null;

    boolean mShowInNetworkOption = false;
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

}
