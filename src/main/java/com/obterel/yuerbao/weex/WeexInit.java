/*
 * Starts the Weex engine for the application. It builds an InitConfig that carries the custom
 * image adapter, initializes the SDK with it, and then registers the refresh components and the
 * hybrid bridge module under the tag names Weex pages use. A registration failure is only printed,
 * so app startup carries on.
 */
package com.obterel.yuerbao.weex;

import android.app.Application;

import com.obterel.yuerbao.weex.component.MinebexRefreshComponent;
import com.obterel.yuerbao.weex.module.HBHybrid;
import com.obterel.yuerbao.weex.utils.ImageAdapter;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXRefresh;

public class WeexInit {
    public static void init(Application application) {
        InitConfig config = new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build();
        WXSDKEngine.initialize(application, config);
        try {
            // "refresh" maps to the custom component with the native header, while "wx-refresh"
            // keeps the stock Weex refresh component reachable under a second tag.
            WXSDKEngine.registerComponent("refresh", MinebexRefreshComponent.class);
            WXSDKEngine.registerComponent("wx-refresh", WXRefresh.class);

            WXSDKEngine.registerModule("hybrid", HBHybrid.class);

        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
