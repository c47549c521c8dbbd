/*
 * ApiError response that adds only the comment id string from comment_id, which stays null when
 * the key is absent.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ToolAddKnowledgeCommentResult extends ApiError {
    @SerializedName("comment_id")
    public String mCommentId;
}
