/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): the header/footer shown
   while pulling; a label that follows the pull state and a spinner while refreshing. */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class LoadingLayout extends FrameLayout {
    private final TextView label;
    private final ProgressBar spinner;
    private final PullToRefreshBase.Mode mode;
    private final PullToRefreshBase.Orientation orientation;
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence releaseLabel = "松开刷新";
    private CharSequence refreshingLabel = "正在刷新…";

    /**
     * attrs is ignored here, while the library's LoadingLayout reads the header background and
     * text colours from it and inflates an icon, label and sub-label from resources; these labels
     * are fixed Chinese text, not string resources.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullLabel = "上拉加载";
            releaseLabel = "松开加载";
            refreshingLabel = "正在加载…";
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);
        inner.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setVisibility(View.GONE);
        label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        label.setText(pullLabel);
        inner.addView(spinner);
        inner.addView(label);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The size along the pull direction. */
    public int getContentSize() {
        return orientation == PullToRefreshBase.Orientation.HORIZONTAL ? getWidth() : getHeight();
    }

    public void pullToRefresh() {
        label.setText(pullLabel);
    }

    public void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    public void refreshing() {
        label.setText(refreshingLabel);
        spinner.setVisibility(View.VISIBLE);
    }

    public void reset() {
        label.setText(pullLabel);
        spinner.setVisibility(View.GONE);
    }

    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }
}
