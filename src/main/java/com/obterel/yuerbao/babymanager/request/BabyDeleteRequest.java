package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Stops following the baby (deletes it when nobody else follows it).
 */
public class BabyDeleteRequest extends BaseApiRequest<BabyResult> {

    public BabyDeleteRequest(long babyId) {
        setMethod("yuerbao.time.baby.delete");
        addParam("bid", babyId);
    }
}
