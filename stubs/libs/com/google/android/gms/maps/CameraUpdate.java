// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera. */
public final class CameraUpdate {
    interface Move { CameraPosition from(CameraPosition current); }

    private final Move move;

    CameraUpdate(Move move) { this.move = move; }

    CameraPosition applyTo(CameraPosition current) { return move.from(current); }
}
