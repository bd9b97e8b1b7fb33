/*
 * Reads device connectivity from the system ConnectivityManager. isOnline queries the active
 * network on every call. getNetwork, getConnectionInfo and getConnectionSpeedType first refresh
 * the cached wifi, mobile and active NetworkInfo fields. isEnabledWifi reads the wifi snapshot
 * taken by the constructor or by the last refresh. The speed-type method maps mobile subtypes to
 * readable labels with rough bandwidth ranges.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class InternetStatus {

    private static final String TAG = "InternetStatus";

    private final Context context;


    /**
     * Null when the system service is unavailable; isOnline checks for this case.
     */
    private final ConnectivityManager connectivity;


    /**
     * Snapshots that only refreshNetwork replaces; wifiInfo is also set at construction when the
     * service exists.
     */
    private NetworkInfo wifiInfo;
    private NetworkInfo networkInfo;
    private NetworkInfo mobileInfo;


    public InternetStatus(Context context) {
        this.context = context;
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        } else {
            Log.d(TAG, "no connectivity");
        }

    }

    /**
     * Returns the ConnectivityManager type constant of the freshly read active network.
     */
    public int getNetwork() {

        refreshNetwork();

        return networkInfo.getType();
    }

    /**
     * Replaces all three snapshots. The active network is null when no default network is
     * connected.
     */
    private void refreshNetwork() {
        wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        networkInfo = activeNetwork;
    }


    public String getConnectionInfo() {
        refreshNetwork();
        String connectionInfo = getConnectionInfo(networkInfo);
        return connectionInfo;
    }

    /**
     * Returns "bad network" for null; otherwise the result is the NetworkInfo's own string form.
     */
    public String getConnectionInfo(NetworkInfo networkInfo) {
        String ret = "";

        if (networkInfo == null) {
            return "bad network";
        }

        ret = "Network type:" +  networkInfo.getSubtypeName() + "(" + networkInfo.getState() + ")\n";
        ret += networkInfo.getDetailedState() + "\n";
        ret += networkInfo.getExtraInfo();
        ret += networkInfo.getReason();
        ret += networkInfo.getState() + "\n";

        networkInfo.getSubtype();
        networkInfo.getSubtypeName();
        networkInfo.isFailover();
        networkInfo.isRoaming();
        ret = networkInfo.toString();
        return ret;
    }


    /**
     * Returns an empty string when there is no active network or when it is neither wifi nor
     * mobile. Wifi gives "WIFI", and a mobile subtype not listed gives "UNKNOWN".
     */
    public String getConnectionSpeedType() {
        refreshNetwork();

        if (networkInfo == null) {
            return "";
        }

        int networkType = networkInfo.getType();
        int networkClass = networkInfo.getSubtype();

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }

        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkClass) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS(400-7000 kbps)";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE(50-100 kbps)";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS(100 kbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "EVDO_0(400-1000 kbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "EVDO_A(600-1400 kbps)";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA(2-14 Mbps)";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA(700-1700 kbps)";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA(1-23 Mbps)";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT(50-100 kbps)";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "CDMA(14-64 kbps)";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD(1-2 Mbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B(5 Mbps)";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPA+(10-20 Mbps)";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN(25 kbps)";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE(10+ Mbps)";
                default:
                    return "UNKNOWN";
            }
        }
        return "";
    }


    /**
     * Uses the cached wifi snapshot, so the answer reflects the last refresh or the constructor
     * rather than the current state.
     */
    public boolean isEnabledWifi()
    {
        return (wifiInfo != null && wifiInfo.isAvailable());
    }

    /**
     * A missing ConnectivityManager counts as offline. Otherwise the active network must be both
     * available and connected.
     */
    public boolean isOnline() {
        if (connectivity == null) {
            return false;
        }

        NetworkInfo  activeNetwork = connectivity.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());
    }
}
