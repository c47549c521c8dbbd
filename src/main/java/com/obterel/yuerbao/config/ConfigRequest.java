/*
 * Gateway request for the yuerbao_system_config module that hands back the response body as a raw
 * String, with a cache time of 300.
 */
package com.obterel.yuerbao.config;

import com.valsaro.android.net.BaseApiRequest;

public class ConfigRequest extends BaseApiRequest<String> {

    public ConfigRequest() {
        setBaseUrl("https://api.service.example/gw/route");
        setMethod("minebex.app.config.get");
        addParam("module", "yuerbao_system_config");
        setHttpsMode(true);
        setCacheTime(300);
    }
}
