/*
 * Gson model of the message-count response. The seven annotated fields are read from the JSON keys
 * named in @SerializedName, while mLocalMessageCount and mNoticeMessageCount have no annotation
 * and are filled in by BadgeManager. It extends ApiError, so it also carries whatever that base
 * type maps.
 */
package com.obterel.yuerbao.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class BadgeMessage extends ApiError {

    @SerializedName("sq_message_cnt")
    @Expose
    public int mSystemMessageCount;

    @SerializedName("yeb_like_cnt")
    @Expose
    public int mLikeCount;

    @SerializedName("yeb_comment_cnt")
    @Expose
    public int mCommentCount;

    @SerializedName("yeb_dongtai_cnt")
    @Expose
    public int mBabyMsgCount;

    @SerializedName("zhushou_activity_message_count")
    @Expose
    public int mXiaobaoMsgCount;

    @SerializedName("im_message_cnt")
    @Expose
    public int mImMessageCount;

    @SerializedName("yeb_forum_follow_cnt")
    @Expose
    public int mFollowMessageCount;

    /**
     * Set through BadgeManager.setLocalMessageCount and carried over when a new server message
     * replaces the cached one.
     */
    public int mLocalMessageCount;

    /**
     * Holds the summed total from NoticeBadge, written by BadgeManager.dispatchBadges after each
     * successful notice request.
     */
    public int mNoticeMessageCount;

    @Override
    public String toString() {
        return "BadgeMessage{" +
                "mSystemMessageCount=" + mSystemMessageCount +
                ", mLikeCount=" + mLikeCount +
                ", mCommentCount=" + mCommentCount + "" + mXiaobaoMsgCount +
                ", mImMessageCount=" + mImMessageCount +
                ", mFollowMessageCount=" + mFollowMessageCount +
                '}';
    }
}
