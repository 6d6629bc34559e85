package com.calletec.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose map view is put inside a TouchableWrapper, so that the hosting activity
 * hears when the user has dragged the map. getView returns the map's own view, not the wrapper.
 */
public class CustomMapFragment extends SupportMapFragment {

	/**
	 * Null until onCreateView has run.
	 */
	private View mOriginalContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The map view has to exist before it can be wrapped, so the super call comes first.
		mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
		TouchableWrapper touchView = new TouchableWrapper(getActivity());
		touchView.addView(mOriginalContentView);
		return touchView;
	}

	@Override
	public View getView() {
		// Callers looking up views through getView see the map's view, not the wrapper.
		return mOriginalContentView;
	}
}
