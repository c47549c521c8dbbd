package com.valsaro.android.image.filtershow.filter;

import android.graphics.Bitmap;

/** A filter that works on the bitmap itself instead of through GPUImage. */
public interface BitmapFilter {
    Bitmap apply(Bitmap bitmap);
}
