package com.obterel.yuerbao.wakeup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeMessage;
import com.obterel.yuerbao.badge.BadgeMessageRequest;
import com.obterel.yuerbao.job.utils.PushWakeHelper;
import com.obterel.yuerbao.main.activity.SplashActivity;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.GsonUtils;

/**
 * Wakes the app in the background: on the 2-hourly alarm or job, a sync, or a system broadcast it
 * asks the server for the signed-in user's unread counts and, when there are any, posts a
 * notification that opens the message tab (source "wakeup_badge"). The daily SD-check alarm
 * triggers the local photo push instead.
 * <p>
 * type: 0 alarm, 1 account sync, 2 job scheduler, 3 other broadcast (action names it).
 */
public class WakeupScheduler {
    static final int NOTIFICATION_ID = 0x7e1;

    public static void dispatch(Context context, int type, String action) {
        if (TextUtils.equals(action, "com.valsaro.android.alarm_sd_check")) {
            PushWakeHelper.triggerPush();
        } else {
            schedule(context, type, action);
        }
    }

    public static void schedule(final Context context, int type, String action) {
        if (WakeupConfig.debug) {
            Log.d(WakeupConfig.TAG, "[schedule] type " + type + " action " + action);
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        new BadgeMessageRequest().setCallback(new ResultCallback<String>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                BadgeMessage badge = GsonUtils.fromJson(result, BadgeMessage.class);
                if (badge == null) {
                    return;
                }
                int count = badge.mSystemMessageCount + badge.mLikeCount + badge.mCommentCount + badge.mBabyMsgCount
                        + badge.mXiaobaoMsgCount + badge.mImMessageCount + badge.mFollowMessageCount;
                if (count > 0) {
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.setData(Uri.parse("yuerbaoapp://push?target=" + Uri.encode("yuerbao://yb/main/message")));
                    intent.putExtra("source", "wakeup_badge");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationHelper.showNotificationWithBadge(context, NOTIFICATION_ID,
                            context.getString(com.obterel.yuerbao.R.string.app_name),
                            "你有" + count + "条新消息", pendingIntent, true, false, count);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        }).enqueue();
    }
}
