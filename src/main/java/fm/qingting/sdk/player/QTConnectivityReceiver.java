/*
 * Turns connectivity-change broadcasts into calls on the NetworkMonitor for the context, reporting
 * either no active network or the type of the active one.
 */
package fm.qingting.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class QTConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		Log.d("QTPlayerManager", "QTConnectivityReceiver.onReceive");
		// The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");
		// Null here means no network is active, which selects the disconnected branch below.
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();
		NetworkMonitor localNetworkMonitor = NetworkMonitor.getInstance(paramContext);
		// 0: no active network; 1: connected, with the network type
		if (localNetworkInfo == null)
			localNetworkMonitor.onNetworkChanged(0, null);
		else
			localNetworkMonitor.onNetworkChanged(1,
					Integer.valueOf(localNetworkInfo.getType()));
	}
}
