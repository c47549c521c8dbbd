/*
 * Page result for the detail request: Gson fills the single vaccine, and the page's items are that
 * vaccine's content entries.
 */
package com.obterel.yuerbao.tool.vaccine.model;

import com.obterel.yuerbao.tool.physical.model.PhysicalContent;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

//yuerbao.tool.vaccine.detail.get
public class VaccineDetailReqResult extends PageModel<PhysicalContent> {

    @SerializedName("vaccine")
    public Vaccine mVaccine;

    @Override
    public List<PhysicalContent> getList() {
        // With no vaccine in the reply, getList returns null rather than an empty list.
        if(mVaccine != null){
            return mVaccine.mContentList;
        }
        return null;
    }
}
