/*
 * Shows the forum groups in two linked lists: a left list of categories and a right list with one
 * row per category, each row holding a nested list of that category's groups. onCreate reads the
 * optional category_id extra, registers with EventBus and calls loadGroups. The request callback
 * builds both adapters from the same category list and highlights the chosen category. Tapping a
 * category scrolls the group list to its row, and scrolling the group list moves the highlight,
 * with selectedCategoryView holding the highlighted row. Join taps send JoinGroupRequest, and a
 * GroupJoinStateEvent received in onEventMainThread updates the group data held by the adapters
 * cached in childAdapters.
 */
package com.obterel.yuerbao.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.ForumResources;
import com.obterel.yuerbao.forum.event.GroupJoinStateEvent;
import com.obterel.yuerbao.forum.home.model.ForumGroupCategoryData;
import com.obterel.yuerbao.forum.home.model.ForumGroupData;
import com.obterel.yuerbao.forum.model.ForumAllGroupReqResult;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostListActivity;
import com.obterel.yuerbao.forum.request.ForumAllGroupRequest;
import com.obterel.yuerbao.forum.request.JoinGroupRequest;
import com.obterel.yuerbao.forum.utils.ViewFinder;
import com.obterel.yuerbao.forum.views.SimpleTopBar;
import com.obterel.yuerbao.forum.views.TopBarMenuView;
import com.valsaro.android.adapter.BaseListAdapter;
import com.valsaro.android.analyse.annotation.PageName;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部群组列表页
 */
@PageName(value = "全部群组列表页")
@Router(bundleName = "Forum", value = {"bb/forum/groups"})
public class ForumAllGroupActivity extends AnalyseActivity implements SimpleTopBar.OnTopBarSelectedListener {

    private SimpleTopBar topBar;
    private TopBarMenuView topBarMenu;

    private EmptyView emptyView;

    private ListView categoryList;
    private ListView groupList;

    private CategoryTextAdapter categoryAdapter;
    private CategoryWithGroupsAdapter categoryWithGroupsAdapter;

    // One GroupItemAdapter per category name, filled lazily as CategoryWithGroupsAdapter draws
    // rows. updateGroupJoinState edits group data only through the adapters present here, so a
    // category that was never drawn is not updated.
    private ConcurrentHashMap<String, GroupItemAdapter> childAdapters = new ConcurrentHashMap<>();

    // The category row currently marked selected. It is unselected before another row takes its
    // place, so at most one row is highlighted at a time.
    private View selectedCategoryView;

    // Category id from the category_id extra; null or empty means the first category is selected.
    private String categoryId;

