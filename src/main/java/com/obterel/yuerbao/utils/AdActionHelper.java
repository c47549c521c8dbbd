/*
 * Handles a click on an ad. An ad that needs a newer app version triggers an update check instead
 * of opening. A click with nonzero rid and sid is reported through AnalyseManager.onAdClick, and
 * the ad's target is then opened through UrlRouter from the host Context or the Fragment's
 * activity. isAppVersionSupported compares dotted version strings part by part.
 */
package com.obterel.yuerbao.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.minebex.android.hbrouter.util.DeviceHelper;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.utils.AndroidUtils;

import java.util.Map;

public class AdActionHelper {

    /**
     * host must be a Context or a Fragment attached to an activity; anything else throws
     * IllegalStateException after the analytics report has already been sent.
     */
    public static void handleAdClick(AdItem ad, Object host) {
        String needVer = ad.ver;
        if (!TextUtils.isEmpty(needVer) && !isAppVersionSupported(AndroidUtils.getAppContext(), needVer)) {
            UpdateHelper.checkUpdate(true, true);
            return;
        }

        if (ad.rid != 0 && ad.sid != 0) {
            // record ad click
            Map<String, Object> imp = new ArrayMap<>();
            imp.put("target", ad.target);
            imp.put("rid", ad.rid);
            imp.put("sid", ad.sid);
            imp.put("title", ad.title);
            imp.put("e_name", ad.eName);
            AnalyseManager.getInstance().onAdClick(host, null, imp);
        }

        if (host instanceof Context) {
            UrlRouter.openUrl(ad.target, (Context) host);
        } else if (host instanceof Fragment && ((Fragment) host).getActivity() != null) {
            UrlRouter.openUrl(ad.target, ((Fragment) host).getActivity());
        } else {
            throw new IllegalStateException("object 必须是当前广告所在的activity活着fragment");
        }
    }

    /**
     * 当前应用版本是否满足需求
     *
     * @param needVer 应用版本要求，如1.0.3
     */
    public static boolean isAppVersionSupported(Context context, String needVer) {
        if (TextUtils.isEmpty(needVer)) return true;
        boolean res = false;
        String appVer = DeviceHelper.getAppVersion(context);
        try {
            String[] needVervs = needVer.split("\\.");
            String[] appVervs = appVer.split("\\.");
            // Only the leading parts both strings share are compared as numbers, and the first
            // difference decides, e.g. app 1.2.0 against need 1.10 returns false at the second
            // part because 2 < 10.
            int len = Math.min(needVervs.length, appVervs.length);
            for (int i = 0; i < len; ++i) {
                int nv = Integer.valueOf(needVervs[i]);
                int av = Integer.valueOf(appVervs[i]);
                if (av > nv) {
                    return true;
                } else if (av < nv) {
                    return false;
                }
            }
            // 进入这个地方说明前面的版本号是相等的，更精确的版本号交给String比较
            res = appVer.compareTo(needVer) >= 0;
        } catch (Exception e) {
            // A non-numeric part makes Integer.valueOf throw, and the method then returns false.
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }
}
