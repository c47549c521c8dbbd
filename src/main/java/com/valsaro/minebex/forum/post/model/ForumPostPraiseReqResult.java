/*
 * Maps a praise response, which carries the post id back as a string on top of what ApiError
 * holds.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPostPraiseReqResult extends ApiError{

    @SerializedName("post_id")
    public String mPostId;
}
