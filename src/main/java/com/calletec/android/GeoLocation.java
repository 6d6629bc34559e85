package com.calletec.android;

/**
 * A named place with its coordinates, as returned by the place lookups.
 */
public class GeoLocation {
	private String _title;
	private double _lat;
	private double _lng;

	/**
	 * The title stays null and the coordinates NaN until the setters are called.
	 */
	public GeoLocation() {
		super();
		_title = null;
		// NaN, not 0, marks unset since 0,0 is a real point; test with Double.isNaN, as NaN never
		// equals itself.
		_lat = Double.NaN;
		_lng = Double.NaN;
	}
	public GeoLocation(String title, double lat, double lng) {
		super();
		_title = title;
		_lat = lat;
		_lng = lng;
	}
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		_title = title;
	}
	public double getLat() {
		return _lat;
	}
	public void setLat(double lat) {
		_lat = lat;
	}
	public double getLng() {
		return _lng;
	}
	public void setLng(double lng) {
		_lng = lng;
	}
}
