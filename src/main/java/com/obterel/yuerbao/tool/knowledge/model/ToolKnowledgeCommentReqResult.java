/*
 * Paged comment response whose getList hands the parsed comments array to callers using the
 * PageModel contract. A missing comments key makes it return null.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ToolKnowledgeCommentReqResult extends PageModel<ToolKnowledgeCommentBean> {

    @SerializedName("comments")
    public List<ToolKnowledgeCommentBean> mComments;

    @Override
    public List<ToolKnowledgeCommentBean> getList() {
        return mComments;
    }

}
