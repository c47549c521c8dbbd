/*
 * Registered router action that calls UpdateHelper.checkUpdate with the flags true and false, and
 * returns null.
 */
package com.obterel.yuerbao.main.api;

import com.minebex.android.hbrouter.action.HBAbstractAction;
import com.minebex.android.hbrouter.annotations.Action;
import com.obterel.yuerbao.utils.UpdateHelper;

/**
 * Registered under "minebex/show_update" in the Main bundle.
 */
@Action(bundleName = "Main", value = "minebex/show_update")
public class ShowUpdateAction extends HBAbstractAction<Void> {
    @Override
    public Object action() {
        UpdateHelper.checkUpdate(true, false);
        return null;
    }
}
