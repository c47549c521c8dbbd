/*
 * Builds a plain HTTP call that sets test-user status for this device. It sends the device's open
 * UDID, app type 1, and status 1 when enable is true, otherwise 0.
 */
package com.obterel.yuerbao.main.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DeviceUtils;

public class TestUserRequest extends BaseApiRequest<String>
{

    public TestUserRequest(boolean enable)
    {
        setUrl("http://apollo.corp.example/api/testuser");
        addParam("app_type", 1);
        setRequestType(2147483646);
        setHttpsMode(false);
        addParam("device_id", DeviceUtils.getOpenUdid(AndroidUtils.getAppContext()));
        addParam("status", enable ? 1 : 0);
    }

}
