/*
 * Gson model of the publish response: feed_data fills mFeedData, and describe fills desc.
 */
package com.obterel.yuerbao.video.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class UploadVideoResult extends ApiError {

    @SerializedName("feed_data")
    @Expose
    public FeedData mFeedData;

    @SerializedName("describe")
    @Expose
    public String desc;
}
