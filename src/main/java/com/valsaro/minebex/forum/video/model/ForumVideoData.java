/*
 * Gson model for one entry of the forum video post list, mapping server JSON keys to public fields
 * and nesting the author as ForumCommonUser and the clip as ForumVideoDetail.
 */
package com.valsaro.minebex.forum.video.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.minebex.forum.post.model.ForumCommonUser;

public class ForumVideoData extends BaseModel {
    public static final int TYPE_HAS_PRAISE = 1;

    @Expose
    @SerializedName("post_id")
    public String mPostId;
    @Expose
    @SerializedName("target_url")
    public String mTargetUrl;

    @Expose
    @SerializedName("subject")
    public String mSubject;

    @Expose
    @SerializedName("read_count")
    public String mReadCountStr;

    @Expose
    @SerializedName("user")
    public ForumCommonUser mUser;

    @Expose
    @SerializedName("video")
    public ForumVideoDetail mVideo;

    /**
     * Compared against TYPE_HAS_PRAISE by isLiked().
     */
    @Expose
    @SerializedName("is_like")
    public int isLike;

    @Expose
    @SerializedName("like_count")
    public String mLikeCountStr;

    @Expose
    @SerializedName("like_cnt")
    public int mLikeCnt;

    public boolean isPlayCompleted;

    /**
     * Any is_like value other than 1, including 0 when the key is absent, counts as not liked.
     */
    public boolean isLiked() {
        return isLike == TYPE_HAS_PRAISE;
    }
}
