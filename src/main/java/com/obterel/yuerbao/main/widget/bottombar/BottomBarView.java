/*
 * Builds a horizontal row of equal-width tabs from a caller-filled list of TabItem, with one
 * BottomTabHolder per tab, and tracks which tab is selected. The caller fills tabs and calls
 * rebuildTabs, which inflates the holders and selects position 0. Later, refreshTabs rebinds
 * changed data, and the badge and dot methods update single tabs. Taps arrive in onClick through
 * each tab view's index tag: a tap on the current tab fires onTabReselected, any other tab goes
 * through setCheckPos, which fires onTabSelected.
 */
package com.obterel.yuerbao.main.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obterel.yuerbao.main.R;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomBarView extends LinearLayout implements View.OnClickListener {
    /**
     * Filled by the caller before rebuildTabs. Indexes here must match tabHolders.
     */
    public List<TabItem> tabs = new ArrayList<>();

    /**
     * Defaults to 0, so setOnTabClickListener skips the first child unless another position is
     * set.
     */
    private int disabledTabPosition;
    /**
     * -1 means no tab is selected yet.
     */
    private int currentTab = -1;
    private OnTabClickListener tabClickListener;
    private List<BottomTabHolder> tabHolders = new ArrayList<>();

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Only tabs with non-empty lottieFiles get an index tag and a click handler. The final
     * setCheckPos(0) calls the listener directly, so a listener and at least one tab must exist
     * before this runs.
     */
    public void rebuildTabs() {
        tabHolders.clear();
        currentTab = -1;
        removeAllViews();

        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            BottomTabHolder holder = new BottomTabHolder();
            holder.inflate(getContext(), tab, this);
            if (!CollectionUtils.isEmpty(tab.lottieFiles)) {
                holder.rootView.setTag(i);
                holder.rootView.setOnClickListener(this);
            }
            tabHolders.add(holder);
        }

        //默认选中第一个tab
        setCheckPos(0);
    }

    //按当前tab数据刷新各tab
    public void refreshTabs() {
        // Assumes tabs has no more entries than the holders made by the last rebuildTabs.
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            BottomTabHolder holder = tabHolders.get(i);
            holder.bindItem(tab);
        }
    }

    public int getCurrentTabPosition() {
        return currentTab;
    }

    public void setDisableTabPostition(int disableTabPostition) {
        this.disabledTabPosition = disableTabPostition;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
        // Only affects children that exist now, so rebuildTabs re-attaches handlers for animated
        // tabs on its own.
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            RelativeLayout rl = (RelativeLayout) getChildAt(i);
            if (i != disabledTabPosition) //跳过被禁用的tab
                rl.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the tab index set in rebuildTabs.
        int p = (int) v.getTag();

        // Taps do nothing until a listener is set.
        if (tabClickListener != null) {
            if (currentTab == p) {
                tabClickListener.onTabReselected(currentTab);
            } else {
                setCheckPos(p);
            }
        }
    }

    /**
     * Calling with the current position does nothing. Otherwise the old tab is deselected, the new
     * one selected, and the listener told, in that order.
     */
    public void setCheckPos(int p) {
        if (currentTab != p) {
            if (currentTab >= 0) {
                tabHolders.get(currentTab).setSelectedState(false);
            }
            tabHolders.get(p).setSelectedState(true);
            currentTab = p;
            tabClickListener.onTabSelected(currentTab);
        }
    }

    public void setBadgeCount(int pos, int count) {
        BottomTabHolder tabHolder = tabHolders.get(pos);
        // Zero or negative hides the badge. Example: 5 shows "5", and 150 is over 99, so it shows
        // the main_max_badge_count string instead.
        if (count <= 0) {
            tabHolder.badgeView.setVisibility(GONE);
        } else {
            if (count > 99) {
                tabHolder.badgeView.setText(R.string.main_max_badge_count);
            } else {
                String text = String.format("%d", count);
                tabHolder.badgeView.setText(text);
            }
            tabHolder.badgeView.setVisibility(VISIBLE);
        }
    }

    public void showDot(int pos) {
        // Negative positions are ignored. Positions are not checked against the number of tabs.
        if (pos >= 0) {
            tabHolders.get(pos).dotView.setVisibility(VISIBLE);
        }
    }

    public void hideDot(int pos) {
        if (pos >= 0) {
            tabHolders.get(pos).dotView.setVisibility(GONE);
        }
    }

    public interface OnTabClickListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }
}
