/*
 * Plain Gson model for one sticker category: its numeric id and display name, with no logic.
 */
package com.valsaro.android.filter.sticker.model;

import com.google.gson.annotations.SerializedName;

public class StickerCategory {

    /**
     * 贴纸分类id
     */
    @SerializedName(value = "sticker_cid")
    public int mId;
    /**
     * 贴纸分类名称
     */
    @SerializedName(value = "sticker_name")
    public String mName;
}
