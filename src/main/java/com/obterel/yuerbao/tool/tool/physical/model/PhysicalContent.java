/*
 * Holds one titled block of text inside a checkup detail, which Gson fills from the "title" and
 * "text" keys.
 */
package com.obterel.yuerbao.tool.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

/**
 * 体检详情内容
 */
public class PhysicalContent extends BaseModel {

    @SerializedName("text")
    public String mText;
    @SerializedName("title")
    public String mTitle;


}
