/*
 * Names the two camera directions, FRONT and BACK, as enum values.
 */
package com.valsaro.android.videosdk.recorder.config;

/**
 * 前置和后置摄像头
 */

public enum CameraFacing {
    FRONT,BACK;
}
