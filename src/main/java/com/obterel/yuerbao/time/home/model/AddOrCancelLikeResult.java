/*
 * Gson model for a like or unlike reply; mNeedPop starts as true, so a reply without that field
 * leaves it true.
 */
package com.obterel.yuerbao.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class AddOrCancelLikeResult extends BaseModel {

    @SerializedName("need_pop_change_member_info")
    public boolean mNeedPop = true;
    @SerializedName("need_pop_change_member_info_content")
    public String mHintText;
    @SerializedName("target")
    public String mTarget;
}
