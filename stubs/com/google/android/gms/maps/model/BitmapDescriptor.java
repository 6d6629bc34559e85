// Stand-in for the Google Maps SDK's BitmapDescriptor: the image a marker is drawn with, here a
// drawable resource (the real SDK is a renderer and is not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Not in the SDK: lets the stand-in map show the image.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
