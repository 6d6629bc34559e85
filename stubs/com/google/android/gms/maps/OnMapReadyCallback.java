// Stand-in for the Google Maps SDK's OnMapReadyCallback: told when a map fragment's GoogleMap can be
// used (the real SDK is a renderer and is not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
