/*
 * Fetches guide popups for the current baby and shows any grow-star popups as dialogs on the top
 * activity. requestGuidePopups posts to the main looper with a 400 ms delay. Only then does it
 * build a TimeGuidePopupRequest and enqueue it. On a successful result, each popup of type 3 is
 * passed to showGrowStarPopup. That method builds a GrowStarDialog from the popup's text and star
 * counts and shows it through the activity's support fragment manager.
 */
package com.obterel.yuerbao.time.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.guide.model.TimeGuideResult;
import com.obterel.yuerbao.time.guide.request.TimeGuidePopupRequest;
import com.obterel.yuerbao.time.widget.GrowStarDialog;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;

public class GuidePopupHelper {

    public static void showGrowStarPopup(TimeGuideResult.PopupInfo popupInfo) {
        Activity topActivity = ActivityHelper.getTopActivity();
        // Returns without showing anything when there is no live top activity or no popup data.
        if (AndroidUtils.isActivityDestroyed(topActivity) || popupInfo == null) {
            return;
        }
        GrowStarDialog growStarDialog = GrowStarDialog.newInstance(
                popupInfo.content, popupInfo.starNum, popupInfo.buttonContent, popupInfo.totalStarNum);
        // The cast assumes the top activity is a FragmentActivity; every dialog uses the same tag.
        growStarDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "TimeTaskStarDialog");
    }

    /**
     * 请求数据并弹出
     */
    public static void requestGuidePopups() {
        // The current baby is read inside run, so the id is the one current 400 ms after the call,
        // not at call time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new TimeGuidePopupRequest(BabyManager.getInstance().getCurrentBaby().babyId)
                        .setCallback(new ResultCallback<TimeGuideResult>() {
                            @Override
                            public void onSuccess(TimeGuideResult timeGuideResult) {
                                if (timeGuideResult == null || !timeGuideResult.isSuccess()) {
                                    return;
                                }
                                // Each type-3 entry opens its own dialog, so two such entries show
                                // two stacked dialogs; other popup types are ignored.
                                for (TimeGuideResult.PopupInfo stayInfo : timeGuideResult.getPopupInfos()) {
                                    if (stayInfo.popupType == 3) {
                                        showGrowStarPopup(stayInfo);
                                    }
                                }
                            }

                            // A failed request shows no popup.
                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        }).enqueue();
            }
        }, 400);

    }
}
