/* Stand-in for the app's in-house fork of Google's cameraview (not served): the opened camera's facing
 * (android.hardware.Camera.CameraInfo.CAMERA_FACING_*). */
package com.google.android.cameraview;

public class CameraParams {
    public int facing;
}
