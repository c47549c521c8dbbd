/*
 * Page response for the examination list, read from the JSON array `physical_examinations`.
 */
package com.obterel.yuerbao.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class PhysicalListResult extends PageModel<PhysicalDetail> {
    @SerializedName("physical_examinations")
    public List<PhysicalDetail> mPhysicals;

    @Override
    public List<PhysicalDetail> getList() {
        return mPhysicals;
    }
}
