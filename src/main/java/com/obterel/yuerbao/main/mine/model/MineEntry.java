/*
 * Holds one entry cell parsed by Gson. It appears alone for items of type "entry" and inside a
 * MineTabEntry for "four_entry" items.
 */
package com.obterel.yuerbao.main.mine.model;

import com.google.gson.annotations.SerializedName;

public class MineEntry extends MineBaseModel{

    @SerializedName("icon")
    public String icon;

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String sub_title;

    @SerializedName("second_icon")
    public String second_icon;

    @SerializedName("target_url")
    public String target_url;

}
