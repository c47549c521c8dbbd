/*
 * Fetches the user's permissions and parses the reply as a UserPermission holding the forum
 * permission list.
 */
package com.obterel.yuerbao.main.request;

import com.obterel.yuerbao.main.model.UserPermission;
import com.valsaro.android.net.BaseApiRequest;

public class PermissionRequest extends BaseApiRequest<UserPermission>
{
    public PermissionRequest() {
        setMethod("yuerbao.user.permission.get");
        setRequestType(Integer.MAX_VALUE);
    }

}
