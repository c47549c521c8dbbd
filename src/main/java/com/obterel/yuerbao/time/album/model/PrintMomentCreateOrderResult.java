/*
 * Response model for creating a print order: the server's target_url alongside the ApiError fields
 * it extends.
 */
package com.obterel.yuerbao.time.album.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class PrintMomentCreateOrderResult extends ApiError {
    @SerializedName("target_url")
    public String mTargetUrl;
}
