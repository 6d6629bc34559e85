/*
 * Holds one weather reading (unit, condition code, city and state, coordinates, integer
 * temperature, link and description) and copies it to and from an Android Bundle under fixed
 * string keys. The two toBundle methods write the same key set that fromBundle reads, so a round
 * trip restores every field.
 */
package com.calletec.android;

import android.os.Bundle;

public class WeatherItem 
{
	private String _unit;
	private int _code;
	private String _city;
	private String _state;
	private double _lat;
	private double _long;
	private int _temperature;
	private String _web_link;
	private String _decription;
	
	/**
	 * Coordinates start as NaN so an item whose location was never set can be told apart from one
	 * at 0,0.
	 */
	public WeatherItem()
	{
		_lat = Double.NaN;
		_long = Double.NaN;
	}
	
	public WeatherItem(String unit, int wCode, String city, String state, double lat, double lng, int temperature, String link, String description) 
	{
		_unit = unit;
		_code = wCode;
		_city = city;
		_state = state;
		_lat = lat;
		_long = lng;
		_temperature = temperature;
		_web_link = link;
		_decription = description;
	}
	
	public String getUnit() { return _unit; }
	public void setUnit(String unit){ _unit = unit; }
	
	public String getDescription() { return _decription; }
	public void setDescription(String description){ _decription = description; }
	
	public int getTemperature() { return _temperature; }
	public void setTemperature(int temperature){ _temperature = temperature; }
	
	public void setCode(int code){ _code = code;	}
	public int getCode() { return _code; }
	
	public void setCity(String city){ _city = city; }
	public String getCity() { return _city; }
	
	public String getState() { return _state; }
	public void setState(String state){ _state = state; }
	
	public double getLatitude() { return _lat; }
	public void setLatitude(double latitude){ _lat = latitude; }
	
	public double getLongitude() { return _long; }
	public void setLongitude(double longitude){ _long = longitude; }
	
	public void setWebLink(String link){ _web_link = link; }
	public String getWebLink() { return _web_link; }
	
	
	public Bundle toBundle()
	{
		Bundle b = new Bundle();
		b.putString("TemperatureUnit", _unit);
		b.putInt("weatherCode", _code);
		b.putDouble("cityLatitude", _lat);
		b.putDouble("cityLongitude", _long);
		b.putInt("temperaturevalue", _temperature);
		b.putString("weatherCity", _city);
		b.putString("weatherState", _state);
		b.putString("weatherDescription", _decription);
		b.putString("weatherWebLink", _web_link);
		return b;
	}
	
	/**
	 * Writes into the caller's bundle, overwriting any values already stored under these keys
	 * while keeping its other entries.
	 */
	public void toBundle(Bundle b)
	{
		b.putString("TemperatureUnit", _unit);
		b.putInt("weatherCode", _code);
		b.putDouble("cityLatitude", _lat);
		b.putDouble("cityLongitude", _long);
		b.putInt("temperaturevalue", _temperature);
		b.putString("weatherCity", _city);
		b.putString("weatherState", _state);
		b.putString("weatherDescription", _decription);
		b.putString("weatherWebLink", _web_link);
	}
	
	/**
	 * Missing keys fall back to Bundle defaults: null strings, 0 ints and 0.0 doubles. An item
	 * read from an empty bundle therefore has coordinates 0.0, not the NaN the no-argument
	 * constructor sets.
	 */
	public static WeatherItem fromBundle(Bundle b)
	{
		return new WeatherItem(b.getString("TemperatureUnit"), b.getInt("weatherCode"), 
								b.getString("weatherCity"), b.getString("weatherState"),
								b.getDouble("cityLatitude"), b.getDouble("cityLongitude"), b.getInt("temperaturevalue"), 
								b.getString("weatherWebLink"),
								 b.getString("weatherDescription"));
	}
}
