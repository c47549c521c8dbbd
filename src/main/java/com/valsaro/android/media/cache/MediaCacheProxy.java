package com.valsaro.android.media.cache;

/**
 * Cache proxy for audio urls. Audio shares the video cache: VideoCacheHelper already keys qingting and
 * .m4a urls by their path.
 */
public class MediaCacheProxy {

    public static String getProxyUrl(String url) {
        return VideoCacheHelper.getProxyUrl(url);
    }
}
