/*
 * Runs a forced update check and answers true when a newer version exists, false otherwise. It
 * first answers false when free space is under 30, showing a toast, or when UpdateHelper's channel
 * check is true. Otherwise it configures UpdateConfig, sets a result callback on the UpdateAgent
 * singleton, and calls checkUpdateForce. Results write the found or current version into the
 * version_code and version preferences.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.update.UpdateAgent;
import com.valsaro.android.update.UpdateCallback;
import com.valsaro.android.update.UpdateConfig;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

public class HybridActionYuerbaoUpdate implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, final Context context, final HybridCallback callback) {
        // Low space answers false with no error result, after the toast explains the 30M
        // requirement.
        if (!FileUtils.hasEnoughSpace(30)) {
            ToastUtils.showShortToast("下载育儿宝失败，磁盘空间不足，请保证可用磁盘空间大于30M。");
            callback.actionDidFinish(null, false);
            return;
        }

        if (UpdateHelper.isGooglePlayChannel()) {
            callback.actionDidFinish(null, false);
            return;
        }

        UpdateAgent updateAgent = UpdateAgent.getInstance();
        // These global UpdateConfig settings are applied on every call, before the check starts.
        UpdateConfig.setHideAppStore(true);
        UpdateConfig.setNoIgnore(true);
        // With no agent instance, nothing further happens and no answer is sent.
        if (updateAgent != null) {
            updateAgent.setCallback(new UpdateCallback() {
                @Override
                public void onResult(int status, UpdateResponse updateInfo) {
                    // A destroyed page gets no answer, and the preferences are left unchanged.
                    if (AndroidUtils.isActivityDestroyed(context)) {
                        return;
                    }
                    Context appContext = AndroidUtils.getAppContext();
                    switch (status) {
                        case 0: // has update
                            // Stores the server's version_code and version before answering true.
                            PreferenceUtils.putInt(appContext, "version_code", updateInfo.version_code);
                            PreferenceUtils.putString(appContext, "version", updateInfo.version);
                            callback.actionDidFinish(null, true);
                            break;
                        case 1: // has no update
                            ToastUtils.showShortToast("当前是最新版本");
                            // With no update, the installed version code and name are written into
                            // the same keys, so they then match the running app.
                            PreferenceUtils.putInt(appContext, "version_code",
                                    AppInfoUtils.getAppVersionCode(AndroidUtils.getAppContext()));
                            PreferenceUtils.putString(appContext, "version",
                                    AppInfoUtils.getAppVersionName(AndroidUtils.getAppContext()));
                            callback.actionDidFinish(null, false);
                            break;
                        // Any other status answers false without touching the preferences.
                        default:
                            callback.actionDidFinish(null, false);
                    }
                }

            });

            updateAgent.checkUpdateForce();
        }
    }

}
