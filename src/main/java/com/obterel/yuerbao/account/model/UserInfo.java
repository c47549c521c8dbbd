/*
 * Gson model of the user record that AccountManagerImpl caches in memory and saves as JSON;
 * profile edits are merged into its nick, baby, gender, birthday and introduce fields.
 */
package com.obterel.yuerbao.account.model;

import com.obterel.yuerbao.babymanager.model.Baby;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo extends ApiError {
    /**
     * Passed to the crash reporter as its user id after each successful fetch.
     */
    @Expose
    @SerializedName("uid")
    public int mUId;

    /**
     * Gson leaves this null when the reply omits it, and BabyManager.setBabies receives it as-is.
     */
    @Expose
    @SerializedName("babys")
    public List<Baby> mBabyList;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("gender")
    public int mGender;

    @Expose
    @SerializedName("birthday")
    public long mBirthDay;

    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender;

    @Expose
    @SerializedName("baby_birthday")
    public long mBabyBirthday;

    @Expose
    @SerializedName("user_tag")
    public int mUserTag;

    /**
     * 宝气名
     */
    @Expose
    @SerializedName("baby_name")
    public String mBabyName;


    /** 用户昵称 */
    @Expose
    @SerializedName("nick")
    public String mNick;

    /** 签名*/
    @Expose
    @SerializedName("introduce")
    public String mIntroduce;

    @Expose
    @SerializedName("redirect_to_add_baby")
    public boolean mNeedToAddBaby;

    @SerializedName("is_talent")
    public boolean isTalent;

    @SerializedName("talent_desc")
    public String mTalentDesc;

}
