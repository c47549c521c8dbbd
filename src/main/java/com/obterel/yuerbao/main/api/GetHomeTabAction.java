/*
 * Reports the top activity's current tab index when it is a live HomeActivity; a destroyed top
 * activity or one of any other type gives -1.
 */
package com.obterel.yuerbao.main.api;

import android.app.Activity;

import com.obterel.yuerbao.main.activity.HomeActivity;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;

public class GetHomeTabAction extends BaseAction {

    @Override
    public Object getEmptyResult() {
        Activity activity = ActivityHelper.getTopActivity();
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            if (activity instanceof HomeActivity) {
                return ((HomeActivity) activity).getCurrentTabIndex();
            }
        }
        return -1;
    }
}
