// Stand-in for the Google Maps SDK's LatLng: a plain latitude/longitude pair in degrees (the real
// SDK is a renderer and is not served here).
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Values are kept as given; the SDK's LatLng clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
