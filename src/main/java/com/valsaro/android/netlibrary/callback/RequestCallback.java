/*
 * Turns an OkHttp response into a typed result and hands it to the subclass on the main thread.
 * onResponse reads the body and keeps it as text when responseType is String; otherwise it parses
 * the body with GsonUtils into responseType. A non-2xx status, a null parse result or any
 * exception becomes the error. deliver first calls finish on the HBNetRequest, on OkHttp's thread,
 * and then posts onFailure or onSuccess followed by onFinish. responseType and request are set on
 * the callback by the caller.
 */
package com.valsaro.android.netlibrary.callback;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.android.netlibrary.HBNetRequest;
import com.valsaro.android.utils.GsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The answer of an HBNetRequest on the main thread: onSuccess with the parsed model (the raw text
 * for String) or onFailure, then onFinish.
 */
public abstract class RequestCallback<T> implements Callback {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Type responseType;
    private HBNetRequest request;

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    public void setRequest(HBNetRequest request) {
        this.request = request;
    }

    public HBNetRequest getRequest() {
        return request;
    }

    public abstract void onFinish();

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception exception);

    @Override
    public void onFailure(Call call, final IOException e) {
        // A canceled call reports nothing: there is no onFailure, no onFinish and no
        // request.finish from this path.
        if (call.isCanceled()) {
            return;
        }
        deliver(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        T result = null;
        Exception error = null;
        try {
            if (response.isSuccessful()) {
                String body = response.body().string();
                result = responseType == String.class ? (T) body : (T) GsonUtils.fromJsonType(body, responseType);
                // A 2xx answer that parses to null counts as a failure, so onSuccess is not handed
                // null from this path.
                if (result == null) {
                    error = new IOException("unparsable response");
                }
            } else {
                // The error text carries the status code and message, for example "HTTP 404 Not
                // Found".
                error = new IOException("HTTP " + response.code() + " " + response.message());
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // Closed in finally so the response is released even when reading or parsing throws.
            response.close();
        }
        deliver(result, error);
    }

    private void deliver(final T result, final Exception error) {
        // finish runs on the calling network thread before the callbacks are posted, so it comes
        // before any subclass callback.
        if (request != null) {
            request.finish();
        }
        // A single runnable delivers the outcome and then onFinish, so onFinish follows both
        // success and failure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    onFailure(error);
                } else {
                    onSuccess(result);
                }
                onFinish();
            }
        });
    }
}
