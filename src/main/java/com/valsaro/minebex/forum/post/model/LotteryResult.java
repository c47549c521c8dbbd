/*
 * Gson-mapped result with an image URL, a resource URL, a target URL and two button labels. Every
 * field is @Expose, so an expose-only Gson still reads all of them.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class LotteryResult extends ApiError {

	@Expose
	@SerializedName("img_url")
	public String imgUrl;

	@Expose
	@SerializedName("res_url")
	public String resUrl;

	@Expose
	@SerializedName("url")
	public String targetUrl;

	/**
	 * The text under url_content fills the positive button and cancel_content fills the negative
	 * one.
	 */
	@Expose
	@SerializedName("url_content")
	public String positiveButtonText;

	@Expose
	@SerializedName("cancel_content")
	public String negativeButtonText;

}
