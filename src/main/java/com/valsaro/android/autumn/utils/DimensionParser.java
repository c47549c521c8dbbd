/*
 * Turns CSS-like size strings into numbers for layout: toPixels yields whole pixels, while
 * toFloatPixels keeps bare and px values unscaled and converts viewport percentages to dp.
 * Suffixes are checked in the order px, vw, vh, and anything else is parsed as a bare number.
 */
package com.valsaro.android.autumn.utils;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.AndroidUtils;

/**
 * 尺寸解析的工具类。
 */
public class DimensionParser {

    /**
     * 解析尺寸字符串。
     *
     * @param context 上下文。
     * @param value   尺寸字符串。支持 10px/10vw/10vh/10。px 和纯数字按dp转换成像素，负数原样返回，vw/vh 按百分比换算。
     * @return 像素值，解析失败时为 0。
     */
    public static int toPixels(Context context, String value) {
        int result;
        try {
            // A null value throws here and is not caught; only NumberFormatException falls back to
            // 0.
            if (value.endsWith("px")) {
                // px
                float px = Float.valueOf(value.replace("px", ""));
                result = AndroidUtils.dp2px(px);
            } else if (value.endsWith("vw")) {
                // vw => px
                float dp = (float) AndroidUtils.getScreenWidth(context) * Float.valueOf(value.replace("vw", "")) / 100;
                result = (int) dp;
            } else if (value.endsWith("vh")) {
                // vh => px
                float dp = (float) AndroidUtils.getScreenHeight(context) * Float.valueOf(value.replace("vh", "")) / 100;
                result = (int) dp;
            } else {
                // dp
                float v = Float.valueOf(value);
                // Negative bare numbers skip dp2px and are returned as they are, so -1 stays -1
                // instead of being scaled.
                result = v < 0 ? (int) v : AndroidUtils.dp2px(v);
            }
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
            result = 0;
        }
        return result;
    }

    /**
     * 解析尺寸字符串。
     *
     * @param context 上下文。
     * @param value   尺寸字符串。支持 10px/10vw/10vh/10。px 和纯数字原样返回，vw/vh 按百分比换算后再转成dp。
     * @return 解析后的数值，解析失败时为 0。
     */
    public static float toFloatPixels(Context context, String value) {
        float result;
        try {
            if (value.endsWith("px")) {
                // px
                result = Float.valueOf(value.replace("px", ""));
            } else if (value.endsWith("vw")) {
                // vw => dp
                float dp = (float) AndroidUtils.getScreenWidth(context) * Float.valueOf(value.replace("vw", "")) / 100;
                // The viewport share is first worked out in pixels and then handed to px2dp, so
                // the result is in dp rather than pixels.
                result = AndroidUtils.px2dp(context, dp);
            } else if (value.endsWith("vh")) {
                // vh => dp
                float dp = (float) AndroidUtils.getScreenHeight(context) * Float.valueOf(value.replace("vh", "")) / 100;
                result = AndroidUtils.px2dp(context, dp);
            } else {
                // dp
                float v = Float.valueOf(value);
                result = v;
            }
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
            result = 0;
        }
        return result;
    }
}
