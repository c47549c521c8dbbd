package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyRelationList;
import com.valsaro.android.net.BaseApiRequest;

/**
 * The relations the user can choose for the baby.
 */
public class BabyRelationRequest extends BaseApiRequest<BabyRelationList> {

    public BabyRelationRequest(long userId, long babyId) {
        setMethod("yuerbao.time.baby.relation.list");
        addParam("user_id", userId);
        addParam("bid", babyId);
    }
}
