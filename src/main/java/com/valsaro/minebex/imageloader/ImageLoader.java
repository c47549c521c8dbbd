/*
 * Static entry point. Each with variant wraps the host's Context and a Glide RequestManager for
 * that host into a fresh ImageRequest, so the load follows that host's lifecycle; the withX
 * methods are aliases. The class also holds process-wide flags and clears Glide's memory or disk
 * cache.
 */
package com.valsaro.minebex.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry of the app's image loading, over Glide: ImageLoader.with(host).load(model)...into(view).
 */
public class ImageLoader {
    /** Read by the Glide module (log level). */
    public static boolean cacheEnabled = true;
    public static boolean debugEnabled = false;
    private static boolean dnsEnabled;

    public static ImageRequest with(Context context) {
        return new ImageRequest(context, Glide.with(context));
    }

    public static ImageRequest with(Fragment fragment) {
        // A support fragment gives its own context, which is null while it is detached.
        return new ImageRequest(fragment.getContext(), Glide.with(fragment));
    }

    public static ImageRequest with(android.app.Fragment fragment) {
        // A platform fragment supplies its activity as the context.
        return new ImageRequest(fragment.getActivity(), Glide.with(fragment));
    }

    public static ImageRequest with(View view) {
        return new ImageRequest(view.getContext(), Glide.with(view));
    }

    public static ImageRequest withFragment(Fragment fragment) {
        return with(fragment);
    }

    public static ImageRequest withContext(Context context) {
        return with(context);
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /** Whether image hosts are resolved through HTTP-DNS. */
    public static void setDnsEnabled(boolean enabled) {
        // Only stored here and read back through isDnsEnabled.
        dnsEnabled = enabled;
    }

    public static boolean isDnsEnabled() {
        return dnsEnabled;
    }

    /** Main thread. */
    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /** Background thread. */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
