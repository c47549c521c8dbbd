/*
 * Gson model for one knowledge search hit, holding a wiki entry's id, subject and content, and
 * giving the analytics base class that id under the key name "id".
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchKnowledgeItem extends BaseAnalyseModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("wiki_id")
    public int mWikiId;
    @SerializedName("subject")
    public String mSubject;
    @SerializedName("content")
    public String mContent;

    /**
     * Builds the id by string concatenation, so a wiki id of 12 yields "12"; an installed patch
     * for this method takes precedence over the body.
     */
    @Override
    public String analyseId() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7910, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7910, new Class[0], String.class);
        }
        return "" + mWikiId;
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
