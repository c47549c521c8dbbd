/*
 * Registers the route "yb/im/chat" to ChatActivity, with an HBExtraTypes whose transfer is null,
 * then calls HBRouter.sort(); mapAction registers nothing.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;
import com.obterel.yuerbao.im.activity.ChatActivity;

@Mapping(name = "default")
public final class HBRouterMappingIM {
    public static final void map() {
        HBExtraTypes extraTypes = new HBExtraTypes();
        extraTypes.setTransfer(null);
        HBRouter.map("yb/im/chat", ChatActivity.class, extraTypes, false, "4.2.0", false, "", "");
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
