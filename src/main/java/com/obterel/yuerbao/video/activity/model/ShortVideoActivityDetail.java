/*
 * Gson model for one short-video activity's details: id, name, description, time, participant,
 * video and like counts kept as strings, an online flag, a list of participant avatars and a
 * nested share block. It extends ApiError, so the inherited error fields sit beside this payload.
 */
package com.obterel.yuerbao.video.activity.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 短视频活动详情
 */
public class ShortVideoActivityDetail extends ApiError {

    //活动id
    @Expose
    @SerializedName("activity_id")
    public long activity_id;

    //活动名称
    @Expose
    @SerializedName("activity_name")
    public String activity_name;

    //活动参与人数
    @Expose
    @SerializedName("partake_count_txt")
    public String partake_count_txt;

    //活动描述
    @Expose
    @SerializedName("describe")
    public String describe;

    //活动时间
    @Expose
    @SerializedName("activity_time")
    public String activity_time;

    //活动视频总数
    @Expose
    @SerializedName("video_count_txt")
    public String video_count_txt;

    //该活动视频获赞总数
    @Expose
    @SerializedName("like_count_txt")
    public String like_count_txt;

    //活动是否在线
    @Expose
    @SerializedName("is_online")
    public boolean is_online;

    //活动参与者头像
    @Expose
    @SerializedName("partake_avatars")
    public List<String> partake_avatars;

    //分享信息
    @Expose
    @SerializedName("share_info")
    public ShareInfo share_info;

    /**
     * The Java field names drop the share_ prefix that the JSON keys carry, so SerializedName does
     * the mapping. Each field is marked Expose, so it is included even where Gson is set to skip
     * unannotated fields.
     */
    public class ShareInfo {
        @Expose
        @SerializedName("share_img")
        public String img;
        @Expose
        @SerializedName("share_title")
        public String title;
        @Expose
        @SerializedName("share_desc")
        public String desc;
        @Expose
        @SerializedName("share_url")
        public String url;
    }
}
