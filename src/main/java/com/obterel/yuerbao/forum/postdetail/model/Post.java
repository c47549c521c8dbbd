/*
 * Maps one forum post from JSON: ids, body text and images, counts, share link, author, poll, pins
 * and the like and favorite flags. isFavorited turns the favorited int into a boolean.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.obterel.yuerbao.forum.home.model.Pins;
import com.obterel.yuerbao.forum.home.model.Poll;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

public class Post extends BaseModel {

    public static final int TYPE_IS_FAVORITED = 1;

    @SerializedName("post_id")
    public String mPostId;
    @SerializedName("type")
    public String mType;
    @SerializedName("update_at")
    public String mUpdateAt;
    @SerializedName("content")
    public String mContent;
    @SerializedName("imgs")
    public List<String> mImgs;
    @SerializedName("img")
    public String mImg;
    @SerializedName("op_uid")
    public String mOpUid;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("summary")
    public String mSummary;
    /**
     * Like count arrives twice, as like_count text and like_count_int number; comment_count and
     * comment_count_int below follow the same pattern.
     */
    @SerializedName("like_count")
    public String mLikecount;
    @SerializedName("is_rewarded")
    public int mIsRewarded;
    @SerializedName("member_count")
    public String mMembercount;
    @SerializedName("like_count_int")
    public int mLikecountInt;
    @SerializedName("pins")
    public List<Pins> mPins;
    @SerializedName("share_count")
    public String mSharecount;
    @SerializedName("share_url")
    public String shareUrl;
    /**
     * Filled from the h5 key.
     */
    @SerializedName("h5")
    public String mHtml;
    @SerializedName("liked")
    public int mLiked;
    @SerializedName("favorited")
    public int mFavorited;
    @SerializedName("comment_count")
    public String mCommentcount;
    @SerializedName("comment_count_int")
    public int mCommentcountInt;
    @SerializedName("user")
    public ForumPostUserInfo mUser;
    @SerializedName("can_edit")
    public int canEdit;
    @SerializedName("poll")
    public Poll mPoll;

    /**
     * True only when favorited equals 1 (TYPE_IS_FAVORITED); a missing key leaves the int at 0,
     * which reads as not favorited.
     */
    public boolean isFavorited() {
        return mFavorited == TYPE_IS_FAVORITED;
    }
}
