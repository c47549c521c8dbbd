/*
 * Extends the base API result with a single count read from the "total" key.
 */
package com.obterel.yuerbao.main.mine.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class UserShell extends ApiError {
	
	@Expose
	@SerializedName("total")
	public int total;
}
