/*
 * API response listing the visibility options a moment can have, each with a numeric code, a name
 * and a description.
 */
package com.obterel.yuerbao.time.edit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;

public class MomentVisiblePermissionList extends ApiError {

    public static final int RELATIVE_VISIBLE = 0; //相关人可见
    public static final int PUBLIC_VISIBLE = 1; //公开
    public static final int PRIVATE_VISIBLE = 2; //私密

    /**
     * Parsed from "visible_permissions"; Gson leaves it null when the key is absent.
     */
    @Expose
    @SerializedName("visible_permissions")
    public ArrayList<VisiblePermission> mVisiblePermissionList;

    /**
     * Static nested class, so Gson can create entries without an outer instance.
     */
    public static class VisiblePermission {
        @Expose
        @SerializedName("permission")
        public int permission;
        @Expose
        @SerializedName("permission_name")
        public String permissionName;
        @Expose
        @SerializedName("permission_desc")
        public String permissionDesc;
    }
}
