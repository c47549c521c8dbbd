/*
 * Applies remote config and local debug preferences to networking, image loading, theming, web
 * cache preload, sharing and license updating. reloadConfig pushes the current values, and
 * isDnsEnabled and isHttpsEnabled compute the two network switches it uses.
 */
package com.obterel.yuerbao.utils;

import android.text.TextUtils;

import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.hybrid.cache2.WebCacheManager;
import com.obterel.yuerbao.theme.ThemeManager;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.share.ShareConfig;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class ConfigHelper {

    public static void reloadConfig() {
        LogUtils.logDebug("ConfigHelper", "reloadConfig");
        HttpClientManager.setHttpsEnabled(isHttpsEnabled());
        HttpClientManager.setDnsEnabled(isDnsEnabled());

        // Image caching is turned off on every reload, whatever the config says.
        ImageLoader.setCacheEnabled(false);
        ImageLoader.setDnsEnabled(isDnsEnabled());

        ThemeManager.getInstance().loadTheme();

        WebCacheManager.schedulePreload();

        //读取是不是开启微信APPID
        String appId = ConfigManager.getString2("yeb_wx_app_id", "");
        // An empty value skips the call and leaves ShareConfig's id as it was.
        if (!TextUtils.isEmpty(appId)) ShareConfig.setWxAppId(appId);

        SenseMeLicenseUpdater.updateSenseMeLicense();
    }

    public static boolean isDnsEnabled() {
        boolean enabled;
        // With LogUtils.debugEnabled set, a local disable_dns preference can also switch DNS off;
        // yeb_dns_type of 0 disables it, and a missing value defaults to 1, which is on.
        if (LogUtils.debugEnabled) {
            enabled = !PreferenceUtils.getBoolean(AndroidUtils.getAppContext(), "disable_dns") && ConfigManager.getInt("yeb_dns_type", 1) != 0;
        } else {
            enabled = ConfigManager.getInt("yeb_dns_type", 1) != 0;
        }
        return enabled;
    }

    public static boolean isHttpsEnabled() {
        // With debugEnabled set, https is always off; otherwise yeb_android_https1 must not be 0
        // and disable_https must not be set.
        if (LogUtils.debugEnabled) {
            return false;
        }
        if (ConfigManager.getInt("yeb_android_https1", 1) == 0) {
            return false;
        }
        return !PreferenceUtils.getBoolean(AndroidUtils.getAppContext(), "disable_https");
    }
}
