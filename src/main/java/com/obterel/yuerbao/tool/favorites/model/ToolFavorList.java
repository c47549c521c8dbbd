/*
 * Gson maps a favorites page response into per-type counts and favorited entries. getList hands
 * the entries to the PageModel paging base, so paging works over mFavorItems.
 */
package com.obterel.yuerbao.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ToolFavorList extends PageModel<ToolFavoritesItem> {

    @Expose
    @SerializedName("favorite_counts")
    public List<ToolFavorCount> mCounts;

    @Expose
    @SerializedName("favorites")
    public List<ToolFavoritesItem> mFavorItems;

    @Override
    public List<ToolFavoritesItem> getList() {
        // Gson leaves this null when the response has no "favorites" key.
        return mFavorItems;
    }

}
