/*
 * Wraps the detail response, whose antenatal_care object carries the intro list that the paging
 * base class reads through getList.
 */
package com.obterel.yuerbao.tool.antenatal.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class AntenatalDetailResult extends PageModel<AntenatalDetail.IntroItem> {

    @SerializedName("antenatal_care")
    public AntenatalDetail mAntenatalDetail;

    @Override
    public List<AntenatalDetail.IntroItem> getList() {
        // Returns null instead of failing when the antenatal_care object is missing.
        return mAntenatalDetail == null ? null : mAntenatalDetail.intro;
    }
}
