/*
 * Builds a forum favorite delete request whose reply is parsed into BaseModel. The constructor
 * fixes the API method and request type, and two chained setters add the biz_ids and biz_type
 * parameters. Each setter first asks PatchProxy whether a Robust patch takes the call and, if so,
 * returns the patch's result instead of adding its parameter.
 */
package com.valsaro.minebex.forum.favorites.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 社区-删除收藏
 */

public class ForumFavorDelRequest extends BaseApiRequest<BaseModel> {

    public static ChangeQuickRedirect changeQuickRedirect;

    public ForumFavorDelRequest() {
        setApiMethod("yuerbao.forum.favorite.delete");
        // One below Integer.MAX_VALUE, so this type differs from requests that pass
        // Integer.MAX_VALUE.
        setRequestType(Integer.MAX_VALUE - 1);
    }

    public ForumFavorDelRequest setBizIds(String bizIds) {
        // Robust 热修复补丁分发
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{bizIds}, this, changeQuickRedirect, false, 7186)) {
            return (ForumFavorDelRequest) PatchProxy.accessDispatch(new Object[]{bizIds}, this,
                    changeQuickRedirect, false, 7186);
        }
        // When changeQuickRedirect is null the check short-circuits, so the parameter is added
        // directly.
        addParam("biz_ids", bizIds);
        return this;
    }

    public ForumFavorDelRequest setBizType(int bizType) {
        // bizType is boxed into an Integer because PatchProxy takes its arguments as an Object
        // array.
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{new Integer(bizType)}, this, changeQuickRedirect, false, 7187)) {
            return (ForumFavorDelRequest) PatchProxy.accessDispatch(new Object[]{new Integer(bizType)}, this,
                    changeQuickRedirect, false, 7187);
        }
        addParam("biz_type", bizType);
        return this;
    }
}
