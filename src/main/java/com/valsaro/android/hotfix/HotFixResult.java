/*
 * Gson model for a hotfix response, carrying the patch version number and the patch URL.
 */
package com.valsaro.android.hotfix;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

class HotFixResult extends BaseModel {
    @SerializedName("hotfix_version")
    public int mHotFixVersion;
    @SerializedName("hotfix_url")
    public String mPatchUrl;
}
