/*
 * Adds the baby life cycle, follow type and 0/1 role flags to UserInfo for the post detail author;
 * absent flags parse as 0.
 */
package com.valsaro.minebex.forum.post.model;

import com.obterel.yuerbao.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;

public class ForumPostUserInfo extends UserInfo {
    @SerializedName("baby_life_cycle")
    public String mBabyLifeCycle;

    @SerializedName("follow_type")
    public int mFollowType;

    //是否圈主 1:是 0:否
    @SerializedName("is_group_owner")
    public int mIsGroupOwner;

    //是否副圈主 1:是 0:否
    @SerializedName("is_group_vice_owner")
    public int mIsGroupViceOwner;

    //是否贴主 1:是 0:否
    @SerializedName("is_post_owner")
    public int mIsPostOwner;
}
