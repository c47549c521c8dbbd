/*
 * Gson-mapped list of visibility choices, each giving a numeric permission code with a display
 * name and description, plus constants for three codes.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;

import java.util.ArrayList;

public class MomentVisiblePermissionList extends BaseModel{

    public final static int RELATIVE_VISIBLE = 0; // 指定我的亲友圈可见
    public final static int PUBLIC_VISIBLE = 1; // 我的亲友圈可见
    public final static int PRIVATE_VISIBLE = 2; // 仅我自己可见

    @SerializedName("visible_permissions")
    @Expose
    public ArrayList<VisiblePermission> mVisiblePermissionList;

    public static class VisiblePermission {

        @SerializedName("permission")
        @Expose
        public int permission;

        @SerializedName("permission_desc")
        @Expose
        public String permissionDesc;

        @SerializedName("permission_name")
        @Expose
        public String permissionName;
    }
}
