/*
 * Declares the API call that fetches the moment visibility permission list, parsed into a
 * MomentVisiblePermissionList, and sends no parameters.
 */
package com.obterel.yuerbao.time.post.request;

import com.obterel.yuerbao.time.edit.model.MomentVisiblePermissionList;
import com.valsaro.android.net.BaseApiRequest;

public class VisiblePermissionListRequest extends BaseApiRequest<MomentVisiblePermissionList> {

    public VisiblePermissionListRequest(){
        setRequestType(Integer.MAX_VALUE);
        setMethod("yuerbao.time.visible.permission.list");
    }
}
