/*
 * Gson-mapped response whose md5_infos list maps to tags; getTags replaces a missing list with an
 * empty one, so callers can iterate without null checks.
 */
package com.valsaro.android.image.pick.request;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片打标后的结果
 */
public class ImageTagResult extends ApiError {

	@SerializedName("md5_infos")
	public List<ImageMd5Info> tags;

	/**
	 * get  md5_infos
	 */
	public List<ImageMd5Info> getTags() {
		if (tags == null) {
			tags = new ArrayList<>(0);
		}
		return tags;
	}
}
