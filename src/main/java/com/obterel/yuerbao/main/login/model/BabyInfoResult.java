/*
 * Holds the baby id, name, avatar and life-cycle fields that Gson maps from the baby-info
 * response, plus the error fields inherited from ApiError.
 */
package com.obterel.yuerbao.main.login.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 登录后获取的baby_info
 */
public class BabyInfoResult extends ApiError {

    @SerializedName("bid")
    public long mBabyId;

    @SerializedName("baby_name")
    public String mName;

    @SerializedName("baby_avatar")
    public String mAvatar;

    @SerializedName("life_cycle")
    public String mBabyAge;

}
