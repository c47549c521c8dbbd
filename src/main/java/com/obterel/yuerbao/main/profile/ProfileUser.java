/*
 * Gson model for a user profile that maps snake_case JSON keys onto public fields; absent keys
 * leave the strings null and mUid at zero.
 */
package com.obterel.yuerbao.main.profile;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

public class ProfileUser extends BaseModel {

    @SerializedName("uid")
    public int mUid;

    @SerializedName("nick")
    public String mNick;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * Kept as raw text exactly as sent; no date parsing happens here.
     */
    @SerializedName("baby_birthday")
    public String mBabyBirthday;

    @SerializedName("baby_day")
    public String mBabyDay;

    @SerializedName("baby_name")
    public String mBabyName;

    public ProfileUser() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
