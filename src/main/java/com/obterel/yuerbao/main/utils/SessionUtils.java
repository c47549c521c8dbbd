/*
 * Ends and starts parts of the user session. logout signs out of the account and then runs
 * clearSessionAndLogin. That method resets badges, sends logout and stop actions, stops audio,
 * clears the push token, stops the IM service and replaces the whole task with the login screen.
 * startImService starts that same service with the same action and package. The other two methods
 * keep flags in preferences: a one-time intro video marker and per-user video tab flags fetched
 * from the server.
 */
package com.obterel.yuerbao.main.utils;

import android.app.Activity;
import android.content.Intent;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.badge.BadgeManager;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.model.VideoTabConfigResult;
import com.obterel.yuerbao.main.request.VideoTabConfigRequest;
import com.obterel.yuerbao.push.PushManager;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.audio.AudioSessionHelper;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

/**
 * Description:session信息工具类
 */
public class SessionUtils {
    /**
     * 退出登录，主动点击
     */
    public static void logout(Activity activity) {
        // The account is logged out first, before the teardown and the switch to the login screen.
        AccountManager.getInstance().logout();
        clearSessionAndLogin(activity, false);
    }

    /**
     * 清除会话并跳转登录页
     *
     * @param exitLoginPage 是否需要退出登录页面本身
     */
    public static void clearSessionAndLogin(Activity activity, boolean exitLoginPage) {
        // 退出账号移除上传服务
        BadgeManager.reset();
        ActionSender.send("action://yuerbao_im_logout");
        ActionSender.send("action://yuerbao_tool_stop_upload_moment");
        ActionSender.send("action://yuerbao_tool_hide_floating");
        AudioSessionHelper.stopPlayback();
        PushManager.clearPushToken();
        try {
            Intent serviceIntent = new Intent("com.obterel.yuerbao.imservice");
            // Binding the intent to this app's package makes the action-only service intent
            // explicit, which Android 5.0 and later require for services. Any exception from
            // stopping is swallowed so the logout goes on.
            serviceIntent.setPackage(AndroidUtils.getAppContext().getPackageName());
            activity.stopService(serviceIntent);
        } catch (Exception e) {
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the old task, so Back from the login
        // screen cannot return to signed-in screens. The caller's choice is passed through as the
        // exit_login_page extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("exit_login_page", exitLoginPage);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 启动后台 IM 服务
     */
    public static void startImService() {
        try {
            Intent serviceIntent = new Intent("com.obterel.yuerbao.imservice");
            serviceIntent.setPackage(AndroidUtils.getAppContext().getPackageName());
            AndroidUtils.getAppContext().startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Description:检测引导视频是否播放过
     */
    public static boolean checkAndMarkIntroPlayed() {
        // Returns the value from before this call and sets it to true, so the first call ever
        // returns false and every later call returns true.
        boolean hasPlayed = PreferenceUtils.getBoolean(AndroidUtils.getAppContext(), "has_play_intro_video");
        if (!hasPlayed) {
            PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "has_play_intro_video", true);
        }
        return hasPlayed;
    }

    /**
     * Description:请求视频标签配置, 保存当前用户的 worker / white seed 标记
     */
    public static void requestVideoTabConfig() {
        new VideoTabConfigRequest().setCallback(new ResultCallback<VideoTabConfigResult>() {
            @Override
            public void onSuccess(VideoTabConfigResult result) {
                // Keys carry the current user's id, such as "is_worker_42" for id 42, so each
                // account keeps its own flags. An error leaves the stored values unchanged.
                PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_worker_" + AccountManager.getInstance().getUserInfo().mUId, result.isWorker);
                PreferenceUtils.putBoolean(AndroidUtils.getAppContext(), "is_white_seed_" + AccountManager.getInstance().getUserInfo().mUId, result.isWhiteSeed);
            }

            @Override
            public void onError(Exception pException) {
            }

            @Override
            public void onFinish() {
            }
        }).useSyncCallback().enqueue();
    }
}
