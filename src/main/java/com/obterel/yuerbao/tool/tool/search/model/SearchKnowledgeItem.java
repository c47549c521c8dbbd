/*
 * Gson model for one knowledge hit with wiki_id, subject and content; analytics identify it by
 * mWikiId under the name "id" and get no recommendation id.
 */
package com.obterel.yuerbao.tool.tool.search.model;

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
     * Gives mWikiId as decimal text, e.g. 12 gives "12", unless changeQuickRedirect is set and
     * PatchProxy supports the call, in which case PatchProxy answers.
     */
    @Override
    public String analyseId() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4223)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4223);
        } else {
            return mWikiId + "";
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
