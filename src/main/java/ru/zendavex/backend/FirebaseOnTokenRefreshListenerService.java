/*
 * Handles each new Firebase messaging token. It writes an entry to the default shared preferences,
 * then announces the token to listeners in this process through a local broadcast with action
 * "registrationComplete" and extra "firebase_token".
 */
package ru.zendavex.backend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseOnTokenRefreshListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String firebaseToken) {
        Log.d("TEST", "Refreshed token: " + firebaseToken);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPreferences.edit().putString(firebaseToken, null).apply();

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("firebase_token", firebaseToken);
        // A local broadcast reaches only receivers registered with LocalBroadcastManager inside
        // this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
