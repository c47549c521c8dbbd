/*
 * Response to a mark call, carrying the echoed time id as a string.
 */
package com.obterel.yuerbao.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class PhysicalMarkResult extends ApiError {
    @SerializedName("time_id")
    String mTimeId;
}
