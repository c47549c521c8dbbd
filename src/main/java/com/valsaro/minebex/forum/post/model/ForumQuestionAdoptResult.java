/*
 * Gson-mapped response that adds one integer, read from the JSON key comment_id, to the fields
 * inherited from ApiError.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumQuestionAdoptResult extends ApiError {
    @SerializedName("comment_id")
    public int mCommentId;//评论id
}
