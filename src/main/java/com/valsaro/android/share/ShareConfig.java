package com.valsaro.android.share;

/**
 * Settings of the share platforms: the WeChat app id, which the server config can change.
 */
public class ShareConfig {
    private static String wxAppId = "";

    public static String getWeixinAppId() {
        return wxAppId;
    }

    public static void setWxAppId(String appId) {
        wxAppId = appId;
    }
}
