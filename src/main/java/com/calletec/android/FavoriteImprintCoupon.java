/*
 * Holds one favorited coupon and the business that offers it. It keeps the business's name,
 * address, phone and location, the coupon's text, dates, image size, URL, type and flags, plus
 * distance, level and user fields. Every field is read and written through plain getters and
 * setters that store values as given, with no validation, parsing or null checks.
 * FavoriteImprintCouponList builds instances with the no-arg constructor and then fills every
 * field through the setters.
 */
package com.calletec.android;

public class FavoriteImprintCoupon {
	private String _name;
	private String _heading;
	private String _phone;
	private String _street;
	private String _cityState;
	private String _geoLocation;
	private int _couponID;
	private int _coupontypeID;
	private String _headline;
	private String _description;
	private String _start_date;
	private String _expire_date;
	/**
	 * Width and height start at NaN, not 0, so a coupon whose size was never set can be told apart
	 * from a zero size; test it with Double.isNaN, because NaN == NaN is false.
	 */
	private double _width = Double.NaN;
	private double _height = Double.NaN;
	private String _couponURL;
	private boolean _has_QR;
	private String _coupontype;
	private String _searchcity;
	private String _lastmodified;
	private boolean _isSponsored;
	/**
	 * Unlike width and height, distance defaults to 0.0, so an unset distance looks the same as a
	 * real distance of zero.
	 */
	private double _distance;
	private int _subLevel;
	private boolean _loginRequired;
	private int _redeemedLevel;
	private int _userID;
	
	/**
	 * Leaves String fields null, ints 0, booleans false, distance 0.0, and width and height NaN
	 * until the setters are called.
	 */
	public FavoriteImprintCoupon(){}
	/**
	 * The parameter order does not follow the field order; for example, coupontype comes before
	 * has_QR and the dates come before width and height. Callers must pass arguments in this
	 * parameter order, because the many same-typed String and int parameters let a swap compile
	 * silently.
	 */
	public FavoriteImprintCoupon(String name, String heading, String phone, String street, String cityState,
								 String geoLocation, int couponID, int coupontypeID, String headline,
								 String description, String start_date, String expire_date,double width, double height,
								 String couponURL, String coupontype, boolean has_QR, String searchcity, 
								 String lastmodified, boolean isSponsored, double distance, int subLevel,
								 boolean loginRequired,int redeemedLevel,int userID){
		_name=name;
		_heading=heading;
		_phone=phone;
		_street=street;
		_cityState=cityState;
		_geoLocation=geoLocation;
		_couponID=couponID;
		_coupontypeID=coupontypeID;
		_headline=headline;
		_description=description;
		_start_date=start_date;
		_expire_date=expire_date;
		_width=width;
		_height=height;
		_couponURL=couponURL;
		_has_QR=has_QR;
		_coupontype=coupontype;
		_searchcity=searchcity;
		_lastmodified=lastmodified;
		_isSponsored=isSponsored;
		_distance=distance;
		_subLevel=subLevel;
		_loginRequired=loginRequired;
		_redeemedLevel=redeemedLevel;
		_userID=userID;
	}
	public String getHeadline() {
		return _headline;
	}
	public void setHeadline(String headline) {
		_headline = headline;
	}
	public String getCouponURL() {
		return _couponURL;
	}
	public void setCouponURL(String couponURL) {
		_couponURL = couponURL;
	}
	/**
	 * May return NaN when the width was never set, both from the no-arg constructor and after a
	 * Parcel round trip.
	 */
	public double getWidth() {
		return _width;
	}
	public void setWidth(double width) {
		_width = width;
	}
	public double getHeight() {
		return _height;
	}
	public void setHeight(double height) {
		_height = height;
	}
	public void setDescription(String description) {
		_description = description;
	}
	public String getDescription() {
		return _description;
	}
	/**
	 * Start and expire dates are kept as raw strings, so any format or null is stored unchecked,
	 * and nothing in this class compares them.
	 */
	public void setStartDate(String start_date) {
		_start_date = start_date;
	}
	public String getStartDate() {
		return _start_date;
	}
	public String getExpireDate() {
		return _expire_date;
	}
	public void setExpireDate(String expire_date) {
		_expire_date = expire_date;
	}
	public void setCouponType(String coupontype) {
		_coupontype = coupontype;
	}
	public String getCouponType() {
		return _coupontype;
	}
	/**
	 * FavoriteImprintCouponList writes this flag, isSponsored and isLoginRequired to a Parcel as a
	 * byte of 1 or 0, and reads any nonzero byte back as true.
	 */
	public boolean isHasQR() {
		return _has_QR;
	}
	public void setHasQR(boolean has_QR) {
		_has_QR = has_QR;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public String getHeading() {
		return _heading;
	}
	public void setHeading(String heading) {
		_heading = heading;
	}
	public String getPhone() {
		return _phone;
	}
	public void setPhone(String phone) {
		_phone = phone;
	}
	public String getStreet() {
		return _street;
	}
	public void setStreet(String street) {
		_street = street;
	}
	public String getCityState() {
		return _cityState;
	}
	public void setCityState(String cityState) {
		_cityState = cityState;
	}
	public String getGeoLocation() {
		return _geoLocation;
	}
	public void setGeoLocation(String geoLocation) {
		_geoLocation = geoLocation;
	}
	public int getCouponID() {
		return _couponID;
	}
	public void setCouponID(int couponID) {
		_couponID = couponID;
	}
	/**
	 * The numeric type id and the coupontype string are separate fields, so setting one never
	 * updates the other.
	 */
	public int getCoupontypeID() {
		return _coupontypeID;
	}
	public void setCoupontypeID(int coupontypeID) {
		_coupontypeID = coupontypeID;
	}
	public String getSearchcity() {
		return _searchcity;
	}
	public void setSearchcity(String searchcity) {
		_searchcity = searchcity;
	}
	public String getLastmodified() {
		return _lastmodified;
	}
	public void setLastmodified(String lastmodified) {
		_lastmodified = lastmodified;
	}
	public boolean isSponsored() {
		return _isSponsored;
	}
	public void setSponsored(boolean isSponsored) {
		_isSponsored = isSponsored;
	}
	public double getDistance() {
		return _distance;
	}
	public void setDistance(double distance) {
		_distance = distance;
	}
	public int getSubLevel() {
		return _subLevel;
	}
	public void setSubLevel(int subLevel) {
		_subLevel = subLevel;
	}
	public boolean isLoginRequired() {
		return _loginRequired;
	}
	public void setLoginRequired(boolean loginRequired) {
		_loginRequired = loginRequired;
	}
	public int getRedeemedLevel() {
		return _redeemedLevel;
	}
	public void setRedeemedLevel(int redeemedLevel) {
		_redeemedLevel = redeemedLevel;
	}	
	public int getUserID() {
		return _userID;
	}
	public void setUserID(int userID) {
		_userID = userID;
	}
}
