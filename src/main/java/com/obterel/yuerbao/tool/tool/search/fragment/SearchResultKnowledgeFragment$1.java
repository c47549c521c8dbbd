package com.obterel.yuerbao.tool.tool.search.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchKnowledgeAdapter;
import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeList;
import com.obterel.yuerbao.tool.tool.search.request.SearchKnowledgeRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * List strategy for the knowledge fragment. Besides building the list parts, it stores the adapter
 * and header views on the fragment so the other callbacks can reach them.
 */
public class SearchResultKnowledgeFragment$1
    extends RecyclerViewStrategy<SearchKnowledgeItem, SearchKnowledgeList> {
  public static ChangeQuickRedirect changeQuickRedirect;

  final SearchResultKnowledgeFragment fragment;

  SearchResultKnowledgeFragment$1(SearchResultKnowledgeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected BaseApiRequest<SearchKnowledgeList> createRequest(int p) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { new Integer(p) }, this, changeQuickRedirect, false, 4158)) {
      return (BaseApiRequest<SearchKnowledgeList>) PatchProxy.accessDispatch(
          new Object[] { new Integer(p) }, this, changeQuickRedirect, false, 4158);
    }

    SearchKnowledgeRequest request = new SearchKnowledgeRequest();
    // Built from the fragment's keyword and stage at load time, so changing either before a reload
    // changes the query.
    request.setKeyword(fragment.keyword)
        .setStage(fragment.stage).setPage(p);
    return request;
  }

  @Override
  protected BaseListAdapter<SearchKnowledgeItem> createAdapter() {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4159)) {
      return (BaseListAdapter<SearchKnowledgeItem>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4159);
    }

    // Also kept on the fragment so the response callback can set the highlight keyword.
    fragment.adapter = new SearchKnowledgeAdapter(fragment.getActivity());
    return fragment.adapter;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4160)) {
      return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4160);
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    return layoutManager;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup parent) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4161)) {
      return (View) PatchProxy.accessDispatch(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4161);
    }

    View contentView = super.createContentView(inflater, parent);
    // Added after super creates the content, so the refreshable list exists.
    getRefreshView().getRefreshableView().addOnScrollListener(new SearchResultKnowledgeFragment$1$1(this));
    // The loading state stays until the first response replaces it.
    getEmptyView().showLoading();
    return contentView;
  }

  @Override
  public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4162)) {
      return (View) PatchProxy.accessDispatch(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4162);
    }

    // These fields stay null until the header is created; the response callback writes to them.
    fragment.switchView =
        inflater.inflate(R.layout.tool_search_result_switch_item, parent, false);
    fragment.titleView = (TextView) fragment.switchView.findViewById(R.id.tv_title);
    fragment.switchTitleView = (TextView) fragment.switchView.findViewById(R.id.tv_switch_title);
    fragment.switchTitleView.setOnClickListener(new SearchResultKnowledgeFragment$1$2(this));
    return fragment.switchView;
  }

  @Override
  protected NetCallback<SearchKnowledgeList> createRequestListener() {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4163)) {
      return (NetCallback<SearchKnowledgeList>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4163);
    }

    // A new callback per request; it updates page, hasMore and the adapter of this strategy.
    return new SearchResultKnowledgeFragment$1$3(this);
  }
}
