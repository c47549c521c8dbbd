/*
 * Gson-mapped model for one forum post in the home feed. It holds the author, tags, title,
 * summary, images, group, counts, poll, status and a promotion position. The nested Group and User
 * types, together with Pins and Poll, hold the nested JSON objects. The three analyse overrides
 * report the post id under the key name "ids" to the inherited analytics model and give no
 * recommendation id.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.net.model.BaseModel;

import java.util.List;

public class ForumPostData extends BaseAnalyseModel {
    /**
     * Values for mContentType, matching its comment; TYPE_CONTENT_RECOMMEND is a fourth value
     * outside the three listed there.
     */
    public static final int TYPE_CONTENT_TXT = 1;
    public static final int TYPE_CONTENT_MIX = 2;
    public static final int TYPE_CONTENT_PIC = 3;
    //曝光推荐
    public static final int TYPE_CONTENT_RECOMMEND = 4;
    // 推荐小组
    public static final int TYPE_RECOMMEND_GROUP = 1;

    // 非推广位置
    public static final int NO_RECOMMEND = -1;

    // 转接动态类型
    @Expose
    @SerializedName("type")
    public int mType;

    // 头像+昵称
    @Expose
    @SerializedName("user")
    public User mUser;

    // 标签+发贴时间
    @Expose
    @SerializedName("pins")
    public List<Pins> mPinList;

    // 标题
    @Expose
    @SerializedName("subject")
    public String mSubject;

    // 摘要
    @Expose
    @SerializedName("summary")
    public String mSummary;

    // 大图
    @Expose
    @SerializedName("img")
    public String mImg;

    // 话题和跳转
    @Expose
    @SerializedName("group")
    public Group mGroup;

    // 回贴和赞数
    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;
    /**
     * Kept as a String like mCommentCount, so no numeric parsing happens here.
     */
    @Expose
    @SerializedName("like_count")
    public String mLikeCount;

    // 状态
    @Expose
    @SerializedName("status")
    public int mStatus;

    // 内容类型 1、文字，2、多图和文字，3、单图和文字
    @Expose
    @SerializedName("content_type")
    public int mContentType;

    // 动态id
    @Expose
    @SerializedName("post_id")
    public String mPostId;

    // 动态最后更新时间
    @Expose
    @SerializedName("update_at")
    public String mTimeStatus;

    // 多图
    @Expose
    @SerializedName("imgs")
    public List<String> mImgList;

    // 投票信息
    @Expose
    @SerializedName("poll")
    public Poll mPoll;

    // 是否是推荐小组,1推荐组,0普通
    @Expose
    @SerializedName("recommend_group")
    public int isRecommendType;

    // 是否是推广广告
    @Expose
    @SerializedName("position")
    public int mRecommendPosition = NO_RECOMMEND;

    public List<AdItem> mListAds;

    // 状态描述
    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;
    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    public int mPosition;


    @Override
    public String analyseId() {
        // Returns null when post_id was absent from the JSON.
        return mPostId;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return "ids";
    }

    public static class Group extends BaseModel {
        // 话题id
        @Expose
        @SerializedName("group_id")
        public String mGroupId;

        // 话题名称
        @Expose
        @SerializedName("name")
        public String mGroupName;

        // 话题图标
        @Expose
        @SerializedName("img")
        public String mGroupIcon;

        /**
         * The member count arrives as a description string, not a number.
         */
        @Expose
        @SerializedName("member_count_desc")
        public String mGroupMCD;


    }

    public static class User extends BaseModel {

        // 用户昵称
        @Expose
        @SerializedName("nick")
        public String mNickName;

        // 用户头像url
        @Expose
        @SerializedName("avatar")
        public String mAvatar;
    }
}
