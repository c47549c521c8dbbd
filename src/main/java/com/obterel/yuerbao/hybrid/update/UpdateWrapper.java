/*
 * Gson target for a JSON object whose update_info field holds the UpdateInfo.
 */
package com.obterel.yuerbao.hybrid.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateWrapper {

    @SerializedName("update_info")
    @Expose
    public UpdateInfo updateInfo;
}
