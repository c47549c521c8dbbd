/*
 * Sorts the active connection into numeric codes and keeps the result in a static cache that all
 * callers share. WiFi is identified by connection type. For mobile, the preferred-APN row's user
 * field is checked first, then the network's extra info (the APN name). Anything unmatched becomes
 * 7. A separate method scans all networks for a connected WiFi one.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class NetworkUtils {

    /**
     * Content URI of the telephony provider's preferred-APN row, queried for its user and proxy
     * columns.
     */
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * -1 means no value has been computed yet. Any other value is returned as-is until a caller
     * passes refresh.
     */
    private static int cachedNetworkType = -1;

    /**
     * <p>
     * Detect the type of network, separating them in WiFi and Cellular.
     * <p>
     * Needs ACCESS_NETWORK_STATE permission.
     *
     * @return 0 no network, 1 WiFi, 3 mobile/unicom wap, 4 mobile/unicom net,
     * 5 telecom wap, 6 telecom net, 7 other
     */
    public static int detectNetworkType(Context ctx, boolean refresh) {
        // Without refresh a cached value is returned even if the connection has changed since it
        // was computed.
        if (cachedNetworkType == -1 || refresh) {
            // Must be reset because the later steps assign only when something matches, and the
            // final check relies on -1 to fall back to 7.
            cachedNetworkType = -1;

            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A missing or unavailable active network yields 0.
            if (ni != null && ni.isAvailable()) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.i("", "=====================>wifi网络");
                    cachedNetworkType = 1;
                } else {
                    // Types other than WiFi and mobile skip both lookups and end as 7.
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                        try {
                            // 获取代理
                            Cursor c = ctx.getContentResolver().query(PREFERRED_APN_URI, null,
                                    null, null, null);
                            if (c != null) {
                                try {
                                // The return value is not checked. An empty cursor makes getString
                                // throw, the outer catch swallows it, and the value stays -1 so
                                // the APN-name check still runs.
                                c.moveToFirst();
                                String user = c.getString(c.getColumnIndex("user"));
                                if (!TextUtils.isEmpty(user)) {
                                    Log.i("", "=====================>代理：" + c.getString(c.getColumnIndex("proxy")));
                                    // Matching is by prefix. A user of "ctwap..." gives 5 and
                                    // "ctnet..." gives 6, while any other user leaves -1.
                                    if (user.startsWith("ctwap")) {
                                        Log.i("", "=====================>电信wap网络");
                                        cachedNetworkType = 5;
                                    } else if (user.startsWith("ctnet")) {
                                        cachedNetworkType = 6;
                                    }
                                }
                                } finally {
                                    // Runs even when reading a column throws, so the cursor is
                                    // always closed.
                                    c.close();
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // Reached only when the APN table gave no classification.
                            if (cachedNetworkType == -1) {
                                String netMode = ni.getExtraInfo();
                                Log.i("", "netMode ================== " + netMode);
                                if (netMode != null) {
                                    // 通过apn名称判断是否是联通和移动wap
                                    netMode = netMode.toLowerCase();
                                    // Lowercasing first makes the comparison case-insensitive, so
                                    // "CMWAP" becomes "cmwap" and gives 3, and "UNINET" gives 4.
                                    // Other names, such as "internet", leave -1.
                                    if (TextUtils.equals(netMode, "cmwap")
                                            || TextUtils.equals(netMode, "3gwap")
                                            || TextUtils.equals(netMode, "uniwap")) {
                                        Log.i("", "=====================>移动联通wap网络");
                                        cachedNetworkType = 3;
                                    } else if (TextUtils.equals(netMode, "cmnet")
                                            || TextUtils.equals(netMode, "3gnet")
                                            || TextUtils.equals(netMode, "uninet")) {
                                        cachedNetworkType = 4;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                Log.i("", "=====================>无网络");
                cachedNetworkType = 0;
            }

            // Catches every path that matched nothing, for example a mobile APN named "internet"
            // or an exception in either lookup.
            if (cachedNetworkType == -1) {
                cachedNetworkType = 7;
            }
        }
        return cachedNetworkType;
    }

    /**
     * 检测是否存在可用的WiFi连接
     *
     * @param cx
     * @return
     */
    public static boolean hasWifiConnection(Context cx) {
        boolean wifiConnected = false;

        // Get connectivity
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // Every network is inspected, not just the active one, so a connected WiFi network
                // counts even when another network is the default.
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        // Matches by type name without regard to case and stops at the first
                        // connected WiFi entry.
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED && anInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                            wifiConnected = true;

                            break;
                        }
                    }
                }
            } catch (SecurityException e) {
                // ignore, return false (no ACCESS_NETWORK_STATE permission)
            }
        }

        // Stays false when no ConnectivityManager is available, no WiFi network is connected, or
        // the call throws a SecurityException.
        return wifiConnected;
    }

}
