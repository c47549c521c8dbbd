package com.valsaro.android.imageloader;

/**
 * The base library's name of the image load callbacks (see com.valsaro.minebex.imageloader.ImageLoadListener).
 */
public interface ImageLoadListener extends com.valsaro.minebex.imageloader.ImageLoadListener {
}
