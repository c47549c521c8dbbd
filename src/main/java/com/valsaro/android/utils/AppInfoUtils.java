/*
 * Reports facts about the running app: the current process name, the version name and code, a JSON
 * string of common request parameters, and a channel name read from the APK. The channel comes
 * from scanning the APK zip for an entry under META-INF/bbchannel. The result is cached in a
 * static field and in preferences, and the APK is scanned again only when the stored
 * app_version_code differs from the installed version code. getCommonParams combines DeviceUtils,
 * ScreenUtils, NetworkUtils and AppConfig values with that channel and serializes them through
 * GsonUtils. It reads its context from AndroidUtils, so AppConfig.initApp must run first.
 */
package com.valsaro.android.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfoUtils {
    /**
     * TextUtils.equals treats two nulls as equal, so a process name that cannot be found matches a
     * null argument.
     */
    public static boolean  isCurrentProcess(Context context,String process) {
        String name=getProcessName(context);
        return TextUtils.equals(name,process);
    }

    @TargetApi(3)
    public static String getProcessName(Context context) {
        // Returns null for a null context, an empty process list, or when no entry has this
        // process's pid.
        if (context == null) return null;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = mActivityManager.getRunningAppProcesses();
        if (!CollectionUtils.isEmpty(processInfoList)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
                if (appProcess != null && appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static String getAppVersionName(Context context) {
        // Any failure, including an unknown package, leaves the "unknown" fallback in place.
        String versionName = "unknown";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
    
    public static int getAppVersionCode(Context context) {
        // Returns 0 if the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
    
    /**
     * 获取网络请求公共参数，以 JSON 字符串返回
     */
    public static String getCommonParams() {
        // Values come from the device, screen, network and channel helpers. dn and imei are
        // checked for emptiness before they are stored: dn falls back to "Android", and imei is
        // left out when empty.
        ConcurrentHashMap<String, String> pMap = new ConcurrentHashMap<String, String>();
        pMap.put("os", DeviceUtils.getOsVersion(AndroidUtils.getAppContext()));
        pMap.put("model", DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()));
        // Width and height are in pixels from the app's display metrics, for example "1080x1920".
        pMap.put("screen", String.format("%dx%d", ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));

        String dn = DeviceUtils.getDeviceModel(AndroidUtils.getAppContext());
        if (!TextUtils.isEmpty(dn)) {
            pMap.put("dn", dn);
        } else {
            pMap.put("dn", "Android");
        }

        // The package name "mainapp" is reported as "show". Any other value set through AppConfig
        // is sent unchanged.
        if (TextUtils.equals("mainapp", AppConfig.getPackageName())) {
            pMap.put("package", "show");
        } else {
            pMap.put("package", AppConfig.getPackageName());
        }

        pMap.put("version", getAppVersionName(AndroidUtils.getAppContext()));
        pMap.put("platform", "Android");
        pMap.put("udid", DeviceUtils.getOpenUdid(AndroidUtils.getAppContext()));

        String imei = DeviceUtils.getImei(AndroidUtils.getAppContext());
        if (!TextUtils.isEmpty(imei)) {
            pMap.put("imei", imei);
        }

        // Maps NetworkUtils codes to labels: 0 becomes "No Connection", 1 becomes "WiFi", and
        // every other value becomes "Cellular".
        int networkType = NetworkUtils.getNetworkType(AndroidUtils.getAppContext());
        if (networkType == 0) {
            pMap.put("network", "No Connection");
        } else if (networkType == 1) {
            pMap.put("network", "WiFi");
        } else {
            pMap.put("network", "Cellular");
        }

        // bd carries the channel name, which is URL-encoded or "android" when none is found.
        pMap.put("bd",getChannelName());

        return GsonUtils.toJson(pMap);
    }
    
    public static String getChannelName(){
    	
    	return getChannelFromApk(AndroidUtils.getAppContext());
    }
    

    /**
     * 获取渠道名
     * 
     * @return 如果没有获取成功，那么返回 "android"
     */
    public static String getChannel(Context context) {
        return getChannelFromApk(context);
    }
    
    /**
     * The channel name computed once per process. While it is null, readChannelEntry consults
     * preferences or the APK.
     */
    private static String channelCache;

    /**
     * 从apk中获取渠道名
     */
    public static String getChannelFromApk(Context context) {
        // 从apk包中获取
        return readChannelEntry(context, "META-INF/bbchannel");
    }

    private static String readChannelEntry(Context context, String channelPrefix){
        if (channelCache == null){
            
            // When the installed version code differs from the stored one, only the new code is
            // saved, and the method goes straight to the APK scan. The old stored channel is
            // ignored because a new APK may carry a different entry.
            if (getAppVersionCode(context) != PreferenceUtils.getIntOrDefault(context, "app_version_code", 0)){
                PreferenceUtils.putInt(context, "app_version_code", getAppVersionCode(context));
            }else{
                // When the versions match, the channel saved on the earlier run is reused without
                // opening the APK. An empty stored value falls through to the scan, which
                // overwrites channelCache.
                channelCache = PreferenceUtils.getStringOrDefault(context, "channel", "");
                if (!TextUtils.isEmpty(channelCache)){
                    return channelCache;
                }
            }
            
            // Opens the installed APK as a zip and keeps the name of the first entry whose path
            // starts with the prefix. If nothing matches, or opening fails, channelName stays
            // empty.
            String apkPath = context.getApplicationInfo().sourceDir;
            String channelName = "";
            ZipFile apkZip = null;
            try {
                apkZip = new ZipFile(apkPath);
                Enumeration<?> entries = apkZip.entries();
                while(entries.hasMoreElements()){
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    String name = entry.getName();
                    if(name.startsWith(channelPrefix)){
                        channelName = name;
                        break;
                    }
                }
            } catch (IOException e) {
            	ThrowableExtension.printStackTrace(e);
            }finally{
                if(apkZip != null){
                    try {
                        apkZip.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            // The channel is everything after the first underscore, trimmed and URL-encoded. For
            // example, "META-INF/bbchannel_abc_1" splits into three parts and yields "abc_1". An
            // empty name splits into one part and falls back to "android".
            String[] aString = channelName.split("_");
            if (aString.length >= 2){
                try {
                    channelCache = URLEncoder.encode(channelName.substring(aString[0].length() + 1).trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    channelCache = "android";
                }
            }else{
                channelCache = "android";
            }
            // The result is saved so that later launches of the same version skip the zip scan.
            PreferenceUtils.putString(context, "channel", channelCache);
        }
        return channelCache;
    }
}
