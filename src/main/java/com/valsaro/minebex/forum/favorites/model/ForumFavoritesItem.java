/*
 * Gson model for one favorited entry, whatever its business type. It holds ids and type, counts,
 * images, titles, status and times, plus nested types for the owning group and album cover
 * thumbnails. The business id also serves as the analytics id.
 */
package com.valsaro.minebex.forum.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.net.model.ApiError;

public class ForumFavoritesItem extends BaseAnalyseModel {

    /**
     * Id of the favorited object within its business type; analyseId reports it.
     */
    @Expose
    @SerializedName("biz_id")
    public int mBizId;

    @Expose
    @SerializedName("biz_type")
    public int mBizType;

    /**
     * 评论数
     */
    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;

    /**
     * 所属小组
     */
    @Expose
    @SerializedName("group")
    public Group mGroup;

    /**
     * 图片
     */
    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("ingredient")
    public String mIngredient;

    /**
     * 音频数量
     */
    @SerializedName("program_count")
    public int mProgramCount;

    /**
     * 主标题
     */
    @SerializedName("title")
    public String mTitle;

    /**
     * 副标题
     */
    @SerializedName("program_count_desc")
    public String mProgramCountDesc;

    /**
     * 专辑封面缩略图
     */
    @SerializedName("audio_thumbs")
    public AlbumImg mAlbumImg;

    /**
     * 状态
     */
    @Expose
    @SerializedName("status")
    public int mStatus;

    /**
     * 状态描述
     */
    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;

    /**
     * 主题
     */
    @Expose
    @SerializedName("subject")
    public String mSubject;

    /**
     * 描述
     */
    @Expose
    @SerializedName("summary")
    public String mSummary;

    /**
     * 收藏时间
     */
    @Expose
    @SerializedName("time")
    public String mTime;

    /**
     * 更新时间
     */
    @Expose
    @SerializedName("update_at")
    public String mUpdateAt;

    @Override
    public String analyseIdName() {
        return "";
    }

    /**
     * Converts the numeric business id to its decimal text, so a biz_id of 42 reports as "42".
     */
    @Override
    public String analyseId() {
        return mBizId + "";
    }


    /**
     * Cover thumbnail URLs at three sizes, each read from the JSON key written next to it.
     */
    public class AlbumImg extends ApiError {
        @Expose
        @SerializedName("200_thumb")
        public String thumb_200;

        @Expose
        @SerializedName("400_thumb")
        public String thumb_400;

        @Expose
        @SerializedName("800_thumb")
        public String thumb_800;
    }

    /**
     * Group the favorited entry belongs to, as an id and a display name.
     */
    public static class Group extends ApiError {

        @Expose
        @SerializedName("group_id")
        public int mGroupId;

        @Expose
        @SerializedName("name")
        public String mGroupName;
    }
}
