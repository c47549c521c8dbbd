/*
 * Registers three base paths with HBRouter, two of which point at the same weex class with one
 * shared HBExtraTypes, then calls HBRouter.sort. mapAction is empty.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

@Mapping(name = "default") public final class HBRouterMappingYbBase {

	public static final void map() {
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/base/webview", com.obterel.yuerbao.hybrid.WebActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/base/webview1", com.obterel.yuerbao.hybrid.WebActivity2.class, transferTypes, false, "4.2.0", true, "", "");
	    }
	    {
	        HBExtraTypes transferTypes = new HBExtraTypes();
	        transferTypes.setTransfer(null);
		HBRouter.map("bb/base/weex", com.obterel.yuerbao.weex.WXDevActivity.class, transferTypes, false, "4.2.0", true, "", "");
		// "weex" is a single-segment path with no slashes, registered as an alias of bb/base/weex
		// with the same arguments.
		HBRouter.map("weex", com.obterel.yuerbao.weex.WXDevActivity.class, transferTypes, false, "4.2.0", true, "", "");
	    }
    HBRouter.sort();
	}

	public static final void mapAction() {
	}

}
