/*
 * Builds the follow call: relation is sent only when it is positive, so 0 leaves it out, and
 * isSelect is sent as 1 or 0.
 */
package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Follows another family's baby by its invite code.
 */
public class BabyAddRequest extends BaseApiRequest<BabyResult> {

    public BabyAddRequest(int relation, String inviteCode, boolean isSelect) {
        setMethod("yuerbao.time.baby.follow");
        if (relation > 0) {
            addParam("relation", relation);
        }
        addParam("code", inviteCode);
        addParam("is_select", isSelect ? 1 : 0);
    }
}
