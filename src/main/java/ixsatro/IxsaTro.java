package ixsatro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.calletec.android.BackgroundLocationService;
import com.calletec.android.BannerEvent;
import com.calletec.android.DealListMapActivity;
import com.calletec.android.DealRedeemActivity;
import com.calletec.android.ImprintADDeal;
import com.calletec.android.MyGlobalApp;
import com.calletec.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxsaTro {
    // Retrieval url
    private static String ixsaTroAPI = "https://apiv2.adserver.example/api/ads/index.php?action=get&adtypeid=%s&pubid=%s&appid=%s&key=%s&sort=random&app=1&lat=%f&lng=%f&radius=%f&userid=%d&deviceid=%s&devicetype=%d&view=%d&noads=%s";

    /**
     *  Cache to host on-the-fly image mapping (image url to bitmap image).
     */
    private static Map<String, Bitmap> cache = new HashMap<String, Bitmap> ();

    private static YwAd[] ads = null;

    private static Activity sMainActivity = null;
    private static Activity sListingActivity = null;
    private static Activity sProfileActivity = null;

    private static ImageButton sMainImageButton = null;
    private static ImageButton sListingsImageButton = null;
    private static ImageButton sProfileImageButton = null;

    private static LinearLayout sMainBottomBanner   = null;
    private static LinearLayout sListingBottomBanner = null;
    private static LinearLayout sProfileBottomBanner = null;

    private static TextView sMainCopyText = null;
    private static TextView sMainHeadlineText = null;

    private static TextView sListingCopyText = null;
    private static TextView sListingHeadlineText = null;

    private static TextView sProfileCopyText = null;
    private static TextView sProfileHeadlineText = null;

    private static int sAdTypeId = 0;
    private static int sPosition = 0;

    // Where are we?
    private static boolean isHomeScreen = false;
    private static boolean isListingScreen = false;
    private static boolean isProfileScreen = false;

    private static IxsaTroManager sAdsManager = null;

    private static boolean sDoShowNotifications = true;

    private NotificationManager mNM;

    public static void setDoShowNotifications(boolean ans) {
        sDoShowNotifications = ans;
    }

    /**
     * Tells whether one of the home, listing or profile screens is set.
     *
     * @return boolean
     */
    public static boolean hasScreenSet() {
        // The three flags are only ever set together by the setIsOn methods below, so at most one
        // of them is true.
        return (isHomeScreen || isListingScreen || isProfileScreen);
    }

    /**
     * Advertisements are loaded always, with no regard with what activity is
     * being called. These are trigger booleans that will respectively dictate
     * what Activity background advertisements are being displayed with.
     */

    /**
     * Home page screen - if the home page is the current display, this value
     * will be set
     */
    public static void setIsOnHomeScreen() {
        isHomeScreen = true;
        isListingScreen = false;
        isProfileScreen = false;
    }

    /**
     * Listing screen - if the listings page is the current activity displayed,
     * this will be evoked.
     *
     */
    public static void setIsOnListingScreen() {
        isHomeScreen = false;
        isListingScreen = true;
        isProfileScreen = false;
    }

    /**
     * Profile screen - if the profile page is the current activity displayed,
     * this will be evoked.
     */
    public static void setIsOnProfileScreen() {
        isHomeScreen = false;
        isListingScreen = false;
        isProfileScreen = true;
    }

    /**
     * This is a general function that can be used to globally set the screen
     * backgrounds.
     * @param linearLayout the linear view to be set
     */
    private static void setBackGroundColor(LinearLayout linearLayout) {
        // A null or empty color setting leaves the background unchanged. An unparseable color
        // string is caught and ignored below.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER == null || MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER.length() <= 0){
            return;
        }

        try {
            linearLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
        } catch (Exception e) {

        }
    }

    /**
     * Sets the IxsaTro function for the Activity that will manage the Home Page.
     */
    public static void setMainActivity(Activity activity) {
        sMainActivity = activity;
    }

    /**
     * Sets the IxsaTro function for the Activity that will manage the Listing Page.
     * @param activity
     */
    public static void setListingActivity(Activity activity) {
        sListingActivity = activity;
    }

    /**
     * Sets the IxsaTro function for the Activity that will manage the Profile Page.
     * @param activity
     */
    public static void setProfileActivity(Activity activity) {
        sProfileActivity = activity;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Home Page.
     * @param linearLayout the LinearLayout data structure to be bound to IxsaTro.
     */
    public static void setMainBannerBottom(LinearLayout linearLayout) {
        sMainBottomBanner = linearLayout;

        setBackGroundColor(linearLayout);
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Listing Page.
     * @param linearLayout the LinearLayout data structure to be bound to IxsaTro.
     */
    public static void setListingsBannerBottom(LinearLayout linearLayout) {
        sListingBottomBanner = linearLayout;

        setBackGroundColor(linearLayout);
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Profile Page.
     * @param linearLayout the LinearLayout data structure to be bound to IxsaTro.
     */
    public static void setProfileBannerBottom(LinearLayout linearLayout) {
        sProfileBottomBanner = linearLayout;

        setBackGroundColor(linearLayout);
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Home Page.
     * @param imageButton the ImageButton data structure to be bound to IxsaTro.
     */
    public static void setMainImageButton(ImageButton imageButton) {
        sMainImageButton = imageButton;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Listing Page.
     * @param imageButton the ImageButton data structure to be bound to IxsaTro.
     */
    public static void setListingImageButton(ImageButton imageButton) {
    	sListingsImageButton = imageButton;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Profile Page.
     * @param imageButton the ImageButton data structure to be bound to IxsaTro.
     */
    public static void setProfileImageButton(ImageButton imageButton) {
    	sProfileImageButton = imageButton;
	}

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Home Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setMainCopyText(TextView txtView) {
        sMainCopyText = txtView;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Home Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setMainHeadlineText(TextView txtView) {
        sMainHeadlineText = txtView;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Listing Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setListingCopyText(TextView txtView) {
        sListingCopyText = txtView;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Listing Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setListingHeadlineText(TextView txtView) {
        sListingHeadlineText = txtView;
    }
    /**
     * This will bind the IxsaTro functionality to show advertisements on the Profile Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setProfileCopyText(TextView txtView) {
        sProfileCopyText = txtView;
    }

    /**
     * This will bind the IxsaTro functionality to show advertisements on the Profile Page.
     * @param txtView the TextView data structure to be bound to IxsaTro.
     */
    public static void setProfileHeadlineText(TextView txtView) {
        sProfileHeadlineText = txtView;
    }

    private int[] mAdTypeIds;
    private int mPubId;
    private int mAppId;
    private String mApiKey;
    private double mLat;
    private double mLng;
    private double mRadius;
    private int mBannerDisplayTimeLimit;

    private String mDeviceId;
    private int    mUserId;

    private int adIndex = 0;

    public IxsaTro(int[] adTypeIds,
                 int pubId,
                 int appId,
                 String apiKey,
                 double lat,
                 double lng,
                 double radius,
                 int bannerDisplayTimeLimit,
                 int ignoreThis) {
        mAdTypeIds = adTypeIds;
        mPubId = pubId;
        mAppId = appId;
        mApiKey = apiKey;
        mLat = lat;
        mLng = lng;
        mRadius = radius;
        mBannerDisplayTimeLimit = bannerDisplayTimeLimit;

        // One manager is shared by all instances, so the seen-deal history lasts as long as the
        // class stays loaded.
        if (sAdsManager == null) {
            sAdsManager = new IxsaTroManager();
        }

        if (sMainActivity != null && sMainImageButton != null && sMainBottomBanner != null) {
	    mDeviceId = Settings.Secure.getString(sMainActivity.getContentResolver(),
                                         Settings.Secure.ANDROID_ID);

            // The user id is taken only when the main screen's views are already set. Otherwise it
            // stays 0, and mDeviceId stays null.
            mUserId   = MyGlobalApp.mLoginGlobalUser.getUserID();
        }
    }

    private void doNotification() {
        String newdeals = "";
        if (1015 == MyGlobalApp.PUB_ID) {
            newdeals = String.format("1 Notification Nearby");
        } else {
            newdeals = String.format("1 Deal Nearby");
        }
        // This assumes adIndex points into a non-empty ads array. displayAds checks that before it
        // calls doNotification.
        String notificationBigBody = ads[adIndex].getName();
        String headline = ads[adIndex].getHeadline();
        if (headline == null || headline.length() == 0) {
        } else {
            notificationBigBody = String.format("%s: %s", notificationBigBody, headline);
        }

        // The body is cut to its first 32 characters and " ..." is added. A 40-character name
        // therefore becomes 32 characters followed by " ...".
        if (notificationBigBody.length() > 32) {
            notificationBigBody = String.format("%s ...", notificationBigBody.substring(0, 32));
        }

        int newRecentDealLastTimeStamp = 0;
        long dealTS = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStringParam = ads[adIndex].getLastModified();
        // Only a 19-character value matching yyyy-MM-dd HH:mm:ss is parsed. Any other value leaves
        // dealTS at 0, and then the stored timestamp stays 0.
        if (dateStringParam != "" && dateStringParam != null && dateStringParam.length() == 19) {
            try {
                Date date = formatter.parse(dateStringParam);
                dealTS = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (0 < dealTS) {
            // Casting a millisecond timestamp to int keeps only the low 32 bits. The result can be
            // negative or wrap around, so it is not the real epoch time.
            newRecentDealLastTimeStamp = (int)dealTS + 1;
        }

        // The deal count is always 1 here, so displayNotification always takes the deal branch
        // with a singular title, such as "1 New Deal!".
        displayNotification(1, notificationBigBody, newdeals, newRecentDealLastTimeStamp, 0);
    }

    private void displayNotification(int dealcount, String bigbody, String newdeals, int newRecentDealLastTimeStamp, int otherNotificationCount) {
        // mNM is assigned here before anything else, and showNotification depends on it.
        // showNotification must therefore only be reached through this method.
        mNM = (NotificationManager) MyGlobalApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once. If it already exists, any settings changed in the
            // code below will not be applied to it.
            if (mNM.getNotificationChannel(BackgroundLocationService.NOTIFICATION_CHANNEL_ID) == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(BackgroundLocationService.NOTIFICATION_CHANNEL_ID, BackgroundLocationService.Service_Channel_Name, importance);

                // Configure the notification channel.
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                channel.enableLights(true);
                mNM.createNotificationChannel(channel);
            }
        }

        MyGlobalApp.NOTIFICATION_LAST_DATE = System.currentTimeMillis();

        if (ads.length > 0) {
            String bigText = "";
            if (0 < dealcount) {
                String plural = "";
                if (1 < dealcount) {
                    plural = "s";
                }
                bigText = String.format("%d New Deal%s!", dealcount, plural);
                if (1015 == MyGlobalApp.PUB_ID) {
                    bigText = String.format("%d New Notification%s!", dealcount, plural);
                }

                String tickText = String.format("%s\n%s", newdeals, bigbody);
                MyGlobalApp.dealNotificationLastTimeStamp = newRecentDealLastTimeStamp;
                // All earlier notifications from this app are cleared, so at most one is shown at
                // a time.
                mNM.cancelAll();
                showNotification(bigText, newdeals, newdeals);
            } else if (0 < otherNotificationCount || false == MyGlobalApp.mDealNotificationClicked) {
                mNM.cancelAll();
                showNotification(newdeals, "", "");
            }
        } else {
            mNM.cancelAll();
        }
    }

    private void showNotification(String bigText, String content, String ticker) {
        // Unique notification id from the current timestamp
        int id = (int)System.currentTimeMillis();

        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder =
                    new NotificationCompat.Builder(MyGlobalApp.getAppContext(), BackgroundLocationService.NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.icon) // notification icon
                            .setAutoCancel(true)
                            .setContentTitle(bigText) // title for notification
                            .setStyle(new NotificationCompat.BigTextStyle()
                                          .bigText(ticker)) // big style
                            .setContentText(content); // message for notification
        } else {
            mBuilder =
                    new NotificationCompat.Builder(MyGlobalApp.getAppContext())
                            .setSmallIcon(R.drawable.icon) // notification icon
                            .setAutoCancel(true)
                            .setContentTitle(bigText) // title for notification
                            .setStyle(new NotificationCompat.BigTextStyle()
                                          .bigText(ticker)) // big style
                            .setContentText(content); // message for notification
        }

        Intent intent = new Intent(MyGlobalApp.getAppContext(), DealListMapActivity.class);
        intent.putExtra("CouponSortOptionIndex", 1);

        PendingIntent pIntent = null;
        // SINGLE_TOP reuses DealListMapActivity when it is already on top, instead of stacking a
        // new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // From Android 12 onward a PendingIntent must state whether it is mutable or immutable, so
        // a mutability flag is required on that branch. Older versions use UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(MyGlobalApp.getAppContext(), id, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(MyGlobalApp.getAppContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mBuilder.setContentIntent(pIntent);

        mNM.notify(id, mBuilder.build());

        MyGlobalApp.NOTIFICATION_LAST_ID = id;
        // The clicked flag is reset on every post. The next no-deal call in displayNotification
        // will then repost unless something elsewhere sets the flag back.
        MyGlobalApp.mDealNotificationClicked = false;

    }

    /**
     *  Method to display advertisements. Separated from retrieval process,
     *  to enable advertisement display at any time and place (independent of
     *  when ad is retrieved from Yowza server).
     */
    public void displayAds() {
        if (ads == null || ads.length <= 0) {
            // TODO: Handle this error better

            // Don't show anything because we currently have not gotten any advertisements.

            return;
        }

        /*
         * Actually, this is wrong. The ads returned can be of different adtypes. We
         * need to have different logic for different types. For now, we will use
         * the first one's type.
         */
        adIndex = 0;
        // Only the first ad decides whether a notification is sent, and only when it is of type 2.
        if (sDoShowNotifications == true && ads[0].getAdTypeId() == 2) {
            doNotification();
        }

        /*
         * Are we on the home screen?
         */
        if (sMainActivity == null || sMainImageButton == null || sMainBottomBanner == null) {
            // Not yet set
            return;
        }

        // A banner is filled only when it is currently GONE or INVISIBLE. A banner that is already
        // showing is not reloaded. The view codes 1, 2 and 4 passed to showAds match the screen
        // codes used in loadAds.
        if (isHomeScreen
            && sMainBottomBanner != null
            && sMainImageButton != null
            && sMainActivity != null
            && (sMainBottomBanner.getVisibility()==View.GONE || sMainBottomBanner.getVisibility()==View.INVISIBLE)) {

            adjustLinearLayout(sMainBottomBanner);
            /* Load the bottom banner */
            showAds(sMainCopyText, sMainHeadlineText, sMainActivity, sMainImageButton, sMainBottomBanner, 1, mBannerDisplayTimeLimit);
        }

        if (isListingScreen
            && sListingBottomBanner != null
            && sListingsImageButton != null
            && sListingActivity != null
            && (sListingBottomBanner.getVisibility()==View.GONE || sListingBottomBanner.getVisibility()==View.INVISIBLE)) {

            adjustLinearLayout(sListingBottomBanner);
            showAds(sListingCopyText, sListingHeadlineText, sListingActivity, sListingsImageButton, sListingBottomBanner, 2, mBannerDisplayTimeLimit);
        }

        if (isProfileScreen
            && sProfileBottomBanner != null
            && sProfileImageButton != null
            && sProfileActivity != null
            && (sProfileBottomBanner.getVisibility()==View.GONE || sProfileBottomBanner.getVisibility()==View.INVISIBLE)) {

            adjustLinearLayout(sProfileBottomBanner);
            showAds(sProfileCopyText, sProfileHeadlineText, sProfileActivity, sProfileImageButton, sProfileBottomBanner, 4, mBannerDisplayTimeLimit);
        }
    }

    /**
     * Class-specific method that adjusts the linearLayout object to a specific
     * set of parameters.
     *
     * @param linearLayout the linearLayout object Object to be adjusted
     */
    private void adjustLinearLayout(LinearLayout linearLayout) {
        // This cast requires the banner's parent to be a RelativeLayout; any other parent throws a
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();

        /* Adjust the parameters */
        sAdTypeId = ixsatro.IxsaTro.ads[adIndex].getAdTypeId();
        sPosition = ixsatro.IxsaTro.ads[adIndex].getPosition();
        if (2 == sAdTypeId) {
            /* Coupon ad type */
        } else if (3 == sAdTypeId) {
            //Imprint
            params.setMargins(8, 8, 8, 8);
        } else if (13 == sAdTypeId) {
            params.setMargins(0, 0, 0, 0);
        }

        // Position codes run 1 to 5. Each case clears the other alignment rules so that no earlier
        // placement carries over. Any other value leaves the previous rules unchanged.
        switch (sPosition) {
            case 1: /* Top */
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                break;
            case 2: /* Right */
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                break;
            case 3: /* Bottom */
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                break;
            case 4: /* Left */
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                break;
            case 5: /* Center */
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                break;
        }
    }

    /**
     *  Method to show advertisement on the Activity. Notice the Activity
     *  object that needs to be specified, as this is what enables the
     *  method to do things on the UI thread.
     *
     *  TODO: Take out anything that has to do with linear layout. We just
     *  want to show one ad. Currently, we get a list of ads.
     *
     *  TODO: Break out the bitmap stuff into its own private method.
     */
    private void showAds(final TextView copyTextView,
                         final TextView headlineTextView,
                         final Activity activity,
                         final ImageButton imageButton,
                         final LinearLayout linearLayout,
                         final int viewType,
                         final int bannerDisplayTimeLimit) {
        // These three views are needed. The two text views may be null, and the code checks each
        // one before use.
        if (activity == null || imageButton == null || linearLayout == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (copyTextView != null) {
                        String copyText = ixsatro.IxsaTro.ads[adIndex].getCopyText();
                        if (copyText != null && copyText.length() > 0) {
                            copyTextView.setVisibility(View.VISIBLE);
                            copyTextView.setText(copyText);
                        } else {
                            copyTextView.setVisibility(View.GONE);
                        }
                    }

                    if (headlineTextView != null) {
                        String headline = ixsatro.IxsaTro.ads[adIndex].getHeadline();
                        if (headline != null && headline.length() > 0) {
                            headlineTextView.setVisibility(View.VISIBLE);
                            headlineTextView.setText(headline);
                        } else {
                            headlineTextView.setVisibility(View.GONE);
                        }
                    }

                    /* Load the image from the URL */
                    final String pic_url = ixsatro.IxsaTro.ads[adIndex].getImageHref();
                    // This compares references, not content. An image URL that is null passes the
                    // check and goes on to a cache lookup or a download.
                    if (imageButton != null && pic_url != "") {
                        // A failed download caches null under its URL. That produces a cache hit
                        // with a null bitmap: the image is cleared, adjustUI returns early, and
                        // the banner is still shown.
                        if (cache.containsKey(pic_url)) {
                            // The cache does contain value for key
                            Bitmap bitmap = cache.get(pic_url);
                            imageButton.setImageBitmap(bitmap);
                            linearLayout.setVisibility(View.VISIBLE);

                            adjustUI(bitmap, imageButton, linearLayout, copyTextView, headlineTextView);

                            /*
                             * TODO: We could have logic that determines if the advertisement
                             * originated from a location broadcast.
                             */
                            showBannerAnimation(activity, linearLayout);
                        } else {
                            // cache does not contain value for key
                                linearLayout.setVisibility(View.GONE);

                                // Load the image into memory
                                DownloadImageTask downloadImageTask = new DownloadImageTask(imageButton, linearLayout, copyTextView, headlineTextView, activity);

                                /* There is a specific android API that allows for the parallel
                                 * executions of multiple AsyncTasks. Older version executed serially.
                                 */
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // On HONEYCOMB and later, tasks run serially by default, so
                                    // the thread pool is chosen to let downloads run alongside
                                    // other tasks.
                                    downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pic_url);
                                } else {
                                    downloadImageTask.execute(pic_url);
                                }
                        }
                    } else {
                        /* In the event the imageButton cannot be loaded, just run the regular animation */
                        showBannerAnimation(activity, linearLayout);
                    }

                    if (imageButton != null) {
                        imageButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // The click reads ads[adIndex] at tap time. If a reload has
                                    // replaced the array since the banner was shown, the click
                                    // acts on the new set.
                                    if (ads == null || adIndex >= ads.length) {
                                        return;
                                    }
                                    int userId = MyGlobalApp.mLoginGlobalUser.getUserID();
                                    BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, ads[adIndex].getAdId(), viewType, mDeviceId, userId, MyGlobalApp.SEARCH_APP_ID);

                                    YwAd ad = ads[adIndex];
                                    int adTypeId = ad.getAdTypeId();

                                    ad.getActionId();
                                    ImprintADDeal impDeal = new ImprintADDeal(ad.getName(),
                                            ad.getHeading(),
                                            "",
                                            "", //openhouse
                                            "",
                                            "",
                                            ad.getAdId(),
                                            adTypeId,
                                            ad.getHeadline(),
                                            ad.getCopyText(),
                                            ad.getStartDate(),
                                            ad.getEndDate(),
                                            0,
                                            0,
                                            ad.getImageHref(),
                                            ad.getAdType(),
                                            ad.getHasQR(),
                                            ad.getSearchCities(),
                                            ad.getLastModified(),
                                            ad.getIsSponsored(),
                                            ad.getDistance(),
                                            0,
                                            ad.getDoesRequireLogin(),
                                            0,
                                            ad.getId(),
                                            ad.getHeadingId(),
                                            ad.getBookId(),
                                            ad.getLat(),
                                            ad.getLng(),
                                            0,
                                            ad.getAction(),
                                            ad.getOnClickURL());

                                    if (adTypeId == 2) {
                                        // Deal
                                        Intent intent = new Intent(activity, DealRedeemActivity.class);
                                        intent.putExtras(impDeal.toBundle());
                                        activity.startActivity(intent);
                                    } else {
                                        // Imprint
                                        MyGlobalApp.searchImprintBanner(impDeal, activity);
                                    }
                                }
                            });
                    }

                    /* Display the bottom banner for only a few seconds */
                    if (bannerDisplayTimeLimit > 0 && MyGlobalApp.isAppInForeground(MyGlobalApp.getAppContext())) {
                        // Each showAds call starts its own timer. It fires every limit seconds
                        // until it finds the banner visible, hides it, and then cancels itself.
                        // For a limit of 5, the first check comes after 5000 ms.
                        final Timer myTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                                public void run() {
                                    // This visibility check runs on the timer thread, not on the
                                    // UI thread.
                                    if (linearLayout.getVisibility() == View.VISIBLE) {
                                        activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideBannerAnimation(activity, linearLayout);
                                                }

                                                });
                                        myTimer.cancel();
                                    }
                                }
                            };

                        myTimer.schedule(timerTask, bannerDisplayTimeLimit * 1000, bannerDisplayTimeLimit * 1000);
                    }
                }});
    }

    public static void hideBannerAnimation(final Activity activity, final LinearLayout linearLayout) {
        AlphaAnimation fadeOutAnimation;

        String animationType = "fade";
        // Type 13 slides and every other type fades. The value is read from the static set by the
        // last adjustLinearLayout call, not from the banner being hidden.
        if (ixsatro.IxsaTro.sAdTypeId == 13) {
            // Imprint special animation
            animationType = "slide";
        }

        // Both sides are the same literal, so this reference comparison holds whenever the type
        // was not changed to "slide".
        if (animationType == "fade") {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(250);
            linearLayout.startAnimation(fadeOutAnimation);
            // The view is set to GONE right after the fade starts, without waiting for it to
            // finish.
            linearLayout.setVisibility(View.GONE);
        } else {
            Animation slideUpAnimation;
            // Position 3, the bottom, slides toward the bottom. Every other position uses the top
            // animation.
            if (ixsatro.IxsaTro.sPosition == 3) {
                slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_banner_top_bottom);
            } else {
                slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_banner_bottom_top);
            }

            slideUpAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The visibility change is posted to the UI thread after the slide
                            // ends, so the banner disappears only once the animation is over.
                            activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        linearLayout.clearAnimation();
                                        linearLayout.setVisibility(View.GONE);
                                    }
                                });
                        }
                    });

            linearLayout.startAnimation(slideUpAnimation);
        }
    }

    private void showBannerAnimation(final Activity activity, final LinearLayout linearLayout) {
        AlphaAnimation fadeInAnimation;

        String animationType = "fade";
        if (ixsatro.IxsaTro.sAdTypeId == 13) {
            // Imprint special animation
            animationType = "slide";
        }

        if (animationType == "fade") {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            linearLayout.setVisibility(View.VISIBLE);
            fadeInAnimation.setDuration(250);
            linearLayout.startAnimation(fadeInAnimation);
        } else {
            Animation slideUpAnimation;
            if (ixsatro.IxsaTro.sPosition == 3) {
                slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_banner_bottom_top);
            } else {
                slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_banner_top_bottom);
            }

            slideUpAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        linearLayout.clearAnimation();
                                        linearLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                        }
                    });

            linearLayout.startAnimation(slideUpAnimation);
        }
    }

    private void adjustUI(Bitmap bitmap, ImageButton imageButton, LinearLayout linearLayout, TextView copyTextView, TextView headline) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        // A height-to-width ratio above 0.8 is treated as a square ad. For example, 100x90 gives
        // 0.9 and counts as square, while 320x50 gives about 0.16 and counts as a banner.
        if ((double) bitmap.getHeight() / bitmap.getWidth() > 0.8) {
            // We have a square ad.
            if (linearLayout.getOrientation() == LinearLayout.VERTICAL) {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (copyTextView != null) copyTextView.setGravity(Gravity.LEFT);
                if (headline != null) headline.setGravity(Gravity.LEFT);
                imageButton.setPadding(0, 0, 14, 0);

                ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            // We have a rectangular ad.
            if (linearLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                if (copyTextView != null) copyTextView.setGravity(Gravity.CENTER);
                if (headline != null) headline.setGravity(Gravity.CENTER);
                imageButton.setPadding(0, 0, 0, 0);

                ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Method that would be used by another object to get the information.
     *
     */

    public void loadAds() {
        // Form request url
        int screen;

        // The screen codes 1, 2 and 4 are sent as the view parameter, and 0 means no known screen.
        if (isHomeScreen) {
            screen = 1;
        } else if (isListingScreen) {
            screen = 2;
        } else if (isProfileScreen) {
            screen = 4;
        } else {
            // Some other screen
            screen = 0;
        }

	String noad = "";
        String type = "";
        // The ids are joined with ";", so {2, 3} becomes "2;3". An empty array gives an empty
        // string.
        for (int i = 0; i < mAdTypeIds.length; i++) {
            type += mAdTypeIds[i];
            if (i < mAdTypeIds.length - 1) {
                type += ";";
            }
        }

        // These are deal ids seen within the refresh window, joined the same way and sent as
        // noads.
        ArrayList<Integer> dontRetrieve = sAdsManager.getAdsThatShouldNotBeRetrieved();
        for (int i = 0; i < dontRetrieve.size(); i++) {
            noad += dontRetrieve.get(i);
            if (i < dontRetrieve.size() - 1) {
        	noad += ";";
            }
        }

        // The format fills ixsaTroAPI in order: type list, pubid, appid, key, lat, lng, radius,
        // userid, deviceid, a fixed devicetype of 21, the view code and the exclusion list.
        // Locale.US keeps %f writing a dot as the decimal separator, so for example 12.5 is sent
        // as "12.500000" whatever the device locale.
        String url = String.format(Locale.US, ixsaTroAPI, type, mPubId, mAppId, mApiKey, mLat, mLng, mRadius, mUserId, mDeviceId, 21, screen, noad);

        // The api key is masked in the log
        Log.e("IxsaTro URL", mApiKey != null && mApiKey.length() > 0 ? url.replace(mApiKey, "***") : url);

        HttpGetter getter = new HttpGetter();

        // See note in showAds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            getter.execute(url);
        }
    }

    /**
     *  AsyncTask for grabbing JSON to retrieve current ads.
     *
     */
    private class HttpGetter extends AsyncTask<String, Void, String> {
        /**
         *  Background method to perform an HTTP GET request. Sends the
         *  HTTP GET request and places all ads into one big JSON string.
         *
         *  @return empty string
         */
        protected String doInBackground(String... params) {
            String response = "";

            StringBuilder builder = new StringBuilder();

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            try{
                HttpResponse execute = client.execute(httpGet);
                if (execute.getStatusLine().getStatusCode() == 200) {
                    InputStream content = execute.getEntity().getContent();

                    BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        builder.append(s);
                    }

                    // parseAds runs inside doInBackground, so a JSONException lands in the catch
                    // below. In that case ads keeps whatever it held before the parse began.
                    parseAds(builder.toString());
                } else {
                    Log.e("Getter", "Failed to download file");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is always the empty string. onPostExecute ignores it and reads the static
            // ads instead.
            return response;
        }

        /**
         *  Method to parse the JSON containing the ads. Basically,
         *  will create an array of YwAd objects.
         */
        private void parseAds (String jsonString) throws JSONException {
            JSONObject obj = new JSONObject(jsonString);

            int numAds = obj.getInt("numads");
            JSONArray tmp = obj.getJSONArray("ads");
            // If numads is negative or larger than the real array, it is clamped to the array
            // length, so the loop below never indexes past tmp. A smaller numads keeps only that
            // many ads from the front of the array.
            if (numAds < 0 || numAds > tmp.length()) {
                numAds = tmp.length();
            }
            // The shared static array is replaced while running on a background thread. Any code
            // that reads ads[adIndex] later sees the new set, which may be empty.
            YwAd[] parsed = new YwAd[numAds];

            for (int i = 0; i < numAds; i++) {
                JSONObject tmpJson = tmp.getJSONObject(i);

		// Every parsed deal has its last-seen time refreshed. The next loadAds then leaves it out
		// through the noads parameter until the refresh window has passed.
		sAdsManager.thisAdHasBeenSeen(tmpJson.getInt("adid"), tmpJson.getInt("adtypeid"));

                parsed[i] = new YwAd(tmpJson);
            }
            ads = parsed;
        }

        /**
         *  Method that runs on main UI thread after doInBackground().
         *  Method should be used to view ads.
         */
        protected void onPostExecute(String result) {
            // This runs even when the request or the parse failed, so displayAds may show the
            // previous ads again or return early when no ads are held.
            displayAds();
        }
    }

    /**
     *  Class to download image for the ImageViews.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageButton bmImage;
        LinearLayout layout;
        TextView mCopyTextView;
        TextView mHeadlineTextView;
        Activity mActivity;

        public DownloadImageTask(ImageButton imageButton,
                                 LinearLayout linearLayout,
                                 TextView copyTextView,
                                 TextView headlineTextView,
                                 Activity activity) {
            bmImage = imageButton;
            layout = linearLayout;
            mCopyTextView = copyTextView;
            mHeadlineTextView = headlineTextView;
            mActivity = activity;
        }

        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urlDisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // getMessage may return null, which Log.e does not accept as a message.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            // The bitmap is cached even when it is null. A failed URL is then never fetched again
            // and is treated as an empty image.
            cache.put(urlDisplay, mIcon11);

            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                return;
            }

            bmImage.setImageBitmap(result);

            adjustUI(result, bmImage, layout, mCopyTextView, mHeadlineTextView);

            /*
             * TODO: We could have logic that determines if the advertisement
             * originated from a location broadcast.
             */
            showBannerAnimation(mActivity, layout);
        }
    }

    protected class IxsaTroManager {
	private ArrayList<IxsaTroManagerElement> mAds;

        public IxsaTroManager() {
	    mAds = new ArrayList<IxsaTroManagerElement>();
	}

	public ArrayList<Integer> getAdsThatShouldNotBeRetrieved() {
            long now = System.currentTimeMillis();

	    ArrayList<Integer> all = new ArrayList<Integer>();
            for (int i = 0; i < mAds.size(); i++) {
                // A deal stays excluded for dealrefreshfrequency minutes after it was last seen.
                // With a frequency of 30, that is 30 * 60 * 1000 = 1,800,000 ms. Only type 2
                // entries are ever stored, so the type check here repeats the rule kept in
                // thisAdHasBeenSeen.
                if (mAds.get(i).getAdTypeId() == 2 && (mAds.get(i).getTimeStamp() + MyGlobalApp.dealrefreshfrequency * 60 * 1000 > now)) {
                     all.add(mAds.get(i).getAdId());
                }
	    }

            return all;
	}

	/**
	 * Only deals (type 2) are tracked. A repeat id refreshes its time rather than adding a second
	 * entry, so each id appears at most once.
	 */
	public void thisAdHasBeenSeen (int adId, int adTypeId) {
            // Only necessary right now to manage deals.
            if (adTypeId != 2) {
        	return;
            }

	    int index = inList(adId);
	    if (index >= 0) {
        	mAds.get(index).setTimeStamp();
	    } else {
        	mAds.add(new IxsaTroManagerElement(adId, adTypeId));
	    }
	}

	/**
	 * This is a linear search. It returns -1 when the id is absent.
	 */
	private int inList(int adId) {
            for (int i = 0; i < mAds.size(); i++) {
                if (mAds.get(i).getAdId() == adId) {
	            return i;
		}
	    }
	    return -1;
	}
    }

    protected class IxsaTroManagerElement {
	private int mAdId, mAdTypeId;
        private long mTimeStamp;

	public IxsaTroManagerElement(int id, int typeId) {
            mAdId = id;
	    mAdTypeId = typeId;
	    mTimeStamp = System.currentTimeMillis();
	}

	public int getAdTypeId() {
            return mAdTypeId;
	}

	public int getAdId() {
            return mAdId;
	}

	public long getTimeStamp() {
            return mTimeStamp;
	}

        public void setTimeStamp () {
            mTimeStamp = System.currentTimeMillis();
        }
    }
}
