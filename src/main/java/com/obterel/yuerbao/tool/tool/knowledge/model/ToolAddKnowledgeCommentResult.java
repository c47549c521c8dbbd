/*
 * Gson-mapped result holding the comment_id returned after a comment is added.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ToolAddKnowledgeCommentResult extends BaseModel {

    @SerializedName("comment_id")
    public String mCommentId;

}
