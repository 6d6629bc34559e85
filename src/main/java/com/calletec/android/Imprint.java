package com.calletec.android;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One business listing as the search parsers build it. The street, city line, phone and
 * coordinates are those of the nearest address element; the full set of addresses is in the
 * element list. The listing travels between screens as a Bundle with string keys (toBundle and
 * fromBundle), and the nested lists go in as their own Parcelable or string-list values.
 */
public class Imprint {
	/**
	 * Everything here is passed in by the constructor except the rating pair; any new field needs
	 * a constructor argument, a toBundle key and a matching fromBundle read, or it is lost between
	 * screens.
	 */
	private String _name;
	private ArrayList<String> _category_list;
	private String _slogan;
	private String _description;
	private String _image_logo;
	/**
	 * -1 means unknown; a Bundle missing "imprintDistance" reads back 0 instead, so the sentinel
	 * is lost.
	 */
	private double _distance;
	private int _premium_level;
	private int _profile_level;
	private String _street;
	private String _city_state_zip;
	private String _phone;
	/**
	 * NaN marks a missing location. Test with Double.isNaN, since NaN never equals itself and
	 * comparing with == always fails.
	 */
	private double _lat;
	private double _lng;
	private boolean _has_website;
	private boolean _has_coupon;
	/**
	 * Two flags that every caller passes as false and that nothing reads. They are kept only so
	 * that the constructor and the Bundle round trip carry every argument.
	 */
	private boolean _flag_reserved1;
	private boolean _flag_reserved2;
	private ImprintCouponList _coupon_list;
	private ArrayList<String> _pageserver_coupon_list;
	private String _about;
	private ArrayList<String> _ad_image_list;
	private String _website_url;
	private String _email_address;
	private ArrayList<String> _menu_list;
	private String _video_url;
	private boolean _is_youtube;
	/**
	 * -1 means no map pin; fromBundle without "imprintGeoIndex" gives 0, which points at the first
	 * pin.
	 */
	private int _geoLocation_index;
	private ImprintElementList _element_list;
	private ArrayList<String> _profile_list;
	private ImprintBannerList _photo_image_list;
	private ImprintBannerList _flyer_image_list;
	private ImprintBannerList _pdf_image_list;
	private String _profile_banner;
	private String _listing_id;
	private String _mmp_decals;
	private boolean _is_verified;
	private String _mobile_text;
	private String _facebook_url;
	private String _twitter_url;
	private String _linked_url;
	private String _instagram_url;
	private String _whatsapp_url;
	private int _sectionID;
	private int _imprintID;
	private boolean _hide_review;
	private String _listing_slogan;
	/**
	 * The search feed carries no rating, so these stay 0 until MyGlobalApp.modifyRateImprintList
	 * fills them in through the setters.
	 */
	private double _average_rating;
	private int _rate_review_count;

