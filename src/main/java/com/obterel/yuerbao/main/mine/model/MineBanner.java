/*
 * Holds a banner cell parsed by Gson. MineListDeserializer builds one from each item whose type is
 * "banner", reading that item's "banner" object.
 */
package com.obterel.yuerbao.main.mine.model;

import com.google.gson.annotations.SerializedName;

public class MineBanner extends MineBaseModel {
    @SerializedName("height")
    public int height;

    @SerializedName("width")
    public int width;

    @SerializedName("background_img")
    public String backgroundImg;

    @SerializedName("desc")
    public String desc;

    @SerializedName("target_url")
    public String target_url;
}
