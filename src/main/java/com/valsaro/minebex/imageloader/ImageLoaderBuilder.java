package com.valsaro.minebex.imageloader;

/**
 * Older entry name of the image loader: ImageLoaderBuilder.with(host) is ImageLoader.with(host).
 */
public class ImageLoaderBuilder extends ImageLoader {
}
