/*
 * Gson result of the detail request, paged through PageModel. getList hands the child comments to
 * the paging base, while the main comment and the recommendations are kept in their own fields,
 * outside the paged list.
 */
package com.obterel.yuerbao.tool.exp.model;

import com.google.gson.annotations.SerializedName;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.valsaro.android.loader.PageModel;

import java.util.List;

/**
 * 经验详情：主评论、子评论和推荐经验
 */
public class ToolExpDetailResult extends PageModel<ToolKnowledgeCommentBean> {

    @SerializedName("comment")
    public ToolKnowledgeCommentBean mMainComment;

    @SerializedName("child_comments")
    public List<ToolKnowledgeCommentBean> mChildCommentList;

    @SerializedName("recommend_list")
    public List<ExpRecommendItem> mRecommendList;

    @Override
    public List<ToolKnowledgeCommentBean> getList() {
        // May be null when the response omits "child_comments"; Gson leaves absent fields unset.
        return mChildCommentList;
    }
}
