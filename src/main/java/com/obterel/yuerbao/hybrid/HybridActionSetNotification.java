/*
 * Schedules or cancels a reminder keyed by "remindId", depending on "remindStatus". A status of 1
 * builds a RepeatAlarm with title, message, target and time and passes it to RepeatAlarmScheduler.
 * A status of 0 cancels that id, and other values do nothing. A missing target is rejected before
 * either.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.obterel.yuerbao.hybrid.alarm.RepeatAlarm;
import com.obterel.yuerbao.hybrid.alarm.RepeatAlarmScheduler;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.LogUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 设置一个提醒消息
 */
public class HybridActionSetNotification implements HybridAction {
    @Override
    public void doAction(JSONObject data, WebView view, Context context, HybridCallback callback) {
        int remindId = data.optInt("remindId");
        // optInt gives 0 for missing keys, so a missing remindTime means midnight and a missing
        // remindStatus means cancel.
        int remindTime = data.optInt("remindTime");
        String remindMsg = data.optString("remindMsg");
        int remindStatus = data.optInt("remindStatus");
        String remindTitle = data.optString("remindTitle");
        String remindTarget = data.optString("remindTarget");
        if (LogUtils.debugEnabled) {
            Log.d("hybrid", remindTarget);
        }
        // The check runs before the status switch, so even a cancel request needs a non-empty
        // target.
        if (TextUtils.isEmpty(remindTarget)) {
            callback.actionDidFinish(HybridResult.invalidParam("remindTarget"), null);
            return;
        }

        RepeatAlarm repeatAlarm = new RepeatAlarm();
        repeatAlarm.mTitle = remindTitle;
        repeatAlarm.mMsg = remindMsg;
        repeatAlarm.mTarget = remindTarget;
        switch (remindStatus) {
            case 1:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // remindTime is treated as seconds into the day: 30600 becomes 510 minutes, giving
                // hour 8 and minute 30 on today's date. Milliseconds keep their current value.
                remindTime /= 60;   //分钟
                calendar.set(Calendar.HOUR_OF_DAY, remindTime / 60);
                calendar.set(Calendar.MINUTE, remindTime % 60);
                calendar.set(Calendar.SECOND, 0);
                repeatAlarm.mTime = calendar.getTimeInMillis();
                RepeatAlarmScheduler.schedule(remindId, repeatAlarm);
                break;
            case 0:
                RepeatAlarmScheduler.cancel(remindId);
                break;
            // Unknown statuses still report success below.
            default:
                break;
        }
        callback.actionDidFinish(null, null);
    }
}
