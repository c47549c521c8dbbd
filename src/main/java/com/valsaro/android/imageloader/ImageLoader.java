package com.valsaro.android.imageloader;

/**
 * The base library's name of the image loader; it is the app's loader (com.valsaro.minebex.imageloader).
 */
public class ImageLoader extends com.valsaro.minebex.imageloader.ImageLoader {
}
