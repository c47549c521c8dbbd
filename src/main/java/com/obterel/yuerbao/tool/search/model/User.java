/*
 * Gson model for the author attached to comment and post search hits: id, nickname, life cycle
 * text and avatar.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class User extends BaseModel {
    @SerializedName("uid")
    public int mUid;
    @SerializedName("nick")
    public String mNick;
    @SerializedName("life_cycle")
    public String mLifeCycle;
    @SerializedName("avatar")
    public String mAvatar;

}
