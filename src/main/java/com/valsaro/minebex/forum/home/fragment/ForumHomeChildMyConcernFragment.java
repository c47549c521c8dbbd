/*
 * Shows the followed-users feed tab and mirrors a local short-video upload as an extra post at the
 * top of that feed. requestFeed loads the first page through feedCallback, which either replaces
 * the adapter's items or, when zero or one item comes back, shows the recommended-followers child
 * fragment and ends paging. Later pages come through loadMoreFeed and loadMoreCallback, keyed on
 * the last item's mFeedId. The upload post lives in shortVideoPost; it is created from a cached
 * draft in initRecyclerView or from ShortVideoEvent, updated per event type, and handed to
 * uploadingPost for a timed reset. EventBus registration spans onCreate to onDestroy, while the
 * view fields are set only from onCreateView onward.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obterel.yuerbao.analy.ExposureTracker;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.video.service.FeedData;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.obterel.yuerbao.video.service.ShortVideoEvent;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.obterel.yuerbao.account.AccountManager;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoRegistry;
import com.valsaro.android.analyse.PageListenerRegistry;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.fragment.RecommendFollowingFragment;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.home.ForumHomeView;
import com.valsaro.minebex.forum.home.adapter.HotTabPostAdapter;
import com.valsaro.minebex.forum.home.event.RequestResultEvent;
import com.valsaro.minebex.forum.home.request.ForumHomeHotTabRequest;
import com.valsaro.minebex.forum.post.model.ForumHomeHotTabReqResult;
import com.valsaro.minebex.forum.post.model.ForumHotTabPostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页我的关注
 */
@AnalyseSkip
public class ForumHomeChildMyConcernFragment extends BaseFragment implements ForumHomeView {

    /**
     * Both come from the arguments in onCreate; tabName is also handed to the adapter and put into
     * the exposure-tracking extras.
     */
    protected String tabId;
    protected String tabName;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private EmptyView emptyView;
    private HotTabPostAdapter feedAdapter;
    /**
     * Read by the adapter's load-more listener. It becomes false when a load-more page is empty or
     * the recommendation view is shown, and true again after any non-empty page.
     */
    private boolean hasMore = true;
    /**
     * Guards refreshIfIdle against starting a second first-page request. Only requestFeed sets it;
     * load-more requests leave it untouched.
     */
    private boolean isLoading;
    private FrameLayout recommendContainer;
    /**
     * The synthetic upload post. The same object is reused so that contains, removeItem and the
     * fixed position 0 keep finding it. It becomes null after event types 3 and 2.
     */
    private ForumHotTabPostData shortVideoPost;
    /**
     * The post that went through event type 2; hideUploadingPost resets its state to 0 and redraws
     * its row.
     */
    private ForumHotTabPostData uploadingPost;
    /**
     * Set before the upload cache is read, so the cache is read at most once per fragment
     * instance, even when the view is recreated.
     */
    private boolean uploadRequested = false;
    /**
     * Data from the type 2 event, used by onShareDialogClick; a consumed ShareCancelEvent sets it
     * back to null.
     */
    private FeedData shortVideoInfo;

    private ResultCallback<ForumHomeHotTabReqResult> feedCallback = new ResultCallback<ForumHomeHotTabReqResult>() {
        @Override
        public void onFinish() {
            // Clearing the flag lets refreshIfIdle start a new first-page request.
            isLoading = false;
        }

        @Override
        public void onSuccess(ForumHomeHotTabReqResult result) {
            if (result != null) {
                List<ForumHotTabPostData> feedList = result.mFeedList;
                if (!CollectionUtils.isEmpty(feedList)) {
                    // A one-item result is not listed; only its mFollowers list is passed to the
                    // recommendation fragment, and paging stops.
                    if (feedList.size() == 1) {
                        showRecommendFollowers(feedList.get(0).mFollowers);
                    } else {
                        // This is a page from cursor 0, so it replaces the current items instead
                        // of appending to them.
                        feedAdapter.clearItems();
                        feedAdapter.addItems(feedList);
                        hasMore = true;
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A null or empty list gives the empty text plus recommendations with a null
                    // follower list.
                    showRecommendFollowers(null);
                }

                // clearItems also removed the synthetic upload post, so it is put back at the top
                // here; the contains check keeps it from appearing twice.
                if (shortVideoPost != null && !feedAdapter.getItems().contains(shortVideoPost)) {
                    feedAdapter.insertItem(0, shortVideoPost);
                    recommendContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            // Posted on every success callback; a null result, or one whose isSuccess is false,
            // reports false.
            EventBus.getDefault().post(new RequestResultEvent(result != null && result.isSuccess()));
        }

        @Override
        public void onError(Exception e) {
            EventBus.getDefault().post(new RequestResultEvent(false));
            // The retry button on the error view simply repeats the first-page request.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestFeed();
                }
            });
        }
    };

