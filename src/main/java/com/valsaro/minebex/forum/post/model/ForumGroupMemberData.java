/*
 * Minimal member record with uid, nick and avatar, shared by the group info and member list
 * responses.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumGroupMemberData extends ApiError {

    @SerializedName("uid")
    public String mUid;

    @SerializedName("nick")
    public String mNick;

    @SerializedName("avatar")
    public String mAvatar;
}
