/*
 * Wraps the Google Play services fused location provider: constructing it connects a
 * GoogleApiClient, and each fix is then cached, saved through Settings and, when the user allows
 * it, uploaded to the account service. Fixes arrive through onConnected, which reads the
 * provider's last location, and through onLocationChanged, which receives periodic updates once
 * startLocationUpdates has registered. Both paths notify a static listener registry shared by
 * every instance. checkIsLocationServicesEnabled checks device location settings asynchronously,
 * updates the enabled flag and reports it to the same listeners.
 */
package ru.zendavex.utill;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.listener.OnLocationUpdateListener;
import ru.zendavex.data.Constants;
import ru.zendavex.data.LPResponse;

/**
 * Serves as both the client's connection callback and the provider's location listener, so one
 * instance receives the connect event and every later fix.
 */
public class GeoLocationService implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000) is the preferred update interval, and
     * half of it (150000 ms) is the fastest interval the provider may deliver.
     */
    private final static int UPDATE_MIN_TIME = 1000 * 60 * 5;
    /**
     * Minimum movement, in meters, before the provider reports a new fix.
     */
    private final static int UPDATE_MIN_DISTANCE = 50;
    private final static String TAG = "GeoLocationService";

    /**
     * Used as a concurrent set in which each listener maps to itself, so adding the same one twice
     * keeps a single entry, and the map rejects a null listener with a NullPointerException.
     * Because the field is static, all instances share it, and iterating keySet tolerates
     * listeners being added or removed while callbacks run.
     */
    private static ConcurrentHashMap<OnLocationUpdateListener, OnLocationUpdateListener> listeners = new ConcurrentHashMap<>();

    private boolean isLocationServicesEnabled = false;
    private boolean isGeoLocationServiceEnabled = false;
    /**
     * Null until a cached or fresh fix arrives, and reset to null when the settings check reports
     * that location cannot be used.
     */
    private Location lastKnownLocation;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    /**
     * Non-null only while an upload is in flight, so updateLocationOnServer can use it to let at
     * most one upload run at a time.
     */
    private LPAsyncTask<Long, Void, LPResponse> updateTask;

    public GeoLocationService() {
        // The same request object later serves both the update subscription and the settings
        // check, so its interval and accuracy settings affect both.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_MIN_TIME);
        locationRequest.setFastestInterval(UPDATE_MIN_TIME / 2);
        locationRequest.setSmallestDisplacement(UPDATE_MIN_DISTANCE);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        googleApiClient = new GoogleApiClient.Builder(LPApplication.getInstance())
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous and onConnected fires later, so the client may not be usable
        // when the constructor returns; this is why start and stop poll isConnected.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The fix is persisted and pushed to the server before listeners run.
        lastKnownLocation = location;
        Settings.setLastLocation(location);
        Log.v("TEST","onLocationChanged " + location.toString() + " location getLatitude:" + location.getLatitude() + " location getLongitude:" + location.getLongitude());
        // If an upload is already running, this fix is not sent and is not queued either.
        if (Settings.getSendUserLocationPermissionIsEnabled()) {
            updateLocationOnServer();
        }
        // Listeners run on the thread that delivers updates, which is the main looper because
        // startLocationUpdates registers from there.
        for (OnLocationUpdateListener listener: listeners.keySet()) {
            listener.onLocationUpdate(location);
        }
    }

    /**
     * Returns a two-slot array with the country at index 0 and the city at index 1. Both slots
     * stay null when no address is found or the lookup throws, and either can be null if the
     * address lacks that field. Geocoder.getFromLocation blocks the calling thread.
     */
    public String[] getCeoCodingData(Location location) {
        String[] result = new String[2];
        List<Address> addresses;
        // Uses the app's current locale, so place names come back in that language.
        Geocoder gcd = new Geocoder(LPApplication.getInstance(), LPApplication.currentLocale);
        try {
            addresses = gcd.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses.size() > 0) {
                Log.v("TEST","addresses.get(0):" + addresses.get(0).toString());
                String city =  addresses.get(0).getLocality();
                String country =  addresses.get(0).getCountryName();
                result[0] = country;
                result[1] = city;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers through a main-looper Handler so the listener callbacks have a looper to run on.
     * While the client is not connected, it reschedules itself every 3000 ms, and each retry
     * starts a new thread. If permission is missing once connected, no request is made and no
     * retry follows.
     */
    public void startLocationUpdates() {
        new Thread() {
            public void run() {
                try {
                    if (googleApiClient.isConnected()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkPermission()) {
                                    Log.v("TEST", "onLocationChanged START");
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, GeoLocationService.this);
                                }
                            }
                        });
                    }
                    else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                startLocationUpdates();
                            }
                        }, 3000);
                    }
                }
                catch (Exception e) {}
            }
        }.start();
    }

    /**
     * Runs on the caller's thread and retries every 1000 ms until the client is connected before
     * unregistering this listener.
     */
    public void stopLocationUpdates() {
        if (googleApiClient.isConnected()) {
            Log.v("TEST","onLocationChanged STOP");
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    stopLocationUpdates();
                }
            }, 1000);
        }
    }

    /**
     * Converts lastKnownLocation through LPGeoPoint and sends it on a thread pool. This happens
     * only once the application status is at least APP_STATUS_USER_AUTH; otherwise nothing is sent
     * and updateTask stays null.
     */
    public void updateLocationOnServer() {
        if (updateTask != null) {
            return;
        }

        LPGeoPoint point = new LPGeoPoint();
        point.setNewLocation(lastKnownLocation);
        if (LPApplication.getInstance().getApplicationStatus() >= LPApplication.APP_STATUS_USER_AUTH) {
            updateTask = new LPAsyncTask<Long, Void, LPResponse>(null) {
                @Override
                protected LPResponse doInBackground(Long... params) {
                    // params[0] and params[1] are the x and y values passed to executeInThreadPool
                    // below.
                    return LPApplication.getInstance().getAccountService().
                            updateLocation(params[0], params[1]);
                }

                @Override
                protected void onPostExecute(LPResponse response) {
                    super.onPostExecute(response);
                    if (response.ok == false) {
                        if (response.strErr != null) {
                            if (response.strErr.length() != 0) {

                            }
                        }
                    }
                    // Clearing the guard here and in onCancelled lets the next fix start a new
                    // upload; without both, a finished or cancelled task would block all later
                    // uploads.
                    updateTask = null;
                }

                @Override
                protected void onCancelled(LPResponse response) {
                    super.onCancelled(response);
                    updateTask = null;
                }
            };
            updateTask.executeInThreadPool(point.getX(), point.getY());
        }
    }

    /**
     * Both getters build a fresh LPGeoPoint from the cached fix on every call instead of storing
     * the converted values.
     */
    public long getLastX() {
        LPGeoPoint point = new LPGeoPoint();
        point.setNewLocation(lastKnownLocation);
        return point.getX();
    }

    public long getLastY() {
        LPGeoPoint point = new LPGeoPoint();
        point.setNewLocation(lastKnownLocation);
        return point.getY();
    }

    /**
     * The check finishes later in the callback, so the return value is the
     * isLocationServicesEnabled field as it stands at call time, not the outcome of this check.
     */
    public boolean checkIsLocationServicesEnabled(Activity activity, final boolean isShowSettings) {
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only these three codes change state; any other code leaves the flag as it was,
                // but listeners are still notified with it.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        isGeoLocationServiceEnabled = true;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        isGeoLocationServiceEnabled = false;
                        // The cached fix is dropped when settings block location, so
                        // hasLastLocation returns false until a new fix arrives.
                        lastKnownLocation = null;
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        isGeoLocationServiceEnabled = false;
                        lastKnownLocation = null;
                        break;
                }

                Log.v("TEST", "listener:" + listeners.size());
                for (OnLocationUpdateListener listener: listeners.keySet()) {
                    listener.onLocationStateChanged(isGeoLocationServiceEnabled);
                }

                // The settings states may be null, and the code below only logs them.
                if (state == null) {
                    return;
                }
                Log.v("TEST","connected:LocationSettingsStates:" + "isGpsPresent:" + state.isGpsPresent() + " isGpsUsable:" + state.isGpsUsable() + " isNetworkLocationPresent:" + state.isNetworkLocationPresent() + " isNetworkLocationUsable:" + state.isNetworkLocationUsable() + " isLocationPresent:" + state.isLocationPresent() + " isLocationUsable:" + state.isLocationUsable());
                if (state.isGpsPresent() && state.isGpsUsable()) {
                }
                else if (state.isNetworkLocationPresent()) {
                    if (state.isNetworkLocationUsable()) {
                    }
                }
            }
        });
        return isLocationServicesEnabled;
    }

    public boolean hasLastLocation() {
        if (lastKnownLocation != null) {
            return true;
        }
        return false;
    }

    /**
     * Static, so a listener can register before any instance exists and then hears from all
     * instances.
     */
    public static void addLocationUpdateListener(OnLocationUpdateListener listener) {
        listeners.put(listener, listener);
    }

    public static void removeLocationUpdateListener(OnLocationUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine location permission the cached last location is not read, so
        // lastKnownLocation waits for later updates.
        if (checkPermission() == false) {
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        Log.v("TEST","connected! mLastLocation:" + mLastLocation + " hasLastLocation():" + hasLastLocation());
        if (mLastLocation != null) {
            lastKnownLocation = mLastLocation;
            Settings.setLastLocation(mLastLocation);
            Log.v("TEST", "has last location on connect" + " lat:" + mLastLocation.getLatitude() + " lng:" + mLastLocation.getLongitude());
            // Here listeners are notified before the upload, the reverse of the order in
            // onLocationChanged.
            for (OnLocationUpdateListener listener: listeners.keySet()) {
                listener.onLocationUpdate(lastKnownLocation);
            }
            if (Settings.getSendUserLocationPermissionIsEnabled()) {
                updateLocationOnServer();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public boolean isGeoLocationServiceEnabled() {
        return isGeoLocationServiceEnabled;
    }

    /**
     * Проверка на предоставление разрешения для определения геолокации;
     * @return boolean
     */
    public boolean checkPermission() {
        // The request code is passed along, but the result reflects only the current grant state.
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constants.PERMISSION_REQ_ID_WRITE_ACCESS_FINE_LOCATION);
    }

    /**
     * Checks if user granted specific permission.
     *
     * @param requestCode Int code to identify what action was requested.
     * @param permission  String code of permission to be checked.
     * @return True if permission is granted, false otherwise.
     */
    public boolean checkSelfPermission(final String permission, final int requestCode) {
        // The check uses the application context, so its result does not depend on which activity
        // is showing.
        return ContextCompat.checkSelfPermission(LPApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
