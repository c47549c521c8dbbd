package com.valsaro.android.videosdk.crop.media;

/**
 * The video being cut: its file.
 */
public class VideoSource {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
