/*
 * Gson model of the status-check response, a status code plus a description; a response without a
 * status field leaves status at 1.
 */
package com.obterel.yuerbao.checkservice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class CheckServiceResult extends ApiError {
    @SerializedName("status")
    @Expose
    public int status = 1;

    @SerializedName("desc")
    @Expose
    public String desc;
}
