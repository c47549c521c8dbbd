/*
 * Gson model for one entry of a favorites response's count section, pairing a business type code
 * with its display text.
 */
package com.obterel.yuerbao.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ToolFavorCount extends BaseModel {

    @Expose
    @SerializedName("biz_type")
    public int mBizType;

    @Expose
    @SerializedName("text")
    public String mText;
}
