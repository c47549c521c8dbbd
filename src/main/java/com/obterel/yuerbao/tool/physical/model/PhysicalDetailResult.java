/*
 * Page response for a single examination, with its content entries nested under
 * `physical_examination`.
 */
package com.obterel.yuerbao.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class PhysicalDetailResult extends PageModel<PhysicalContent> {
    @SerializedName("physical_examination")
    public PhysicalDetail mToolPhysicalDetail;

    @Override
    public List<PhysicalContent> getList() {
        return mToolPhysicalDetail != null ? mToolPhysicalDetail.mContent : null;
    }
}
