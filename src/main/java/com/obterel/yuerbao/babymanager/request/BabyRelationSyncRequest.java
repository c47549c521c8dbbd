package com.obterel.yuerbao.babymanager.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * Copies the user's relations to the other babies of the family.
 */
public class BabyRelationSyncRequest extends BaseApiRequest<ApiError> {

    public BabyRelationSyncRequest(long babyId) {
        setMethod("yuerbao.time.baby.relation.sync");
        addParam("bid", babyId);
    }
}
