/*
 * Shows a list of movie entries passed in through the fragment arguments, with a single banner ad
 * above them that is fetched over HTTP. onCreateView builds the views, leaves the list disabled
 * and starts mGetMovieBannerTask, whose onPostExecute parses the first ad into mMovieADBanner and
 * posts mUpdateMovieBannerTask. That runnable sizes and fills the banner, stores its pixel height
 * in mMovieBannerheight, and then posts mMovieUpdateResults, which attaches the adapter and scroll
 * listener and enables the list. The adapter pads the first row by mMovieBannerheight so the
 * banner covers empty space, and the scroll listener slides the banner out or back in as that
 * first row leaves or returns. Tapping a row with a link opens it in a browser or an in-app web
 * activity and logs the click.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared state between the async banner fetch, the two posted runnables and the adapter lives in
 * package-private fields, so the order in which they run matters: banner height must be final
 * before the adapter is created.
 */
public class FragmentMovieList extends Fragment {

    /**
     * Read from the arguments in onCreate; it stays null when there are no arguments, which the
     * adapter treats as an empty list.
     */
    ArrayList<MovieItem> mMovieList;
    TextView mLocalMovieTitleTextView;
    ListView mMovieListView;
    ImageView movieOrderImageView;
    protected FragmentActivity mActivity;
    /**
     * Created on the main thread in onCreateView, so every runnable posted to it runs on the UI
     * thread, one after another in the order posted.
     */
    private Handler mAppDataHandler;
    LayoutInflater mInflater;
    ViewStub vsADBannerLayoutContainer;
    LinearLayout mSubBannerLayoutView;
    LinearLayout mMovieHeaderContainer;
    Imprint myBannerImprint;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Packs the list, the scroll-view flag and the height into arguments under the keys that
     * onCreate reads back; a height of 0 or less leaves the list's layout height unchanged.
     */
    public static FragmentMovieList newInstance(ArrayList<MovieItem> movieList, boolean isInsideScrollview, int iListViewmaxHeight) {
        FragmentMovieList fragment = new FragmentMovieList();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("LSGlobalMovieList", movieList);
        bundle.putBoolean("LSMovieInsideScrollview", isInsideScrollview);
        bundle.putInt("LSMovieListViewmaxheight", iListViewmaxHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mMovieList = args.getParcelableArrayList("LSGlobalMovieList");
            // Selects which of the host activity's gesture detectors gets the list's touch events.
            isInsideScrollview = args.getBoolean("LSMovieInsideScrollview", false);
            iListViewmaxHeight = args.getInt("LSMovieListViewmaxheight", 0);
        }
    }

    /**
     * These defaults apply when the fragment was created without arguments.
     */
    boolean isInsideScrollview = false;
    int iListViewmaxHeight = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mInflater = inflater;
        mAppDataHandler = new Handler();

