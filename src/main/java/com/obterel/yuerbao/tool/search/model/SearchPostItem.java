/*
 * Gson model for one post search hit with subject, content, comment count, creation time, a
 * numeric type and the author; the post id is what it reports to analytics.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchPostItem extends BaseAnalyseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("comment_count")
    public String mCommentCount;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("create_at")
    public String mCreateAt;
    @SerializedName("content")
    public String mContent;
    @SerializedName("post_id")
    public int mPostId;
    @SerializedName("type")
    public int mType;
    @SerializedName("user")
    public User mUser;

    /**
     * Turns the post id into its decimal string, e.g. 807 gives "807"; if a patch is installed for
     * this method, PatchProxy returns the patch's result instead.
     */
    @Override
    public String analyseId() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7911, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7911, new Class[0], String.class);
        }
        return "" + mPostId;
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
