/*
 * Callback given the length, in nanoseconds, of each slow frame gap.
 */
package com.valsaro.android.analyse.monitor;

/**
 * 掉帧时长的监听器
 */
public interface FrameListener {
    void onFrame(long frameTimeNanos);
}
