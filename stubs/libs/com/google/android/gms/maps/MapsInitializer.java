// Stand-in for the Google Maps client (play-services-maps), whose renderer is a device: written from MapViewFragment's calls.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

/** Nothing to load without a renderer: the factories work at once. */
public final class MapsInitializer {
    private MapsInitializer() { }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
