/*
 * Holds the fixed category id, -1, marking the recently used sticker category.
 */
package com.valsaro.android.filter.sticker.utils;

public class StickerConst {
    /**
     * 最近使用分类的ID
     */
    public final static int CATEGORY_RECENTLY_USED = -1;
}
