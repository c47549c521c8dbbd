/*
 * Response holding an activity id, a res_url string and an auto_close integer, on top of the
 * fields inherited from ApiError.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ActivityModel extends ApiError {

    @SerializedName("activity_id")
    public long mActivityId;

    @SerializedName("res_url")
    public String mUrl;

    @SerializedName("auto_close")
    public int mCloseTime;
}
