/*
 * Turns the image grayscale first and only then raises contrast to 1.2, where 1.0 is neutral, so
 * the contrast works on the gray tones.
 */
package com.valsaro.android.image.filtershow.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/** Filter template: black and white: grayscale with more contrast. */
public class ImageFilterType4 extends GPUImageFilterGroup {

    public ImageFilterType4(Context context) {
        addFilter(new GPUImageGrayscaleFilter());
        addFilter(new GPUImageContrastFilter(1.2f));
    }
}
