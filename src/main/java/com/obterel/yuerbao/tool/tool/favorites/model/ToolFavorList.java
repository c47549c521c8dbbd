/*
 * A page of favorites parsed from JSON. The "favorites" array is what getList hands to PageModel
 * paging, and "favorite_counts" carries per-type totals alongside it.
 */
package com.obterel.yuerbao.tool.tool.favorites.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ToolFavorList extends PageModel<ToolFavoritesItem> {

    @SerializedName("favorites")
    @Expose
    public List<ToolFavoritesItem> mFavorItems;

    @SerializedName("favorite_counts")
    @Expose
    public List<ToolFavorCount> mCounts;

    @Override
    public List<ToolFavoritesItem> getList() {
        return mFavorItems;
    }
}
