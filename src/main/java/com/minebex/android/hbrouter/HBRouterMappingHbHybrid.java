/*
 * Registers the route "bb/base/webview" to WebActivity, with an HBExtraTypes whose transfer is
 * null, then calls HBRouter.sort(); mapAction registers nothing.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;
import com.obterel.yuerbao.hybrid.WebActivity;

@Mapping(name = "default")
public final class HBRouterMappingHbHybrid {
    public static final void map() {
        HBExtraTypes extraTypes = new HBExtraTypes();
        extraTypes.setTransfer(null);
        HBRouter.map("bb/base/webview", WebActivity.class, extraTypes, false, "4.2.0", true, "", "");
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
