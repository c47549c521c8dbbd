/*
 * Reports device and app facts: the debuggable flag, the model name with non-printable characters
 * escaped, the OS release, the IMEI, a persistent per-install identifier, and whether the system
 * is MIUI. The model and the MIUI flag are cached in static fields. The identifier and the MIUI
 * flag are also saved in preferences, so later launches skip the lookups.
 */
package com.valsaro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

public class DeviceUtils {

    private static String cachedMiuiFlag = null;
    private static String cachedModel;

    @Deprecated
    public static String getAppVersionName(Context context) {
        return AppInfoUtils.getAppVersionName(context);
    }

    public static boolean isDebuggable() {
        Context context = AndroidUtils.getAppContext();
        // Depends on getAppContext returning a context; the flag reflects the manifest's
        // debuggable setting.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    // 当前用户正在使用的设备型号，在设置->关于手机中显示
    public static String getDeviceModel(Context context) {
        // The cache check is unsynchronized. escapeUnicode returns null for an empty model, so an
        // empty model is looked up again on every call.
        if (TextUtils.isEmpty(cachedModel))
            cachedModel = escapeUnicode(Build.MODEL);
        return cachedModel;
    }

    private static String escapeUnicode(String text) {
        if (TextUtils.isEmpty(text))
            return null;

        StringBuffer unicode = new StringBuffer();
        final int len = text.length();
        // ASCII码在0x20和0x7E之间的字符直接输出，其他字符转成\\uXXXX形式输出
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if ((c > 31) && (c < 127))
                unicode.append(c);
            else
                unicode.append(String.format("\\u%04x", (int) c));
        }

        return unicode.toString();
    }

    /**
     * OS(操作系统)版本
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any exception, such as a SecurityException when the phone permission is missing, is
            // swallowed, and null is returned.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        return imei;
    }

    /**
     * 读取缓存的openudid，没有则取ANDROID_ID，无效时随机生成，并缓存结果
     */
    public static String getOpenUdid(Context context) {
        final String OPENUDID_KEY = "openudid";
        final String PREF_FILE = "openudid_prefs";
        final SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String udid = preferences.getString(OPENUDID_KEY, null);
        // Lookup order is the saved value, then ANDROID_ID, then a random value. Whichever is
        // chosen is saved, so later calls return it unchanged.
        if (TextUtils.isEmpty(udid)) {
            udid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID, one specific listed value, or one under 15 characters is replaced
            // by 64 random bits in hex. toString(16) drops leading zeros, so the result can be
            // shorter than 16 characters.
            if (udid == null ||
                    udid.equals("9774d56d682e549c") ||
                    udid.length() < 15) {
                final SecureRandom random = new SecureRandom();
                udid = new BigInteger(64, random).toString(16);
            }
            // apply writes to disk asynchronously, but the in-memory preferences see the value at
            // once.
            preferences.edit().putString(OPENUDID_KEY, udid).apply();
        }
        return udid;
    }

    public static boolean isMiui() {
        // Checks the static cache first, then the saved preference, and only then the shell
        // command.
        if (TextUtils.isEmpty(DeviceUtils.cachedMiuiFlag)) {
            DeviceUtils.cachedMiuiFlag = PreferenceUtils.getString(AndroidUtils.getAppContext(),
                    "miui");
            if (TextUtils.isEmpty(DeviceUtils.cachedMiuiFlag)) {
                List<String> result = ShellUtils.execCommand(
                        "getprop ro.miui.ui.version.name");
                // Any non-empty first output line from getprop counts as MIUI; null or empty
                // output stores "other". Either value is cached and saved, so later calls reuse it
                // without running the command.
                DeviceUtils.cachedMiuiFlag = (null != result && result.size() > 0 &&
                        !TextUtils.isEmpty(result.get(0))) ?
                        "miui" : "other";
                PreferenceUtils.putString(
                        AndroidUtils.getAppContext(),
                        "miui", DeviceUtils.cachedMiuiFlag);
            }
        }

        return TextUtils.equals("miui", DeviceUtils.cachedMiuiFlag);
    }
}
