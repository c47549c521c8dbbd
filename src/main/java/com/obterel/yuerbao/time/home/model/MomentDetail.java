/*
 * Gson-mapped detail response: the ApiError fields plus like content text and one feed item.
 */
package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 动态详情model
 */
public class MomentDetail extends ApiError {

    @SerializedName("like_content")
    public String mLikeContent;
    @SerializedName("feed_item")
    public MomentFeedItem mRecordItem;
}
