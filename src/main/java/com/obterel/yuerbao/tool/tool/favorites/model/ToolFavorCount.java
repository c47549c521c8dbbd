/*
 * Holds one per-type favorites count from the server JSON: the "text" string and the "biz_type"
 * integer it belongs to.
 */
package com.obterel.yuerbao.tool.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ToolFavorCount extends BaseModel {

    @SerializedName("text")
    @Expose
    public String mText;

    @SerializedName("biz_type")
    @Expose
    public int mBizType;
}
