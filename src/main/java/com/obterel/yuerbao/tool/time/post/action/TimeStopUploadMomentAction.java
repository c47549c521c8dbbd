/*
 * An action that stops MomentPostService through the Context that DensityUtils.getContext
 * supplies, and returns null because it has no result to hand back.
 */
package com.obterel.yuerbao.tool.time.post.action;

import android.content.Context;
import android.content.Intent;

import com.obterel.yuerbao.tool.time.post.MomentPostService;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.DensityUtils;

public class TimeStopUploadMomentAction extends BaseAction {
    @Override
    public Object action() {
        Context context = DensityUtils.getContext();
        context.stopService(new Intent(context, MomentPostService.class));
        return null;
    }
}
