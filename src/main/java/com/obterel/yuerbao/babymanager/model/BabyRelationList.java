package com.obterel.yuerbao.babymanager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * The relations a user can have to a baby (yuerbao.time.baby.relation.list).
 */
public class BabyRelationList extends ApiError {

    @SerializedName("relations")
    public List<BabyRelation> relations;
}
