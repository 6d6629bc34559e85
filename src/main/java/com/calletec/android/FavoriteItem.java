/*
 * Holds one saved favorite: a business's name, street, city line and phone, the search city, type
 * and URL it came from, its distance, a submit timestamp, and user and favorite ids. All fields
 * pass through plain getters and setters that store values unchecked.
 */
package com.calletec.android;

public class FavoriteItem {
	private String _name;
	private String _street;
	private String _city_state_zip;
	private String _phone;
	private String _search_city;
	/**
	 * The search type is a bare int; this class defines no named values or range for it.
	 */
	private int _search_type;
	private String _headline;
	/**
	 * The timestamp is a long exposed as getSubmitDate and setSubmitDate; no unit or epoch is
	 * fixed by this class.
	 */
	private long _submit_timestamp;
	private int _userID;
	private double _distance;
	private int _favoriteid;
	private String _search_url;
	
	/**
	 * Setting these three to null matches Java's default; every other reference is also null, and
	 * the numbers are 0 or 0.0.
	 */
	public FavoriteItem(){
		_phone=null;
		_headline=null;
		_search_url=null;
	}
	/**
	 * Distance is the fifth parameter, right after phone, although it is declared later among the
	 * fields, so callers must follow this parameter order.
	 */
	public FavoriteItem(String name, String street, String city_state_zip, String phone, double distance, String search_city, int search_type, String headline, long submit_timestamp, int userID, int favoriteid, String search_url){
		_name=name;
		_street=street;
		_city_state_zip=city_state_zip;
		_phone=phone;
		_distance=distance;
		_search_city=search_city;
		_search_type=search_type;
		_headline=headline;
		_submit_timestamp=submit_timestamp;
		_userID=userID;
		_favoriteid=favoriteid;
		_search_url=search_url;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public double getDistance() {
		return _distance;
	}
	public void setDistance(double distance) {
		_distance = distance;
	}
	public void setStreet(String street) {
		_street = street;
	}
	public String getStreet() {
		return _street;
	}
	public void setCityStateZip(String city_state_zip) {
		_city_state_zip = city_state_zip;
	}
	public String getCityStateZip() {
		return _city_state_zip;
	}
	public void setPhone(String phone) {
		_phone = phone;
	}
	public String getPhone() {
		return _phone;
	}
	public String getSearchCity() {
		return _search_city;
	}
	public void setSearchCity(String search_city) {
		_search_city = search_city;
	}
	public void setSearchType(int search_type) {
		_search_type = search_type;
	}
	public int getSearchType() {
		return _search_type;
	}
	public String getHeadline() {
		return _headline;
	}
	public void setHeadline(String headline) {
		_headline = headline;
	}
	public long getSubmitDate() {
		return _submit_timestamp;
	}
	public void setSubmitDate(long submit_timestamp) {
		_submit_timestamp = submit_timestamp;
	}
	public int getUserID() {
		return _userID;
	}
	public void setUserID(int userID) {
		this._userID = userID;
	}
	public String getSearchUrl() {
		return _search_url;
	}
	public void setSearchUrl(String search_url) {
		_search_url = search_url;
	}
	public int getFavoriteID() {
		return _favoriteid;
	}
	public void setFavoriteID(int favoriteid) {
		_favoriteid = favoriteid;
	}
}
