/*
 * Page model for the helper_messages array. getList returns that parsed list itself, which is null
 * when the array is absent.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class YuerHelperItems extends PageModel {
    @Expose
    @SerializedName("helper_messages")
    public List<YuerHelperItem> mHelperList;

    @Override
    public List<YuerHelperItem> getList() {
        return mHelperList;
    }
}
