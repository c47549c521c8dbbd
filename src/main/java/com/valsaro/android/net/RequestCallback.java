package com.valsaro.android.net;

/**
 * A ResultCallback whose onFinish and onError are optional.
 */
public abstract class RequestCallback<T> implements ResultCallback<T> {

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(Exception e) {
    }
}
