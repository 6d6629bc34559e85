// Stand-in for the Google Maps SDK's VisibleRegion: the part of the map the view shows (the real
// SDK is a renderer and is not served here). Only the enclosing box is kept, as the map has no
// tilt or rotation here.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
