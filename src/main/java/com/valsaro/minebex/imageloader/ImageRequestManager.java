package com.valsaro.minebex.imageloader;

/**
 * What ImageLoader.with(..) gives: the start of an image request, bound to a context, activity or fragment.
 */
public abstract class ImageRequestManager {

    public abstract ImageRequest load(Object model);
}
