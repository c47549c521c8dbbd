/*
 * Gson model of one sticker topic: its name, thumbnail, topic image and the stickers it contains.
 * getStickers turns a missing "stickers" array into an empty list kept in the field, so callers
 * always get a list to iterate when no redirect is active.
 */
package com.valsaro.android.filter.sticker.model;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class StickerTopic {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 贴纸专题名称
     */
    @SerializedName(value = "topic_name")
    public String mTopicName;

    /**
     * 贴纸专题缩略图
     */
    @SerializedName(value = "topic_icon")
    public String mTopicIcon;

    /**
     * 贴纸专题图
     */
    @SerializedName(value = "topic_img")
    public String mTopicImg;

    @SerializedName(value = "stickers")
    private List<Sticker> mStickers;

    public List<Sticker> getStickers() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 240, new Class[]{}, List.class)) {
            return (List) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 240, new Class[]{}, List.class);
        } else {
            // The empty list is stored, so later calls return this same instance.
            if (mStickers == null) {
                mStickers = new ArrayList<>(0);
            }
            return mStickers;
        }
    }
}
