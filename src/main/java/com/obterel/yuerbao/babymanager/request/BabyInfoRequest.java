/*
 * Builds the API call that fetches one baby's BabyInfo, sending only the baby id as "bid".
 */
package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyInfo;
import com.valsaro.android.net.BaseApiRequest;

/**
 * One baby.
 */
public class BabyInfoRequest extends BaseApiRequest<BabyInfo> {

    public BabyInfoRequest(long babyId) {
        setMethod("yuerbao.time.baby.get");
        addParam("bid", babyId);
    }
}
