package com.valsaro.minebex.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of one image load, on the main thread. Callers override the form they use: the plain one
 * (started / failed / succeeded with the bitmap and the loaded model) or one of the view forms (view, url and
 * result or failure message).
 */
public interface ImageLoadListener {

    default void onLoadStarted() {
    }

    default void onLoadFailed() {
    }

    default void onLoadSuccessed(Bitmap bitmap, Object model) {
    }

    default void onLoadStarted(View view) {
    }

    default void onLoadFailed(View view, String url, String message) {
    }

    default void onLoadSuccessful(View view, String url, Object result) {
    }

    default void onLoadCompleted(View view, String url, Object result) {
    }

    default void onStart(View view) {
    }

    default void onFailed(View view, String url, String message) {
    }

    default void onSuccess(View view, String url, Object result) {
    }
}
