package com.valsaro.android.net;

/**
 * A ResultCallback whose callbacks are all optional. onComplete runs after the result or the
 * error (BaseApiRequest calls onFinish last).
 */
public abstract class ApiRequestListener<T> implements ResultCallback<T> {

    @Override
    public void onFinish() {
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
