package com.valsaro.android.share.platform;

import android.content.Context;

/**
 * The platform of a share type (ShareMenuAdapter.getShareType): 1 Qzone, 2 WeChat session, 3 WeChat timeline, 5 QQ,
 * 8 SMS; the other types have no platform (null).
 */
public class PlatformFactory {

    public static SharePlatform getPlatform(int type) {
        switch (type) {
            case 1:
                return new QQPlatform(true);
            case 5:
                return new QQPlatform(false);
            case 2:
                return new WeixinPlatform(false);
            case 3:
                return new WeixinPlatform(true);
            case 8:
                return new SmsPlatform();
            default:
                return null;
        }
    }

    public static SharePlatform create(int type) {
        return getPlatform(type);
    }

    public static boolean isWeixinInstalled(Context context) {
        return WeixinPlatform.isWeixinInstalled(context);
    }
}
