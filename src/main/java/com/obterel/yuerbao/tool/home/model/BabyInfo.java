/*
 * Gson model of a baby profile: the owner's user id, nickname, avatar url and age, with the age
 * kept as text.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 宝宝信息
 */
public class BabyInfo extends BaseModel {

    @SerializedName("uid")
    public long mUid;

    @SerializedName("baby_nick")
    public String mBabyNick;

    /**
     * 宝宝头像url
     */
    @SerializedName("avatar")
    public String mAvatar;

    /**
     * 宝宝年龄
     */
    @SerializedName("baby_day")
    public String mBabyDay;
}
