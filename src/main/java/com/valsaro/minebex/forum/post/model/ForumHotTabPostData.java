/*
 * Holds one item of a hot-tab feed as Gson maps it from JSON, with nested types for the author,
 * groups, short videos, an upload video and description text. An item can carry any of several
 * ids, and analyseId picks the first non-empty one in a fixed order, so the analytics base class
 * always gets a single id. Type codes are plain int constants, so any number the server sends is
 * kept as it is. List and object fields stay null when their key is absent from the response.
 */
package com.valsaro.minebex.forum.post.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.minebex.forum.follow.model.Follower;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the three analyse hooks of BaseAnalyseModel from its own fields; its ids are Strings,
 * unlike the int ids of ForumLabelKnowledgeItem.
 */
public class ForumHotTabPostData extends BaseAnalyseModel {

    /**
     * Codes are sparse and out of order (1, 2, 3, 5, 6, 11 and 13 to 18, then 24), so check the
     * existing numbers before adding one. ForumPostData gives some of the same numbers, such as
     * 13, to other kinds, so codes from one class don't carry over to the other.
     */
    public static final int TYPE_CONTENT_TXT = 1;//文本贴
    public static final int TYPE_CONTENT_MIX = 2;//混合贴
    public static final int TYPE_CONTENT_PIC = 3;//图片贴
    public static final int TYPE_CONTENT_ACTIVITY = 6;//活动贴
    public static final int TYPE_SHORT_VIDEO = 16;
    public static final int TYPE_CONTENT_RECOMMEND_PERSON = 11;//推荐顶尖动态
    public static final int TYPE_CONTENT_RECOMMEND_GROUP = 5;//推荐群动态
    public static final int TYPE_RECOMMEND_EXP = 13;//推荐种草贴
    public static final int TYPE_RECIPE_POST = 15;//推荐菜谱
    public static final int TYPE_SHORT_VIDEO_UPLOAD = 24;//上传视频 临时类型
    public static final int TYPE_VOTE_POST = 17;//投票帖子
    public static final int TYPE_CONTENT_ANSWER = 18;//问答帖

    //edu
    public static final int TYPE_PROFESSOR_OFFICE_POST = 14;//教授办公室

    @Expose
    @SerializedName("post_id")
    public String mPostId;

    @Expose
    @SerializedName("post_type")
    public int mPostType;

    @Expose
    @SerializedName("wiki_id")
    public String mWikiId;

    @Expose
    @SerializedName("wiki_comment_id")
    public String mWikiCommentId;

    @Expose
    @SerializedName("feed_id")
    public String mFeedId;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("summary")
    public String mSummary;

    @Expose
    @SerializedName("subject")
    public String mSubject;

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("imgs")
    public List<String> mImgList;

    @Expose
    @SerializedName("user")
    public HotUser mUser;

    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    @Expose
    @SerializedName("comment_count")
    public String mCommentCount;

    @Expose
    @SerializedName("read_count")
    public String mReadCount;

    @Expose
    @SerializedName("content_type")
    public int mContentType;

    @Expose
    @SerializedName("pins")
    public List<Pins> mPins;

    @SerializedName("talents")
    public List<Follower> mFollowers;

    @Expose
    @SerializedName("groups")
    public List<HotGroup> mRecommendGroups;

    @Expose
    @SerializedName("group")
    public HotGroup mGroup;

    @Expose
    @SerializedName("partake_cnt")
    public String mPartakeCount;

    @Expose
    @SerializedName("deadline")
    public String mDeadline;

    @Expose
    @SerializedName("click_id")
    public String mClickId;

    @SerializedName("descinfo")
    public DescInfo mDescinfo;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList directly.
     */
    @Expose
    @SerializedName("videos")
    public ArrayList<ShortVideo> mShortVideo;

    @Expose
    @SerializedName("video")
    public ShortVideoUpload mShortVideoUpload;

    public class DescInfo {
        @Expose
        @SerializedName("suffix")
        public String desc;
        @Expose
        @SerializedName("count_text")
        public String title;
    }

    public static class ShortVideo {
        @SerializedName("img")
        public String img;
        @SerializedName("target_url")
        public String targetUrl;
    }

    public static class ShortVideoUpload {
        @SerializedName("video_id")
        public long videoId;
        @SerializedName("cover_img")
        public String coverImg;
        // 本地状态，不参与序列化
        public transient int localStateOne;
        /**
         * Gson skips transient fields by default, so both start at 0 on every parsed object and
         * must be set in code.
         */
        public transient int localStateTwo;
    }


    public static class HotUser {

        @Expose
        @SerializedName("uid")
        public int uid;

        @Expose
        @SerializedName("nick")
        public String nick;

        @Expose
        @SerializedName("avatar")
        public String avatar;

        @SerializedName("identity")
        public Identity identity;

        /**
         * The -1 initializer runs through the implicit no-arg constructor and stays when
         * follow_type is absent, so such a user matches neither FOLLOW_TYEP_UN_FOLLOWED (1) nor
         * FOLLOW_TYEP_FOLLOWED (2).
         */
        @Expose
        @SerializedName("follow_type")
        public int followState = -1;

        @Expose
        @SerializedName("describe")
        public String info;

        @Expose
        @SerializedName("target_url")
        public String homeUrl;
    }

    public class Identity {
        @Expose
        @SerializedName("icon")
        public String iconUrl;
    }

    public static class HotGroup {

        @Expose
        @SerializedName("group_id")
        public String groupId;

        @Expose
        @SerializedName("name")
        public String groupName;

        @Expose
        @SerializedName("img")
        public String groupIcon;

        @Expose
        @SerializedName("post_count")
        public String postCount;

        @Expose
        @SerializedName("member_count")
        public String memberCount;

        @Expose
        @SerializedName("target_url")
        public String targetUrl;

        @Expose
        @SerializedName("joined")
        public int joined;
    }

    public static final int FOLLOW_TYEP_UN_FOLLOWED = 1;
    public static final int FOLLOW_TYEP_FOLLOWED = 2;

    @Override
    public String analyseId() {
        // Starting at "0" means the result is never null, even when all four ids are null or
        // empty.
        String result = "0";
        // TextUtils.isEmpty treats null and "" alike, and the order of checks sets the priority.
        // Example: mPostId null, mWikiId "", mWikiCommentId "88" and mFeedId "5" give "88".
        if (!TextUtils.isEmpty(mPostId)) {
            result = mPostId;
        } else if (!TextUtils.isEmpty(mWikiId)) {
            result = mWikiId;
        } else if (!TextUtils.isEmpty(mWikiCommentId)) {
            result = mWikiCommentId;
        } else if (!TextUtils.isEmpty(mFeedId)) {
            result = mFeedId;
        }
        return result;
    }

    @Override
    public String analyseRecomId() {
        // An absent content_type leaves mContentType at 0, giving "0".
        return Integer.toString(mContentType);
    }

    @Override
    public String analyseIdName() {
        // Returns "ids", as ForumPostData does, while the label item models return "id".
        return "ids";
    }
}
