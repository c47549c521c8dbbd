/*
 * One page of mixed search results for the paging loader, wrapping typed SearchResultItem rows
 * plus total count, keyword, a has-more flag and a raw nezha JSON object.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends PageModel<SearchResultItem> {

    @SerializedName("total_count")
    public String totalCount;

    @SerializedName("keyword")
    public String keyword;

    /** 是否还有数据 */
    @SerializedName("has_more")
    public boolean mHasMore = true;

    @SerializedName("items")
    public List<SearchResultItem> items;

    @Expose
    @SerializedName("nezha")
    public JsonObject mNeZha;

    public JsonObject getNeZha() {
        return mNeZha;
    }

    @Override
    public List<SearchResultItem> getList() {
        if (items == null) {
            items = new ArrayList<SearchResultItem>(0);
        }
        return items;
    }
}
