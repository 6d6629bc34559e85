// Stand-in for the Google Maps SDK's CameraUpdateFactory: makes the camera moves that
// GoogleMap.moveCamera and animateCamera apply (the real SDK is a renderer and is not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null, 0);
	}

	/**
	 * Fits the box into the map view, less the padding in pixels on every side. The map view must
	 * have been laid out when the update is applied (see GoogleMap.OnMapLoadedCallback).
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds, padding);
	}
}
