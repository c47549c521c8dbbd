package com.obterel.yuerbao.video.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of a recommended user's videos: its id and cover.
 */
public class Video {

    @SerializedName("video_id")
    public long videoId;

    @SerializedName("cover_img")
    public String coverImg;
}
