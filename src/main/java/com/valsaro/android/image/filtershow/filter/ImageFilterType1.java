/*
 * Applies a white balance at temperature 6200, above the filter's neutral 5000 so the image turns
 * warmer, with tint 0. It then applies saturation 1.2, where 1.0 leaves colors unchanged.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Filter template: warm: a warmer white balance, a little more saturation. */
public class ImageFilterType1 extends GPUImageFilterGroup {

    public ImageFilterType1(Context context) {
        addFilter(new GPUImageWhiteBalanceFilter(6200f, 0f));
        addFilter(new GPUImageSaturationFilter(1.2f));
    }
}
