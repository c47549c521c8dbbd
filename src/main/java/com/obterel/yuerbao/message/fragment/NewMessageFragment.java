package com.obterel.yuerbao.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.message.adapter.NewMessageMenuAdapter;
import com.obterel.yuerbao.message.model.NewMessageMenu;
import com.obterel.yuerbao.message.model.NewMessageMenus;
import com.obterel.yuerbao.message.request.DeleteMessageRequest;
import com.obterel.yuerbao.message.request.NewMessageMenuRequest;
import com.obterel.yuerbao.message.res.MessageDrawables;
import com.obterel.yuerbao.message.res.MessageIds;
import com.obterel.yuerbao.message.res.MessageLayouts;
import com.obterel.yuerbao.message.res.MessageStrings;
import com.obterel.yuerbao.utils.AdActionHelper;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.CommonResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class NewMessageFragment extends BaseFragment {

    private PullToRefreshRecyclerView refreshLayout;
    private EmptyView emptyView;
    private NewMessageMenuAdapter menuAdapter;
    private View pushHintView;
    private int pushHintClickCount;
    private NewMessageMenuRequest menuRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(MessageLayouts.message_fragment_message_state, container, false);
        initRecyclerView(root);
        // The request is async, so the loading state shows until a callback replaces it.
        loadMenus();
        emptyView.showLoading();
        EventBus.getDefault().register(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show this follows the onCreateView call; the in-flight check in loadMenus drops
        // the duplicate.
        loadMenus();//更新通知
        BadgeManager.fetchBadgeCount();//更新角标
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMenus();
            BadgeManager.fetchBadgeCount();
        }
    }

    private void initRecyclerView(View root) {
        refreshLayout = (PullToRefreshRecyclerView) root.findViewById(MessageIds.pull_list);
        RecyclerView recyclerView = refreshLayout.getRefreshableView();
        emptyView = (EmptyView) root.findViewById(MessageIds.empty_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        pushHintView = createPushHintHeader(recyclerView);
        menuAdapter = new NewMessageMenuAdapter(this);
        if (pushHintView != null) {
            menuAdapter.setHeaderView(pushHintView);
        }
        recyclerView.setAdapter(menuAdapter);

        menuAdapter.setOnItemClickListener((view, position) -> {
            // Positions past the item list are ignored.
            if (position < menuAdapter.getItems().size()) {
                NewMessageMenu menu = menuAdapter.getItems().get(position);
                // Type 0 opens a URL and type 2 is an ad; type 1 entries do nothing when clicked.
                if (menu.mType == 0) {
                    analyse(menu.mName + "_点击");
                    UrlRouter.openUrl(menu.mUrl, getActivity());
                } else if (menu.mType == 2) {
                    AdActionHelper.handleAdClick(menu.mHBAd, getActivity());
                }
            }
        });
        menuAdapter.setOnItemLongClickListener((view, position) -> {
            NewMessageMenu menu = menuAdapter.getItems().get(position);
            if (menu.mType == 0) {
                // Only "成长动态" entries can be deleted; the listener always returns false.
                if (TextUtils.equals("成长动态", menu.mTypeName)) {
                    confirmDelete(menu);
                }
            }
            return false;
        });


        refreshLayout.setOnRefreshListener(refreshView -> {
            loadMenus();
            BadgeManager.fetchBadgeCount();
        });
    }

    /**
     * 确认删除
     */
    private void confirmDelete(NewMessageMenu menu) {
        new MaterialDialog.Builder(getActivity())
                .items(new CharSequence[]{"删除该消息"})
                .itemsCallback((materialDialog, view, i, charSequence) -> {
                    deleteMessage(menu);
                }).build().show();
    }


    private void deleteMessage(NewMessageMenu menu) {
        DeleteMessageRequest request = new DeleteMessageRequest(menu.mId);
        request.setCallback(new ResultCallback<CommonResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(CommonResult result) {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                if (result.isSuccess()) {
                    // The row is removed only after the server confirms, and the badge is then
                    // fetched again.
                    menuAdapter.removeItem(menu);
                    BadgeManager.fetchBadgeCount();
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequest(request);
    }

    /**
     * 创建推送提醒头
     */
    private View createPushHintHeader(RecyclerView recyclerView) {
        // No header when not attached; initRecyclerView skips a null header.
        if (getActivity() == null) {
            return null;
        }

        boolean isNotificationEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        pushHintClickCount = PreferenceUtils.getIntOrDefault(getActivity(), "push_hint_click_count", Integer.valueOf(0));
        // The hint is shown only while notifications are off and it has been closed fewer than 2
        // times.
        if (isNotificationEnable || pushHintClickCount >= 2) {
            return null;
        }

        View view = LayoutInflater.from(getActivity()).inflate(MessageLayouts.message_push_hint_header, recyclerView, false);
        ImageView imageClose = (ImageView) view.findViewById(MessageIds.iv_close);
        TextView textOpen = (TextView) view.findViewById(MessageIds.tv_open);
        imageClose.setOnClickListener(v -> {
            view.setVisibility(View.GONE);
            pushHintClickCount++;
            PreferenceUtils.putInt(getActivity(), "push_hint_click_count", pushHintClickCount);
        });
        textOpen.setOnClickListener(v -> {
            NotificationHelper.openNotificationSettings(this);
        });
        return view;
    }

    private void loadMenus() {
        //请求过滤连续调用
        if (null != menuRequest) {
            // A call made while the previous request is still running is dropped; a finished
            // request is replaced.
            if (!menuRequest.isFinished()) {
                return;
            }
        }

        menuRequest = new NewMessageMenuRequest();
        menuRequest.setCallback(new ResultCallback<NewMessageMenus>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(NewMessageMenus result) {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }

                // Cleared first so a reload replaces the list rather than appending.
                menuAdapter.clearItems();
                if (!CollectionUtils.isEmpty(result.mMenus)) {
                    menuAdapter.addItems(result.mMenus);
                    emptyView.setVisibility(View.GONE);
                    // Ads are requested only when menus exist; they come back as an AdEvent for
                    // position 9.
                    AdRequests.createRequest(9).load();
                } else {
                    emptyView.showEmptyWithResources(MessageDrawables.img_message, MessageStrings.load_no_messages, 0, -1, null);
                }
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Exception e) {
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                emptyView.showError(v -> {
                    loadMenus();
                    emptyView.showLoading();
                });
                refreshLayout.onRefreshComplete();
            }
        });
        addRequest(menuRequest);
    }

    /**
     * 客户端广告
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event) {
        // Only position 9 matches the request made in loadMenus.
        if (event.position != 9) {
            return;
        }

        if (CollectionUtils.isEmpty(event.items)) {
            return;
        }

        List<NewMessageMenu> list = new ArrayList<>();
        // A type-1 entry with no ad goes before the ads, after the menus already loaded.
        list.add(new NewMessageMenu(null, 1));
        for (AdItem adItem : event.items) {
            list.add(new NewMessageMenu(adItem, 2));
        }

        menuAdapter.addItems(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Only baby change types 1 and 8 reload the menus.
        if (event.type == 1 ||
                event.type == 8) {
            loadMenus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled so a late callback doesn't touch views that are gone.
        if (null != menuRequest) {
            menuRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is handled here.
        if (requestCode != 1001)
            return;

        if (AndroidUtils.isActivityDestroyed(getActivity())) {
            return;
        }

        boolean isNotificationEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        if (isNotificationEnable && pushHintView != null) {
            pushHintView.setVisibility(View.GONE);
            // Stored as 3, which is at least 2, so createPushHintHeader never builds the hint
            // again.
            pushHintClickCount = 3;
            PreferenceUtils.putInt(getActivity(), "push_hint_click_count", pushHintClickCount);
        } else if (!isNotificationEnable && pushHintView != null) {
            // Notifications still off: the hint shows again, even if the user closed it earlier.
            pushHintView.setVisibility(View.VISIBLE);
        }
    }
}
