/*
 * Gson fills the list from the "babys" key and the current baby's id from "current_bid"; a missing
 * key leaves null or 0.
 */
package com.obterel.yuerbao.babymanager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * The user's babies (yuerbao.time.baby.list).
 */
public class BabyList extends ApiError {

    @SerializedName("babys")
    public List<Baby> mBabyInfos;

    @SerializedName("current_bid")
    public long currentBid;
}
