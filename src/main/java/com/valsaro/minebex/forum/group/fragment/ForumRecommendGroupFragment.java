/*
 * Shows recommended forum groups as a paged vertical list under a header that holds a two-column
 * grid of recent groups and a horizontal row of joined groups. A RecyclerPageLoader creates the
 * views and runs RecommendGroupRequest. Its success callback fills all three adapters, hides
 * header sections that have nothing to show and starts the flip timer. That timer is a FlipHandler
 * message with what 1 that, every 2000 ms, flips the post subject of one randomly chosen fully
 * visible recommended row. The timer stops when the fragment is hidden or a BaseEvent arrives,
 * restarts when the fragment is shown again or a result for request code 2000 comes back, and is
 * cleared in onDestroy.
 */
package com.valsaro.minebex.forum.group.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.adapter.ForumHotGroupAdapter;
import com.valsaro.minebex.forum.home.adapter.ForumJoinedGroupAdapter;
import com.valsaro.minebex.forum.home.adapter.ForumRecentGroupAdapter;
import com.valsaro.minebex.forum.home.event.BaseEvent;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupData;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupItem;
import com.valsaro.minebex.forum.post.request.RecommendGroupRequest;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "推荐群组")
public class ForumRecommendGroupFragment extends BaseFragment {
    private RecyclerPageLoader<ForumRecommendGroupData, ForumRecommendGroupItem> loader = new RecyclerPageLoader<ForumRecommendGroupData, ForumRecommendGroupItem>() {
        @Override
        public LoadMoreRecyclerAdapter<ForumRecommendGroupItem> createAdapter() {
            recommendGroupAdapter = new ForumHotGroupAdapter(getActivity(), null);
            return recommendGroupAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // flipRandomGroup relies on recommendGroupList and layoutManager being set here.
            recommendGroupList = recyclerView;
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<ForumRecommendGroupData> createRequest() {
            return new RecommendGroupRequest();
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
            View headerView = inflater.inflate(R.layout.forum_layout_recommend_group_header, container, false);
            recentGroupLayout = (LinearLayout) headerView.findViewById(R.id.ll_recent_group);
            recentGroupList = (RecyclerView) headerView.findViewById(R.id.rv_recent_group);
            joinedGroupLayout = (LinearLayout) headerView.findViewById(R.id.ll_joined_group);
            joinedGroupList = (RecyclerView) headerView.findViewById(R.id.rv_joined);

            // Recent groups sit in a two-column grid, with spacing from GridSpacingItemDecoration.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recentGroupList.setLayoutManager(gridLayoutManager);
            GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, true);
            recentGroupList.removeItemDecoration(decoration);
            recentGroupList.addItemDecoration(decoration);
            recentGroupAdapter = new ForumRecentGroupAdapter(getActivity(), null);
            recentGroupList.setAdapter(recentGroupAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            joinedGroupList.setLayoutManager(linearLayoutManager);
            joinedGroupList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every joined-group item except the last gets a 12 dp right gap, so the row
                    // ends flush with no trailing space.
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        outRect.set(0, 0, AndroidUtils.dp2px(getActivity(), 12f), 0);
                    }
                }
            });
            joinedGroupAdapter = new ForumJoinedGroupAdapter(getActivity(), null);
            joinedGroupList.setAdapter(joinedGroupAdapter);
            return headerView;
        }

        @Override
        public ResultCallback<ForumRecommendGroupData> createCallback() {
            return new ResultCallback<ForumRecommendGroupData>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ForumRecommendGroupData result) {
                    // A null or empty recent or joined list hides its header section instead of
                    // leaving an empty area.
                    if (result.mRecentGroups != null && !result.mRecentGroups.isEmpty()) {
                        recentGroupLayout.setVisibility(View.VISIBLE);
                        recentGroupAdapter.clearItems();
                        recentGroupAdapter.addItems(result.mRecentGroups);
                    } else {
                        recentGroupLayout.setVisibility(View.GONE);
                    }
                    if (result.mJoinedGroups != null && !result.mJoinedGroups.isEmpty()) {
                        joinedGroupLayout.setVisibility(View.VISIBLE);
                        joinedGroupAdapter.clearItems();
                        joinedGroupAdapter.addItems(result.mJoinedGroups);
                    } else {
                        joinedGroupLayout.setVisibility(View.GONE);
                    }
                    // An empty recommended list keeps the items already shown, unlike the header
                    // sections, which are hidden.
                    if (result.mRecommendGroups != null && !result.mRecommendGroups.isEmpty()) {
                        recommendGroupAdapter.clearItems();
                        recommendGroupAdapter.addItems(result.mRecommendGroups);
                    }

                    // Pending flip messages are removed first so that only one timer cycle stays
                    // alive, because every handled message posts the next one; without this, each
                    // refresh would add another cycle and make flipping faster.
                    flipHandler.removeMessages(1);
                    Message msg = flipHandler.obtainMessage(1);
                    flipHandler.sendMessageDelayed(msg, 2000);
                }

                @Override
                public void onError(Exception e) {

                }
            };
        }
    };
    private ForumRecentGroupAdapter recentGroupAdapter;
    private ForumHotGroupAdapter recommendGroupAdapter;
    private LinearLayout recentGroupLayout;
    private LinearLayout joinedGroupLayout;
    private RecyclerView recentGroupList;
    private RecyclerView joinedGroupList;
    private RecyclerView recommendGroupList;
    private ForumJoinedGroupAdapter joinedGroupAdapter;
    private LinearLayoutManager layoutManager;
    private Random random;
    private FlipHandler flipHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created once and reused if the activity is created again, while random is
        // replaced each time.
        if (flipHandler == null) {
            flipHandler = new FlipHandler(this);
        }
        random = new Random();
        loader.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops flipping; showing it again clears any pending message and
        // restarts the 2000 ms cycle.
        if (hidden) {
            if (flipHandler != null) {
                flipHandler.removeMessages(1);
            }
        } else {
            if (flipHandler != null) {
                flipHandler.removeMessages(1);
                Message msg = flipHandler.obtainMessage(1);
                flipHandler.sendMessageDelayed(msg, 2000);
            }
        }
    }

    /**
     * The class is static and holds only a weak reference to the fragment, so queued messages do
     * not keep the fragment alive; once the reference is cleared, the flip is skipped.
     */
    private static class FlipHandler extends Handler {
        WeakReference<ForumRecommendGroupFragment> fragmentRef;

        private FlipHandler(ForumRecommendGroupFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().flipRandomGroup();
                }

                // Each handled message schedules the next one 2000 ms later, so the cycle keeps
                // running until removeMessages(1) or removeCallbacksAndMessages clears it.
                Message message = obtainMessage(1);
                sendMessageDelayed(message, 2000);
            }
        }
    }

    // Flips the subject view of a random completely visible recommended group
    private void flipRandomGroup() {
        // Both positions are RecyclerView.NO_POSITION (-1) when no row is fully visible, which the
        // last >= 0 check below catches.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // Position 0 is never chosen: if it is the only fully visible row, nothing flips;
        // otherwise the range starts at 1.
        if (first == 0) {
            if (first >= last) {
                return;
            } else {
                first = first + 1;
            }
        }
        // A last value equal to the final adapter position is pulled back by one.
        if (last == recommendGroupList.getAdapter().getItemCount() - 1) {
            last = last - 1;
        }
        if (last >= 0) {
            // Draws a value from 0 to last and lifts anything below first up to first, so first is
            // picked more often. For example, with first 0, last 5 and 6 items, first becomes 1
            // and last becomes 4; nextInt(5) returns 0 to 4, and a draw of 0 becomes 1.
            int pos = random.nextInt(last + 1);
            if (pos < first) {
                pos = first;
            }
            View view = layoutManager.findViewByPosition(pos);
            // Only a laid-out row whose subject view is visible flips, and a subject that is not
            // flipping yet is prepared before its first flipNext.
            if (view != null && recommendGroupList.getChildViewHolder(view) != null) {
                ForumHotGroupAdapter.HotGroupViewHolder viewHolder = (ForumHotGroupAdapter.HotGroupViewHolder) recommendGroupList.getChildViewHolder(view);
                if (viewHolder.postSubjectView.getVisibility() == View.VISIBLE) {
                    if (!viewHolder.postSubjectView.isFlipping()) {
                        viewHolder.postSubjectView.prepareFlip();
                        viewHolder.postSubjectView.flipNext();
                    } else {
                        viewHolder.postSubjectView.flipNext();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {
        // A BaseEvent stops the timer until the fragment is shown again, a load succeeds, or a
        // result for request code 2000 arrives.
        if (flipHandler != null) {
            flipHandler.removeMessages(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 2000 restart the flip timer.
        if (requestCode == 2000) {
            if (flipHandler != null) {
                flipHandler.removeMessages(1);
                Message msg = flipHandler.obtainMessage(1);
                flipHandler.sendMessageDelayed(msg, 2000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message, so the handler stops rescheduling itself once the fragment
        // is gone.
        flipHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
