/*
 * Sizes a FrameLayout child that shows a video inside a container. The caller sets the container
 * and video sizes through the chained setters, then calls applyFit or applyCrop. Each of these
 * writes a width, a height and centred gravity into the given layout params.
 */
package com.valsaro.android.videosdk.trim;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 视频大小适配工具类
 *
 */
public class AspectFitter {

    /**
     * All four sizes start at zero, and both apply methods leave the params untouched until every
     * size has been set to a non-zero value.
     */
    private int containerWidth, containerHeight, videoWidth, videoHeight;


    public AspectFitter setContainerSize(int width, int height) {
        containerWidth = width;
        this.containerHeight = height;
        return this;
    }

    public AspectFitter setVideoSize(int width, int height) {
        videoWidth = width;
        this.videoHeight = height;
        return this;
    }

    public void applyFit(FrameLayout.LayoutParams lp) {
        // Returning here prevents a division by zero in the aspect ratio below.
        if (containerHeight == 0 || containerWidth == 0 || videoHeight == 0 || videoWidth == 0) {
            return;
        }

        int newWidth, newHeight = 0;
        // The ratio picks one of four bands. Example: a 1920x1080 video gives about 1.78, which is
        // exactly 16:9, so it takes the second band. In a 1080-wide container it becomes 1080x607.
        float ratio = (float) videoWidth / videoHeight;
        // Wider than 16:9: the height is what a 16:9 frame at the container width would have, and
        // the width grows past the container. Example: a 2.35 ratio in a 1080-wide container gives
        // 607 high and 1426 wide.
        if (ratio > 16.0f / 9.0f) { // 宽高比大于16:9
            newHeight = (int) ((float) containerWidth / (16.0f / 9.0f));
            newWidth = (int) (((float) newHeight) * ratio);
        } else if (ratio <= 16.0f / 9.0f && ratio >= 1) { // 宽>于高
            newWidth = containerWidth;
            newHeight = (int) (newWidth / ratio);
        } else if (ratio < 1 && ratio >= 4.0f / 5.0f) { //高>于宽
            newHeight = containerHeight;
            newWidth = (int) (newHeight * ratio);
        } else { //高>于宽
            // Taller than 4:5: the width is pinned to four fifths of the container height, and the
            // height follows from the ratio.
            newWidth = (int) (containerHeight * (4.0f / 5.0f));
            newHeight = (int) (newWidth / ratio);
        }
        lp.width = newWidth;
        lp.height = newHeight;
        lp.gravity = Gravity.CENTER;
    }

    public void applyCrop(FrameLayout.LayoutParams lp) {
        if (containerHeight == 0 || containerWidth == 0 || videoHeight == 0 || videoWidth == 0) {
            return;
        }

        final float widthRatio = ((float) containerWidth) / videoWidth;
        final float heightRatio = ((float) containerHeight) / videoHeight;

        if (heightRatio == 0 || widthRatio == 0) {
            return;
        }

        // The larger scale fills the container and crops the overflow. For example, a 1080x1920
        // container and a 1920x1080 video give 3413x1920.
        final float ratio = Math.max(heightRatio, widthRatio);
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (videoWidth * ratio);
        lp.height = (int) (videoHeight * ratio);
    }
}
