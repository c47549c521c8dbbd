/*
 * Dismisses the FloatingManager instance as a side effect of the base action's getEmptyResult
 * call, then returns null.
 */
package com.obterel.yuerbao.time.floating.action;

import com.obterel.yuerbao.time.floating.FloatingManager;
import com.valsaro.android.action.BaseAction;

public class FloatingDismissAction extends BaseAction {

    @Override
    public Object getEmptyResult() {
        FloatingManager.getInstance().dismiss();
        return null;
    }
}
