/*
 * Base activity that adds edge swipe-to-go-back through SwipeBackHelper, which needs a call in
 * each of onCreate, onPostCreate and onDestroy. In onCreate the swipe is enabled from the left
 * 7.5% of the screen width, at half sensitivity, and closes the page once it is dragged 80% of the
 * way, with the page below not moving along.
 */
package com.valsaro.android.base.activity;

import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * 支持滑动返回的Activity基类
 */
public class SwipeBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.075f)
                .setSwipeSensitivity(0.5f)
                .setClosePercent(0.8f)
                .setSwipeRelateEnable(false)
                .setSwipeRelateOffset(300);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    /**
     * 设置是否允许滑动返回
     */
    public void setSwipeBackEnable(boolean enable) {
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }
}
