// Stands in for the device's location settings check of Google Play services (LocationServices.SettingsApi); the GPS device is Robolectric's LocationManager.
package ru.zendavex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services answers checkLocationSettings from the device's location switches; under Robolectric its
 * client never connects, so the call would wait for ever. This answers it the way the device would, from
 * LocationManager's state (a test switches it with shadowOf(locationManager).setLocationEnabled/setProviderEnabled):
 * location on with GPS or network usable -> SUCCESS, else RESOLUTION_REQUIRED with the settings screen as resolution.
 * The hook is the class behind LocationServices.SettingsApi in the served play-services-location 21.3.0
 * (a public static final field of an interface type: no public method to shadow).
 * Named in robolectric.properties (shadows=).
 */
@Implements(className = "com.google.android.gms.internal.location.zzcz", isInAndroidSdk = false)
public class GpsHost {
    /**
     * Stands in for the settings client's method: it answers at once from the device's switches
     * instead of waiting for a client that never connects.
     */
    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Whether each provider is switched on; the result counts as usable when either one is.
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER), net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Usable flags come from the enabled providers, present flags from the provider list; BLE
        // is reported neither usable nor present.
        LocationSettingsStates states = new LocationSettingsStates(gps, net, false,
            lm.getAllProviders().contains(LocationManager.GPS_PROVIDER), lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false);
        // Example: location on with both providers off gives RESOLUTION_REQUIRED. The resolution
        // is an immutable PendingIntent to the location settings screen, so the app can start it
        // as it would on a device.
        Status status = lm.isLocationEnabled() && (gps || net) ? new Status(LocationSettingsStatusCodes.SUCCESS)
            : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off",
                PendingIntent.getActivity(app, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        // An immediate pending result hands the answer to the caller without any connection or
        // waiting.
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status, states), client);
    }
}
