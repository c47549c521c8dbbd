package com.valsaro.android.image.sticker.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key of the id, sticker_cid, is the same key that GetStickerRequest.setStickerCategoryId sends.
 */
public class StickerCategory {
    @SerializedName("sticker_name")
    public String name;
    @SerializedName("sticker_cid")
    public int categoryId;
}
