/*
 * Gson model of one post in a user's post list, with ids, content type, counts, text, image, link,
 * owning group and an optional poll. Recommendation entries use the same type and are told apart
 * by mRecommendPosition and isRecommendType.
 */
package com.obterel.yuerbao.forum.model;

import com.obterel.yuerbao.forum.home.model.Poll;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ForumMyPostData extends BaseModel{

    public static final int TYPE_CONTENT_TXT = 1;
    public static final int TYPE_CONTENT_MIX = 2;
    public static final int TYPE_CONTENT_PIC = 3;
    public static final int TYPE_CONTENT_RECOMMEND = 4;//推荐列表
    /**
     * Shares the value 1 with TYPE_CONTENT_TXT, so equal numbers here do not mean the same kind.
     */
    public static final int TYPE_RECOMMEND_GROUP = 1;
    public static final int NO_RECOMMEND = -1;

    @Expose
    @SerializedName("post_id")
    public String mPostId;
    @Expose
    @SerializedName("content_type")
    public int mContentType;
    @Expose
    @SerializedName("like_count")
    public String mLikeCount;
    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;
    @Expose
    @SerializedName("subject")
    public String mSubject;
    @Expose
    @SerializedName("summary")
    public String mSummary;
    @Expose
    @SerializedName("img")
    public String mImg;
    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;
    @Expose
    @SerializedName("type")
    public int mType;
    /**
     * Gson keeps this -1 default when "position" is missing, because the class has a no-argument
     * constructor and its field initializers run.
     */
    @Expose
    @SerializedName("position")
    public int mRecommendPosition = NO_RECOMMEND;//推荐的位置，-1表示不是推荐信息
    @Expose
    @SerializedName("recommend_group")
    public int isRecommendType;//推荐信息类型
    /**
     * Unlike its neighbours it has no serialization annotations, so it is tied to no response key.
     * Its own comment says it records the post's place in a list.
     */
    public int mPosition;//定制数据，标记该帖子所在位置
    @Expose
    @SerializedName("group")
    public GroupRef mGroup;
    @Expose
    @SerializedName("poll")
    public Poll mPoll;//调查表

    //所在群组信息
    public static class GroupRef{
        @Expose
        @SerializedName("name")
        public String mName;
        @Expose
        @SerializedName("group_id")
        public String mGroupId;
    }

}
