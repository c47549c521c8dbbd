/*
 * Classifies connectivity as 0 (none), 1 (Wi-Fi connected or connecting) or 2 (anything else
 * available) using ConnectivityManager. isWifi and AppInfoUtils both read these codes.
 */
package com.valsaro.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NetworkUtils {

	public static boolean isWifi(Context context) {
		return getNetworkType(context) == 1;
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			// The check uses the context from AndroidUtils rather than the context argument.
			ConnectivityManager connManager = (ConnectivityManager) AndroidUtils
					.getAppContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (null == connManager) {
				return false;
			}
			// A null active network, or one that is not available, reports no network.
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (null == info) {
				return false;
			}
			if (!info.isAvailable()) {
				return false;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return true;
	}

	/**
	 * 获取当前的网络状态 0：没有网络 <br/>
	 * 1：WIFI （非移动网络） <br/>
	 * 2：移动网络
	 */
	public static int getNetworkType(Context context) {
		// check is network available
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// Code 0 is returned before the Wi-Fi check, so a device with no usable network never
			// reports 1 or 2.
			return 0;
		}

		// check is wifi available
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once a network is available, every case other than a connected or connecting Wi-Fi
		// network counts as 2, including a missing manager or a missing Wi-Fi info.
		if (connectivityManager == null) {
			return 2;
		}
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null) {
			return 2;
		}
		if (networkInfo.isConnectedOrConnecting()) {
			return 1;
		}
		return 2;
	}
}
