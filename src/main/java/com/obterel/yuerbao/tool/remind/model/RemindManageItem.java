/*
 * Gson model for one row of the reminder-management list: title, text, on/off status and business
 * type, plus mPosition, which RemindManageAdapter sets while binding.
 */
package com.obterel.yuerbao.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class RemindManageItem extends ApiError {

    public static final int TYPE_CLOSE = 0;
    public static final int TYPE_OPEN = 1;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("text")
    public String mText;

    @SerializedName("status")
    public int mStatus;

    @SerializedName("biz_type")
    public int mType;

    public int mPosition;
}
