package com.valsaro.android.image.crop.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class CropUtils {

    /** The longest side an edited image is worked on at: the longer screen side, kept within 1280..2048. */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        return Math.max(1280, Math.min(2048, max));
    }
}
