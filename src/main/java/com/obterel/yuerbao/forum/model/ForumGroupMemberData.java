package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 用户的基本信息
 */

public class ForumGroupMemberData extends BaseModel{
    //用户ID
    @SerializedName("uid")
    public String mUid;
    //用户昵称
    @SerializedName("nick")
    public String mNick;
    //用户头像地址
    @SerializedName("avatar")
    public String mAvatar;
}
