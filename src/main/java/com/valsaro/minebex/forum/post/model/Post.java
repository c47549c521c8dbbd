/*
 * Gson-mapped forum post with ids, text, images, pins, video and poll data, counts, user info and
 * several integer type codes. Small helpers turn the 0/1 flags into booleans and give a key/value
 * pair for analytics. Nested models Pins, Poll, UserModel and VideoInfo are filled by Gson from
 * the matching JSON objects.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class Post extends ApiError {
    @SerializedName("post_id")
    public String mPostId;

    @SerializedName("op_uid")
    public String mOpUid;

    @SerializedName("activity_id")
    public String mActivityId;

    @SerializedName("member_count")
    public String mMemberCount ;// 成员数

    @SerializedName("type")
    public String mType;

    @SerializedName("h5")
    public String mHtml;

    @SerializedName("subject")
    public String mSubject;

    @SerializedName("content")
    public String mContent;

    @SerializedName("img")
    public String mImg;

    /**
     * mImg holds a single image URL and mImgs a list of them. Both are filled independently from
     * img and imgs.
     */
    @SerializedName("imgs")
    public List<String> mImgs;

    /**
     * mPins and mRightPins are two separate Pins lists, read from pins and right_pins.
     */
    @SerializedName("pins")
    public List<Pins> mPins;

    @SerializedName("video")
    public VideoInfo mVideo;

    /**
     * Carries only the cover image URL of a post's video.
     */
    public static class VideoInfo{
        @SerializedName("img_url")
        public String imgUrl;
    }
    @SerializedName("poll")
    public Poll mPoll;

    @SerializedName("read_count")
    public String mReadCount;

    @SerializedName("favorited")
    public int mFavorited;

    /**
     * Like and comment counts arrive twice: as display strings and as ints under the *_int keys.
     * Use the int fields for arithmetic or comparison.
     */
    @SerializedName("like_count")
    public String mLikeCount;

    @SerializedName("like_count_int")
    public int mLikeCountInt;

    @SerializedName("comment_count")
    public String mCommentCount;

    @SerializedName("comment_count_int")
    public int mCommentCountInt;

    @SerializedName("update_at")
    public String mUpdateAt;

    @SerializedName("target_url")
    public String mTargetUrl;

    @SerializedName("right_pins")
    public List<Pins> mRightPins;

    @SerializedName("user")
    public UserModel mUser;

    @SerializedName("summary")
    public String mSummary;

    @SerializedName("is_question_post")
    public int mIsQuestionPost;//是否是提问人发帖，0:不是，1:是

    @SerializedName("display_type")
    public int mDisplayType;

    @SerializedName("share_url")
    public String shareUrl;

    @SerializedName("format_type")
    public int mFormatType;
    public static final int TYPE_IMG = 1;//图片帖子
    public static final int TYPE_AUDIO = 2;//音频帖子
    public static final int TYPE_ACTIVITY = 3;//活动
    public static final int TYPE_POST = 3;//圈子贴
    public static final int TYPE_YUER_ANSWER = 4;//育儿问答贴

    @SerializedName("edit_target_url")
    public String mEditTargetUrl;

    @Expose
    @SerializedName("content_type")
    public int mContentType;

    @SerializedName("can_edit")
    public int canEdit;

    /**
     * 内容组帖子类型
     */
    public static final int TYPE_CONTENT_GROUP_POST = 21;//圈子贴
    public static final int TYPE_CONTENT_GROUP_YUER_ANSWER_POST = 22;//内容组育儿问答贴
    public static final int TYPE_CONTENT_GROUP_VIDEO = 23;//内容组视频贴
    public static final int TYPE_CONTENT_GROUP_UP = 20;//内容组up

    /**
     * True only for the value 1. The 0 default or any other value gives false.
     */
    public boolean isQuestPost() {
        return mIsQuestionPost == 1;
    }

    /**
     * Editable only when can_edit is 1. Missing or other values mean not editable.
     */
    public boolean isCanEdit(){
        return canEdit == 1;
    }

    /**
     * A plain Post gives null as its analytics type.
     */
    public String getPostTypeForAnalyse() {
        return null;
    }

    /**
     * This key name and analyseId's value form a pair. The key reuses the JSON name post_id, and
     * the value is mPostId, which is null if the response lacked it.
     */
    public String analyseIdName() {
        return "post_id";
    };

    public String analyseId() {
        return mPostId;
    };
}
