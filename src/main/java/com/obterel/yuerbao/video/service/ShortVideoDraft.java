/*
 * Gson model of one pending short-video upload. It is shared through ShortVideoService's static
 * current draft and saved to the upload cache, and the publish request's parameters are built from
 * it.
 */
package com.obterel.yuerbao.video.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShortVideoDraft {

    /**
     * The service sets uploading at the start of a run, failed on any error, deleting on cancel
     * and uploaded after publishing.
     */
    public static final int TYPE_UPLOAD_FAILED = 1;
    public static final int TYPE_UPLOADED = 2;
    public static final int TYPE_DELETING = 3;
    public static final int TYPE_UPLOADING = 5;

    @SerializedName("create_time")
    @Expose
    public long createTime;
    @SerializedName("upload_state")
    @Expose
    public int uploadState;

    // 封面图
    @SerializedName("cover_img")
    @Expose
    public String coverImg;

    /**
     * After the cover upload this holds the remote cover URL instead of a file path.
     */
    @SerializedName("local_cover_img")
    @Expose
    public String localCoverImg;

    /**
     * Empty until the video upload succeeds. Once it is set, a rerun skips the video upload and
     * only publishes.
     */
    @SerializedName("video_url")
    @Expose
    public String videoUrl;

    @SerializedName("local_video_url")
    @Expose
    public String localVideoUrl;

    @SerializedName("origin_type")
    @Expose
    public int originType;
    // 描述
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("time_video_id")
    @Expose
    public long timeVideoId;

    @SerializedName("bid")
    @Expose
    public long bid;

    /**
     * When bid is above 0, a value of 1 makes the service select or refresh that baby after
     * publishing.
     */
    @SerializedName("sync_to_moment")
    @Expose
    public int syncToMoment;

    @SerializedName("vid")
    @Expose
    public long vid;

    @SerializedName("size")
    @Expose
    public long size;

    @SerializedName("duration")
    @Expose
    public int duration;

    @SerializedName("width")
    @Expose
    public int width;

    @SerializedName("height")
    @Expose
    public int height;

    @SerializedName("edit_cover")
    @Expose
    public boolean editCover;

    @SerializedName("mix_music")
    @Expose
    public boolean mixMusic;

    @SerializedName("latitude")
    @Expose
    public double latitude;

    @SerializedName("longitude")
    @Expose
    public double longitude;

    @SerializedName("video_code")
    @Expose
    public String videoCode;

    @SerializedName("activity_id")
    @Expose
    public String activityId;

    // 是否保留原始资源, 默认 false 表示需要删除原始
    public boolean keepSource;
}
