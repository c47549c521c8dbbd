package com.valsaro.minebex.imageloader;

/**
 * Older entry name of the image loader: ImageLoaderManager.with(host) is ImageLoader.with(host).
 */
public class ImageLoaderManager extends ImageLoader {
}
