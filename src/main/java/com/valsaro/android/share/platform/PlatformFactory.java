package com.valsaro.android.share.platform;

import android.content.Context;

/**
 * The platform of a share type (ShareMenuAdapter.getShareType): 2 WeChat session, 3 WeChat timeline, 8 SMS. The QQ and
 * Qzone SDKs are not part of this build, so the other types have no platform (null).
 */
public class PlatformFactory {

    public static SharePlatform getPlatform(int type) {
        switch (type) {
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
