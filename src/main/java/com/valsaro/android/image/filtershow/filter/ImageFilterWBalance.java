package com.valsaro.android.image.filtershow.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Filter template: white balance, a slightly warmer neutral. */
public class ImageFilterWBalance extends GPUImageWhiteBalanceFilter {

    public ImageFilterWBalance() {
        super(5500f, 0f);
    }
}
