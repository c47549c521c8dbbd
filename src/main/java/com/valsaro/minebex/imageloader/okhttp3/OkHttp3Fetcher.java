/*
 * Bridges Glide's DataFetcher contract to okhttp3. loadData builds a request from the GlideUrl and
 * its headers, enqueues it, and answers through Glide's callback from OkHttp's callback thread.
 * cancel stops the call in flight. cleanup, which Glide calls once the load is over, closes
 * whatever stream and body onResponse kept. The call, stream and body fields are therefore written
 * on one thread and read on another.
 */
package com.valsaro.minebex.imageloader.okhttp3;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an InputStream for a GlideUrl with okhttp3: the model's headers go on the request, a successful body
 * is handed to Glide, any other status fails the load.
 */
class OkHttp3Fetcher implements DataFetcher<InputStream> {
    private final Call.Factory client;
    private final GlideUrl model;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel may run on a different thread from the one that set it in loadData.
     */
    private volatile Call call;

    OkHttp3Fetcher(Call.Factory client, GlideUrl model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());
        for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Kept even when the response fails, so cleanup still closes the body.
                responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    // Glide's wrapper reports available() from the declared length and fails the
                    // read if fewer bytes arrive. OkHttp reports an unknown length as -1.
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
                    callback.onDataReady(stream);
                } else {
                    // A non-2xx status, or a 2xx with no body, fails the load with an
                    // HttpException that carries the status code.
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
        // Copied to a local so that the null check and the cancel act on the same call object.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
