/*
 * Holds a home-page moment list response parsed by Gson: a title and the feed items, on top of the
 * ApiError fields it extends.
 */
package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页时刻列表
 */
public class MomentListResult extends ApiError {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("feed_items")
    public ArrayList<MomentFeedItem> mFeedItems;

    /**
     * Returns the parsed list itself, not a copy, so changes to it change this result.
     */
    public List<MomentFeedItem> getList() {
        return mFeedItems;
    }
}
