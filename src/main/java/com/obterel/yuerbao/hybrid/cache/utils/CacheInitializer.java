package com.obterel.yuerbao.hybrid.cache.utils;

import android.content.Context;

import java.io.File;

/**
 * Readies the offline-package store before LoadCacheTask fetches into it.
 */
public class CacheInitializer {

    public static void init(Context context) {
        new File(CacheStore.getCacheDir()).mkdirs();
    }
}
