/*
 * Gson model for one IM contact, filled field by field from the JSON keys in the annotations and
 * inheriting ApiError's fields. Keys absent from the response leave the strings null and the ints
 * 0.
 */
package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * IM联系人信息
 *
 */

public class C2CContact extends ApiError {

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("introduce")
    public String mIntroduce;

    @Expose
    @SerializedName("nick")
    public String mNick;

    @Expose
    @SerializedName("uid")
    public String mUid;

    @Expose
    @SerializedName("seller_sub_account_open")
    public int mOpenChildAccount;

    /**
     * 官方类型
     */
    @Expose
    @SerializedName("is_official")
    public int officialType;

    /**
     * 用户类型
     */
    @Expose
    @SerializedName("sell_user_type")
    public int mUserType;
}
