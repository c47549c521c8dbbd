package com.valsaro.android.image.filtershow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sticker category of the "sticker_sorts" list: its id and name.
 */
public class StickerSort extends com.valsaro.android.net.model.BaseModel {
    @Expose
    @SerializedName("sort_id")
    public int mSortId;
    @Expose
    @SerializedName("sort_name")
    public String mSortName;
}
