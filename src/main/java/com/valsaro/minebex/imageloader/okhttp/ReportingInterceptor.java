package com.valsaro.minebex.imageloader.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

/**
 * Reports each call per host with protocol type 1 for HTTPS and 0 otherwise. Success sends elapsed
 * milliseconds and the response, while a throwable sends a cost of 0 and the error.
 */
class ReportingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) {
        long startMs = System.currentTimeMillis();
        Response response = null;
        try {
            response = chain.proceed(chain.request());
            long costTime = System.currentTimeMillis() - startMs;
            SslHealthReporter.report((chain.request().isHttps() ? 1 : 0), chain.request().c(), costTime, response, null);
        } catch (Throwable e) {
            SslHealthReporter.report((chain.request().isHttps() ? 1 : 0), chain.request().c(), 0L, null, e);
            // the failure is only reported and logged; no response is returned
            e.printStackTrace();
        }
        return response;
    }
}
