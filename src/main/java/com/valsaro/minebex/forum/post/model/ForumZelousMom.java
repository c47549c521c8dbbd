/*
 * Gson-mapped user entry with an integer uid and an avatar URL.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumZelousMom extends ApiError {
    @SerializedName("uid")
    public int mUid;
    @SerializedName("avatar")
    public String mAvatar;
}
