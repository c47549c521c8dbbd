/*
 * Turns a JSON action payload into an ad display on the current top activity. The "img" and
 * "target" values go to HomeActivity as a StringPairEvent on the default EventBus. On any other
 * activity they are shown in a CommonAdsDialog.
 */
package com.obterel.yuerbao.time.home.action;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.obterel.yuerbao.time.home.dialog.CommonAdsDialog;
import com.obterel.yuerbao.time.home.event.StringPairEvent;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAdsAction extends BaseAction<String> {

    @Override
    public Object onResult(String result) {
        Activity activity = ActivityHelper.getTopActivity();
        // Without a live top activity there is nothing to attach the event's receiver or the
        // dialog to, so it returns early.
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives an empty string for a missing key instead of throwing, so only
            // malformed JSON reaches the catch.
            String url = jsonObject.optString("img");
            String target = jsonObject.optString("target");

            // The class is matched by its canonical name string, so renaming or moving
            // HomeActivity silently sends it down the dialog path.
            if (TextUtils.equals(activity.getClass().getCanonicalName(), "com.obterel.yuerbao.main.activity.HomeActivity")) {
                StringPairEvent event = new StringPairEvent(url, target);
                EventBus.getDefault().post(event);
            } else {
                CommonAdsDialog dialog = CommonAdsDialog.newInstance(url, target);
                // Requires the top activity to be a FragmentActivity for its support fragment
                // manager.
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "CommonAdsDialog");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
