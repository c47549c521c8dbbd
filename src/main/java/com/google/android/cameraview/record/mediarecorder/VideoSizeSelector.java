/*
 * Chooses a camera size for recording whose height is closest to the requested height, from the
 * supported video sizes (or the preview sizes when that list is null). The first pass accepts only
 * sizes within 0.1 of the requested width/height ratio. If no size matches, a second pass ignores
 * the ratio. In both passes a candidate must also appear in the preview size list. The result is
 * null when no size passes.
 */
package com.google.android.cameraview.record.mediarecorder;

import android.hardware.Camera;

import java.util.List;

public class VideoSizeSelector {


    public static Camera.Size selectVideoSize(List<Camera.Size> supportedVideoSizes,
                                              final List<Camera.Size> previewSizes, int width, int height) {
        Camera.Size bestSize = null;
        double ASPECT_TOLERANCE = 0.1;
        // For 1280x720 the target is about 1.778: 1920x1080 (1.778) passes the ratio check, while
        // 640x480 (1.333, off by about 0.44) is skipped.
        double targetRatio = (double) width / height;
        List<Camera.Size> tempList = supportedVideoSizes;
        if (tempList == null) {
            tempList = previewSizes;
        }

        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : tempList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The strict < keeps the earlier size on a tie in height; contains relies on
            // Camera.Size equality by width and height.
            if (Math.abs(size.height - height) < minDiff && previewSizes.contains(size)) {
                bestSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (bestSize == null) {
            // For example, with only 640x480 and 320x240 available and a 720 height target, the
            // first pass finds nothing, and this pass picks 640x480 (height 240 away from 720).
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : tempList) {
                if (Math.abs(size.height - height) < minDiff  && previewSizes.contains(size)) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return bestSize;
    }
}
