/* Stand-in for the Qupai crop SDK (not served): what to cut out of a video and how to encode it. */
package com.duanqu.crop.struct;

import android.graphics.Rect;

public class CropParam {

    /** LB: letterbox, the whole picture fits; PS: pan and scan, the picture fills the frame. */
    public enum CropMode {
        LB, PS
    }

    public enum CropQuality {
        SD, HD, SSD
    }

    private String outputPath;
    private String videoPath;
    private int outputWidth;
    private int outputHeight;
    private Rect cropRect;
    private long startTime;
    private long endTime;
    private CropMode cropMode;
    private int frameRate;
    private int gop;
    private CropQuality quality;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    /** In microseconds. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** In microseconds. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setQuality(CropQuality quality) {
        this.quality = quality;
    }
}
