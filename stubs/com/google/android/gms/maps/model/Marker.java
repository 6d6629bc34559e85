// Stand-in for the Google Maps SDK's Marker: a point on the map with a title, a snippet and an icon
// (the real SDK is a renderer and is not served here). The map it belongs to shows and hides its
// info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	/**
	 * Called by GoogleMap.addMarker; the app does not make markers itself.
	 */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Shows this marker's info window, closing any other one the map shows.
	 */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}
}
