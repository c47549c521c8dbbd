/*
 * Applies a gamma of 1.2, where 1.0 leaves tones unchanged, then vibrance 0.4, which boosts muted
 * colors more than saturated ones, with 0 meaning no change.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

/** Filter template: film: gentle tone curve and vibrance. */
public class ImageFilterType10 extends GPUImageFilterGroup {

    public ImageFilterType10(Context context) {
        addFilter(new GPUImageGammaFilter(1.2f));
        addFilter(new GPUImageVibranceFilter(0.4f));
    }
}
