/*
 * A follow-recommendation card that shows users in a three-column grid and stays hidden until it
 * has any to show. Items come either from a caller through setFollowers or from
 * loadRecommendations; both clear the adapter before refilling it. Closing hides the card, adds
 * its tag to a process-wide set that isDismissed checks, and notifies the close listener. While
 * attached, it listens on the default EventBus for follow events and updates the followType of
 * matching items. Layout passes that change its height are reported to the height listener.
 */
package com.valsaro.minebex.forum.follow.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obterel.yuerbao.follow.FollowEvent;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.adapter.RecommendFollowingAdapter;
import com.valsaro.minebex.forum.follow.model.FollowRecommendListResult;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.follow.request.RecommendListRequest;
import com.valsaro.minebex.forum.post.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFollowingView extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so all instances and callers in the process share it. A tag added on close stays
     * until the process ends, because nothing here removes entries.
     */
    public static final HashSet<String> dismissedTags = new HashSet<>(0);

    private RecommendFollowingAdapter adapter;

    private OnCloseListener onCloseListener;
    private OnHeightChangedListener onHeightChangedListener;

    public RecommendFollowingView(Context context) {
        this(context, null);
    }

    public RecommendFollowingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendFollowingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this view as the parent, so the child views looked up in initChildViews
        // are inside this card.
        inflate(context, R.layout.forum_merge_recommend_following, this);
        setOrientation(LinearLayout.VERTICAL);
        // 初始,列表内容为空,则不显示
        setVisibility(View.GONE);

        // White background, with 16dp of padding below the grid.
        setBackgroundColor(0xffffffff);
        setPadding(0, 0, 0, ScreenUtils.dpToPx(16));

        initChildViews();

        observeHeightChange();
    }

    private void initChildViews() {
        findViewById(R.id.tv_recommend_followings_refresh).setOnClickListener(this);
        findViewById(R.id.iv_recommend_following_close).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_followings);
        // With nested scrolling off, the grid moves with an enclosing scrolling parent instead of
        // handling scroll itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(
                ScreenUtils.dpToPx(16),
                ScreenUtils.dpToPx(32)));

        adapter = new RecommendFollowingAdapter(getContext(), 0);
        recyclerView.setAdapter(adapter);
    }

    private void observeHeightChange() {
        // Runs on every layout pass but reports only passes that change the height. For example, a
        // card going from 0 to 520 px tall calls onHeightChanged(520, 0); a later pass that keeps
        // it at 520 calls nothing.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int newHeight = bottom - top;
            int oldHeight = oldBottom - oldTop;
            if (oldHeight != newHeight && onHeightChangedListener != null) {
                onHeightChangedListener.onHeightChanged(newHeight, oldHeight);
            }
        });
    }

    /**
     * Only forwards to the adapter, which the constructors always create before this can be
     * called.
     */
    public void setUiType(int uiType) {
        adapter.setUiType(uiType);
    }

    /**
     * A null or empty list returns at once and leaves the previous items and visibility untouched.
     * Otherwise the items are replaced, the card is shown, and the fragment and tab are handed to
     * the adapter.
     */
    public void setFollowers(List<Follower> followers, Fragment fragment, String tab) {
        if (CollectionUtils.isEmpty(followers)) {
            return;
        }
        adapter.clearItems();
        adapter.addItems(followers);
        setVisibility(View.VISIBLE);
        adapter.setFragment(fragment);
        adapter.setTab(tab);
    }

    /**
     * True once any card carrying this tag has been closed in this process.
     */
    public static boolean isDismissed(String tag) {
        return dismissedTags.contains(tag);
    }

    /**
     * 加载推荐关注信息
     */
    public void loadRecommendations() {
        // Always asks for scene id 0.
        RecommendListRequest request = new RecommendListRequest(0);
        ResultCallback<FollowRecommendListResult> callback = new ResultCallback<FollowRecommendListResult>() {
            @Override
            public void onSuccess(FollowRecommendListResult result) {
                // The response can arrive after the hosting activity is gone, so no views are
                // touched then.
                if (AndroidUtils.isActivityDestroyed(getContext())) {
                    return;
                }

                // getFollowers never returns null, so the visibility check and addItems are safe
                // on an empty reply. A failed reply shows the server message and keeps the current
                // items.
                if (result.isSuccess()) {
                    List<Follower> followers = result.getFollowers();
                    // 数据为空,则不显示
                    setVisibility(CollectionUtils.isEmpty(followers) ? GONE : VISIBLE);

                    adapter.clearItems();
                    adapter.addItems(followers);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            // Network errors and completion change nothing, so the card keeps whatever it showed
            // before.
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
            }
        };

        // Inside a BaseActivity, the request goes through that activity's queue; any other context
        // enqueues it directly.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext())
                    .addRequestToQueue(request.setCallback(callback));
        } else {
            request.setCallback(callback).enqueue();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_recommend_followings_refresh) {
            loadRecommendations();
        } else if (id == R.id.iv_recommend_following_close) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setVisibility(GONE);
            }
            setVisibility(GONE);

            // The tag set on this view must be a String or null, because of the cast.
            String tag = (String) getTag();
            if (!TextUtils.isEmpty(tag)) {
                dismissedTags.add(tag);
            }

            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        }

        AnalyseManager.getInstance().onEvent("达人推荐_关闭", null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means only cards currently in a window
        // receive follow events.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Sets the new followType on every shown user whose uid is in the event. Matched uids are
        // removed from a copy of the event's list as they are found, so every subscriber gets the
        // list whole.
        List<Integer> followedUids = new ArrayList<>(event.followedUids);
        List<Follower> items = adapter.getItems();
        if (CollectionUtils.isEmpty(items) || CollectionUtils.isEmpty(followedUids)) {
            return;
        }

        for (Follower f : items) {
            if (followedUids.contains(f.uid)) {
                f.followType = event.followType;

                // The cast selects remove(Object), so the uid value is removed rather than the
                // element at index uid.
                followedUids.remove((Integer) f.uid);
                // Stops scanning as soon as every uid in the event has been matched.
                if (CollectionUtils.isEmpty(followedUids)) {
                    break;
                }
            }
        }

        // Redraws the whole grid whenever there were items and uids, even if none of the uids
        // matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnHeightChangedListener(OnHeightChangedListener onHeightChangedListener) {
        this.onHeightChangedListener = onHeightChangedListener;
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnHeightChangedListener {
        void onHeightChanged(int newHeight, int oldHeight);
    }
}
