/*
 * Drives paged loading into a pull-to-refresh RecyclerView. It inflates the layout, wires the
 * adapter's load-more hook, builds a fresh request from createRequest for every page, and routes
 * each reply into the adapter, the empty view and an optional user callback. Host code first calls
 * attachToActivity, createFragmentView or attachToGroup to set up the views, then calls refresh to
 * fetch page 1; nothing else here starts the first load. One request is live at a time, held in
 * request. requestedPage holds the page last asked for, and loadedPage the last page that
 * succeeded.
 */
package com.valsaro.android.loader;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.base.R;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.BackToTopButton;
import com.valsaro.android.widget.EmptyView;

import java.util.List;
import java.util.Map;

/**
 * RecyclerView的分页加载帮助类，只要在Activity或Fragment新建一个该类的对象就可使用该Loader进行分页加载<p>
 * 所有分页加载逻辑和界面处理都由此类完成
 */
public abstract class RecyclerPageLoader<M extends ApiError, D> {

    /**
     * 对应的布局资源id<p>
     * 布局资源必须包含{@link PullToRefreshRecyclerView}的控件
     */
    private int layoutResId = R.layout.layout_page_load_more_recycler;

    /**
     * Created by createAdapter during inflation, so anything that touches it must run after one of
     * the attach calls.
     */
    private LoadMoreRecyclerAdapter<D> adapter;
    //当前进度
    private int loadedPage = 1, requestedPage = 1;
    /**
     * Cleared only when a successful page has no items, and paging stops only then. With 45 items
     * at 20 per page, page 4 is still requested, and its empty reply ends loading.
     */
    private boolean hasMore = true;
    //如果load的对象属于activity
    private Activity activity;
    //如果load的对象属于fragment
    private Fragment fragment;

    /**
     * Holds createCallback's result. It is called after the loader's own handling for every
     * outcome.
     */
    private ResultCallback userCallback = null;
    private PageRequest<M> request;
    protected PullToRefreshRecyclerView pullToRefreshView;
    protected RecyclerView recyclerView;
    protected EmptyView emptyView;
    protected BackToTopButton backToTopButton;

