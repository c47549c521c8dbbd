/*
 * Applies sharpening of 0.8, where 0 leaves the image unchanged, then contrast 1.1, where 1.0 is
 * neutral, so edges crispen before contrast is raised.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/** Filter template: sharp: sharpened, a little more contrast. */
public class ImageFilterType12 extends GPUImageFilterGroup {

    public ImageFilterType12(Context context) {
        addFilter(new GPUImageSharpenFilter(0.8f));
        addFilter(new GPUImageContrastFilter(1.1f));
    }
}
