package com.valsaro.android.update.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * {@link Build}
 * {@link NetworkUtils}
 * 读取设备的信息，例如IMEI, 网络， 设备型号等，
 */
public class DeviceInfoUtils {

    private final static String TAG = DeviceInfoUtils.class.getSimpleName();

    private static String extraInfo;
    private static String channel;
    private static boolean debugEnabled = false;

    private DeviceInfoUtils() {
    }

    /**
     * To get versionCode
     *
     * @param context
     *
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 1 when the package lookup fails.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Same package, shouldn't happen.
        }
        return versionCode;
    }

    public static boolean hasPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * To get IMEI (International Mobile Equipment Identity)
     *
     * @param context
     * @return IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Fallback order is IMEI, then Wi-Fi MAC, then ANDROID_ID. The value stays empty until one
        // of them succeeds.
        String deviceID = "";
        if (telephonyManager == null) {
            Log.e(TAG, "No IMEI.");
        } else {
            try {
                // The permission is checked first so getDeviceId is not called without
                // READ_PHONE_STATE; other errors are caught below.
                if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    deviceID = telephonyManager.getDeviceId();
                }
            } catch (Exception ex) {
                Log.e(TAG, "No IMEI." + ex.getMessage());
            }
        }

        if (TextUtils.isEmpty(deviceID)) {
            Log.e(TAG, "No IMEI.");
            // Also reached when getDeviceId returns null or empty.
            deviceID = getMacAddress(context);

            if (TextUtils.isEmpty(deviceID)) {
                Log.e(TAG, "Failed to take mac as IMEI. Try to use Secure.ANDROID_ID instead.");
                // Last resort; whatever it yields is returned as is.
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.i(TAG, "getDeviceId: Secure.ANDROID_ID: " + deviceID);
            }
        }

        return deviceID;
    }

    /**
     * Get network connection States
     *
     * @return the first member is state of network connection, the second member
     * is subType of current network when the first member is MOBILE.
     */
    public static String[] getNetworkState(Context context) {
        final String TYPE_WIFI = "Wi-Fi";
        final String TYPE_MOBILE = "2G/3G";
        final String TYPE_UNKNOWN = "Unknown";
        // Both entries start as Unknown. The second entry is filled only for a connected mobile
        // network, e.g. {"2G/3G", "LTE"}.
        String[] netState = {TYPE_UNKNOWN, TYPE_UNKNOWN};

        try {
            int result = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                    context.getPackageName());
            if (result != PackageManager.PERMISSION_GRANTED) {
                netState[0] = "Unknown"; // could not read network state.
            } else {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    netState[0] = TYPE_UNKNOWN;
                    // There isn't any running connection.
                } else {
                    // Wi-Fi is checked before mobile, so a device with both connected reports
                    // Wi-Fi.
                    NetworkInfo connectInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (NetworkInfo.State.CONNECTED == connectInfo.getState()) {
                        netState[0] = TYPE_WIFI;
                    } else {
                        connectInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (NetworkInfo.State.CONNECTED == connectInfo.getState()) {
                            netState[0] = TYPE_MOBILE;
                            netState[1] = connectInfo.getSubtypeName();
                        }
                    }
                }
            }

        } catch (Exception ppe) {
            // Any exception leaves whatever was set so far, at worst the Unknown defaults.
            ThrowableExtension.printStackTrace(ppe);
        }
        return netState;
    }

    public static boolean isWifi(Context context) {
        String[] state = getNetworkState(context);
        // Must match TYPE_WIFI in getNetworkState.
        return "Wi-Fi".equals(state[0]);
    }


    /**
     * 检测网络是否可用
     *
     * @return true if available or if it can't be checked, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Errors count as available, so a state that cannot be read does not block network use.
        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo inf = connect.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            if (inf != null && inf.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Determine if a sdcard card is mounted
     *
     * @return true if the sdcard is mounted, false otherwise.
     */
    public static boolean isExternalStorageMounted() {
        // Only read-write mounted storage counts; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getMetaData(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is required for metaData to be filled in.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                String value = ai.metaData.getString(name);
                if (value != null) {
                    // Values are trimmed. When the key is absent or the lookup throws, null is
                    // returned.
                    return value.trim();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Log.e(TAG, "Could not read meta-data %s from AndroidManifest.xml." + name);

        return null;
    }

    /**
     * 得到MAC地址
     *
     * @return
     */
    public static String getMacAddress(Context context) {
        // Stays empty without ACCESS_WIFI_STATE or when any exception is thrown.
        String result = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                result = wm.getConnectionInfo().getMacAddress();
            } else {
                Log.w(TAG, "Could not get mac address.[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception ex) {
            Log.w(TAG, "Could not get mac address." + ex.toString());
        }
        return result;
    }

    public static String getNetworkType(Context context) {
        // refresh=true bypasses the cached type in NetworkUtils. Every code other than 0 and 1,
        // including 7 (other), is reported as Cellular.
        int type = NetworkUtils.detectNetworkType(context, true);
        if (type == 0) {
            return "No Connection";
        } else if (type == 1) {
            return "WiFi";
        } else {
            return "Cellular";
        }
    }

    /**
     * 得到设备型号. For example, "N7100"
     *
     * @return
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * 得到Android OS版本. For example "4.1"
     *
     * @return
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * @param info extra info to be stored.
     */
    public static void setExtraInfo(String info) {
        extraInfo = info;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    /**
     * {@link #getChannel(Context)} Will first read channel info from here instead
     of AndroidManifest.xml. If all you want is to read channel set by
     meta-data, don't call this.
     *
     * @param chnl channel name
     */
    public static void setChannel(String chnl) {
        // Takes precedence over the manifest value; passing null goes back to reading meta-data.
        channel = chnl;
    }


    /**
     * To get channel info from meta-data defined in AndroidManifest.xml
     * <p>e.g.
     * <meta-data
     * android:name="UMENG_CHANNEL"
     * android:value="UMENG" />
     *
     * @return Channel name from meta-data. Or the value from
     * {@link #setChannel(String)} if it isn't null.
     */
    public static String getChannel(Context context) {
        String channel = DeviceInfoUtils.channel;
        // The meta-data result is not stored back, so it is read again on each call until
        // setChannel is used.
        if (channel == null) {
            channel = getMetaData(context, "UMENG_CHANNEL");
            if (channel == null)
                channel = "Unknown";
        }
        return channel;
    }

    /**
     * To check if debug mode is enabled.
     *
     * @return
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        CharSequence name = pm.getApplicationLabel(context.getApplicationInfo());
        return name.toString();
    }


}
