/*
 * Shows a baby's moments in a recycler list, loads them page by page through one of three request
 * types, and merges moments held by the local post service into the same adapter. Page 1 may first
 * be read from cache only, and a network load of page 1 then follows; later pages send the
 * adapter's last loaded date as a cursor. Server results go from loadPage to bindFeedItems and
 * then to queryMomentsByRange, which needs the post service that PostServiceConnector binds after
 * onActivityCreated. EventBus events reload the list, insert, update or remove moments, carry
 * publish progress and report the moment nearest the screen centre. The fragment also passes
 * activity results to registered bridge listeners and runs moment sharing.
 */
package com.obterel.yuerbao.time.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.album.request.MomentListRequest;
import com.obterel.yuerbao.time.home.adapter.TimeHomeMomentAdapter;
import com.obterel.yuerbao.time.home.event.MomentActionEvent;
import com.obterel.yuerbao.time.home.event.ReloadEvent;
import com.obterel.yuerbao.time.home.event.VisibleMomentEvent;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentFeedItem;
import com.obterel.yuerbao.time.home.model.MomentListResult;
import com.obterel.yuerbao.time.home.request.MonthMomentListRequest;
import com.obterel.yuerbao.time.home.request.TimeHomeRequest;
import com.obterel.yuerbao.time.home.widget.CommentRecyclerView;
import com.obterel.yuerbao.time.home.widget.PullToRefreshCommentRecyclerView;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.event.MomentIdEvent;
import com.obterel.yuerbao.time.post.event.MomentItemEvent;
import com.obterel.yuerbao.time.post.event.MomentListEvent;
import com.obterel.yuerbao.time.post.event.PublishProgressEvent;
import com.obterel.yuerbao.time.post.helper.PostServiceConnector;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.obterel.yuerbao.time.post.service.MomentPostManager;
import com.obterel.yuerbao.time.utils.MomentShareHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.analyse.LayoutManagerUtils;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.ListenerRegistry;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class MomentListFragment extends BaseFragment implements ListenerRegistry {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * keys.
     */
    private static final String ARG_ENABLE_REFRESH = "enable_refresh";
    private static final String ARG_GMT_MONTH = "gmt_month";
    private static final String ARG_SELECT_MODE = "select_mode";
    private static final String ARG_BID = "bid";

    /**
     * Most recent list request built by loadPage; each call replaces it.
     */
    private BaseApiRequest<MomentListResult> request;

    /**
     * Set only when refresh is enabled and null otherwise, so every use of it must handle null.
     */
    private PullToRefreshCommentRecyclerView refreshView;
    private CommentRecyclerView recyclerView;
    private TimeHomeMomentAdapter adapter;
    /**
     * Set in initAdapter; getScrollY reads it back from recyclerView if it is still null.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Created in onActivityCreated and released in onDestroyView; its service may still be unbound
     * when a page arrives, and loadPage handles that case.
     */
    private PostServiceConnector postServiceProvider;

    // the moment to share
    private Moment shareMoment;
    /**
     * Created lazily by getListeners, so it stays null until the first add, remove or activity
     * result.
     */
    private List<BridgeListener> listeners;

    private ViewCreatedListener viewCreatedListener;

    // 当前页码
    private int page = 1;

    /**
     * Chooses the pull-to-refresh layout in onCreateView.
     */
    private boolean enableRefresh;
    // 查询的月份
    private String gmtMonth;
    // 是否选择模式
    private boolean selectMode;
    // 宝宝id
    private long babyId;
    /**
     * Optional; told the outcome of every page load, see MomentLoadListener.
     */
    private MomentLoadListener loadListener;

    /**
     * Uses the current baby from BabyManager and turns selection mode off.
     */
    public static MomentListFragment newInstance(boolean enableRefresh, String gmtMonth) {
        return newInstance(enableRefresh, gmtMonth, false, BabyManager.getInstance().
                getCurrentBaby().bid);
    }

    /**
     * Packs every option into the arguments Bundle; onCreate reads getArguments() directly, so the
     * fragment must be built through this method.
     */
    public static MomentListFragment newInstance(boolean enableRefresh, String gmtMonth,
                                                 boolean selectMode, long babyId) {
        MomentListFragment f = new MomentListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_REFRESH, enableRefresh);
        args.putString(ARG_GMT_MONTH, gmtMonth);
        args.putBoolean(ARG_SELECT_MODE, selectMode);
        args.putLong(ARG_BID, babyId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only once here; setBabyId can change babyId afterwards.
        enableRefresh = getArguments().getBoolean(ARG_ENABLE_REFRESH);
        gmtMonth = getArguments().getString(ARG_GMT_MONTH);
        selectMode = getArguments().getBoolean(ARG_SELECT_MODE);
        babyId = getArguments().getLong(ARG_BID);
    }

    /**
     * With refresh enabled the recycler is the refreshable view inside a pull-to-refresh wrapper,
     * and a pull reloads page 1 from the network; otherwise the recycler is the root view.
     * initAdapter must run after recyclerView is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View ret;
        if (enableRefresh) {
            ret = refreshView = (PullToRefreshCommentRecyclerView) inflater.inflate(ToolResources
                    .LayoutRes.time_frag_moment_list_enable_refresh, container, false);
            recyclerView = (CommentRecyclerView) refreshView.getRefreshableView();

            refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CommentRecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<CommentRecyclerView> refreshView) {
                    loadPage(1, false);
                }
            });

        } else {
            ret = recyclerView = (CommentRecyclerView) inflater.inflate(ToolResources.LayoutRes
                    .time_frag_moment_list, container, false);
        }

        initAdapter();

        // Covers a listener that was set before the view existed; setViewCreatedListener covers
        // the other order.
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated(refreshView, recyclerView);
        }

        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Once the post service is bound, the publish state is read once and reposted on EventBus,
        // unless the activity is gone by then.
        postServiceProvider = new PostServiceConnector(getActivity());
        postServiceProvider.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
            @Override
            public void onServiceReady(MomentPostManager service) {
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    subscribePublishProgress(service);
                }
            }
        });
    }

    /**
     * Because the list is a CopyOnWriteArrayList, onActivityResult iterates a snapshot, so
     * listeners can add or remove themselves while they are being called.
     */
    private List<BridgeListener> getListeners() {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }
        return this.listeners;
    }

    @Override
    public void addListener(BridgeListener listener) {
        getListeners().add(listener);
    }

    @Override
    public void removeListener(BridgeListener listener) {
        getListeners().remove(listener);
    }

    /**
     * Forwards the result only to registered listeners that implement ActivityResultListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BridgeListener listener : getListeners()) {
            if (listener instanceof BridgeListener.ActivityResultListener) {
                ((BridgeListener.ActivityResultListener) listener).onActivityResult(requestCode,
                        resultCode, data);
            }
        }
    }

    /**
     * Needs the view to exist, because adapter is null until initAdapter runs; the same holds for
     * selectAll.
     */
    public void clearSelection() {
        // clear selection
        adapter.clearAlbumSelection();
    }

    public void selectAll() {
        adapter.selectAllMoments();
    }

    /**
     * Affects only later requests and local queries; items already shown are not reloaded.
     */
    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    /**
     * Called at once if the recycler already exists, so the listener gets the views whether this
     * call or onCreateView comes first; refreshView is null when refresh is disabled.
     */
    public void setViewCreatedListener(ViewCreatedListener viewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener;
        if (recyclerView != null) {
            viewCreatedListener.onViewCreated(refreshView, recyclerView);
        }
    }

    /**
     * After the next layout pass, finds the moment of render type 2 whose picture container centre
     * lies closest to the middle of the band between a top margin (45dp plus the action bar) and a
     * bottom margin (49dp), and posts a VisibleMomentEvent for it. Type-2 moments whose pictures
     * lie wholly outside that band get a MomentActionEvent instead.
     */
    public void postCenterMoment() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // calc first and last visible position
                    int firstPosition = LayoutManagerUtils.findFirstVisiblePosition(recyclerView
                            .getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
                    int lastPosition = LayoutManagerUtils.findLastVisiblePosition(recyclerView
                            .getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
                    // Layout positions count the header row and list indices do not, so with a
                    // header, layout position 5 is list index 4; the clamps keep the header and
                    // any rows after the last item out of the loop.
                    if (firstPosition < 0) {
                        firstPosition = 0;
                    }

                    if (lastPosition >= adapter.getItems().size()) {
                        lastPosition = adapter.getItems().size() - 1;
                    }

                    int minDistance = Integer.MAX_VALUE;
                    int centerPosition = -1;
                    Moment centerMoment = null;
                    float centerOffset = 0;

                    // No item rows are visible, for example when the list is empty.
                    if (lastPosition < firstPosition) {
                        return;
                    }

                    int topMargin = ScreenUtils.dpToPx(45) + ScreenUtils.getActionBarHeight
                            (getActivity());
                    int bottomMargin = ScreenUtils.dpToPx(49);
                    // Example: topMargin 303, bottomMargin 147 and screen height 1920 give 303 +
                    // (1920 - 303 - 147) / 2 = 1038.
                    int expectedCenterY = topMargin + (ScreenUtils.getScreenHeight() - topMargin -
                            bottomMargin) / 2;
                    for (int i = firstPosition; i <= lastPosition; i++) {

                        Object item = adapter.getItems().get(i);
                        if (!(item instanceof Moment)) {
                            continue;
                        }

                        Moment moment = (Moment) item;
                        if (moment.getRenderType() != 2) {
                            continue;
                        }

                        // Converts back to a layout position to find the laid-out child.
                        int itemPosition = i + (adapter.hasHeader() ? 1 : 0);
                        View childView = recyclerView.getLayoutManager().findViewByPosition
                                (itemPosition);
                        if (childView == null) {
                            continue;
                        }

                        View containerView = childView.findViewById(ToolResources.IdRes
                                .rl_time_record_pictures);
                        if (containerView == null) {
                            continue;
                        }

                        int[] location = new int[2];
                        containerView.getLocationInWindow(location);
                        int containerHeight = containerView.getHeight();
                        int containerTop = location[1];
                        int containerBottom = containerTop + containerHeight;

                        if (containerBottom < topMargin) {
                            // pictures are above the visible area
                            EventBus.getDefault().post(new MomentActionEvent(1, i, null));
                            continue;
                        }

                        if (containerTop > ScreenUtils.getScreenHeight() - bottomMargin) {
                            // pictures are below the visible area
                            EventBus.getDefault().post(new MomentActionEvent(1, i, null));
                            continue;
                        }

                        // Skips containers whose centre lies outside the band, since top <
                        // topMargin - h/2 is the same as top + h/2 < topMargin; unlike wholly
                        // hidden ones, these get no MomentActionEvent.
                        if (containerTop < topMargin - containerHeight / 2 ||
                                containerBottom > ScreenUtils.getScreenHeight() - bottomMargin +
                                        containerHeight / 2) {
                            // invisible record
                            continue;
                        }

                        // calc container centerY
                        int containerCenterY = containerTop + containerHeight / 2;
                        // find closest
                        int yDistance = Math.abs(expectedCenterY - containerCenterY);
                        // Strict less-than keeps the earlier item on ties. The offset is the
                        // child's y plus the picture container's y inside it, the same value
                        // getItemTop gives for that index.
                        if (yDistance < minDistance) {
                            minDistance = yDistance;
                            centerPosition = i;
                            centerOffset = childView.getY() + childView.findViewById(ToolResources
                                    .IdRes.rv_time_record_pictures_container).getY();
                            centerMoment = moment;
                        }
                    }

                    // No event is posted when no type-2 moment qualified.
                    if (centerPosition != -1) {
                        EventBus.getDefault().post(new VisibleMomentEvent(centerPosition, centerMoment,
                                centerOffset));
                    }
                }
            });

        }
    }

    /**
     * For a list index, returns the picture container's top relative to the recycler, the child's
     * own top when the child has no such container, or 0 when the item is not laid out.
     */
    public int getItemTop(int position) {
        int itemTop = 0;
        if (recyclerView != null) {
            View childView = recyclerView.getLayoutManager().findViewByPosition(position +
                    (adapter.hasHeader() ? 1 : 0));
            if (childView != null) {
                itemTop = (int) (0 + childView.getY());
                View containerView = childView.findViewById(ToolResources.IdRes
                        .rv_time_record_pictures_container);
                if (containerView != null) {
                    itemTop = (int) (containerView.getY() + itemTop);
                }
            }
        }
        return itemTop;
    }

    /**
     * Returns a scroll amount only while the first adapter row is visible: its height minus its
     * decorated bottom, for example 300 - 120 = 180. Returns Integer.MAX_VALUE once that row has
     * scrolled away and Integer.MIN_VALUE when there are no children; recyclerView must exist.
     */
    public int getScrollY() {
        int top;
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            top = Integer.MAX_VALUE;
        } else {
            View c = recyclerView.getChildAt(0);
            if (c == null) {
                return Integer.MIN_VALUE;
            }
            top = c.getHeight() - layoutManager.getDecoratedBottom(c);
        }
        return top;
    }

    private void initAdapter() {
        adapter = new TimeHomeMomentAdapter(this, selectMode, gmtMonth);
        adapter.setNoMoreView(LayoutInflater.from(getActivity()).inflate(ToolResources.LayoutRes
                .time_layout_record_home_no_more_view, null));
        layoutManager = new FixedScrollerLinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Load more is set up only outside selection mode, so a selection list holds only what
        // loadPage binds; the listener asks the network for page + 1.
        if (!selectMode) {
            adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
                @Override
                public boolean hasMore() {
                    return adapter.isHasMore();
                }

                @Override
                public void onLoadMore() {
                    loadPage(page + 1, false);
                }
            });
        }
    }


    public void setLoadListener
            (MomentLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Selection mode uses MomentListRequest, a non-null month uses MonthMomentListRequest, and
     * every other case uses TimeHomeRequest. In each branch page 1 sends feed type 2 with record
     * time 0 and may be cache-only, while any other page sends feed type 1 with the adapter's last
     * date as the cursor, so only whether page equals 1 matters.
     */
    private BaseApiRequest<MomentListResult> createRequest(int page, boolean cacheOnly) {
        BaseApiRequest<MomentListResult> request;

        if (selectMode) {
            MomentListRequest albumRequest = new MomentListRequest();
            if (page == 1) {
                albumRequest.setBid(babyId).setFeedType(2)
                        .setGmtRecord(0);
                if (cacheOnly) {
                    albumRequest.cacheOnly();
                }
            } else {
                albumRequest.setBid(babyId).setFeedType(1)
                        .setGmtRecord(adapter.getLastDate());
            }
            albumRequest.setGmtMonth(gmtMonth);
            request = albumRequest;

        } else if (gmtMonth != null) {
            MonthMomentListRequest monthRequest = new MonthMomentListRequest();
            if (page == 1) {
                monthRequest.setBid(babyId).setFeedType(2)
                        .setGmtRecord(0);
                if (cacheOnly) {
                    monthRequest.cacheOnly();
                }
            } else {
                monthRequest.setBid(babyId).setFeedType(1)
                        .setGmtRecord(adapter.getLastDate());
            }
            monthRequest.setGmtMonth(gmtMonth);
            request = monthRequest;

        } else {
            // This branch sends no month filter.
            TimeHomeRequest timeHomeRequest = new TimeHomeRequest();
            if (page == 1) {
                timeHomeRequest.setBid(babyId).setFeedType(2)
                        .setGmtRecord(0);
                if (cacheOnly) {
                    timeHomeRequest.cacheOnly();
                }
            } else {
                timeHomeRequest.setBid(babyId).setFeedType(1)
                        .setGmtRecord(adapter.getLastDate());
            }
            request = timeHomeRequest;

        }
        return request;
    }

    /**
     * Builds the request for this page and queues it with addRequest; results arrive in the
     * callbacks below. As long as the fragment is alive, a cache-only load of page 1 is followed
     * by a network load of page 1 whether it succeeds, returns an unsuccessful result or fails.
     */
    public void loadPage(final int page, final boolean cacheOnly) {
        // The callbacks below read the argument, not this field.
        this.page = page;
        request = createRequest(page, cacheOnly);
        request.setCallback(new ApiRequestListener<MomentListResult>() {
            @Override
            public void onSuccess(MomentListResult momentListResult) {
                // fragment已销毁时忽略结果
                if (!ViewHelper.isFragmentDead(MomentListFragment.this)) {
                    // The listener hears every result, successful or not, before the adapter is
                    // changed.
                    if (loadListener != null) {
                        loadListener.onLoadSucceeded(momentListResult, page,
                                cacheOnly);
                    }

                    // Ends the adapter's load-more state for later pages, even when the result
                    // reports failure.
                    if (page != 1) {
                        adapter.onLoadSuccess();
                    }

                    if (momentListResult.isSuccess()) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            adapter.clearItems();
                        }

                        boolean empty = CollectionUtils.isEmpty(momentListResult.mFeedItems);
                        // An empty page means there are no more pages.
                        adapter.setHasMore(!empty);

                        // Read before binding, so for later pages it is the last date shown before
                        // this page arrived.
                        final long firstDate = adapter.getLastDate();
                        final MomentPostManager service = postServiceProvider.getService();
                        // The record time of the last item with moment info, or 0 when there is
                        // none or it is an example item. Together with firstDate it bounds the
                        // local moments merged in below.
                        Moment lastMoment = null;
                        // Walks back from the end until an item has moment info; with items A, B
                        // and C where only C has no moment info, it stops at B.
                        if (!empty) {
                            for (int i = momentListResult.mFeedItems.size() - 1; i >= 0 &&
                                    lastMoment == null; i--) {
                                lastMoment = momentListResult.mFeedItems.get(i).getMomentInfo();
                            }
                        }
                        final long lastDate = lastMoment == null || lastMoment.isExampleType() ?
                                0 : lastMoment.getRecordTime();

                        // Without a bound service, server items are shown at once and local
                        // moments are merged once the service is ready.
                        if (service == null) {
                            // bind items as quickly as possible
                            bindFeedItems(momentListResult, page, false, cacheOnly);

                            // query publish service when ready
                            postServiceProvider.whenServiceReady(new PostServiceConnector
                                    .PostServiceCallback() {
                                @Override
                                public void onServiceReady(final MomentPostManager service) {
                                    if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                                        queryMomentsByRange(service, page, lastDate, firstDate, null);
                                    }
                                }
                            });
                        } else {
                            bindFeedItems(momentListResult, page, false, cacheOnly);

                            queryMomentsByRange(service, page, lastDate, firstDate, null);
                        }
                    } else {
                        // A failed cache-only read falls back to the network; any other failure
                        // shows the server's message.
                        if (page == 1 && cacheOnly) {
                            loadPage(page, false);
                        } else {
                            ToastUtils.showShortToast(momentListResult.mMessage);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (!ViewHelper.isFragmentDead(MomentListFragment.this)) {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(page, cacheOnly);
                    }

                    // 仅缓存模式调用失败，要再调用一次正式请求
                    if (cacheOnly && page == 1) {
                        loadPage(page, false);
                    }

                    // Lets the adapter leave its load-more state after a failed later page.
                    if (page != 1) {
                        adapter.onLoadFailed();
                    }
                }
            }

            @Override
            public void onComplete() {
                // Runs without the fragment-alive check the other callbacks have; ends the
                // pull-to-refresh spinner after page 1.
                if (page == 1 && refreshView != null) {
                    refreshView.onRefreshComplete();
                }
                if (loadListener != null) {
                    loadListener.onLoadFinished(page, cacheOnly);
                }

            }
        });
        addRequest(request);
    }

    /**
     * Adds each feed item's moment info, stamped with the current user id, to the adapter in
     * sorted order, and drops items without moment info. On page 1 any item of render type 8 or 9
     * turns load more off, unless onlyReceipt is set, in which case those items are skipped and
     * load more stays on. An empty page 1 shows placeholder items instead.
     */
    private void bindFeedItems(MomentListResult momentListResult, int page, boolean onlyReceipt,
                               boolean cacheOnly) {
        if (!CollectionUtils.isEmpty(momentListResult.mFeedItems)) {
            List<Moment> moments = new ArrayList<>(momentListResult.mFeedItems.size());
            boolean loadMore = false;
            for (MomentFeedItem momentFeedItem : momentListResult.mFeedItems) {
                // judge render type
                if (page == 1) {
                    boolean specialFeed = momentFeedItem.mRenderType == 8 || momentFeedItem
                            .mRenderType == 9;
                    loadMore = loadMore || specialFeed;

                    if (onlyReceipt && specialFeed) {
                        continue;
                    }
                }

                Moment moment = momentFeedItem.getMomentInfo();
                if (moment != null) {
                    moment.setLocalUserId(AccountManager.getInstance().getUserInfo().mUId);
                    moments.add(moment);
                }
            }

            adapter.insertMomentsSorted(moments);
            adapter.setLoadMoreEnabled(onlyReceipt || !loadMore);

        } else if (page == 1) {
            adapter.buildPlaceholderItems();
        }

        // Page 1 always scrolls back to the top.
        if (page == 1) {
            layoutManager.scrollToPosition(0);
        }
        // 首页时，如果是仅缓存模式，则回调一次正常请求
        if (page == 1 && cacheOnly) {
            loadPage(page, false);
        }
    }

    /**
     * Reads the playback position from a video view looked up in the host activity; returns 0 when
     * there is no activity or no view.
     */
    public int getVideoPosition() {
        int offset = 0;
        if (getActivity() == null) {
            return offset;
        }
        IjkVideoView view = (IjkVideoView) getActivity().findViewById(ToolResources.IdRes
                .video_view);
        if (view != null) {
            offset = view.getCurrentPosition();
        }
        return offset;
    }

    /**
     * Only forwards the flag, and does nothing before the adapter exists.
     */
    public void setAdapterFooter(boolean animateLike) {
        if (adapter != null) {
            adapter.setAnimateLike(animateLike);
        }
    }

    /**
     * Reads the publish state once; onEmpty does nothing, so no event is posted when there is no
     * state.
     */
    private void subscribePublishProgress(MomentPostManager service) {
        service.getPublishStatus(new ResultCallback<PublishState>() {
            @Override
            public void onResult(PublishState item) {
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    EventBus.getDefault().post(new PublishProgressEvent(item.state, item.progress, item.failCount,
                            item.finishedCount, item.totalCount));
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Unlike getMomentById, this does not wait for the service: if it is not bound yet, the
     * callback gets onEmpty at once.
     */
    public void queryPosts(ResultCallback<PublishState> callback) {
        MomentPostManager service = postServiceProvider.getService();
        if (service != null) {
            service.getPublishStatus(callback);
        } else {
            callback.onEmpty();
        }
    }

    /**
     * Queries local moments for babyId between after and before. The
     * callback may be null. For page 1, when moments are found, render types 8 and 9 are cleared
     * before they are inserted.
     */
    private void queryMomentsByRange(MomentPostManager service, final int page, long after,
                                     long before, final ResultCallback<List<Moment>> callback) {
        // Each non-empty result is inserted in sorted order and turns load more back on; the
        // callback hears the result only while the activity is alive.
        service.queryMoments(babyId, after, before, new
                ResultCallback<List<Moment>>() {
                    @Override
                    public void onResult(List<Moment> item) {
                        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                            if (!CollectionUtils.isEmpty(item)) {
                                if (page == 1) {
                                    assignPlaceholderIds();
                                }
                                adapter.insertMomentsSorted(item);
                                adapter.setLoadMoreEnabled(true);
                            }

                            if (callback != null) {
                                callback.onResult(item);
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                            if (callback != null) {
                                callback.onEmpty();
                            }
                        }
                    }
                });
    }

    /**
     * Removes every moment of render type 8 or 9 from the adapter and returns whether it found
     * any. Ids count up from Integer.MIN_VALUE + 1, so two such items get -2147483647 and
     * -2147483646. Items are collected first and removed afterwards, so the adapter's list is not
     * changed while it is being iterated.
     */
    private boolean assignPlaceholderIds() {
        List<Moment> todoItems = new ArrayList<>(0);
        int placeholderId = Integer.MIN_VALUE;
        for (Object item : adapter.getItems()) {
            if (item instanceof Moment) {
                Moment data = (Moment) item;
                if (data.getRenderType() == 8 || data.getRenderType()
                        == 9) {
                    // assign fake id so the item can be removed from adapter
                    placeholderId++;
                    data.setMomentId(Integer.toString(placeholderId));
                    todoItems.add((Moment) item);
                }
            }
        }

        for (Moment item : todoItems) {
            adapter.removeMoment(item);
        }

        return !CollectionUtils.isEmpty(todoItems);
    }

    /**
     * Waits until the service is bound before asking it; the callback receives the service's
     * answer directly.
     */
    public void getMomentById(final String id, final ResultCallback<Moment> callback) {
        postServiceProvider.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
            @Override
            public void onServiceReady(MomentPostManager service) {
                service.getMoment(id, callback);
            }
        });
    }

    @Override
    public void showLoading(String text) {
        super.showLoading(text);
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    /**
     * Stores the moment for the later dialog click and share-cancel event. Render type 1 with at
     * most nine photos gets one dialog option set, and every other moment gets the other.
     */
    public void share(Moment moment) {
        analyse("时光记录-分享");
        shareMoment = moment;
        if (moment.getRenderType() == 1 && moment
                .getPhotoCount() <= 9) {
            showShareDialog(getActivity(), "puzzle_weixin_timeline_qq");
        } else {
            showShareDialog(getActivity(), "weixin_timeline_qq_qzone");
        }
    }

    /**
     * Logs an analytics label only for options 10, 2, 3 and 5, then shares shareMoment through the
     * chosen option.
     */
    @Override
    public void onShareDialogClick(int which) {
        if (which == 10) {
            analyse("记录分享-拼图晒娃点击");
        } else if (which == 2) {
            analyse("记录分享-微信好友点击");
        } else if (which == 3) {
            analyse("记录分享-朋友圈点击");
        } else if (which == 5) {
            analyse("记录分享-QQ好友点击");
        }
        MomentShareHelper.shareMoment((BaseActivity) getActivity(), shareMoment, which);
        super.onShareDialogClick(which);
    }

    /**
     * Posting thread mode runs the reload on whatever thread posted the event; priority 1 puts
     * this subscriber ahead of default-priority ones.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onEventMainThread(ReloadEvent event) {
        loadPage(1, false);
    }

    /**
     * Cancelling stops lower-priority subscribers from receiving the event, and EventBus allows
     * that only from a POSTING subscriber. A share action is reported only when a moment was
     * shared, the result code is 0 and the platform is not the one excluded by name.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onEventMainThread(ShareCancelEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);

        if (shareMoment != null && event.resultCode == 0 && !TextUtils.equals(event.platform,
                "Sina")) {
            ShareActionApi.sendShareActionWithBid(shareMoment.getBabyId(), 2, AndroidUtils
                    .parseLong(shareMoment.getMomentId()));
        }
    }

    /**
     * Inserts the new moments in sorted order. If placeholder items of render type 8 or 9 were
     * removed, load more is turned back on and the list does not scroll; otherwise it scrolls so
     * the inserted row sits 45dp below the top, adding one to the index for the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentListEvent event) {
        if (!CollectionUtils.isEmpty(event.moments)) {
            final int index = adapter.insertMomentsSorted(event.moments);
            if (assignPlaceholderIds()) {
                adapter.setLoadMoreEnabled(true);
            } else if (index >= 0 && index < adapter.getDataCount()) {
                // scroll to offset
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(adapter.hasHeader() ? index + 1 :
                                index, AndroidUtils.dp2px(45f));
                        recyclerView.smoothScrollBy(0, 1);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentItemEvent event) {
        // Events without a moment are ignored.
        if (event.moment != null) {
            adapter.updateMoment(event.moment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentIdEvent event) {
        adapter.removeMomentById(event.value);
    }

    /**
     * Unregisters first so no event reaches the fragment after its view is gone; the service
     * connection is then released and the adapter reset, each only if it was created.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

        if (postServiceProvider != null) {
            postServiceProvider.release();
        }
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * onLoadSucceeded and onLoadFailed are called only while the fragment is alive; onLoadFinished
     * comes from onComplete, which has no such check.
     */
    public interface MomentLoadListener {
        /**
         * 加载成功回调

         * @param result 加载结果
         * *
         * @param page 页码
         * *
         * @param cacheOnly 是否是仅使用缓存
         */
        void onLoadSucceeded(MomentListResult result, int page, boolean cacheOnly);

        /**
         * 加载失败回调

         * @param page 页码
         * *
         * @param cacheOnly 是否是仅使用缓存
         */
        void onLoadFailed(int page, boolean cacheOnly);

        /**
         * 加载完成回调

         * @param page 页码
         * *
         * @param cacheOnly 是否是仅使用缓存
         */
        void onLoadFinished(int page, boolean cacheOnly);
    }

    /**
     * refreshView is null when the fragment was created with refresh disabled.
     */
    public interface ViewCreatedListener {
        void onViewCreated(PullToRefreshCommentRecyclerView refreshView, CommentRecyclerView
                recyclerView);
    }
}
