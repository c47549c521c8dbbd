/*
 * Rewrites caching for GET requests, based on network state and two custom request headers. With a
 * network, a positive max_cache_time replaces the response's Cache-Control, and a
 * load_cache_if_request_error header retries from the cache when the network call throws. Without
 * a network, the request is forced to the cache and accepts entries up to three days stale. Other
 * requests pass through unchanged.
 */
package com.valsaro.android.net.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppContext;
import com.valsaro.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存拦截器
 */
public class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only apply caching to GET methods, all POST methods should disable cache.
        if (!TextUtils.equals("GET", request.method())) {
            return chain.proceed(request);
        }
        // 如果需要走网络或者不需要走缓存，直接走网络
        if (chain.request().cacheControl().noCache() || chain.request().cacheControl().onlyIfCached()) {
            return chain.proceed(request);
        }
        if (NetworkUtils.isNetworkAvailable(AppContext.get().getContext())) {
            // Any value that is not positive skips the rewrite.
            int maxAge = AndroidUtils.parseInt(request.header("max_cache_time"));
            if (maxAge > 0) {
                if (HttpClientManager.debugLogEnabled) {
                    Log.d("CacheInterceptor", " maxAge : " + maxAge);
                }
                // Cache Control 协议里关于 Max-Age的单位秒
                final Response response = chain.proceed(request);
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(maxAge, TimeUnit.SECONDS)
                        .build();

                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            } else if (!TextUtils.isEmpty(request.header("load_cache_if_request_error"))) {
                // The retry forces the cache and drops the custom header. A cached response is
                // returned only if it is successful; otherwise the original exception is rethrown.
                try {
                    return chain.proceed(request);
                } catch (Exception e) {
                    // 请求失败时尝试读取缓存
                    Response response = chain.proceed(request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .removeHeader("load_cache_if_request_error")
                            .build());
                    if (response != null && response.isSuccessful()) {
                        return response;
                    }
                    throw e;
                }
            }
            return chain.proceed(request);
        } else {
            if (HttpClientManager.debugLogEnabled) {
                Log.d("CacheInterceptor", " no network and load cahe");
            }
            // 没有网络的时候，取3天内的缓存数据
            int maxStale = 60 * 60 * 24 * 3;
            // If there is no usable cache entry, only-if-cached makes OkHttp answer with a 504
            // response instead of going to the network.
            return chain.proceed(request.newBuilder()
                    .cacheControl(new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(maxStale, TimeUnit.SECONDS)
                            .build())
                    .build())
                    .newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }
    }
}
