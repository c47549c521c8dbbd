/*
 * Response holding an ActivityModel under activity and a list of TabModel under tabs, plus
 * ApiError's fields.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class TabConfigResult extends ApiError {

    @SerializedName("activity")
    public ActivityModel mActivity;

    @SerializedName("tabs")
    public List<TabModel> mTabs;
}
