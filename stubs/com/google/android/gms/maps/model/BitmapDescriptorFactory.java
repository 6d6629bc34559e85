// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: makes marker images (the real SDK is
// a renderer and is not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
