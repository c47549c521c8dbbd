package com.valsaro.android.net;

/**
 * A ResultCallback whose onStart and onError are optional.
 */
public abstract class RequestCallback<T> implements ResultCallback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onError(Exception e) {
    }
}
