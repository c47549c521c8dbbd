/*
 * Builds the upload-check API request: the constructor fixes the api type and method name,
 * setMd5Str adds the md5_str parameter, and the reply parses as ImageTagResult.
 */
package com.valsaro.android.image.pick.request;

import com.valsaro.android.net.BaseApiRequest;

/**
 * 图片上传结果检查
 */
public class UploadCheckRequest extends BaseApiRequest<ImageTagResult> {

	public UploadCheckRequest() {
		setApiType(Integer.MAX_VALUE - 1);
		setApiMethod("yuerbao.time.img.upload.check");
	}

	/**
	 * 图片上传md5点码值
	 */
	public void setMd5Str(String md5Str) {
		addParam("md5_str", md5Str);
	}
}
