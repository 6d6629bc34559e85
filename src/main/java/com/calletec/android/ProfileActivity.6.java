package com.calletec.android;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback {
    Imprint myImprint = null;
    ImprintElementList currentImprintElementList = null;
    ImprintRateAndReview myImprintRate = null;
    ImprintElement mTempImprintElement;
    ArrayList<Imprint> mImprintRecommendedList = null;

    private int mShowListNumber = 1;
    private ImprintAccessory mImprintAccessory = null;
    private ImprintElement mImprintElement = null;
    private LinearLayout mImprintElementContentLayout;

    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout mImprintElementLayout;
    private LinearLayout mImprintRecommendedLayout;
    private RelativeLayout mMultipleLocationLayout;
    private TextView mMultipleLocationText;
    private LinearLayout mImprintPhotoContainer;
    private LinearLayout mImprintADContainer;
    private LinearLayout mImprintDetailLayout;
    private ImageView mImprintLogoImage;

    ImageView mImprintVerifiedImage;
    private TextView mImprintTitle;
    private TextView mImprintSlogan;
    private ArrayList<ImprintAccessory> mAccessoryList;
    LinearLayout mImprintAccessoryLayout;
    LinearLayout mImprintAccessoryLayout2;
    private ImageView mImprintADImage;
    private ImageView mImprintProfilePageBannerImage;
    private Handler mAppDataHandler;
    ProgressBar mProgressbar;
    LayoutInflater mAppInflater;
    int[] address_text_colors;
    ImageView imprintEmailImageView, imprintWebsiteImageView;
    ArrayList<ImprintADDeal> myImprintCoupons;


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
}
