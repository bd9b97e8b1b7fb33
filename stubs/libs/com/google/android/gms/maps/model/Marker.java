// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps.model;

/** A marker on a map; a new icon is shown at once (the map passes what redraws it). */
public final class Marker {
    private final String title, snippet;
    private final LatLng position;
    private final Runnable redraw;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, Runnable redraw) {
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
        this.redraw = redraw;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public LatLng getPosition() { return position; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }
}
