/*
 * Reads the Long activity_id parameter, narrows it to int and has the FloatingManager instance
 * show that lottery, returning null without using the callback.
 */
package com.obterel.yuerbao.time.floating.action;

import com.obterel.yuerbao.time.floating.FloatingManager;
import com.valsaro.android.action.ActionCallback;
import com.valsaro.android.action.BaseAction;

import java.util.Map;

public class FloatingActivityAction extends BaseAction {

    @Override
    public Object execute(Map params, ActionCallback callback) {
        long id = (Long) params.get("activity_id");
        FloatingManager.getInstance().showLottery((int) id);
        return null;
    }
}
