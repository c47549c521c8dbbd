/*
 * Parses a JSON tracking configuration and hands its NeZha data to ViewBindHelper, which merges it
 * into the top activity's decor view.
 */
package com.valsaro.minebex.automation;

import android.support.annotation.Keep;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.GsonUtils;

/**
 * Ut 数据处理
 *
 */
@Keep
public class UTDataParser {

    /**
     * 解析打点配置，并合并到当前页面
     */
    public static void parse(String data) {
        // Does nothing unless auto-tracking is on, so no parsing happens otherwise.
        if (!AnalyseActivity.isAutoTrack()) {
            return;
        }
        // Parse or merge failures are printed and swallowed, so malformed data never reaches the
        // caller.
        try {
            NeZhaData modal = GsonUtils.fromJson(data, NeZhaData.class);
            // A missing body or missing NeZha object leaves the page's data untouched.
            if (modal == null || modal.getNeZha() == null) {
                return;
            }
            ViewBindHelper.processOuterUt(ActivityHelper.getTopActivity(), modal.getNeZha());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


}
