/*
 * Gson-mapped user summary with uid, avatar, nickname and the baby's birthday, name and gender as
 * integer or string fields. The @Expose marks only take effect when Gson is built to exclude
 * fields that lack them.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ToolCommonUser extends BaseModel {

    @Expose
    @SerializedName("uid")
    public String mUid;

    @SerializedName("avatar")
    @Expose
    public String mAvatar;

    @SerializedName("nick")
    @Expose
    public String mNickName;

    @Expose
    @SerializedName("baby_birthday")
    public int mBabyBirthday;

    @Expose
    @SerializedName("baby_name")
    public String mBabyName; //宝宝昵称

    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender; // 宝宝性别
}
