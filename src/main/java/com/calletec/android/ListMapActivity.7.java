package com.calletec.android;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that shows search results in a list alongside a map. It builds the search request URL
 * from the global app state in MyGlobalApp and starts the asynchronous load.
 */
public class ListMapActivity extends FragmentActivity implements View.OnTouchListener,
        TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

    RelativeLayout mViewContainerLayout;

    ProgressBar mProgressbar;

    private boolean mIsListAnimating;

    private ListView imprintSearchListView;

    ArrayList<Imprint> mAdapterImprintList;
    private FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout mSearchContainerLayout;
    ArrayList<Imprint> mImprintList;
    ImprintSearchListAdapter islAdapter;
    int mMaxTotalImprintCountInNetwork = 0;
    boolean mIsBoxSearch;
    String mDataRetrievedURL;
    int dataAnnotationNumber;
    int currentPageNumber;
    int retrieveDataOption;
    boolean isRetrievingData;

    /**
     * Starts a new search for MyGlobalApp.mSearchKeyword. It resets paging, records the keyword in
     * the search history and builds the request URL. It then starts the load unless one is already
     * running. Any exception inside hides the progress bar and is otherwise swallowed.
     */
    public void searchImprintResult() {
        try {
            // Option 0 and the zeroed page and annotation counters below mark this as a fresh
            // first-page search, not a continuation.
            retrieveDataOption = 0;
            mProgressbar.setVisibility(View.VISIBLE);
            mSearchContainerLayout.setVisibility(View.INVISIBLE);
            mViewContainerLayout.setVisibility(View.VISIBLE);

            String extraSearchPath = "";
            // Option type 1 selects a white-pages or residential path segment, and type 2 selects
            // government. Otherwise a configured section name is used if there is one, else no
            // extra segment is added.
            if (1 == MyGlobalApp.mPageSearchOptionType) {
                if (MyGlobalApp.PUB_ID == 16 || MyGlobalApp.PUB_ID == 1041 || 1 == MyGlobalApp.mShowYellowWhiteOption) {
                    extraSearchPath = "/White-Pages";
                } else {
                    extraSearchPath = "/Residential";
                }

            } else if (2 == MyGlobalApp.mPageSearchOptionType) {
                extraSearchPath = "/Government";
            } else if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0) {
                extraSearchPath = "/" + MyGlobalApp.APP_SEARCH_SECTION;
            }

            currentPageNumber = 0;
            dataAnnotationNumber = 0;
            mIsBoxSearch = false;
            mIsListAnimating = false;

            // Clearing empties the old list for anything else still holding a reference to it. The
            // field then gets a fresh list.
            if (mImprintList != null) {
                mImprintList.clear();
            }

            mImprintList = new ArrayList<Imprint>();
            String userSearchWord = MyGlobalApp.mSearchKeyword;

            // Walk backwards so that removing index i does not shift entries that have not been
            // checked yet. Earlier entries with the same word (ignoring case) for the same user
            // are dropped, so the keyword appears only once, at the front.
            for (int i = MyGlobalApp.mImprintSearchHistoryList.size() - 1; i >= 0; i--) {
                SearchHistory aSearchHistory = MyGlobalApp.mImprintSearchHistoryList.get(i);
                if (aSearchHistory.getWord().equalsIgnoreCase(userSearchWord) && aSearchHistory.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {

                    MyGlobalApp.mImprintSearchHistoryList.remove(i);

                }
            }

            if (userSearchWord != null && userSearchWord.length() > 0) {
                DateFormat dfDate_day;

                dfDate_day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String dateWithTime = dfDate_day.format(new Date());

                // The timestamp pattern is "yyyy/MM/dd HH:mm:ss" in local time, and the entry also
                // records the start search location and the current user ID.
                SearchHistory aSearchHistory = new SearchHistory(userSearchWord, MyGlobalApp.START_SEARCH_LOCATION, dateWithTime, MyGlobalApp.mLoginGlobalUser.getUserID());

                MyGlobalApp.mImprintSearchHistoryList.add(0, aSearchHistory);
            }

            // History is saved before the empty-keyword check. An empty search still saves any
            // removals made above, but adds no new entry.
            MyGlobalApp.setSearchHistoryList(MyGlobalApp.mImprintSearchHistoryList);

            // An empty keyword stops here, before any URL is built. The list is reset to an empty
            // adapter and the user is prompted for a term.
            if (MyGlobalApp.mSearchKeyword == null || MyGlobalApp.mSearchKeyword.length() == 0) {
                imprintSearchListView.setEnabled(false);
                mAdapterImprintList.clear();

                islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, false);

                islAdapter.notifyDataSetChanged();

                imprintSearchListView.setOnItemClickListener(islAdapter);
                imprintSearchListView.setAdapter(islAdapter);
                imprintSearchListView.setOnTouchListener(this);
                imprintSearchListView.requestLayout();

                imprintSearchListView.setEnabled(true);
                mProgressbar.setVisibility(View.INVISIBLE);

                // Showing a dialog on an activity that is finishing would fail, so the prompt is
                // skipped in that case.
                if (!isFinishing()) {
                    AlertDialog dialogDismiss = new AlertDialog.Builder(ListMapActivity.this).create();
                    dialogDismiss.setTitle(R.string.NoSearchTermEntered);
                    dialogDismiss.setMessage(getApplicationContext().getString(R.string.EnterKeywordName));
                    dialogDismiss.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });

                    dialogDismiss.show();
                }
                return;
            }

            // The list stays hidden from here on. If an exception is thrown later, the catch block
            // only hides the progress bar, so the list stays invisible.
            imprintSearchListView.setVisibility(View.INVISIBLE);
            int latitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
            int longitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
            // A fixed search location uses the default home coordinates. Otherwise the current
            // search-home coordinates are used. Both are ints and are formatted with %d.
            if (!MyGlobalApp.mIsSearchLocationFixed) {
                latitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
                longitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
            }

            String btnURLString = null;

            if (MyGlobalApp.mShowCoveredDirectoryFeature) {

                mMaxTotalImprintCountInNetwork = 0;

                // The secondary URL is built only when the search city is not in the network and a
                // nearest-city list exists. It is also skipped when the one-app setting, PUB_ID
                // 1015 or a book ID applies, so in those cases btnURLString stays null.
                if (false == MyGlobalApp.Is_Search_City_In_Network && MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0) {

                    String city = MyGlobalApp.mSearchCityDirectoryList.get(0).getNeartestCity();

                    if (MyGlobalApp.ONE_APP_SETTING || 1015 == MyGlobalApp.PUB_ID
                            || (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0)) {

                    } else {

                        // URLEncoder encodes a space as "+", and the replace turns that into
                        // "%20". For example, "New York" becomes "New+York" and then "New%20York".
                        // This secondary URL uses a fixed "ps10" instead of MY_PAGE_SIZE.
                        btnURLString = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps10&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, URLEncoder.encode(city, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                        if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

                            LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                            LorbelixEvent e = new LorbelixEvent("search");
                            e.setEventProperty("view", "ListMapActivity");
                            e.setEventProperty("title", userSearchWord);
                            e.setEventProperty("city", city);
                            e.setEventProperty("url", btnURLString);
                            e.setEventProperty("domain", "directory-app.example");
                            e.setEventProperty("version", "android");

                            tracker.trackEvent(e);

                        }
                    }

                }
            }

            String searchBookCity;

            if (MyGlobalApp.ONE_APP_SETTING || 1015 == MyGlobalApp.PUB_ID) {

                if (MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.length() != 0) {

                    searchBookCity = MyGlobalApp.START_SEARCH_LOCATION;

                    // Sort option 1 appends "sort:d" and 2 appends "sort:a". Any other value sends
                    // no sort key.
                    if (1 == MyGlobalApp.mSortOptionIndex) {
                        // In this branch the location goes into the path with spaces turned into
                        // hyphens, not URL-encoded. For example, "Spanish Town" becomes
                        // "Spanish-Town". The coordinates always come from the default home
                        // location, whatever mIsSearchLocationFixed says.
                        mDataRetrievedURL = String.format("%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    } else if (2 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format("%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    } else {
                        mDataRetrievedURL = String.format("%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID,
                                MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.START_SEARCH_LOCATION.replace(" ", "-"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);
                    }

                } else {
                    // With no start location, the city and the gp value in the URL are fixed
                    // literals rather than taken from settings.
                    searchBookCity = "Jamaica";

                    if (1 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format("%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    } else if (2 == MyGlobalApp.mSortOptionIndex) {
                        mDataRetrievedURL = String.format("%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    } else {
                        mDataRetrievedURL = String.format("%s/callback?gp=1015.1&f=ps%d&pa=Jamaica%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                                MyGlobalApp.MY_PAGE_SIZE, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.mDefaultHomeLocationLatitudeE6, MyGlobalApp.mDefaultHomeLocationLongitudeE6);

                    }
                }
            } else if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0) {
                // A selected book is sent as "b=" in place of the "pa=" location segment.
                searchBookCity = MyGlobalApp.mSearchBookCity;

                if (1 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else if (2 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
                }

            } else {
                searchBookCity = MyGlobalApp.mSearchHomeLocationString;

                if (1 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else if (2 == MyGlobalApp.mSortOptionIndex) {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                } else {
                    mDataRetrievedURL = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                            MyGlobalApp.DomainDeviceID,
                            MyGlobalApp.MY_PAGE_SIZE, URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), extraSearchPath, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
                }
            }
            Log.e("Search URL", mDataRetrievedURL);
            if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("search_term", MyGlobalApp.mSearchKeyword);
                mFirebaseAnalytics.logEvent("search", bundle);
            }

            if (btnURLString != null) {

                Log.e("Search URL2", btnURLString);
            }

            // Only one load runs at a time. While a load is in progress, this search only hides
            // the progress bar and does not start a request. The URL has still been rebuilt and
            // paging state reset.
            if (!isRetrievingData) {

                // The list is disabled while the request is pending, so taps cannot act on stale
                // results.
                imprintSearchListView.setEnabled(false);

                if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                    LorbelixEvent e = new LorbelixEvent("search");
                    e.setEventProperty("view", "ListMapActivity");
                    e.setEventProperty("title", userSearchWord);
                    e.setEventProperty("city", searchBookCity);
                    e.setEventProperty("url", mDataRetrievedURL);
                    e.setEventProperty("domain", "directory-app.example");
                    e.setEventProperty("version", "android");

                    tracker.trackEvent(e);

                }

                // The secondary URL may be null here and is passed through as is.
                updateResponseSearchResultDataAsyn(mDataRetrievedURL, btnURLString);
            } else {
                mProgressbar.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

}
