/*
 * Gson-mapped result shared by moment actions: share text, target link, short and long share
 * titles and two day strings, each filled from the JSON key named in its SerializedName
 * annotation.
 */
package com.obterel.yuerbao.tool.time.post.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

public class ActionMomentResult extends BaseModel {

    @Expose
    @SerializedName("share_content")
    public String mShareContent;

    @Expose
    @SerializedName("share_target_url")
    public String mShareUrl;

    @Expose
    @SerializedName("share_title")
    public String mShareTitle;

    @Expose
    @SerializedName("share_title_detail")
    public String mShareLongTitle;

    @Expose
    @SerializedName("special_day")
    public String mSpecialDay;

    @Expose
    @SerializedName("baby_day")
    public String mBabyDay;
}
