/*
 * Applies a white balance at the filter's neutral temperature 5000 with the tint shifted to 40,
 * then brightness +0.05, where 0 is no change.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Filter template: pink: a rosy tint. */
public class ImageFilterType9 extends GPUImageFilterGroup {

    public ImageFilterType9(Context context) {
        addFilter(new GPUImageWhiteBalanceFilter(5000f, 40f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
