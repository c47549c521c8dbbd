/*
 * Checked exception, holding only a message, that marks an upload as canceled.
 */
package com.valsaro.android.upload.exception;

/**
 * 上传取消
 */
public class CanceledException extends Exception {
    public CanceledException(String detailMessage) {
        super(detailMessage);
    }
}
