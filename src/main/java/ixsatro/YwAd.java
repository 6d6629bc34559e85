package ixsatro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad from the ads API, read from its JSON object. "adid", "adtype" and "lastmodified" are
 * required; every other key is optional and falls back to the same defaults the app's other ad
 * parsers use (null strings, 0 ids, -1 type and distance, NaN coordinates, false flags).
 */
public class YwAd {
    private int mId;
    private int mHeadingId;
    private int mBookId;
    private String mName;
    private String mHeading;
    private String mHeadline;
    private String mCopyText;
    private String mStartDate;
    private String mEndDate;
    private int mAdId;
    private int mAdTypeId;
    private String mAdType;
    private boolean mHasQR;
    private boolean mIsSponsored;
    private String mSearchCities;
    private String mLastModified;
    private double mDistance;
    private double mLat;
    private double mLng;
    private boolean mDoesRequireLogin;
    private String mImageHref;
    private String mAction;
    private int mActionId;
    private String mOnClickURL;
    private int mPosition;

    /**
     * Reads the ad. A missing required key, or a value of the wrong type, throws JSONException.
     */
    public YwAd(JSONObject json) throws JSONException {
        // 0 when absent, which callers cannot tell apart from an id of 0.
        mId = json.has("id") ? json.getInt("id") : 0;
        mHeadingId = json.has("headingid") ? json.getInt("headingid") : 0;
        mBookId = json.has("bookid") ? json.getInt("bookid") : 0;

        // The &nbsp; entities are removed before trimming, so a name made only of padding becomes
        // "" rather than null.
        mName = json.has("name") ? json.getString("name").replaceAll("&nbsp;", "").trim() : null;
        mHeading = json.has("heading") ? json.getString("heading").replaceAll("&nbsp;", "").trim() : null;
        // The headline and copy text are kept as sent, entities included.
        mHeadline = json.has("headline") ? json.getString("headline") : null;
        mCopyText = json.has("copytext") ? json.getString("copytext") : null;
        mStartDate = json.has("startdate") ? json.getString("startdate") : null;
        mEndDate = json.has("enddate") ? json.getString("enddate") : null;

        mAdId = json.getInt("adid");
        mAdTypeId = json.has("adtypeid") ? json.getInt("adtypeid") : -1;
        mAdType = json.getString("adtype");

        // Any positive number counts as true. 0, negatives and a missing key are false. A value
        // getInt cannot read throws.
        mHasQR = json.has("hasqr") && json.getInt("hasqr") > 0;
        mIsSponsored = json.has("sponsored") && json.getInt("sponsored") > 0;

        // "searchcities" wins; "book" is used only when it is missing or empty, and "NONE" means
        // no book.
        mSearchCities = json.has("searchcities") ? json.getString("searchcities") : null;
        // With an empty "searchcities" and no "book", the empty string is kept, not null. Example:
        // "" with book "Midland" gives "Midland", and book "none" gives null.
        if ((mSearchCities == null || mSearchCities.length() == 0) && json.has("book")) {
            mSearchCities = json.getString("book");
            if (mSearchCities != null && mSearchCities.equalsIgnoreCase("NONE")) {
                mSearchCities = null;
            }
        }

        mLastModified = json.getString("lastmodified");

        // -1 marks an unknown distance.
        mDistance = json.has("distance") ? json.getDouble("distance") : -1;
        // NaN rather than 0, so a missing position is not taken for a real point. Test it with
        // Double.isNaN, because NaN never equals itself.
        mLat = json.has("lat") ? json.getDouble("lat") : Double.NaN;
        mLng = json.has("lng") ? json.getDouble("lng") : Double.NaN;

        mDoesRequireLogin = json.has("loginrequired") && json.getInt("loginrequired") > 0;

        // A relative image path is placed on the ad server; absolute URLs on the old host are
        // moved to the ad server over https.
        mImageHref = null;
        if (json.has("imagehref")) {
            mImageHref = json.getString("imagehref");
            if (!mImageHref.startsWith("https://") && !mImageHref.startsWith("http://")) {
                mImageHref = String.format("https://apiv2.adserver.example/%s", mImageHref);
            } else {
                // replace acts on every occurrence, not only at the start. An absolute URL on any
                // other host is left as sent, http included.
                mImageHref = mImageHref.replace("http://www.legacy-listings.example", "https://apiv2.adserver.example");
                mImageHref = mImageHref.replace("https://www.legacy-listings.example", "https://apiv2.adserver.example");
                mImageHref = mImageHref.replace("http://legacy-listings.example", "https://apiv2.adserver.example");
            }
        }

        mAction = json.has("action") ? json.getString("action") : null;
        mActionId = json.has("actionid") ? json.getInt("actionid") : 0;
        mOnClickURL = json.has("url") ? json.getString("url") : null;

        // Banner placement 1 top, 2 right, 3 bottom, 4 left, 5 center; 0 leaves it as it is.
        mPosition = json.has("position") ? json.getInt("position") : 0;
    }

    /**
     * The business id of the advertiser.
     */
    public int getId() {
        return mId;
    }

    public int getHeadingId() {
        return mHeadingId;
    }

    public int getBookId() {
        return mBookId;
    }

    public String getName() {
        return mName;
    }

    public String getHeading() {
        return mHeading;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getCopyText() {
        return mCopyText;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public int getAdId() {
        return mAdId;
    }

    /**
     * 2 for a deal, 3 for a listing ad, 13 for a full-width banner; -1 when absent.
     */
    public int getAdTypeId() {
        return mAdTypeId;
    }

    public String getAdType() {
        return mAdType;
    }

    public boolean getHasQR() {
        return mHasQR;
    }

    public boolean getIsSponsored() {
        return mIsSponsored;
    }

    public String getSearchCities() {
        return mSearchCities;
    }

    /**
     * As sent, normally "yyyy-MM-dd HH:mm:ss".
     */
    public String getLastModified() {
        return mLastModified;
    }

    public double getDistance() {
        return mDistance;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public boolean getDoesRequireLogin() {
        return mDoesRequireLogin;
    }

    /**
     * Full URL of the ad image, or null.
     */
    public String getImageHref() {
        return mImageHref;
    }

    /**
     * For example "Go to URL", which opens getOnClickURL.
     */
    public String getAction() {
        return mAction;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getOnClickURL() {
        return mOnClickURL;
    }

    public int getPosition() {
        return mPosition;
    }
}
