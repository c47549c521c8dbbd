/*
 * Keeps a static snapshot of the active network, built by refresh from ConnectivityManager and, on
 * mobile, from the SIM operator code. init stores the application context and takes the first
 * reading. Before init, refresh leaves a snapshot of NONE with operator "0", and getNetworkInfo
 * returns null. Each refresh builds a new instance and assigns it to current rather than changing
 * the old one.
 */
package com.valsaro.dns.dnscache.net.networktype;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network: its type (-1 none, 0 unknown, 1 wifi, 2 mobile) and the operator code
 * that keys the cache.
 */
public class NetworkTypes {
    public static final int NONE = -1;
    public static final int UNKNOWN = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    public static NetworkTypes current = new NetworkTypes();
    private static Context appContext;

    private int networkType = NONE;
    /**
     * The SIM operator code on mobile. It is "0" on wifi, with no network, or when the operator is
     * empty.
     */
    private String spType = "0";

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        refresh();
    }

    /**
     * Reads the network again (called on every connectivity change).
     */
    public static void refresh() {
        NetworkTypes types = new NetworkTypes();
        if (appContext != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // A network that exists but is not connected counts as none.
                if (info == null || !info.isConnected()) {
                    types.networkType = NONE;
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    types.networkType = WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    types.networkType = MOBILE;
                    TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String operator = tm == null ? null : tm.getSimOperator();
                    types.spType = operator == null || operator.isEmpty() ? "0" : operator;
                } else {
                    types.networkType = UNKNOWN;
                }
            } catch (SecurityException e) {
                types.networkType = UNKNOWN;
            }
        }
        current = types;
    }

    /**
     * The current network, or null before init.
     */
    public static NetworkTypes getNetworkInfo() {
        // Checks appContext rather than current, because current is never null, even before init.
        return appContext == null ? null : current;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSpType() {
        return spType;
    }
}
