/*
 * Prompts the user to turn on notifications through a YBDialog whose positive button opens the
 * system notification settings. Calls are counted in the static attemptCount, and only every third
 * qualifying call shows the dialog. The time of the last display and the total display count are
 * kept in preferences, so those limits survive restarts.
 */
package com.obterel.yuerbao.time.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.TimeUtils;

/**
 * 通知提醒
 */
public class NotificationReminderHelper {

    /**
     * Held in memory only, so it resets to 0 when the process restarts, unlike the stored show
     * count.
     */
    private static int attemptCount = 0;

    /**
     * 通知未开启时，每调用3次弹出一次开启通知的提醒；每天最多弹出一次，总共最多弹出3次
     */
    public static void showNotificationReminder(final Activity activity) {
        // These early returns do not advance attemptCount; a stored time of 0 means the dialog has
        // never been shown and never matches today.
        if (AndroidUtils.isActivityDestroyed(activity) || NotificationHelper.isNotificationEnabled(activity)
                || TimeUtils.isSameDayMillis(PreferenceUtils.getLongOrDefault(activity, "time_notify_dialog_last_show_time", 0L), System.currentTimeMillis())) {
            return;
        }
        int count = PreferenceUtils.getIntOrDefault(activity, "time_notify_dialog_show_count", 0);
        // Once the stored count reaches 3, calls no longer change attemptCount. E.g. calls one and
        // two raise it to 1 and 2; the third shows the dialog, resets it to 0 and stores count 1.
        // Later calls that day return at the same-day check.
        if (count < 3) {
            attemptCount++;
            if (attemptCount >= 3) {
                final View view = LayoutInflater.from(activity).inflate(ToolResources.LayoutRes.time_dialog_open_notification_content, null);
                YBDialog notifyDialog = new YBDialog.Builder(activity).setTitle((CharSequence) "小提示").setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear).setIconWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setIconHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setFullWidth()
                        .setPositiveText("开启").setPositiveListener(new YBDialog.ActionListener() {
                            @Override
                            public void onAction(YBDialog dialog, YBDialogAction which) {
                                NotificationHelper.openNotificationSettingsFromActivity(activity);
                            }
                        }).setCustomView(view).build();
                notifyDialog.show();
                ((TextView) view.findViewById(ToolResources.IdRes.content)).setText("亲，建议您开启消息提醒哦~");
                ((TextView) view.findViewById(ToolResources.IdRes.sub_content)).setText("• 第一时间查看宝宝动态\n• 回复消息及时收到");
                attemptCount = 0;
                PreferenceUtils.putLong(activity, "time_notify_dialog_last_show_time", System.currentTimeMillis());
                PreferenceUtils.putInt(activity, "time_notify_dialog_show_count", ++count);
            }
        }
    }

}
