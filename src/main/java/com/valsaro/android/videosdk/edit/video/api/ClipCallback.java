/*
 * Callback that receives the image path produced by a frame extraction.
 */
package com.valsaro.android.videosdk.edit.video.api;

public interface ClipCallback {
    void onClipReady(String imgPath);
}
