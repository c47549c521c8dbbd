/*
 * Sticker list response: the sticks array becomes StickerItems, and the text field is kept as a
 * plain string.
 */
package com.valsaro.android.cameraview.sticker;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class StickerListResult extends ApiError {

    @SerializedName("text")
    public String mNewTag;

    @SerializedName("sticks")
    private List<StickerItem> mStickerList;

    /**
     * Replaces a null list with an empty one, so this method never returns null.
     */
    public List<StickerItem> getList() {
        if (mStickerList == null) {
            mStickerList = new ArrayList<>(0);
        }
        return mStickerList;
    }
}
