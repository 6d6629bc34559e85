/*
 * Holds the fields of one banner: name, listing id, imprint index, image URL, width, height, web
 * link and banner id. Each field sits behind a plain getter and setter, with no checks.
 * ImprintBannerList copies these fields into and out of an Android Parcel.
 */
package com.calletec.android;

public class ImprintBanner {
	private String _name;
	private String _listingid;
	private int _imprint_index;
	private double _width;
	private double _height;
	private String _image_url;
	private String _web_link;
	private int _bannerID;

	/**
	 * Width and height start as NaN rather than 0. The banner id and imprint index keep the int
	 * default of 0, and the remaining strings stay null.
	 */
	public ImprintBanner() {
		super();
		_name = null;
		_width = Double.NaN;
		_height = Double.NaN;
	}
	/**
	 * Every field is set directly from the arguments. A caller with no size can pass Double.NaN to
	 * match the no-argument constructor.
	 */
	public ImprintBanner(int bannerID, String name, int imprintIndex, String imageURL, double width, double height, String weblink, String listingid) {
		super();
		_bannerID = bannerID;
		_name = name;
		_imprint_index = imprintIndex;
		_width = width;
		_height = height;
		_image_url = imageURL;
		_web_link = weblink;
		_listingid = listingid;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getListingid() {
		return _listingid;
	}
	public void setListingid(String listingid) {
		this._listingid = listingid;
	}
	public void setImprintIndex(int index) {
		_imprint_index = index;
	}
	public int getImprintIndex() {
		return _imprint_index;
	}
	public String getImageUrl() {
		return _image_url;
	}
	public void setImageUrl(String url) {
		this._image_url = url;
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
	public void setWebLink(String weblink){
		_web_link = weblink;
	}
	public String getWebLink(){
		return _web_link;
	}
	public int getBannerID() {
		return _bannerID;
	}
	public void setBannerID(int id) {
		this._bannerID = id;
	}
}
