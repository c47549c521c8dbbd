/*
 * Result of a like or unlike call, carrying the affected comment id.
 */
package com.valsaro.minebex.forum.promotion.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPromotionCommentLikeResult extends ApiError {
    @SerializedName("comment_id")
    public String mCommentId;
}
