/*
 * Checked exception raised when a video's measured parameters are rejected.
 */
package com.valsaro.android.upload.exception;

/**
 * 视频参数异常
 */
public class VideoParamException extends Exception {
    public VideoParamException(String detailMessage) {
        super(detailMessage);
    }
}
