/*
 * Builds one TextView per label inside a TabStripView that fills the scroll view, and keeps a
 * single selected index. setTabs rebuilds the labels and reapplies the selection. setSelectedTab
 * recolours every label and passes the index to the strip with zero offset. Later, from a posted
 * runnable, it scrolls so the chosen tab is in view.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.utils.ScreenUtils;

import java.util.List;

/**
 * 横向可滚动的文字标签栏，不绑定 ViewPager：setTabs 设标签，点击标签选中它并回调 OnTabClickListener。
 * 指示条和分隔线由 TabStripView 按 stl_ 属性绘制。
 */
public class YBSmartTabLayout extends HorizontalScrollView {

    private final TabStripView tabStrip;
    private OnTabClickListener onTabClickListener;
    private int selectedPosition;

    public YBSmartTabLayout(Context context) {
        this(context, null);
    }

    public YBSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width when the tabs are
        // narrower.
        setFillViewport(true);
        // The strip gets the same attributes, so stl_ values set on this layout in XML reach it.
        tabStrip = new TabStripView(context, attrs);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setTabs(List<String> tabs) {
        tabStrip.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Each click listener captures its own final copy of the index.
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setText(tabs.get(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setPadding(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(10));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(position);
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(position);
                    }
                }
            });
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the previous index when the new list still has it, otherwise selects the first
        // tab. With an empty list there is no child, so no scroll is posted.
        setSelectedTab(selectedPosition < tabs.size() ? selectedPosition : 0);
    }

    public void setSelectedTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? Color.parseColor("#ff4965") : Color.parseColor("#333333"));
            }
        }
        tabStrip.onPageScrolled(position, 0f);
        final View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // The edges are read in a posted runnable rather than now, because tabs just added by
            // setTabs have no position until they are laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the selected tab in view, centred when the strip asks for it.
                    int x = TabUtils.getStartEdge(selected);
                    if (tabStrip.isIndicatorAlwaysInCenter()) {
                        // Subtracting half the free space centres the tab: a tab at 400 that is
                        // 100 wide, in a 360-wide view, scrolls to 400 - 130 = 270.
                        x -= (getWidth() - TabUtils.getViewWidth(selected)) / 2;
                    }
                    smoothScrollTo(x, 0);
                }
            });
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * 按位置给出指示条和分隔线的颜色。
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
