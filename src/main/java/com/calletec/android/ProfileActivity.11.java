package com.calletec.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback {
    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean mEnableGoogleAnalytics = false;

    private Tracker mTracker = null;

    Imprint myImprint = null;

    /**
     * Adapter for the recommended-listing rows. Each row is one Imprint from mItems, and the row's
     * position doubles as its id.
     */
    class ImprintRecommendedListAdapter extends BaseAdapter {
        private final ArrayList<Imprint> mItems;
        private final LayoutInflater mInflater;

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
                String backgoundImgName = String.format(Locale.getDefault(), "premium_bg%d", pl);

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
