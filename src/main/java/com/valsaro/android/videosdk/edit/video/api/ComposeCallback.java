/*
 * Callback that receives the path of the finished composed video.
 */
package com.valsaro.android.videosdk.edit.video.api;

public interface ComposeCallback {
    void onComposeDone(String videoPath);
}
