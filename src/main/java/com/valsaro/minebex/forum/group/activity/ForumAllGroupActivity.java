/*
 * Shows all forum groups in two vertical lists: categories, and per-category group blocks. Both
 * lists are filled from the same category list, so position i in one matches position i in the
 * other. Clicking a category scrolls the groups to its block, and when the group list comes to
 * rest, the category selection moves to the first visible block. Groups load once from onCreate,
 * with the empty view showing loading and then a retry on error. The activity is registered on the
 * EventBus from onCreate to onDestroy. Join requests post a SourceEvent on success, which this
 * activity applies to every child adapter and to the "我的" block; BadgeMessage events refresh the
 * message badge.
 */
package com.valsaro.minebex.forum.group.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.adapter.GroupChildListAdapter;
import com.valsaro.minebex.forum.group.adapter.GroupPagerAdapter;
import com.valsaro.minebex.forum.group.adapter.SimpleCategoryAdapter;
import com.valsaro.minebex.forum.group.model.ForumAllGroupReqResult;
import com.valsaro.minebex.forum.group.request.ForumAllGroupRequest;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;
import com.valsaro.minebex.forum.post.model.ForumGroupCategoryData;
import com.valsaro.minebex.forum.post.model.ForumGroupData;
import com.valsaro.minebex.forum.post.request.GroupJoinRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.widget.MessageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部群列表页面
 */
@AnalysePage(pageName = "全部群组列表页")
@Router(bundleName = "Forum", value = "bb/forum/groups")
public class ForumAllGroupActivity extends SwipeBackActivity {

    private RecyclerView categoryRecycler;      // 分类列表
    private RecyclerView groupRecycler;         // 群组列表

    /**
     * Holds one child adapter per category block, keyed by name, which updateJoinState walks.
     */
    private GroupPagerAdapter groupPagerAdapter;
    private SimpleCategoryAdapter categoryAdapter;

    private EmptyView emptyView;
    private ForumAllGroupRequest mAllGroupsRequest;

    private MessageView messageView;            // 消息中心按钮

    /**
     * Taken from the launching intent's "category_id" extra. When present, the matching category's
     * index is picked after loading; otherwise index 0 is used.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_all_group);
        initViews();

        // Read before loadAllGroups starts, so the success callback, which runs later, can see it.
        categoryId = getIntent().getStringExtra("category_id");

        // Registered here and unregistered in onDestroy, so badge and source events arrive for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        loadAllGroups();
    }

    private void initViews() {
        // The toolbar title is hidden; the toolbar instead hosts the message button.
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
        }
        messageView = (MessageView) mToolBar.findViewById(R.id.message_view);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openMessages(ForumAllGroupActivity.this);
            }
        });

        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        categoryRecycler = (RecyclerView) findViewById(R.id.list_group_categorys);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        groupRecycler = (RecyclerView) findViewById(R.id.list_groups);
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext));

        // Both adapters start empty and get the same category list in onSuccess.
        categoryAdapter = new SimpleCategoryAdapter(this, null);
        groupPagerAdapter = new GroupPagerAdapter(this, null);

        categoryRecycler.setAdapter(categoryAdapter);
        groupRecycler.setAdapter(groupPagerAdapter);

        categoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Highlights the clicked category, then puts the group block at the same position
                // at the top of the group list.
                categoryAdapter.setSelectedPosition(pos);

                ((LinearLayoutManager) groupRecycler.getLayoutManager())
                        .scrollToPositionWithOffset(pos, 0);

                if (categoryAdapter != null) {
                    // Reports the clicked category's name as "tab_name".
                    String tabName = categoryAdapter.getItems().get(pos).mCategoryName;
                    Map<String, String> params = new HashMap<>();
                    params.put("tab_name", tabName);
                    analyse("群组类型", params);
                }
            }
        });

        groupRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, the category highlight follows the first visible
                // group block.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Uses the first visible group position for both the category scroll and the
                    // selection, which works because there is one group block per category.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) groupRecycler.getLayoutManager();
                    categoryRecycler.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition());
                    categoryAdapter.setSelectedPosition(linearLayoutManager.findFirstVisibleItemPosition());
                }
            }
        });
    }

    private void loadAllGroups() {
        // Starts a new request only when none exists or the last one has finished. A second call
        // while one is pending, such as a repeated retry tap, does nothing.
        if (mAllGroupsRequest == null || mAllGroupsRequest.isFinished()) {
            mAllGroupsRequest = new ForumAllGroupRequest();
            mAllGroupsRequest.setCallback(mAllGroupsCallback);
            addRequestToQueue(mAllGroupsRequest);
            // Loading stays visible until onSuccess hides the empty view or onError turns it into
            // a retry.
            emptyView.showLoading();
        }
    }

    private ResultCallback<ForumAllGroupReqResult> mAllGroupsCallback = new ResultCallback<ForumAllGroupReqResult>() {

        @Override
        public void onSuccess(ForumAllGroupReqResult result) {
            // A null result leaves the empty view as it is.
            if (result != null) {
                emptyView.setVisibility(View.GONE);

                List<ForumGroupCategoryData> categorys = result.mCategoryList;
                // Both adapters get the list in the same order, which the position matching
                // between the two lists depends on.
                if (categorys != null && !categorys.isEmpty()) {
                    categoryAdapter.addItems(categorys);
                    groupPagerAdapter.addItems(categorys);
                    // For example, "category_id" equal to the third category's mCid gives index 2.
                    // An absent id, or one that matches nothing, gives 0.
                    final int index = !TextUtils.isEmpty(categoryId) ? findCategoryIndex(categorys, categoryId) : 0;
                    // Posted so it runs after the category list has laid out its rows, letting
                    // getChildAt return a row view.
                    categoryRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            View itemView = categoryRecycler.getChildAt(index);
                            scrollToCategory(itemView, index);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // The retry click calls loadAllGroups, which applies the same single-request guard.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAllGroups();
                }
            });
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Returns the position of the first category whose mCid equals categoryId, or 0 if there is
     * none. TextUtils.equals counts two nulls as equal.
     */
    private int findCategoryIndex(List<ForumGroupCategoryData> categories, String categoryId) {
        for (ForumGroupCategoryData category : categories) {
            if (TextUtils.equals(category.mCid, categoryId)) {
                return categories.indexOf(category);
            }
        }
        return 0;
    }

