/*
 * Gson model for one image entry, read from the JSON key image_url.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 晒图规范：经验编辑页展示的示例图
 */
public class ExpImageData {

    @SerializedName("image_url")
    public String imageUrl;
}
