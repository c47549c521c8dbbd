/*
 * Times each request through the rest of the interceptor chain and reports the outcome to
 * SslHealthReporter with the host, tagged 1 for HTTPS and 0 for HTTP.
 */
package com.valsaro.minebex.imageloader.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

class ReportingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long startMs = System.currentTimeMillis();
        Response response = null;
        try {
            response = chain.proceed(chain.request());
            // Elapsed wall-clock milliseconds for everything downstream of this interceptor.
            long costTime = System.currentTimeMillis() - startMs;
            SslHealthReporter.report((chain.request().isHttps() ? 1 : 0), chain.request().httpUrl().host(), costTime, response, null);
        } catch (Throwable e) {
            // A failure reports a cost of 0 and no response, so only the throwable is counted.
            SslHealthReporter.report((chain.request().isHttps() ? 1 : 0), chain.request().httpUrl().host(), 0L, null, e);
            // the failure is reported, then handed on to the call as an IOException
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return response;
    }
}
