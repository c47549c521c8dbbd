/*
 * Builds the API call that sets one user's relation to a baby by sending the user id, baby id and
 * relation code together.
 */
package com.obterel.yuerbao.babymanager.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

/**
 * Sets a user's relation to a baby.
 */
public class BabyRelationUpdateRequest extends BaseApiRequest<ApiError> {

    public BabyRelationUpdateRequest(int userId, long babyId, int relation) {
        setMethod("yuerbao.time.baby.relation.update");
        addParam("user_id", userId);
        addParam("bid", babyId);
        addParam("relation", relation);
    }
}
