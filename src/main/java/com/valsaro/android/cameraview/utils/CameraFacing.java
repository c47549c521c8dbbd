/*
 * Names the two directions a camera can face, FRONT and BACK.
 */
package com.valsaro.android.cameraview.utils;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * description:
 * 相机方向
 */

public enum CameraFacing {
    FRONT,
    BACK;

    public static ChangeQuickRedirect changeQuickRedirect;
}
