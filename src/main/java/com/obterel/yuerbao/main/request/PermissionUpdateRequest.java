/*
 * Builds the permission update call. The constructor sets the method, api_v 2, and the type and
 * status params that every update sends. The optional setters add more params and return this, so
 * they can be chained. They must be called on the same instance before it is sent, since each one
 * only adds a parameter.
 */
package com.obterel.yuerbao.main.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * 向个人后台请求用户权 - 更新用户权限
 */

public class PermissionUpdateRequest extends BaseApiRequest<ApiError>
{
    public PermissionUpdateRequest(String type, int status) {
        setMethod("yuerbao.user.permission.update");
        setRequestType(2147483646);
        addQueryParam("api_v", 2);

        addParam("type", type);
        addParam("fan_uid", status);
    }

    public PermissionUpdateRequest setBid(long bid) {
        addParam("bid", bid);
        return this;
    }
    /**
     * 设置社区权限列表
     */
    public PermissionUpdateRequest setForumPermissionList(String list) {
        addParam("forum_permission_list", list);
        return this;
    }

    /**
     * 设置定时权限列表
     */
    public PermissionUpdateRequest setTimePermissionList(String timePermissionList) {
        addParam("time_permission_list", timePermissionList);
        return this;
    }
}
