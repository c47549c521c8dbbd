/*
 * Response wrapper for the video detail call: ApiError fields plus the video object from the video
 * key, exposed to Gson.
 */
package com.obterel.yuerbao.video.detail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ShortVideoDetailResult extends ApiError
{
    @Expose
    @SerializedName("video")
    public ShortVideoDetail mVideoDetail;

}
