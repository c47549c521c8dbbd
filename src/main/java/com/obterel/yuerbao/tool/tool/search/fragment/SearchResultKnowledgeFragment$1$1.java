package com.obterel.yuerbao.tool.tool.search.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Hides the soft keyboard once the result list is scrolled down far enough in one step.
 */
public class SearchResultKnowledgeFragment$1$1 extends RecyclerView.OnScrollListener {
  public static ChangeQuickRedirect changeQuickRedirect;

  final SearchResultKnowledgeFragment$1 parent;

  SearchResultKnowledgeFragment$1$1(SearchResultKnowledgeFragment$1 parent) {
    this.parent = parent;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(
            new Object[] { recyclerView, new Integer(dx), new Integer(dy) }, this, changeQuickRedirect, false, 4155)) {
      PatchProxy.accessDispatchVoid(new Object[] { recyclerView, new Integer(dx), new Integer(dy) }, this,
          changeQuickRedirect, false, 4155);
      return;
    }

    // Only downward movement beyond SearchConfig2.SCROLL_THRESHOLD in a single callback counts.
    // Upward scrolls have a negative dy and never hide the keyboard.
    if (dy > SearchConfig2.SCROLL_THRESHOLD) {
      View view = parent.fragment.getActivity().getCurrentFocus();
      // With no focused view there is no window token to pass.
      if (view != null) {
        parent.fragment.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
      }
    }
  }
}
