/*
 * Gson model for one comment hit in search results, with its author as a User and its counts and
 * time kept as text; for analytics it identifies itself by the comment id under the name "id" and
 * gives no recommendation id.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchExpItem extends BaseAnalyseModel {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("comment_id")
    public int mCommentId;
    @SerializedName("user")
    public User mUser;
    @SerializedName("content")
    public String mContent;
    @SerializedName("child_count")
    public String mChildCount;
    @SerializedName("like_count")
    public String mLikeCount;
    @SerializedName("create_at")
    public String mCreateAt;

    /**
     * Returns the comment id as decimal text, e.g. 57 gives "57"; when changeQuickRedirect is set
     * and PatchProxy supports the call, PatchProxy's result is returned instead.
     */
    @Override
    public String analyseId() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4222)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4222);
        } else {
            return "" + mCommentId;
        }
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
