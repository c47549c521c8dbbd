/*
 * Response model that Gson fills from the sticker request's JSON: the category list, the topic
 * list, the page level, the selected category id and a nested block for new-sticker topics. Each
 * list getter swaps a missing list for an empty one and keeps it in the field, so callers iterate
 * without null checks and later calls return that same list. The two level constants are the
 * values mCategoryLevel is checked against.
 */
package com.valsaro.android.filter.sticker.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

public class GetStickerResult extends BaseModel {
    /**
     * PatchProxy reads this hook in each method below; while it reports no redirect, the method's
     * own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 一级分类页
     */
    public static final transient int CATEGORY_LEVEL_HOME = 1;
    /**
     * 二级分类页
     */
    public static final transient int CATEGORY_LEVEL_DETAIL = 2;

    /**
     * Parsed from the "sticker_new" key: a topic name, an icon and the categories that topic
     * points to.
     */
    public static class NewSticker {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * One entry of the "topics" array: a category id and its image.
         */
        public static class NewStickerCategory {

            /**
             * 贴纸分类ID
             */
            @SerializedName("sticker_cid")
            public int mStickerCategoryId;

            /**
             * 分类图片
             */
            @SerializedName("sticker_category_img")
            public String mStickerCategoryImg;
        }

        /**
         * new专题名称
         */
        @SerializedName("topic_name")
        public String mTopicName;

        /**
         * new专题缩略图
         */
        @SerializedName("topic_icon")
        public String mTopicIcon;

        @SerializedName("topics")
        private List<NewStickerCategory> mNewStickerCategories;

        public List<NewStickerCategory> getNewStickerCategories() {
            // If PatchProxy reports a redirect, its dispatched result is returned and the lazy
            // default below is skipped.
            if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 235, new Class[]{}, List.class)) {
                return (List) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 235, new Class[]{}, List.class);
            } else {
                // Null when the JSON had no "topics" key; an empty list with zero initial capacity
                // is stored so the field stops being null.
                if (mNewStickerCategories == null) {
                    mNewStickerCategories = new ArrayList<>(0);
                }
                return mNewStickerCategories;
            }
        }
    }

    /**
     * 贴纸分类列表
     */
    @SerializedName(value = "sticker_cates")
    private List<StickerCategory> mStickerCategories;

    /**
     * 贴纸专题列表
     */
    @SerializedName(value = "sticker_topics")
    private List<StickerTopic> mStickerTopics;

    /**
     * 当前内容加载的级别 reference {@link #CATEGORY_LEVEL_HOME}, {@link #CATEGORY_LEVEL_DETAIL}
     */
    @SerializedName(value = "cate_level")
    public int mCategoryLevel;

    /**
     * 选中的贴纸分类 id
     */
    @SerializedName(value = "select_sticker_cid")
    public int mSelectedStickerCategoryId;

    /**
     * new贴纸相关信息
     */
    @SerializedName(value = "sticker_new")
    public NewSticker mNewSticker;

    /**
     * Same lazy empty-list rule as getNewStickerCategories, applied to "sticker_cates".
     */
    public List<StickerCategory> getStickerCategories() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 236, new Class[]{}, List.class)) {
            return (List) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 236, new Class[]{}, List.class);
        } else {
            if (mStickerCategories == null) {
                mStickerCategories = new ArrayList<>(0);
            }
            return mStickerCategories;
        }
    }

    /**
     * Same rule for "sticker_topics"; the stored empty list is shared by later calls, so items
     * added to it stay in this result.
     */
    public List<StickerTopic> getStickerTopics() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 237, new Class[]{}, List.class)) {
            return (List) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 237, new Class[]{}, List.class);
        } else {
            if (mStickerTopics == null) {
                mStickerTopics = new ArrayList<>(0);
            }
            return mStickerTopics;
        }
    }

}
