/*
 * When the page reports a sign-in status change, posts IndexEvent(2) on the default EventBus,
 * reschedules the repeat alarm for remindId to the next day, and reports success.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.event.IndexEvent;
import com.obterel.yuerbao.hybrid.alarm.RepeatAlarmScheduler;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HybridActionUserSignInStatusChange implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        EventBus.getDefault().post(new IndexEvent(2));
        // A missing remindId is read as 0 by optInt and still passed on.
        int remindId = args.optInt("remindId");
        RepeatAlarmScheduler.rescheduleNextDay(remindId);
        callback.actionDidFinish(null, null);
    }

}
