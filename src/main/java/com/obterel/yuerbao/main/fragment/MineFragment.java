package com.obterel.yuerbao.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.adapter.MineAdapter;
import com.obterel.yuerbao.main.mine.event.MineEventNotice;
import com.obterel.yuerbao.main.mine.event.MineEventSignal;
import com.obterel.yuerbao.main.mine.model.MineHomeResult;
import com.obterel.yuerbao.main.mine.request.MineHomeRequest;
import com.obterel.yuerbao.main.setting.SettingActivity;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.theme.MineTheme;
import com.obterel.yuerbao.theme.ThemeChangedEvent;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.utils.UpdateHelper;
import com.obterel.yuerbao.utils.VarargsCaller;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Red-dot state for the feedback entry is driven through EventBus: MineEventNotice turns it on and
 * MineEventSignal turns it off.
 */
@AnalysePage(pageName = "我的页面")
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and outlives this fragment; it is written only
     * from the unread-count callback in onResume.
     */
    public static boolean hasUnreadFeedback;

    private PullToRefreshRecyclerView pullToRefreshView;
    private RecyclerView recyclerView;
    private MineAdapter adapter;

    private RoundedImageView avatarView;
    private ImageView backgroundView;
    private TextView nameView;
    private ImageView authIconView;
    private View newVersionDot;

    private LinearLayout recordContainer;
    private View signLayout;
    private ImageView signIconView;
    private TextView signTextView;
    private String homeUrl;

    /**
     * Set when the check-in label is tapped and cleared in onResume after the label is reloaded.
     */
    private boolean checkInPending;

    /**
     * Each binder keeps its own target view. "setup" must run before "bindData", or the data is
     * bound to a null view.
     */
    private VarargsCaller settingBinder = createBinder();

    private VarargsCaller avatarBinder = createBinder();

    private VarargsCaller homeBinder = createBinder();

    private VarargsCaller checkInBinder = createBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so results posted before the view exists are still received; handlers
        // touch adapter, so the view must be built first.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshView = (PullToRefreshRecyclerView) inflater.inflate(R.layout.fragment_mine, container, false);
        recyclerView = pullToRefreshView.getRefreshableView();
        // Order matters: initHeader inflates into recyclerView and hands its view to adapter, and
        // the load callback uses both adapter and the header views.
        initList();
        initHeader();
        loadHomeData();
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                loadHomeData();
            }
        });
        return pullToRefreshView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show does not recreate the view, so the new-version dot is refreshed each time the
        // page becomes visible again.
        if (getView() != null && !hidden && newVersionDot != null) {
            newVersionDot.setVisibility(UpdateHelper.hasNewVersion() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(int count) {
                    // The callback can arrive after the activity is gone; in that case the flag
                    // and events are skipped.
                    if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                        hasUnreadFeedback = count > 0;
                        if (count > 0) {
                            EventBus.getDefault().post(new MineEventNotice());
                        } else {
                            EventBus.getDefault().post(new MineEventSignal());
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refresh the check-in label after returning from the check-in page
        if (checkInPending) {
            loadCheckIn();
            checkInPending = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MineEventNotice event) {
        adapter.setShowRedDot(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MineEventSignal event) {
        adapter.setShowRedDot(false);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MineAdapter(this, null);
        adapter.setListener(new MineAdapter.OnTargetClickListener() {
            @Override
            public void onTargetClick(final String target) {
                // Targets are matched by substring, so any URL containing these paths takes the
                // special branch.
                if (target.contains("yb/mine/feedback")) {
                    MineFragmentPermissions.requestStoragePermission(MineFragment.this);
                } else if (target.contains("yb/mine/share_yeb")) {
                    showShareDialog(getActivity(), "timeline_weixin_qzone_qq");
                } else {
                    // Routes the app cannot handle fall back to an in-app web page with sharing
                    // hidden.
                    boolean handled = UrlRouter.openUrl(target, getActivity());
                    if (!handled) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", target);
                        bundle.putBoolean("hide_share", true);
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // With a translucent status bar the list is pushed down by the bar height so it does not
        // draw under it. The layout params exist because inflate was given the container.
        if (VersionUtils.isTranslucentStatusSupported()) {
            ((ViewGroup.MarginLayoutParams) pullToRefreshView.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight(getActivity());
        }
    }

    private View initHeader() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_item_header, recyclerView, false);
        backgroundView = (ImageView) view.findViewById(R.id.iv_mine_bg);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        authIconView = (ImageView) view.findViewById(R.id.iv_auth);
        newVersionDot = view.findViewById(R.id.has_new_version);
        recordContainer = (LinearLayout) view.findViewById(R.id.ll_mine_record_items);
        signLayout = view.findViewById(R.id.fl_mine_sign);
        signIconView = (ImageView) view.findViewById(R.id.iv_mine_sign);
        signTextView = (TextView) view.findViewById(R.id.tv_sign_text);

        ViewBindHelper.setAutoDataTag(view.findViewById(R.id.menu_setting), "我的设置按钮");
        view.findViewById(R.id.menu_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_user_home).setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // Binders get their views now; the matching "bindData" calls come later from loadHomeData.
        settingBinder.invoke("setup", view.findViewById(R.id.menu_setting));
        avatarBinder.invoke("setup", avatarView);
        homeBinder.invoke("setup", view.findViewById(R.id.tv_user_home));

        newVersionDot.setVisibility(UpdateHelper.hasNewVersion() ? View.VISIBLE : View.GONE);
        loadAvatar();
        loadName();
        if (AccountManager.getInstance().getUserInfo().isTalent) {
            authIconView.setVisibility(View.VISIBLE);
        } else {
            authIconView.setVisibility(View.GONE);
        }
        adapter.setHeaderView(view);
        return view;
    }

    private void bindRecords(List<MineHomeResult.BabyRecord> records) {
        // An empty or null list hides the row; existing items are then left in place, not removed.
        if (CollectionUtils.isEmpty(records)) {
            recordContainer.setVisibility(View.GONE);
        } else {
            // Cleared first so a refresh replaces the items instead of appending to them.
            recordContainer.removeAllViews();
            // Width left after a 92dp inset, split three ways. For a 1080px screen at density 3:
            // (1080 - 276) / 3 = 268px per item. More than three records overflow the row.
            int itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(92)) / 3;
            for (MineHomeResult.BabyRecord record : records) {
                addRecordItem(record.title, record.desc, itemWidth);
            }
        }
    }

    private void addRecordItem(String title, String value, int itemWidth) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mine_item_record, recordContainer, false);
        view.getLayoutParams().width = itemWidth;
        ((TextView) view.findViewById(R.id.tv_mine_record_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_mine_record_subtitle)).setText(value);
        recordContainer.addView(view);
    }

    private void loadAvatar() {
        ImageLoader.with(this).load(AccountManager.getInstance().getUserInfo().mAvatar)
                .avatarStyle().placeholder(R.drawable.shequ_img_avatar).into(avatarView);
    }

    private void loadName() {
        nameView.setText(AccountManager.getInstance().getUserInfo().mNick);
    }

    private void loadBackground(String defaultUrl) {
        MineTheme theme = ThemeManager.getInstance().getMineTheme();
        // The theme URL wins over defaultUrl. When both are empty, nothing is loaded and the
        // previous background stays.
        String url = theme != null ? theme.mineHeaderBgUrl : null;
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(defaultUrl)) {
            if (TextUtils.isEmpty(url)) {
                url = defaultUrl;
            }
            ImageLoader.with(this).load(url)
                    .centerCrop().noFade().placeholder(R.drawable.shequ_img_my_bg)
                    .into(backgroundView);
        }
    }

    private void loadHomeData() {
        MineHomeRequest request = new MineHomeRequest();
        request.setCallback(new ResultCallback<MineHomeResult>() {
            @Override
            public void onSuccess(MineHomeResult result) {
                // Results that arrive after the activity is destroyed are dropped.
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    if (result.isSuccess()) {
                        homeUrl = result.mHomeUrl;
                        // Automation data is optional; without it the binders keep their earlier
                        // data.
                        if (result.getNeZha() != null) {
                            settingBinder.invoke("bindData", result.getNeZha().getAsJsonObject("设置"));
                            avatarBinder.invoke("bindData", result.getNeZha().getAsJsonObject("头像"));
                            homeBinder.invoke("bindData", result.getNeZha().getAsJsonObject("个人主页"));
                        }
                        // Must run before mList is handed to the adapter.
                        result.renderGroups();
                        adapter.clearItems();
                        adapter.addItems(result.mList);
                        bindRecords(result.mRecords);
                        bindCheckIn(result.mCheckInLabel);
                        // The popup is shown on every load that returns one, including
                        // pull-to-refresh.
                        if (result.mPopup != null) {
                            showCompleteInfoPopup(result.mPopup.content, result.mPopup.buttonContent, result.mPopup.buttonTarget);
                        }
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    pullToRefreshView.onRefreshComplete();
                }
            }
        });
        addRequest(request);
    }

    /**
     * Issues the full home request but applies only the check-in label, so the list and header are
     * not rebuilt.
     */
    private void loadCheckIn() {
        MineHomeRequest request = new MineHomeRequest();
        request.setCallback(new ResultCallback<MineHomeResult>() {
            @Override
            public void onSuccess(MineHomeResult result) {
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    if (result.isSuccess()) {
                        bindCheckIn(result.mCheckInLabel);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
            }
        });
        addRequest(request);
    }

    private void bindCheckIn(final MineHomeResult.CheckInLabel checkInLabel) {
        if (checkInLabel == null) {
            // INVISIBLE, not GONE, so the space the label takes in the header is kept.
            signLayout.setVisibility(View.INVISIBLE);
        } else {
            checkInBinder.invoke("setup", signLayout);
            if (checkInLabel.getNeZha() != null) {
                checkInBinder.invoke("bindData", checkInLabel.getNeZha().getAsJsonObject("签到按钮"));
            }
            ImageLoader.with(this).load(checkInLabel.img).into(signIconView);
            signTextView.setText(checkInLabel.desc);
            signLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the next onResume reload the label after the user comes back from the
                    // check-in target.
                    checkInPending = true;
                    UrlRouter.openUrl(checkInLabel.targetUrl, getActivity());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentActivity context = getActivity();
        if (id == R.id.menu_setting) {
            startActivity(new Intent(context, SettingActivity.class));
        } else if (id == R.id.iv_avatar || id == R.id.tv_user_home) {
            trackEvent("我的-头部");
            // A server-provided home URL takes priority; otherwise the user's main page is opened
            // by uid.
            if (!TextUtils.isEmpty(homeUrl)) {
                UrlRouter.openUrl(homeUrl, getActivity());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", String.valueOf(AccountManager.getInstance().getUserInfo().mUId));
                HBRouter.open(getActivity(), "yuerbao://yb/user/main", bundle);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeChangedEvent event) {
        loadBackground(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        // Only successful events count: FETCH reloads just the avatar, UPDATE just the name.
        if (event.process == AccountEvent.PROCESS.SUCCESS) {
            if (event.type == AccountEvent.TYPE.FETCH) {
                loadAvatar();
            } else if (event.type == AccountEvent.TYPE.UPDATE) {
                loadName();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void showCompleteInfoPopup(String title, String targetText, final String targetUrl) {
        final Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mine_hint_custom, null);
        ((TextView) view.findViewById(R.id.tv_content)).setText(title);
        new YBDialog.Builder(context).setTitle("小提示").setIconRes(R.drawable.shequ_img_grow_popup_bear)
                .setIconWidth(AndroidUtils.dp2px(64.0F)).setIconHeight(AndroidUtils.dp2px(73.0F)).setFullWidth()
                .setCustomView(view).setPositiveText(targetText).setPositiveListener(new YBDialog.ActionListener() {
            @Override
            public void onAction(YBDialog dialog, YBDialogAction action) {
                trackEvent("完善资料弹窗-领取积分点击");
                UrlRouter.openUrl(targetUrl, context);
            }
        }).show();
    }

    @Override
    public void onShareDialogClick(int itemId) {
        // Shares with empty ShareParams for the chosen item, then lets the base class finish
        // handling the click.
        ShareHelper.share(getActivity(), new ShareParams(), itemId);
        super.onShareDialogClick(itemId);
    }

    // Storage granted; the camera permission is requested next before feedback opens
    public void requestCameraPermission() {
        // Second step of the feedback flow; openFeedback runs only once this check passes.
        MineFragmentPermissions.requestCameraPermission(this);
    }

    void showStorageRationale() {
        // Rationale and denial show the same dialog.
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    void showStorageDenied() {
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    public void openFeedback() {
        trackEvent("我的页面_意见反馈");
        FeedbackAPI.openFeedbackActivity();
    }

    void showCameraRationale() {
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    void showCameraDenied() {
        PermissionDialogHelper.showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission results are routed through one dispatcher keyed by request code.
        MineFragmentPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    // "setup" remembers the target view, "bindData" applies automation data to it
    private VarargsCaller createBinder() {
        return new VarargsCaller() {

            View view = null;

            @Override
            public Object[] invoke(Object... args) {
                // args[0] must be a String. "setup" and "bindData" both read args[1], so those
                // commands need at least two arguments.
                String cmd = (String) args[0];
                if (cmd != null) {
                    if (TextUtils.equals(cmd, "setup")) {
                        view = (View) args[1];
                    } else if (TextUtils.equals(cmd, "bindData")) {
                        JsonObject data = (JsonObject) args[1];
                        ViewBindHelper.bindItemData(view, data);
                    }
                }
                // Always an empty array; callers ignore the return value.
                return new Object[0];
            }
        };
    }
}
