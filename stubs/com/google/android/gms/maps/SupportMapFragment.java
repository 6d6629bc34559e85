// Stand-in for the Google Maps SDK's SupportMapFragment: a fragment that shows a map and hands its
// GoogleMap over through getMapAsync (the real SDK is a renderer and is not served here). The map
// view is the stand-in GoogleMap's plain view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	public SupportMapFragment() {
	}

	/**
	 * Every new view comes with a new map; callbacks waiting for a map get it once the view is
	 * in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		postWaitingCallbacks();
		return map.view;
	}

	/**
	 * The callback gets the map on the main thread after the current event, once the fragment's
	 * view exists.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		waitingCallbacks.add(callback);
		if (map != null) {
			postWaitingCallbacks();
		}
	}

	private void postWaitingCallbacks() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waitingCallbacks);
				waitingCallbacks.clear();
				for (OnMapReadyCallback callback : callbacks) {
					callback.onMapReady(map);
				}
			}
		});
	}
}