    /**
     * Appends later pages to the list; it never resets the list and does not touch isLoading.
     */
    private ResultCallback<ForumHomeHotTabReqResult> loadMoreCallback = new ResultCallback<ForumHomeHotTabReqResult>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(ForumHomeHotTabReqResult result) {
            // The adapter's load-more state changes only when there are items to show it under.
            if (feedAdapter.getItems().size() > 0) {
                feedAdapter.onLoadSuccess();
            }
            if (result != null && !CollectionUtils.isEmpty(result.mFeedList)) {
                feedAdapter.addItems(result.mFeedList);
                hasMore = true;
            } else {
                // An empty or null page stops the listener from asking for more.
                hasMore = false;
            }
        }

        @Override
        public void onError(Exception e) {
            if (feedAdapter.getItems().size() > 0) {
                feedAdapter.onLoadFailed();
            }
        }
    };
    /**
     * Runs the 10-second reset of the upload post on the main thread; onDestroyView clears its
     * queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * isFirst is stored as the need-request flag read in onCreateView.
     */
    public static ForumHomeChildMyConcernFragment newInstance(String id, String name, boolean isFirst) {
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", id);
        bundle.putString("key_tab_tab_name", name);
        bundle.putBoolean("yuer_need_request", isFirst);
        ForumHomeChildMyConcernFragment fragment = new ForumHomeChildMyConcernFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId = getArguments().getString("key_tab_id");
        tabName = getArguments().getString("key_tab_tab_name");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_home_child_my_concern, container, false);
        initViews(view);
        initRecyclerView();
        // A missing flag counts as true. For example, with isFirst false the first view skips the
        // request; the flag is then set back to true, so a recreated view does request.
        if (getArguments().getBoolean("yuer_need_request", true)) {
            requestFeed();
        }
        getArguments().putBoolean("yuer_need_request", true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Leaving the tab ends the upload-success display at once, without waiting for the
            // 10-second timer.
            hideUploadingPost();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoading = false;
        // Drops the pending hide runnable so it does not fire after the view has been torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        recommendContainer = (FrameLayout) view.findViewById(R.id.fl_recommend_container);
        emptyView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    private void initRecyclerView() {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedAdapter = new HotTabPostAdapter(this);
        feedAdapter.setTab(tabName);
        // The header occupies adapter position 0, which is why positions computed in this class
        // add 1 when hasHeader is true.
        feedAdapter.setHeaderView(createHeaderView());
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                loadMoreFeed();
            }
        });

        // Restores an upload draft from the cache only when the service holds no current draft.
        // The cache is read on a background thread.
        if (ShortVideoService.getCurrentDraft() == null && !uploadRequested) {
            uploadRequested = true;
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, ShortVideoDraft>() {
                @Override
                protected ShortVideoDraft doInBackground(Void... voids) {
                    return ShortVideoHelper.getUploadCache();
                }

                @Override
                protected void onPostExecute(ShortVideoDraft shortVideoDraft) {
                    // The result is ignored once the fragment is detached from its activity.
                    if (shortVideoDraft != null && getActivity() != null) {
                        shortVideoDraft.uploadState = 1;
                        // Registering the restored draft as current means later events of type 4
                        // rebuild the post from this same draft.
                        ShortVideoService.setCurrentDraft(shortVideoDraft);
                        buildShortVideoPost(shortVideoDraft);
                        shortVideoPost.mShortVideoUpload.localStateTwo = 1;
                        if (feedAdapter.getItems().contains(shortVideoPost)) {
                            // The synthetic post always sits at list index 0, so its adapter
                            // position is 1 with the header and 0 without it.
                            int index = feedAdapter.hasHeader() ? 1 : 0;
                            feedAdapter.notifyItemChanged(index);
                        } else {
                            feedAdapter.insertItem(0, shortVideoPost);
                        }
                    }
                }
            });
        }
    }

    private void showRecommendFragment(int container, List<Follower> list, String tag) {
        // The fragment is replaced into the container only when canShowView(tag) returns false;
        // otherwise the existing state is left as it is.
        if (!RecommendFollowingFragment.canShowView(tag)) {
            RecommendFollowingFragment recommendFollowingFragment = RecommendFollowingFragment.newInstanceWithFollowers(0, (ArrayList<Follower>) list);
            getChildFragmentManager().beginTransaction()
                    .replace(container, recommendFollowingFragment, tag)
                    .commit();
        }

    }

    private View createHeaderView() {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_forum_home_child_common_head, recyclerView, false);
        // Keeps the header at least 1 pixel tall even if its layout has no visible content.
        view.setMinimumHeight(1);
        return view;
    }

    private void requestFeed() {
        // Switches to the loading state and hides the recommendations before the request goes out.
        emptyLayout.setVisibility(View.VISIBLE);
        recommendContainer.setVisibility(View.GONE);
        emptyView.showLoading();
        // This is the first-page request with cursor 0; loadMoreFeed uses a first argument of 1
        // and the last item's id as the cursor.
        ForumHomeHotTabRequest request = new ForumHomeHotTabRequest(2, 20, 0);
        request.setCallback(feedCallback);
        addRequest(request);
        isLoading = true;
    }

    private void showRecommendFollowers(List<Follower> list) {
        recommendContainer.setVisibility(View.VISIBLE);
        emptyView.showEmptyText(R.string.forum_my_following_empty, -1);
        showRecommendFragment(R.id.fl_recommend_container, list, "FollowingShowInBottom");
        // Paging ends, because the recommendation view replaces the feed.
        hasMore = false;
    }

    private void loadMoreFeed() {
        List<ForumHotTabPostData> list = feedAdapter.getItems();
        if (!CollectionUtils.isEmpty(list)) {
            // The cursor is the mFeedId of the last listed item, parsed to int. If the list is
            // empty, no request is made.
            int lastId = AndroidUtils.parseInt(list.get(list.size() - 1).mFeedId);
            ForumHomeHotTabRequest request = new ForumHomeHotTabRequest(1, 20, lastId);
            request.setCallback(loadMoreCallback);
            addRequest(request);
        }
    }

    @Override
    public void onHomeRefresh() {
        // Refreshes whenever no first-page request is running, whatever the list holds.
        refreshIfIdle();
    }

    @Override
    public void onTabShown() {
        // Reselecting refreshes only an empty list. onHomeRefresh() refreshes whenever the fragment
        // is idle.
        if (feedAdapter.isEmpty()) {
            refreshIfIdle();
        }
    }

    private void refreshIfIdle() {
        // Skipped while a first-page request is running or before the view exists. Otherwise it
        // scrolls to the top so the reloaded first page is what the user sees.
        if (!isLoading && recyclerView != null) {
            recyclerView.scrollToPosition(0);
            requestFeed();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, a new ExposureTracker on the current RecyclerView is registered for
        // this page, with the route, tab and event name as extras.
        PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(this);
        ExposureTracker tracker = new ExposureTracker(recyclerView);
        Map<String, Object> extras = new HashMap<>();
        extras.put("router", "bb/forum/home");
        extras.put("tab", tabName);
        extras.put("e_name", "育儿_feed曝光");
        tracker.setExtraParams(extras);
        PageListenerRegistry.getInstance().addListener(pageInfo, tracker);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShortVideoEvent event) {
        // Type 3 removes the upload post and forgets it. Types 5, 2 and 1 act only while a post
        // exists; type 4 opens the home route and rebuilds the post from the current draft.
        if (event.type == 3) {
            feedAdapter.removeItem(shortVideoPost);
            shortVideoPost = null;
        } else if (event.type == 5 && shortVideoPost != null) {
            shortVideoPost.mShortVideoUpload.localStateTwo = 5;
            // The event's progress goes into localStateOne, and the row at the fixed top position
            // is redrawn.
            shortVideoPost.mShortVideoUpload.localStateOne = event.progress;
            int index = feedAdapter.hasHeader() ? 1 : 0;
            feedAdapter.notifyItemChanged(index);
        } else if (event.type == 2 && shortVideoPost != null) {
            shortVideoInfo = event.feedData;
            shortVideoPost.mShortVideoUpload.localStateTwo = 2;
            if (shortVideoInfo != null) {
                shortVideoPost.mShortVideoUpload.videoId = shortVideoInfo.videoId;
                // The video id and share description from the event are copied onto the post that
                // is already shown.
                shortVideoPost.mUser.info = shortVideoInfo.shareDescription;
            }
            int index = feedAdapter.hasHeader() ? 1 : 0;
            feedAdapter.notifyItemChanged(index);
            uploadingPost = shortVideoPost;
            // The post is handed to uploadingPost and shortVideoPost is cleared, so the next draft
            // builds a fresh object and stray type 5, 2 or 1 events are ignored.
            shortVideoPost = null;
            // Resets the displayed state after 10 × 1000 ms, which is 10 seconds, unless leaving
            // the tab or a channel click does it sooner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideUploadingPost();
                }
            }, 10 * 1000);
            feedAdapter.setChannelListener(new HotTabPostAdapter.ChannelClickListener() {
                @Override
                public void onChannelClick() {
                    showShareDialog(getActivity(), "timeline_weixin_qzone_qq");
                    hideUploadingPost();
                    analyse("小视频上传成功-分享到朋友圈");
                }
            });
        } else if (event.type == 1 && shortVideoPost != null) {
            shortVideoPost.mShortVideoUpload.localStateTwo = 1;
            // The row is redrawn only if the post is listed; a type 1 event never inserts it.
            if (feedAdapter.getItems().contains(shortVideoPost)) {
                int index = feedAdapter.hasHeader() ? 1 : 0;
                feedAdapter.notifyItemChanged(index);
            }
        } else if (event.type == 4) {
            // Navigation is triggered first; the post is then built or refreshed from the
            // service's current draft, if there is one.
            UrlRouter.openUrl("yuerbao://bb/forum/home?tab=0", getActivity());
            ShortVideoDraft draft = ShortVideoService.getCurrentDraft();
            if (draft != null) {
                buildShortVideoPost(draft);
                shortVideoPost.mShortVideoUpload.localStateTwo = 4;
                if (feedAdapter.getItems().contains(shortVideoPost)) {
                    int index = feedAdapter.hasHeader() ? 1 : 0;
                    feedAdapter.notifyItemChanged(index);
                } else {
                    feedAdapter.insertItem(0, shortVideoPost);
                    recommendContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideUploadingPost() {
        // Nothing happens before the adapter exists or when no post has finished. For example,
        // with uploadingPost at list index 0 and a header, row 1 is redrawn.
        if (uploadingPost != null && feedAdapter != null) {
            uploadingPost.mShortVideoUpload.localStateTwo = 0;
            int index = feedAdapter.getItems().indexOf(uploadingPost);
            if (index >= 0) {
                if (feedAdapter.hasHeader()) {
                    index += 1;
                }
                feedAdapter.notifyItemChanged(index);
            }
        }
    }

    private ForumHotTabPostData buildShortVideoPost(ShortVideoDraft draft) {
        // The existing object is reused so the adapter can still find it. Its user, upload and
        // group parts are replaced on every call, so callers set localStateTwo afterwards.
        if (shortVideoPost == null) {
            shortVideoPost = new ForumHotTabPostData();
        }
        shortVideoPost.mUser = new ForumHotTabPostData.HotUser();
        // User fields come from the account's user info, read once per field.
        shortVideoPost.mUser.avatar = AccountManager.getInstance().getUserInfo().mAvatar;
        shortVideoPost.mUser.nick = AccountManager.getInstance().getUserInfo().mNick;
        shortVideoPost.mUser.uid = AccountManager.getInstance().getUserInfo().mUId;

        shortVideoPost.mShortVideoUpload = new ForumHotTabPostData.ShortVideoUpload();
        shortVideoPost.mShortVideoUpload.coverImg = draft.localCoverImg;

        shortVideoPost.mGroup = new ForumHotTabPostData.HotGroup();
        shortVideoPost.mGroup.groupName = "小视频";
        shortVideoPost.mGroup.targetUrl = "yuerbao://bb/forum/home?tab=2";
        shortVideoPost.mReadCount = "0";
        shortVideoPost.mCommentCount = "0";
        shortVideoPost.mSubject = draft.desc;
        shortVideoPost.mContentType = 24;
        return shortVideoPost;
    }

    @Override
    public void onShareDialogClick(int position) {
        super.onShareDialogClick(position);
        // Sharing needs the type 2 data with a non-empty targetUrl. Positions 1, 2, 3 and 5 each
        // log their own analytics event; any other position shares without logging.
        if (getActivity() == null || shortVideoInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(shortVideoInfo.targetUrl)) {
            ShareParams shareParams = new ShareParams();
            shareParams.imgUrl = shortVideoInfo.imgUrl;
            shareParams.title = shortVideoInfo.title;
            shareParams.content = shortVideoInfo.content;
            shareParams.targetUrl = shortVideoInfo.targetUrl;
            ShareHelper.share(getActivity(), shareParams, position);
            if (position == 2) {
                analyse("小视频上传成功-分享到微信");
            } else if (position == 3) {
                analyse("小视频上传成功-分享到朋友圈");
            } else if (position == 5) {
                analyse("小视频上传成功-QQ好友");
            } else if (position == 1) {
                analyse("小视频上传成功-分享到QQ空间");
            }
        }
    }

    /**
     * Runs on the posting thread with priority 1, so it can cancel delivery before lower-priority
     * subscribers see the event. EventBus allows cancelEventDelivery only in POSTING mode.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onEventMainThread(ShareCancelEvent event) {
        // The event is consumed only while upload share data is held. A type 0 event reports
        // action 8 for the video, and the data is cleared so later cancels pass through to other
        // subscribers.
        if (shortVideoInfo != null) {
            EventBus.getDefault().cancelEventDelivery(event);
            if (event.type == 0) {
                ShareActionApi.sendShareAction(8, shortVideoInfo.videoId);
            }
            shortVideoInfo = null;
        }
    }
}
