/*
 * Gson-mapped response holding one main comment plus its child comments; only the children form
 * the paged list, while emptiness checks both fields.
 */
package com.obterel.yuerbao.tool.tool.exp.model;

import com.obterel.yuerbao.tool.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.ListModel;
import com.valsaro.android.frame.model.PageModel;
import com.valsaro.android.utils.CollectionUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

public class ToolExpDetailResult extends PageModel<ToolKnowledgeCommentBean> implements ListModel {

    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("comment")
    public ToolKnowledgeCommentBean mMainComment;

    @SerializedName("child_comments")
    public List<ToolKnowledgeCommentBean> mChildCommentList;

    @Override
    public List<ToolKnowledgeCommentBean> getList() {
        return mChildCommentList;
    }

    @Override
    public boolean isEmpty() {
        // When a redirect is installed and supports key 3737, its Boolean replaces the result
        // computed below.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3737)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect,
                    false, 3737)).booleanValue();
        }
        // Empty only when both parts are absent, so a main comment with zero children is not
        // empty, nor is a null main comment with one child.
        return mMainComment == null && CollectionUtils.isEmpty(mChildCommentList);
    }
}