    private ResultCallback<M> requestCallback = new ResultCallback<M>() {

        @Override
        public void onSuccess(M result) {
            // Replies that arrive after the host is gone or finishing are dropped, user callback
            // included. onFinish has no such check.
            if (isActivityFinished()) {
                return;
            }

            List<D> items = null;
            // A reply that does not implement ListProvider leaves items null.
            if (result instanceof ListProvider) {
                ListProvider<D> listData = (ListProvider<D>) result;
                items = listData.getList();
            }

            if (result.isSuccess()) {
                // loadedPage moves only on success. If page 3 fails, loadedPage stays 2, and the
                // next load-more asks for page 3 again.
                loadedPage = requestedPage;
                boolean isEmpty = CollectionUtils.isEmpty(items);
                if (isFirstPage()) {
                    if (isEmpty) {
                        showEmptyState();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Clearing before addItems makes page 1 replace the earlier list instead of
                    // appending to it.
                    adapter.clearItems();
                } else {
                    adapter.onLoadSuccess();
                }
                adapter.addItems(items);
                hasMore = !isEmpty;
            } else {
                // A failure on a later page shows a toast, keeps the loaded items and lets the
                // adapter show its failed state.
                if (isFirstPage()) {
                    showErrorState();
                } else {
                    adapter.onLoadFailed();
                }
                // The server message is toasted for a failed reply on any page, the first
                // included.
                ToastUtils.showShortToast(result.mMessage);
            }

            if (userCallback != null) {
                userCallback.onSuccess(result);
            }
        }

        @Override
        public void onError(Exception e) {
            if (isActivityFinished()) {
                return;
            }
            // Network failures split the same way as failed replies, but without a toast.
            if (isFirstPage()) {
                showErrorState();
            } else {
                adapter.onLoadFailed();
            }
            if (userCallback != null) {
                userCallback.onError(e);
            }
        }

        @Override
        public void onFinish() {
            // Only page-1 loads come from a pull or a retry, so only they can have a pull
            // indicator to end.
            if (isFirstPage()) {
                pullToRefreshView.onRefreshComplete();
            }
            if (userCallback != null) {
                userCallback.onFinish();
            }
        }
    };

    /**
     * @param activity 在Activity中调用load时需传入该Activity对象
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The activity case uses a layout with a toolbar. A non-zero getLayoutResId still
        // overrides it.
        layoutResId = R.layout.layout_page_load_more_recycler_with_toolbar;
        activity.setContentView(
                inflateView(
                        LayoutInflater.from(activity),
                        (ViewGroup) activity.findViewById(android.R.id.content), false));
    }

    /**
     * @param fragment  在Fragment中调用load时需传入该Fragment对象
     */
    public View createFragmentView(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        this.fragment = fragment;
        // The host activity is captured here, and isActivityFinished checks it to drop late
        // replies.
        this.activity = fragment.getActivity();
        return inflateView(inflater, container, false);
    }

    /**
     * 将RecyclerPageLoader中的RecyclerView视图view加入到指定的group中，此方法用于
     * 采用组合而非继承的方式实现特定Activity或Fragment的分页加载<p>
     * <p/>
     * 使用此方法要注意，RecyclerPageLoader采用的layoutResId必须包含PullToRefreshRecyclerView
     */
    public void attachToGroup(Activity activity, ViewGroup group) {
        this.activity = activity;
        // With attachToRoot true, inflate returns group itself, so initViews searches the group's
        // whole subtree for the view ids.
        inflateView(LayoutInflater.from(group.getContext()), group, true);
    }

    public boolean isLoading() {
        // requestPage ignores calls while this is true, and refresh cancels the request first,
        // so refresh and load-more never overlap.
        return request != null && !request.isFinished();
    }

    /**
     * The page of the latest dispatched request, which may not have loaded yet.
     */
    public int getRequestedPage() {
        return requestedPage;
    }

    public PullToRefreshRecyclerView getPullToRefreshView() {
        return pullToRefreshView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        // Null before inflation, and then the call does nothing.
        if (pullToRefreshView != null) {
            pullToRefreshView.setMode(enabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }

    public BackToTopButton getBackToTopButton() {
        return backToTopButton;
    }

    /**
     * 0 means no override, and inflateView falls back to layoutResId.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, boolean attachToGroup) {
        View view = inflater.inflate(getLayoutResId() != 0 ? getLayoutResId() : layoutResId,
                container, attachToGroup);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Order matters: initRecyclerView reads the pullToRefreshView field that this call sets.
        PullToRefreshRecyclerView pullToRefreshView = initRefreshView(view);
        initRecyclerView(view);
        initEmptyView(view, pullToRefreshView);

        // null by default, and then only the loader's own handling runs.
        userCallback = createCallback();
        backToTopButton = (BackToTopButton) view.findViewById(R.id.back_top);
    }

    private PullToRefreshRecyclerView initRefreshView(View view) {
        pullToRefreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.prt_recycler);
        pullToRefreshView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        // A request still in flight is cancelled by refresh; onPullRefresh runs
                        // either way.
                        refresh();
                        onPullRefresh();
                    }
                });
        return pullToRefreshView;
    }

    private void initRecyclerView(View view) {
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        View headerView = createHeaderView(LayoutInflater.from(view.getContext()), recyclerView);
        if (headerView != null) {
            adapter.setHeaderView(headerView);
        }
        // The footer asks hasMoreData, so overriding that method also controls load-more.
        adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {

            @Override
            public boolean hasMore() {
                return hasMoreData();
            }

            @Override
            public void onLoadMore() {
                // The next page follows the last successful page, not the last requested one.
                // requestPage drops the call while a request is in flight.
                requestPage(loadedPage + 1);
                onPageChanged(loadedPage + 1);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private Activity getHostActivity() {
        return activity;
    }

    private boolean isActivityFinished() {
        // Having no host yet also counts as finished, so no reply is handled before an attach
        // call.
        return getHostActivity() == null || getHostActivity().isFinishing();
    }

    private void initEmptyView(View view, final PullToRefreshRecyclerView pullToRefreshView) {
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        emptyView.showLoading();
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // Stops a running pull indicator when the empty view starts its own fetch.
                pullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onFetchEnd() {
            }
        });
    }

    /**
     * @return 头部view
     */
    public View createHeaderView(LayoutInflater inflater, final ViewGroup container) {
        // A returned view becomes the adapter's header; null, the default, adds none.
        return null;
    }

    /**
     * 有没有更多了
     *
     * @return boolean
     */
    protected boolean hasMoreData() {
        // Override to stop paging by another rule; the default stops only after an empty page.
        return hasMore;
    }

    /**
     * 页面发生了加载
     */
    protected void onPageChanged(final int currentPage) {

    }


    /**
     * 下拉刷新
     */
    protected void onPullRefresh() {

    }

    /**
     * @return adapter
     */
    public abstract LoadMoreRecyclerAdapter<D> createAdapter();

    /**
     * @return LayoutManager
     */
    public abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * @return 创建请求pageRequest
     */
    public abstract PageRequest<M> createRequest();

    /**
     * 自定义Callback,默认情况下使用RecyclerPageLoader内部的Callback。如果需要自己实现并获取其成功和失败的回调，
     * 需要重写此处，直接放回你自己实现的Callback即可
     *
     * @return CallBack
     */
    public ResultCallback<M> createCallback() {
        return null;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Pages are numbered from 1. A request still in flight, a load-more included, is cancelled
        // (it then reports nothing), so the first page is asked with what createRequest reads now,
        // such as a new keyword.
        if (isLoading()) {
            request.cancel();
            request = null;
            // The cancelled load-more no longer ends the footer's loading state itself.
            if (!isFirstPage()) {
                adapter.onLoadSuccess();
            }
        }
        requestPage(1);
    }

    private void requestPage(final int page) {
        if (isLoading()) {
            return;
        }

        // A new request for every page lets createRequest pick up the current parameters, such as
        // a changed keyword.
        request = createRequest();
        request.setPage(page);
        request.setCallback(requestCallback);
        // A BaseFragment host takes precedence; otherwise the request goes to the activity's queue
        // if the activity is a BaseActivity.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).addRequest(request);
        } else if (getHostActivity() instanceof BaseActivity) {
            ((BaseActivity) getHostActivity()).addRequestToQueue(request);
        }
        // The callbacks' isFirstPage compares against this, so it names the page of the request
        // now in flight.
        requestedPage = page;
    }

    private boolean isFirstPage() {
        // Decided by the requested page, not the loaded one, so a refresh or retry in progress
        // counts as the first page.
        return requestedPage == 1;
    }

    private void showErrorState() {
        emptyView.showLoading();
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error state is only shown for the first page, so the retry asks for page 1.
                requestPage(1);
            }
        });
    }

    /**
     * 返回自定义的空页面配置，重写此处返回你期望的emptyConfig
     *
     * @return empty config map
     */
    protected Map<String, Object> getEmptyConfig() {
        return null;
    }

    public void showEmptyState() {
        // Keys read: imageResource, text, textSub and buttonText as Integer resource ids, and
        // onClickListener as a View.OnClickListener. A value of any other type is ignored and its
        // default kept, so {"text": "None"} still shows R.string.load_empty, because a String is
        // not an Integer.
        Map<String, Object> config = getEmptyConfig();
        if (config == null) {
            emptyView.showEmptyText(R.string.load_empty, 0);
        } else {
            Object imageResource = config.get("imageResource");
            Object text = config.get("text");
            Object textSub = config.get("textSub");
            Object buttonText = config.get("buttonText");
            Object onClickListener = config.get("onClickListener");

            // Defaults: no image, the standard empty text, no subtext, no button and no listener.
            int imageResourceId = 0;
            int textId = R.string.load_empty;
            int textSubId = 0;
            int buttonTextId = 0;
            View.OnClickListener onClickListenerObject = null;
            if (imageResource != null && imageResource instanceof Integer) {
                imageResourceId = ((Integer) imageResource).intValue();
            }
            if (text != null && text instanceof Integer) {
                textId = ((Integer) text).intValue();
            }
            if (textSub != null && textSub instanceof Integer) {
                textSubId = ((Integer) textSub).intValue();
            }
            if (buttonText != null && buttonText instanceof Integer) {
                buttonTextId = ((Integer) buttonText).intValue();
            }
            if (onClickListener != null && onClickListener instanceof View.OnClickListener) {
                onClickListenerObject = (View.OnClickListener) onClickListener;
            }

            emptyView.showEmptyWithResources(imageResourceId, textId, textSubId, buttonTextId, onClickListenerObject);
        }
    }
}
