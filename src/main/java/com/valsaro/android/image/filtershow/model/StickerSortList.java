/*
 * Response model whose only own field, mStickerSorts, Gson fills from the sticker_sorts JSON
 * array.
 */
package com.valsaro.android.image.filtershow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerSortList extends com.valsaro.android.net.model.BaseModel {
    @Expose
    @SerializedName("sticker_sorts")
    public List<StickerSort> mStickerSorts;
}
