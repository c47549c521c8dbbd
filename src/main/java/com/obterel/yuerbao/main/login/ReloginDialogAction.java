/*
 * Asks the user to log in again. The dialog appears over the current top activity unless there is
 * no top activity or the top activity is a splash or login page. Confirming logs out through
 * SessionUtils, and cancelling only closes the dialog. Every path returns null, so the dialog is
 * the only effect.
 */
package com.obterel.yuerbao.main.login;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.main.activity.SplashActivity;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.ActivityHelper;

public class ReloginDialogAction extends BaseAction {
    @Override
    public Object getEmptyResult() {
        // With no activity in front, no dialog is shown.
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity == null) {
            return null;
        }
        // 不在启动页和登录页弹框
        if (activity.getClass().getName().equals(SplashActivity.class.getName())
                || activity.getClass().getName().equals(SplashActivity.class.getName())
                || activity.getClass().getName().equals(LoginActivity.class.getName())) {
            return null;
        }
        // The dialog is not cancelable, so the user must press one of the two buttons.
        new MaterialDialog.Builder(activity).title("提示")
                .content("为了您的帐号安全，请重新登录验证")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The top activity captured above is handed to the logout call.
                        SessionUtils.logout(activity);
                    }
                }).negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false).show();
        return null;
    }
}
