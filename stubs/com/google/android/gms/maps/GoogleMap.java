// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers and the camera of one map and
// shows them on a plain view with no map tiles (the real SDK is a renderer and is not served here).
// Each marker is its icon at its point, an open info window is the adapter's view above its
// marker, and the view delivers taps on them and drags of the map to the listeners the app set.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		/** The whole info window, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		/** Returns true when it handled the click; false lets the map open the info window. */
		boolean onMarkerClick(Marker marker);
	}

	/** The map view that SupportMapFragment shows. */
	final FrameLayout view;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	/** Each marker with the view of its icon, in the order they were added. */
	private final Map<Marker, ImageView> markers = new LinkedHashMap<Marker, ImageView>();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0f).build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;

	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedCallback mapLoadedCallback;

	private Marker infoWindowMarker;
	private View infoWindow;

	GoogleMap(Context context) {
		view = new PlainMapView(context);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, options);
		ImageView icon = new ImageView(view.getContext());
		// A marker without an icon shows nothing here; the SDK draws its default marker.
		if (options.getIcon() != null) {
			icon.setImageResource(options.getIcon().getResourceId());
		}
		icon.setContentDescription(marker.getTitle());
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the SDK, which on an unhandled click also moves the camera to the marker,
				// this only opens the info window.
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		// icons stay below an open info window
		view.addView(icon, markers.size(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		markers.put(marker, icon);
		return marker;
	}

	/**
	 * Removes every marker and the open info window.
	 */
	public void clear() {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		for (ImageView icon : markers.values()) {
			view.removeView(icon);
		}
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.resolve(view.getWidth(), view.getHeight(), density());
		view.requestLayout();
		cameraChanged();
	}

	/**
	 * Moves at once, as moveCamera does; there is no animation here.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), density());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stored: no location is shown and no permission checked, while the SDK throws
		// SecurityException without one.
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * The callback runs once, after the map view has been laid out with a size; at once (posted)
	 * when it already has been.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (callback != null && view.getWidth() > 0 && view.getHeight() > 0) {
			postMapLoaded();
		}
	}

	/**
	 * Not in the SDK: Marker.showInfoWindow calls it. Shows the adapter's view above the marker,
	 * in place of any other open info window; a click on it goes to the info window click listener.
	 */
	public void showInfoWindow(final Marker marker) {
		if (!markers.containsKey(marker)) {
			return;
		}
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			// With no adapter, or null from both methods, no window opens here; the SDK then shows
			// the title and snippet.
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				return;
			}
			// the default frame: a white box around the contents
			FrameLayout frame = new FrameLayout(view.getContext());
			frame.setBackgroundColor(Color.WHITE);
			int padding = Math.round(8 * density());
			frame.setPadding(padding, padding, padding, padding);
			detach(contents);
			frame.addView(contents);
			window = frame;
		} else {
			detach(window);
		}
		// This window stays a live view, so views inside it take their own clicks; the SDK draws
		// it as an image.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		infoWindowMarker = marker;
		infoWindow = window;
	}

	/**
	 * Not in the SDK: Marker.hideInfoWindow calls it.
	 */
	public void hideInfoWindow(Marker marker) {
		if (marker != infoWindowMarker) {
			return;
		}
		view.removeView(infoWindow);
		infoWindowMarker = null;
		infoWindow = null;
	}

	/** An adapter may hand out the same view each time; it can only have one parent. */
	private static void detach(View child) {
		if (child.getParent() instanceof ViewGroup) {
			((ViewGroup) child.getParent()).removeView(child);
		}
	}

	private float density() {
		return view.getResources().getDisplayMetrics().density;
	}

	/**
	 * Tells the camera change listener, after the current event, about the camera as it is now;
	 * a listener set in the meantime is told too, as after a real camera animation.
	 */
	private void cameraChanged() {
		final CameraPosition position = camera;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	private void postMapLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mapLoadedCallback;
				mapLoadedCallback = null;
				if (callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}

	/** Sets the view's bounds so that its bottom centre is at (x, bottom). */
	private static void layoutAbove(View child, int x, int bottom) {
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		child.layout(x - width / 2, bottom - height, x - width / 2 + width, bottom);
	}

	/**
	 * The plain map view: a background, the marker icons at their points and the open info window.
	 * Dragging it moves the camera; the camera change listener hears of it when the finger lifts.
	 */
	private class PlainMapView extends FrameLayout {
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		PlainMapView(Context context) {
			super(context);
			setBackgroundColor(0xFFE8E4DA);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		/** A map takes the space that it is offered, whatever its markers need. */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec), getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			Projection projection = getProjection();
			for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
				Point point = projection.toScreenLocation(entry.getKey().getPosition());
				layoutAbove(entry.getValue(), point.x, point.y);
			}
			if (infoWindow != null) {
				Point point = projection.toScreenLocation(infoWindowMarker.getPosition());
				layoutAbove(infoWindow, point.x, point.y - markers.get(infoWindowMarker).getMeasuredHeight());
			}
			if (mapLoadedCallback != null && getWidth() > 0 && getHeight() > 0) {
				postMapLoaded();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// the map follows the finger, so the camera moves the other way
					double scale = Projection.pixelsPerDegree(camera.zoom, density());
					camera = new CameraPosition.Builder()
							.target(new LatLng(camera.target.latitude + (event.getY() - lastY) / scale,
									camera.target.longitude - (event.getX() - lastX) / scale))
							.zoom(camera.zoom).build();
					lastX = event.getX();
					lastY = event.getY();
					requestLayout();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					cameraChanged();
				}
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}
	}
}
