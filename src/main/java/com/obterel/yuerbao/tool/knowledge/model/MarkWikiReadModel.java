/*
 * Response extending ApiError that carries only a poster-share payload, read from the share_info
 * JSON key.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class MarkWikiReadModel extends ApiError {
    @SerializedName("share_info")
    public PosterShareModel mPosterShareModel;
}
