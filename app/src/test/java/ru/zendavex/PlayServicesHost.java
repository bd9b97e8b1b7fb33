/*
 * Shadows GooglePlayServicesUtilLight.isGooglePlayServicesAvailable for Robolectric. While the
 * static installed flag is set it reports ConnectionResult.SUCCESS. Otherwise it calls the
 * library's real method through a reflector, which bypasses the shadow. install sets the flag and
 * declares the Play services bind actions unbindable on the application's shadow, so clients that
 * try to bind are refused instead of waiting for an answer.
 */
package ru.zendavex;

import static org.robolectric.util.reflector.Reflector.reflector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Whether the device has Google Play services (the host's part; named in robolectric.properties). Off by default:
 * the served library then looks for the Play services package itself and finds none, as on a phone without them.
 * A test that needs them on (the map) sets [installed] and puts it back; the start command's phone has them
 * (install): their services (location, measurement, sign-in ...) are a device this host does not run, so a bind to one is refused.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesHost {
    /**
     * Volatile because tests set and clear it from the test thread while app code may read it from
     * other threads; tests reset it in finally.
     */
    public static volatile boolean installed;

    /** The start actions of the Play services' services that the served clients bind to. */
    private static final String[] SERVICES = {"com.google.android.gms.common.service.START", "com.google.android.gms.signin.service.START",
        "com.google.android.location.internal.GoogleLocationManagerService.START", "com.google.android.gms.measurement.START",
        "com.google.android.gms.ads.identifier.service.START", "com.google.android.gms.common.telemetry.service.START",
        "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START"};

    /** The phone has Play services, whose services don't answer here. */
    static void install(Application app) {
        installed = true;
        // Robolectric then refuses a bindService call for each listed action.
        for (String action : SERVICES) shadowOf(app).declareActionUnbindable(action);
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // When off, the real library check runs; the outcome depends on whether the Play services
        // package is present on the simulated device.
        return installed ? ConnectionResult.SUCCESS : reflector(Library.class).isGooglePlayServicesAvailable(context, minApkVersion);
    }

    @ForType(GooglePlayServicesUtilLight.class)
    interface Library {
        @Static @Direct int isGooglePlayServicesAvailable(Context context, int minApkVersion);
    }
}
