/*
 * Configures Glide at startup through the GlideModule hooks. applyOptions sets the preferred
 * bitmap format, the disk cache and, on newer platforms, the view tag id. registerComponents makes
 * GlideUrl models load as InputStreams through the OkHttpUrlLoader factory.
 */
package com.valsaro.android.imageloader;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.valsaro.android.nuwa.Hack;

import java.io.InputStream;

/**
 * 使用okhttp作为image loader并且配置相关参数
 */
public class OkHttpGlideModule implements GlideModule {

    public OkHttpGlideModule() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    /**
     * 配置一些相关参数
     */
    public void applyOptions(Context context, GlideBuilder builder) {
        // change default decode format to ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // This 250 MB disk cache will go in a folder called "glide"
        builder.setDiskCache(new com.bumptech.glide.load.engine.a.f(context, "glide", 250 * 1024 * 1024));

        // 设置view tag id
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Glide stores its request under this resource id rather than the view's plain tag,
            // which stays free for other code; this runs only on API levels above
            // ICE_CREAM_SANDWICH.
            ViewTarget.setTagId(R.id.glide_view_target_id);
        }
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // 使用okhttp3作为图片下载组件
        registry.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }
}
