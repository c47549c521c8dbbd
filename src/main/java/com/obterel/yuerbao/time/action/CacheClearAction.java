/*
 * Handles a parameterless bridge action by requesting the guide popups, then returns null.
 */
package com.obterel.yuerbao.time.action;

import com.obterel.yuerbao.time.utils.GuidePopupHelper;
import com.valsaro.android.action.BaseAction;

public class CacheClearAction extends BaseAction {
    @Override
    public Object getEmptyResult() {
        GuidePopupHelper.requestGuidePopups();
        return null;
    }
}
