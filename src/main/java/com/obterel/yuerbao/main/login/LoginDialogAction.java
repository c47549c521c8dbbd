/*
 * When asked for its empty result, this action asks the user to log in again: it shows a
 * non-cancelable alert on the topmost activity. The positive button dismisses the alert and logs
 * out through SessionUtils, and the negative button only closes it. Nothing is shown when there is
 * no top activity.
 */
package com.obterel.yuerbao.main.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obterel.yuerbao.main.utils.SessionUtils;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.ActivityHelper;

public class LoginDialogAction extends BaseAction {
    public LoginDialogAction() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public Object getEmptyResult() {
        // Final so the anonymous click listener can capture it; a null top activity skips the
        // dialog entirely.
        final Activity activity = ActivityHelper.getTopActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity).setCancelable(false).setTitle("提示")
                    .setMessage("为了您的帐号安全，请重新登录验证")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses first, then logs out with the activity captured when the
                            // dialog was built.
                            dialog.dismiss();
                            SessionUtils.logout(activity);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
        // Returns null whether or not the dialog was shown, because show() does not wait for the
        // user's choice.
        return null;
    }
}
