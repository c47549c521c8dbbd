/*
 * Builds the home tab content request parsed into ForumHomeReqResult. The constructor sets the
 * method, the request type and api_v 2, then adds the tab through setTab, so a patched setTab also
 * governs construction.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 频道切换
 */

public class ForumHomeTopicChildTabContentRequest extends BaseApiRequest<ForumHomeReqResult> {

    public static ChangeQuickRedirect changeQuickRedirect;

    public ForumHomeTopicChildTabContentRequest(String tab) {
        setApiMethod("yuerbao.forum.hometab.get");
        setRequestType(Integer.MAX_VALUE);
        addParam("api_v", 2);
        setTab(tab);
    }

    /**
     * @param tab 频道tab
     */
    public ForumHomeTopicChildTabContentRequest setTab(String tab) {
        // Robust 热修复补丁分发
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{tab}, this, changeQuickRedirect, false, 7688)) {
            // When a patch claims the call, its return value is used and the tab parameter is not
            // added here.
            return (ForumHomeTopicChildTabContentRequest) PatchProxy.accessDispatch(new Object[]{tab}, this,
                    changeQuickRedirect, false, 7688);
        }
        addParam("tab", tab);
        return this;
    }
}
