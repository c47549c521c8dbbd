/*
 * Carries the forum permission strings returned by PermissionRequest. FORUM_PERMISSION matches the
 * not_receive_forum_push key used in PushSettings.
 */
package com.obterel.yuerbao.main.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 向个人后台请求用户权 - 用户权限
 */

public class UserPermission extends ApiError
{
    public static final String FORUM_PERMISSION = "not_receive_forum_push";

    @SerializedName("forum_permission")
    public List<String> mForumPermissions;
}
