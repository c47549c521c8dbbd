/*
 * Builds a silent status-check request whose URL comes from the check_server_url config value,
 * with a built-in address as the fallback.
 */
package com.obterel.yuerbao.checkservice;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.LogUtils;

public class CheckServiceRequest extends BaseApiRequest<CheckServiceResult> {

    public CheckServiceRequest() {
        setUrl(ConfigManager.getString2("check_server_url", "http://status.cdn.example/app/status.json"));
        // HTTPS mode is turned off only while debug logging is enabled.
        if (LogUtils.debugEnabled) {
            setHttpsMode(false);
        } else {
            setHttpsMode(true);
        }
        setShowErrorToast(false);
        setSilent(true);
        forceRefresh();
    }
}
