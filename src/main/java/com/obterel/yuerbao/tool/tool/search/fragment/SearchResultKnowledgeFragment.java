/*
 * Shows paged knowledge search results in a recycler list whose header can switch between the
 * "yunqi" and "yuer" stages. The fragment holds the query state (keyword, stage) and the view
 * references. KnowledgeListStrategy, returned by createViewStrategy, builds each request from that
 * state and creates the adapter, layout manager, content view and header view. It also creates a
 * KnowledgePageCallback, which fills the list and updates the header and stage from each response.
 * Keywords arrive from the parent search page through setKeyword or onKeywordChanged and trigger
 * retryLoad. A click on the switch title flips the stage and reloads. The first load starts in
 * onActivityCreated only for the "wiki" or "yeb" sources.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchKnowledgeAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.BaseViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchKnowledgeList;
import com.obterel.yuerbao.tool.tool.search.request.SearchKnowledgeRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.valsaro.android.frame.model.ListModel;
import java.util.List;

public class SearchResultKnowledgeFragment extends FrameFragment implements SearchResultFragment.KeywordSetter , SearchResultFragment.KeywordChangeListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    String keyword;
    /**
     * Starts as an empty string, so the first request sends no stage. After each successful
     * response it is replaced by the stage the response reports.
     */
    String stage = "";
    /**
     * The header views below and the adapter are assigned by KnowledgeListStrategy, and
     * KnowledgePageCallback reads them when a page arrives.
     */
    TextView titleView;
    TextView switchTitleView;
    View switchView;
    SearchKnowledgeAdapter adapter;
    InputMethodManager inputMethodManager;

    /**
     * The arguments written here are read back in onActivityCreated, and the source decides
     * whether a load starts at once.
     */
    public static SearchResultKnowledgeFragment newInstance(String fromSource, String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{fromSource, keyword}, null, changeQuickRedirect, true, 4164)) {
            return (SearchResultKnowledgeFragment) PatchProxy.accessDispatch(new Object[]{fromSource, keyword}, null, changeQuickRedirect, true, 4164);
        }

        SearchResultKnowledgeFragment fragment = new SearchResultKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4165)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4165);
            return;
        }

        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String source = bundle.getString("from_source");
        // For any other source the keyword stays null and no request is made until the parent
        // pushes one through setKeyword or onKeywordChanged.
        if ("wiki".equals(source) || "yeb".equals(source)) {
            keyword = bundle.getString("keyword");
            retryLoad();
        }
        // Used by KeyboardHidingScrollListener to hide the soft keyboard while results scroll.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected BaseViewStrategy createViewStrategy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4166)) {
            return (BaseViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4166);
        }

        return new KnowledgeListStrategy(this);
    }

    @Override
    public Map<String, Object> getEmptyViewData() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4167)) {
            return (Map<String, Object>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4167);
        }

        // The frame's empty view reads the keys "imageResource" and "text", so these names must
        // match what it expects.
        Map<String, Object> map = new HashMap<>();
        map.put("imageResource", R.drawable.img_message_empty);
        map.put("text", getString(R.string.search_empty));
        return map;
    }

    @Override
    public void setKeyword(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4168)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4168);
            return;
        }

        // Reloads even when the keyword is unchanged, because this path is driven by an explicit
        // search event.
        this.keyword = keyword;
        retryLoad();
    }

    @Override
    public void onKeywordChanged(String newKeyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{newKeyword}, this, changeQuickRedirect, false, 4169)) {
            PatchProxy.accessDispatchVoid(new Object[]{newKeyword}, this, changeQuickRedirect, false, 4169);
            return;
        }

        // Reloads only when the keyword differs. For example, reselecting this tab with "milk"
        // after already loading "milk" keeps the current list and makes no request.
        if (!newKeyword.equals(keyword)) {
            keyword = newKeyword;
            retryLoad();
        }
    }

/**
 * A static nested class that keeps a reference to the fragment, from which it reads keyword and
 * stage and into which it writes the adapter and header views.
 */
