/*
 * Page model for the activity_messages array. getList returns the parsed list itself rather than a
 * copy, so callers share it with this object.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class DynamicMessageItems extends PageModel {
    @Expose
    @SerializedName("activity_messages")
    public List<DynamicMessageItem> mPromotionList;

    @Override
    public List<DynamicMessageItem> getList() {
        return mPromotionList;
    }
}
