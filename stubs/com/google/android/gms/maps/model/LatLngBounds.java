// Stand-in for the Google Maps SDK's LatLngBounds: a latitude/longitude box given by its south-west
// and north-east corners (the real SDK is a renderer and is not served here). Boxes never cross the
// 180th meridian here.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// A south above north is accepted here; the SDK's constructor throws.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * Returns a new box that also holds the point; this box is left unchanged.
	 */
	public LatLngBounds including(LatLng point) {
		return new LatLngBounds(
				new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude)),
				new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude)));
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}
}
