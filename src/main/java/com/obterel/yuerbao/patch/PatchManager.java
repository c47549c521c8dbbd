package com.obterel.yuerbao.patch;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.android.hbpatch.app.HotfixManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.PreferenceUtils;

/**
 * At start, offers the patch module the hotfix that an earlier config named for this app version
 * (ConfigManager keeps the config's "hotfix" value with the version it came for). A fresh config
 * offers its own hotfix when it arrives.
 */
public class PatchManager {

    public static void loadPatch() {
        Context context = AndroidUtils.getAppContext();
        String hotfix = PreferenceUtils.getString(context, "hotfix");
        if (!TextUtils.isEmpty(hotfix)
                && PreferenceUtils.getInt(context, "hotfix_app_version") == AppInfoUtils.getAppVersionCode(context)) {
            HotfixManager.applyPatch(false, hotfix);
        }
    }
}
