package com.obterel.yuerbao.babymanager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * The answer to a change of a baby: its id and the baby as stored.
 */
public class BabyResult extends ApiError {

    @SerializedName("bid")
    public long bid;

    @SerializedName("baby")
    public Baby baby;

    @SerializedName("is_first_add")
    public boolean is_first_add;

    @SerializedName("relation_sync_content")
    public String babyRelationSyncContent;
}
