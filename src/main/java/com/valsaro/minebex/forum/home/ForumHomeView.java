package com.valsaro.minebex.forum.home;

import android.support.v7.widget.RecyclerView;

/**
 * Contract for a tab page of the forum home: its list, a refresh when the home is pulled to
 * refresh (onHomeRefresh), and a load when the tab is selected and still empty (onTabShown).
 */
public interface ForumHomeView {
    RecyclerView getRecyclerView();
    void onTabShown();
    void onHomeRefresh();
}
