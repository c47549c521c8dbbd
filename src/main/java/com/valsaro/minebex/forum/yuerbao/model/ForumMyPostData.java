/*
 * Describes one post in a user's profile post list, filled by Gson from JSON keys. Ints and
 * strings keep the server's values, and constants give names to the codes met in content_type,
 * recommend_group and position.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.model.Poll;

public class ForumMyPostData extends ApiError{

    /**
     * Content kinds are numbered 1 to 4. TYPE_CONTENT_TXT and TYPE_RECOMMEND_GROUP share the value
     * 1, so each must be checked against its own field, content_type or recommend_group.
     */
    public static final int TYPE_CONTENT_TXT = 1; // 内容类型：纯文字
    public static final int TYPE_CONTENT_MIX = 2; // 内容类型：图文混合
    public static final int TYPE_CONTENT_PIC = 3; // 内容类型：纯配图
    public static final int TYPE_CONTENT_RECOMMEND = 4; // 内容类型：推荐帖
    public static final int TYPE_RECOMMEND_GROUP = 1; // 接口返回的字段 recommend_group == 1 说明是推荐帖

    public static final int NO_RECOMMEND = -1; // 不是推荐帖

    @Expose
    @SerializedName("content_type")
    public int mContentType;

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("post_id")
    public String mPostId;

    @Expose
    @SerializedName("like_count")
    public String mLikeCount;

    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;

    /**
     * Starts at NO_RECOMMEND (-1) when the instance comes from its constructor, so a missing
     * position key leaves -1 rather than 0.
     */
    @Expose
    @SerializedName("position")
    public int mRecommendPosition = NO_RECOMMEND;

    @Expose
    @SerializedName("type")
    public int mType;

    public static class PostGroup {

        @Expose
        @SerializedName("group_id")
        public String groupId;

        @Expose
        @SerializedName("name")
        public String name;
    }

    /**
     * 帖子的分组信息
     */
    @Expose
    @SerializedName("group")
    public PostGroup mGroup;

    @Expose
    @SerializedName("subject")
    public String mSubject;

    @Expose
    @SerializedName("poll")
    public Poll mPoll;

    @Expose
    @SerializedName("summary")
    public String mSummary;

    /**
     * Raw recommend_group code: a value equal to TYPE_RECOMMEND_GROUP (1) marks a recommended
     * post, and any other value does not.
     */
    @Expose
    @SerializedName("recommend_group")
    public int isRecommendType;

    /**
     * 页面需要跳走的URL
     */
    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    public int mPosition;
}
