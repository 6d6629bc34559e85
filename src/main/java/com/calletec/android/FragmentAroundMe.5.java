package com.calletec.android;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAroundMe extends Fragment {
    ArrayList<ImprintADDeal> mImprintADBannerList = null;


    LayoutInflater mGlobalInflater;


    private ListView imprintSearchListView;
    private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();


    private Handler mGlobalDataHandler;
    // posted every 4.5 s while more than one banner is available
    final Runnable mBannerUpdateResults;

    // This method update the user coupon list in every imprint
    public void modifyDealsImrpintList(ArrayList<Imprint> imprintList, int start_index) {
        // Used as the n parameter of the request.
        int nLimit = 100000;
        try {
            {
                String UserImprintName = "";
                for (int index = start_index; index < imprintList.size(); index++) {
                    Imprint imprint = (Imprint) imprintList.get(index);
                    if (UserImprintName.length() == 0)
                        UserImprintName = java.net.URLEncoder.encode(imprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    else
                        UserImprintName = String.format("%s;%s", UserImprintName, java.net.URLEncoder.encode(imprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                }
                // Names are joined with ';' after URL-encoding, with '+' turned into "%20"; an
                // empty list from start_index sends "names=" with nothing after it.
                String strContent = String.format("names=%s", UserImprintName);

                // Locale.US keeps the decimal point in lat and lng as '.', since %f in a
                // comma-decimal locale would write "43,65" into the query string.
                String strUrl = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=%d",
                        "https://ads.example/api/ads/index.php",
                        MyGlobalApp.PUB_ID,                                                                 // pubid
                        MyGlobalApp.SEARCH_APP_ID,
                    MyGlobalApp.mLoginGlobalUser.getUserID(),   //userid
                        MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6,              // lat
                        MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6,             // long
                        MyGlobalApp.mDealSearchKey,
                        nLimit
                );


                URL url = new URL(strUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");

                // The form body has to be written and the stream closed before getInputStream() is
                // called, which is what sends the POST and reads the reply.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(strContent);
                wr.flush();
                wr.close();

                String strReturn = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

                // Any parse, network or missing-key failure falls to the catch below, which only
                // prints the stack trace, so imprints then keep their earlier coupon lists.
                JSONObject jsonReturn = new JSONObject(strReturn);
                String strStatus = jsonReturn.getString("status");
                // Any status other than "success" leaves every imprint untouched, with no error
                // raised.
                if (strStatus.equalsIgnoreCase("success")) {

                    JSONArray AryResult = jsonReturn.getJSONArray("result");
                    if (AryResult.length() > 0)
                        for (int index = 0; index < AryResult.length(); index++) {
                            // Each entry of "result" is taken to line up with imprintList starting
                            // at start_index, in the same order as the names sent; if the server
                            // returns more entries than there are names from start_index, get()
                            // throws and the catch ends the whole update.
                            Imprint imprint = (Imprint) imprintList.get(index + start_index);

                            ImprintCouponList currentCouponList = new ImprintCouponList();
                            JSONArray jsonCouponArray = AryResult.getJSONArray(index);
                            for (int couponIndex = 0; couponIndex < jsonCouponArray.length(); couponIndex++) {

                                JSONObject jsonItem = jsonCouponArray.getJSONObject(couponIndex);
                                String strDecimalName = jsonItem.getString("name").replaceAll("&nbsp;", "").trim();
                                String strDecimalHeading = jsonItem.getString("heading").replaceAll("&nbsp;", "").trim();
                                String strDecimalPhone = jsonItem.getString("phone");
                                String strDecimalHeadline = jsonItem.has("headline") ? jsonItem.getString("headline") : null;
                                String strDecimalDescription = jsonItem.has("copytext") ? jsonItem.getString("copytext") : null;
                                String strDecimalStartDate = jsonItem.getString("startdate");
                                String strDecimalExpirationDate = jsonItem.getString("expirationdate");
                                int nDeciamlID = jsonItem.has("dealid") ? jsonItem.getInt("dealid") : -1;
                                int nDealTypeID = jsonItem.has("dealtypeid") ? jsonItem.getInt("dealtypeid") : -1;
                                String strDealType = jsonItem.getString("dealtype");
                                boolean hasQR = jsonItem.has("hasqr") ? jsonItem.getInt("hasqr") > 0 : false;
                                boolean sponsored = jsonItem.has("sponsored") ? jsonItem.getInt("sponsored") > 0 : false;
                                String strBook = null;
                                if (jsonItem.has("searchcities")) strBook = jsonItem.getString("searchcities");
                                // "searchcities" wins over "book"; "book" is only read when
                                // "searchcities" is absent or empty, and the value "NONE" counts
                                // as no book.
                                if ((strBook == null || strBook.length() == 0) && jsonItem.has("book")) {
                                    strBook = jsonItem.getString("book");
                                    if (strBook != null)
                                        if (strBook.equalsIgnoreCase("NONE")) strBook = null;
                                }
                                String strDecimalLastModified = jsonItem.getString("lastmodified");
                                double nDistance = -1;
                                if (jsonItem.has("distance")) nDistance = jsonItem.getDouble("distance");
                                String strAddress = jsonItem.getString("address");
                                String strCity = jsonItem.getString("city");
                                String strState = jsonItem.getString("state");


                                // An empty city gives just the state, and city plus state gives
                                // "City ST"; if both are empty the city stays empty.
                                if (strCity != null && strCity.length() != 0) {
                                    if (strState != null && strState.length() > 0)
                                        strCity = String.format("%s %s", strCity, strState);
                                } else {
                                    strCity = strState;
                                }

                                String strLat = jsonItem.getString("lat");
                                String strLng = jsonItem.getString("lng");
                                String strLatLng = null;
                                // A position string is only built when the item carried a
                                // distance, since nDistance stays -1 without one.
                                if (nDistance >= 0 && strLat != null && strLng != null) {
                                    strLatLng = String.format("%s,%s", strLat, strLng);
                                }
                                boolean is_login_required = jsonItem.has("loginrequired") ? jsonItem.getInt("loginrequired") > 0 : false;

                                // A missing "level" gives 1 for the first level argument but 0 for
                                // the second.
                                int linked_User_level = jsonItem.has("level") ? jsonItem.getInt("level") : 1;
                                int new_level = jsonItem.has("level") ? jsonItem.getInt("level") : 0;
                                ImprintCoupon imprintCoupon = new ImprintCoupon(strDecimalName, strDecimalHeading, strDecimalPhone, strAddress, strCity, strLatLng, nDeciamlID, nDealTypeID,
                                        strDecimalHeadline, strDecimalDescription, strDecimalStartDate, strDecimalExpirationDate, 0, 0, "", strDealType, hasQR, strBook, strDecimalLastModified, sponsored, nDistance, linked_User_level, is_login_required, new_level);

                                currentCouponList.add(imprintCoupon);
                            }
                            // An empty list still replaces the old one, but setHasCoupon is never
                            // reset to false here, so an earlier true stays.
                            if (currentCouponList != null && currentCouponList.size() > 0)
                                imprint.setHasCoupon(true);
                            imprint.setCouponList(currentCouponList);

                        }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean checkInternetConnection() {

        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);


        // The network is reported only when there is an active network that is both available and
        // connected; getActivity() has to be non-null, so the fragment must be attached.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();

    }

    private int getScroll() {
        // A child must be visible at index 0; with an empty list c is null and getTop() throws.
        View c = imprintSearchListView.getChildAt(0); //this is the first visible row
        int scrollY = -c.getTop();
        // Heights are stored as rows come into view, so rows above that were never seen add
        // nothing, and the result can come out lower than the true offset.
        listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }
        return scrollY;
    }


    private void ShowBannerCircularPost() {
        // Rotation only makes sense with two or more banners; with one or none nothing is posted.
        if (mImprintADBannerList != null && mImprintADBannerList.size() > 1) {
            // Removing any pending post first keeps only one rotation callback queued even if this
            // is called again.
            HideBannerCircularPost();

            mGlobalDataHandler.postDelayed(mBannerUpdateResults, 4500);
        }
    }

    private void HideBannerCircularPost() {
        mGlobalDataHandler.removeCallbacks(mBannerUpdateResults);
    }

    // this method calculates the banner row height from its image and text
    public int getADBannerHight(ImprintADDeal item) {
        // inflate a banner row for measuring
        View mImprintADBannerItem = mGlobalInflater.inflate(R.layout.ad_banner_view_layout, null);

        int mHeight = 0;
        TextView headline = (TextView) mImprintADBannerItem.findViewById(R.id.coupon_headline);
        TextView description = (TextView) mImprintADBannerItem.findViewById(R.id.coupon_description);
        headline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        description.setTypeface(MyGlobalApp.mOpenSanstf);

        // true when the deal has no coupon image
        boolean bCheckCouponImage = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int nCouponImageHeight = 0;
        boolean bIsHorizentalImage = true;
        if (item.getCouponURL() != null && item.getCouponURL().length() != 0) {
            // A banner with an image URL but a height of 0 gives an infinite or NaN ratio here,
            // because the division is done in double.
            double aspect_ratio = item.getWidth() * 1.0 / item.getHeight();
            double density = metrics.density;
            // For example, a 1080x1920 screen and a 600x200 image give a ratio of 3, so the height
            // is 1080 / 3 = 360 px.
            if (aspect_ratio > 2) {
                // wide image: fit it to the screen's shorter side
                nCouponImageHeight = (int) (Math.min(metrics.widthPixels,
                        metrics.heightPixels) / aspect_ratio);
                bIsHorizentalImage = true;
            } else {
                // For a narrow image the height is capped at 60 dp; at density 2 that is 120 px,
                // and a 100x50 image (ratio 2) gives min(120, 60) = 60 px.
                nCouponImageHeight = (int) (60 * metrics.density);
                double n = (nCouponImageHeight / aspect_ratio);
                bIsHorizentalImage = false;
                nCouponImageHeight = (n > nCouponImageHeight) ? nCouponImageHeight : (int) n;
            }
        } else bCheckCouponImage = true;
        // This has to match the image height that getView sets, or the measured row height and the
        // drawn row will not agree.
        if (!bCheckCouponImage) mHeight += nCouponImageHeight;

        // set coupon headline and description

        headline.setText(item.getHeadline());
        description.setText(item.getDescription());

        // get the calculated width and height for further using
        int cellWidth = metrics.widthPixels;

        // The text is measured against the full screen width, so any padding or image beside it is
        // not taken off, and lines can wrap differently when the row is drawn.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headline.measure(widthSpec, heightSpec);
        description.measure(widthSpec, heightSpec);


        int nCouponHeadlineHeight = headline.getMeasuredHeight();
        // A measured width of 0 means the text is empty, so its height counts as 0 rather than the
        // single empty line a TextView still reports.
        boolean bCheckCouponHeadline = (headline.getMeasuredWidth() == 0);
        if (bCheckCouponHeadline) nCouponHeadlineHeight = 0;
        int nCouponDescriptionWidth = description.getMeasuredWidth();
        int nCouponDescriptionHeight = description.getMeasuredHeight();
        boolean bCheckCouponDescription = (nCouponDescriptionWidth == 0);
        if (bCheckCouponDescription) nCouponDescriptionHeight = 0;
        // stacked layout adds the text height; side-by-side layout takes the taller part

        if (bIsHorizentalImage) {
            // one row for setting
            mHeight += nCouponHeadlineHeight + nCouponDescriptionHeight;
        } else {
            // With the image beside the text, the row is as tall as the taller of the image and
            // the text block, e.g. max(60, 45) = 60.
            int nRowHeight1 = nCouponHeadlineHeight + nCouponDescriptionHeight;
            mHeight = (mHeight < nRowHeight1) ? nRowHeight1 : mHeight;

        }

        return mHeight;
    }

    class SearchBannerListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<ImprintADDeal> mItems;

        public SearchBannerListAdapter(ArrayList<ImprintADDeal> items) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.ad_banner_view_layout, null);
            }
            // This check comes after inflation, so an out-of-range position still inflates a view
            // before returning null.
            if (position < 0 || position >= mItems.size()) return null;
            // set item content in view

            ImprintADDeal currentDeal = (ImprintADDeal) getItem(position);
            ImageView imageview_horitoal = (ImageView) rowView.findViewById(R.id.ADBannerImageView);
            ImageView imageview_vertical = (ImageView) rowView.findViewById(R.id.ADHBannerImageView);
            TextView headline = (TextView) rowView.findViewById(R.id.coupon_headline);
            TextView description = (TextView) rowView.findViewById(R.id.coupon_description);
            headline.setTypeface(MyGlobalApp.mOpenSansBoldtf);
            description.setTypeface(MyGlobalApp.mOpenSanstf);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int nCouponImageHeight = 0;
            // true when the deal has no coupon image
            boolean bCheckCouponImage = false;
            boolean bIsHorizentalImage = true;
            if (currentDeal.getCouponURL() != null && currentDeal.getCouponURL().length() != 0) {
                double aspect_ratio = currentDeal.getWidth() * 1.0 / currentDeal.getHeight();
                double density = metrics.density;
                if (aspect_ratio > 2) {
                    // wide image: fit it to the screen's shorter side
                    nCouponImageHeight = (int) (Math.min(metrics.widthPixels,
                            metrics.heightPixels) / aspect_ratio);
                    bIsHorizentalImage = true;
                } else {
                    nCouponImageHeight = (int) (60 * metrics.density);
                    double n = (nCouponImageHeight / aspect_ratio);
                    bIsHorizentalImage = false;
                    nCouponImageHeight = (n > nCouponImageHeight) ? nCouponImageHeight : (int) n;
                }
            } else bCheckCouponImage = true;
            // Exactly one of the two image views is shown per row; since rows are recycled, both
            // must be set every time so an old row never shows a stale image.
            if (!bCheckCouponImage) {
                if (bIsHorizentalImage) {
                    imageview_horitoal.setVisibility(View.VISIBLE);
                    imageview_vertical.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview_horitoal.getLayoutParams();
                    lp.height = nCouponImageHeight;
                    // The top margin is cleared because a recycled row view may carry layout
                    // parameters from an earlier bind.
                    lp.topMargin = 0;
                    imageview_horitoal.setLayoutParams(lp);
                    Glide.with(FragmentAroundMe.this.getActivity()).load(currentDeal.getCouponURL()).into(imageview_horitoal);

                } else {
                    imageview_horitoal.setVisibility(View.GONE);
                    imageview_vertical.setVisibility(View.VISIBLE);
                    // set image height
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview_vertical.getLayoutParams();
                    lp.height = nCouponImageHeight;
                    imageview_vertical.setLayoutParams(lp);

                    Glide.with(FragmentAroundMe.this.getActivity()).load(currentDeal.getCouponURL()).into(imageview_vertical);
                }
            } else {
                imageview_horitoal.setVisibility(View.GONE);
                imageview_vertical.setVisibility(View.GONE);
            }
            // set coupon headline and description

            headline.setText(currentDeal.getHeadline());
            description.setText(currentDeal.getDescription());

            // get the calculated width and height for further using
            int cellWidth = metrics.widthPixels;

            int widthSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headline.measure(widthSpec, heightSpec);
            description.measure(widthSpec, heightSpec);


            int nCouponHeadlineHeight = headline.getMeasuredHeight();
            boolean bCheckCouponHeadline = (headline.getMeasuredWidth() == 0);
            if (bCheckCouponHeadline) nCouponHeadlineHeight = 0;
            int nCouponDescriptionWidth = description.getMeasuredWidth();
            int nCouponDescriptionHeight = description.getMeasuredHeight();
            boolean bCheckCouponDescription = (nCouponDescriptionWidth == 0);
            if (bCheckCouponDescription) nCouponDescriptionHeight = 0;


            // set headline and url for layout
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headline.getLayoutParams();
            // The fixed heights set here are the same ones getADBannerHight adds up, so empty text
            // takes no space in the row.
            lp.height = nCouponHeadlineHeight;
            headline.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) description.getLayoutParams();
            lp.height = nCouponDescriptionHeight;
            description.setLayoutParams(lp);


            return rowView;

        }
    }

    // Adapter for the imprint list; also handles item clicks

    class ImprintSearchListAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {


        private final LayoutInflater mInflater;

        private final ArrayList<Imprint> mItems;
        private boolean isImageLogoBefore = false;


        public ImprintSearchListAdapter(ArrayList<Imprint> items, boolean isLogoBefore) {
            mItems = items;
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            isImageLogoBefore = isLogoBefore;
        }

        @Override
        public int getCount() {
            return null == mItems ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned, not the Imprint at that position.
            return position;
        }


    }


}
