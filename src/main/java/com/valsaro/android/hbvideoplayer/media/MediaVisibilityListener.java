/*
 * Declares a two-method contract for showing and hiding something on request.
 */
package com.valsaro.android.hbvideoplayer.media;

public interface MediaVisibilityListener {
    void show();

    void hide();
}
