/*
 * Response for one vaccine's details, whose list items are that vaccine's content entries.
 */
package com.obterel.yuerbao.tool.tool.vaccine.model;

import com.obterel.yuerbao.tool.tool.physical.model.PhysicalContent;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class VaccineDetailReqResult extends PageModel<PhysicalContent> {

	@SerializedName("vaccine")
	public Vaccine mVaccine;

	@Override
	public List<PhysicalContent> getList() {
		// A missing vaccine returns null instead of throwing a NullPointerException.
		return mVaccine != null ? mVaccine.mContentList : null;
	}

}
