/*
 * Holds the checkup list response and hands the "physical_examinations" array to the paging base
 * as its list of entries.
 */
package com.obterel.yuerbao.tool.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

/**
 * 体检列表
 */
public class PhysicalListResult extends PageModel<PhysicalDetail> {

    @SerializedName("physical_examinations")
    public List<PhysicalDetail> mPhysicals;

    @Override
    public List<PhysicalDetail> getList() {
        return mPhysicals;
    }
}