	/**
	 * The arguments follow the parsers' call order. Lists are stored by reference. Level is
	 * passed twice by every caller (the feed's "e" value), once as the premium level used for
	 * list styling and once as the profile level that the profile screen may later change.
	 */
	public Imprint(String name,
			ArrayList<String> category_list,
			String slogan,
			String description,
			String image_logo,
			double distance,
			int premium_level,
			int profile_level,
			String street,
			String city_state_zip,
			String phone,
			double lat,
			double lng,
			boolean has_website,
			boolean has_coupon,
			boolean flag_reserved1,
			boolean flag_reserved2,
			ImprintCouponList coupon_list,
			ArrayList<String> pageserver_coupon_list,
			String about,
			ArrayList<String> ad_image_list,
			String website_url,
			String email_address,
			ArrayList<String> menu_list,
			String video_url,
			boolean is_youtube,
			int geoLocation_index,
			ImprintElementList element_list,
			ArrayList<String> profile_list,
			ImprintBannerList photo_image_list,
			ImprintBannerList flyer_image_list,
			ImprintBannerList pdf_image_list,
			String profile_banner,
			String listing_id,
			String mmp_decals,
			boolean is_verified,
			String mobile_text,
			String facebook_url,
			String twitter_url,
			String linked_url,
			String instagram_url,
			String whatsapp_url,
			int sectionID,
			int imprintID,
			boolean hide_review,
			String listing_slogan) {
		super();
		_name = name;
		// Stored without a copy: the caller and this listing share the list, so a later edit
		// through either side shows in both.
		_category_list = category_list;
		_slogan = slogan;
		_description = description;
		_image_logo = image_logo;
		_distance = distance;
		_premium_level = premium_level;
		// Every caller starts this equal to the premium level; only this one has a setter, so the
		// two can differ later while list styling keeps the feed value.
		_profile_level = profile_level;
		_street = street;
		_city_state_zip = city_state_zip;
		_phone = phone;
		_lat = lat;
		_lng = lng;
		_has_website = has_website;
		_has_coupon = has_coupon;
		_flag_reserved1 = flag_reserved1;
		_flag_reserved2 = flag_reserved2;
		_coupon_list = coupon_list;
		_pageserver_coupon_list = pageserver_coupon_list;
		_about = about;
		_ad_image_list = ad_image_list;
		_website_url = website_url;
		_email_address = email_address;
		_menu_list = menu_list;
		_video_url = video_url;
		_is_youtube = is_youtube;
		_geoLocation_index = geoLocation_index;
		_element_list = element_list;
		_profile_list = profile_list;
		_photo_image_list = photo_image_list;
		_flyer_image_list = flyer_image_list;
		_pdf_image_list = pdf_image_list;
		_profile_banner = profile_banner;
		_listing_id = listing_id;
		_mmp_decals = mmp_decals;
		_is_verified = is_verified;
		_mobile_text = mobile_text;
		_facebook_url = facebook_url;
		_twitter_url = twitter_url;
		_linked_url = linked_url;
		_instagram_url = instagram_url;
		_whatsapp_url = whatsapp_url;
		_sectionID = sectionID;
		_imprintID = imprintID;
		_hide_review = hide_review;
		_listing_slogan = listing_slogan;
		// Ratings are never constructor arguments, so any copy made through the constructor starts
		// at 0 and must set them afterwards, as fromBundle does.
		_average_rating = 0;
		_rate_review_count = 0;
	}

