/*
 * Gson model for one selectable reason, pairing a reason id with its display text. isCustom is
 * true only when the id equals TYPE_CUSTOM (255).
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;

public class OperateReason extends BaseModel {

	@SerializedName("reason_id")
	public int id;

	@SerializedName("text")
	public String text;

	public static final int TYPE_CUSTOM = 255;

	public OperateReason() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public boolean isCustom() {
		return id == TYPE_CUSTOM;
	}
}
