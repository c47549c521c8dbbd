/*
 * Gson model for one page of the favorites list. It carries per-type count entries and the
 * favorite items, and getList hands the items to the paging base class.
 */
package com.valsaro.minebex.forum.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

/**
 * 收藏列表
 */
public class ForumFavorList extends PageModel<ForumFavoritesItem> {

    @Expose
    @SerializedName("favorite_counts")
    public List<ForumFavorCount> mCounts;

    @Expose
    @SerializedName("favorites")
    public List<ForumFavoritesItem> mFavorItems;

    @Override
    public List<ForumFavoritesItem> getList() {
        return mFavorItems;
    }
}
