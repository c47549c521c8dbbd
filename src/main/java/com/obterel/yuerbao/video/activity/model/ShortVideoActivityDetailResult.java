/*
 * Wraps a ShortVideoActivityDetail read from the JSON key show_activity, next to the error fields
 * inherited from ApiError.
 */
package com.obterel.yuerbao.video.activity.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 短视频活动详情接口返回
 */
public class ShortVideoActivityDetailResult extends ApiError {

    @Expose
    @SerializedName("show_activity")
    public ShortVideoActivityDetail mShortVideoActivityDetail;
}
