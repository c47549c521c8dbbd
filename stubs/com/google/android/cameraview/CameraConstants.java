/* Stand-in for the app's in-house fork of Google's cameraview (not served): the video size asked for when recording. */
package com.google.android.cameraview;

public class CameraConstants {
    public static final Size DEFAULT_VIDEO_SIZE = new Size(1280, 720);
}
