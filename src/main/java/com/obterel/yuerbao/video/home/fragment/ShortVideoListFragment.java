/*
 * Shows a paged short-video list whose request, layout and behaviour depend on the page type
 * passed in its arguments. Each load builds a request through createLoader and asks for 30 items
 * per page. The shared requestCallback turns the response into VideoItems, picks a linear list or
 * a two-column grid from the first item's content type, and fills the adapter: page 1 replaces the
 * items and later pages append. The page counter, hasMore, lastContentType and adapter are shared
 * by the callback, the load-more listener and the EventBus handlers, which are registered while
 * the view exists.
 */
package com.obterel.yuerbao.video.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.analy.ExposureTracker;
import com.obterel.yuerbao.event.ActivityStateEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.video.activity.activity.ShortVideoActivityDetailActivity;
import com.obterel.yuerbao.video.detail.event.VideoPositionEvent;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.home.adapter.VideoListAdapter;
import com.obterel.yuerbao.video.home.event.ScrollStateChangedEvent;
import com.obterel.yuerbao.video.home.event.VideoListRefreshEvent;
import com.obterel.yuerbao.video.home.event.VideoUpdateCountEvent;
import com.obterel.yuerbao.video.home.model.BaseVideoListModel;
import com.obterel.yuerbao.video.home.model.VideoItem;
import com.obterel.yuerbao.video.home.model.VideoItemList;
import com.obterel.yuerbao.video.home.model.VideoList;
import com.obterel.yuerbao.video.home.request.VideoHomeRequest;
import com.obterel.yuerbao.video.home.widget.VideoSpacingDecoration;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.LayoutManagerUtils;
import com.valsaro.android.analyse.ListExposureTracker;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.analyse.superclass.ItemConverter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.media.cache.VideoPreloader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.ForumHomeView;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class ShortVideoListFragment extends BaseFragment implements ForumHomeView {
    private RecyclerView recyclerView;
    private PullToRefreshRecyclerView refreshLayout;
    private EmptyView emptyView;
    // 是否还有更多数据
    private boolean hasMore = true;
    // 当前主页面的tab类型
    private int pageType;
    // 主页面的tab名
    private String tabName;
    /**
     * 1-based number of the last requested page. loadNextPage increments it before sending,
     * failure handlers decrement it back, and isFirstPage tests it against 1.
     */
    private int page = 1;
    private VideoListAdapter adapter;
    /**
     * Content type of the first item of the most recent non-empty page, 0 until then. Value 3
     * selects the linear layout and makes VideoPositionEvent handling return early.
     */
    private int lastContentType;
    /**
     * The latest request. Refresh paths cancel it while it is still running, and loadNextPage only
     * starts a new one once it has finished, so two next-page requests never overlap.
     */
    private PageRequest loader;
    // 视频活动所需参数
    private long videoActivityId;
    private int activityTab;
    /**
     * Starts at -1, which no RecyclerView scroll state equals, so the first reported state change
     * always posts an event.
     */
    private int lastScrollState = -1;
    /**
     * Assigned in getPageListener and null until then, hence the null check before recordItems.
     * The grid adapter's converter reads it when converting items.
     */
    ListExposureTracker pageTracker;
    /**
     * Inflated only for page type 5. pointText and pointGuideText point into it and stay null for
     * the other types.
     */
    private View profileHeaderView;
    private TextView pointText;
    private TextView pointGuideText;

    AdapterDividerItemDecoration dividerDecoration
            = new AdapterDividerItemDecoration(getActivity(), Color.parseColor("#e4e4e4"), 1);
    /**
     * Spacing of 1.5dp between grid cells. The grid branch pairs it with a padding of the same
     * size.
     */
    VideoSpacingDecoration gridSpacingDecoration = new VideoSpacingDecoration(AndroidUtils.dp2px(1.5f));

    /**
     * One callback serves first-page and next-page requests alike, so every branch tells them
     * apart through isFirstPage, which reads the current page field.
     */
    private ResultCallback<BaseVideoListModel> requestCallback = new ResultCallback<BaseVideoListModel>() {
        @Override
        public void onFinish() {
            // Only a first-page load drives the pull-to-refresh indicator, so only that load ends
            // it.
            if (isFirstPage()) {
                refreshLayout.onRefreshComplete();
            }
        }

        @Override
        public void onSuccess(final BaseVideoListModel model) {
            // If the fragment has been detached before the response arrives, the result is dropped
            // because the views can no longer be used.
            if (getActivity() == null) {
                return;
            }
            if (model.isSuccess()) {
                final List<VideoItem> list = new ArrayList<>();
                // Handles two response shapes. A VideoItemList supplies its items directly, and a
                // null or empty list adds nothing. A VideoList is converted with
                // parse2VideoItemList.
                if (model instanceof VideoItemList) {
                    if (!CollectionUtils.isEmpty(model.getList())) {
                        list.addAll(model.getList());
                    }
                } else if (model instanceof VideoList) {
                    VideoList model_temp = (VideoList) model;
                    list.addAll(model_temp.parse2VideoItemList().getList());
                }
                // True when the fetched list is empty. It drives the empty state, and hasMore is
                // later set to its negation, so an empty page stops load-more.
                final boolean isHasMore = CollectionUtils.isEmpty(list);
                if (isFirstPage()) {
                    if (isHasMore) {
                        showEmptyState();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Defaults to 1 when the first page is empty, so an empty result is handled as
                    // grid content when the layout is chosen.
                    int newContentType = 1;
                    if (!isHasMore) {
                        newContentType = list.get(0).mContentType;
                        if (pageType == 2 && list.get(0).mVideo != null) {
                            // On the follow tab (type 2), the first video id of page 1 is saved in
                            // preferences under a fixed key.
                            PreferenceUtils.putString(AndroidUtils.getAppContext(), "follow_tab_last_video_id", String.valueOf(list.get(0).mVideo.videoId));
                        }
                    }

                    // The layout and adapter are rebuilt only on the first load, or when the
                    // content type moves to or from 3. For example, going from 1 to 3 rebuilds
                    // into a list, while going from 1 to 2 keeps the existing grid and adapter.
                    if (recyclerView.getAdapter() == null ||
                            (lastContentType != newContentType && (newContentType == 3 || lastContentType == 3))) {

                        // Type 3 gets a vertical linear list with a 1px divider and no padding.
                        // The grid decoration is removed first so the two decorations never stack.
                        if (newContentType == 3) {
                            recyclerView.removeItemDecoration(gridSpacingDecoration);
                            recyclerView.addItemDecoration(dividerDecoration);
                            recyclerView.setPadding(0, 0, 0, 0);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                            adapter = new VideoListAdapter(ShortVideoListFragment.this, isFeedTab());
                            recyclerView.setAdapter(adapter);

                        } else {
                            recyclerView.removeItemDecoration(dividerDecoration);
                            recyclerView.addItemDecoration(gridSpacingDecoration);
                            final int spacing = AndroidUtils.dp2px(1.5f);
                            // Horizontal and bottom padding are the negative spacing. Top padding
                            // is positive for tracked tabs and type 6, and negative for every
                            // other type.
                            if (isTrackedTab() || 6 == pageType) {
                                recyclerView.setPadding(-spacing, spacing, -spacing, -spacing);
                            } else {
                                recyclerView.setPadding(-spacing, -spacing, -spacing, -spacing);
                            }
                            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);

                            adapter = new VideoListAdapter(ShortVideoListFragment.this, isFeedTab());
                            adapter.setConverter(new ItemConverter() {
                                @Override
                                public Object convert(Object object) {
                                    return pageTracker.getItemTag(object);
                                }
                            });
                            // The profile header is attached only for type 5, and only when the
                            // header view exists and the response carries a top bar. Top spacing
                            // of the first row is then skipped below the header.
                            if (pageType == 5 && profileHeaderView != null
                                    && model.mVideoUserPageTopBar != null) {
                                adapter.setHeaderView(profileHeaderView);
                                gridSpacingDecoration.setSkipFirstRowTop(true);
                                pointGuideText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The click opens the top bar's target URL only when that
                                        // URL is non-empty. The model it reads is the one from the
                                        // load that built this adapter.
                                        if (!TextUtils.isEmpty(model.mVideoUserPageTopBar.targetUrl)) {
                                            UrlRouter.openUrl(model.mVideoUserPageTopBar.targetUrl, getActivity());
                                        }
                                    }
                                });
                                pointText.setText(model.mVideoUserPageTopBar.content);
                            }

                            // hasMore is read at call time, so load-more always reflects the most
                            // recent response.
                            adapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
                                @Override
                                public boolean hasMore() {
                                    return hasMore;

                                }

                                @Override
                                public void onLoadMore() {
                                    loadNextPage();
                                }
                            });

                            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Positions beyond the item list, such as a footer row, are
                                    // ignored.
                                    if (position >= adapter.getItems().size()) {
                                        return;
                                    }
                                    VideoItem videoItem = adapter.getItems().get(position);
                                    // Content type 2 is an activity entry: the click opens the
                                    // activity detail screen with the activity id and records a
                                    // click event. Entries without an activity do nothing.
                                    if (videoItem.mContentType == 2) {
                                        if (videoItem.mActivity == null) {
                                            return;
                                        }
                                        Intent intent = new Intent(getActivity(), ShortVideoActivityDetailActivity.class);
                                        intent.putExtra("video_activity_id", videoItem.mActivity.activityId);
                                        ShortVideoListFragment.this.startActivity(intent);
                                        Map<String, Object> map = new HashMap<>(1);
                                        map.put("event_id", Long.toString(videoItem.mActivity.activityId));
                                        analyse("小视频列表页-活动入口点击", map);
                                    } else {//视频内容跳转
                                        ShortVideoDetail videoDetail = videoItem.mVideo;
                                        if (videoDetail != null) {
                                            // The detail screen receives only content type 1 items
                                            // that have a video, plus the clicked video's index in
                                            // that filtered list. For example, items [activity,
                                            // video A, video B] with B clicked give the list [A,
                                            // B] and index 1.
                                            final List<ShortVideoDetail> list = new ArrayList<>();
                                            for (VideoItem item : adapter.getItems()) {
                                                if (item.mContentType == 1
                                                        && item.mVideo != null) {
                                                    list.add(item.mVideo);
                                                }
                                            }
                                            int index = list.indexOf(videoDetail);
                                            if (index == -1) {//没找到时默认index为0
                                                index = 0;
                                            }
                                            // Click analytics fire for tracked tabs only. The tab
                                            // label is set for types 0, 1 and 2, which are exactly
                                            // the tracked types.
                                            if (isTrackedTab()) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("s_video_id", videoDetail.videoId);
                                                map.put("position", index);
                                                map.put("page_track_data", adapter.getPageTrackData(videoDetail));
                                                map.put("item_track_data", videoDetail.analyseIdTrackData());
                                                if (pageType == 0) {
                                                    map.put("tab", "热门");
                                                } else if (pageType == 1) {
                                                    map.put("tab", "最新");
                                                } else if (pageType == 2) {
                                                    map.put("tab", "关注");
                                                }
                                                analyse("小视频列表页点击", map);
                                            }
                                            // Bundle.getInt returns 0 when no uid argument exists,
                                            // which is the case for both factory methods.
                                            int uid = getArguments().getInt("uid");
                                            ShortVideoHelper.openDetail(getActivity(), videoDetail.videoId, page, list, index, pageType, uid);

                                        }
                                    }
                                }
                            });

                            recyclerView.setAdapter(adapter);

                        }
                    }
                    // After each first-page success, tracked tabs announce the refresh. They
                    // report the update count only when it is positive and the adapter still holds
                    // items, which here means the items from before the clear below. So the very
                    // first load never posts a count.
                    if (isTrackedTab()) {
                        EventBus.getDefault().post(new VideoListRefreshEvent());
                        if (model.mUpdateCount > 0 && adapter.getItems().size() > 0) {
                            EventBus.getDefault().post(new VideoUpdateCountEvent(model.mUpdateCount));
                        }
                    }
                    // The clear runs after the layout decision and before addItems, so a
                    // first-page load replaces the list instead of appending to it.
                    adapter.clearItems();
                } else if (adapter != null) {
                    // For later pages, the adapter is told that loading finished before the new
                    // items are appended.
                    adapter.onLoadSuccess();
                }
                // lastContentType follows the first item of every non-empty page, not only the
                // first page.
                if (!isHasMore) {
                    VideoItem video = list.get(0);
                    lastContentType = video.mContentType;
                }
                if (pageTracker != null) {
                    pageTracker.recordItems(true, "defatult", model.getList());
                }
                adapter.addItems(list);
                //预加载视频
                if (isFirstPage()) {
                    // Only a first-page load preloads at this point. Later preloads come from the
                    // scroll listener when scrolling stops on a tracked tab.
                    preloadVisibleVideos();
                }
                // A full page sets hasMore to true. An empty page sets it to false, and the
                // load-more listener then stops asking.
                hasMore = !isHasMore;
            } else {
                // On a failed response, page 1 shows a retry view. A later page rolls the page
                // number back so the next load-more asks for the same page again: if page 3 fails,
                // page becomes 2, and loadNextPage requests 3 again.
                if (isFirstPage()) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirstPage();
                        }
                    });
                } else {
                    page -= 1;
                }
                ToastUtils.showShortToast(model.mMessage);
            }
            if (isTrackedTab()) {
                // Tracked tabs report the success flag of every response. onError reports false
                // only for first-page failures.
                EventBus.getDefault().post(new RequestResultEvent(model.isSuccess()));
            }
        }

        @Override
        public void onError(Exception error) {

            if (getActivity() != null) {
                // Mirrors the failed-response branch without a toast, and for later pages it also
                // tells the adapter that loading failed.
                if (isFirstPage()) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirstPage();
                        }
                    });
                    if (isTrackedTab()) {
                        EventBus.getDefault().post(new RequestResultEvent(false));
                    }
                } else {
                    page -= 1;
                    if (adapter != null) {
                        adapter.onLoadFailed();
                    }
                }
            }
        }

        // Chooses the empty message by page type. Type 4 and the user's own profile (type 5 with
        // the uid argument equal to the signed-in user) offer a publish button. Another user's
        // profile shows text only, and every other type shows a generic empty text.
        private void showEmptyState() {
            if (pageType == 4) {
                emptyView.showEmptyWithStrings(R.drawable.img_publish, "暂无发布",
                        "你的视频可以很受欢迎哦~", getString(R.string.string_go_to_post),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                UrlRouter.openUrl("yuerbao://yb/shortvideo/publish", getActivity());

                            }
                        });
            } else if (pageType == 5) {
                if (getArguments().getInt("uid") == AccountManager.getInstance().getUserInfo().mUId) {
                    //个人中心 我的作品
                    emptyView.showEmptyWithStrings(R.drawable.img_publish, "暂无发布", "你家宝宝这么可爱不来晒晒有点浪费哦~", getString(R.string.string_go_to_post),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UrlRouter.openUrl("yuerbao://yb/shortvideo/publish", getActivity());
                                }
                            });
                } else {
                    //个人中心 TA的作品
                    emptyView.showEmptyWithStrings(R.drawable.img_publish, "暂无发布",
                            " 这位宝妈可能忙着带宝宝呢~", null, null);

                }
            } else {
                emptyView.showEmptyText(R.string.load_empty, 0);
            }
        }
    };

    /**
     * needRequest false makes the first onCreateView skip the initial load. The flag is reset to
     * true afterwards, so a recreated view does load.
     */
    public static ShortVideoListFragment newInstance(int pageType, String tabName, boolean needRequest) {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        Bundle args = new Bundle();
        args.putInt("page_type", pageType);
        args.putString("tab_name", tabName);
        args.putBoolean("yuer_need_request", needRequest);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Puts the activity id and tab in the arguments for the request, but no tab name, so onResume
     * registers no exposure tracker for these instances.
     */
    public static ShortVideoListFragment newActivityInstance(int pageType, long videoActivityId, int activityTab) {
        ShortVideoListFragment fragment = new ShortVideoListFragment();
        Bundle args = new Bundle();
        args.putInt("page_type", pageType);
        args.putLong("video_activity_id", videoActivityId);
        args.putInt("activity_tab", activityTab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read on every view creation. Missing keys yield 0 or null, which are the
        // defaults of getInt, getLong and getString.
        View view = inflater.inflate(R.layout.layout_page_load_more_recycler, container, false);
        Bundle args = getArguments();
        pageType = args.getInt("page_type");
        videoActivityId = args.getLong("video_activity_id");
        activityTab = args.getInt("activity_tab");
        tabName = args.getString("tab_name");
        refreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.prt_recycler);
        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setFocusable(false);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        if (pageType == 5) {
            profileHeaderView = inflater.inflate(R.layout.video_layout_self_profile_header, container, false);
            pointText = (TextView) profileHeaderView.findViewById(R.id.tv_point);
            pointGuideText = (TextView) profileHeaderView.findViewById(R.id.tv_point_guide);
        }
        // Pull-to-refresh is disabled for types 0, 5 and 6. Every other type refreshes from the
        // top.
        refreshLayout.setMode(pageType == 5
                || pageType == 6 || pageType == 0 ?
                PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A running request is cancelled before page 1 reloads, because both requests
                // would report into the same callback.
                if (loader != null && !loader.isFinished()) {
                    loader.cancel();
                }
                loadFirstPage();
            }
        });
        // The loading state is shown even when the initial request is skipped.
        emptyView.showLoading();
        if (getArguments().getBoolean("yuer_need_request", true)) {
            loadFirstPage();
        }
        getArguments().putBoolean("yuer_need_request", true);
        addScrollListener();
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return view;
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // On tracked tabs, visible videos are preloaded each time scrolling stops. A
                // ScrollStateChangedEvent is posted only when the state actually differs from the
                // previous one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isTrackedTab()) {
                    preloadVisibleVideos();
                }
                if (lastScrollState != newState && isTrackedTab()) {
                    lastScrollState = newState;
                    EventBus.getDefault().post(new ScrollStateChangedEvent());
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Maps the visible adapter positions to item indexes and preloads the original URL of each
     * visible video. With a header, the range is widened by one on each side and then clamped:
     * with a header, 12 items and positions 0 to 5 visible, indexes 0 to 6 are preloaded.
     */
    private void preloadVisibleVideos() {
        int firstVisible = LayoutManagerUtils.findFirstVisiblePosition(recyclerView.getLayoutManager());
        int lastVisible = LayoutManagerUtils.findLastVisiblePosition(recyclerView.getLayoutManager());
        int headerCount = adapter.hasHeader() ? 1 : 0;
        firstVisible = firstVisible - headerCount;
        lastVisible = lastVisible + headerCount;
        firstVisible = firstVisible >= 0 ? firstVisible : 0;
        lastVisible = lastVisible >= adapter.getItems().size() ? adapter.getItems().size() - 1 : lastVisible;
        // An empty item list clamps the last index to -1, which is below the first index, so
        // nothing is preloaded.
        if (lastVisible >= firstVisible) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                VideoItem item = adapter.getItems().get(i);
                if (item.mVideo != null) {
                    VideoPreloader.getInstance().preload(item.mVideo.videoUrlOrigin);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending preloads are dropped whenever the fragment pauses.
        VideoPreloader.getInstance().clearAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ActivityStateEvent event) {
        // Nested scrolling follows the event's flag only when the event comes from this fragment's
        // own activity.
        if (event.isSameActivity(getActivity())) {
            recyclerView.setNestedScrollingEnabled(event.isEnabled());
        }
    }

    /**
     * 更新列表中对应视频的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onEventMainThread(final VideoPositionEvent event) {
        // Lists built from content type 3 are not patched.
        if (lastContentType == 3) {
            return;
        }
        // Patches the first item whose video id matches the event. Position 1 sets the comment
        // count, 0 the like count and 2 the share count, and 3 removes the item. Because of the
        // break, at most one item changes.
        Iterator<VideoItem> iterator = adapter.getItems().iterator();
        while (iterator.hasNext()) {
            ShortVideoDetail item = iterator.next().mVideo;
            if (item != null && item.videoId == event.videoId) {
                if (event.position == 1) {
                    item.commentCount = event.offset;
                } else if (event.position == 0) {
                    // The liked state is inferred from the count change: with a like count of 10,
                    // an offset of 11 marks the video liked and an offset of 9 marks it not liked.
                    item.isLiked = item.likeCount < event.offset;
                    item.likeCount = event.offset;
                } else if (event.position == 2) {
                    item.shareCount = event.offset;
                } else if (event.position == 3) {
                    iterator.remove();
                }
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;

            }
        }
    }

    /**
     * Cancels a running request, shows the refresh indicator for every type except 5 and 6, and
     * then loads page 1.
     */
    public void refresh() {
        if (loader != null && !loader.isFinished()) {
            loader.cancel();
        }
        if (pageType != 5 &&
                pageType != 6) {
            refreshLayout.setRefreshing(true);
        }
        loadFirstPage();
    }

    /**
     * Resets paging to page 1 with 30 items per page. It does not cancel an earlier request
     * itself, so callers that need that must do it first.
     */
    private void loadFirstPage() {
        loader = createLoader();
        page = 1;
        loader.setPage(page);
        loader.setPageSize(30);
        loader.setCallback(requestCallback);
        addRequest(loader);
    }

    /**
     * Starts the next page only when no request is running, so load-more calls made while one is
     * in flight are ignored. The page number is incremented before the request is built.
     */
    private void loadNextPage() {
        if (loader == null || loader.isFinished()) {
            loader = createLoader();
            loader.setPage(page += 1);
            loader.setPageSize(30);
            loader.setCallback(requestCallback);
            addRequest(loader);
        }
    }

    @Override
    public List<PageListener> getPageListener() {
        // Each call builds a fresh tracker and replaces pageTracker. The tracker shifts the first
        // visible position down by one.
        pageTracker = new ListExposureTracker(refreshLayout) {
            @Override
            protected int adjustFirstPosition(int firstPos) {
                return firstPos - 1;
            }
        };
        List<PageListener> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("e_name", "小视频列表");
        pageTracker.setExtraParams(map);
        list.add(pageTracker);
        return list;

    }

    private boolean isFirstPage() {
        return page == 1;
    }

    /**
     * Feed tabs (types 0, 1 and 6) are the value passed to every adapter this fragment builds.
     */
    private boolean isFeedTab() {
        return pageType == 0 || pageType == 1 || pageType == 6;
    }

    /**
     * Tracked tabs (types 0, 1 and 2) gate click analytics, EventBus posts and scroll-time
     * preloading.
     */
    private boolean isTrackedTab() {
        return pageType == 0 || pageType == 1 || pageType == 2;
    }

    private PageRequest<VideoList> createLoader() {
        int uid = getArguments().getInt("uid");
        PageRequest request = ShortVideoHelper.createRequest(pageType, uid, videoActivityId, activityTab);
        if (request instanceof VideoHomeRequest && pageType == 0) {
            // The is_first preference is read and then set to false, so only the first type 0
            // request ever made with these preferences sends 1.
            boolean isFirst = PreferenceUtils.getBooleanOrDefault(AndroidUtils.getAppContext(), "is_first", true);
            PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_first", false);
            ((VideoHomeRequest) request).setIsFirst(isFirst ? 1 : 0);
        }
        // For the follow tab, the video id of the item at the top of the current list is sent as
        // the last viewed id. An empty adapter sends none.
        if (request instanceof VideoHomeRequest && pageType == 2
                && adapter != null && adapter instanceof VideoListAdapter
                && !CollectionUtils.isEmpty(adapter.getItems())) {
            VideoItem item = adapter.getItemAt(0);
            if (item.mVideo != null) {
                ((VideoHomeRequest) request).setLastViewId(item.mVideo.videoId);
            }
        }
        return request;
    }

    /**
     * 插入一条数据
     *
     * @param videoItem
     */
    public void insertVideoItem(VideoItem videoItem) {
        // Does nothing until the first successful load has created the adapter. After that, it
        // puts the item at the top and hides the empty view.
        if (adapter != null) {
            adapter.getItems().add(0, videoItem);
            adapter.notifyDataSetChanged();
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onHomeRefresh() {
        // Reloads page 1 without cancelling a running request.
        loadFirstPage();
    }

    @Override
    public void onTabShown() {
        // Loads only when nothing has been loaded yet or the list is empty.
        if (adapter == null || adapter.isEmpty()) {
            loadFirstPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers a new exposure tracker for tabbed instances. Activity instances
        // have no tab name and skip this.
        if (!TextUtils.isEmpty(tabName)) {
            PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
            ExposureTracker tracker = new ExposureTracker(recyclerView);
            final Map<String, Object> map = new HashMap<>();
            map.put("router", "bb/forum/home");
            map.put("tab", tabName);
            map.put("e_name", "育儿_feed曝光");
            tracker.setExtraParams(map);
            PageListenerRegistry.getInstance().addListener(pageInfo, tracker);
        }
    }
}
