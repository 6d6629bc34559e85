/*
 * Holds one deal record (business, address, coupon text and dates, logo size and URL, flags,
 * distance and coordinates) as plain fields with getters and setters. It moves the record between
 * Android components in two separate encodings. toBundle and fromBundle map each field to a named
 * Bundle key and back through the all-fields constructor, so the key strings must match on both
 * sides. writeToParcel and readFromParcel, reached through CREATOR and the Parcel constructor,
 * stream the fields by position, so those two methods must keep the same order and types. No path
 * checks values, and nulls pass through as nulls.
 */
package com.calletec.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ImprintADDeal implements Parcelable {

	/**
	 * Starts at -1, as do _width and _height; these -1 values last only with the no-argument
	 * constructor, because the other two constructors assign every field.
	 */
	private int _geoLocation_index = -1;
	private int _bookID;
	private String _name;
	private String _heading;
	private int _headingID;
	private String _phone;
	private int _businessID;
	private String _street;
	private String _cityState;
	private String _geoLocation;
	private double _latitude;
	private double _longitude;
	private String _headline;
	private String _description;
	private String _start_date;
	private String _expire_date;
	private int _width = -1;
	private int _height = -1;
	private boolean _has_QR;
	private int _couponID;
	private int _coupontypeID;
	private String _coupontype;
	private String _searchcity;
	private String _lastmodified;
	private boolean _isSponsored;
	private double _distance;
	private int _subLevel;
	private boolean _loginRequired;
	private int _redeemedLevel;
	private String _weblink;
	private String _couponURL;
	private String _action;

	/**
	 * Leaves strings null, numbers 0 and flags false, except the three fields that start at -1.
	 */
	public ImprintADDeal(){		
	}
	
	/**
	 * Fills the fields by calling readFromParcel, so the Parcel must be positioned at data written
	 * by writeToParcel.
	 */
	public ImprintADDeal(Parcel in){
		readFromParcel(in);
	}
	/**
	 * Assigns all 32 fields straight from the arguments with no checks. The argument order is not
	 * the field order: the logo URL sits between the logo height and the coupon type, and the IDs
	 * and coordinates come last. Many neighbouring arguments share a type, so a swapped argument
	 * still compiles, and fromBundle depends on this exact order.
	 */
	public ImprintADDeal(String businessName, 
			String heading, 
			String phone,
			String street, 
			String cityState, 
			String geoLocation,	
			int couponID,
			int coupontypeID,
			String coupon_headline, 
			String coupon_description,
			String coupon_startDate, 
			String coupon_expire_date,				 
			int coupon_logo_width,
			int coupon_logo_height, 
			String coupon_logo_url, 
			String coupon_type,					 
			boolean has_QR, 
			String searchcity, 
			String lastmodified,	
			boolean is_sponsored, 
			double distance, 
			int subLevel, 
			boolean loginrequired, 
			int redeemedLevel, 
			int businessID, 
			int headingID, 
			int bookID, 
			double latitude, 				 
			double longitude,
			int geoLocation_index,
			String action,
			String web_link){
		
		_name = businessName;
		_heading = heading;
		_phone = phone;
		_street = street;
		_cityState = cityState;
		_geoLocation = geoLocation;
		_couponID = couponID;
		_coupontypeID = coupontypeID;
		_headline = coupon_headline;
		_description = coupon_description;
		_start_date = coupon_startDate;
		_expire_date = coupon_expire_date;
		_width = coupon_logo_width;
		_height = coupon_logo_height;
		_couponURL = coupon_logo_url;
		_has_QR = has_QR;
		_coupontype = coupon_type;
		_searchcity = searchcity;
		_lastmodified = lastmodified;
		_isSponsored = is_sponsored;
		_distance = distance;
		_subLevel = subLevel;
		_loginRequired = loginrequired;
		_redeemedLevel = redeemedLevel;
		_businessID =businessID;
		_headingID = headingID;
		_bookID =bookID;
		_latitude = latitude;
		_longitude = longitude;
		_geoLocation_index = geoLocation_index;
		_action = action;
		_weblink = web_link;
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
	public int getWidth() {
		return _width;
	}
	public void setWidth(int width) {
		_width = width;
	}
	public int getHeight() {
		return _height;
	}
	public void setHeight(int height) {
		_height = height;
	}
	public void setDescription(String description) {
		_description = description;
	}
	public String getDescription() {
		return _description;
	}
	public void setStartDate(String startDate) {
		_start_date = startDate;
	}
	public String getStartDate() {
		return _start_date;
	}
		
	
	public String getExpireDate() {
		return _expire_date;
	}

	public void setExpireDate(String expireDate) {
		_expire_date = expireDate;
	}
	
	public void setCouponType(String couponType){
		_coupontype = couponType;
	}	
	
	public String getCouponType(){
		return _coupontype;
	}
	
	public boolean isHasQR() {
		return _has_QR;
	}
	public void setHasQR(boolean hasQR) {
		_has_QR = hasQR;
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
	public int getBusinessID() {
		return _businessID;
	}
	public void setBusinessID(int businessID) {
		_businessID = businessID;
	}
	public int getHeadingID() {
		return _headingID;
	}
	public void setHeadingID(int headingID) {
		_headingID = headingID;
	}
	public int getBookID() {
		return _bookID;
	}
	public void setBookID(int bookID) {
		_bookID = bookID;
	}
	public double getLatitude() {
		return _latitude;
	}
	public void setLatitude(double latitude) {
		_latitude = latitude;
	}
	public double getLongitude() {
		return _longitude;
	}
	public void setLongitude(double longitude) {
		_longitude = longitude;
	}
	
	public void setGeoLocationIndex(int geoLocationIndex) {
		_geoLocation_index = geoLocationIndex;
	}
	
	public int getGeoLocationIndex() {
		return _geoLocation_index;
	}
	
	public String getAction() {
		return _action;
	}
	
	public void setAction(String action) {
		_action = action;
	}
	
	public String getWeblink() {
		return _weblink;
	}
	
	public void setWeblink(String web_link) {
		_weblink = web_link;
	}

	public Bundle toBundle(){
		// Each call builds a new Bundle, so later edits to it do not reach this object. The last
		// four keys start with a lowercase "imprintdeal", and fromBundle must spell them the same
		// way or it reads null back.
		Bundle b = new Bundle();
		b.putInt("imprintBookID", _bookID);
		b.putString("imprintBusinessName", _name);
		b.putInt("imprintBusinessID", _businessID);
		b.putInt("imprintHeadingID", _headingID);
		b.putString("imprintHeading", _heading);
		b.putString("imprintPhone", _phone);		
		b.putString("imprintDealStreet", _street);	
		b.putString("imprintDealCity", _cityState);
		b.putString("imprintDealHeadLine", _headline);
		b.putString("imprintDealDescription", _description);
		
		b.putString("imprintDealStartDate", _start_date);
		b.putString("imprintDealEndDate", _expire_date);
		
		b.putString("imprintDealLogo", _couponURL);
		b.putInt("imprintDealWidth", _width);
		b.putInt("imprintDealHeight", _height);
		b.putDouble("imprintDealDistance", _distance);
		b.putInt("imprintGeoLocationIndex", _geoLocation_index);
		b.putString("imprintDealGeoLocation", _geoLocation);
		b.putDouble("imprintDealLatitude", _latitude);
		b.putDouble("imprintDealLongitude", _longitude);		
		b.putBoolean("imprintDealHasQR", _has_QR);
		b.putBoolean("imprintDealIsSponsored", _isSponsored);
		b.putBoolean("imprintDealLoginrequired", _loginRequired);
		b.putInt("imprintDealID", _couponID);
		b.putInt("imprintDealTypeID", _coupontypeID);
		b.putString("imprintDealType", _coupontype);	
		b.putInt("imprintDealSubLevel", _subLevel);
		b.putInt("imprintDealredeemLevel", _redeemedLevel);
		
		b.putString("imprintdealSearchCity", _searchcity);
		b.putString("imprintdealLastmodified", _lastmodified);
		b.putString("imprintdealAction", _action);
		b.putString("imprintdealWebLink", _weblink);
		
		return b;
	}
	
	/**
	 * Reads the keys written by toBundle and passes them by position to the full constructor. A
	 * missing key falls back to the Bundle defaults (null, 0, 0.0, false). So a Bundle that lacks
	 * the size or index keys gives 0 for them, not the -1 the fields start with.
	 */
	public static ImprintADDeal fromBundle(Bundle b){
		return new ImprintADDeal(
		b.getString("imprintBusinessName"),
		b.getString("imprintHeading"),
		b.getString("imprintPhone"),	
		b.getString("imprintDealStreet"),
		b.getString("imprintDealCity"),
		b.getString("imprintDealGeoLocation"),
		b.getInt("imprintDealID"),
		b.getInt("imprintDealTypeID"),
		b.getString("imprintDealHeadLine"),
		b.getString("imprintDealDescription"),
		b.getString("imprintDealStartDate"),
		b.getString("imprintDealEndDate"),
		b.getInt("imprintDealWidth"),
		b.getInt("imprintDealHeight"),
		b.getString("imprintDealLogo"),
		b.getString("imprintDealType"),
		b.getBoolean("imprintDealHasQR"),
		b.getString("imprintdealSearchCity"),
		b.getString("imprintdealLastmodified"),
		b.getBoolean("imprintDealIsSponsored"),
		b.getDouble("imprintDealDistance"),
		b.getInt("imprintDealSubLevel"),
		b.getBoolean("imprintDealLoginrequired"),
		b.getInt("imprintDealredeemLevel"),
		b.getInt("imprintBusinessID"),
		b.getInt("imprintHeadingID"),
		b.getInt("imprintBookID"),
		b.getDouble("imprintDealLatitude"),
		b.getDouble("imprintDealLongitude"),
		b.getInt("imprintGeoLocationIndex"),
		b.getString("imprintdealAction"),
		b.getString("imprintdealWebLink"));			
	}
	
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel. createFromParcel
	 * delegates to the Parcel constructor, and newArray only allocates an empty array of the
	 * requested size.
	 */
	public static final Parcelable.Creator<ImprintADDeal> CREATOR = new Parcelable.Creator<ImprintADDeal>() {
		public ImprintADDeal createFromParcel(Parcel in) {
			return new ImprintADDeal(in);
		}
		public ImprintADDeal[] newArray(int size) {
			return new ImprintADDeal[size];
		}
	};
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	/**
	 * Reads the fields in the exact order and with the exact types that writeToParcel wrote them:
	 * three ints, six strings, five more strings, two ints, a flag byte, and so on. Any change to
	 * one method must be mirrored in the other, or every later field is read from the wrong bytes.
	 * Every field is overwritten, including the -1 starting values.
	 */
	public void readFromParcel(Parcel in){
		_businessID = in.readInt();
        _headingID = in.readInt();
        _bookID = in.readInt();
		_name = in.readString();
		_heading = in.readString();
		_phone = in.readString();
		_street = in.readString();
		_cityState = in.readString();
		_geoLocation = in.readString();		
		
		_headline = in.readString();
		_description = in.readString();
		_couponURL = in.readString();
		_start_date = in.readString();
		_expire_date = in.readString();
		_width = in.readInt();
		_height = in.readInt();		
		// Each boolean travels as one byte, and any nonzero byte reads as true, which matches the
		// 1 or 0 written for true or false.
		_has_QR = (in.readByte() != 0); 
		_couponID = in.readInt(); 
		_coupontypeID = in.readInt(); 
		_coupontype = in.readString();
		
		_searchcity = in.readString();
		_lastmodified = in.readString();
		_isSponsored = (in.readByte() != 0);
		_distance = in.readDouble();
		_subLevel = in.readInt();
		_loginRequired = (in.readByte() != 0);
		_redeemedLevel = in.readInt();
		
		_latitude = in.readDouble();
		_longitude = in.readDouble();
		_geoLocation_index = in.readInt();
		_action = in.readString();
		_weblink = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeInt(_businessID);
		out.writeInt(_headingID);
		out.writeInt(_bookID);
		out.writeString(_name);
		out.writeString(_heading);
		out.writeString(_phone);
		
		out.writeString(_street);
		out.writeString(_cityState);
		out.writeString(_geoLocation);
		out.writeString(_headline);
		out.writeString(_description);
		out.writeString(_couponURL);
		out.writeString(_start_date);
		out.writeString(_expire_date);
		out.writeInt(_width);
		out.writeInt(_height);
		// The flag is written as a single byte, 1 for true and 0 for false.
		out.writeByte((byte)(_has_QR ? 1 : 0));
		out.writeInt(_couponID);
		out.writeInt(_coupontypeID);
		out.writeString(_coupontype);
		out.writeString(_searchcity);
		out.writeString(_lastmodified);
		
		out.writeByte((byte)(_isSponsored? 1 : 0));
		out.writeDouble(_distance);
        out.writeInt(_subLevel);
        out.writeByte((byte)(_loginRequired? 1 : 0));
        out.writeInt(_redeemedLevel);
        // Only the Parcel depends on position. In the Bundle the coordinates sit under their own
        // keys, so the two encodings can be reordered independently.
        out.writeDouble(_latitude);
        out.writeDouble(_longitude);
        out.writeInt(_geoLocation_index);
        out.writeString(_action);
        out.writeString(_weblink);
	}
}
