/*
 * Pull-to-refresh wrapper whose inner list is an AutomationRecyclerView, so any
 * BaseRecyclerAdapter given to it gets that class's per-row binding hooks.
 */
package com.valsaro.minebex.automation.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.R;

public class AutomationPullToRefreshRecyclerView extends PullToRefreshRecyclerView {
  /**
   * Delegates to createRecyclerView, so both paths create the same view type.
   */
  @Override protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
    return createRecyclerView(context, attrs);
  }

  public AutomationPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
    AutomationRecyclerView automationRecyclerView = new AutomationRecyclerView(context, attrs);
    // Gives the inner list the base library's recyclerview id, so lookups by that id find it after
    // it replaces the default view.
    automationRecyclerView.setId(R.id.recyclerview);
    return automationRecyclerView;
  }
}
