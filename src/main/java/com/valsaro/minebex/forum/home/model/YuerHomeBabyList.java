/*
 * Response with the baby list under the babys key and a search_content string, plus ApiError's
 * fields.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;

public class YuerHomeBabyList extends ApiError {

    @SerializedName("babys")
    public ArrayList<YuerBabyInfo> mBabyList;

    @SerializedName("search_content")
    public String mSearchContent;

}
