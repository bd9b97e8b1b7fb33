/*
 * Callback for location on/off changes and for each new location fix.
 */
package ru.zendavex.backend.listener;

import android.location.Location;

public interface OnLocationUpdateListener {
    public void onLocationStateChanged(boolean enabled);

    public void onLocationUpdate(Location location);
}
