/*
 * Gson-mapped page of knowledge comments whose list is the comments array. getList returns that
 * field directly, so it is null when the response has no such array.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

public class ToolKnowledgeCommentReqResult extends PageModel<ToolKnowledgeCommentBean> {

    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("comments")
    public List<ToolKnowledgeCommentBean> mComments;

    @Override
    public List<ToolKnowledgeCommentBean> getList() {
        return mComments;
    }
}
