/*
 * Describes one row on the reminder management page: a title, a text, a business type that picks
 * which list a tap opens, and an open or closed status flag.
 */
package com.obterel.yuerbao.tool.tool.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class RemindManageItem extends BaseModel {

    public static final int TYPE_OPEN = 1;
    public static final int TYPE_CLOSE = 0;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("text")
    public String mText;
    @SerializedName("biz_type")
    public int mType;
    @SerializedName("status")
    public int mStatus;
    public int mPosition;
}
