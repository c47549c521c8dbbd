/*
 * When the action runs without a result, it stops MomentPostService through the application
 * context and returns null.
 */
package com.obterel.yuerbao.time.post.action;

import android.content.Context;
import android.content.Intent;

import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.AndroidUtils;

public class StopPostServiceAction extends BaseAction {

    @Override
    public Object getEmptyResult() {
        Context context = AndroidUtils.getAppContext();
        context.stopService(new Intent(context, MomentPostService.class));
        return null;
    }
}
