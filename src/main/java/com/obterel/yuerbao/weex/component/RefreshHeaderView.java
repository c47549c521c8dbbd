/*
 * Wraps the pull-to-refresh library's rotating loading layout as a Weex component.
 * MinebexRefreshComponent adds it as a child and drives it through getHostView with pullToRefresh,
 * releaseToRefresh, refreshing and reset. The layout is created for pull-from-start vertical mode,
 * and after layout it is forced to the same 120dp host height as its parent.
 */
package com.obterel.yuerbao.weex.component;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;
import com.valsaro.android.utils.AndroidUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class RefreshHeaderView extends WXComponent<RotateLoadingLayout> {
    public RefreshHeaderView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected RotateLoadingLayout initComponentHostView(Context context) {
        return new RotateLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL,null);
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        setHostLayoutParams(getHostView(), -1, AndroidUtils.dp2px(120), 0, 0, 0, 0);
    }
}
