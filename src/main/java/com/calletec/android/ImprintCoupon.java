/*
 * Holds one coupon record together with the business it belongs to. The business side is the name,
 * heading, phone, street, city-state and geo location. The coupon side is its id, type id and type
 * name, headline, description, start and expiry date strings, width, height and URL, plus a QR
 * flag, search city, last-modified string, sponsored flag, distance, subscription level, login
 * flag and redeemed level. Every field is plain data behind a getter and setter, with no checks.
 * ImprintCouponList moves these objects through an Android Parcel field by field, so a field added
 * here must also be added to its write and read loops at the same position.
 */
package com.calletec.android;

public class ImprintCoupon {
	private String _name;
	private int _businessID;
	private String _heading;
	private int _headingID;
	private String _phone;
	private String _street;
	private String _cityState;
	private String _geoLocation;
	private int _couponID;
	private int _bookID;
	private int _coupontypeID;
	private String _coupontype;
	private String _headline;
	private String _description;
	private String _start_date;
	private String _expire_date;
	private double _width;
	private double _height;
	private String _couponURL;
	private boolean _has_QR;
	private String _searchcity;
	private String _lastmodified;	
	private boolean _isSponsored;
	private double _distance;
	private int _subLevel;
	private boolean _loginRequired;
	private int _redeemedLevel;

	/**
	 * Only the business, heading and book ids are zeroed, and width and height are set to NaN.
	 * Every other field keeps the Java default: null, 0, 0.0 or false.
	 */
	public ImprintCoupon() {
		super();
		_name = null;
		_businessID = 0;
		_headingID = 0;
		_bookID = 0;
		_width = Double.NaN;
		_height = Double.NaN;
	}
	/**
	 * This constructor takes no business, heading or book id, so those three stay 0 until
	 * setBusinessID, setHeadingID and setBookID are called. Width and height are stored as given,
	 * so a caller can pass Double.NaN to match the no-argument constructor.
	 */
	public ImprintCoupon(String name, String heading, String phone, String street,
			String cityState, String geoLocation, int couponID, int couponTypeID,
			String headline, String description, 
			String startDate, String expDate, double width, double height, String url, String couponType,
			boolean hasQR, String cityName, String lastMod, boolean isSponsored, double distance,
			int subscriptionLevel, boolean loginRequired, int redeemedLevel) {
		super();
		_name = name;
		_heading = heading;
		_phone = phone;
		_street = street;
		_cityState = cityState;
		_geoLocation = geoLocation;
		_couponID = couponID;
		_coupontypeID = couponTypeID;
		_headline = headline;
		_description=description; 
		_start_date = startDate;
		_expire_date = expDate;
		_width = width;
		_height = height;
		_couponURL = url;
		_has_QR = hasQR;
		// The coupon type name is stored separately from the numeric type id set above, and the
		// two are never checked against each other here.
		_coupontype = couponType;
		_searchcity = cityName;
		_lastmodified = lastMod;
		_isSponsored = isSponsored;
		_distance = distance;
		_subLevel = subscriptionLevel;
		_loginRequired = loginRequired;
		_redeemedLevel = redeemedLevel;
	}
	public String getHeadline() {
		return _headline;
	}
	public void setHeadline(String headline) {
		this._headline = headline;
	}
	public String getCouponURL() {
		return _couponURL;
	}
	public void setCouponURL(String url) {
		this._couponURL = url;
	}
	
	public double getWidth() {
		return _width;
	}
	public void setWidth(double width) {
		this._width = width;
	}
	public double getHeight() {
		return _height;
	}
	public void setHeight(double height) {
		this._height = height;
	}
	public void setDescription(String description){
		this._description = description;
	}
	public String getDescription() {
		return _description;
	}
	public void setStartDate(String startDate){
		this._start_date = startDate;
	}
	public String getStartDate(){
		return _start_date;
	}
	public String getExpireDate(){
		return _expire_date;
	}
	public void setExpireDate(String exp_date){
		this._expire_date = exp_date;
	}
	public void setCouponType(String couponType) {
		this._coupontype = couponType;
	}
	public String getCouponType() {
		return _coupontype;
	}
	
	/**
	 * In ImprintCouponList this flag travels as one byte: 1 is written for true, and any nonzero
	 * byte reads back as true.
	 */
	public boolean isHasQR() {
		return _has_QR;
	}
	public void setHasQR(boolean has_QR) {
		this._has_QR = has_QR;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getHeading() {
		return _heading;
	}
	public void setHeading(String heading) {
		this._heading = heading;
	}
	public String getPhone() {
		return _phone;
	}
	public void setPhone(String phone) {
		this._phone = phone;
	}
	public String getStreet() {
		return _street;
	}
	public void setStreet(String street) {
		this._street = street;
	}
	public String getCityState() {
		return _cityState;
	}
	public void setCityState(String cityState) {
		this._cityState = cityState;
	}
	public String getGeoLocation() {
		return _geoLocation;
	}
	public void setGeoLocation(String geo_location) {
		this._geoLocation = geo_location;
	}
	public int getCouponID() {
		return _couponID;
	}
	public void setCouponID(int couponID) {
		this._couponID = couponID;
	}
	public int getCoupontypeID() {
		return _coupontypeID;
	}
	public void setCoupontypeID(int coupontypeID) {
		this._coupontypeID = coupontypeID;
	}
	public String getSearchcity() {
		return _searchcity;
	}
	public void setSearchcity(String searchcity) {
		this._searchcity = searchcity;
	}
	public String getLastmodified() {
		return _lastmodified;
	}
	public void setLastmodified(String lastmodified) {
		this._lastmodified = lastmodified;
	}
	public boolean isSponsored() {
		return _isSponsored;
	}
	public void setSponsored(boolean isSponsored) {
		this._isSponsored = isSponsored;
	}
	/**
	 * Distance is a stored value only; nothing in this class derives it from the geo location
	 * string.
	 */
	public double getDistance() {
		return _distance;
	}
	public void setDistance(double distance) {
		this._distance = distance;
	}
	public int getSubLevel() {
		return _subLevel;
	}
	public void setSubLevel(int subLevel) {
		this._subLevel = subLevel;
	}
	public boolean isLoginRequired() {
		return _loginRequired;
	}
	public void setLoginRequired(boolean loginRequired) {
		this._loginRequired = loginRequired;
	}
	public int getRedeemedLevel() {
		return _redeemedLevel;
	}
	public void setRedeemedLevel(int redeemedLevel) {
		this._redeemedLevel = redeemedLevel;
	}
	
	/**
	 * The business, heading and book ids come last in the parcel layout, after the redeemed level.
	 */
	public int getBusinessID() {
		return _businessID;
	}
	public void setBusinessID(int businessID) {
		this._businessID = businessID;
	}
	public int getHeadingID() {
		return _headingID;
	}
	public void setHeadingID(int headingID) {
		this._headingID = headingID;
	}
	public int getBookID() {
		return _bookID;
	}
	public void setBookID(int bookID) {
		this._bookID = bookID;
	}
}
