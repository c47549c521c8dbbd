/*
 * Applies saturation 0.6, below the neutral 1.0 so colors mute. It then runs a highlight-shadow
 * filter with shadows lifted to 0.3 from the neutral 0 and highlights at the neutral 1.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/** Filter template: faded: less saturation, lifted shadows. */
public class ImageFilterType7 extends GPUImageFilterGroup {

    public ImageFilterType7(Context context) {
        addFilter(new GPUImageSaturationFilter(0.6f));
        addFilter(new GPUImageHighlightShadowFilter(0.3f, 1f));
    }
}
