/*
 * Gson wrapper that reads a response's reasons array into OperateReason entries; it adds no
 * behavior of its own.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

import java.util.List;

public class OperateReasonList extends BaseModel {

	@SerializedName("reasons")
	public List<OperateReason> mReasonList;

	public OperateReasonList() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
}
