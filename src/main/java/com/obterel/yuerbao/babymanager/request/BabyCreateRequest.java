package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Creates a baby (born, or expected on the due date) with the user's relation to it.
 */
public class BabyCreateRequest extends BaseApiRequest<BabyResult> {

    public BabyCreateRequest(String birthday, int gender, int relation, long dueDate, String relationName) {
        setMethod("yuerbao.time.baby.create");
        if (birthday != null) {
            addParam("birthday", birthday);
        }
        addParam("gender", gender);
        addParam("relation", relation);
        if (dueDate > 0) {
            addParam("due_date", dueDate);
        }
        if (relationName != null) {
            addParam("relation_name", relationName);
        }
    }
}
