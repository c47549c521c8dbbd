/*
 * Page of stickers for PageModel: Gson fills mStickers from the stickers array and getList hands
 * back that same list, null when the key is missing.
 */
package com.valsaro.android.image.filtershow.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class StickerInofList extends PageModel<StickerInfo> {
    @Expose
    @SerializedName("stickers")
    public List<StickerInfo> mStickers;

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public List<StickerInfo> getList() {
        return mStickers;
    }
}
