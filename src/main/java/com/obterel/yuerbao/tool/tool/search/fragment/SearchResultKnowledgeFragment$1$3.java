package com.obterel.yuerbao.tool.tool.search.fragment;

import android.view.View;

import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeList;
import com.valsaro.android.frame.model.ListModel;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

/**
 * Applies one page of knowledge results. It sets the header from the response stage, then appends
 * items. Errors and completion are ignored.
 */
public class SearchResultKnowledgeFragment$1$3 implements NetCallback<SearchKnowledgeList> {
  public static ChangeQuickRedirect changeQuickRedirect;

  final SearchResultKnowledgeFragment$1 parent;

  SearchResultKnowledgeFragment$1$3(SearchResultKnowledgeFragment$1 parent) {
    this.parent = parent;
  }

  @Override
  public void onComplete() {
  }

  @Override
  public void onSuccess(SearchKnowledgeList result) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { result }, this, changeQuickRedirect, false, 4157)) {
      PatchProxy.accessDispatchVoid(new Object[] { result }, this, changeQuickRedirect, false, 4157);
      return;
    }

    List<SearchKnowledgeItem> items;
    // Items come from the result itself when it is a List, or from its list when it is a
    // ListModel. Anything else is dropped without touching the views.
    if (result instanceof List) {
      items = (List<SearchKnowledgeItem>) result;
    } else if (result instanceof ListModel) {
      items = result.getList();
    } else {
      return;
    }
    // Highlighting uses the fragment's keyword at response time.
    parent.fragment.adapter.setKeyword(parent.fragment.keyword);
    // The header names the returned stage and offers the other one; any other stage hides the
    // header.
    if ("yunqi".equals(result.mStage)) {
      parent.fragment.switchView.setVisibility(View.VISIBLE);
      parent.fragment.titleView.setText("孕期知识");
      parent.fragment.switchTitleView.setText("育儿知识");
    } else if ("yuer".equals(result.mStage)) {
      parent.fragment.switchView.setVisibility(View.VISIBLE);
      parent.fragment.titleView.setText("育儿知识");
      parent.fragment.switchTitleView.setText("孕期知识");
    } else {
      parent.fragment.switchView.setVisibility(View.GONE);
    }
    // Adopting the returned stage makes later pages and the next toggle use it.
    parent.fragment.stage = result.mStage;
    // A first-page response replaces the old list, for example after a new keyword or a stage
    // switch.
    if (parent.page == 1) {
      parent.adapter.clear();
    }
    // The page advances only on a non-empty result, e.g. 1 becomes 2; an empty page ends paging
    // without advancing.
    if (items != null && !items.isEmpty()) {
      parent.page++;
      parent.adapter.addAll(items);
      parent.handlePageResult(result);
    } else {
      parent.hasMore = false;
    }
  }

  @Override
  public void onError(Exception e) {
  }
}
