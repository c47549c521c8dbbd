/*
 * Builds the API call that makes the given baby the user's current one; only the baby id is sent.
 */
package com.obterel.yuerbao.babymanager.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * Makes the baby the user's current one.
 */
public class BabySwitchRequest extends BaseApiRequest<ApiError> {

    public BabySwitchRequest(long babyId) {
        setMethod("yuerbao.time.baby.switch");
        addParam("bid", babyId);
    }
}