	public String getName() {
		return _name;
	}
	/**
	 * The headings of the listing, primary heading first. May be null after a Bundle round trip
	 * of a null list.
	 */
	public ArrayList<String> getCategoryList() {
		return _category_list;
	}
	public void setCategoryList(ArrayList<String> category_list) {
		_category_list = category_list;
	}
	public String getSlogan() {
		return _slogan;
	}
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		_description = description;
	}
	public String getImageLogo() {
		return _image_logo;
	}
	/**
	 * Distance of the nearest address element, -1 when unknown.
	 */
	public double getDistance() {
		return _distance;
	}
	public int getPremiumLevel() {
		return _premium_level;
	}
	public int getProfileLevel() {
		return _profile_level;
	}
	public void setProfileLevel(int profile_level) {
		// Changes only the profile level; getPremiumLevel keeps the value the listing was built
		// with.
		_profile_level = profile_level;
	}
	public String getStreet() {
		return _street;
	}
	public String getCityStateZip() {
		return _city_state_zip;
	}
	public String getPhone() {
		return _phone;
	}
	/**
	 * NaN when the nearest element has no location.
	 */
	public double getLat() {
		// A listing rebuilt by fromBundle without the "imprintLat" key reads 0.0 here, a real
		// point, instead of NaN.
		return _lat;
	}
	public double getLng() {
		return _lng;
	}
	/**
	 * True when the parser found a web link that is not a social or messaging site.
	 */
	public boolean isWebsite() {
		return _has_website;
	}
	public boolean hasCoupon() {
		return _has_coupon;
	}
	public void setHasCoupon(boolean has_coupon) {
		// Independent of the coupon list: setting this flag does not touch _coupon_list, and
		// setCouponList does not change the flag, so callers update both.
		_has_coupon = has_coupon;
	}
	public void setCouponList(ImprintCouponList coupon_list) {
		_coupon_list = coupon_list;
	}
	/**
	 * The coupon image URLs from the feed ("cpns" or "cpn"); the profile screen appends more.
	 */
	public ArrayList<String> getPageserverCouponList() {
		// Returns the held list itself, so appending to it changes this listing.
		return _pageserver_coupon_list;
	}
	public ArrayList<String> getADImageList() {
		return _ad_image_list;
	}
	public void setADImageList(ArrayList<String> ad_image_list) {
		// Replaces the reference; the old list is left as it was.
		_ad_image_list = ad_image_list;
	}
	public String getWebSiteUrl() {
		return _website_url;
	}
	public String getEmailAddress() {
		return _email_address;
	}
	public ArrayList<String> getMenuList() {
		return _menu_list;
	}
	/**
	 * An image-server URL for an uploaded video, or a YouTube video id when isYouTube is true.
	 */
	public String getVideoUrl() {
		return _video_url;
	}
	public boolean isYouTube() {
		return _is_youtube;
	}
	/**
	 * Index of the listing's pin among the map annotations, -1 when it has none.
	 */
	public int getGeoLocationIndex() {
		return _geoLocation_index;
	}
	/**
	 * All address elements, nearest first.
	 */
	public ImprintElementList getElementList() {
		return _element_list;
	}
	/**
	 * Extra "Label: value" lines (Web, Email, specialties, social sites, keywords).
	 */
	public ArrayList<String> getProfileList() {
		return _profile_list;
	}
	/**
	 * Square banners (element types 13, 154, 157 and 228).
	 */
	public ImprintBannerList getPhotoImageList() {
		return _photo_image_list;
	}
	/**
	 * Vertical banners (element type 229).
	 */
	public ImprintBannerList getFlyerImageList() {
		return _flyer_image_list;
	}
	/**
	 * Horizontal banners (element type 230), shown as previews of PDF files.
	 */
	public ImprintBannerList getPdfImageList() {
		return _pdf_image_list;
	}
	/**
	 * The heading image URL, or null.
	 */
	public String getProfileBanner() {
		return _profile_banner;
	}
	public String getMMPDecals() {
		return _mmp_decals;
	}
	public boolean is_verified() {
		return _is_verified;
	}
	public String getFacebookURL() {
		return _facebook_url;
	}
	public String getTwitterURL() {
		return _twitter_url;
	}
	public String getLinkedURL() {
		return _linked_url;
	}
	public String getInstagramURL() {
		return _instagram_url;
	}
	public int getSectionID() {
		return _sectionID;
	}
	public int getImprintID() {
		return _imprintID;
	}
	/**
	 * True when the feed's "noreviews" count is positive.
	 */
	public boolean isHideReview() {
		return _hide_review;
	}
	/**
	 * The subtitle shown in lists: the short description when there is one, else the slogan.
	 */
	public String getListingSlogan() {
		return _listing_slogan;
	}
	public double getAverageRating() {
		return _average_rating;
	}
	public void setAverageRating(double average_rating) {
		_average_rating = average_rating;
	}
	public int getRateReviewCount() {
		return _rate_review_count;
	}
	public void setRateReviewCount(int rate_review_count) {
		_rate_review_count = rate_review_count;
	}

	/**
	 * Every field goes under its own key, which must match fromBundle exactly. Callers add their
	 * own keys to the returned Bundle (such as "LoadingImprintCategoryList" or the rating keys of
	 * ImprintRateAndReview), so none of these keys may reuse those names.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("imprintName", _name);
		b.putStringArrayList("imprintCategoryList", _category_list);
		b.putString("imprintSlogan", _slogan);
		b.putString("imprintDescription", _description);
		b.putString("imprintImageLogo", _image_logo);
		b.putDouble("imprintDistance", _distance);
		b.putInt("imprintPremiumLevel", _premium_level);
		b.putInt("imprintProfileLevel", _profile_level);
		b.putString("imprintStreet", _street);
		b.putString("imprintCityStateZip", _city_state_zip);
		b.putString("imprintPhoneNumber", _phone);
		// A NaN coordinate is stored as it is and reads back as NaN when the key is present.
		b.putDouble("imprintLat", _lat);
		b.putDouble("imprintLng", _lng);
		b.putBoolean("imprintHasWebsite", _has_website);
		b.putBoolean("imprintHasCoupon", _has_coupon);
		b.putBoolean("imprintFlagReserved1", _flag_reserved1);
		b.putBoolean("imprintFlagReserved2", _flag_reserved2);
		// putParcelable accepts this list only because ImprintCouponList is Parcelable; what
		// survives the trip depends on its own write and read order.
		b.putParcelable("imprintCouponList", _coupon_list);
		b.putStringArrayList("imprintPageserverCouponList", _pageserver_coupon_list);
		b.putString("imprintAbout", _about);
		b.putStringArrayList("imprintADImageList", _ad_image_list);
		b.putString("imprintWebsiteURL", _website_url);
		b.putString("imprintEmailAddress", _email_address);
		b.putStringArrayList("imprintMenuList", _menu_list);
		b.putString("imprintVideoURL", _video_url);
		b.putBoolean("imprintIsYouTube", _is_youtube);
		b.putInt("imprintGeoIndex", _geoLocation_index);
		b.putParcelable("imprintElementList", _element_list);
		b.putStringArrayList("imprintProfileList", _profile_list);
		b.putParcelable("imprintPhotoImageList", _photo_image_list);
		b.putParcelable("imprintFlyerImageList", _flyer_image_list);
		b.putParcelable("imprintPdfImageList", _pdf_image_list);
		b.putString("imprintProfileBanner", _profile_banner);
		b.putString("imprintListingID", _listing_id);
		b.putString("imprintMMPDecals", _mmp_decals);
		b.putBoolean("imprintIsVerified", _is_verified);
		b.putString("imprintMobileText", _mobile_text);
		b.putString("imprintFacebookURL", _facebook_url);
		b.putString("imprintTwitterURL", _twitter_url);
		b.putString("imprintLinkedURL", _linked_url);
		b.putString("imprintInstagramURL", _instagram_url);
		b.putString("imprintWhatsappURL", _whatsapp_url);
		b.putInt("imprintSectionID", _sectionID);
		// The key is plain "imprintID"; fromBundle reads the same string, so renaming one side
		// alone makes the id come back 0.
		b.putInt("imprintID", _imprintID);
		b.putBoolean("imprintHideReview", _hide_review);
		b.putString("imprintListingSlogan", _listing_slogan);
		// The rating goes in under these keys because the constructor resets it to 0; fromBundle
		// restores it with the setters.
		b.putDouble("imprintAverageRating", _average_rating);
		b.putInt("imprintRateReviewCount", _rate_review_count);
		return b;
	}

	/**
	 * Returns null for a null Bundle (a screen started without extras). Missing keys read back as
	 * null, 0 or false, so a Bundle without "imprintLat" gives 0.0 rather than NaN.
	 */
	public static Imprint fromBundle(Bundle b) {
		if (b == null) {
			return null;
		}
		// Arguments must stay in the constructor's exact order. Many neighbours share a type
		// (strings, booleans, the banner lists), so a swap still compiles and quietly moves values
		// between fields. A missing Parcelable key gives null, and casting null succeeds, so those
		// lists come back null instead of throwing.
		Imprint imprint = new Imprint(
				b.getString("imprintName"),
				b.getStringArrayList("imprintCategoryList"),
				b.getString("imprintSlogan"),
				b.getString("imprintDescription"),
				b.getString("imprintImageLogo"),
				b.getDouble("imprintDistance"),
				b.getInt("imprintPremiumLevel"),
				b.getInt("imprintProfileLevel"),
				b.getString("imprintStreet"),
				b.getString("imprintCityStateZip"),
				b.getString("imprintPhoneNumber"),
				b.getDouble("imprintLat"),
				b.getDouble("imprintLng"),
				b.getBoolean("imprintHasWebsite"),
				b.getBoolean("imprintHasCoupon"),
				b.getBoolean("imprintFlagReserved1"),
				b.getBoolean("imprintFlagReserved2"),
				(ImprintCouponList) b.getParcelable("imprintCouponList"),
				b.getStringArrayList("imprintPageserverCouponList"),
				b.getString("imprintAbout"),
				b.getStringArrayList("imprintADImageList"),
				b.getString("imprintWebsiteURL"),
				b.getString("imprintEmailAddress"),
				b.getStringArrayList("imprintMenuList"),
				b.getString("imprintVideoURL"),
				b.getBoolean("imprintIsYouTube"),
				b.getInt("imprintGeoIndex"),
				(ImprintElementList) b.getParcelable("imprintElementList"),
				b.getStringArrayList("imprintProfileList"),
				(ImprintBannerList) b.getParcelable("imprintPhotoImageList"),
				(ImprintBannerList) b.getParcelable("imprintFlyerImageList"),
				(ImprintBannerList) b.getParcelable("imprintPdfImageList"),
				b.getString("imprintProfileBanner"),
				b.getString("imprintListingID"),
				b.getString("imprintMMPDecals"),
				b.getBoolean("imprintIsVerified"),
				b.getString("imprintMobileText"),
				b.getString("imprintFacebookURL"),
				b.getString("imprintTwitterURL"),
				b.getString("imprintLinkedURL"),
				b.getString("imprintInstagramURL"),
				b.getString("imprintWhatsappURL"),
				b.getInt("imprintSectionID"),
				b.getInt("imprintID"),
				b.getBoolean("imprintHideReview"),
				b.getString("imprintListingSlogan"));
		// Restored after construction, since the constructor always sets both to 0; a Bundle
		// without these keys leaves them at 0.
		imprint.setAverageRating(b.getDouble("imprintAverageRating"));
		imprint.setRateReviewCount(b.getInt("imprintRateReviewCount"));
		return imprint;
	}
}
