// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/** The map of one MapView: its camera and markers. Every change is shown by the view at once. */
public final class GoogleMap {
    private final MapView view;
    /** A new map looks at the whole world (zoom 0) from above, centred on 0,0. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    final List<Marker> markers = new ArrayList<>();

    GoogleMap(MapView view) { this.view = view; }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        // Applied as given; the library keeps zoom within the map's minimum and maximum zoom
        // levels.
        camera = update.applyTo(camera);
        view.show(this);
    }

    /** No renderer draws the frames in between: the camera arrives at its end position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, () -> view.show(this));
        markers.add(marker);
        view.show(this);
        return marker;
    }
}
