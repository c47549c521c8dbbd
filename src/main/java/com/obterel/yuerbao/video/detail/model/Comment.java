/*
 * A comment as the API returns it, extending ApiError so a response carries error fields too; it
 * can hold nested child comments of the same type, and two instances are equal when their comment
 * ids match.
 */
package com.obterel.yuerbao.video.detail.model;

import com.obterel.yuerbao.video.home.model.VideoUserInfo;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class Comment extends ApiError {

    @SerializedName("comment_id")
    public long mCommentId;

    @SerializedName("video_id")
    public long mVid;

    @SerializedName("content")
    public String mContent;

    @SerializedName("danmu_content")
    public String mDanmuContent;

    @SerializedName("created_at")
    public String mDate;

    @SerializedName("datetime")
    public String mDateTime;

    @SerializedName("user")
    public VideoUserInfo mUser;

    @SerializedName("child_comments")
    public List<Comment> mCommentList;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null || getClass() != obj.getClass()) { return false; }
        // Only the id is compared, so the same comment fetched twice with different content counts
        // as one entry in sets or in list lookups.
        return mCommentId == ((Comment) obj).mCommentId;
    }

    @Override
    public int hashCode() {
        return (int) (mCommentId ^ (mCommentId >>> 32));
    }
}
