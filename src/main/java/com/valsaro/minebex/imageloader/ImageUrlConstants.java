/*
 * Holds the size suffixes added to image URLs; several names are aliases that copy one literal, so
 * changing a base constant changes every alias built from it.
 */
package com.valsaro.minebex.imageloader;

/**
 * Version suffixes that the image CDN understands ("url!version"), appended to remote image URLs.
 */
public final class ImageUrlConstants {
    public static final String PREVIEW_SUFFIX = "!1920.jpg";
    public static final String PREVIEW_SIZE = PREVIEW_SUFFIX;
    public static final String IMAGE_SUFFIX = PREVIEW_SUFFIX;
    public static final String IMAGE_URL_SUFFIX = PREVIEW_SUFFIX;
    public static final String thumbSuffix = "!400.jpg";
    public static final String SHARE_SUFFIX = "!200.jpg";
    public static final String SHARE_IMAGE_SUFFIX = SHARE_SUFFIX;
    public static final String ALBUM_IMAGE_SUFFIX = SHARE_SUFFIX;
    /**
     * A separate literal, equal to SHARE_SUFFIX but not tied to it, so changing one leaves the
     * other as it is.
     */
    public static final String AVATAR_SUFFIX = "!200.jpg";

    private ImageUrlConstants() {
    }
}
