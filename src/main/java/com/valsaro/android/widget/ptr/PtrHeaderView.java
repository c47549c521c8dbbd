/*
 * A pull-to-refresh header for PtrFrameLayout that shows one centred line of text and swaps that
 * text on each PtrUIHandler callback. It shows the constructor's text on reset and prepare, and
 * other texts when refreshing begins and completes. While the user is dragging, it switches
 * prompts as the pull crosses the refresh offset.
 */
package com.valsaro.android.widget.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The pull-to-refresh header of PtrDefaultFrameLayout: a line of text that follows the pull.
 */
public class PtrHeaderView extends FrameLayout implements PtrUIHandler {
    private final TextView textView;

    public PtrHeaderView(Context context) {
        super(context);
        // 16dp of top and bottom padding, converted to pixels for this screen's density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, pad, 0, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        textView.setText("正在刷新…");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        textView.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Reacts only while a finger is down in the prepare state, so the text stays as it is
        // while the header springs back or refreshes.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Once the pull reaches the offset that triggers a refresh the prompt changes, and it
            // changes back if the user drags up again before letting go.
            textView.setText(indicator.getCurrentPosY() >= indicator.getOffsetToRefresh() ? "松开刷新" : "下拉刷新");
        }
    }
}
