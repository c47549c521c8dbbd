/*
 * Gson model of the ad slots in a user's ads reply; it extends ApiError, so it also carries those
 * fields. Each list getter replaces a missing list with an empty one and keeps it, so callers
 * never get null from the getters.
 */
package com.obterel.yuerbao.ads.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class UserAds extends ApiError {
    @SerializedName("home_one_ads")
    @Expose
    public List<Object> mTextAds;

    @SerializedName("home_two_ads")
    @Expose
    public List<Object> mImgAds;

    @SerializedName("yuerbao_tab_top1")
    @Expose
    public List<AdItem> mForumTopAds;

    @SerializedName("new_welfare_ads")
    public NewWelfareAds mNewWelfareAds;

    public List<Object> getTextAds() {
        if (mTextAds == null) {
            mTextAds = new ArrayList<>(0);
        }
        return mTextAds;
    }

    public List<Object> getImgAds() {
        if (mImgAds == null) {
            mImgAds = new ArrayList<>(0);
        }

        return mImgAds;
    }

    public List<AdItem> getForumTopAds(){
        if (mForumTopAds == null) {
            mForumTopAds = new ArrayList<>(0);
        }

        return mForumTopAds;
    }

}
