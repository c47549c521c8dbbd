package com.valsaro.minebex.forum.promotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * Header of an activity. The STATUS_ values apply to status and the TYPE_ values to type.
 */
public class ForumPromotionHeadData extends ApiError {
    /**
     * 活动没有开始
     */
    public static final int STATUS_NOT_START = 0;

    /**
     * 活动进行中
     */
    public static final int STATUS_DOING = 1;

    /**
     * 活动已经结束
     */
    public static final int STATUS_FINISH = 2;

    /**
     * 活动普通新型
     */
    public static final int TYPE_NEW = 1;

    /**
     * 活动热门型
     */
    public static final int TYPE_HOT = 2;

    /**
     * 晒单型
     */
    public static final int TYPE_POST =3;

    /**
     * 活动推广信息
     */
    public static class ActivityDetail{
        /**
         * 活动id
         */
        @SerializedName("activity_id")
        public String activityId;
        /**
         * 活动标题
         */
        @SerializedName("title")
        public String title;
        /**
         * 活动类型
         */
        @SerializedName("display_type")
        public int type;
        /**
         * 活动状态
         */
        @SerializedName("activity_status")
        public int status;

        /**
         * 发布的post id
         */
        @SerializedName("post_id")
        public String postId;

        /**
         * 活动h5页面地址
         */
        @SerializedName("h5")
        public String content;
        /**
         * 活动是否分享的状态
         */
        @SerializedName("need_share")
        public int needShare;
        /**
         * 活动分享的链接
         */
        @SerializedName("share_url")
        public String link;
        /**
         * 活动分享的描述
         */
        @SerializedName("share_summary")
        public String desc;
        /**
         * 分享的图片
         */
        @SerializedName("share_img")
        public String image;
    }
    /**
     * 活动推广信息
     */
    @SerializedName("activity")
    public ActivityDetail mPromotion;

}
