/*
 * Gson model with ApiError status plus session and data strings, the same pair that AuthResult
 * carries.
 */
package com.obterel.yuerbao.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class RegisterData extends ApiError {
	@SerializedName("session")
	public String mSession; //新的sessionId；

	@SerializedName("data")
	public String mData;
}
