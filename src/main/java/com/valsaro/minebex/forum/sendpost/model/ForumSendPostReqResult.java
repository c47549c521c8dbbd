/*
 * Response to a post submission, which adds the returned post_id string to the ApiError base.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumSendPostReqResult extends ApiError {

    @SerializedName("post_id")
    public String mPostId;

}
