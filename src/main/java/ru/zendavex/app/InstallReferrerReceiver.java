/*
 * Handles the install referrer broadcast. The referrer query string is URL-decoded and appended to
 * the API base URL so that Uri can parse its parameters. The whole referrer and two affiliate
 * fields are stored in AccountService statics, and the affiliate id is also saved to Settings. If
 * an af_sub5 deeplink is present, AfterPushLauncher is started with it; any exception is logged
 * and sent as a Firebase event with the extras and error text.
 */
package ru.zendavex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

import ru.zendavex.backend.AccountService;
import ru.zendavex.utill.Settings;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    private static final String TAG = "TEST";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String referrer = intent.getStringExtra("referrer");

            if (referrer == null || referrer.isEmpty())
            {
                return;
            }

            // Decoding turns an encoded string such as "af_sub3%3D7" into "af_sub3=7"; the "?"
            // prefix then makes it the query part of a parseable URL.
            referrer = URLDecoder.decode(referrer);
            referrer = LPApplication.BASE_SERVER_API_URL + "?" + referrer;
            Log.v( TAG, "referrer:" + referrer);

            Uri uri = Uri.parse(referrer);

            AccountService.REFERRER = referrer;
            AccountService.AFFILIATE_ID = uri.getQueryParameter("af_sub3");
            AccountService.AFFILIATE_TRACK = uri.getQueryParameter("af_sub2");

            Log.v(TAG, "referrer: AFFILIATE_ID:" + AccountService.AFFILIATE_ID);
            Log.v(TAG, "referrer: AFFILIATE_TRACK:" + AccountService.AFFILIATE_TRACK);

            Settings.setAffiliateId(AccountService.AFFILIATE_ID);

            String deeplink = uri.getQueryParameter("af_sub5");

            Log.v(TAG, "install deeplink:" + deeplink);

            if (deeplink != null) {
                // The extra keys match GCMIntentService's notification and deeplink parameters.
                // NEW_TASK is needed because the activity is started from the application context.
                Intent i = new Intent(LPApplication.getInstance(), AfterPushLauncher.class).
                        putExtra("isStartedFromNotification", true).
                        putExtra("deeplink", deeplink).
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                LPApplication.getInstance().startActivity(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Bundle bundle = new Bundle();
            bundle.putString("intent", intent.getExtras() != null ? intent.getExtras().toString() : "null");
            bundle.putString("error", e.getMessage());
            bundle.putString("error_2", e.toString());

            LPApplication.sendFireBaseEvent("INSTALL_REFERRER_3", bundle);
        }
    }
}
