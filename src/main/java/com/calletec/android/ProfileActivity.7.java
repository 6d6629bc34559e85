package com.calletec.android;
import android.content.ContentResolver;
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

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback {

    Imprint myImprint = null;

    ArrayList<Imprint> mImprintRecommendedList = null;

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
                sURL = String.format(Locale.getDefault(),"%s/callback?gp=%s&f=ps40&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
                        MyGlobalApp.SearchServerURL,MyGlobalApp.DomainDeviceID, MyGlobalApp.mSearchBookID, directorySubURI,
                        URLEncoder.encode(category_keyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), getMyLocationLatitudeE6, getMyLocationLongitudeE6);

            } else {
                sURL = String.format(Locale.getDefault(),"%s/callback?gp=%s&f=ps40&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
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
                            headerImageURL = String.format(Locale.getDefault(),"%s/sys/ad/%d/HEADINGS2/%d.png", MyGlobalApp.SearchImageServerURL,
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

}
