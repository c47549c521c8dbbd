/*
 * Raises contrast to 1.2, where 1.0 is neutral, then darkens the edges with GPUImage's vignette at
 * its default settings; the two run in the order added.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Filter template: vignette: darker corners, more contrast. */
public class ImageFilterType5 extends GPUImageFilterGroup {

    public ImageFilterType5(Context context) {
        addFilter(new GPUImageContrastFilter(1.2f));
        addFilter(new GPUImageVignetteFilter());
    }
}
