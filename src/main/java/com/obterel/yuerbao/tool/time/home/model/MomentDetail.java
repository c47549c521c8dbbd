/*
 * Response model holding one feed item, which Gson fills from the feed_item key.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class MomentDetail extends BaseModel {

    @SerializedName("feed_item")
    public MomentFeedItem mRecordItem;
}
