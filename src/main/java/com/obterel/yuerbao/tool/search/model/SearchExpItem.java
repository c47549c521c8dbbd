/*
 * Gson model for one search hit that carries a comment's text, like and reply counts, creation
 * time and author, and supplies its comment id to the analytics base class for tracking.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchExpItem extends BaseAnalyseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("comment_id")
    public int mCommentId;
    @SerializedName("content")
    public String mContent;
    @SerializedName("like_count")
    public String mLikeCount;
    @SerializedName("child_count")
    public String mChildCount;
    @SerializedName("create_at")
    public String mCreateAt;
    @SerializedName("user")
    public User mUser;

    /**
     * Returns the comment id as a decimal string, e.g. 3051 becomes "3051"; when a patch is
     * installed for this method, PatchProxy runs it and returns its result instead.
     */
    @Override
    public String analyseId() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7909, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7909, new Class[0], String.class);
        }
        return "" + mCommentId;
    }

    @Override
    public String analyseIdName() {
        return "id";
    }

    @Override
    public String analyseRecomId() {
        return null;
    }
}
