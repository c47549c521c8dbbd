package com.valsaro.android.netlibrary.callback;

/**
 * A RequestCallback that knows whether its request may be answered from the cache.
 */
public abstract class CacheableCallback<T> extends RequestCallback<T> {
    private boolean useCache = true;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }
}
