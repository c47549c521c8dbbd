/*
 * Maps one reply under a promotion comment from the server's JSON, and converts it into the
 * forum's general Comment model for display. Equality and hashing use only the comment id. Two
 * instances with the same id are therefore interchangeable in sets and maps, and in list lookups,
 * even if their content differs.
 */
package com.valsaro.minebex.forum.promotion.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumCommonUser;

public class ForumPromotionChildComment extends ApiError {
    @SerializedName("comment_id")
    public String mCommentId;
    @SerializedName("content")
    public String mContent;
    @SerializedName("user")
    public ForumCommonUser mUser;
    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("gmt_create")
    public String mCreateAt;

    @SerializedName("group_id")
    public int mGroupId;

    @SerializedName("parent_comment_id")
    public int mParentCommentId;

    @SerializedName("parent_nick")
    public String mParentNick;

    /**
     * Both mCommentId and the user's uid go through Integer.valueOf, so each must be a numeric
     * string. mUser must be non-null. Group id and parent comment id are not carried over; only
     * the parent nick is.
     */
    public static Comment transferToCommentModel(ForumPromotionChildComment comment){
        Comment newComment = new Comment();
        newComment.mCommentId = Integer.valueOf(comment.mCommentId);
        newComment.mContent = comment.mContent;
        newComment.mPost = comment.mPostId;
        newComment.mCreateAt = comment.mCreateAt;
        newComment.mUid = Integer.valueOf(comment.mUser.mUid);
        newComment.mNick = comment.mUser.mNickName;
        newComment.mUser = new Comment.UserBean(comment.mUser.mUid,comment.mUser.mNickName,comment.mUser.mAvatar,"");
        newComment.mUser.mIsMuted = comment.mUser.mIsMuted;
        newComment.mParentNick = comment.mParentNick;
        return newComment;

    }

    /**
     * getClass() rather than instanceof means an instance of a subclass is never equal to this
     * class. Ids are compared as text, so "07" and "7" differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ForumPromotionChildComment other = (ForumPromotionChildComment) o;
        if (mCommentId == null) {
            if (other.mCommentId != null) {
                return false;
            }
        } else if (!TextUtils.equals(mCommentId, other.mCommentId)) {
            return false;
        }
        return true;
    }

    /**
     * Kept in step with equals by hashing only mCommentId. A null id yields 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCommentId == null) ? 0 : mCommentId.hashCode());
        return result;
    }
}
