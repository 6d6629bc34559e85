// Stand-in for the Google Maps SDK's Projection: converts between map points and pixels of the map
// view (the real SDK is a renderer and is not served here). The mapping is plain and linear: the
// camera target is the centre of the view, and one degree of latitude or longitude is
// 256 dp * 2^zoom / 360 pixels, the same in both directions.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final float density;

	/**
	 * A snapshot: later camera moves do not change it.
	 */
	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.density = density;
	}

	static double pixelsPerDegree(float zoom, float density) {
		// The SDK uses Mercator, where pixels per latitude degree grow away from the equator; here
		// they stay fixed.
		return 256 * density * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		double scale = pixelsPerDegree(camera.zoom, density);
		return new Point(
				(int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
				(int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree(camera.zoom, density);
		return new LatLng(
				camera.target.latitude - (point.y - height / 2.0) / scale,
				camera.target.longitude + (point.x - width / 2.0) / scale);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(
				fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}
}
