/*
 * Shows the message push settings: a master switch and, while it is on, a forum checkbox and an
 * entry to the per-baby event page. The master switch is on only when system notifications are
 * allowed and the stored message_push_enabled preference is true; turning it on without system
 * permission shows a dialog leading to the system notification settings. Switch changes are sent
 * through updatePushSetting with type "all", while the forum checkbox is sent with type "forum"
 * only on back press. forumPushEnabled holds the forum state last confirmed by loading or by a
 * successful update, and onBackPressed compares the checkbox with it.
 */
package com.obterel.yuerbao.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.model.PushSettings;
import com.obterel.yuerbao.main.model.UserPermission;
import com.obterel.yuerbao.main.request.PermissionRequest;
import com.obterel.yuerbao.main.request.PermissionUpdateRequest;
import com.obterel.yuerbao.main.utils.NotificationSettingsUtils;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

/**
 * 消息通知
 */
@AnalysePage(pageName = "消息通知页")
@Router(bundleName = "Main", value = {"yb/user/message_push"}, login = true)
public class MessagePushSettingActivity extends SwipeBackActivity {

    private SwitchCompat pushSwitch;
    private CheckBox forumCheckBox;
    private TextView babyEventEntry;
    private LinearLayout container;
    private EmptyView emptyView;

    // Stored app-level choice, read in onCreate with true as default, so a first visit starts with
    // the switch on when the system allows it.
    private boolean messagePushEnabled;
    // Whether the system lets this app post notifications; read again each time the switch turns
    // on through its listener and on return for request code 1001.
    private boolean systemNotificationEnabled;
    // Forum push state last taken from the server or from a successful "all" update; the checkbox
    // may differ from it until back is pressed.
    private boolean forumPushEnabled;
    // Set while the switch is put back in code, so its listener sends no update.
    private boolean restoringSwitch;

    private NotificationManagerCompat notificationManager;

