/*
 * Caps image decode size at the smaller of a fixed limit and the screen size, computing each bound
 * once on first request.
 */
package com.valsaro.android.image.display.decode;

import com.valsaro.android.utils.ScreenUtils;

class DecodeSizeLimits {

    private static int maxWidth;
    private static int maxHeight;

    public static int getMaxWidth() {
        // Zero marks the value as not yet computed, so screen size is read once and then cached.
        if (maxWidth == 0) {
            maxWidth = Math.min(540, ScreenUtils.getScreenWidth());
        }
        return maxWidth;
    }

    public static int getMaxHeight() {
        if (maxHeight == 0) {
            maxHeight = Math.min(960, ScreenUtils.getScreenHeight());
        }
        return maxHeight;
    }

}
