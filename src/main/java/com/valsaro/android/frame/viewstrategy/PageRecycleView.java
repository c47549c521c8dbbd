/*
 * Paged list built on a pull-to-refresh RecyclerView. createLayout inflates the layout, lets
 * subclasses supply the layout manager, adapter and optional header, and wires two triggers:
 * pull-to-refresh calls pageRequest() and pullRefresh(), and the adapter's load-more callback
 * queues createPageRequest(mCurrentPage) on mControlManager. Responses reach the listener from
 * generateRequestListener, which clears the adapter on page 1, appends rows and advances
 * mCurrentPage. The paging state (mCurrentPage, mCanLoadMore, pageRequest) is inherited and shared
 * by these callbacks.
 */
package com.valsaro.android.frame.viewstrategy;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.adapter.ListAdapterBase;
import com.valsaro.android.analyse.PageTrackable;
import com.valsaro.android.frame.R;
import com.valsaro.android.frame.RequestListener;
import com.valsaro.android.frame.model.PageModel2;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.views.EmptyView;

import java.util.List;

/**
 * 分页请求的模板：D 为单条数据类型，M 为请求返回的类型（List 或分页模型）
 */
public abstract class PageRecycleView<D, M> extends PageListView<D, M> {
    protected RecyclerView mRecycler;
    protected PullToRefreshRecyclerView mPullRecycler;

    protected abstract RecyclerView.LayoutManager createLayoutManager();
    protected abstract ListAdapter2<D> createRecyclerListAdapter();
    protected ListAdapter2<D> mListAdapter;

    public PageRecycleView() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected final ListAdapterBase<D> createListAdapter() {
        return null;
    }

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container) {
        View ret;
        // With a container, the root takes its layout params from it without being attached;
        // without one, it is inflated detached.
        if (container == null)
            ret = inflater.inflate(R.layout.page_load_more_recycler, null);
        else
            ret = inflater.inflate(R.layout.page_load_more_recycler, container, false);

        mPullRecycler = (PullToRefreshRecyclerView) ret.findViewById(R.id.auto_load);
        mEmptyView = (EmptyView) ret.findViewById(R.id.ev_empty);

        mRecycler = mPullRecycler.getRefreshableView();

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        // Only grid managers get a GridSpanLookup over mRecycler; a null or other manager is set
        // exactly as returned.
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager _manager = (GridLayoutManager) layoutManager;
            _manager.a(new GridSpanLookup(mRecycler));
        }
        mRecycler.setLayoutManager(layoutManager);

        mListAdapter = createRecyclerListAdapter();
        // The adapter is tied to the RecyclerView and given the optional header before mData is
        // read from it.
        mListAdapter.setRecyclerView(mRecycler);
        View headerView = createHeader(inflater, mRecycler);
        if (headerView != null) {
            mListAdapter.addHeader(headerView);
        }
        mData = mListAdapter.getData();

        mRecycler.setAdapter(mListAdapter);

        mPullRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageRequest();
                pullRefresh();
            }
        });

        mListAdapter.setLoadMoreListener(new ListAdapter2.LoadMoreListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                // mCurrentPage is read when load more fires, so after page 1 has been appended
                // this asks for page 2; a null request queues nothing.
                pageRequest = createPageRequest(mCurrentPage);
                if (pageRequest != null) {
                    pageRequest.setRequestType(2);
                    pageRequest.setRequestListener(mApiRequestListener);
                    mControlManager.addRequest(pageRequest);
                }
            }
        });
        // Assigned last, but onLoadMore still sees it, since it reads the field when it fires
        // rather than when the listener is built.
        mApiRequestListener = generateRequestListener();
        return ret;
    }

    @Override
    public PullToRefreshBase getRefreshView() {
        return mPullRecycler;
    }

    @Override
    protected RequestListener<M> generateRequestListener() {
        return new RequestListener<M>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onRequestComplete() {
            }

            @Override
            public void onRequestSuccess(M data) {
                List<D> list;
                // Only a List or a PageModel2 is understood; any other response leaves the adapter
                // and paging state untouched.
                if (data instanceof List) {
                    list = (List<D>) data;
                } else if (data instanceof PageModel2) {
                    list = (List<D>) ((PageModel2) data).getList();
                } else {
                    return;
                }

                // A response while mCurrentPage is 1 replaces the adapter contents instead of
                // adding to them.
                if (mCurrentPage == 1)
                    mListAdapter.clear();

                // Example: page 1 returns 20 items, so the adapter is cleared, filled, and
                // mCurrentPage becomes 2; an empty or null page turns load more off and keeps the
                // page number.
                if (list == null || list.isEmpty()) {
                    mCanLoadMore = false;
                } else {
                    mCurrentPage++;
                    mListAdapter.append(list);
                    judgeCanLoadMore(data);
                }
            }

            @Override
            public void onRequestError(Exception exception) {
            }
        };
    }

    @Override
    public PageTrackable getPageComponent() {
        // Null unless the adapter implements PageTrackable.
        return mListAdapter instanceof PageTrackable ? (PageTrackable)mListAdapter : null;
    }
}
