/*
 * Fetches one image URL for Glide as an InputStream over OkHttp 2. loadData builds a request from
 * the model's URL and headers and enqueues it. The response callback runs on an OkHttp thread and
 * either hands Glide the body stream or reports the failure. It keeps the body in fields that
 * cleanup() later closes.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetches an {@link java.io.InputStream} using the okhttp library.
 */
@Deprecated
public class OkHttpFetcher implements DataFetcher<InputStream> {
    private static final String TAG = "OkHttpFetcher";
    /**
     * Every request from this fetcher runs under this client's timeouts, resolver and
     * interceptors.
     */
    private final OkHttpClient client;
    private final GlideUrl model;
    /**
     * Set on the OkHttp callback thread and closed in cleanup(). Either may still be null when cleanup() runs,
     * and both closes check for that.
     */
    InputStream stream;
    ResponseBody responseBody;

    public OkHttpFetcher(OkHttpClient client, GlideUrl model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());
        for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // enqueue returns at once, and the result reaches Glide only through this callback, never
        // from loadData itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "OkHttp failed to obtain result", e);
                }

                // No response exists on this path, so no body is stored and cleanup() has nothing
                // from this call to close.
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                responseBody = response.body();
                // When response.isSuccessful() is false the body is not wrapped. The status message and code
                // go to the callback, and the body is left for cleanup() to close.
                if (response.isSuccessful()) {
                    // OkHttp reports -1 when the length is unknown, and the value is passed on
                    // unchanged.
                    long contentLength = responseBody.contentLength();
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(),
                            contentLength);

                    // The stream stays open after this, and Glide reads it before calling
                    // cleanup().
                    callback.onDataReady(stream);
                } else {
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                // The wrapper is closed first, then the body. Each close has its own error guard,
                // so a failing stream close does not skip the body close.
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (IOException e) {
                // Ignored
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Marks the data as coming from the network rather than from a local or cached source.
        return DataSource.REMOTE;
    }
}
