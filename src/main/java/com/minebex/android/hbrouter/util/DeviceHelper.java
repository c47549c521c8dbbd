/*
 * Reads the app's own version name from the package manager, and turns a missing package entry or
 * a null name into an empty string.
 */
package com.minebex.android.hbrouter.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceHelper {

    /**
     * The app's versionName, "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
