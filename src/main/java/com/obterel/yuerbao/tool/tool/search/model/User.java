/*
 * Gson model for the author attached to post and comment hits: uid, nick, life-cycle text and
 * avatar, each read from the JSON key in its annotation.
 */
package com.obterel.yuerbao.tool.tool.search.model;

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
