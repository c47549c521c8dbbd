/*
 * Holds one item of a post list as Gson maps it from JSON, with nested group, user, link-info and
 * video types. Type codes are int constants, and some share a number. isRecommendGroup turns the
 * recommend_group int into a boolean. analyseId reports only the post id, with no fallback to the
 * wiki id, and analyseRecomId reports the content type as text. mListAds has neither
 * @SerializedName nor @Expose.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.follow.model.Follower;

import java.util.List;

/**
 * 贴子列表中每一项的数据
 */

public class ForumPostData extends BaseAnalyseModel {

    /**
     * Codes 1 to 13 run in order here, but ForumHotTabPostData gives some of these numbers, such
     * as 13, to other kinds.
     */
    public static final int TYPE_CONTENT_TXT = 1;

    public static final int TYPE_CONTENT_MIX = 2;//混合贴

    public static final int TYPE_CONTENT_PIC = 3;//图片帖

    public static final int TYPE_CONTENT_RECOMMEND = 4;//种草贴

    public static final int TYPE_CONTENT_RECOMMEND_GROUP = 5;//推荐群动态，

    public static final int TYPE_CONTENT_ACTIVITY = 6;//活动贴

    public static final int TYPE_CONTENT_YUER_ANSWER_TXT = 7;//育儿王拆包文字帖

    public static final int TYPE_CONTENT_YUER_ANSWER_MIX = 8;//育儿王拆包混合贴

    public static final int TYPE_CONTENT_YUER_ANSWER_NORMAL = 9;//育儿王拆包普通贴

    public static final int TYPE_CONTENT_VIDEO = 10;//视频帖

    public static final int TYPE_CONTENT_RECOMMEND_PERSON = 11;//推荐顶尖动态，

    public static final int TYPE_CONTENT_YUER_ANSWER = 12;//宝宝回答帖

    public static final int TYPE_CONTENT_TRIAL = 13;//小课试用帖

    /**
     * Shares the value 3 with TYPE_CONTENT_PIC, so a value of 3 alone can't tell the two apart,
     * and they can't both be case labels of one switch.
     */
    public static final int TYPE_HOT_ACTIVITY = 3;

    /**
     * Equals TYPE_CONTENT_RECOMMEND_PERSON (11), with the same limit in a switch.
     */
    public static final int TYPE_RECOMMEND_KNOWLEDGE = 11;

    public static final int NO_RECOMMEND = -1;

    @Expose
    @SerializedName("post_id")
    public String mPostId;

    /**
     * 百科 id
     */
    @Expose
    @SerializedName("wiki_id")
    public String mWikiId;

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
    @SerializedName("imgs")
    public List<String> mImgList;

    @Expose
    @SerializedName("user")
    public User mUser;

    // 附带的链接其他信息
    @SerializedName("extra_info")
    public ExtraInfo mExtraInfo;

    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    @Expose
    @SerializedName("like_count")
    public String mLikeCount;

    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;

    /**
     * Parsed from its own key, apart from the text mCommentCount, and nothing here keeps the two
     * equal.
     */
    @Expose
    @SerializedName("comment_count_int")
    public int mCommentCountInt;

    @Expose
    @SerializedName("read_count")
    public String mReadCount;

    @Expose
    @SerializedName("deadline")
    public String mDeadline;

    @Expose
    @SerializedName("partake_cnt")
    public String mPartakeCount;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("status_desc")
    public String mStatusDesc;

    @Expose
    @SerializedName("content_type")
    public int mContentType;

    @Expose
    @SerializedName("group")
    public Group mGroup;

    //群动态的类型
    @Expose
    @SerializedName("recommend_group")
    public int isRecommendGroupType;

    /**
     * True only for exactly 1; 0, 2 or an absent recommend_group all give false.
     */
    public boolean isRecommendGroup() {
        return isRecommendGroupType == 1;
    }

    @Expose
    @SerializedName("groups")
    public List<Group> mRecommendGroups;

    @Expose
    @SerializedName("pins")
    public List<Pins> mPins;

    @SerializedName("talents")
    public List<Follower> mFollowers;

    public List<AdItem> mListAds;

    /**
     * 投票贴用。
     */
    @Expose
    @SerializedName("poll")
    public Poll mPoll;

    /**
     * Holds the update_at value as a string.
     */
    @Expose
    @SerializedName("update_at")
    public String mTimeStatus;

    /**
     * Gson runs this initializer through the implicit no-arg constructor and keeps -1 when
     * position is absent, so 0 is a real position, not a default.
     */
    @Expose
    @SerializedName("position")
    public int mRecommendPosition = NO_RECOMMEND;

    //视频帖
    @SerializedName("video")
    public Video mVideo;
    @SerializedName("answer_count_text")
    public String mAnswerCount;

    public static class Group extends ApiError {
        @Expose
        @SerializedName("group_id")
        public String mGroupId;
        @Expose
        @SerializedName("name")
        public String mGroupName;
        @Expose
        @SerializedName("img")
        public String mGroupIcon;
        @Expose
        @SerializedName("post_count")
        public String mPostCount;
        @Expose
        @SerializedName("member_count")
        public String mMemberCount;
        @Expose
        @SerializedName("member_count_desc")
        public String mGroupMCD;
        @Expose
        @SerializedName("joined")
        public int mJoined;//1:已加入 , 0未加入

        //是否是新群动态,标签"new"
        @Expose
        @SerializedName("is_new")
        public int isNew;
    }

    public static class User extends ApiError {

        @Expose
        @SerializedName("nick")
        public String mNickName;

        @Expose
        @SerializedName("baby_life_cycle")
        public String mBabyTime;

        @Expose
        @SerializedName("avatar")
        public String mAvatar;

    }

    public static class ExtraInfo {

        @SerializedName("title")
        public String title;

        @SerializedName("target_url")
        public String targetUrl;

    }

    public static class Video {
        @SerializedName("img_url")
        public String imgUrl;

        @SerializedName("duration")
        public String duration;
    }

    @Override
    public String analyseId() {
        // Returns mPostId as it is, so an item with only a wiki id yields null here, unlike
        // ForumHotTabPostData, which falls back to other ids.
        return mPostId;
    }

    @Override
    public String analyseRecomId() {
        // An absent content_type gives "0".
        return Integer.toString(mContentType);
    }

    @Override
    public String analyseIdName() {
        // Uses the same "ids" name as ForumHotTabPostData.
        return "ids";
    }
}