        final View fragmentView = inflater.inflate(R.layout.movie_list, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        mMovieHeaderContainer = fragmentView.findViewById(R.id.movieHeaderContainer);
        // Color.parseColor throws on a malformed string; that is swallowed so the layout's own
        // background stays.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
            try {
                mMovieHeaderContainer.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }

        vsADBannerLayoutContainer = fragmentView.findViewById(R.id.vsBannerLayoutView);
        // A ViewStub can be inflated only once, which is fine here because each onCreateView
        // inflates a new layout with a fresh stub; the banner stays hidden until an ad has been
        // parsed.
        mSubBannerLayoutView = (LinearLayout) vsADBannerLayoutContainer.inflate();
        mSubBannerLayoutView.setVisibility(View.GONE);
        // The banner is only made visible after mMovieADBanner is set; a failure while logging the
        // click, such as a missing user or ad, is printed and the banner is still opened.
        mSubBannerLayoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String ret = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, mMovieADBanner.getCouponID(), 12, ret, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyGlobalApp.searchImprintBanner(mMovieADBanner, mActivity);
            }
        });
        // Reset so a recreated view does not inherit a flag stuck at true from an animation that
        // never finished.
        mIsAnimating = false;

        movieOrderImageView = fragmentView.findViewById(R.id.newordButton);

        mLocalMovieTitleTextView = fragmentView.findViewById(R.id.localMovieTitleText);

        mLocalMovieTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mLocalMovieTitleTextView.setText(MyGlobalApp.SETTING_MOVIE_TITLE);
        mMovieListView = fragmentView.findViewById(R.id.movie_listView);

        // On touch start the parent is asked not to intercept, so the list scrolls instead of the
        // enclosing view; on release interception is allowed again. Every event is also forwarded
        // to one of the host's gesture detectors, and returning false lets the ListView still
        // handle it normally.
        mMovieListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Both branches clear the same flag, so a touch on the list always resets
                        // mIsViewSwipeRight; the cast requires the host to be a MainActivity,
                        // otherwise a ClassCastException is thrown.
                        if (isInsideScrollview) {
                            ((MainActivity) mActivity).mIsViewSwipeRight = false;
                        } else {
                            ((MainActivity) mActivity).mIsViewSwipeRight = false;
                        }

                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events once again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                if (isInsideScrollview) {
                    ((MainActivity) mActivity).mGridGestureDetector.onTouchEvent(event);
                } else {
                    ((MainActivity) mActivity).mWheelGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });

        // A positive height fixes the list's height; requestLayout makes the changed params take
        // effect.
        if(iListViewmaxHeight > 0){
            ViewGroup.LayoutParams params = mMovieListView.getLayoutParams();
            params.height = iListViewmaxHeight;
            mMovieListView.requestLayout();

        }
        // Kept disabled until mMovieUpdateResults has attached the adapter, so taps cannot arrive
        // before there are rows to handle them.
        mMovieListView.setEnabled(false);
        String ANDROID_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        String userIDstring = "";
        // Only a positive user id adds the parameter, e.g. id 42 gives "&userid=42"; otherwise the
        // empty string makes the matching %s add nothing.
        if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
            userIDstring = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
        }

        // Locale.US keeps the %d values in ASCII digits whatever the device locale is.
        String mGetMovieBannerUrl = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adtypeid=12&key=%s&deviceid=%s&devicetype=21%s&view=12", "https://api.listings-hub.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID,
                MyGlobalApp.mDealSearchKey, ANDROID_ID, userIDstring);
        // The request runs off the main thread; the response is handled in onPostExecute on the UI
        // thread.
        new mGetMovieBannerTask().execute(mGetMovieBannerUrl);

        return fragmentView;
    }

    /**
     * True while a slide animation is running; it blocks a second animation from starting until
     * onAnimationEnd clears it.
     */
    boolean mIsAnimating = false;

    /**
     * Null means no ad to show; read by the banner click listener, mUpdateMovieBannerTask and the
     * scroll listener.
     */
    ImprintADDeal mMovieADBanner = null;
    /**
     * Pixel height of the banner, used as the top padding of the first list row so the rows start
     * below it.
     */
    int mMovieBannerheight = 0;

    private class mGetMovieBannerTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Any failure, such as a bad URL, timeout, error stream or invalid JSON, is printed and
         * turns into a null result.
         */
        protected JSONObject doInBackground(String... params) {
            try {
                URL bannerUrl = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) bannerUrl.openConnection();
                urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                String strResponse = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
                JSONObject respObj = new JSONObject(strResponse);
                return respObj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        protected void onPostExecute(JSONObject respObj) {
            // Ignore the results if the fragment is already detached from the host activity.
            if (!isAdded()) {
                return;
            }

            // Cleared before parsing so that a failed or empty response hides the banner instead
            // of showing an ad from a previous run.
            mMovieADBanner = null;
            if (respObj == null) {
                // The follow-up runnable is posted even without a response, so the list is still
                // filled and enabled.
                mAppDataHandler.post(mUpdateMovieBannerTask);
                return;
            }

            try {
                // getJSONArray throws when "ads" is missing; the catch below then leaves
                // mMovieADBanner null. Only the first ad in the array is used.
                JSONArray jAds = respObj.getJSONArray("ads");
                if (jAds != null && jAds.length() > 0) {
                    if(jAds.length()>0){
                        JSONObject jAd = jAds.getJSONObject(0);
                        int companyID = 0;
                        int headingID = 0;
                        int bookID = 0;
                        String companyName = null;
                        String heading = null;
                        String phone = null;
                        String headline = null;
                        String copyText = null;
                        String startDate = null;
                        String endDate = null;
                        int adID = 0;
                        int adTypeID = -1;
                        String adType = null;
                        boolean hasQR = false;
                        boolean sponsored = false;
                        String searchcities = null;
                        String city = null;
                        String state = null;
                        String lastModified = null;
                        String location = null;
                        double distance = -1.0;
                        double latitude = Double.NaN;
                        double longitude = Double.NaN;
                        String geo = null;
                        boolean loginrequired = false;
                        int rank = 1;
                        int level = 0;
                        String address = null;
                        String couponURL = null;
                        int counponWidth = -1;
                        int couponHeight = -1;
                        String action = null;
                        String url = null;

                        // Optional fields are read only when present and otherwise keep the
                        // defaults above. "adid", "adtype" and "lastmodified" are read
                        // unconditionally, so if any of them is absent the JSONException drops the
                        // whole ad.
                        if (jAd.has("id"))
                            companyID = jAd.getInt("id");
                        if (jAd.has("headingid"))
                            headingID = jAd.getInt("headingid");
                        if (jAd.has("bookid"))
                            bookID = jAd.getInt("bookid");
                        // Non-breaking-space entities are removed and the result trimmed before
                        // use as display text.
                        if (jAd.has("name"))
                            companyName = jAd.getString("name").replaceAll("&nbsp;", "").trim();
                        if (jAd.has("heading"))
                            heading = jAd.getString("heading").replaceAll("&nbsp;", "").trim();
                        if (jAd.has("phone"))
                            phone = jAd.getString("phone");

                        if (jAd.has("headline"))
                            headline = jAd.getString("headline");
                        if (jAd.has("copytext"))
                            copyText = jAd.getString("copytext");
                        if (jAd.has("startdate"))
                            startDate = jAd.getString("startdate");
                        if (jAd.has("enddate"))
                            endDate = jAd.getString("enddate");
                        adID = jAd.getInt("adid");
                        if (jAd.has("adtypeid"))
                            adTypeID = jAd.getInt("adtypeid");
                        adType = jAd.getString("adtype");
                        if (jAd.has("hasqr"))
                            hasQR = jAd.getInt("hasqr") > 0;
                        if (jAd.has("sponsored"))
                            sponsored = jAd.getInt("sponsored") > 0;
                        if (jAd.has("searchcities"))
                            searchcities = jAd.getString("searchcities");

                        // When "searchcities" is absent or empty, "book" is used instead; the
                        // value "NONE", in any case, is turned back into null.
                        if ((searchcities == null || searchcities.length() == 0) && jAd.has("book")) {
                            searchcities = jAd.getString("book");
                            if (searchcities != null && searchcities.equalsIgnoreCase("NONE"))
                                searchcities = null;
                        }
                        lastModified = jAd.getString("lastmodified");
                        if (jAd.has("distance")) {
                            distance = jAd.getDouble("distance");
                        }

                        if (jAd.has("address")) {
                            address = jAd.getString("address");
                        }

                        if (jAd.has("city"))
                            city = jAd.getString("city");
                        if (jAd.has("state"))
                            state = jAd.getString("state");
                        // Builds the location text: "Austin" and "TX" give "Austin TX", a city
                        // alone gives the city, and with no city the state is used, which may
                        // itself be null.
                        if (city != null && city.length() != 0) {
                            if (state != null && state.length() > 0)
                                location = String.format("%s %s", city, state);
                            else
                                location = city;
                        } else
                            location = state;
                        if (jAd.has("lat"))
                            latitude = jAd.getDouble("lat");
                        if (jAd.has("lng"))
                            longitude = jAd.getDouble("lng");

                        // A geo string is built only when the distance is non-negative and both
                        // coordinates were present; Locale.US keeps the decimal point, so 30.25
                        // and -97.75 give "30.250000,-97.750000".
                        if (distance >= 0.0 && !Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                            geo = String.format(Locale.US, "%f,%f", latitude, longitude);
                        }

                        if (jAd.has("loginrequired"))
                            loginrequired = jAd.getInt("loginrequired") > 0;

                        // Both level and rank are taken from "level"; when it is absent, level
                        // stays 0 and rank stays 1.
                        if (jAd.has("level"))
                            level = jAd.getInt("level");
                        if (jAd.has("level"))
                            rank = jAd.getInt("level");

                        // A relative image path gets the API host prefixed, while absolute URLs
                        // have a few older host prefixes rewritten to that same host; without
                        // "imagehref" the banner has no image.
                        if (jAd.has("imagehref")) {
                            couponURL = jAd.getString("imagehref");
                            if(!couponURL.startsWith("https://") && !couponURL.startsWith("http://"))
                                couponURL = String.format("https://api.listings-hub.example/%s", couponURL);
                            else
                                couponURL = couponURL.replace("http://www.oldguide.example", "https://api.listings-hub.example").replace("https://www.oldguide.example", "https://api.listings-hub.example").replace("http://oldguide.example", "https://api.listings-hub.example");
                        }else{
                            couponURL = null;
                        }

                        // Width and height stay -1 when absent, which gives the ratio below a
                        // value of 1.0.
                        if (jAd.has("width")) {
                            counponWidth = jAd.getInt("width");
                        }
                        if (jAd.has("height")) {
                            couponHeight = jAd.getInt("height");
                        }

                        if (jAd.has("action"))
                            action = jAd.getString("action");
                        if (jAd.has("url"))
                            url = jAd.getString("url");

                        // Arguments are positional and must follow the constructor's parameter
                        // order.
                        mMovieADBanner = new ImprintADDeal(companyName, heading, phone,address, location, geo, adID, adTypeID,
                                headline, copyText, startDate, endDate, counponWidth, couponHeight, couponURL, adType, hasQR, searchcities,
                                lastModified, sponsored, distance, rank, loginrequired, level, companyID, headingID,
                                bookID, latitude, longitude, -1, action, url);


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted whether parsing succeeded or not, so the banner is shown or hidden and the
            // list is always set up afterwards.
            mAppDataHandler.post(mUpdateMovieBannerTask);
        }
    }

    /**
     * Posted to the handler, so it checks isAdded again in case the fragment was detached between
     * posting and running.
     */
    final Runnable mUpdateMovieBannerTask = new Runnable() {
        public void run() {
            if (!isAdded()) {
                return;
            }

            if (mMovieADBanner == null) {
                mSubBannerLayoutView.setVisibility(View.GONE);
                mAppDataHandler.post(mMovieUpdateResults);

            } else {

                int textHeight = 0, headLineTextHeight = 0, descriptionHeight = 0;
                // Text is stacked below the image unless the small side-by-side banner is used.
                boolean stackTextBelowImage = true;
                mSubBannerLayoutView.setVisibility(View.VISIBLE);
                ImageView adImageView = mSubBannerLayoutView.findViewById(R.id.ADBannerImageView);
                ImageView adHorizontalImageView = mSubBannerLayoutView.findViewById(R.id.ADHBannerImageView);
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Banners with an image are sized by their aspect ratio; banners without one show
                // only text.
                if (mMovieADBanner.getCouponURL() != null && mMovieADBanner.getCouponURL().length() != 0) {
                    float density = dm.density;

                    // Width over height, e.g. 640x100 gives 6.4 and 300x250 gives 1.2; both -1
                    // gives 1.0.
                    double ratio = 1.0 * (double) mMovieADBanner.getWidth() / (double) mMovieADBanner.getHeight();
                    // Wide images span the shorter screen side so the banner is the same size in
                    // landscape; a shorter side of 1080 px at ratio 6.4 gives a height of 168 px.
                    if (ratio > 1.5) {
                        int requestWidth = dm.widthPixels;
                        if (dm.widthPixels > dm.heightPixels) {
                            requestWidth = dm.heightPixels;
                        }

                        int requestHeight = (int) (requestWidth / ratio);
                        mMovieBannerheight = requestHeight;
                        adImageView.setVisibility(View.VISIBLE);
                        adHorizontalImageView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adImageView.getLayoutParams();
                        params.height = requestHeight;
                        params.topMargin = 0;
                        adImageView.setLayoutParams(params);
                        Glide
                                .with(getActivity())
                                .load(mMovieADBanner.getCouponURL())
                                .into(adImageView);

                    } else {
                        // Narrow images go into a 60 dp box beside the text; at density 2.0 that
                        // is 120 px, so ratio 1.2 gives 100 px and ratio 0.5 gives 240 px, which
                        // is capped to 120.
                        int lSBannercoupon_size = (int) (60 * density);

                        int requestHeight = (int) (lSBannercoupon_size / ratio);
                        mMovieBannerheight = requestHeight;
                        if (mMovieBannerheight > lSBannercoupon_size)
                            mMovieBannerheight = lSBannercoupon_size;

                        adImageView.setVisibility(View.GONE);
                        adHorizontalImageView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adHorizontalImageView.getLayoutParams();
                        params.height = mMovieBannerheight;
                        adHorizontalImageView.setLayoutParams(params);
                        Glide
                                .with(getActivity())
                                .load(mMovieADBanner.getCouponURL())
                                .into(adHorizontalImageView);
                        // Side-by-side layout, so the banner height becomes the larger of image
                        // and text rather than their sum.
                        stackTextBelowImage = false;
                    }

                } else {
                    adImageView.setVisibility(View.GONE);
                    adHorizontalImageView.setVisibility(View.GONE);
                }
                mMovieBannerheight = mMovieBannerheight + textHeight; //The banner height

                TextView headlineTV = mSubBannerLayoutView.findViewById(R.id.coupon_headline);
                TextView descriptionTV = mSubBannerLayoutView.findViewById(R.id.coupon_description);

                headlineTV.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                descriptionTV.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                headlineTV.setText(mMovieADBanner.getHeadline());
                descriptionTV.setText(mMovieADBanner.getDescription());

                // Measuring with at most the screen width and no height limit gives each text's
                // natural wrapped height before the layout pass.
                int msg_widthSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
                int msg_heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                headlineTV.measure(msg_widthSpec, msg_heightSpec);
                descriptionTV.measure(msg_widthSpec, msg_heightSpec);

                headLineTextHeight = headlineTV.getMeasuredHeight();

                // A zero measured width means the text is empty, so its height is forced to 0 and
                // it takes no space.
                if (headlineTV.getMeasuredWidth() == 0) {
                    headLineTextHeight = 0;
                }
                // The description's measured width serves as its emptiness check, in the same way
                // as the headline check above.
                descriptionHeight = descriptionTV.getMeasuredWidth();
                textHeight = descriptionTV.getMeasuredHeight();

                if (descriptionHeight == 0) {
                    textHeight = 0;
                }

                // Stacked layout adds the text below the image: 168 + 40 + 50 gives 258.
                // Side-by-side keeps the larger value: an image of 100 with text 40 + 50 = 90
                // stays 100.
                if (stackTextBelowImage) {
                    mMovieBannerheight = mMovieBannerheight + headLineTextHeight + textHeight;
                } else {
                    if (mMovieBannerheight < headLineTextHeight + textHeight)
                        mMovieBannerheight = headLineTextHeight + textHeight;
                }

                // Fixing the text views to their measured heights keeps the laid-out banner
                // matching mMovieBannerheight.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headlineTV.getLayoutParams();
                params.height = headLineTextHeight;
                headlineTV.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) descriptionTV.getLayoutParams();
                params.height = textHeight;
                descriptionTV.setLayoutParams(params);

                // Posted only after the height is final, so the adapter's first-row padding uses
                // the right value.
                mAppDataHandler.post(mMovieUpdateResults);
            }
        }
    };


    /**
     * The adapter also serves as the item click listener; a new one is built each time this runs.
     */
    final Runnable mMovieUpdateResults = new Runnable() {
        public void run() {
            MovieListAdapter itemsListAdapter = new MovieListAdapter(mMovieList);
            mMovieListView.setOnItemClickListener(itemsListAdapter);
            mMovieListView.setAdapter(itemsListAdapter);
            mMovieListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // Does nothing without an ad. The first row counts as gone once its top has moved
                // more than 10 px above the list: top -15 with firstVisibleItem 0 becomes 1, which
                // hides the banner.
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mMovieADBanner == null) return;
                    int top = 0;
                    try {
                        // getChildAt returns null while the list has no children; the resulting
                        // exception is ignored and top stays 0.
                        top = view.getChildAt(0).getTop();
                    } catch (Exception ignored) {
                    }
                    if (top < -10) {
                        firstVisibleItem = firstVisibleItem + 1;
                    }
                    try {
                        if (mSubBannerLayoutView == null)
                            return;
                        // Hides only a banner that is showing and not already animating; it
                        // becomes GONE when the slide finishes.
                        if (firstVisibleItem > 0) {
                            if (mSubBannerLayoutView.getVisibility() != View.GONE && !mIsAnimating) {
                                mIsAnimating = true;

                                Animation bottomUp = AnimationUtils.loadAnimation(mActivity, com.calletec.android.R.anim.slide_bottom_top);
                                bottomUp.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Visibility and the flag are changed through
                                        // runOnUiThread so the reset happens on the UI thread.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSubBannerLayoutView.clearAnimation();
                                                mSubBannerLayoutView.setVisibility(View.GONE);
                                                mIsAnimating = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                mSubBannerLayoutView.startAnimation(bottomUp);
                            }
                        } else {
                            // Shows only a banner that is hidden and not already animating.
                            if (mSubBannerLayoutView.getVisibility() != View.VISIBLE && !mIsAnimating) {
                                mIsAnimating = true;

                                Animation topDown = AnimationUtils.loadAnimation(mActivity, com.calletec.android.R.anim.slide_top_bottom);
                                topDown.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSubBannerLayoutView.clearAnimation();
                                                mSubBannerLayoutView.setVisibility(View.VISIBLE);
                                                mIsAnimating = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // Made visible before the slide starts so the banner is drawn
                                // while it moves in.
                                mSubBannerLayoutView.setVisibility(View.VISIBLE);
                                mSubBannerLayoutView.startAnimation(topDown);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Enabled last, once the adapter and listeners are in place.
            mMovieListView.setEnabled(true);
        }
    };

    @Override
    public void onResume() {
        // Reapplied on every resume so a title setting changed while the fragment was paused shows
        // up.
        mLocalMovieTitleTextView.setText(MyGlobalApp.SETTING_MOVIE_TITLE);
        try{
            Bundle bundle = new Bundle();
            bundle.putString("item_category", "screen");
            bundle.putString("item_name", "MovieListActivity");
            // A failure while logging the screen view is printed and does not stop the resume.
            mFirebaseAnalytics.logEvent("view_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity kept here is used for the MainActivity casts, display metrics,
        // animations and starting activities.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds MovieItem rows and handles taps on them; it reads the fragment's banner height and
     * analytics fields directly.
     */
    class MovieListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

        private final ArrayList<MovieItem> mItems;
        private final LayoutInflater mInflater;

        public MovieListAdapter(ArrayList<MovieItem> items) {
            mItems = items;
            mInflater = (LayoutInflater) FragmentMovieList.this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the MovieItem; onItemClick reads mItems directly instead
            // of calling this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new view gets a holder stored under the R.id.tag_movies key, and a
         * recycled view gets its holder back from that tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            IP_Classes.ViewMovieListHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.movie_row, null);

                holder = new IP_Classes.ViewMovieListHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.movieTitleText);
                holder.sourceTextView = (TextView) convertView.findViewById(R.id.movieSourceText);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.movieDescriptionText);

                convertView.setTag(R.id.tag_movies, holder);
            } else {
                holder = (IP_Classes.ViewMovieListHolder) convertView.getTag(R.id.tag_movies);
            }
            // Bounds check, so a position outside the list returns the view without binding it.
            if (position >= 0 && position < mItems.size()) {
                MovieItem itemView = mItems.get(position);
                holder.titleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                // One particular package name gets a fixed link color for titles; every other
                // package uses the configured link color when it parses, and keeps the layout
                // color otherwise.
                if (FragmentMovieList.this.getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
                    holder.titleTextView.setTextColor(Color.parseColor("#3399ff"));
                } else {
                    if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0) {
                        try {
                            holder.titleTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
                        } catch (Exception e) {
                        }
                    }
                }

                holder.sourceTextView.setTypeface(MyGlobalApp.mOpenSanstf);
                if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
                    try {
                        holder.sourceTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
                    } catch (Exception e) {
                    }
                }

                holder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
                if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
                    try {
                        holder.descriptionView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
                    } catch (Exception e) {
                    }
                }

                // Title and description are parsed as HTML, while the source is shown as plain
                // text.
                holder.titleTextView.setText(Html.fromHtml(itemView.getTitle()));

                // Visibility is set on both branches because a recycled row may still carry the
                // state of an earlier item.
                if (itemView.getSource() == null || itemView.getSource().length() == 0) {
                    holder.sourceTextView.setVisibility(View.GONE);
                } else {
                    holder.sourceTextView.setVisibility(View.VISIBLE);
                    holder.sourceTextView.setText(itemView.getSource());
                }

                if (itemView.getDescription() == null || itemView.getDescription().length() == 0) {
                    holder.descriptionView.setVisibility(View.GONE);
                } else {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.descriptionView.setText(Html.fromHtml(itemView.getDescription()));
                    holder.descriptionView.requestLayout();
                }

                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Only row 0 gets top padding equal to the banner height, leaving room for the
                // banner; other rows are reset to 0 because recycled views keep their padding.
                convertView.setPadding(0, position == 0 ? mMovieBannerheight : 0, 0, 0);
            }

            return convertView;
        }

        /**
         * Rows without a link ignore taps; for the rest, the click is logged to analytics, the
         * link is opened and then it is logged to the server.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MovieItem itemView = mItems.get(position);

            String link = itemView.getTitleLink();
            if (link != null && link.length() > 0) {
                Bundle params = new Bundle();
                params.putString("business_name", MyGlobalApp.SETTING_MOVIE_TITLE);
                params.putString("url", link);
                mFirebaseAnalytics.logEvent("web_clicks", params);

                Bundle params2 = new Bundle();
                params2.putString("movie_Time_clicks", "1");
                mFirebaseAnalytics.logEvent("movie_Time_clicks", params2);
                if(MyGlobalApp.OPEN_MOVIE_IN_EXTERNAL_BROWSER){
                    String actionURL = link;
                    if(!actionURL.startsWith("http://") && !actionURL.startsWith("https://")){
                        actionURL = "http://"+actionURL;
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionURL));
                    mActivity.startActivity(browserIntent);
                }else {
                    // Otherwise the link is wrapped in an ImprintAccessory bundle and shown by the
                    // in-app web activity, with no file URL list.
                    ImprintAccessory accessory = new ImprintAccessory("Online", MyGlobalApp.SETTING_MOVIE_TITLE, 0, "profile_web", "profile_option_bg", link);
                    Intent intent = new Intent(mActivity, WebsiteViewWithRotationActivity.class);
                    Bundle bundle = accessory.toBundle();
                    bundle.putStringArrayList("WebFileURLList", null);

                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }

                try {
                    String advertiserId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // With a logger URL set, the event is added to the shared event list and that
                    // list is handed to logDailyViewEvents; without one, LogEvent.log is called
                    // instead. Any failure is ignored, after the link has already been opened.
                    if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
                        JSONObject logEvent = new JSONObject();
                        logEvent.put("eventType", 7);
                        // Event time in whole seconds since the epoch.
                        logEvent.put("eventTime", (System.currentTimeMillis() / 1000L));
                        logEvent.put("ipAddress", advertiserId);
                        logEvent.put("sectionID", 0); //unknownSectionID set to 0
                        logEvent.put("data1", 0);
                        logEvent.put("data2", 16);
                        logEvent.put("data3", link);
                        logEvent.put("status", 0);
                        logEvent.put("view", 21);
                        logEvent.put("appid", MyGlobalApp.APP_ID);
                        logEvent.put("pubid", MyGlobalApp.PUB_ID);
                        MyGlobalApp.Log_Event_List.put(logEvent);
                        MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
                    }else {
                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", link);
                    }

                } catch (Exception e) {
                }
            }
        }
    }

}
