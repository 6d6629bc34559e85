package com.calletec.android;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity showing search results as a list and on a map. Coordinates ending in E6 are degrees
 * times 1,000,000 held as ints, so 45.5 degrees is stored as 45500000.
 */
public class ListMapActivity extends FragmentActivity implements View.OnTouchListener,
        TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
    String mDataProviderName;
    ImprintBannerList mImprintBannerList;
    ArrayList<Imprint> mImprintList;
    int mSelectedImprintIndex;
    boolean mIsBoxSearch;

    int mTopRightLatitudeE6;
    int mTopRightLongitudeE6;
    int mBottomLeftLatitudeE6;
    int mBottomLeftLongitudeE6;
    int mSearchLocationLatitudeE6;
    int mSearchLocationLongitudeE6;
    int mMapcenterLatitudeE6;
    int mMapcenterLongitudeE6;

    int currentPageNumber;
    int fetchedPageNumber;

    int dataAnnotationNumber;
    int fetchedAnnotationNumber;

    int mMaxTotalImprintCount;
    int mMaxTotalImprintCountInNetwork = 0;

    int mPrevScrolledImprintIndex;

    ArrayList<String> mNearbyCityList;

    /**
     * Fetches one page of search results from inUrlString and appends the parsed listings to
     * mImprintList. Page 0 resets the counters, and later pages add to them. The call blocks on
     * the network, so it must run off the main thread, where Android refuses network access. Any
     * exception aborts the rest of the page and is only printed, so listings parsed before the
     * failure stay in the list.
     */
    public void getResponseSearchResultData(String inUrlString) {
        String sResult;
        JSONObject jsonObject;
        // These fall back to 0, 0 and an empty string when the response omits "sec", "head" or
        // "hname". A headID of 0 suppresses the second log event.
        int sectionID = 0;
        int headID = 0;
        String headName = "";
        try {
            URL url = new URL(inUrlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int timeoutValue = MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS;
            urlConnection.setConnectTimeout(timeoutValue);
            // One timeout value covers both connecting and reading, so a slow server fails the
            // page instead of hanging the thread.
            urlConnection.setReadTimeout(timeoutValue);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            sResult = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
            jsonObject = new JSONObject(sResult);

            if (jsonObject.has("sec")) {
                sectionID = jsonObject.getInt("sec");
            }
            if (jsonObject.has("head")) {
                headID = jsonObject.getInt("head");
            }
            if (jsonObject.has("hname")) {
                headName = jsonObject.getString("hname");
            }

            // isNull is true both for a missing key and for a JSON null. Only a real "notfound"
            // value takes this branch, and it returns before the lists or counters are touched.
            if (!jsonObject.isNull("notfound")) {
                try {
                    // Logging runs only when a logger URL is configured. Its failures are
                    // swallowed so they never stop the parse.
                    if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                        String androidID = Settings.Secure.getString(
                                ListMapActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        JSONObject jsonObjectEvent = new JSONObject();
                        jsonObjectEvent.put("eventType", 3);
                        // Event time is in whole seconds since the epoch.
                        jsonObjectEvent.put("eventTime", (System.currentTimeMillis() / 1000));
                        jsonObjectEvent.put("ipAddress", androidID);
                        jsonObjectEvent.put("sectionID", sectionID);
                        jsonObjectEvent.put("data1", "findnearbybusinesses");
                        jsonObjectEvent.put("data2", "");
                        jsonObjectEvent.put("data3", "");
                        jsonObjectEvent.put("status", 0);
                        jsonObjectEvent.put("view", 21);
                        jsonObjectEvent.put("appid", MyGlobalApp.APP_ID);
                        jsonObjectEvent.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(jsonObjectEvent);

                        if (headID > 0) {
                            JSONObject jsonObjectEvent2 = new JSONObject();
                            jsonObjectEvent2.put("eventType", 2);
                            jsonObjectEvent2.put("eventTime", (System.currentTimeMillis() / 1000));
                            jsonObjectEvent2.put("ipAddress", androidID);
                            jsonObjectEvent2.put("sectionID", sectionID);
                            jsonObjectEvent2.put("data1", headName);
                            jsonObjectEvent2.put("data2", headID);
                            jsonObjectEvent2.put("data3", "");
                            jsonObjectEvent2.put("status", 0);
                            jsonObjectEvent2.put("view", 21);
                            jsonObjectEvent2.put("appid", MyGlobalApp.APP_ID);
                            jsonObjectEvent2.put("pubid", MyGlobalApp.PUB_ID);

                            MyGlobalApp.Log_Event_List.put(jsonObjectEvent2);
                        }
                        // The no-result branch flushes the queued events itself, because it
                        // returns before the flush at the end of the method.
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, this);
                    }
                }
                catch (Exception ex) {

                }
                return;
            }

            // getInt throws when "lct" is missing. The outer catch then drops the whole page.
            mMaxTotalImprintCount = jsonObject.getInt("lct");
            // The data provider name is read only on the first page, so later pages cannot change
            // it.
            if (currentPageNumber == 0) {
                mDataProviderName = "";
                if (jsonObject.has("by")) {
                    mDataProviderName = jsonObject.getString("by");
                }
            }

            // When both options equal 1 and the server sets "nowhite" to true, the result counts
            // as empty. This return comes before the banner list is cleared, so banners from the
            // previous page stay.
            if (1 == MyGlobalApp.mPageSearchOptionType && 1 == MyGlobalApp.mShowYellowWhiteOption
                    && jsonObject.has("nowhite") && !jsonObject.isNull("nowhite") && jsonObject.getBoolean("nowhite")) {
                mMaxTotalImprintCount = 0;
                fetchedAnnotationNumber = 0;
                fetchedPageNumber = 0;
                return;
            }

            // Banners are replaced on every page, not accumulated.
            if (mImprintBannerList != null) {
                mImprintBannerList.clear();
            }
            else {
                mImprintBannerList = new ImprintBannerList();
            }
            String bannerKey = getApplicationContext().getString(R.string.bannerNameInFeed);
            if (jsonObject.has(bannerKey)) {
                JSONArray bannerArray = jsonObject.getJSONArray(bannerKey);
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerObject = bannerArray.getJSONObject(i);
                    String bannerName = null;
                    if (bannerObject.has("name")) {
                        bannerName = bannerObject.getString("name");
                        if (bannerName != null) {
                            // Non-breaking space entities become plain spaces before trimming, so
                            // trim() can remove them.
                            bannerName = bannerName.replaceAll("&nbsp;", " ").trim();
                        }
                    }
                    // -1 marks a missing id. The same -1 default is used for missing width and
                    // height below.
                    int bannerID = bannerObject.has("id") ? bannerObject.getInt("id") : -1;
                    String bannerUrlString = null;
                    if (bannerObject.has("ban")) {
                        // URLEncoder does form encoding and turns a space into "+". Replacing "+"
                        // with "%20" makes the result valid in a URL path. Any "/" in the name is
                        // also escaped, so the whole name forms a single path segment.
                        bannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                MyGlobalApp.SearchImageServerURL,
                                (URLEncoder.encode(bannerObject.getString("ban"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                    }
                    // A banner with no image URL is dropped entirely.
                    if (bannerUrlString != null && bannerUrlString.length() != 0) {
                        double bannerWidth = bannerObject.has("w") ? bannerObject.getDouble("w") : -1.0;
                        double bannerHeight = bannerObject.has("h") ? bannerObject.getDouble("h") : -1.0;
                        String bannerLink = null;
                        if (bannerObject.has("link")) {
                            bannerLink = bannerObject.getString("link");
                            // Only relative links are rebuilt on the image server. Absolute http
                            // or https links are kept as given.
                            if (!bannerLink.startsWith("http://") && !bannerLink.startsWith("https://")) {
                                bannerLink = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(bannerLink, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                        }
                        String bannerListingID = bannerObject.has("listingid") ? bannerObject.getString("listingid") : null;
                        mImprintBannerList.add(new ImprintBanner(bannerID, bannerName, -1, bannerUrlString,
                                bannerWidth, bannerHeight, bannerLink, bannerListingID));
                    }
                }
            }

            if (jsonObject.has("pubid") && !jsonObject.isNull("pubid")) {
                // A server-supplied pubid replaces the global value. It also controls the choice
                // of logo host further down.
                MyGlobalApp.API_PUB_ID = jsonObject.getInt("pubid");
            }

            // The nearby city list is rebuilt on every page.
            mNearbyCityList.clear();
            if (jsonObject.has("city")) {
                JSONArray cityArray = jsonObject.getJSONArray("city");
                if (cityArray != null) {
                    // The loop starts at 1 on purpose. Entry 0 is the home location name used
                    // below, and only the rest count as nearby cities.
                    for (int i = 1; i < cityArray.length(); i++) {
                        mNearbyCityList.add(cityArray.getString(i));
                    }
                }
                // Only a box search renames the home location. The name from entry 0 is used
                // unless the reverse lookup matches one of the listed cities.
                if (cityArray.length() > 0 && mIsBoxSearch) {
                    MyGlobalApp.mSearchHomeLocationString = cityArray.getString(0);
                    String cityAddress = IP_Methods.findCityAddress(
                            MyGlobalApp.mSearchHomeLocationLatitudeE6 / 1E06,
                            MyGlobalApp.mSearchHomeLocationLongitudeE6 / 1E06,
                            getApplicationContext(), MyGlobalApp.mCountryIncluded,
                            MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID);
                    if (cityAddress != null) {
                        // The text after the first "~~" is kept. For example, "x~~Springfield"
                        // becomes "Springfield". Without the separator the whole address is
                        // compared.
                        int separatorIndex = cityAddress.indexOf("~~");
                        if (separatorIndex >= 0) {
                            cityAddress = cityAddress.substring(separatorIndex + 2).trim();
                        }
                        for (int i = 0; i < cityArray.length(); i++) {
                            // The match ignores case, and the first match wins.
                            if (cityArray.getString(i).equalsIgnoreCase(cityAddress)) {
                                MyGlobalApp.mSearchHomeLocationString = cityAddress;
                                break;
                            }
                        }
                    }
                }
            }

            // A new search starts from page 0, so the fetched counters and scroll state are reset,
            // and no listing is selected (-1).
            if (currentPageNumber == 0) {
                fetchedAnnotationNumber = 0;
                fetchedPageNumber = 0;
                mSelectedImprintIndex = -1;
                mPrevScrolledImprintIndex = 0;
            }

            try {
                if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                    // With results, the search event is logged on the first page only, with data3
                    // = 1. With no results it is logged on every call, with data3 = 0.
                    boolean firstPageOnly = mMaxTotalImprintCount > 0;
                    boolean searchPageOnly = true;
                    if (firstPageOnly) {
                        firstPageOnly = currentPageNumber > 0 ? false : true;
                        searchPageOnly = true;
                    }
                    else {
                        firstPageOnly = true;
                        searchPageOnly = false;
                    }

                    if (firstPageOnly) {
                        String androidID = Settings.Secure.getString(
                                ListMapActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        JSONObject jsonObjectLog;
                        jsonObjectLog = new JSONObject();
                        jsonObjectLog.put("eventType", 3);
                        jsonObjectLog.put("eventTime", System.currentTimeMillis() / 1000);
                        jsonObjectLog.put("ipAddress", androidID);
                        jsonObjectLog.put("sectionID", sectionID);
                        jsonObjectLog.put("data1", MyGlobalApp.mSearchKeyword);
                        jsonObjectLog.put("data2", "");
                        jsonObjectLog.put("data3", searchPageOnly ? 1 : 0);
                        jsonObjectLog.put("status", 0);
                        jsonObjectLog.put("view", 21);
                        jsonObjectLog.put("appid", MyGlobalApp.APP_ID);
                        jsonObjectLog.put("pubid", MyGlobalApp.PUB_ID);

                        MyGlobalApp.Log_Event_List.put(jsonObjectLog);

                        if (headID > 0) {
                            JSONObject jsonObjectLog2;
                            jsonObjectLog2 = new JSONObject();
                            jsonObjectLog2.put("eventType", 2);
                            jsonObjectLog2.put("eventTime", System.currentTimeMillis() / 1000);
                            jsonObjectLog2.put("ipAddress", androidID);
                            jsonObjectLog2.put("sectionID", sectionID);
                            jsonObjectLog2.put("data1", headName);
                            jsonObjectLog2.put("data2", headID);
                            jsonObjectLog2.put("data3", "");
                            jsonObjectLog2.put("status", 0);
                            jsonObjectLog2.put("view", 21);
                            jsonObjectLog2.put("appid", MyGlobalApp.APP_ID);
                            jsonObjectLog2.put("pubid", MyGlobalApp.PUB_ID);

                            MyGlobalApp.Log_Event_List.put(jsonObjectLog2);
                        }
                    }
                }
            }
            catch (Exception ex) {

            }

            if (mMaxTotalImprintCount > 0) {
                // A fixed search location is never moved by the server's box.
                if (!MyGlobalApp.mIsSearchLocationFixed) {
                    if (jsonObject.has("box")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("box");
                        // The box array order is bottom latitude, left longitude, top latitude,
                        // right longitude, all in E6.
                        int bottomLat = jsonArray.getInt(0);
                        int leftLng = jsonArray.getInt(1);
                        int topLat = jsonArray.getInt(2);
                        int rightLng = jsonArray.getInt(3);
                        // The centre uses integer division. For example, (40000000 + 41000000) / 2
                        // = 40500000. Latitude sums stay within plus or minus 180000000 and
                        // longitude sums within plus or minus 360000000, so int does not overflow.
                        int centerLat = (bottomLat + topLat) / 2;
                        int centerLng = (leftLng + rightLng) / 2;
                        // A box search keeps the box the user drew. Otherwise the server's box and
                        // its centre become the map area and the search point.
                        if (!mIsBoxSearch) {
                            mBottomLeftLatitudeE6 = bottomLat;
                            mBottomLeftLongitudeE6 = leftLng;
                            mTopRightLatitudeE6 = topLat;
                            mTopRightLongitudeE6 = rightLng;

                            mMapcenterLatitudeE6 = centerLat;
                            mMapcenterLongitudeE6 = centerLng;
                            mSearchLocationLatitudeE6 = centerLat;
                            mSearchLocationLongitudeE6 = centerLng;

                            // The home location is taken from the first result box only once,
                            // while the flag is set, and is then saved.
                            if (MyGlobalApp.mNeedToAssignGeoSearchLocationHome) {
                                MyGlobalApp.mNeedToAssignGeoSearchLocationHome = false;
                                MyGlobalApp.mSearchHomeLocationLatitudeE6 = centerLat;
                                MyGlobalApp.mSearchHomeLocationLongitudeE6 = centerLng;
                                MyGlobalApp.saveSearchLocation();
                            }
                        }
                    }
                }
                if (jsonObject.has("ulat")) {
                }
                // getJSONArray throws when "l" is missing.
                JSONArray jsonLArray = jsonObject.getJSONArray("l");
                if ((jsonLArray == null) || (jsonLArray.length() == 0)) {
                    // With no listings on this page, the total shrinks to the listings already
                    // held minus the network count, which stops further paging.
                    mMaxTotalImprintCount = mImprintList.size() - mMaxTotalImprintCountInNetwork;
                }

                // set by a listing whose "h" value is a single character; it decides how a following listing with the same name is merged
                boolean businessPhonePresent = false;
                for (int i = 0; i < jsonLArray.length(); i++) {
                    JSONObject jsonLObject = jsonLArray.getJSONObject(i);

                    // Only the first listing's "s" sets the book id. It keeps the thousands digits
                    // of the last six digits: 12345678 % 1000000 = 345678, and 345678 / 1000 =
                    // 345.
                    if ((i == 0) &&
                            (jsonLObject.has("s")) && !jsonLObject.isNull("s")) {
                        MyGlobalApp.PUB_BOOK_ID = (jsonLObject.getInt("s") % 1000000) / 1000;
                    }

                    // getString throws when "n" is missing, which aborts the page.
                    String imprintName1 = jsonLObject.getString("n").replaceAll("&nbsp;", " ").trim();

                    // This merges consecutive listings with the same name, compared ignoring case.
                    // If the previous listing was not marked by a one-character "h", a following
                    // one-character "h" listing is skipped. If it was marked, the previous listing
                    // is removed so the current one replaces it. Its map annotation is given back
                    // if it held a geo index.
                    boolean imprintLeftValid = false;
                    if (mImprintList.size() > 0) {
                        Imprint lastImprint = mImprintList.get(mImprintList.size() - 1);
                        if (lastImprint.getName().equalsIgnoreCase(imprintName1)) {
                            if (!businessPhonePresent) {
                                imprintLeftValid = true;
                            }
                            else {
                                if (lastImprint.getGeoLocationIndex() >= 0) {
                                    dataAnnotationNumber--;
                                }
                                mImprintList.remove(mImprintList.size() - 1);
                            }
                        }
                    }

                    String hAvailable = null;
                    if (jsonLObject.has("h")) {
                        hAvailable = jsonLObject.getString("h").replaceAll("&nbsp;", " ").trim();
                        // A one-character hours value marks a listing as a placeholder for the
                        // merge above. The check is on length, not content.
                        if (hAvailable.length() == 1) {
                            if (imprintLeftValid) {
                                businessPhonePresent = false;
                                continue;
                            }
                            businessPhonePresent = true;
                        }
                        else {
                            businessPhonePresent = false;
                        }
                    }

                    boolean listingIsVerified = false;
                    if (jsonLObject.has("verified")) {
                        String verifiedListing = jsonLObject.getString("verified");
                        if (verifiedListing != null) {
                            if (verifiedListing.equals("1")) {
                                listingIsVerified = true;
                            }
                        }
                    }

                    String listingID = null;
                    if (jsonLObject.has("listingid")) {
                        listingID = jsonLObject.getString("listingid");
                    }

                    int exceptionCode = -1;
                    if (jsonLObject.has("e")) {
                        exceptionCode = jsonLObject.getInt("e");
                    }

                    int listingSectionID = 0;
                    if (jsonLObject.has("s")) {
                        listingSectionID = jsonLObject.getInt("s");
                    }

                    int listingISMID = 0;
                    if (jsonLObject.has("id")) {
                        listingISMID = jsonLObject.getInt("id");
                    }

                    boolean exceptionLikeStoreOrAnnex = false;
                    if (jsonLObject.has("noreviews")) {
                        int noReviews = jsonLObject.getInt("noreviews");
                        if (noReviews > 0) {
                            exceptionLikeStoreOrAnnex = true;
                        }
                    }

                    double distance = -1;
                    if (jsonLObject.has("d")) {
                        String sDistance = jsonLObject.getString("d");
                        // A trailing "+", as in "10+", is dropped before parsing. Any other
                        // non-numeric text makes parseDouble throw and aborts the page.
                        if (sDistance.endsWith("+")) {
                            sDistance = sDistance.substring(0, sDistance.length() - 1);
                        }
                        distance = Double.parseDouble(sDistance);
                        // The server distance is scaled by mLengthFactor so it uses the same units
                        // as the computed element distances.
                        distance = distance * MyGlobalApp.mLengthFactor;
                    }
                    ImprintCouponList imprintCouponList = new ImprintCouponList();

                    String logoImageUrlString = null;
                    if (jsonLObject.has("logo")) {
                        String logoName = jsonLObject.getString("logo");
                        // A leading "/" is removed so the name fits after "/sys/".
                        if (logoName.startsWith("/")) {
                            logoName = logoName.substring(1);
                        }
                        // An absolute logo URL results in no logo at all.
                        if (logoName.startsWith("http://") || logoName.startsWith("https://")) {
                            logoImageUrlString = null;
                        }
                        else {
                            // Publisher ids 3 and 1030 load logos from a separate profile image
                            // host. All others use the search image server.
                            if (3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID) {
                                logoImageUrlString = String.format("http://www.profile-images.example/profileimages/%s",
                                        (URLEncoder.encode(logoName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            else {
                                logoImageUrlString = String.format("%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(logoName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                        }
                    }

                    ArrayList<String> coupons = new ArrayList<String>();
                    String couponUrl;
                    // The "cpns" array takes precedence. The single "cpn" field is read only when
                    // the array is absent.
                    if (jsonLObject.has("cpns")) {
                        JSONArray couponsArray = jsonLObject.getJSONArray("cpns");
                        String couponImageName;
                        for (int k = 0; k < couponsArray.length(); k++) {
                            couponImageName = couponsArray.getString(k);
                            if (couponImageName != null) {
                                if (couponImageName.startsWith("http://") || couponImageName.startsWith("https://")) {
                                    couponUrl = (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    couponUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                coupons.add(couponUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has("cpn")) {
                        String couponImageName = jsonLObject.getString("cpn");
                        if (couponImageName != null) {
                            if (couponImageName.startsWith("http://") || couponImageName.startsWith("https://")) {
                                couponUrl = (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                couponUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(couponImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            coupons.add(couponUrl);
                        }
                    }

                    // A listing has coupons when at least one coupon URL was built.
                    boolean hasCoupons = coupons.size() > 0;

                    String menuImageUrl;
                    ArrayList<String> menuUrlList = null;
                    // The "menus" array is used when present. Otherwise the single "menu" field is
                    // read. menuUrlList stays null when neither field exists.
                    if (jsonLObject.has("menus")) {
                        JSONArray menuArray = jsonLObject.getJSONArray("menus");
                        menuUrlList = new ArrayList<String>();
                        String imageName;
                        for (int j = 0; j < menuArray.length(); j++) {
                            imageName = menuArray.getString(j);
                            if (imageName != null) {
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    menuImageUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    menuImageUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                menuUrlList.add(menuImageUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has("menu")) {
                        String imageName = jsonLObject.getString("menu");
                        if (imageName != null) {
                            menuUrlList = new ArrayList<String>();
                            if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                menuImageUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                menuImageUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            menuUrlList.add(menuImageUrl);
                        }
                    }

                    String videoUrlString = null;
                    // This starts as true and only a "video" field sets it to false. It therefore
                    // stays true when the listing has no video at all.
                    Boolean isYoutubeVideo = true;
                    if (jsonLObject.has("youtube")) {
                        videoUrlString = jsonLObject.getString("youtube");
                        videoUrlString = (URLEncoder.encode(videoUrlString, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                    }
                    else if (jsonLObject.has("video")) {
                        isYoutubeVideo = false;
                        videoUrlString = jsonLObject.getString("video");
                        videoUrlString = (URLEncoder.encode(videoUrlString, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                        if (!videoUrlString.startsWith("http://")) {
                            videoUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL, videoUrlString);
                        }
                    }

                    String adUrl = null;
                    ArrayList<String> adUrlList = null;
                    // The "ads" array wins. The resource-named key is the single-ad fallback, and
                    // "a2" is read only inside that fallback.
                    String adKey = getApplicationContext().getString(R.string.adInFeed);
                    if (jsonLObject.has("ads")) {
                        JSONArray adsArray = jsonLObject.getJSONArray("ads");
                        adUrlList = new ArrayList<String>();
                        String imageName;
                        for (int j = 0; j < adsArray.length(); j++) {
                            imageName = adsArray.getString(j);
                            if (imageName != null) {
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                adUrlList.add(adUrl);
                            }
                        }
                    }
                    else if (jsonLObject.has(adKey)) {
                        String imageName = jsonLObject.getString(adKey);
                        if (imageName != null) {
                            adUrlList = new ArrayList<String>();
                            if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                            }
                            else {
                                adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                        MyGlobalApp.SearchImageServerURL,
                                        (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                            }
                            adUrlList.add(adUrl);
                        }
                        if (jsonLObject.has("a2")) {
                            imageName = jsonLObject.getString("a2");
                            if (imageName != null) {
                                if (adUrlList == null) {
                                    adUrlList = new ArrayList<String>();
                                }
                                if (imageName.startsWith("http://") || imageName.startsWith("https://")) {
                                    adUrl = (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                                }
                                else {
                                    adUrl = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(imageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                }
                                adUrlList.add(adUrl);
                            }
                        }
                    }

                    String urlDescription = null;
                    String desc = null, slogan = null, mapUrlString = null;
                    if (jsonLObject.has("desc")) {
                        desc = jsonLObject.getString("desc");
                        if (desc != null) {
                            desc = desc.replaceAll("&nbsp;", " ");
                            // Newlines become "<br>" so the description can be shown as HTML.
                            desc = desc.replaceAll("\n", "<br>");
                        }
                    }
                    if (jsonLObject.has("slogan")) {
                        slogan = jsonLObject.getString("slogan");
                        if (slogan != null) {
                            slogan = slogan.replaceAll("&nbsp;", " ");
                        }
                    }
                    String mapImageName;
                    if (jsonLObject.has("mmp")) {
                        mapImageName = jsonLObject.getString("mmp");
                        if (mapImageName.startsWith("http://") || mapImageName.startsWith("https://")) {
                            mapUrlString = (URLEncoder.encode(mapImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20");
                        }
                        else {
                            mapUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                    MyGlobalApp.SearchImageServerURL,
                                    (URLEncoder.encode(mapImageName, MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                        }
                    }
                    if (jsonLObject.has("facebook")) {
                        String socialUrlName = jsonLObject.getString("facebook");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("facebook.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.facebook.com/%s", socialUrlName);
                                }
                            }
                            urlDescription = socialUrlName;
                        }
                    }
                    if (jsonLObject.has("twitter")) {
                        String socialUrlName = jsonLObject.getString("twitter");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("twitter.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.twitter.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("linkedin")) {
                        String socialUrlName = jsonLObject.getString("linkedin");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("linkedin.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("instagram")) {
                        String socialUrlName = jsonLObject.getString("instagram");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("instagram.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.instagram.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    if (jsonLObject.has("myspace")) {
                        String socialUrlName = jsonLObject.getString("myspace");
                        if (socialUrlName != null) {
                            if (!socialUrlName.startsWith("http://") && !socialUrlName.startsWith("https://")) {
                                if (socialUrlName.contains("myspace.com")) {
                                    socialUrlName = String.format(Locale.getDefault(), "http://%s", socialUrlName);
                                }
                                else {
                                    socialUrlName = String.format(Locale.getDefault(), "http://www.myspace.com/%s", socialUrlName);
                                }
                            }
                            if (urlDescription == null) {
                                urlDescription = socialUrlName;
                            }
                            else {
                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, socialUrlName);
                            }
                        }
                    }
                    // From here urlDescription is never null. The element cases below call
                    // contains() on it.
                    if (urlDescription == null) {
                        urlDescription = "";
                    }

                    ImprintElementList elementList = new ImprintElementList();
                    ArrayList<String> arrSpecs = new ArrayList<String>();
                    ImprintBannerList squareBannerList = new ImprintBannerList();
                    ImprintBannerList verticalBannerList = new ImprintBannerList();
                    ImprintBannerList horizontalBannerList = new ImprintBannerList();
                    String email = null, firstEmail = null;
                    String web = null, firstWeb = null;
                    boolean hasWeb = false;
                    String keywords = null;
                    String slogan2 = null;
                    String facebookUrlString = null;
                    String twitterUrlString = null;
                    String linkedInUrlString = null;
                    String instagramUrlString = null;
                    String whatsAppUrlString = null;
                    // "el" is an ordered stream of typed entries, where "d" is the type. A street
                    // (3) starts a new address element. Phones (8) and extra lines (12) attach to
                    // the pending element, and the other types fill listing-wide fields.
                    if (jsonLObject.has("el")) {
                        JSONArray jsonElArray = jsonLObject.getJSONArray("el");
                        // These hold the pending element, which is flushed into elementList when
                        // the next street arrives, at an extra line after a complete address, or
                        // at the last entry.
                        ArrayList<String> elementPhoneList = new ArrayList<String>();
                        ArrayList<String> arrElementPhoneTagList = new ArrayList<String>();
                        ArrayList<String> arrExtra = new ArrayList<String>();
                        String elementStreet = null;
                        String elementCityStateZip = null;
                        String phoneTag = null;
                        double elementDistance = -1;
                        double elementLat = Double.NaN;
                        double elementLng = Double.NaN;
                        int insertIndex = -1;
                        boolean elementAdded = false;
                        boolean extraLineAdded = false;
                        boolean hasAddress = false;
                        for (int j = 0; j < jsonElArray.length(); j++) {
                            // The last entry's content is never read. With no street, city or
                            // phone pending, leftover extra lines go to the element inserted last.
                            // If there is none, a bare element is still added when j > 0.
                            if (j == (jsonElArray.length() - 1)) {
                                // the last entry only closes the pending element
                                if (((elementStreet != null) && (elementStreet.trim().length() != 0)) ||
                                        ((elementCityStateZip != null) && (elementCityStateZip.trim().length() != 0)) ||
                                        (elementPhoneList.size() != 0)) {
                                    ImprintElement imprintElement = new ImprintElement(imprintName1,
                                            elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                            arrElementPhoneTagList,
                                            elementDistance, elementLat, elementLng, logoImageUrlString,
                                            -1);
                                    // keep the elements ordered by distance
                                    insertIndex = elementList.size();
                                    // This is an insertion into a list ordered by distance. The
                                    // new element goes before the first entry that is farther away
                                    // or unknown (-1), and elements with unknown distance go to
                                    // the end. For example, inserting 2.0 into [1.0, 3.0, -1] puts
                                    // it at index 1.
                                    if (elementDistance > -1) {
                                        for (int k = 0; k < elementList.size(); k++) {
                                            double distanceInList = elementList.get(k).getDistance();
                                            if (distanceInList == -1 || distanceInList > elementDistance) {
                                                insertIndex = k;
                                                break;
                                            }
                                        }
                                    }
                                    elementList.add(insertIndex, imprintElement);
                                }
                                else if (arrExtra.size() > 0) {
                                    if (insertIndex > -1) {
                                        ImprintElement elementToUpdate = elementList.get(insertIndex);
                                        ArrayList<String> arrExtraOfElement = elementToUpdate.getExtraLineList();
                                        if (arrExtraOfElement != null) {
                                            // The element's existing lines are prepended in
                                            // reverse order, so they keep their order ahead of the
                                            // new ones.
                                            for (int k = arrExtraOfElement.size() - 1; k >= 0; k--) {
                                                arrExtra.add(0, arrExtraOfElement.get(k));
                                            }
                                        }
                                        elementToUpdate.setExtraLineList(arrExtra);
                                    }
                                }
                                else if (j > 0) {
                                    ImprintElement imprintElement = new ImprintElement(imprintName1,
                                            elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                            arrElementPhoneTagList,
                                            elementDistance, elementLat, elementLng, logoImageUrlString,
                                            -1);
                                    elementList.add(imprintElement);
                                }
                                continue;
                            }

                            JSONObject elementJSONObject = jsonElArray.getJSONObject(j);
                            int elementType = elementJSONObject.getInt("d");
                            switch (elementType) {
                                case 2:
                                    // The tag labels only the next phone entry and is cleared
                                    // after it.
                                    phoneTag = elementJSONObject.getString("t");
                                    break;
                                case 3: {
                                    // A second street closes the pending element. elementStreet is
                                    // not reset here because it is overwritten just below.
                                    if (elementAdded || hasAddress) {
                                        ImprintElement imprintElement = new ImprintElement(imprintName1,
                                                elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                                arrElementPhoneTagList,
                                                elementDistance, elementLat, elementLng, logoImageUrlString,
                                                -1);
                                        insertIndex = elementList.size();
                                        if (elementDistance > -1) {
                                            for (int k = 0; k < elementList.size(); k++) {
                                                double distanceInList = elementList.get(k).getDistance();
                                                if (distanceInList == -1 || distanceInList > elementDistance) {
                                                    insertIndex = k;
                                                    break;
                                                }
                                            }
                                        }
                                        elementList.add(insertIndex, imprintElement);
                                        arrExtra = new ArrayList<String>();
                                        elementPhoneList = new ArrayList<String>();
                                        arrElementPhoneTagList = new ArrayList<String>();
                                        elementDistance = -1;
                                        elementCityStateZip = null;
                                        elementLat = Double.NaN;
                                        elementLng = Double.NaN;
                                        extraLineAdded = false;
                                        hasAddress = false;
                                    }
                                    elementStreet = elementJSONObject.getString("t");
                                    if (elementStreet != null) {
                                        elementStreet = elementStreet.replaceAll("<[Bb][Rr]>", " ");
                                        elementStreet = elementStreet.replaceAll("&nbsp;", " ").trim();
                                    }
                                    if (elementJSONObject.has("c")) {
                                        elementCityStateZip = elementJSONObject.getString("c").replaceAll("<[Bb][Rr]>", " ");
                                        elementCityStateZip = elementCityStateZip.replaceAll("&nbsp;", " ").trim();
                                    }
                                    if (elementJSONObject.has("g")) {
                                        String latLng = elementJSONObject.getString("g");
                                        latLng = latLng.trim();
                                        // Both "lat,lng" and "lat lng" are accepted. For example,
                                        // "45.1 -73.2" becomes "45.1,-73.2". Remaining spaces are
                                        // removed before splitting.
                                        if (latLng.indexOf(",") > -1) {
                                            latLng = latLng.replaceAll(" ", "");
                                        }
                                        else if (latLng.indexOf(" ") > -1) {
                                            latLng = latLng.replaceFirst(" ", ",");
                                            latLng = latLng.replaceAll(" ", "");
                                        }
                                        String[] latlong = latLng.split(",");
                                        if (latlong.length > 1) {
                                            elementLat = Double.parseDouble(latlong[0]);
                                            elementLng = Double.parseDouble(latlong[1]);
                                            int homeLatitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
                                            int homeLongitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
                                            // Distances are measured from the default home unless
                                            // the search location can move. In that case they are
                                            // measured from the current search home.
                                            if (!MyGlobalApp.mIsSearchLocationFixed) {
                                                homeLatitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
                                                homeLongitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
                                            }
                                            // The E6 home coordinates are converted to degrees
                                            // before the distance call.
                                            elementDistance = IP_Methods.calculateDistance(((double) homeLatitudeE6) / (double) 1e6,
                                                    ((double) homeLongitudeE6) / (double) 1e6, elementLat, elementLng,
                                                    MyGlobalApp.mLengthFactor);
                                        }
                                    }
                                    elementAdded = true;
                                    break;
                                }
                                case 8: {
                                    // A phone after a street or an extra line completes the
                                    // address, so the next extra line starts a new element.
                                    if (elementAdded || extraLineAdded) {
                                        hasAddress = true;
                                    }
                                    String phoneString = elementJSONObject.getString("t");
                                    if (phoneString != null) {
                                        phoneString = phoneString.trim();
                                        if (phoneString.length() > 0) {
                                            // Numbers are split on "," or ";". If the text is only
                                            // separators, the split is empty and k = -1 uses the
                                            // whole string.
                                            String[] phoneNumbers = phoneString.split("[,;]");
                                            int k;
                                            if (phoneNumbers.length > 0) {
                                                k = 0;
                                            }
                                            else {
                                                k = -1;
                                            }
                                            for (; k < phoneNumbers.length; k++) {
                                                String phone;
                                                if (k == -1) {
                                                    phone = phoneString;
                                                }
                                                else {
                                                    phone = phoneNumbers[k].trim();
                                                }
                                                // A "Tag: number" prefix overrides the pending tag.
                                                // For example, "Fax: 555 1234" gives the tag "Fax".
                                                int colonLocation = phone.indexOf(":");
                                                String tag;
                                                if (colonLocation > -1) {
                                                    tag = phone.substring(0, colonLocation);
                                                    phone = phone.substring(colonLocation + 1).trim();
                                                }
                                                else {
                                                    tag = phoneTag;
                                                }
                                                if (phone.length() > 0) {
                                                    // A leading "1-" or "1 " is removed, so "1-555-1234"
                                                    // is stored as "555-1234".
                                                    if (phone.startsWith("1-") || phone.startsWith("1 ")) {
                                                        phone = phone.substring(2).trim();
                                                    }
                                                    elementPhoneList.add(phone);
                                                    arrElementPhoneTagList.add(tag);
                                                }
                                            }
                                        }
                                    }
                                    phoneTag = null;
                                    break;
                                }
                                case 12: {
                                    if (hasAddress) {
                                        ImprintElement imprintElement = new ImprintElement(imprintName1,
                                                elementStreet, elementCityStateZip, arrExtra, elementPhoneList,
                                                arrElementPhoneTagList,
                                                elementDistance, elementLat, elementLng, logoImageUrlString,
                                                -1);
                                        insertIndex = elementList.size();
                                        if (elementDistance > -1) {
                                            for (int k = 0; k < elementList.size(); k++) {
                                                double distanceInList = elementList.get(k).getDistance();
                                                if (distanceInList == -1 || distanceInList > elementDistance) {
                                                    insertIndex = k;
                                                    break;
                                                }
                                            }
                                        }
                                        elementList.add(insertIndex, imprintElement);
                                        arrExtra = new ArrayList<String>();
                                        elementPhoneList = new ArrayList<String>();
                                        arrElementPhoneTagList = new ArrayList<String>();
                                        elementDistance = -1;
                                        elementStreet = null;
                                        elementCityStateZip = null;
                                        elementLat = Double.NaN;
                                        elementLng = Double.NaN;
                                        elementAdded = false;
                                        hasAddress = false;
                                    }
                                    String extraline = elementJSONObject.getString("t");
                                    if (extraline != null) {
                                        extraline = extraline.replaceAll("<[Bb][Rr]>", " ").replaceAll("&nbsp;", " ").trim();
                                        if (extraline.length() > 0) {
                                            arrExtra.add(extraline);
                                        }
                                    }
                                    extraLineAdded = true;
                                    break;
                                }
                                case 13:
                                case 154:
                                case 157:
                                case 228:
                                    if (elementJSONObject.has("s")) {
                                        String squareBannerTitle = null;
                                        if (elementJSONObject.has("t")) {
                                            squareBannerTitle = elementJSONObject.getString("t");
                                        }
                                        String squareBannerImageUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                                MyGlobalApp.SearchImageServerURL,
                                                (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                        // getDouble throws when "w" or "h" is missing, so a banner
                                        // must carry both. The same holds for "s" in the vertical
                                        // and horizontal cases.
                                        double widthSquare = elementJSONObject.getDouble("w");
                                        double heightSquare = elementJSONObject.getDouble("h");
                                        ImprintBanner squareImprintBanner = new ImprintBanner(-1, squareBannerTitle, -1, squareBannerImageUrlString, widthSquare, heightSquare, null, null);
                                        squareBannerList.add(squareImprintBanner);
                                    }
                                    break;
                                case 229: {
                                    String verticalBannerTitle = null;
                                    if (elementJSONObject.has("t")) {
                                        verticalBannerTitle = elementJSONObject.getString("t");
                                    }
                                    String verticalBannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                    double width = elementJSONObject.getDouble("w");
                                    double height = elementJSONObject.getDouble("h");
                                    ImprintBanner verticalBanner = new ImprintBanner(-1, verticalBannerTitle, -1, verticalBannerUrlString, width, height, null, null);
                                    verticalBannerList.add(verticalBanner);
                                    break;
                                }
                                case 230: {
                                    String horizontalBannerTitle = null;
                                    if (elementJSONObject.has("t")) {
                                        horizontalBannerTitle = elementJSONObject.getString("t");
                                    }
                                    String horizontalBannerUrlString = String.format(Locale.getDefault(), "%s/sys/%s",
                                            MyGlobalApp.SearchImageServerURL,
                                            (URLEncoder.encode(elementJSONObject.getString("s"), MyGlobalApp.ENCODING_CHARSET)).replaceAll("\\+", "%20"));
                                    double widthImage = elementJSONObject.getDouble("w");
                                    double heightImage = elementJSONObject.getDouble("h");
                                    ImprintBanner horizontalBanner = new ImprintBanner(-1, horizontalBannerTitle, -1, horizontalBannerUrlString, widthImage, heightImage, null, null);
                                    horizontalBannerList.add(horizontalBanner);
                                    break;
                                }
                                case 15:
                                    // firstEmail keeps the first address. email collects every
                                    // address, one per line.
                                    if (firstEmail == null) {
                                        firstEmail = elementJSONObject.getString("t");
                                    }
                                    if (email == null) {
                                        email = firstEmail;
                                    }
                                    else {
                                        email = String.format(Locale.getDefault(), "%s\n%s", email, elementJSONObject.getString("t"));
                                    }
                                    break;
                                case 16:
                                    if (elementJSONObject.has("t")) {
                                        String linkString = elementJSONObject.getString("t");
                                        if (linkString != null && linkString.length() > 0) {
                                            // Links are sorted by host. Anything that is not a
                                            // social network or WhatsApp counts as a website,
                                            // where the first becomes firstWeb and all are joined
                                            // one per line.
                                            if (linkString.contains("facebook.com")) {
                                                facebookUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("twitter.com")) {
                                                twitterUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("linkedin.com")) {
                                                linkedInUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (linkString.contains("instagram.com")) {
                                                instagramUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                            else if (!linkString.contains("whatsapp.com") && !linkString.contains("wa.me")) {
                                                if (firstWeb == null) {
                                                    firstWeb = elementJSONObject.getString("t");
                                                    hasWeb = true;
                                                }
                                                if (web == null) {
                                                    web = firstWeb;
                                                }
                                                else {
                                                    web = String.format("%s\n%s", web, elementJSONObject.getString("t"));
                                                }
                                            }
                                            else {
                                                whatsAppUrlString = !linkString.startsWith("http://") && !linkString.startsWith("https://")
                                                        ? String.format("http://%s", linkString) : linkString;
                                            }
                                        }
                                    }
                                    break;
                                case 30: {
                                    String keyword = elementJSONObject.getString("t");
                                    if (keywords == null) {
                                        keywords = keyword;
                                    }
                                    else if (!keywords.contains(keyword)) {
                                        keywords = String.format(Locale.getDefault(), "%s; %s", keywords, keyword);
                                    }
                                    break;
                                }
                                case 31: {
                                    String text = elementJSONObject.getString("t").trim();
                                    // A "Slogan:" entry replaces the slogan and drops one trailing
                                    // ";". Every other text goes to the specs list.
                                    if (text.startsWith("Slogan:")) {
                                        slogan = text.substring(text.indexOf(":") + 1).trim();
                                        if (slogan.endsWith(";")) {
                                            slogan = slogan.substring(0, slogan.length() - 1).trim();
                                        }
                                    }
                                    else {
                                        arrSpecs.add(text.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
                                    }
                                    break;
                                }
                                case 137:
                                case 140:
                                case 159:
                                    facebookUrlString = elementJSONObject.getString("t");
                                    if ((facebookUrlString != null) && (facebookUrlString.length() > 0)) {
                                        if (facebookUrlString.startsWith("facebook:")) {
                                            // The prefix lengths match the literal, as "facebook:"
                                            // is 9 characters. The same holds for the 8, 9, 10 and
                                            // 9 used below.
                                            facebookUrlString = facebookUrlString.substring(9).trim();
                                        }
                                        if (!facebookUrlString.startsWith("http://") && !facebookUrlString.startsWith("https://")) {
                                            if (facebookUrlString.startsWith("www.") || facebookUrlString.startsWith("facebook.com")) {
                                                facebookUrlString = String.format("http://%s", facebookUrlString);
                                            }
                                            else {
                                                facebookUrlString = String.format("http://www.facebook.com/%s", facebookUrlString);
                                            }
                                        }

                                        // urlDescription keeps at most the first link per network.
                                        // Later ones only replace the separate field.
                                        if (!urlDescription.contains("facebook.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = facebookUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, facebookUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 138:
                                case 141:
                                    twitterUrlString = elementJSONObject.getString("t");
                                    if ((twitterUrlString != null) && (twitterUrlString.length() > 0)) {
                                        if (twitterUrlString.startsWith("twitter:")) {
                                            twitterUrlString = twitterUrlString.substring(8).trim();
                                        }
                                        if (!twitterUrlString.startsWith("http://") && !twitterUrlString.startsWith("https://")) {
                                            if (twitterUrlString.startsWith("www.") || twitterUrlString.startsWith("twitter.com")) {
                                                twitterUrlString = String.format("http://%s", twitterUrlString);
                                            }
                                            else {
                                                twitterUrlString = String.format("http://www.twitter.com/%s", twitterUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("twitter.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = twitterUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, twitterUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 142:
                                    linkedInUrlString = elementJSONObject.getString("t");
                                    if ((linkedInUrlString != null) && (linkedInUrlString.length() > 0)) {
                                        if (linkedInUrlString.startsWith("linkedin:")) {
                                            linkedInUrlString = linkedInUrlString.substring(9).trim();
                                        }
                                        if (!linkedInUrlString.startsWith("http://") && !linkedInUrlString.startsWith("https://")) {
                                            if (linkedInUrlString.contains("linkedin.com")) {
                                                linkedInUrlString = String.format("http://%s", linkedInUrlString);
                                            }
                                            else {
                                                linkedInUrlString = String.format("http://www.linkedin.com/%s", linkedInUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("linkedin.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = linkedInUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, linkedInUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 145:
                                    instagramUrlString = elementJSONObject.getString("t");
                                    if ((instagramUrlString != null) && (instagramUrlString.length() > 0)) {
                                        if (instagramUrlString.startsWith("instagram:")) {
                                            instagramUrlString = instagramUrlString.substring(10).trim();
                                        }
                                        if (!instagramUrlString.startsWith("http://") && !instagramUrlString.startsWith("https://")) {
                                            if (instagramUrlString.contains("instagram.com")) {
                                                instagramUrlString = String.format("http://%s", instagramUrlString);
                                            }
                                            else {
                                                instagramUrlString = String.format("http://www.instagram.com/%s", instagramUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("instagram.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = instagramUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, instagramUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 147:
                                    whatsAppUrlString = elementJSONObject.getString("t");
                                    if ((whatsAppUrlString != null) && (whatsAppUrlString.length() > 0)) {
                                        if (whatsAppUrlString.startsWith("whatsapp:")) {
                                            whatsAppUrlString = whatsAppUrlString.substring(9).trim();
                                        }
                                        if (!whatsAppUrlString.startsWith("http://") && !whatsAppUrlString.startsWith("https://")) {
                                            if (!whatsAppUrlString.contains("wa.me") && !whatsAppUrlString.contains("whatsapp.com")) {
                                                whatsAppUrlString = String.format("http://wa.me/%s", whatsAppUrlString);
                                            }
                                            else {
                                                whatsAppUrlString = String.format("http://%s", whatsAppUrlString);
                                            }
                                        }

                                        if (!urlDescription.contains("wa.me") && !urlDescription.contains("whatsapp.com")) {
                                            if (urlDescription.length() == 0) {
                                                urlDescription = whatsAppUrlString;
                                            }
                                            else {
                                                urlDescription = String.format(Locale.getDefault(), "%s|%s", urlDescription, whatsAppUrlString);
                                            }
                                        }
                                    }
                                    break;
                                case 153:
                                    if (elementJSONObject.has("t")) {
                                        desc = elementJSONObject.getString("t");
                                        desc = desc.replaceAll("&nbsp;", " ");
                                        desc = desc.replaceAll("\n", "<br>");
                                    }
                                    break;
                                case 214:
                                    if (elementJSONObject.has("t")) {
                                        slogan2 = elementJSONObject.getString("t")
                                                .replaceAll("&nbsp;", " ")
                                                .replaceAll("\n", "<br>");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (email != null && email.length() > 0) {
                        // Both lines are inserted at index 0, so the final order starts with
                        // "Web:" and then "Email:".
                        arrSpecs.add(0, String.format(Locale.getDefault(), "Email: %s", email));
                    }
                    if (web != null && web.length() > 0) {
                        arrSpecs.add(0, String.format(Locale.getDefault(), "Web: %s", web));
                    }

                    if ((urlDescription != null) && (urlDescription.length() > 0)) {
                        arrSpecs.add(String.format(Locale.getDefault(), "%s: %s", getApplicationContext().getString(R.string.SocialMediaSites), urlDescription));
                    }

                    if (keywords != null && keywords.length() > 0) {
                        arrSpecs.add(keywords.contains(";")
                                ? String.format(Locale.getDefault(), "Keywords: %s", keywords)
                                : String.format(Locale.getDefault(), "Keyword: %s", keywords));
                    }

                    // A top-level social field overrides any link taken from the elements.
                    if (jsonLObject.has("facebook")) {
                        String elementUrl = jsonLObject.getString("facebook");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("facebook:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            // Absolute URLs are left as they are.
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("facebook.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.facebook.com/%s", elementUrl);
                            }
                        }
                        facebookUrlString = elementUrl;
                    }

                    if (jsonLObject.has("twitter")) {
                        String elementUrl = jsonLObject.getString("twitter");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("twitter:")) {
                                elementUrl = elementUrl.substring(8).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("twitter.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.twitter.com/%s", elementUrl);
                            }
                        }
                        twitterUrlString = elementUrl;
                    }

                    if (jsonLObject.has("linkedin")) {
                        String elementUrl = jsonLObject.getString("linkedin");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("linkedin:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("linkedin.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.linkedin.com/%s", elementUrl);
                            }
                        }
                        linkedInUrlString = elementUrl;
                    }

                    if (jsonLObject.has("instagram")) {
                        String elementUrl = jsonLObject.getString("instagram");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("instagram:")) {
                                elementUrl = elementUrl.substring(10).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("www.") || elementUrl.startsWith("instagram.com")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://www.instagram.com/%s", elementUrl);
                            }
                        }
                        instagramUrlString = elementUrl;
                    }

                    if (jsonLObject.has("whatsapp")) {
                        String elementUrl = jsonLObject.getString("whatsapp");
                        if ((elementUrl != null) && (elementUrl.length() > 0)) {
                            if (elementUrl.startsWith("whatsapp:")) {
                                elementUrl = elementUrl.substring(9).trim();
                            }
                            if (elementUrl.startsWith("http://") || elementUrl.startsWith("https://")) {
                            }
                            else if (elementUrl.startsWith("api.whatsapp.com") || elementUrl.startsWith("wa.me")) {
                                elementUrl = String.format("http://%s", elementUrl);
                            }
                            else {
                                elementUrl = String.format("http://wa.me/%s", elementUrl);
                            }
                        }
                        whatsAppUrlString = elementUrl;
                    }

                    // Only elements with a positive distance get consecutive geo indexes. Elements
                    // at distance 0 or unknown get none.
                    int geoLocationIndex = 0;
                    for (int k = 0; k < elementList.size(); k++) {
                        ImprintElement element = elementList.get(k);
                        if (element.getDistance() > 0.0) {
                            element.setGeoLocationIndex(geoLocationIndex);
                            geoLocationIndex++;
                        }
                    }

                    String street = null;
                    String cityStateZip = null;
                    String phoneNumber = null;
                    double imprintLat = Double.NaN;
                    double imprintLng = Double.NaN;
                    int annotationIndex = -1;
                    if (elementList.size() > 0) {
                        ImprintElement element = elementList.get(0);
                        street = element.getStreet();
                        cityStateZip = element.getCityStateZip();
                        ArrayList<String> phoneNumberList = element.getPhoneList();
                        if ((phoneNumberList != null) && (phoneNumberList.size() > 0)) {
                            String phoneNumberTag = null;
                            // prefer the first number that is not a fax
                            for (int j = 0; j < phoneNumberList.size(); j++) {
                                phoneNumber = phoneNumberList.get(j);
                                phoneNumberTag = element.getPhoneTagList().get(j);
                                if (phoneNumberTag == null || !phoneNumberTag.equalsIgnoreCase("Fax")) {
                                    break;
                                }
                            }
                            if ((phoneNumberTag != null) && phoneNumberTag.equalsIgnoreCase("Fax")) {
                                phoneNumber = String.format("Fax: %s", phoneNumber);
                            }
                        }

                        // Only a first element with a known distance puts the listing on the map.
                        // It takes the next annotation number and counts toward this fetch.
                        if (element.getDistance() > -1) {
                            imprintLat = element.getLat();
                            imprintLng = element.getLng();
                            annotationIndex = dataAnnotationNumber++;

                            fetchedAnnotationNumber++;
                        }
                    }

                    // A listing with no address elements is not added.
                    if (elementList.size() > 0) {
                        ArrayList<String> alHours = new ArrayList<String>();
                        if ((hAvailable != null) && (hAvailable.length() > 0)) {
                            alHours.add(hAvailable);
                        }

                        // Hours from "h", "ha" and "heads" are merged, dropping duplicates that
                        // differ only in case.
                        if (jsonLObject.has("ha")) {
                            JSONArray jsonHAArray = jsonLObject.getJSONArray("ha");
                            for (int k = 0; k < jsonHAArray.length(); k++) {
                                String sHours = jsonHAArray.getString(k);
                                if (sHours != null) {
                                    sHours = sHours.replaceAll("&nbsp;", " ").trim();
                                    boolean found = false;
                                    for (int m = 0; m < alHours.size(); m++) {
                                        String hour = alHours.get(m);
                                        if (sHours.equalsIgnoreCase(hour)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        alHours.add(sHours);
                                    }
                                }
                            }
                        }
                        if (jsonLObject.has("heads")) {
                            JSONArray jsonHAArray = jsonLObject.getJSONArray("heads");
                            for (int k = 0; k < jsonHAArray.length(); k++) {
                                String sHours = jsonHAArray.getString(k);
                                if (sHours != null) {
                                    sHours = sHours.replaceAll("&nbsp;", " ").trim();
                                    boolean found = false;
                                    for (int m = 0; m < alHours.size(); m++) {
                                        String hour = alHours.get(m);
                                        if (sHours.equalsIgnoreCase(hour)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        alHours.add(sHours);
                                    }
                                }
                            }
                        }

                        // "slogan2" is preferred for the short description when it is non-empty.
                        String shortDescription = (slogan2 != null && slogan2.length() != 0) ? slogan2 : slogan;

                        Imprint imprint = new Imprint(imprintName1, alHours, slogan, desc,
                                logoImageUrlString, distance, exceptionCode, exceptionCode, street, cityStateZip,
                                phoneNumber, imprintLat, imprintLng, hasWeb,
                                hasCoupons, false, false, imprintCouponList, coupons,
                                desc, adUrlList, firstWeb, firstEmail, menuUrlList,
                                videoUrlString, isYoutubeVideo, annotationIndex, elementList,
                                arrSpecs, squareBannerList, verticalBannerList, horizontalBannerList, null,
                                listingID, mapUrlString, listingIsVerified, null,
                                facebookUrlString, twitterUrlString, linkedInUrlString,
                                instagramUrlString, whatsAppUrlString, listingSectionID, listingISMID,
                                exceptionLikeStoreOrAnnex, shortDescription);

                        mImprintList.add(imprint);

                        try {
                            if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
                                String androidID = Settings.Secure.getString(
                                        ListMapActivity.this.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                                JSONObject jsonObjectLog;
                                jsonObjectLog = new JSONObject();
                                jsonObjectLog.put("eventType", 6);
                                jsonObjectLog.put("eventTime", System.currentTimeMillis() / 1000);
                                jsonObjectLog.put("ipAddress", androidID);
                                jsonObjectLog.put("sectionID", imprint.getSectionID());
                                jsonObjectLog.put("data1", imprint.getImprintID());
                                jsonObjectLog.put("data2", "");
                                jsonObjectLog.put("data3", "");
                                jsonObjectLog.put("status", 0);
                                jsonObjectLog.put("view", 21);
                                jsonObjectLog.put("appid", MyGlobalApp.APP_ID);
                                jsonObjectLog.put("pubid", MyGlobalApp.PUB_ID);

                                MyGlobalApp.Log_Event_List.put(jsonObjectLog);
                            }
                        }
                        catch (Exception ex) {

                        }
                    }
                }
            }

            if (mImprintList != null) {
                int count = mImprintList.size();
            }

            // Events queued while parsing this page are flushed here.
            MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ListMapActivity.this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
