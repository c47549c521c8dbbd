/*
 * ApiError response adding a single int read from opinion_type, which defaults to 0 when the key
 * is absent.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class UpdateKnowledgeOpinionResult extends ApiError {
    @SerializedName(value = "opinion_type")
    public int mSupportType;
}
