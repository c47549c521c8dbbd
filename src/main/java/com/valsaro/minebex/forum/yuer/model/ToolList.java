/*
 * API response built on ApiError with untyped tool_items and reads arrays; the reads list is
 * created empty and kept when absent, while mTools is returned as parsed with no empty-list
 * fallback.
 */
package com.valsaro.minebex.forum.yuer.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class ToolList extends ApiError {

    @SerializedName("tool_items")
    public List<Object> mTools;

    @SerializedName("reads")
    private List<Object> mDailyReadList;

    public List<Object> getDailyReadList() {
        if (mDailyReadList == null)
            mDailyReadList = new ArrayList<>(0);
        return mDailyReadList;
    }

}
