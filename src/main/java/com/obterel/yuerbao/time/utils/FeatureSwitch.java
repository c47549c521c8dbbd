/*
 * Feature flags: each is on when LogUtils.debugEnabled is set or its ConfigManager integer equals
 * 1, the default passed in.
 */
package com.obterel.yuerbao.time.utils;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.utils.LogUtils;

public class FeatureSwitch {

    /**
     * 是否开启自定义相机
     */
    public static boolean isCustomCameraEnabled() {
        return LogUtils.debugEnabled || ConfigManager.getInt("custom_camera_enable", 1) == 1;
    }

    public static boolean isSmartAlbumEnabled() {
        return LogUtils.debugEnabled || ConfigManager.getInt("yeb_smart_album", 1) == 1;
    }
}
