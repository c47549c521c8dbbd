/*
 * Shows post search results for a keyword as a paged vertical list. The fragment holds the
 * keyword, the adapter and the input method manager, and the nested list strategy reads them to
 * build each page request and to create the adapter. The page callback writes each loaded page
 * back into that adapter. A load starts at activity creation only when the source argument is
 * "sq"; otherwise it starts once a keyword is set or changes. Apart from constructors and the
 * empty callbacks, each method first checks the static redirect and, when PatchProxy supports its
 * index, routes the call through PatchProxy instead of running its own body.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchPostAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.obterel.yuerbao.tool.tool.search.model.SearchPostItem;
import com.obterel.yuerbao.tool.tool.search.model.SearchPostList;
import com.obterel.yuerbao.tool.tool.search.request.SearchPostRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.obterel.yuerbao.tool.tool.search.SearchConfig2;
import com.valsaro.android.frame.model.PageModel;
import java.util.List;

/**
 * 帖子搜索结果页
 */
public class SearchResultPostFragment extends FrameFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {

    /**
     * Redirect hook for the Robust library; while it is null every method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4178)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4178);
        } else {
            super.onActivityCreated(savedInstanceState);
            // Arguments are expected to come from newInstance; getString is called on them
            // directly, so a fragment built without arguments would fail here.
            Bundle args = getArguments();
            // Only the "sq" source loads at once; for any other source, including a missing one,
            // the list waits for setKeyword or onKeywordChanged.
            if ("sq".equals(args.getString("from_source"))) {
                keyword = args.getString("keyword");
                retryLoad();
            }
            // The scroll listener reads this manager later to hide the keyboard.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
    }

    /**
     * Both values go into the argument bundle so that onActivityCreated can read them back, also
     * after the fragment is recreated.
     */
    public static SearchResultPostFragment newInstance(String fromSrouce, String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{fromSrouce, keyword}, null, changeQuickRedirect, true, 4177)) {
            return (SearchResultPostFragment) PatchProxy.accessDispatch(new Object[]{fromSrouce, keyword}, null, changeQuickRedirect, true, 4177);
        } else {
            SearchResultPostFragment fragment = new SearchResultPostFragment();
            Bundle args = new Bundle();
            args.putString("from_source", fromSrouce);
            args.putString("keyword", keyword);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Set by the strategy's createAdapter so the page callback can pass the current keyword to it.
     */
    SearchPostAdapter adapter;
    /**
     * Read by createRequest each time a page request is built, so a reload always uses the latest
     * value.
     */
    String keyword;
    InputMethodManager inputMethodManager;

    @Override
    protected ViewStrategy createViewStrategy() {
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4179) ? (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4179) : new PostListStrategy(this);
    }

    @Override
    public Map<String, Object> getEmptyParams() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4180)) {
            return (Map<String, Object>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4180);
        } else {
            Map<String, Object> map = new HashMap<>();
            // The keys "imageResource" and "text" are the ones the empty view reads to show the
            // picture and message when a search finds nothing.
            map.put("imageResource", ToolResources.Drawable2.img_message_empty);
            map.put("text", getString(ToolResources.Strings.search_empty));
            return map;
        }
    }

    @Override
    public void setKeyword(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4181)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4181);
        } else {
            // Unlike onKeywordChanged, this reloads even when the keyword is unchanged.
            this.keyword = keyword;
            retryLoad();
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{keyword}, this, changeQuickRedirect, false, 4182)) {
            PatchProxy.accessDispatchVoid(new Object[]{keyword}, this, changeQuickRedirect, false, 4182);
        } else if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            retryLoad();
        }
    }

/**
 * Supplies the request, adapter, layout manager and data callback that the list frame uses to load
 * and show pages.
 */
static class PostListStrategy extends ListViewStrategy<SearchPostItem, SearchPostList> {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Back reference that gives access to the fragment's keyword, adapter and input method
     * manager.
     */
    final SearchResultPostFragment fragment;

    PostListStrategy(SearchResultPostFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected BaseApiRequest<SearchPostList> createRequest(int page) {
        BaseApiRequest request;
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4172)) {
            request = (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4172);
        } else {
            SearchPostRequest searchRequest = new SearchPostRequest();
            request = searchRequest;
            // The page number comes from the frame's paging, and the keyword is read from the
            // fragment at the moment the request is created.
            searchRequest.setKeyword(fragment.keyword).setPage(page);
        }
        return request;
    }

    @Override
    protected BaseListAdapter<SearchPostItem> createAdapter() {
        // The adapter is created once and stored in both the frame and the fragment, so the
        // fragment's field and the strategy's mAdapter point to the same object.
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4173) ? (BaseListAdapter<SearchPostItem>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4173) : (fragment.adapter = new SearchPostAdapter(fragment.getActivity()));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4174)) {
            return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4174);
        } else {
            LinearLayoutManager lm = new LinearLayoutManager(fragment.getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            return lm;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container}, this, changeQuickRedirect, false, 4175)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, changeQuickRedirect, false, 4175);
        } else {
            View root = super.onCreateView(inflater, container);
            // The listener is attached to the inner recycler view, the one that actually scrolls.
            getRefreshView().getRefreshableRecyclerView().addOnScrollListener(new KeyboardHidingScrollListener(this));
            // The empty view shows a loading state until the first page arrives.
            getEmptyView().showLoading();
            return root;
        }
    }

    @Override
    protected NetCallback<SearchPostList> createDataListener() {
        return changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4176) ? (NetCallback<SearchPostList>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4176) : new PostPageCallback(this);
    }
}

/**
 * Hides the soft keyboard once the result list is scrolled down far enough.
 */
static class KeyboardHidingScrollListener extends RecyclerView.OnScrollListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Strategy whose fragment supplies the activity and the input method manager.
     */
    final PostListStrategy outer;

    KeyboardHidingScrollListener(PostListStrategy outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeQuickRedirect, false, 4170)) {
            PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeQuickRedirect, false, 4170);
        } else if (dy > SearchConfig2.SCROLL_THRESHOLD) {
            View v = outer.fragment.getActivity().getCurrentFocus();
            // Without a focused view there is no window token to pass, so nothing is done.
            if (v != null) {
                outer.fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}

/**
 * Merges each loaded page into the strategy's adapter and advances its paging state.
 */
static class PostPageCallback implements NetCallback<SearchPostList> {

    public static ChangeQuickRedirect changeQuickRedirect;

    final PostListStrategy outer;

    PostPageCallback(PostListStrategy outer) {
        this.outer = outer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(SearchPostList result) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4171)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4171);
        } else {
            List<SearchPostItem> list;
            // The result is read either as a list itself or as a page model holding a list; any
            // other shape is dropped without changing the list.
            if (result instanceof List) {
                list = (List<SearchPostItem>) result;
            } else if (result instanceof PageModel)
                list = result.getList();
            else {
                return;
            }
            // The adapter is given the keyword that was current when this page arrived.
            outer.fragment.adapter.setKeyword(outer.fragment.keyword);
            // first page replaces the previous results
            if (outer.mPage == 1) {
                outer.mAdapter.clear();
            }
            // An empty or missing list ends paging and leaves mPage unchanged. It also skips
            // onDataLoaded, so an empty first page leaves the list cleared.
            if (list == null || list.isEmpty()) {
                outer.mHasMore = false;
            } else {
                // For example, a first page of 10 items clears the adapter, adds 10 rows and moves
                // mPage from 1 to 2, so the next request asks for page 2.
                outer.mPage++;
                outer.mAdapter.addAll(list);
                outer.onDataLoaded(result);
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
    }
}
}
