/*
 * Gson-mapped result holding the comment_id returned by a like request.
 */
package com.obterel.yuerbao.tool.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ToolKnowledgeLikeResult extends BaseModel {

    @SerializedName("comment_id")
    public String mCommentId;

}
