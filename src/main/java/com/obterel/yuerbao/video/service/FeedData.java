/*
 * Gson model of the feed item returned after a video is published.
 */
package com.obterel.yuerbao.video.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedData {
    @SerializedName("video_id")
    @Expose
    public long videoId;

    @SerializedName("target_url")
    @Expose
    public String targetUrl;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("content")
    @Expose
    public String content;

    @SerializedName("img_url")
    @Expose
    public String imgUrl;

    /**
     * These are transient, so Gson skips them. The service fills them after publishing, from the
     * draft and from the response's describe text.
     */
    public transient long shotTime;
    public transient int width;
    public transient int height;
    public transient String shareDescription;
}
