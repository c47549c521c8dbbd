/*
 * Gson-bound topic that groups stickers under a name, an image and an icon.
 */
package com.valsaro.android.image.sticker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerTopic {
    @SerializedName("topic_name")
    public String name;
    @SerializedName("topic_img")
    public String imageUrl;
    @SerializedName("topic_icon")
    public String iconUrl;
    @SerializedName("stickers")
    private List<Sticker> stickers;

    /**
     * A reply without a stickers array yields an empty list, which is stored on the topic, so
     * callers never need a null check.
     */
    public List<Sticker> getStickers() {
        if (stickers == null) {
            stickers = new ArrayList<>(0);
        }
        return stickers;
    }
}
