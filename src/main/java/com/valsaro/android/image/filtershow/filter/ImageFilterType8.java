/*
 * Applies exposure +0.3, where 0 is no change, then contrast 0.9, just under the neutral 1.0, so
 * the brightened image is slightly flattened.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/** Filter template: bright: more exposure, softer contrast. */
public class ImageFilterType8 extends GPUImageFilterGroup {

    public ImageFilterType8(Context context) {
        addFilter(new GPUImageExposureFilter(0.3f));
        addFilter(new GPUImageContrastFilter(0.9f));
    }
}
