/*
 * Configures Glide at startup. applyOptions sets default decoding, the log level, the view tag id
 * and a disk cache. registerComponents then swaps the GlideUrl-to-InputStream loader for one
 * backed by OkHttp 3 or, failing that, OkHttp 2.
 */
package com.valsaro.minebex.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.minebex.imageloader.okhttp.OkHttpModelLoader;
import com.valsaro.minebex.imageloader.okhttp3.OkHttp3ModelLoader;

import java.io.InputStream;

@Deprecated
public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Every request defaults to ARGB_8888 decoding with hardware bitmaps disallowed, so
        // decoded pixels stay in ordinary memory where they can be read.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig());

        // The log level changes only when ImageLoader.cacheEnabled is true; otherwise Glide keeps
        // its default.
        if (ImageLoader.cacheEnabled)
            builder.setLogLevel(6);

        // Glide keeps its request in the view's tag under this id, leaving the plain tag free for
        // app code. Glide refuses a new tag id once a request has run, so this belongs in setup.
        ViewTarget.setTagId(ImageResources.ViewIds.glide_view_target_id);

        // disk cache
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "glide", 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        try {
            // OkHttp 3 on the class path: its loader; else the OkHttp 2 one
            Class.forName("okhttp3.OkHttpClient");
            // replace drops the loaders already registered for GlideUrl to InputStream, so only
            // this one fetches URLs.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttp3ModelLoader.Factory());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpModelLoader.Factory());
        }
    }
}
