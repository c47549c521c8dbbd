/*
 * Gson-bound reply of the sticker request: ApiError status plus the category list, the topics, a
 * featured new-sticker topic and the selected category id. The list getters turn a missing JSON
 * array into an empty list and store it on the object, so callers can iterate without null checks
 * and anything they add stays in the result.
 */
package com.valsaro.android.image.sticker.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class GetStickerResult extends ApiError {
    /**
     * Static fields are never bound by Gson, so neither constant is read from or written to the
     * JSON.
     */
    public static final transient int CATEGORY_LEVEL_HOME = 1;
    public static final transient int CATEGORY_LEVEL_DETAIL = 2;

    @SerializedName("sticker_cates")
    private List<StickerCategory> mStickerCategories;
    @SerializedName("sticker_topics")
    private List<StickerTopic> mStickerTopics;
    @SerializedName("sticker_new")
    public NewStickerTopic mNewSticker;
    @SerializedName("select_sticker_cid")
    public int mSelectedStickerCategoryId;
    @SerializedName("cate_level")
    public int mCategoryLevel;

    public List<StickerCategory> getStickerCategories() {
        if (mStickerCategories == null) {
            mStickerCategories = new ArrayList<>(0);
        }
        return mStickerCategories;
    }

    public List<StickerTopic> getStickerTopics() {
        if (mStickerTopics == null) {
            mStickerTopics = new ArrayList<>(0);
        }
        return mStickerTopics;
    }


    public static class NewStickerTopic {
        @SerializedName("topic_icon")
        public String icon;
        @SerializedName("topic_name")
        public String name;
        @SerializedName("topics")
        private List<NewStickerTopicItem> items;

        public List<NewStickerTopicItem> getItems() {
            if (items == null) {
                items = new ArrayList<>(0);
            }
            return items;
        }

        public static class NewStickerTopicItem {
            @SerializedName("sticker_cid")
            public int categoryId;
            @SerializedName("sticker_category_img")
            public String imageUrl;
        }
    }
}
