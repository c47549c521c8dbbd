/*
 * Single shared flag; when set, ViewBindHelper.click toasts the tracked data.
 */
package com.valsaro.minebex.automation;

/**
 * 调试开关：打开后点击时弹出打点数据
 */
public class TrackDebug {

    boolean enabled;

    private TrackDebug() {
    }

    /**
     * Debug
     */
    static TrackDebug INSTANCE = new TrackDebug();

}
