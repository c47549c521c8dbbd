package com.valsaro.android.net;

/**
 * A ResultCallback whose callbacks are all optional. onComplete runs after the result or the
 * error (BaseApiRequest calls onStart last).
 */
public abstract class ApiRequestListener<T> implements ResultCallback<T> {

    @Override
    public void onStart() {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSuccess(T data) {
    }

    public void onComplete() {
    }
}
