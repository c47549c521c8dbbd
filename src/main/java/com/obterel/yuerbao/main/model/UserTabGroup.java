/*
 * Holds the user's tab groups as a list of untyped objects.
 */
package com.obterel.yuerbao.main.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class UserTabGroup extends ApiError {

    @SerializedName("user_tab_groups")
    public List<Object> mUserTabGroups;

    /**
     * Replaces a missing list with an empty one and stores it, so this getter never returns null
     * and later calls return the same list.
     */
    public List<Object> getUserTabGroups() {
        if (null == mUserTabGroups) {
            mUserTabGroups = new ArrayList<Object>(0);
        }
        return mUserTabGroups;
    }
}
