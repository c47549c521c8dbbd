/*
 * Shows paged user search results for one keyword in a pull-to-refresh list, with a full-screen
 * view for the loading, empty and error states. setKeyword, a changed keyword in onKeywordChanged,
 * a pull and a retry all call loadPage(1), and the list footer calls loadPage with the next page.
 * loadPage keeps at most one SearchUserRequest running. The shared callback uses requestPage to
 * decide whether a reply replaces the list and drives the full-screen view, or appends rows and
 * stops the footer. Follow events from EventBus update matching rows while the view exists.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.adapter.SearchUserAdapter;
import com.obterel.yuerbao.tool.tool.search.model.SearchUser;
import com.obterel.yuerbao.tool.tool.search.model.SearchUserResult;
import com.obterel.yuerbao.tool.tool.search.request.SearchUserRequest;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrDefaultFrameLayout;

import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户搜索结果页
 */
public class SearchResultUserFragment extends BaseFragment implements SearchResultFragment.KeywordSetter, SearchResultFragment.KeywordChangeListener {

    private PtrDefaultFrameLayout ptrLayout;
    private EmptyView emptyView;
    private SearchUserAdapter adapter;

    // last page loaded successfully, and the page of the request in flight
    private int currentPage = 1;
    private int requestPage = 1;
    /**
     * Cleared when a successful reply holds no users and set again when one holds any; the
     * load-more listener returns it from canLoadMore, so paging stops after the first empty page.
     */
    private boolean hasMore = true;

    /**
     * Latest request sent, kept so isRequesting can see whether it is still running and loadPage
     * can cancel it; null until the first load.
     */
    private SearchUserRequest request;
    /**
     * Sent with every request; replaced from the arguments in onCreateView and by setKeyword or
     * onKeywordChanged.
     */
    private String keyword = "";

    /**
     * Puts the keyword under the "keyword" argument, which onCreateView reads back.
     */
    public static SearchResultUserFragment newInstance(String keyword) {
        SearchResultUserFragment fragment = new SearchResultUserFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the keyword before building the views, and registers for EventBus here to pair with
     * the unregister in onDestroyView, so onFollowEvent only runs while the view is in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolResources.Layout.forum_fragment_search_user, container, false);
        keyword = getArguments().getString("keyword");
        initViews(view);
        EventBus.getDefault().register(this);
        return view;
    }

    private void initViews(View view) {
        // The pull layout is built first because initEmptyView hands it to the retry listener.
        ptrLayout = initPtrLayout(view);
        initRecyclerView(view);
        initEmptyView(view, ptrLayout);
    }

    private PtrDefaultFrameLayout initPtrLayout(View view) {
        PtrDefaultFrameLayout ptrLayout = (PtrDefaultFrameLayout) view.findViewById(ToolResources.Id.ptr_search_user);
        ptrLayout.setPullEnabled(true);
        // A pull, or autoRefresh from the empty view's retry, reaches onRefreshBegin and reloads
        // page 1.
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        return ptrLayout;
    }

    private void initRecyclerView(View view) {
        RecyclerView rvSearchUser = (RecyclerView) view.findViewById(ToolResources.Id.rv_search_user);
        rvSearchUser.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSearchUser.addItemDecoration(new DividerDecoration(getActivity(), ToolResources.Drawable2.divider_horizontal));
        adapter = new SearchUserAdapter(getActivity());
        adapter.setRecyclerView(rvSearchUser);
        // The adapter checks canLoadMore before calling onLoadMore, so loadMore is only asked for
        // while hasMore is true.
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        rvSearchUser.setAdapter(adapter);
    }

    private void initEmptyView(View view, final PtrDefaultFrameLayout ptrLayout) {
        emptyView = (EmptyView) view.findViewById(ToolResources.Id.ev_search_user);
        emptyView.setOnRetryListener(new EmptyView.OnRetryListener() {
            @Override
            public void onRetry() {
                ptrLayout.autoRefresh();
            }

            @Override
            public void onCancel() {
            }
        });
        // The loading state stays until a page-1 reply replaces it with the list, the empty text
        // or the error view.
        emptyView.showLoading();
    }

    private void refresh() {
        loadPage(1);
    }

    /**
     * Asks for the page after the last one that succeeded, e.g. currentPage 3 gives page 4; a
     * failed page leaves currentPage alone, so the next attempt asks for the same page.
     */
    private void loadMore() {
        loadPage(currentPage + 1);
    }

    private void loadPage(int page) {
        // Only one request runs at a time. A load-more asked for while one is in flight is
        // dropped; a refresh (or new keyword) cancels the running one instead, so the current
        // keyword is always fetched. A cancelled request reports nothing.
        if (isRequesting()) {
            if (page != 1) return;
            request.cancel();
            // The cancelled load-more never reaches onComplete, so its footer is stopped here.
            if (requestPage != 1) adapter.loadMoreCompleted();
        }
        request = new SearchUserRequest();
        request.setPage(page);
        request.setKeyword(keyword);
        sendRequest(request, callback);
        // The callbacks read requestPage to know which page a reply belongs to; with one request
        // at a time it matches the running request.
        requestPage = page;
    }

    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }

    /**
     * One callback instance serves every request, so all page handling keys off requestPage rather
     * than anything carried by the reply.
     */
    private NetCallback<SearchUserResult> callback = new NetCallback<SearchUserResult>() {
        @Override
        public void onSuccess(SearchUserResult result) {
            // Drops replies that arrive after the activity is gone or finishing, before any view
            // is touched.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (result.isSuccess()) {
                // currentPage only advances on success.
                currentPage = requestPage;
                List<SearchUser> list = result.getList();
                boolean isEmpty = CollectionUtils.isEmpty(list);
                // Page 1 clears the old rows before adding, so a new keyword replaces the list;
                // later pages append, e.g. two pages of 20 users give 40 rows.
                if (currentPage == 1) {
                    if (isEmpty) {
                        emptyView.showEmpty(ToolResources.Strings.tool_search_user_empty, -1, null);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.clear();
                }
                adapter.addAll(list);
                // SearchUserResult.getList turns an absent users key into an empty list, which
                // also ends paging here.
                hasMore = !isEmpty;
            } else {
                // The full-screen error only appears while the requested page is 1; later pages
                // only get the toast.
                if (requestPage == 1) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloads page 1 directly, without going through the pull layout.
                            loadPage(1);
                        }
                    });
                }
                ToastUtils.showToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception exception) {
            // A network failure shows the full-screen error only for page 1 and, unlike a failed
            // result, no toast; a failed load-more keeps the rows already shown.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (requestPage == 1) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(1);
                    }
                });
            }
        }

        @Override
        public void onComplete() {
            // Stops the pull indicator when the requested page is 1, otherwise the load-more
            // footer.
            if (requestPage == 1) {
                ptrLayout.refreshComplete();
            } else {
                adapter.loadMoreCompleted();
            }
        }
    };

    /**
     * Ignores a keyword equal to the current one, so announcing the same keyword again does not
     * reload; setKeyword below refreshes unconditionally.
     */
    @Override
    public void onKeywordChanged(String keyword) {
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            refresh();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        refresh();
    }

    /**
     * Runs on the main thread, copies the event's followType onto every loaded row whose uid is in
     * the event's uids, then redraws the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        List<Integer> userIds = event.uids;
        for (SearchUser user : adapter.getData()) {
            if (userIds.contains(user.uid)) {
                user.followType = event.followType;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
