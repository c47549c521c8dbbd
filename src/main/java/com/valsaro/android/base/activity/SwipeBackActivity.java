package com.valsaro.android.base.activity;

import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * 支持滑动返回的Activity基类
 */
public class SwipeBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper setup runs after the base creation, including its status bar step.
        super.onCreate(savedInstanceState);

        SwipeBackHelper.b(this);
        SwipeBackHelper.a(this).b(true)
                .a(0.075f)
                .b(0.5f)
                .c(0.8f)
                .a(false)
                .a(300);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Paired with the helper setup in onCreate, this runs once the base post-create has
        // finished.
        SwipeBackHelper.c(this);
    }

    /**
     * 设置是否允许滑动返回
     */
    public void setSwipeBackEnable(boolean enable) {
        SwipeBackHelper.a(this).b(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released only after the base cleanup has run.
        SwipeBackHelper.d(this);
    }
}
