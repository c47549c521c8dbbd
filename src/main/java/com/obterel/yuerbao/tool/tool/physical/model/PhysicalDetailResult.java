/*
 * Wraps the detail response, whose "physical_examination" object holds one checkup; the page list
 * is that checkup's content blocks.
 */
package com.obterel.yuerbao.tool.tool.physical.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class PhysicalDetailResult extends PageModel<PhysicalContent> {
    @Override
    public List<PhysicalContent> getList() {
        // Returns null when the response has no checkup object, so it does not throw.
        return mToolPhysicalDetail != null ? mToolPhysicalDetail.mContent : null;
    }

    @SerializedName("physical_examination")
    public PhysicalDetail mToolPhysicalDetail;

}
