/*
 * Gson model for one post hit: id, type, author as a User, subject, content, and comment count and
 * time as text; analytics identify it by the post id under the name "id" with no recommendation
 * id.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchPostItem extends BaseAnalyseModel {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("type")
    public int mType;
    @SerializedName("user")
    public User mUser;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("content")
    public String mContent;
    @SerializedName("comment_count")
    public String mCommentCount;
    @SerializedName("create_at")
    public String mCreateAt;

    /**
     * Returns mPostId as decimal text, e.g. 8 gives "8", unless changeQuickRedirect is set and
     * PatchProxy supports the call, in which case PatchProxy's value is returned.
     */
    @Override
    public String analyseId() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4224)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4224);
        } else {
            return "" + mPostId;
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
