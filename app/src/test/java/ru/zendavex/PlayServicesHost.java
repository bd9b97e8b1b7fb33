package ru.zendavex;

import static org.robolectric.util.reflector.Reflector.reflector;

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
 * A test that needs them on (the map) sets [installed] and puts it back: on, every Play services client would also
 * bind to services this host does not have.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesHost {
    public static volatile boolean installed;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return installed ? ConnectionResult.SUCCESS : reflector(Library.class).isGooglePlayServicesAvailable(context, minApkVersion);
    }

    @ForType(GooglePlayServicesUtilLight.class)
    interface Library {
        @Static @Direct int isGooglePlayServicesAvailable(Context context, int minApkVersion);
    }
}
