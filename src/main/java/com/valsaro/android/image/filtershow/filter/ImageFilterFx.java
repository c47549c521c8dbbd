/*
 * Runs GPUImage's sepia tone filter at its default intensity, then a vignette at its defaults, as
 * one group that applies its filters in the order added.
 */
package com.valsaro.android.image.filtershow.filter;


import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Filter template: old photo: sepia tone with a vignette. */
public class ImageFilterFx extends GPUImageFilterGroup {

    public ImageFilterFx() {
        addFilter(new GPUImageSepiaToneFilter());
        addFilter(new GPUImageVignetteFilter());
    }
}
