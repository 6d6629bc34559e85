package com.calletec.android;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMapActivity extends FragmentActivity implements View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

    private ListView imprintSearchListView;
    String mDataProviderName;
    ArrayList<ImprintADDeal> mHeadingBannerList;
    ListView mHeadingBannerListView;
    LinearLayout mMapviewFragmentContainer;
    ProgressBar mProgressbar;
    LinearLayout mRefineContainerLayout;
    ImageView mRefinesearchbutton;
    private boolean mIsTabletApp = false;
    boolean isRetrievingData;
    int mHeaderbannerheight;

    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            // One view is inflated once and reused for every marker, so each call must reset both
            // texts; null title or snippet becomes empty text rather than leaving the previous
            // marker's.
            view = getLayoutInflater().inflate(R.layout.custom_marker_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and uses getInfoContents for the body.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            final String title = marker.getTitle();
            final TextView titleUi = ((TextView) view.findViewById(R.id.title));
            titleUi.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            final String snippet = marker.getSnippet();
            final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            snippetUi.setTypeface(MyGlobalApp.mOpenSanstf);
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }

            return view;
        }

    }

    private class mGetHeadingBannersTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... ADString) {

            JSONArray data = null;
            JSONObject jsonObject = null;

            try {
                URL url = new URL(ADString[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                final String responseStr = IP_Methods.convertStreamToString(httpConnection.getInputStream(), "UTF-8");
                jsonObject = new JSONObject(responseStr);
                data = jsonObject.getJSONArray("ads");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null on any network or parse failure; onPostExecute then shows an empty banner list.
            return data;
        }

        @Override
        protected void onPostExecute(JSONArray data) {

            ImprintADDeal ad = null;
            // Clears the old list before replacing it, so an adapter still holding the old list
            // sees it empty.
            if (mHeadingBannerList != null)
                mHeadingBannerList.clear();
            // A fresh list is always built, so the adapter below gets an empty list rather than
            // null when nothing was parsed.
            mHeadingBannerList = new ArrayList<ImprintADDeal>();

            if (data != null && data.length() > 0) {
                try {
                    int annotationIndex = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ADobj = (JSONObject) data.getJSONObject(i);
                        int sortID = 0;

                        int adid = ADobj.has("id") ? ADobj.getInt("id") : 0;
                        int headingID = ADobj.has("headingid") ? ADobj.getInt("headingid") : 0;
                        int bookID = ADobj.has("bookid") ? ADobj.getInt("bookid") : 0;

                        String businessName = ADobj.has("name") ? ADobj.getString("name").replaceAll("&nbsp;", "").trim() : null;
                        String headingText = ADobj.has("heading") ? ADobj.getString("heading").replaceAll("&nbsp;", "").trim() : null;
                        String phone = ADobj.has("phone") ? ADobj.getString("phone") : null;

                        String headline = ADobj.has("headline") ? ADobj.getString("headline") : null;
                        String copytext = ADobj.has("copytext") ? ADobj.getString("copytext") : null;
                        String startdate = ADobj.has("startdate") ? ADobj.getString("startdate") : null;
                        String enddate = ADobj.has("enddate") ? ADobj.getString("enddate") : null;

                        // Unlike most fields these keys are read without a has() check, so a
                        // banner missing adid, adtype or lastmodified throws here and ends the
                        // loop; banners parsed before it are kept.
                        int advertiserID = ADobj.getInt("adid");
                        int adTypeID = ADobj.has("adtypeid") ? ADobj.getInt("adtypeid") : -1;
                        String adTypeString = ADobj.getString("adtype");

                        boolean hasQR = false;
                        if (ADobj.has("hasqr")) {
                            hasQR = (ADobj.getInt("hasqr") > 0);
                        }

                        boolean isSponsored = false;
                        if (ADobj.has("sponsored"))
                            isSponsored = (ADobj.getInt("sponsored") > 0);

                        String searchCities = null;
                        String searchBook = null;

                        if (ADobj.has("searchcities")) {
                            searchCities = ADobj.getString("searchcities");
                        }

                        // The book name is used as the search area only when no search cities are
                        // given.
                        if ((searchCities == null || searchCities.length() == 0) && ADobj.has("book")) {
                            searchBook = ADobj.getString("book");

                            // @Note - Sometimes the book string has a value of NONE, Set it to null.
                            if (searchBook != null && searchBook.equalsIgnoreCase("NONE")) {
                                searchBook = null;
                            }

                            searchCities = searchBook;
                        }

                        String lastmodified = ADobj.getString("lastmodified");
                        double distance = ADobj.has("distance") ? ADobj.getDouble("distance") : -1;

                        String streetAddress = ADobj.has("address") ? ADobj.getString("address") : null;
                        String city = ADobj.has("city") ? ADobj.getString("city") : null;
                        String state = ADobj.has("state") ? ADobj.getString("state") : null;
                        String address = null;
                        // Joins city and state with a space, as "Springfield IL"; with no city the
                        // state alone is used, which may itself be null.
                        if (city != null && city.length() != 0) {
                            if (state != null && state.length() > 0) {
                                address = String.format("%s %s", city, state);
                            } else {
                                address = city;
                            }
                        } else {
                            address = state;
                        }

                        double latitude = Double.NaN;

                        if (ADobj.has("lat")) {
                            latitude = ADobj.getDouble("lat");
                        }

                        double longitude = Double.NaN;
                        if (ADobj.has("lng")) {
                            longitude = ADobj.getDouble("lng");
                        }

                        // Set coordinate string and map annotation index
                        String coordinates = null;
                        // Only banners with a non-negative distance and both coordinates get a map
                        // index; the index counts up from 0 over those banners alone, and every
                        // other banner gets -1 and no coordinate string.
                        if (distance >= 0 && !Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                            sortID = annotationIndex++;
                            // Locale.US keeps the decimal point a period, so the "lat,lng" string
                            // stays parseable in locales that use a comma; 49.25 and -123.1 give
                            // "49.250000,-123.100000".
                            coordinates = String.format(Locale.US, "%f,%f", latitude, longitude);
                        } else {
                            sortID = -1;
                            coordinates = null;
                        }

                        boolean isLoginRequired = ADobj.has("loginrequired") ? ADobj.getInt("loginrequired") > 0 : false;
                        int level = ADobj.has("level") ? ADobj.getInt("level") : 1;
                        // Both level values read the same key; when it is absent, level falls back
                        // to 1 and clLevel to 0.
                        int clLevel = ADobj.has("level") ? ADobj.getInt("level") : 0;

                        String couponurl = null;
                        if (ADobj.has("imagehref")) {
                            couponurl = ADobj.getString("imagehref");
                            // A relative image path is prefixed with the image host; an absolute
                            // URL on the directory host is rewritten to the HTTPS image host.
                            if (!couponurl.startsWith("https://") && !couponurl.startsWith("http://")) {
                                couponurl = String.format("https://images.banners.example/%s", couponurl);
                            } else {
                                couponurl = couponurl.replace("http://www.directory.example", "https://images.banners.example");
                                couponurl = couponurl.replace("https://www.directory.example", "https://images.banners.example");
                                couponurl = couponurl.replace("http://directory.example", "https://images.banners.example");
                            }
                        }

                        int width = ADobj.has("width") ? ADobj.getInt("width") : -1;
                        int height = ADobj.has("height") ? ADobj.getInt("height") : -1;
                        String action = ADobj.has("action") ? ADobj.getString("action") : null;
                        String deallink = null;
                        if (ADobj.has("url")) {
                            deallink = ADobj.getString("url");
                        }

                        ad = new ImprintADDeal(
                                businessName,
                                headingText,
                                phone,
                                streetAddress,
                                address,
                                coordinates,
                                advertiserID,
                                adTypeID,
                                headline,
                                copytext,
                                startdate,
                                enddate,
                                width,
                                height,
                                couponurl,
                                adTypeString,
                                hasQR,
                                searchCities,
                                lastmodified,
                                isSponsored,
                                distance,
                                level,
                                isLoginRequired,
                                clLevel,
                                adid,
                                headingID,
                                bookID,
                                latitude,
                                longitude,
                                sortID,
                                action,
                                deallink
                        );

                        mHeadingBannerList.add(ad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HeadingBannerListAdapter adapter = new HeadingBannerListAdapter(mHeadingBannerList);
            adapter.notifyDataSetChanged();
            mHeadingBannerListView.setAdapter(adapter);
            mHeadingBannerListView.requestLayout();

            // On tablets the banner list takes the map's place: the search list goes full width
            // and the map container is hidden.
            if (mIsTabletApp) {
                // Show heading banner list view.
                mHeadingBannerListView.setVisibility(View.VISIBLE);

                // Set search list view width to full width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imprintSearchListView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imprintSearchListView.setLayoutParams(params);

                // Hide the map view container.
                mMapviewFragmentContainer.setVisibility(View.GONE);
            }

            // Runs whether or not any banner parsed, so the spinner never stays up after this
            // task.
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    // Shows the heading banners two per row.
    class HeadingBannerListAdapter extends BaseAdapter {
        private final ArrayList<ImprintADDeal> mItems;
        private final LayoutInflater mInflater;

        public HeadingBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            // Each row holds two banners, so the count rounds up: 5 banners give (5 + 1) / 2 = 3
            // rows, the last with only a first banner.
            return (mItems.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns the first banner of a row, not the item at the list index; callers must pass
            // a row position.
            return mItems.get(position * 2);
        }

        /**
         * Throws IndexOutOfBoundsException on the last row of an odd-sized list, so callers must
         * check 2p + 1 against the size first.
         */
        public Object getSecondItem(int position) {
            return mItems.get(position * 2 + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImprintADDeal secondBanner = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.generic_twin_banner_view_layout, null);
            }
            // Row position p shows banners 2p and 2p + 1; a row past the end of the list returns
            // null rather than a view.
            int itemIndex = position * 2;
            if (itemIndex >= mItems.size()) {
                return null;
            }
            final ImprintADDeal firstBanner = (ImprintADDeal) getItem(position);
            // The second slot is filled only when a banner exists at 2p + 1, so an odd-sized list
            // leaves the last row's second image hidden.
            if (itemIndex + 1 < mItems.size()) {
                secondBanner = (ImprintADDeal) getSecondItem(position);
            }

            ImageView firstImageView = (ImageView) convertView.findViewById(R.id.headingBannerImageView);
            ImageView secondImageView = (ImageView) convertView.findViewById(R.id.headingBannerImageView2);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (firstBanner != null && firstBanner.getCouponURL() != null && firstBanner.getCouponURL().length() != 0) {
                firstImageView.setVisibility(View.VISIBLE);
                firstImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // The view mode type is offset by 2 when logging a click. A failure to
                            // log must not stop the banner from opening, so it is caught before
                            // the search call.
                            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, firstBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, androidID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyGlobalApp.searchImprintBanner(firstBanner, ListMapActivity.this);
                    }
                });
                Glide.with(ListMapActivity.this).load(firstBanner.getCouponURL()).into(firstImageView);
            } else {
                firstImageView.setVisibility(View.GONE);
            }

            if (secondBanner != null && secondBanner.getCouponURL() != null && secondBanner.getCouponURL().length() != 0) {
                secondImageView.setVisibility(View.VISIBLE);
                final ImprintADDeal finalSecondBanner = secondBanner;
                secondImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, finalSecondBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, androidID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyGlobalApp.searchImprintBanner(finalSecondBanner, ListMapActivity.this);
                    }
                });
                Glide.with(ListMapActivity.this).load(secondBanner.getCouponURL()).into(secondImageView);
            } else {
                secondImageView.setVisibility(View.GONE);
            }

            // The first row leaves room for the header above the list.
            int topPadding;
            if (position == 0) {
                // The first row is padded by 44dp plus the header banner height, and by 22dp more
                // when a data provider name is shown; at density 2 with a 100px header and a name
                // that is 88 + 100 + 44 = 232px.
                topPadding = (int) (metrics.density * 44.0F + mHeaderbannerheight);
                if (mDataProviderName != null && mDataProviderName.length() > 0) {
                    topPadding += (int) (metrics.density * 22.0F);
                }
            } else {
                topPadding = 0;
            }
            // Padding is set on every row, including 0, because recycled views may carry the first
            // row's padding.
            convertView.setPadding(0, topPadding, 0, 0);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class SearchBannerListAdapter extends BaseAdapter {
        private final ArrayList<ImprintADDeal> mItems;
        private final LayoutInflater mInflater;

        public SearchBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            if (convertView == null) {
                rowView = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            } else {
                rowView = convertView;
            }

            if (position >= 0 && position < mItems.size()) {
                ImprintADDeal item = (ImprintADDeal) getItem(position);
                ImageView bannerImageView = (ImageView) rowView.findViewById(R.id.ADBannerImageView);
                ImageView smallBannerImageView = (ImageView) rowView.findViewById(R.id.ADHBannerImageView);
                TextView headlineView = (TextView) rowView.findViewById(R.id.coupon_headline);
                TextView descriptionView = (TextView) rowView.findViewById(R.id.coupon_description);
                headlineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                String couponURL = item.getCouponURL();
                if (couponURL != null && item.getCouponURL().length() != 0) {
                    // A zero height gives an infinite or NaN ratio; a ratio above 1.5 is treated
                    // as a wide banner.
                    double aspectRatio = (double) item.getWidth() * 1.0 / (double) item.getHeight();
                    if (aspectRatio > 1.5) {
                        // Wide banner: scale to the available width.
                        double maxWidth = metrics.widthPixels;
                        // Wide banners fill the screen width on phones in portrait, the shorter
                        // side in landscape, and 300dp on tablets; a 600x100 banner on a
                        // 1080px-wide phone gets 1080 / 6 = 180px height.
                        if (mIsTabletApp) {
                            maxWidth = metrics.density * 300.0F;
                        } else if (metrics.widthPixels > metrics.heightPixels) {
                            maxWidth = metrics.heightPixels;
                        }
                        int imageHeight = (int) (maxWidth / aspectRatio);
                        bannerImageView.setVisibility(View.VISIBLE);
                        smallBannerImageView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
                        params.height = imageHeight;
                        params.topMargin = 0;
                        bannerImageView.setLayoutParams(params);
                        Glide.with(ListMapActivity.this).load(item.getCouponURL()).into(bannerImageView);
                    } else {
                        // Narrow banner: limit its height to 60dp.
                        int maxHeight = (int) (metrics.density * 60.0F);
                        int scaledHeight = (int) ((double) maxHeight / aspectRatio);
                        int imageHeight = scaledHeight <= maxHeight ? scaledHeight : maxHeight;
                        bannerImageView.setVisibility(View.GONE);
                        smallBannerImageView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) smallBannerImageView.getLayoutParams();
                        params.height = imageHeight;
                        smallBannerImageView.setLayoutParams(params);
                        Glide.with(ListMapActivity.this).load(item.getCouponURL()).into(smallBannerImageView);
                    }
                } else {
                    bannerImageView.setVisibility(View.GONE);
                    smallBannerImageView.setVisibility(View.GONE);
                }

                headlineView.setText(item.getHeadline());
                descriptionView.setText(item.getDescription());

                // Collapse text views that have nothing to show.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                headlineView.measure(widthSpec, heightSpec);
                descriptionView.measure(widthSpec, heightSpec);
                int headlineHeight = headlineView.getMeasuredWidth() == 0 ? 0 : headlineView.getMeasuredHeight();
                int descriptionHeight = descriptionView.getMeasuredWidth() != 0 ? descriptionView.getMeasuredHeight() : 0;

                LinearLayout.LayoutParams headlineParams = (LinearLayout.LayoutParams) headlineView.getLayoutParams();
                headlineParams.height = headlineHeight;
                headlineView.setLayoutParams(headlineParams);
                LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                descriptionParams.height = descriptionHeight;
                descriptionView.setLayoutParams(descriptionParams);
                return rowView;
            }
            // Out-of-range positions return null rather than a view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class mLocationSearchTask extends AsyncTask<String, Void, ArrayList<GeoLocation>> {
        String mSearchLocation;

        @Override
        protected ArrayList<GeoLocation> doInBackground(String... locaitonString) {
            mSearchLocation = locaitonString[0];

            // Check if the search city has white pages.
            MyGlobalApp.mSearchCityHasWhitePages = IP_Methods.hasCityWhitePages(mSearchLocation, MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.ENCODING_CHARSET);

            return IP_Methods.getResponseLocationData(locaitonString[1], MyGlobalApp.ENCODING_CHARSET);
        }

        @Override
        protected void onPostExecute(ArrayList<GeoLocation> locations) {
            // Cleared first so another search can start even when no location matches.
            isRetrievingData = false;
            if (locations != null) {
                for (int idx = 0; idx < locations.size(); idx++) {
                    GeoLocation loc = locations.get(idx);
                    // Only an exact title match, ignoring case, updates the saved home location;
                    // coordinates are stored as degrees times one million, so 49.25 becomes
                    // 49250000.
                    if (loc.getTitle().equalsIgnoreCase(mSearchLocation)) {
                        MyGlobalApp.mSearchHomeLocationLatitudeE6 = (int) (loc.getLat() * 1E6);
                        MyGlobalApp.mSearchHomeLocationLongitudeE6 = (int) (loc.getLng() * 1E6);
                        MyGlobalApp.mSearchHomeLocationString = mSearchLocation;
                        MyGlobalApp.saveSearchLocation();
                        break;
                    }
                }
            }

            mRefineContainerLayout.setVisibility(View.GONE);
            mRefinesearchbutton.setImageResource(R.drawable.refine_down_arrow);
            // The search runs whether or not a matching location was found, with the previous home
            // location kept in that case.
            searchImprintResult();
        }
    }

}
