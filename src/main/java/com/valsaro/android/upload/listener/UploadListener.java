package com.valsaro.android.upload.listener;

import com.valsaro.android.upload.model.UploadResult;

/**
 * 上传结果监听器
 */
public interface UploadListener {
    // 开始上传
    void onStart();

    // 上传进度
    void onProgress(float process);

    // 上传成功
    void onSuccess(UploadResult result);

    // 上传失败
    void onError(Throwable e);

    // 取消上传
    void onCancel();
}
