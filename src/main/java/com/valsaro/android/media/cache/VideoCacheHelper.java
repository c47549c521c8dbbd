/*
 * Routes video urls through one lazily built local caching proxy server, and names, locates and
 * deletes its cached files. getProxyUrl and isCached build the proxy on first use, send it only
 * urls starting with "http", and catch its exceptions. CacheNameGenerator and deleteCache both use
 * generateCacheName, so the files the proxy writes and the files deleted here get the same names.
 */
package com.valsaro.android.media.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.ProxyCacheUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;

import java.io.File;

public class VideoCacheHelper {

    /**
     * Only getProxyUrl checks this flag, so isCached still asks the proxy while caching is
     * disabled.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        VideoCacheHelper.enabled = enabled;
    }

    private static HttpProxyCacheServer proxy;

    /**
     * Builds the proxy on the first call under the class lock and returns that instance
     * afterwards.
     */
    private static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            synchronized (VideoCacheHelper.class) {
                if (proxy == null) {
                    proxy = createProxy();
                }
            }
        }
        return proxy;
    }

    private static HttpProxyCacheServer createProxy() {
        // Caps the cache at 200 * 1024 * 1024 = 209715200 bytes in the video_cache directory.
        return new HttpProxyCacheServer.Builder(AndroidUtils.getAppContext())
                .cacheDirectory(getCacheDir(AndroidUtils.getAppContext()))
                .fileNameGenerator(new CacheNameGenerator())
                .maxCacheSize(200 * 1024 * 1024)
                .build();
    }

    /**
     * Returns the proxied url for an original video url when caching is enabled.
     */
    public static String getProxyUrl(String srcVideoUrl) {
        if (!isEnabled()) {
            return srcVideoUrl;
        }
        if (TextUtils.isEmpty(srcVideoUrl)) {
            return null;
        }

        // Non-http urls such as local paths, and urls the proxy throws on, come back unchanged.
        if (srcVideoUrl.startsWith("http")) {
            try {
                return getProxy().getProxyUrl(srcVideoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcVideoUrl;
    }

    public static boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http")) {
            try {
                return getProxy().isCached(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // Non-http urls count as cached, so callers such as the preloader skip them.
        return true;
    }

    public static File getCacheDir(Context context) {
        // Sits under the app's external cache directory and is created on demand; the result of
        // mkdirs is not checked.
        File file = new File(context.getExternalCacheDir(), "video_cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    public static class CacheNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String srcUrl) {
            return generateCacheName(srcUrl);
        }
    }

    /**
     * Removes both the partial ".download" file and the finished file stored under this url's
     * cache name.
     */
    public static synchronized void deleteCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            File dir = getCacheDir(AndroidUtils.getAppContext());
            String cn = generateCacheName(url);
            FileUtils.deleteRecursively(new File(dir, cn + ".download"));
            FileUtils.deleteRecursively(new File(dir, cn));
        }
    }

    public static String generateCacheName(String url) {
        // the "?_upt=" suffix is ignored; qingting and .m4a urls are keyed by their path only
        int separPos = url.indexOf("?_upt=");
        String baseUrl = url;
        if (separPos > 0) {
            baseUrl = url.substring(0, separPos);
        }

        // For urls holding either marker substring, only the path of the full url is hashed, which
        // drops host and query alike.
        return ProxyCacheUtils.computeMD5(url.contains("qingting") || url.contains(".m4a") ? Uri.parse(url).getPath() : baseUrl);
    }
}
