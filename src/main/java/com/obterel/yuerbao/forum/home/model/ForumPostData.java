/*
 * Gson model for one post in the forum home list, covering text, images, counts, author, group,
 * poll and pin badges. The TYPE_CONTENT_* constants give values for mContentType, and
 * TYPE_RECOMMEND_GROUP and NO_RECOMMEND give values for the recommend fields.
 */
package com.obterel.yuerbao.forum.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class ForumPostData extends BaseModel{

	/**
	 * 内容布局
	 */
    public static final int TYPE_CONTENT_MIX = 2;				//图文混排
    public static final int TYPE_CONTENT_PIC = 3;				//图集
    public static final int TYPE_CONTENT_TXT = 1;				//文字
    public static final int TYPE_CONTENT_RECOMMEND = 4;			//新版推荐页

    /**
     * 是否推荐分组类型
     */
    public static final int TYPE_RECOMMEND_GROUP = 1;
    public static final int NO_RECOMMEND = -1;

    @Expose
    @SerializedName("ingredient")
    public String mIngredient;          //标签

    @Expose
    @SerializedName("status")
    public int mStatus;					//0 正常 ；-1 已屏蔽

    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;			//"帖子已经被屏蔽"
    
    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;
    
    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("imgs")
    public List<String> mImgList;
    
    @Expose
    @SerializedName("like_count")
    public String mLikeCount;
    
    @Expose
    @SerializedName("summary")
    public String mSummary;
    
    @Expose
    @SerializedName("post_id")
    public String mPostId;
    
    /**
     * Both time and update_at are kept as raw server strings; nothing here parses them.
     */
    @Expose
    @SerializedName("time")
    public String mTime;
    
    @Expose
    @SerializedName("update_at")
    public String mTimeStatus;
    
    @Expose
    @SerializedName("subject")
    public String mSubject;

//    操作类型：
//    1 投票；
//    2 热推荐；
//    3 热门；
//    4 精华；
//    5 文字投票；
//    6 精品；
//    7 首发；
    
    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("content_type")
    public int mContentType;    //1,2,3

    @Expose
    @SerializedName("pins")
    public List<Pins> mPinList;

    @Expose
    @SerializedName("user")
    public User mUser;

    @Expose
    @SerializedName("poll")
    public Poll mPoll;          //投票就话题

    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    /**
     * Read from the key recommend_group as an int, not a boolean, so it compares against
     * TYPE_RECOMMEND_GROUP rather than true.
     */
    @Expose
    @SerializedName("recommend_group")
    public int isRecommendType;

    @Expose
    @SerializedName("group")
    public Group mGroup;

    /**
     * The class has an implicit no-argument constructor, so Gson runs this initializer; a post
     * whose JSON lacks "position" keeps -1 (NO_RECOMMEND) instead of 0.
     */
    @Expose
    @SerializedName("position")
    public int mRecommendPosition = NO_RECOMMEND;   //推荐帖子 需要的新字段

    /**
     * Has no JSON key, so it stays 0 until client code assigns it.
     */
    public int mPosition;//上一页的position


    /**
     * Carries only a group's id, name, member-count text and icon, fewer fields than
     * ForumGroupData.
     */
    public static class Group extends BaseModel{

        @Expose
        @SerializedName("group_id")
        public String mGroupId;

        @Expose
        @SerializedName("name")
        public String mGroupName;

        @Expose
        @SerializedName("member_count_desc")
        public String mGroupMCD;

        @Expose
        @SerializedName("img")
        public String mGroupIcon;
    }

    /**
     * Author summary with only a nickname and an avatar reference.
     */
    public static class User extends BaseModel{

        @Expose
        @SerializedName("nick")
        public String mNickName;

        @Expose
        @SerializedName("avatar")
        public String mAvatar;
    }


}