static class KnowledgeListStrategy
    extends RecyclerViewStrategy<SearchKnowledgeItem, SearchKnowledgeList> {
  public static ChangeQuickRedirect changeQuickRedirect;

  final SearchResultKnowledgeFragment fragment;

  KnowledgeListStrategy(SearchResultKnowledgeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected BaseApiRequest<SearchKnowledgeList> createRequest(int p) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { new Integer(p) }, this, changeQuickRedirect, false, 4158)) {
      return (BaseApiRequest<SearchKnowledgeList>) PatchProxy.accessDispatch(
          new Object[] { new Integer(p) }, this, changeQuickRedirect, false, 4158);
    }

    // Keyword and stage are read on every call, so after a stage flip or a new keyword each
    // following page request, including page p, uses the new values.
    SearchKnowledgeRequest request = new SearchKnowledgeRequest();
    request.setKeyword(fragment.keyword)
        .setStage(fragment.stage).setPage(p);
    return request;
  }

  @Override
  protected BaseListAdapter<SearchKnowledgeItem> createAdapter() {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4159)) {
      return (BaseListAdapter<SearchKnowledgeItem>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4159);
    }

    // Stored on the fragment so that KnowledgePageCallback can pass the current keyword to the
    // adapter before adding items.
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
    // The scroll listener is attached to the recycler view that super.createContentView has just
    // built. showLoading keeps a loading state visible until the first response arrives.
    getRefreshView().getRefreshableView().addOnScrollListener(new KeyboardHidingScrollListener(this));
    getEmptyView().showLoading();
    return contentView;
  }

  @Override
  public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4162)) {
      return (View) PatchProxy.accessDispatch(new Object[] { inflater, parent }, this, changeQuickRedirect, false, 4162);
    }

    // The header is inflated without attaching it to the parent and is returned to the frame.
    // KnowledgePageCallback expects these three fields to be set before any successful response.
    fragment.switchView =
        inflater.inflate(R.layout.tool_search_result_switch_item, parent, false);
    fragment.titleView = (TextView) fragment.switchView.findViewById(R.id.tv_title);
    fragment.switchTitleView = (TextView) fragment.switchView.findViewById(R.id.tv_switch_title);
    fragment.switchTitleView.setOnClickListener(new StageSwitchClickListener(this));
    return fragment.switchView;
  }

  @Override
  protected NetCallback<SearchKnowledgeList> createRequestListener() {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4163)) {
      return (NetCallback<SearchKnowledgeList>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4163);
    }

    return new KnowledgePageCallback(this);
  }
}

/**
 * Hides the soft keyboard once a scroll step moves the content down by more than
 * SearchConfig2.SCROLL_THRESHOLD pixels.
 */
static class KeyboardHidingScrollListener extends RecyclerView.OnScrollListener {
  public static ChangeQuickRedirect changeQuickRedirect;

  final KnowledgeListStrategy parent;

  KeyboardHidingScrollListener(KnowledgeListStrategy parent) {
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

    // A positive dy means the list scrolled toward later items. Upward scrolls and small moves at
    // or below the threshold leave the keyboard alone.
    if (dy > SearchConfig2.SCROLL_THRESHOLD) {
      View view = parent.fragment.getActivity().getCurrentFocus();
      if (view != null) {
        parent.fragment.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
      }
    }
  }
}

static class StageSwitchClickListener implements View.OnClickListener {
  public static ChangeQuickRedirect changeQuickRedirect;

  final KnowledgeListStrategy parent;

  StageSwitchClickListener(KnowledgeListStrategy parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[] { view }, this, changeQuickRedirect, false, 4156)) {
      PatchProxy.accessDispatchVoid(new Object[] { view }, this, changeQuickRedirect, false, 4156);
      return;
    }

    // Toggles the stage: "yunqi" becomes "yuer", and anything else, including the initial empty
    // string, becomes "yunqi". This matches the switch label, which always names the other stage.
    String oldStage =
        "yunqi".equals(parent.fragment.stage) ? "yuer"
            : "yunqi";
    parent.fragment.stage = oldStage;
    // reload sends new requests through createRequest, so the list is fetched again with the new
    // stage. The click is then recorded as an analytics event carrying the router value.
    parent.reload();
    Map map = new HashMap<>();
    map.put("router", "bb/forum/search");
    parent.fragment.analyse("搜索结果页_阶段切换_点击", map);
  }
}

static class KnowledgePageCallback implements NetCallback<SearchKnowledgeList> {
  public static ChangeQuickRedirect changeQuickRedirect;

  final KnowledgeListStrategy parent;

  KnowledgePageCallback(KnowledgeListStrategy parent) {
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
    // Items come from the result when it is a List or a ListModel. Otherwise the method returns
    // before touching the header, the stage or the list.
    if (result instanceof List) {
      items = (List<SearchKnowledgeItem>) result;
    } else if (result instanceof ListModel) {
      items = result.getList();
    } else {
      return;
    }
    parent.fragment.adapter.setKeyword(parent.fragment.keyword);
    // The header appears only for the two known stages. The title shows the response's stage and
    // the switch label shows the other one; any other stage value hides the header.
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
    // The server's stage replaces the local one, so later page requests and the next toggle start
    // from what the response reported.
    parent.fragment.stage = result.mStage;
    // Page 1 clears old items, so a reload or a new keyword replaces the list instead of appending
    // to it.
    if (parent.page == 1) {
      parent.adapter.clear();
    }
    // The page counter advances only when items arrive. For example, page 1 with 20 items clears,
    // adds them and moves to page 2, while a later empty page sets hasMore to false and paging
    // stops.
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
}
