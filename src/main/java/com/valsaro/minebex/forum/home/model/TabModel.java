/*
 * Describes one tab as a server id, a title and unselected and selected icon URLs. Predicates
 * compare that id with the five fixed TabId strings. The drawable is transient, so Gson and Java
 * serialization skip it and it exists only in memory.
 */
package com.valsaro.minebex.forum.home.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class TabModel extends ApiError {

    public interface TabId {
        String CHILD_HOT = "1";
        String YUER_ANSWER = "2";
        String STORE_GOODS = "3";
        String MY_CONCERN = "4";
        String VIDEO = "5";
    }

    @SerializedName("tab_id")
    public String mTabId;

    @SerializedName("name")
    public String mTabTitle;

    @SerializedName("unhover")
    public String normalIcon;

    @SerializedName("hover")
    public String selectedIcon;

    public transient Drawable drawable;

    /**
     * TextUtils.equals accepts null, so when tab_id is missing every predicate returns false.
     */
    public boolean isChildHot() {
        return TextUtils.equals(mTabId, TabId.CHILD_HOT);
    }

    public boolean isYuerAnswer() {
        return TextUtils.equals(mTabId, TabId.YUER_ANSWER);
    }

    public boolean isStoreGoods() {
        return TextUtils.equals(mTabId, TabId.STORE_GOODS);
    }

    public boolean isMyConcern() {
        return TextUtils.equals(mTabId, TabId.MY_CONCERN);
    }

    public boolean isVideoTab() {
        return TextUtils.equals(mTabId, TabId.VIDEO);
    }
}
