/*
 * Gson-mapped response model holding two lists of Ad entries, read from the "home_one_ads" and
 * "home_two_ads" keys. Its getters replace a missing list with an empty one, so callers never
 * receive null.
 */
package com.obterel.yuerbao.main.mine.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.ad.Ad;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户广告返回数据
 */
public class UserAds extends BaseModel {
    /**
     * 文本广告
     */
    @SerializedName("home_one_ads")
    @Expose
    public List<Ad> mTextAds;
    /**
     * 图文广告
     */
    @SerializedName("home_two_ads")
    @Expose
    public List<Ad> mImgAds;

    public UserAds() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * When the key was absent from the response, an empty list is created and stored in the field.
     * Callers can iterate without a null check, and later calls return that same stored list
     * rather than a new one.
     */
    public List<Ad> getTextAds() {
        if (mTextAds == null) {
            mTextAds = new ArrayList<>(0);
        }
        return mTextAds;
    }

    public List<Ad> getImgAds() {
        if (mImgAds == null) {
            mImgAds = new ArrayList<>(0);
        }
        return mImgAds;
    }
}
