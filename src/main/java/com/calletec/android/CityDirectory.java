package com.calletec.android;

import java.util.ArrayList;

/**
 * A printed directory that covers the searched city, as the directory lookup returns it. The
 * string fields may be null, and the two town lists are null rather than empty when absent.
 */
public class CityDirectory {
	private String _name;
	private String _cover_image_url;
	private String _section;
	private String _nearest_city;
	private String _telco;
	private String _telco_url;
	private ArrayList<String> _cover_town_list;
	private ArrayList<String> _ea_list;

	/**
	 * cover_town_list holds the lookup's "towns" and ea_list its "eas".
	 */
	public CityDirectory(String name, String cover_image_url, String section, String nearest_city,
			String telco, String telco_url, ArrayList<String> cover_town_list, ArrayList<String> ea_list) {
		super();
		_name = name;
		_cover_image_url = cover_image_url;
		_section = section;
		_nearest_city = nearest_city;
		_telco = telco;
		_telco_url = telco_url;
		// Both lists are kept as passed, without a copy, so the caller's later changes show
		// through.
		_cover_town_list = cover_town_list;
		_ea_list = ea_list;
	}
	public String getName() {
		return _name;
	}
	/**
	 * Full URL of the cover image (a .jpg), or null.
	 */
	public String getCoverImageURL() {
		return _cover_image_url;
	}
	/**
	 * The city the directory is nearest to. The name keeps its callers' spelling.
	 */
	public String getNeartestCity() {
		return _nearest_city;
	}
	/**
	 * The towns the directory covers, or null.
	 */
	public ArrayList<String> getCoverTownList() {
		// Returns the stored list itself, so changing it changes this directory.
		return _cover_town_list;
	}
}
