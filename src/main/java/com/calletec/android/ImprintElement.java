/*
 * Holds one listing entry: a name, street, city-state-zip line, extra lines, phone list, phone tag
 * list, distance, latitude, longitude, logo image string and geo location index. The three lists
 * are stored as the exact references passed in, without a copy. A later change the caller makes to
 * one of those lists therefore shows through the getters. ImprintElementList writes and reads
 * these fields through an Android Parcel.
 */
package com.calletec.android;

import java.util.ArrayList;

public class ImprintElement {
	private String _name;
	private String _street;
	private String _city_state_zip;
	private ArrayList<String> _extra_line_list;
	private ArrayList<String> _phone_list;
	private ArrayList<String> _phone_tag_list;
	private double _distance;
	private double _lat;
	private double _lng;
	private String _image_logo;
	private int _geoLocation_index;

	/**
	 * Unset values start as null lists, distance -1, and latitude and longitude NaN. The geo
	 * location index starts at -1. Because NaN never equals itself, a test for a missing
	 * coordinate has to use Double.isNaN.
	 */
	public ImprintElement() {
		super();
		_name = null;
		_extra_line_list = null;
		_phone_list = null;
		_phone_tag_list = null;
		_distance = -1;
		_lat = Double.NaN;
		_lng = Double.NaN;
		_geoLocation_index = -1;
	}
	/**
	 * Any of the three lists may be null. ImprintElementList writes a null list as length 0 and
	 * reads length 0 back as null.
	 */
	public ImprintElement(String name, String street, String city_state_zip, ArrayList<String> extra_line_list,
			ArrayList<String> phone_list, ArrayList<String> phone_tag_list, 
			double distance, double lat, double lng,
			String image_logo, int geoLocation_index) {
		super();
		_name = name;
		_street = street;
		_city_state_zip = city_state_zip;
		_extra_line_list = extra_line_list;
		_phone_list = phone_list;
		_phone_tag_list = phone_tag_list;
		_lat = lat;
		_lng = lng;
		_image_logo = image_logo;
		_distance = distance;
		_geoLocation_index = geoLocation_index;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getImageLogo() {
		return _image_logo;
	}
	public void setImageLogo(String image_logo) {
		this._image_logo = image_logo;
	}
	public double getDistance() {
		return _distance;
	}
	public void setDistance(double distance) {
		this._distance = distance;
	}
	public double getLat() {
		return _lat;
	}
	public void setLat(double lat) {
		this._lat = lat;
	}
	public double getLng() {
		return _lng;
	}
	public void setLng(double lng) {
		this._lng = lng;
	}
	public void setStreet(String street) {
		this._street = street;
	}
	public String getStreet() {
		return _street;
	}
	public void setCityStateZip(String city_state_zip) {
		this._city_state_zip = city_state_zip;
	}
	public String getCityStateZip() {
		return _city_state_zip;
	}
	public void setPhoneList(ArrayList<String> phone_list) {
		this._phone_list = phone_list;
	}
	public ArrayList<String> getPhoneList() {
		return _phone_list;
	}
	public void setPhoneTagList(ArrayList<String> phone_tag_list) {
		this._phone_tag_list = phone_tag_list;
	}
	public ArrayList<String> getPhoneTagList() {
		return _phone_tag_list;
	}
	public void setExtraLineList(ArrayList<String> extra_line_list) {
		this._extra_line_list = extra_line_list;
	}
	public ArrayList<String> getExtraLineList() {
		return _extra_line_list;
	}
	public void setGeoLocationIndex(int geoLocation_index) {
		this._geoLocation_index = geoLocation_index;
	}
	public int getGeoLocationIndex() {
		return _geoLocation_index;
	}
}
