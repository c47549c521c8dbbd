/*
 * Gson model for the clip inside a video post: its id, video URL, image URL and duration.
 */
package com.valsaro.minebex.forum.video.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ForumVideoDetail extends BaseModel {
    @Expose
    @SerializedName("video_id")
    public String mVideoId;

    @Expose
    @SerializedName("video_url")
    public String mVideoUrl;

    @Expose
    @SerializedName("img_url")
    public String mImgUrl;

    /**
     * Stays 0 if the response omits duration.
     */
    @Expose
    @SerializedName("duration")
    public int mDuration;

}
