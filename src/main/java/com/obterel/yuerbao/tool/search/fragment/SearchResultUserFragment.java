/*
 * Shows paged user search results for one keyword in a pull-to-refresh list, with an empty and
 * error view for the first page. The keyword comes from the fragment arguments and later from the
 * parent search screen's two listener callbacks, and each change leads to refresh() and then
 * loadPage(1). loadPage keeps one SearchUserRequest in flight and records requestingPage.
 * requestListener reads that field to treat a reply either as a first page (empty view, pull
 * indicator) or as a load-more (adapter footer). Follow events from EventBus update matching
 * listed users between onCreateView, which registers, and onDestroyView, which unregisters. Each
 * method first asks Robust's PatchProxy whether a patch replaces it.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.adapter.SearchUserAdapter;
import com.obterel.yuerbao.tool.search.model.SearchUser;
import com.obterel.yuerbao.tool.search.model.SearchUserResult;
import com.obterel.yuerbao.tool.search.request.SearchUserRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerDecoration;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索用户
 */
public class SearchResultUserFragment extends BaseFragment implements SearchResultFragment
        .KeywordListener, SearchResultFragment.KeywordChangeListener {
    /**
     * Read by every PatchProxy check in this class's own methods; each anonymous class below
     * declares its own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private PullToRefreshRecyclerView refreshLayout;
    private EmptyView emptyView;
    private SearchUserAdapter adapter;
    /**
     * Last page that loaded successfully. loadNextPage asks for the page after it, and
     * handleResult moves it only on a successful reply.
     */
    private int currentPage = 1;
    /**
     * Page of the most recently queued request. The listener callbacks compare it with 1 to tell a
     * first-page reply from a load-more reply.
     */
    private int requestingPage = 1;
    /**
     * Answered to the adapter's load-more check. A successful empty page sets it false, and any
     * successful page with users sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Sent with every request. It holds the empty string only until onCreateView reads the
     * argument.
     */
    private String keyword = "";
    /**
     * Latest request, kept so isRequesting can ask whether it finished and loadPage can cancel it.
     */
    private SearchUserRequest userRequest;

    /**
     * Stores the keyword under "keyword" in the arguments bundle, where onCreateView reads it
     * back. Arguments are kept when Android recreates the fragment, unlike a constructor
     * parameter.
     */
    public static SearchResultUserFragment newInstance(String keyword) {
        // When a Robust patch is loaded for this method, isSupport is true and accessDispatch runs
        // the patch with the same arguments, and its result replaces the body below. The same
        // guard opens every method in this file.
        if (PatchProxy.isSupport(new Object[]{keyword}, null, changeQuickRedirect, true, 7895, new Class[]{String.class},
                SearchResultUserFragment.class)) {
            return (SearchResultUserFragment) PatchProxy.accessDispatch(new Object[]{keyword}, null, changeQuickRedirect, true,
                    7895, new Class[]{String.class}, SearchResultUserFragment.class);
        } else {
            SearchResultUserFragment fragment = new SearchResultUserFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false,
                7896, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this,
                    changeQuickRedirect, false, 7896, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        } else {
            final View view = inflater.inflate(R.layout.forum_fragment_search_user, container, false);
            // Read before initViews so the keyword field is set before the views and listeners
            // that start loads exist.
            keyword = getArguments().getString("keyword");
            initViews(view);
            // Balanced by the unregister in onDestroyView. onFollowEvent uses adapter, which
            // initViews has already created at this point.
            EventBus.getDefault().register(this);
            return view;
        }
    }

    private void initViews(final View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 7897, new Class[]{View.class},
                void.class)) {
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 7897, new Class[]{View.class},
                    void.class);
        } else {
            // Must run first, because setupRecyclerView reads the refreshLayout field to reach the
            // inner RecyclerView.
            refreshLayout = bindRefreshView(view);
            setupRecyclerView(view);
            setupEmptyView(view, refreshLayout);
        }
    }

    private PullToRefreshRecyclerView bindRefreshView(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 7898, new Class[]{View.class},
                PullToRefreshRecyclerView.class)) {
            return (PullToRefreshRecyclerView) PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect,
                    false, 7898, new Class[]{View.class}, PullToRefreshRecyclerView.class);
        } else {
            final PullToRefreshRecyclerView refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id
                    .ptr_search_user);
            // A pull gesture reloads the first page. onRequestComplete later ends the indicator,
            // because every pull produces a page-1 request.
            refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    if (PatchProxy.isSupport(new Object[]{refreshView}, this, changeQuickRedirect, false, 7887, new Class[]{PullToRefreshBase.class},
                            void.class)) {
                        PatchProxy.accessDispatch(new Object[]{refreshView}, this, changeQuickRedirect, false, 7887, new
                                Class[]{PullToRefreshBase.class}, void.class);
                    } else {
                        refresh();
                    }
                }
            });

            return refreshLayout;
        }
    }

    private void setupRecyclerView(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 7899, new Class[]{View.class},
                void.class)) {
            PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 7899, new Class[]{View.class},
                    void.class);
        } else {
            // The pull-to-refresh widget wraps the RecyclerView, and getRefreshableView returns
            // the wrapped list.
            RecyclerView recyclerView = refreshLayout.getRefreshableView();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                    R.drawable.divider_horizontal));
            adapter = new SearchUserAdapter(getActivity());
            // The adapter checks hasMore before calling onLoadMore. After a successful empty page,
            // reaching the list end stops calling loadNextPage until a page with users arrives.
            adapter.setLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public boolean hasMore() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7888,
                            new Class[0], boolean.class)) {
                        return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect,
                                false, 7888, new Class[0], boolean.class)).booleanValue();
                    } else {
                        return hasMore;
                    }
                }

                @Override
                public void onLoadMore() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7889,
                            new Class[0], void.class)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7889,
                                new Class[0], void.class);
                    } else {
                        loadNextPage();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupEmptyView(View view, PullToRefreshRecyclerView refreshLayout) {
        if (PatchProxy.isSupport(new Object[]{view, refreshLayout}, this, changeQuickRedirect, false, 7900, new Class[]{View
                .class, PullToRefreshRecyclerView.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{view, refreshLayout}, this, changeQuickRedirect, false, 7900, new Class[]{View
                    .class, PullToRefreshRecyclerView.class}, void.class);
        } else {
            emptyView = (EmptyView) view.findViewById(R.id.ev_search_user);
            // A fetch request from the empty view reloads the first page. Nothing needs to happen
            // when fetching completes.
            emptyView.setFetchingListener(new EmptyView.OnFetchingListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onFetching() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7890, new Class[0],
                            void.class)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7890,
                                new Class[0], void.class);
                    } else {
                        refresh();
                    }
                }

                @Override
                public void onFetchingComplete() {

                }
            });
            // Puts the empty view into its fetching state so it covers the list until the first
            // reply decides between showing it as empty, hiding it, or showing an error.
            emptyView.resetAsFetching();
        }
    }

    private void refresh() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7901, new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7901, new Class[0], void.class);
        } else {
            // Always restarts from page 1. loadPage cancels any request still running, so a
            // refresh is never dropped.
            loadPage(1);
        }
    }

    private void loadNextPage() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7902, new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7902, new Class[0], void.class);
        } else {
            // Based on currentPage, not requestingPage. With currentPage 2 and a failed page-3
            // load, the next attempt asks for page 3 again.
            loadPage(currentPage + 1);
        }
    }

    private void loadPage(int pageNumber) {
        if (PatchProxy.isSupport(new Object[]{new Integer(pageNumber)}, this, changeQuickRedirect, false, 7903, new Class[]{int
                .class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(pageNumber)}, this, changeQuickRedirect, false, 7903, new Class[]{int
                    .class}, void.class);
        } else {
            // Only one request runs at a time. A load-more made while one is in flight is dropped;
            // a first-page load (refresh or new keyword) cancels the running one instead, so the
            // current keyword is always fetched. A cancelled request reports nothing.
            if (isRequesting()) {
                if (pageNumber != 1) {
                    return;
                }
                userRequest.cancel();
                // requestingPage still holds the cancelled request's page here, because it is
                // overwritten only after the new request is queued. Closing the footer here
                // matters because the cancelled request will not close it.
                if (requestingPage != 1) {
                    adapter.finishLoadMore();
                }
            }

            userRequest = new SearchUserRequest();
            userRequest.setPage(pageNumber);
            userRequest.setKeyword(keyword);
            userRequest.setRequestListener(requestListener);
            addRequestToQueue(userRequest);

            // From here on, every callback of requestListener treats the reply as belonging to
            // this page. For example, a refresh during a page-3 load sets it to 1.
            requestingPage = pageNumber;
        }
    }

    private boolean isRequesting() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7904, new Class[0], boolean.class)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7904, new Class[0],
                    boolean.class);
        } else {
            // False before any request exists and once the latest one has finished.
            return userRequest != null && !userRequest.isFinished();
        }
    }

    /**
     * Declared as a raw RequestListener, so onRequestSuccess receives an Object and casts it to
     * SearchUserResult before handling it.
     */
    private RequestListener<SearchUserResult> requestListener = new RequestListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onRequestSuccess(Object data) {
            handleResult((SearchUserResult) data);
        }

        public void handleResult(SearchUserResult data) {
            if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 7892, new Class[]{SearchUserResult.class},
                    void.class)) {
                PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 7892, new Class[]{SearchUserResult.class},
                        void.class);
            } else if (!AppContextHolder.isActivityFinished(getActivity())) {
                if (data.isSuccess()) {
                    // On success the requested page becomes the current one. For example, with
                    // currentPage 2, loading the next page queues page 3, and only a successful
                    // reply moves currentPage to 3. On failure currentPage keeps the last loaded
                    // page, so the checks below that concern this reply use requestingPage.
                    currentPage = requestingPage;
                    List<SearchUser> users = data.getList();
                    boolean empty = ListUtils.isEmpty(users);
                    // A first-page reply replaces the list: clear runs before addAll, so old
                    // results for a previous keyword disappear. Later pages only append.
                    if (currentPage == 1) {
                        if (empty) {
                            emptyView.showEmpty(R.string.tool_search_user_empty, -1);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.clear();
                    }

                    adapter.addAll(users);

                    // For example, if page 4 comes back empty, hasMore becomes false and the
                    // adapter stops asking for page 5.
                    hasMore = !empty;
                } else {
                    // Only a failed first page switches the empty view to its error state with a
                    // retry. A failed later page keeps the rows already shown.
                    if (requestingPage == 1) {
                        emptyView.showError(new View.OnClickListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(View v) {
                                if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 7891,
                                        new Class[]{View.class}, void.class)) {
                                    PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 7891,
                                            new Class[]{View.class}, void.class);
                                } else {
                                    // This runs only when the failed page was 1, so the retry
                                    // reloads the first page.
                                    loadPage(1);
                                }
                            }
                        });
                    }

                    // The reply's message is shown for every unsuccessful reply, whatever the
                    // page.
                    ToastUtils.showToast(data.mMessage);
                }

                // Closes the load-more footer after any later-page reply, successful or not.
                // First-page replies end the pull indicator in onRequestComplete instead.
                if (requestingPage != 1) {
                    adapter.finishLoadMore();
                }
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            if (PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 7893, new Class[]{Exception
                    .class}, void.class)) {
                PatchProxy.accessDispatch(new Object[]{exception}, this, changeQuickRedirect, false, 7893, new Class[]{Exception
                        .class}, void.class);
            } else if (requestingPage != 1) {
                // An exception on a later page marks the load-more as failed in the adapter. A
                // first-page exception changes nothing here.
                adapter.failLoadMore();
            }
        }

        @Override
        public void onRequestComplete() {
            if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7894, new Class[0], void.class)) {
                PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7894, new Class[0], void.class);
            } else if (requestingPage == 1) {
                // Ends the pull-to-refresh indicator after any first-page request, whichever path
                // started it: pull, empty-view fetch, retry or keyword change.
                refreshLayout.onRefreshComplete();
            }
        }
    };

    @Override
    public void onKeywordChanged(String newKeyword) {
        if (PatchProxy.isSupport(new Object[]{newKeyword}, this, changeQuickRedirect, false, 7905, new Class[]{String
                .class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{newKeyword}, this, changeQuickRedirect, false, 7905, new Class[]{String
                    .class}, void.class);
        } else {
            // Reloads only when the keyword actually differs, so reporting the same keyword again
            // keeps the current list and scroll position. onSearchKeyword below reloads even when
            // the keyword is unchanged.
            if (!newKeyword.equals(this.keyword)) {
                this.keyword = newKeyword;
                refresh();
            }
        }
    }

    @Override
    public void onSearchKeyword(String newKeyword) {
        if (PatchProxy.isSupport(new Object[]{newKeyword}, this, changeQuickRedirect, false, 7906, new Class[]{String
                .class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{newKeyword}, this, changeQuickRedirect, false, 7906, new Class[]{String
                    .class}, void.class);
        } else {
            keyword = newKeyword;
            refresh();
        }
    }

    /**
     * Delivered on the main thread, so the adapter data and notifyDataSetChanged are touched only
     * there. Each listed user whose uid appears in the event's uids takes the event's followType,
     * and other users keep theirs. All rows are then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent eventFollow) {
        if (PatchProxy.isSupport(new Object[]{eventFollow}, this, changeQuickRedirect, false, 7907, new Class[]{FollowEvent
                .class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{eventFollow}, this, changeQuickRedirect, false, 7907, new Class[]{FollowEvent
                    .class}, void.class);
        } else {
            List<Integer> uids = eventFollow.uids;
            List<SearchUser> users = adapter.getData();
            for (SearchUser user : users) {
                if (uids.contains(user.uid)) {
                    user.followType = eventFollow.followType;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 7908, new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 7908, new Class[0], void.class);
        } else {
            super.onDestroyView();
            // Runs after super.onDestroyView and pairs with the register in onCreateView. A
            // recreated view registers again there.
            EventBus.getDefault().unregister(this);
        }
    }
}
