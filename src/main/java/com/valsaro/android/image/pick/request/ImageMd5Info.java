/*
 * Gson-mapped entry pairing an image MD5 with an uploaded flag.
 */
package com.valsaro.android.image.pick.request;

import com.google.gson.annotations.SerializedName;

public class ImageMd5Info {
	@SerializedName("md5")
	public String md5;
	@SerializedName("uploaded")
	public int uploaded;
}
