package com.valsaro.android.net.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppContext;
import com.valsaro.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.d;
import okhttp3.s;
import okhttp3.x;
import okhttp3.z;

/**
 * 缓存拦截器
 */
public class CacheInterceptor implements s {
    @Override
    public z a(a chain) throws IOException {
        // Only GET is touched. Requests marked no-cache/only-if-cached and other methods pass
        // straight through.
        x request = chain.a();
        // Only apply caching to GET methods, all POST methods should disable cache.
        if (!TextUtils.equals("GET", request.b())) {
            return chain.a(request);
        }
        // 如果需要走网络或者不需要走缓存，直接走网络
        if (chain.a().f().a() || chain.a().f().i()) {
            return chain.a(request);
        }
        if (NetworkUtils.isNetworkAvailable(AppContext.get().getContext())) {
            // max_cache_time is in seconds. A result of 0 or less skips the response rewrite.
            int maxAge = AndroidUtils.parseInt(request.a("max_cache_time"));
            if (maxAge > 0) {
                if (HttpClientManager.debugLogEnabled) {
                    Log.d("CacheInterceptor", " maxAge : " + maxAge);
                }
                // Cache Control 协议里关于 Max-Age的单位秒
                final z response = chain.a(request);
                d cacheControl = new d.a()
                        .a(maxAge, TimeUnit.SECONDS)
                        .c();

                return response.i()
                        .b("Pragma")
                        .b("Cache-Control")
                        .a("Cache-Control", cacheControl.toString())
                        .a();
            } else if (!TextUtils.isEmpty(request.a("load_cache_if_request_error"))) {
                // The same request may go out twice: once normally, then cache-only after a
                // failure.
                try {
                    return chain.a(request);
                } catch (Exception e) {
                    // 请求失败时尝试读取缓存
                    z response = chain.a(request.e()
                            .a(d.b)
                            .b("load_cache_if_request_error")
                            .b());
                    // An unsuccessful cache-only result rethrows the original network failure.
                    if (response != null && response.d()) {
                        return response;
                    }
                    throw e;
                }
            }
            return chain.a(request);
        } else {
            if (HttpClientManager.debugLogEnabled) {
                Log.d("CacheInterceptor", " no network and load cahe");
            }
            // 没有网络的时候，取3天内的缓存数据
            int maxStale = 60 * 60 * 24 * 3;
            // maxStale = 60*60*24*3 = 259,200 seconds. Offline, cached data up to three days stale
            // is accepted.
            return chain.a(request.e()
                    .a(d.b)
                    .b())
                    .i()
                    .b("Pragma")
                    .b("Cache-Control")
                    .a("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .a();
        }
    }
}
