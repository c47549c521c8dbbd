/*
 * Gson-mapped post or comment author with uid, nickname, avatar, a talent flag, a baby life-cycle
 * string and three role flags.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class UserModel extends ApiError {

    @Expose
    @SerializedName("uid")
    public int mUId;

    @Expose
    @SerializedName("nick")
    public String mNick;

    /**
     * Unlike the 0/1 int role flags below, is_talent is read as a JSON boolean.
     */
    @SerializedName("is_talent")
    public boolean isTalent;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("baby_life_cycle")
    public String mBabyLifeCycle;

    /**
     * Each role flag means yes only at 1. A missing key leaves 0, which means the user does not
     * hold that role.
     */
    @SerializedName("is_post_owner")
    public int mIsPostOwner;// 1-是发帖人

    @SerializedName("is_group_owner")
    public int mIsGroupOwner;// 1-是圈主

    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner; // 1-是管理员
}