    private com.obterel.yuerbao.dialog.YBDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push);

        setCenterTitle(R.string.message_push);

        notificationManager = NotificationManagerCompat.from(this);
        messagePushEnabled = PreferenceUtils.getBooleanOrDefault(this, "message_push_enabled", true);
        initViews();
        bindEvents();
    }

    private void initViews() {
        pushSwitch = (SwitchCompat) findViewById(R.id.switch_push_enabled);
        container = (LinearLayout) findViewById(R.id.ll_container);
        babyEventEntry = (TextView) findViewById(R.id.tv_baby_event);
        forumCheckBox = (CheckBox) findViewById(R.id.cb_message_push);
        emptyView = (EmptyView) findViewById(R.id.empty_view);

    }

    private void bindEvents() {
        // Example: system notifications allowed but the preference false gives an unchecked
        // switch, a hidden container and no forum load.
        systemNotificationEnabled = notificationManager.areNotificationsEnabled();
        pushSwitch.setChecked(systemNotificationEnabled && messagePushEnabled);
        container.setVisibility(pushSwitch.isChecked() ? View.VISIBLE : View.GONE);
        if (pushSwitch.isChecked()) {
            loadForumPermissions();
        } else {
            // With the switch off, the checkbox and the confirmed state are both false, so back
            // press finds no difference and leaves at once.
            forumPushEnabled = false;
            forumCheckBox.setChecked(false);
        }

        if (permissionDialog == null) {
            createPermissionDialog();
        }

        // The dialog is shown on entry whenever system notifications are off, whatever the stored
        // preference holds.
        if (!systemNotificationEnabled) {
            permissionDialog.show();
        }

        // The listener is set after the first setChecked, so opening the page sends no update.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoringSwitch) {
                    return;
                }
                if (isChecked) {
                    // System permission is read again here because it may have changed outside the
                    // app since the page opened.
                    systemNotificationEnabled = notificationManager.areNotificationsEnabled();
                    if (systemNotificationEnabled) {
                        updatePushSetting("all", true);
                    } else {
                        if (permissionDialog == null) {
                            createPermissionDialog();
                        }
                        permissionDialog.show();
                        pushSwitch.setChecked(false);
                    }
                } else {
                    updatePushSetting("all", false);
                }
            }
        });

        babyEventEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessagePushSettingActivity.this, BabyEventPushActivity.class);
                startActivity(intent);

                analyse("宝宝动态");
            }
        });
    }

    // Built once and reused; its positive button opens the system notification settings through
    // NotificationSettingsUtils, and the dialog is cancelable.
    private void createPermissionDialog() {
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.diaglog_push_enabled, null);
        com.obterel.yuerbao.dialog.YBDialog.Builder builder = new com.obterel.yuerbao.dialog.YBDialog.Builder(mContext);
        builder.setIconRes(R.drawable.shequ_img_popup_bear).setTitle(R.string.open_message_push).setPositiveText("去开启").setPositiveListener(new com.obterel.yuerbao.dialog.YBDialog.ActionListener() {

            @Override
            public void onAction(com.obterel.yuerbao.dialog.YBDialog dialog, com.obterel.yuerbao.dialog.YBDialogAction which) {
                NotificationSettingsUtils.openNotificationSettings(MessagePushSettingActivity.this);
            }

        }).setCustomView(bottomView).setCancelable(true);

        permissionDialog = builder.build();
    }

    /**
     * 获取社区消息权限设置
     */
    private void loadForumPermissions() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        PermissionRequest request = new PermissionRequest();
        request.setCallback(new ResultCallback<UserPermission>() {
            @Override
            public void onSuccess(UserPermission userPermission) {
                // A missing or failed response defaults forum push to on and shows the empty text.
                if (userPermission == null || !userPermission.isSuccess()) {
                    forumCheckBox.setChecked(true);
                    forumPushEnabled = true;
                    emptyView.showEmptyText(R.string.load_empty, -1);
                } else {
                    if (CollectionUtils.isEmpty(userPermission.mForumPermissions)) {
                        forumCheckBox.setChecked(true);
                        forumPushEnabled = true;
                    } else if (TextUtils.equals("not_receive_forum_push", userPermission.mForumPermissions.get(0))) {
                        forumCheckBox.setChecked(false);
                        forumPushEnabled = false;
                    } else {
                        forumCheckBox.setChecked(true);
                        forumPushEnabled = true;
                    }
                    emptyView.setVisibility(View.GONE);
                }
                // Attached after the state is set, so loading records no analytics event; the
                // listener only records analytics, and the change itself is sent on back press.
                forumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        analyse("社区消息");
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // The error view's retry runs this whole load again, loading state included.
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadForumPermissions();
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });

        addRequestToQueue(request);
    }

    /**
     * 更新消息通知设置
     *
     * @param canReceiveForumPush
     */
    private void updatePushSetting(final String type, final boolean canReceiveForumPush) {
        PermissionUpdateRequest request = new PermissionUpdateRequest(type, AccountManager.getInstance().getUserInfo().mUId);
        // For "forum" only the forum list is sent, with notReceiveForumPush as the negation of the
        // requested value: requesting true sends false.
        if (TextUtils.equals("forum", type)) {
            PushSettings setting = new PushSettings();
            setting.canReceiveDongtaiPush = null;
            setting.notReceiveForumPush = canReceiveForumPush ? false : true;
            String forumList = GsonUtils.toJson(setting);
            if (!TextUtils.isEmpty(forumList)) {
                request.setForumPermissionList(forumList);
            } else {
                return;
            }
        } else if (TextUtils.equals("all", type)) {
            PushSettings setting = new PushSettings();
            setting.canReceiveDongtaiPush = null;
            setting.notReceiveForumPush = canReceiveForumPush ? false : true;
            String forumList = GsonUtils.toJson(setting);

            setting = new PushSettings();
            setting.canReceiveDongtaiPush = canReceiveForumPush;
            setting.notReceiveForumPush = null;
            String timeList = GsonUtils.toJson(setting);
            if (!TextUtils.isEmpty(forumList)) {
                request.setForumPermissionList(forumList);
            } else {
                // An empty serialization of either list ends the method before the loading dialog
                // and without a request.
                return;
            }

            if (!TextUtils.isEmpty(timeList)) {
                request.setTimePermissionList(timeList);
            } else {
                return;
            }
        } else {
            // Other types send nothing.
            return;
        }
        showLoadingDialog("更新中...");
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if (result.mSuccess) {
                    // Only an "all" success changes local state: checkbox, confirmed forum state,
                    // container visibility and the stored preference all follow the requested
                    // value.
                    if (TextUtils.equals("all", type)) {
                        forumCheckBox.setChecked(canReceiveForumPush);
                        forumPushEnabled = canReceiveForumPush;

                        container.setVisibility(canReceiveForumPush ? View.VISIBLE : View.GONE);
                        PreferenceUtils.putBoolean(MessagePushSettingActivity.this, "message_push_enabled", canReceiveForumPush);
                    }
                } else {
                    // A refused update only shows the server's message; the switch is not put back
                    // in this branch.
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed "all" update puts the master switch back under the restoringSwitch
                // guard, so the revert is not sent as a new update.
                if (TextUtils.equals("all", type)) {
                    restoringSwitch = true;
                    pushSwitch.setChecked(!canReceiveForumPush);
                    restoringSwitch = false;
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                // A "forum" update is only sent from back press, so the activity closes here once
                // that request ends, whether it succeeded or failed.
                if (TextUtils.equals("forum", type)) {
                    finish();
                }
            }
        });
        addRequestToQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return for request code 1001 the switch follows the current system permission, and
        // the dialog is shown or dismissed to match it.
        if (requestCode == 1001) {
            systemNotificationEnabled = notificationManager.areNotificationsEnabled();
            pushSwitch.setChecked(systemNotificationEnabled);

            if (permissionDialog == null) {
                createPermissionDialog();
            }

            if (!systemNotificationEnabled && !permissionDialog.isShowing()) {
                permissionDialog.show();
            } else if (systemNotificationEnabled && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
         // Back leaves at once when the checkbox matches the confirmed forum state or the switch
         // is off. Otherwise the change is sent first, and the activity finishes when that
         // request starts.
         if (forumPushEnabled == forumCheckBox.isChecked()) {
            super.onBackPressed();
        } else {
            // With the switch on and the checkbox changed, the checkbox value is sent and the
            // activity closes in that request's onFinish; with the switch off the change is
            // dropped and back proceeds.
            if (pushSwitch.isChecked() && forumPushEnabled != forumCheckBox.isChecked()) {
                updatePushSetting("forum", forumCheckBox.isChecked());
            } else {
                super.onBackPressed();
            }
        }
    }
}
