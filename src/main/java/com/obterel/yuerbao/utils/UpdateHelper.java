/*
 * Runs the update check for every channel except one fixed channel name and records the latest
 * known version code in preferences, so hasNewVersion can answer without the network. checkUpdate
 * sets the global update flags and the result callback before starting the check. The callback
 * stores either the server's version or, when the app is already up to date, the installed
 * version.
 */
package com.obterel.yuerbao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.android.update.UpdateAgent;
import com.valsaro.android.update.UpdateConfig;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

public class UpdateHelper {
    public static boolean isGooglePlayChannel() {
        return TextUtils.equals(AppInfoUtils.getChannel(AndroidUtils.getAppContext()), "y_google_play");
    }

    /**
     * Compares the stored version_code with the installed one. A stored 120 against an installed
     * 118 means a newer version exists; after an up-to-date result the two are equal and this
     * returns false.
     */
    public static boolean hasNewVersion() {
        return !isGooglePlayChannel() && (PreferenceUtils.getInt(AndroidUtils.getAppContext(), "version_code")
                > AppInfoUtils.getAppVersionCode(AndroidUtils.getAppContext()));
    }

    public static void checkUpdate(boolean manualUpdate, final boolean showToast) {
        if (!UpdateHelper.isGooglePlayChannel()) {
            UpdateAgent updateAgent = UpdateAgent.getInstance();
            UpdateConfig.setHideAppStore(true);
            UpdateConfig.setNoIgnore(true);
            if (updateAgent != null) {
                // The callback is set before the check starts so that this check's result reaches
                // it.
                updateAgent.setCallback((updateStatus, updateResponse) -> {
                    Context context = AndroidUtils.getAppContext();
                    switch (updateStatus) {
                        case 0:
                            // Status 0 stores the version code and name reported in the update
                            // response.
                            PreferenceUtils.putInt(context, "version_code", updateResponse.version_code);
                            PreferenceUtils.putString(context, "version", updateResponse.version);
                            break;
                        case 1:
                            if (showToast) {
                                ToastUtils.showShortToast("当前是最新版本");
                            }
                            // Storing the installed version here overwrites any earlier, newer
                            // value, so hasNewVersion turns false.
                            PreferenceUtils.putInt(context, "version_code",
                                    AppInfoUtils.getAppVersionCode(AndroidUtils.getAppContext()));
                            PreferenceUtils.putString(context, "version",
                                    AppInfoUtils.getAppVersionName(AndroidUtils.getAppContext()));
                            break;
                        default:
                            break;
                    }
                });
                if (manualUpdate) {
                    updateAgent.checkUpdateForce();
                } else {
                    updateAgent.checkUpdate();
                }
            }
        }
    }
}
