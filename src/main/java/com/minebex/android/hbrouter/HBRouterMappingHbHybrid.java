package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.android.hbhybrid2.BaseWebActivity;

@Mapping(name = "default")
public final class HBRouterMappingHbHybrid {
    public static final void map() {
        HBExtraTypes extraTypes = new HBExtraTypes();
        extraTypes.setTransfer(null);
        // Same setup as HBRouterMappingIM except the sixth argument, which is true here. sort() is
        // called after the route is added.
        HBRouter.map("bb/base/webview", BaseWebActivity.class, extraTypes, false, "4.2.0", true, "", "");
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
