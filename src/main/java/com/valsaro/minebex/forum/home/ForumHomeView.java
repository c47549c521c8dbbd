package com.valsaro.minebex.forum.home;

import android.support.v7.widget.RecyclerView;

/**
 * Contract for the forum home screen: its list, refresh, and scroll-to-top.
 */
public interface ForumHomeView {
    RecyclerView getRecyclerView();
    void refreshData();
    void scrollToTop();
}
