/*
 * Prompts the user to turn on notifications with a dialog whose positive action opens the
 * notification settings for the app. The prompt is rate-limited through two stored preference
 * values, the last show time and a show count. Together these let it appear at most once per
 * calendar day and at most twice in total, and only while notifications are off.
 */
package com.valsaro.minebex.forum.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.yuerbaobase.R;

public class ForumNotifyHelper {

    /**
     * Returns true only when the dialog is shown by this call. It returns false for a destroyed
     * activity, enabled notifications, a prompt already shown today, or a stored count of 2 or
     * more.
     */
    public static boolean showNotifyDialogIfNeeded(final Activity activity){
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return false;
        }

        if (!NotificationHelper.isNotificationEnabled(activity)) {
            // 通知未打开
            long lastShowTime = PreferenceUtils.getLongOrDefault(activity, "forum_notify_dialog_last_show_time", 0L);
            if (!TimeUtils.isSameDayMillis(lastShowTime, System.currentTimeMillis())) {
                int showCount = PreferenceUtils.getIntOrDefault(activity, "forum_notify_dialog_show_count",
                        Integer.valueOf(0));
                if (showCount < 2) {
                    new YBDialog.Builder(activity)
                            .setTitle("小提示")
                            .setMessage("亲，建议你开启消息提醒哦~有人回帖就能及时收到通知啦！")
                            .setIconRes(R.drawable.shequ_img_grow_popup_bear)
                            .setIconWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setIconHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setFullWidth()
                            .setPositiveText("开启")
                            .setPositiveListener(new YBDialog.ActionListener() {
                                @Override
                                public void onAction(YBDialog dialog, YBDialogAction whichAction) {
                                    NotificationHelper.openNotificationSettingsFromActivity(activity);
                                }
                            })
                            .build()
                            .show();

                    // The time and count are saved after showing, so a later call on the same day
                    // returns false. After two shows the stored count is 2, which fails the check
                    // for good.
                    PreferenceUtils.putLong(activity, "forum_notify_dialog_last_show_time", System.currentTimeMillis());
                    PreferenceUtils.putInt(activity, "forum_notify_dialog_show_count", showCount + 1);
                    return true;
                }
            }
        }
        return false;
    }

}
