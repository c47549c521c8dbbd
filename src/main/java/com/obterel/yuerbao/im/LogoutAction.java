/*
 * Performs the IM logout inside getEmptyResult. It stops IMService, clears the IM preference store
 * and deletes all IM database data, then logs success and returns null.
 */
package com.obterel.yuerbao.im;

import android.content.Context;
import android.content.Intent;

import com.obterel.yuerbao.im.service.IMService;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.im.xmppsdk.db.DBHelper;
import com.valsaro.im.xmppsdk.util.IMPreferencesUtil;

public class LogoutAction extends BaseAction {

    @Override
    public Object getEmptyResult() {
        // Uses the application context, so the logout does not depend on any activity.
        Context appContext = AndroidUtils.getAppContext();
        appContext.stopService(new Intent(appContext, IMService.class));
        IMPreferencesUtil.clear(appContext);
        DBHelper.delectAllIMData(appContext);
        com.orhanobut.logger.Logger.t("IMLogin").d("Logout IM success");
        return null;
    }

}
