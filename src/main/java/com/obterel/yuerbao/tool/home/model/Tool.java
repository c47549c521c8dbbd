/*
 * Gson-mapped entry of the home tool grid, holding a name, an icon image and a link to open.
 */
package com.obterel.yuerbao.tool.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class Tool extends BaseModel {

    // 工具名
    @SerializedName("name")
    public String mName;

    // 工具图标
    @SerializedName("img")
    public String mImg;

    // 跳转链接
    @SerializedName("url")
    public String mUrl;

}
