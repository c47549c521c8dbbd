/*
 * Reacts to Android connectivity broadcasts by refreshing the shared NetworkTypes snapshot and
 * then handing the newly active network, or null, to HttpDnsManager. Broadcasts only arrive after
 * register has been called.
 */
package com.valsaro.dns.dnscache.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.dns.dnscache.HttpDnsManager;

/**
 * On every connectivity change: read the network again and drop the cached records.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        context.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshes first, so whatever the manager reads from NetworkTypes already reflects the
        // new network.
        NetworkTypes.refresh();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        HttpDnsManager.getInstance().onNetworkChanged(info);
    }
}