    // The current load request; loadGroups replaces it only after it reports finished.
    private ForumAllGroupRequest allGroupRequest;
    private ApiRequestListener<ForumAllGroupReqResult> allGroupCallback = new ApiRequestListener<ForumAllGroupReqResult>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(ForumAllGroupReqResult data) {
            // A null result changes nothing, leaving the loading state shown by loadGroups.
            if (data != null) {
                emptyView.setVisibility(View.GONE);
                final List<ForumGroupCategoryData> categorys = data.mCategoryList;
                // Both adapters share the same category list, so position n on the left matches
                // row n on the right.
                if (categorys != null && !categorys.isEmpty()) {

                    categoryAdapter = new CategoryTextAdapter(ForumAllGroupActivity.this, categorys);
                    categoryWithGroupsAdapter = new CategoryWithGroupsAdapter(ForumAllGroupActivity.this, categorys);

                    categoryList.setAdapter(categoryAdapter);
                    groupList.setAdapter(categoryWithGroupsAdapter);
                    int selectedPosition = 0;
                    if (!TextUtils.isEmpty(categoryId)) {
                        // Falls back to 0 when no category has this id.
                        selectedPosition = findCategoryIndex(categorys, categoryId);
                    }

                    final int index = selectedPosition;
                    //post to make select the right category
                    categoryList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the list has laid out its rows. getChildAt counts only
                            // visible children, so an index beyond them gives null, and
                            // selectCategoryView then scrolls the group list without highlighting
                            // any category.
                            selectCategoryView(categoryList.getChildAt(index), index);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // The error view's retry calls loadGroups again, which starts a new request only if
            // the previous one has finished.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    loadGroups();
                }
            });

        }
    };

    // Latest join request; sendJoinRequest replaces it only after it has finished.
    private JoinGroupRequest joinRequest;

    // updateGroupJoinState compares against stateJoined to choose between adding the group to the
    // 我的 list and removing it; bindJoinButton reads 1 as joined and 0 as open to join.
    private final int stateJoined = 1;
    private final int stateNotJoined = 0;

    private ApiRequestListener<BaseModel> joinCallback = new ApiRequestListener<BaseModel>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(BaseModel data) {
            if (data.success) {
                ToastUtils.show("加入成功，跟姐妹们好好聊聊吧");
                // Posting the event lets every registered subscriber, this activity included,
                // update its copy of the group's join state.
                EventBus.getDefault().post(GroupJoinStateEvent.joinEvent(data.data));
            } else {
                ToastUtils.show(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            ToastUtils.show("加入失败，请稍后重试");
        }
    };

    private ApiRequestListener<BaseModel> quitCallback = new ApiRequestListener<BaseModel>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(BaseModel data) {
            if (data.success) {
                ToastUtils.show("退出成功，姐妹们会想你的");
                EventBus.getDefault().post(GroupJoinStateEvent.quitEvent(data.data));
            } else {
                ToastUtils.show(data.message);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ForumResources.layout.activity_forum_all_group);

        // Views must exist before loadGroups, which shows the loading state on emptyView, and
        // before the request callback fills the lists.
        initViews();

        categoryId = getIntent().getStringExtra("category_id");
        // Registered before loading so join and quit events arrive from here on; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        loadGroups();

    }


    private void initViews() {
        topBar = (SimpleTopBar) findViewById(ForumResources.id.top_bar);
        setupTopBar(topBar);

        emptyView = (EmptyView) findViewById(ForumResources.id.ev_empty);
        categoryList = (ListView) findViewById(ForumResources.id.list_group_categorys);
        groupList = (ListView) findViewById(ForumResources.id.list_groups);

        if (com.valsaro.android.account.AccountManager.getInstance().isLogin()) {
        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight and scroll happen first. categoryAdapter stays null until the
                // first successful load, so the analytics event is skipped until then.
                selectCategoryView(view, position);
                if (categoryAdapter != null) {
                    String categoryName = categoryAdapter.getData().get(position).mCategoryName;
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("tab_name", categoryName);
                    recordEvent("群组类型", param);
                }
            }
        });

        // 滚动群组列表时高亮左侧分类列表
        groupList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last state reported by the group list, kept so onScroll can tell an active scroll
            // from an idle one.
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While the stored state is idle, scroll callbacks such as those caused by
                // setSelection in selectCategoryView leave the highlight alone; only active
                // scrolling moves it.
                if (scrollState == SCROLL_STATE_IDLE || categoryList == null || categoryList.getAdapter() == null) {
                    return;
                }
                if (selectedCategoryView != null) {
                    selectedCategoryView.setSelected(false);
                }
                int offsetPosition = 0;

                // Each group-list row is one category, so the first visible row minus the header
                // rows is the category index. With 1 header and firstVisibleItem 4 the index is 3.
                // At the very top the offset stays 0.
                if (firstVisibleItem > 0) {
                    offsetPosition = firstVisibleItem - groupList.getHeaderViewsCount();
                }

                // Scrolls the left list when the matching category is outside its visible range.
                if (offsetPosition > categoryList.getLastVisiblePosition() || offsetPosition < categoryList.getFirstVisiblePosition()) {
                    categoryList.setSelection(offsetPosition);
                }

                // getChildAt takes an index among visible children, hence the subtraction. Right
                // after setSelection the rows may not be laid out yet; the null result is only
                // logged.
                selectedCategoryView = categoryList.getChildAt(offsetPosition - categoryList.getFirstVisiblePosition());

                if (selectedCategoryView != null) {
                    selectedCategoryView.setSelected(true);
                } else {
                    Log.d("ForumAllGroupActivity", "被回收了\toffsetPosition " + offsetPosition + "\tchild \t" + (offsetPosition - categoryList.getFirstVisiblePosition()));
                }
            }

        });
    }

    private void loadGroups() {
        // Only one load runs at a time. A call while a request is unfinished does nothing, not
        // even showing the loading state.
        if (allGroupRequest == null || allGroupRequest.isFinished()) {
            allGroupRequest = new ForumAllGroupRequest();
            allGroupRequest.setRequestListener(allGroupCallback);
            emptyView.showLoading();
        }
    }

    /**
     * 查找cid在categorys所对应的下标
     */
    private int findCategoryIndex(List<ForumGroupCategoryData> categorys, String cid) {
        int index = 0;
        for (ForumGroupCategoryData category : categorys) {
            if (TextUtils.equals(category.mCid, cid)) {
                // indexOf returns the position of the first equal element, which is this matching
                // entry.
                index = categorys.indexOf(category);
                break;
            }
        }
        return index;
    }


    private void selectCategoryView(View v, int position) {
        // Position 0 scrolls to the very top, above any header views. Other positions skip the
        // headers, so with 2 headers position 3 selects row 5.
        int selection = 0;
        if (position > 0) {
            selection = groupList.getHeaderViewsCount() + position;
        }
        groupList.setSelection(selection);
        if (selectedCategoryView != null) {
            selectedCategoryView.setSelected(false);
        }
        selectedCategoryView = v;
        // A null view, such as a row not yet laid out, still clears the old highlight but sets no
        // new one.
        if (v != null) {
            selectedCategoryView.setSelected(true);
        }
    }

    /**
     * 设置顶部导航栏
     */
    public void setupTopBar(SimpleTopBar topBar) {
        topBarMenu = new TopBarMenuView(this);
        topBar.clearAll();
        topBar.setMiddleTuanLayoutVisible(false);
        topBar.setMiddleTextViewVisible(true);
        topBar.setMiddleTextSize(18);
        topBar.setMiddleText("全部群组");
        topBar.setBackgroundResource(ForumResources.color.color_f9f9f9);
        // Ids 1 and 2 given here are the ids onTopBarSelected compares: 1 is the right menu view,
        // 2 the back item.
        topBar.addRightView(1, topBarMenu, ForumResources.color.transparent);
        topBar.addLeftItem(2, ForumResources.drawable.ic_actbar_back, 0, ForumResources.drawable.shequ_home_btn_press_gray);
        topBar.setTitleColorResource(ForumResources.color.text_main_33);
    }

    @Override
    public void onTopBarSelected(View v) {
        int i = v.getId();
        if (i == 2) {
            onBackPressed();
        } else if (i == 1) {
            ForumIntentHelper.openMessageTab(this);
        }
    }

    /**
     * 加入群组
     *
     * @param gid 群组id
     */
    private void sendJoinRequest(String gid) {
        // A tap while an earlier join request is unfinished is dropped, so quick repeated taps
        // send a single request.
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new JoinGroupRequest(gid);
            joinRequest.setRequestListener(joinCallback);
            Log.d("ForumAllGroupActivity", "sendJoinRequset: " + "groupId: " + gid);
        }
    }

    private void updateGroupJoinState(String gid, int joinState) {
        String myGroups = "我的";

        // Scans every cached adapter, since the same group id can appear under several categories,
        // and changes mJoined on the first match in each.
        for (String categoryName : childAdapters.keySet()) {
            GroupItemAdapter adapter = childAdapters.get(categoryName);
            List<ForumGroupData> groupDatas = adapter.getData();
            if (groupDatas != null && !groupDatas.isEmpty()) {
                for (ForumGroupData group : groupDatas) {
                    if (group.mGroupId.equals(gid)) {
                        group.mJoined = joinState;

                        // Keeps the 我的 category list in step: a joined group is added once and a
                        // group that is no longer joined is removed. If that category was never
                        // drawn, there is no adapter and this step is skipped.
                        GroupItemAdapter myGroupsAdapter = childAdapters.get(myGroups);
                        if (myGroupsAdapter != null) {
                            if (joinState == stateJoined) {
                                if (!myGroupsAdapter.getData().contains(group)) {
                                    myGroupsAdapter.getData().add(group);
                                }
                            } else {
                                if (myGroupsAdapter.getData().contains(group)) {
                                    myGroupsAdapter.getData().remove(group);
                                }
                            }
                        }
                        Log.d("ForumAllGroupActivity", "handleGroupState: " + "groupId: " + gid + "state: " + joinState);
                        // Redrawing the outer list rebinds each nested list to its cached adapter,
                        // which refreshes the join buttons.
                        categoryWithGroupsAdapter.notifyDataSetChanged();
                        // 列表可能刚被修改，停止遍历
                        break;
                    }
                }
            }
        }
    }

    /**
     * 处理群组加入状态
     *
     * @param fremGroupJoinStateEvent 群组加入状态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupJoinStateEvent fremGroupJoinStateEvent) {
        // Runs on the main thread (ThreadMode.MAIN), so adapter data changes on the same thread
        // that draws it. Type 1 marks the group joined, type 2 marks it not joined, and other
        // types are ignored.
        if (fremGroupJoinStateEvent != null) {
            int state = fremGroupJoinStateEvent.getType();
            switch (state) {
                case 1:
                    //加入
                    updateGroupJoinState(fremGroupJoinStateEvent.getGroupId(), 1);
                    break;
                case 2:
                    //退出
                    updateGroupJoinState(fremGroupJoinStateEvent.getGroupId(), 0);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so EventBus no longer delivers events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }




    // Left-hand list: one text row per category.
    private class CategoryTextAdapter extends BaseListAdapter<ForumGroupCategoryData> {

        @Override
        public Object getItem(int position) {
            return getCategoryData(position);
        }

        public CategoryTextAdapter(Activity context, List<ForumGroupCategoryData> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused from convertView; a new row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ForumResources.layout.forum_item_group_category_simple_txt, null);
            }

            TextView label = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_item_group_category);

            ForumGroupCategoryData data = getCategoryData(position);
            // A missing or empty name leaves the label text as it was.
            if (data != null && !TextUtils.isEmpty(data.mCategoryName)) {
                label.setText(data.mCategoryName);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // A null data list counts as zero rows.
            return mData == null ? 0 : mData.size();
        }

        public ForumGroupCategoryData getCategoryData(int position) {
            // Position must lie in 0..getCount()-1; the list's get decides what happens outside
            // that range.
            return mData.get(position);
        }
    }

    // Right-hand list: one row per category, holding its title and a nested ListView of that
    // category's groups.
    private class CategoryWithGroupsAdapter extends BaseListAdapter<ForumGroupCategoryData> {
        @Override
        public Object getItem(int position) {
            return getCategoryData(position);
        }

        public CategoryWithGroupsAdapter(Activity context, List<ForumGroupCategoryData> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ForumResources.layout.forum_item_all_group, null);
            }

            TextView label = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_group_list_title);
            ListView groupList = (ListView) ViewFinder.find(convertView, ForumResources.id.list_item_group_list);

            ForumGroupCategoryData data = getCategoryData(position);
            if (data != null && !TextUtils.isEmpty(data.mCategoryName)) {
                label.setText(data.mCategoryName);
                if (data.mGroupList != null && !data.mGroupList.isEmpty()) {
                    // Caching by category name keeps each nested list bound to the same data
                    // objects across row recycling, and these are the objects updateGroupJoinState
                    // edits. Categories that share a name share one adapter.
                    GroupItemAdapter adapter = childAdapters.get(data.mCategoryName);
                    if (adapter == null) {
                        adapter = new GroupItemAdapter(ForumAllGroupActivity.this.mActivity, data.mGroupList);
                        childAdapters.put(data.mCategoryName, adapter);
                    }
                    groupList.setAdapter(adapter);
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public ForumGroupCategoryData getCategoryData(int position) {
            return mData.get(position);
        }
    }

    // Rows for the groups inside one category, each with an avatar, post and member counts, and a
    // join button.
    private class GroupItemAdapter extends BaseListAdapter<ForumGroupData> {

        @Override
        public Object getItem(int position) {
            return getGroupData(position);
        }

        public GroupItemAdapter(Activity context, List<ForumGroupData> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ForumResources.layout.forum_item_all_group_child_list, null);
            }

            ImageView avatar = (ImageView) ViewFinder.find(convertView, ForumResources.id.iv_group_avatar);
            TextView groupName = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_group_name);
            TextView postCount = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_post_count);
            TextView memCount = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_meb_count);
            TextView joinGroup = (TextView) ViewFinder.find(convertView, ForumResources.id.tv_joinGroup);

            final ForumGroupData data = getGroupData(position);
            if (data != null) {
                ImageLoader.with(ForumAllGroupActivity.this).newBuilder().load(data.mGroupAvatar).into(avatar);
                if (!TextUtils.isEmpty(data.mGroupName)) {
                    groupName.setText(data.mGroupName);
                }

                if (!TextUtils.isEmpty(data.mPostCount)) {
                    // With mPostCount "120" the label reads 帖子  120, with two spaces between.
                    String text = "帖子" + "  " + data.mPostCount;
                    postCount.setText(text);
                }

                if (!TextUtils.isEmpty(data.mMemberCount)) {
                    String members = "成员" + "  " + data.mMemberCount;
                    memCount.setText(members);
                }

                // Sets the button from mJoined on each bind for values 0 and 1, so a recycled row
                // shows the state of the group now bound to it.
                bindJoinButton(position, joinGroup, data.mGroupId, data.mJoined);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Opens the group's post list with a plain startActivity, so
                        // ForumIntentHelper's transition animation is not applied.
                        Intent intent = new Intent(ForumAllGroupActivity.this, ForumPostListActivity.class);
                        intent.putExtra("group_id", data.mGroupId);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public ForumGroupData getGroupData(int position) {
            return mData.get(position);
        }

        /**
         * 群组的加入按钮
         *
         * @param joinButton 加入按钮
         * @param groupId    群组id
         * @param isJoined   是否加入
         */
        private void bindJoinButton(final int position, TextView joinButton, final String groupId, int isJoined) {
            // 0 shows an active 加入 button and 1 shows a disabled 已加入 label. Any other value leaves
            // the button as it was.
            switch (isJoined) {
                case 0:
                    //开放加入的群
                    joinButton.setText("加入");
                    joinButton.setTextColor(getResources().getColor(ForumResources.color.color_ff4965));
                    Drawable joinIcon = getResources().getDrawable(ForumResources.drawable.shequ_ic_qz_jr);
                    joinButton.setCompoundDrawablesWithIntrinsicBounds(null, joinIcon, null, null);
                    joinButton.setClickable(true);
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // A logged-out user gets the helper's toast, and no request is sent.
                            if (ForumIntentHelper.ensureLoggedIn(ForumAllGroupActivity.this)) {
                                sendJoinRequest(groupId);
                            }

                            Map<String, Object> params = new HashMap<>();
                            params.put("join_button", true);
                            params.put("group_id", groupId);
                        }
                    });
                    break;
                case 1:
                    //开放群组，已加入
                    joinButton.setText("已加入");
                    joinButton.setTextColor(getResources().getColor(ForumResources.color.text_main_99));
                    Drawable joinedIcon = getResources().getDrawable(ForumResources.drawable.shequ_ic_qz_yjr);
                    joinButton.setCompoundDrawablesWithIntrinsicBounds(null, joinedIcon, null, null);
                    // Disabling clicks stops a listener set during an earlier 0-state binding of
                    // this recycled view from firing.
                    joinButton.setClickable(false);
                    break;
                default:
                    break;
            }

        }

    }

}
