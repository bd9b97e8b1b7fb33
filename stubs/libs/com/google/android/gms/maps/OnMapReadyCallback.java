// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

/** Told by MapView.getMapAsync, on the main thread, once the map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
