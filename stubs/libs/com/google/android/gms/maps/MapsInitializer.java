// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

/** Makes CameraUpdateFactory and BitmapDescriptorFactory usable before a map exists, as the library's does. */
public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() { }

    public static synchronized int initialize(Context context) {
        initialized = true;
        return ConnectionResult.SUCCESS;
    }

    /** The library's factories fail the same way when nothing initialized the maps client. */
    public static void check(String factory) {
        if (!initialized) throw new NullPointerException(factory + " is not initialized");
    }
}
