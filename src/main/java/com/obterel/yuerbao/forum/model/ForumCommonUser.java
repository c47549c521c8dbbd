/*
 * Gson model of a forum user's public profile: nickname, avatar, uid and the baby's name, gender
 * and birthday, each bound to its JSON key by @SerializedName.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 账户昵称BaseModel
 */
public class ForumCommonUser extends BaseModel {
    @Expose
    @SerializedName("nick")
    public String mNickName;
    @Expose
    @SerializedName("avatar")
    public String mAvatar;
    @Expose
    @SerializedName("uid")
    public String mUid;
    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender;
    /**
     * Decoded as an int, so the JSON value must be numeric rather than a date string.
     */
    @Expose
    @SerializedName("baby_birthday")
    public int mBabyBirthday;
    @Expose
    @SerializedName("baby_name")
    public String mBabyName;
}
