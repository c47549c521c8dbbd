package com.valsaro.android.net;

/**
 * A ResultCallback in the onRequest* form: onRequestSuccess with the model, onRequestFailed with
 * the error, onRequestComplete after either.
 */
public abstract class RequestListener<T> implements ResultCallback<T> {

    @Override
    public void onFinish() {
        onRequestComplete();
    }

    @Override
    public void onError(Exception e) {
        onRequestFailed(e);
    }

    @Override
    public void onSuccess(T data) {
        onRequestSuccess(data);
    }

    public abstract void onRequestSuccess(T data);

    public void onRequestFailed(Exception e) {
    }

    public void onRequestComplete() {
    }
}
