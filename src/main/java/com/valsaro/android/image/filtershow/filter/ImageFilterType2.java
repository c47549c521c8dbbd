/*
 * Applies a white balance at temperature 4200, below the filter's neutral 5000 so the image turns
 * cooler, with tint 0. It then applies contrast 1.1, where 1.0 is neutral.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Filter template: cool: a cooler white balance, a little more contrast. */
public class ImageFilterType2 extends GPUImageFilterGroup {

    public ImageFilterType2(Context context) {
        addFilter(new GPUImageWhiteBalanceFilter(4200f, 0f));
        addFilter(new GPUImageContrastFilter(1.1f));
    }
}
