/*
 * Applies saturation 1.5, where 1.0 leaves colors unchanged, then brightness +0.05 on the filter's
 * -1 to 1 scale, where 0 is no change.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/** Filter template: vivid: strong saturation, a little brighter. */
public class ImageFilterType6 extends GPUImageFilterGroup {

    public ImageFilterType6(Context context) {
        addFilter(new GPUImageSaturationFilter(1.5f));
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
