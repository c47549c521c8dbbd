/*
 * Starts a Weixin login to bind an account, after checking that the hosting activity is alive and
 * that Weixin is installed. When both checks pass, the callback is handed to WxLoginHelper to
 * finish the action. Otherwise the action fails with operationFailed.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.share.platform.WeixinPlatform;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

public class HybridActionBindWeixinAccount implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        if (AndroidUtils.isActivityDestroyed(context)) {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
            return;
        }

        // The cast needs the context to be a BaseActivity; any other type throws here.
        BaseActivity activity = (BaseActivity) context;
        if (WeixinPlatform.isWeixinInstalled(activity)) {
            // The loading dialog is shown before login starts, and this method never dismisses it.
            activity.showLoadingDialog("加载中", true);
            WxLoginHelper.login(activity, callback);
            ToastUtils.showShortToast("绑定微信账号");
        } else {
            ToastUtils.showShortToast("您还没有安装微信");
            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
