/*
 * Extends the stock Weex refresh component with a native pull-to-refresh header. The constructor
 * adds a RefreshHeaderView child, and the drag, refresh and display callbacks switch that header's
 * host layout between its pull, release and refreshing looks. The state field remembers the last
 * look shown, so each change is pushed to the header only once. getDomObject gives Weex a proxy
 * whose layout height is fixed by RefreshProxyHandler.
 */
package com.obterel.yuerbao.weex.component;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.utils.AndroidUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXRefresh;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Proxy;

public class MinebexRefreshComponent extends WXRefresh {
    /**
     * Cached proxy built on the first getDomObject call.
     */
    private ImmutableDomObject domObject;
    private RefreshHeaderView refreshHeaderView;
    /**
     * Last header look applied. It starts at 0 (STATE_PULL) as the int default and is checked
     * before each switch, so repeated drag callbacks don't call the header again.
     */
    private int state;

    private static final int STATE_PULL = 0;
    private static final int STATUE_RELEASE = 1;
    private static final int STATUE_REFRESH = 2;

    public MinebexRefreshComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        refreshHeaderView = new RefreshHeaderView(instance, dom, this);
        addChild(refreshHeaderView);
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        // Overrides the laid-out size with -1 as width and a fixed 120dp height, the same values
        // the header child uses.
        setHostLayoutParams(getHostView(), -1, AndroidUtils.dp2px(120), 0, 0, 0, 0);
    }

    @Override
    public ImmutableDomObject getDomObject() {
        // The proxy is built once and forwards every call to the real dom object except
        // getLayoutHeight. The cast only works if ImmutableDomObject is among the interfaces
        // WXDomObject implements.
        if (domObject == null) {
            domObject = (ImmutableDomObject) Proxy.newProxyInstance(WXDomObject.class.getClassLoader(), WXDomObject.class.getInterfaces(), new RefreshProxyHandler(super.getDomObject()));
        }
        return domObject;
    }

    @Override
    public void onPullingDown(float dy, int totalDragDistance, float percent) {
        super.onPullingDown(dy, totalDragDistance, percent);
        Log.d("test", dy + " " + totalDragDistance + " " + percent);
        // The release look is chosen when totalDragDistance is greater than percent, for example
        // 300 against 0.4. Otherwise the pull look is shown.
        if (totalDragDistance > percent) {
            if (state != STATUE_RELEASE) {
                refreshHeaderView.getHostView().releaseToRefresh();
                state = STATUE_RELEASE;
            }
        } else {
            if (state != STATE_PULL) {
                refreshHeaderView.getHostView().pullToRefresh();
                state = STATE_PULL;
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refreshing state is set every time. Because it differs from both drag states, the
        // next drag callback switches the header again.
        state = STATUE_REFRESH;
        refreshHeaderView.getHostView().refreshing();
    }

    @Override
    public void setDisplay(String str) {
        super.setDisplay(str);
        // Only the exact value "hide" resets the header and state, so the next drag starts from
        // the pull look.
        if (!TextUtils.isEmpty(str) && str.equals("hide")) {
            refreshHeaderView.getHostView().reset();
            state = STATE_PULL;
        }
    }
}
