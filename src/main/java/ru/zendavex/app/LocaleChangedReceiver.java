/*
 * Reacts to a locale change by leaving the translations topic for the current language, then
 * restarting the app. An AlarmManager alarm is set to fire the splash intent 200 ms later, and the
 * process is ended with System.exit so the app comes back up under the new locale.
 */
package ru.zendavex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class LocaleChangedReceiver extends BroadcastReceiver
{
    private static final String TAG = "TEST";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The topic name is "translations_" plus the lower-cased language code of
            // LPApplication.currentLocale.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("translations_" + LPApplication.currentLocale.getLanguage().toLowerCase());

            // Restart the application
            Intent startActivity = LPApplication.getInstance().getSplashIntent();

            // A fixed request code with FLAG_CANCEL_CURRENT makes a repeated broadcast replace any
            // earlier pending restart rather than add a second one.
            int mPendingIntentId = 123456;
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent mPendingIntent = PendingIntent.getActivity(LPApplication.getInstance(), mPendingIntentId, startActivity, flags);
            AlarmManager mgr = (AlarmManager)LPApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system, so it still fires after the process exits on the
            // next line; RTC does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
            System.exit(0);

            Log.v(TAG, "LocaleChangedReceiver LPApplication.currentLocale:" + LPApplication.currentLocale);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
