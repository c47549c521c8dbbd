/*
 * User profile parsed by Gson, extending ApiError with uid, nickname, avatar, and the baby's name,
 * gender and birthday as ints or strings.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ToolCommonUser extends ApiError{

    @Expose
    @SerializedName("uid")
    public String mUid;
    @Expose
    @SerializedName("nick")
    public String mNickName;
    @Expose
    @SerializedName("avatar")
    public String mAvatar;
    @Expose
    @SerializedName("baby_birthday")
    public int mBabyBirthday;
    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender;
    @Expose
    @SerializedName("baby_name")
    public String mBabyName;
}
