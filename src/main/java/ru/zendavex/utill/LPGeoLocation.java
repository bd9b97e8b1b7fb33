/*
 * Tracks the device position through Android's LocationManager, keeping raw degrees in lat/lng and
 * projected coordinates in an LPGeoPoint, and reports them to the server when the user allows it.
 * The constructor seeds the position from the chosen provider's last known fix and builds a
 * listener. startLocationUpdates registers that listener and stopLocationUpdates removes it.
 * Providers are tried passive, then network, then GPS; when none is enabled, a background thread
 * polls every five seconds until a last known location appears. updateLocationOnServer keeps at
 * most one upload in flight through updateTask.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;

public class LPGeoLocation {

    private final static String TAG = "LPGeoLocation";
    private static final int UPDATE_MIN_DISTANCE = 500;
    /**
     * 300000 ms, i.e. five minutes; sleep mode multiplies it by five to 25 minutes.
     */
    private static final int UPDATE_MIN_TIME = 1000*60*5;

    private final LPGeoPoint mLocation = new LPGeoPoint();

    // last coordinates sent to the server, in steps of 100
    private long lastX = 0, lastY = 0;

    private boolean isLocationServicesEnabled = false;//true when an enabled location provider was found

    /**
     * Raw degrees of the latest fix; both stay 0 until a location arrives.
     */
    public double lng = 0, lat = 0;

    private LPAsyncTask<Long, Void, LPResponse> updateTask;

    public LocationManager locationManager;
    private LocationListener locationListener;
    private Thread pollThread;

    public Location currentLocation;

    public LPGeoLocation() {
        locationManager = (LocationManager) LPApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        //init current provider and location with last location before add listener

        final String provider = getProvider();
        // Without an enabled provider nothing is seeded, and hasLastLocation stays false until a
        // fix arrives.
        if (provider != null) {
            final Location location = locationManager.getLastKnownLocation(provider);
            currentLocation = location;

            // setNewLocation ignores null, so a provider with no last known fix leaves the point
            // at 0,0.
            mLocation.setNewLocation(location);
            if (location != null) {
                lng = location.getLongitude();
                lat = location.getLatitude();
                Log.v("TEST", "LPGeoLocation " + location.toString() + " location getLatitude:" + location.getLatitude() + " location getLongitude:" + location.getLongitude());

            }

        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLocation.setNewLocation(location);
                currentLocation = location;
                Log.v("TEST", "onLocationChanged " + location.toString() + " location getLatitude:" + location.getLatitude() + " location getLongitude:" + location.getLongitude());
                lng = location.getLongitude();
                lat = location.getLatitude();
                // Uploads only while the last provider check found one enabled and the
                // send-location setting is on.
                if (isLocationServicesEnabled() && Settings.getSendUserLocationPermissionIsEnabled()) {
                    updateLocationOnServer();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("TEST", provider + " provider, status changed to " + status);
                // The return value is ignored; the call refreshes the point and the
                // isLocationServicesEnabled flag.
                getProvider();
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d("TEST", "enabled provider " + provider);
                getProvider();
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d("TEST", "disabled provider " + provider);
                getProvider();

            }
        };
    }

    public void startLocationUpdates(final boolean sleepMode) {
        // The background step is empty; onPostExecute runs on the main thread, whose Looper
        // requestLocationUpdates without an explicit Looper needs. A null context means no dialog.
        new LPAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... maps) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Any earlier poll thread is stopped first, so at most one runs.
                    if (pollThread != null) {
                        pollThread.interrupt();
                        pollThread = null;
                    }
                    String bestProvider = getProvider();
                    Log.v("TEST", "startLocationUpdates sleepMode" + sleepMode + " bestProvider:" + bestProvider);
                    if (bestProvider != null) {
                        // Requests a minimum interval of 5 minutes, or 25 in sleep mode, and a
                        // minimum distance of 500 m.
                        locationManager.requestLocationUpdates(bestProvider, sleepMode ? UPDATE_MIN_TIME * 5 : UPDATE_MIN_TIME, UPDATE_MIN_DISTANCE, locationListener);
                    } else {
                        // If the device reports no providers at all, neither a listener nor a poll
                        // thread is set up.
                        if (locationManager.getAllProviders().size() > 0) {
                            // poll until a provider with a known location shows up
                            pollThread = new Thread() {
                                @Override
                                public void run() {
                                    boolean isFound = false;
                                    while (!isFound) {
                                        try {
                                            // The first check happens 5 s after start; an
                                            // interrupt from stop or a restart ends the thread.
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            return;
                                        }
                                        String bestProvider = getProvider();
                                        if (bestProvider != null) {
                                            // The thread only updates the point; it does not
                                            // register the listener once a provider appears.
                                            mLocation.setNewLocation(locationManager.getLastKnownLocation(bestProvider));
                                            if (LPGeoLocation.this.hasLastLocation()) {
                                                isFound = true;
                                            }
                                        }

                                    }
                                }
                            };
                            pollThread.start();
                        }
                    }
                } catch (Exception e) {
                    Log.e(LPGeoLocation.TAG, "", e);
                }
            }
        }.executeInThreadPool();
    }

    public void stopLocationUpdates(final boolean sleepMode) {
        new LPAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... maps) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Unregisters the listener and stops polling; sleepMode affects only the log.
                locationManager.removeUpdates(locationListener);
                if (pollThread != null) {
                    pollThread.interrupt();
                    pollThread = null;
                }
                Log.v("TEST", "stopLocationUpdates sleepMode" + sleepMode);
            }

        }.executeInThreadPool();
    }

    public void updateLocationOnServer() {
        // A non-null updateTask means an upload is still running; this call is dropped rather than
        // queued.
        if (updateTask != null)
            return;

        // Coordinates are captured now, so the upload carries the point as of this call even if it
        // changes before the background step runs.
        final long x = mLocation.getX();
        final long y = mLocation.getY();
        updateTask = new LPAsyncTask<Long, Void, LPResponse>(null) {
            @Override
            protected LPResponse doInBackground(Long... coords) {
                // Below application status 2, no request is made and an empty LPResponse is
                // returned instead.
                if (LPApplication.getInstance().getApplicationStatus() >= 2) {
                    return LPApplication.getInstance().getAccountService().updateLocation(coords[0], coords[1]);
                } else {
                    return new LPResponse(0, "", "");
                }
            }

            @Override
            protected void onPostExecute(LPResponse lpResponse) {
                super.onPostExecute(lpResponse);
                if (!lpResponse.ok && lpResponse.strErr != null && lpResponse.strErr.length() > 0) {
                }
                // Clearing the task in both onPostExecute and onCancelled lets the next call start
                // a new upload.
                updateTask = null;
            }

            @Override
            protected void onCancelled(LPResponse result) {
                super.onCancelled(result);
                updateTask = null;
            }
        }.executeInThreadPool(x, y);

        // Divided by 100 and rounded up, e.g. 134217728 gives 1342177.28, stored as 1342178.
        lastX = (long) Math.ceil((double) x / 100);
        lastY = (long) Math.ceil((double) y / 100);
    }

    /**
     * Takes the first of passive, network and GPS that exists and is enabled; null when none
     * qualifies.
     */
    private String getProvider() {
        String bestProvider = LocationManager.PASSIVE_PROVIDER;
        if (locationManager.getProvider(bestProvider) == null || !locationManager.isProviderEnabled(bestProvider)) {
            bestProvider = LocationManager.NETWORK_PROVIDER;
            if (locationManager.getProvider(bestProvider) == null || !locationManager.isProviderEnabled(bestProvider)) {
                bestProvider = LocationManager.GPS_PROVIDER;
                if (locationManager.getProvider(bestProvider) == null || !locationManager.isProviderEnabled(bestProvider)) {
                    bestProvider = null;
                }
            }
        }
        if (bestProvider != null) {
            // Refreshes the projected point from this provider's last known fix and sets the flag
            // that onLocationChanged checks before uploading.
            mLocation.setNewLocation(locationManager.getLastKnownLocation(bestProvider));
            isLocationServicesEnabled = true;
        } else {
            isLocationServicesEnabled = false;
        }

        Log.v("TEST", "best provider:" + bestProvider);
        return bestProvider;
    }

    public boolean isLocationServicesEnabled() {
        return this.isLocationServicesEnabled;
    }

    public boolean hasLastLocation() {
        // 0 on either axis means no location yet; longitude 0 projects to 128·2^20, so a real fix
        // is not 0.
        return mLocation.getX() != 0 && mLocation.getY() != 0;
    }

    public long getLastX() {
        return this.mLocation.getX();
    }

    public long getLastY() {
        return this.mLocation.getY();
    }
}
