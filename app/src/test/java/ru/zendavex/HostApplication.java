package ru.zendavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;
import org.robolectric.Robolectric;
import ru.zendavex.app.LPApplication;

/**
 * The app's application as the host runs it. Android creates the manifest's content providers before
 * Application.onCreate (FirebaseInitProvider sets up FirebaseApp there) and binds services for real;
 * Robolectric does neither, so this does the host's part first. Named in robolectric.properties.
 */
public class HostApplication extends LPApplication {
    @Override public void onCreate() {
        // Android's default handler reports a crash as FATAL EXCEPTION (and ends the process; here the
        // test then fails on what the screen shows). Crashlytics chains to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("FATAL EXCEPTION in " + t); e.printStackTrace(System.out); });
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
            Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        FirebaseApp.initializeApp(this);
        // a device has an ANDROID_ID (Robolectric's is empty)
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