    private void scrollToCategory(View itemView, int index) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeMessage message) {
        if (message != null) {
            // The event's content is not read; any non-null BadgeMessage triggers a refresh.
            messageView.refreshUnreadBadge();
        }
    }

    private GroupJoinRequest mJoinGroupRequest;

    /**
     * Values written into mJoined; source event type 1 maps to STATE_JOINED and type 2 maps to
     * STATE_NOT_JOINED.
     */
    private final int STATE_JOINED = 1;
    private final int STATE_NOT_JOINED = 0;

    /**
     * Only one join runs at a time. A call made while another join is pending is dropped, even for
     * a different group id.
     */
    public void joinGroup(String id) {
        if (mJoinGroupRequest == null || mJoinGroupRequest.isFinished()) {
            mJoinGroupRequest = new GroupJoinRequest(id);
            mJoinGroupRequest.setCallback(mJoinCallback);
            addRequestToQueue(mJoinGroupRequest);
        }
    }

    /**
     * Walks every child adapter and sets mJoined on the first group with this id in each one, so a
     * group listed under several categories is updated everywhere. On each match, the "我的" block
     * gains the group on join and loses it on leave, with contains and remove relying on
     * ForumGroupData equality.
     */
    private void updateJoinState(String id, int state) {

        Iterator<String> iterator = groupPagerAdapter.getChildAdapters().keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            GroupChildListAdapter adapter = groupPagerAdapter.getChildAdapters().get(key);

            List<ForumGroupData> groupDatas = adapter.getItems();
            if (groupDatas != null && !groupDatas.isEmpty()) {
                for (ForumGroupData data : groupDatas) {
                    // Every group in the lists needs a non-null mGroupId for this comparison.
                    if (data.mGroupId.equals(id)) {
                        data.mJoined = state;
                        //更新我的群组：加入则添加，退出则移除
                        GroupChildListAdapter myGroupsAdapter = groupPagerAdapter.getChildAdapters().get("我的");
                        if (myGroupsAdapter != null) {
                            if (state == STATE_JOINED) {
                                if (!myGroupsAdapter.getItems().contains(data)) {
                                    myGroupsAdapter.getItems().add(data);
                                }
                            } else {
                                if (myGroupsAdapter.getItems().contains(data)) {
                                    myGroupsAdapter.getItems().remove(data);
                                }
                            }
                        }
                        // Refreshes the whole pager once for each matching block.
                        groupPagerAdapter.notifyDataSetChanged();
                        // Leaves only the inner loop, so the remaining adapters are still checked.
                        // It also ends the for-each right after the "我的" list may have changed, in
                        // case that list is the one being walked.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 加入群组的回调
     */
    private ResultCallback<BaseModelWithData> mJoinCallback = new ResultCallback<BaseModelWithData>() {

        @Override
        public void onSuccess(BaseModelWithData result) {
            // On success, the group data is posted as a local SourceEvent, which this activity's
            // own subscriber receives to update the lists.
            if (result.mSuccess) {
                ToastUtils.showShortToast("加入成功，跟姐妹们好好聊聊吧");
                EventBus.getDefault().post(SourceEvent.ofLocal(result.mData));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onFinish() {

        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SourceEvent event) {
        if (event != null) {
            // The event content is used as the group id; source types other than 1 and 2 are
            // ignored.
            switch (event.getSourceType()) {
                case 1:
                    updateJoinState(event.getContent(), STATE_JOINED);
                    break;
                case 2:
                    updateJoinState(event.getContent(), STATE_NOT_JOINED);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so no event arrives during or after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private ResultCallback<BaseModelWithData> quitCallback = new ResultCallback<BaseModelWithData>() {
        @Override
        public void onSuccess(BaseModelWithData result) {
            if (result.mSuccess) {
                ToastUtils.showShortToast("退出成功，姐妹们会想你的");
                EventBus.getDefault().post(SourceEvent.ofRemote(result.mData));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onFinish() {

        }
    };
}
