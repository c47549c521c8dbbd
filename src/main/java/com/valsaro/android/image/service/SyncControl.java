package com.valsaro.android.image.service;

import com.valsaro.android.image.service.aidl.ImageId;

import java.util.List;

/**
 * 同步任务上下文控制器
 */
public interface SyncControl {

	/**
	 * 停止当前上传任务
	 */
	void stop();

	/**
	 * 设置最大批量同步数量
	 */
	void setMaxSyncCount(int count);

	/**
	 * 回传上传结果
	 */
	void reportUploaded(List<ImageId> ids, int tag);

}
