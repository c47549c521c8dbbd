/*
 * Handles a bridge request to pick baby photos by reading the maximum selection count from a JSON
 * parameter, then launching the online photo picker for the current baby in multi-select mode.
 * With no babies loaded it only shows a toast. The picker result is delivered to the top activity
 * itself under request code 202, since this action registers no listener.
 */
package com.obterel.yuerbao.time.album.action;

import android.app.Activity;
import android.content.Intent;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择可多张图片页面
 */
public class PickPhotoAction extends BaseAction<String> {

    @Override
    public Object onResult(String param) {
        // Default used when the JSON cannot be parsed or lacks max_count.
        int maxSelectCount = 1;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Clamped to at least 1: a parsed value of 0 or -2 becomes 1, while 9 stays 9.
            maxSelectCount = Math.max(1, AndroidUtils.parseInt(jsonObject.getString("max_count")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CollectionUtils.isEmpty(BabyManager.getInstance().getBabies())) {
            ToastUtils.showShortToast("点击首页管理宝宝按钮，刷新宝宝列表");
        } else {
            // The bid comes from the current baby, not the default one used elsewhere.
            startPickPhoto(BabyManager.getInstance().getCurrentBaby().babyId, maxSelectCount);
        }
        return null;
    }

    private void startPickPhoto(long bid, int maxSelectCount) {
        final Activity activity = ActivityHelper.getTopActivity();
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            Intent intent = new Intent("com.valsaro.android.pick_online_photo");
            intent.putExtra("com.valsaro.android.multiSelect", true);
            intent.putExtra("com.valsaro.android.maxCount", maxSelectCount);
            intent.putExtra("com.valsaro.android.title", "选择宝宝照片");
            intent.putExtra("com.valsaro.android.bid", bid);
            intent.putExtra("type", 0x1);
            // Started for a result on the top activity, so request code 202 is what that
            // activity's onActivityResult receives.
            activity.startActivityForResult(intent, 202);
        }
    }

}
