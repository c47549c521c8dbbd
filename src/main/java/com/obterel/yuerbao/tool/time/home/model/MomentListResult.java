/*
 * Response model for a list of feed items, filled by Gson from feed_items.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.ArrayList;
import java.util.List;

public class MomentListResult extends BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns the same list object, or null when the response had no feed_items key.
     */
    public List<MomentFeedItem> getList() {
        return mFeedItems;
    }

    @SerializedName("feed_items")
    public ArrayList<MomentFeedItem> mFeedItems;
}
