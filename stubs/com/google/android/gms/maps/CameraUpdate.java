// Stand-in for the Google Maps SDK's CameraUpdate: a camera move made by CameraUpdateFactory (the
// real SDK is a renderer and is not served here). It is either a fixed camera position or a box to
// fit into the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/** The highest zoom level of a normal map. */
	private static final float MAX_ZOOM = 21f;

	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this update, for a map view of the given size. A box is centred and gets
	 * the highest zoom at which it still fits; a single point gets the highest zoom level.
	 */
	CameraPosition resolve(int width, int height, float density) {
		if (position != null) {
			return position;
		}
		if (width == 0 || height == 0) {
			throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
		}
		double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
		// A box across the 180th meridian gets a negative span and zoom 0; the SDK fits it.
		double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		// pixels per degree that still fit the box; a zero span divides to infinity
		double scale = Math.min((width - 2 * padding) / longitudeSpan, (height - 2 * padding) / latitudeSpan);
		float zoom = 0f;
		if (scale > 0) {
			zoom = (float) Math.max(0, Math.min(MAX_ZOOM,
					Math.log(scale / Projection.pixelsPerDegree(0f, density)) / Math.log(2)));
		}
		return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).build();
	}
}
