package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Creates a baby with the user's relation to it: born on the birthday, or expected then (gender 3).
 */
public class BabyCreateRequest extends BaseApiRequest<BabyResult> {

    public BabyCreateRequest(String avatar, int relation, int gender, long birthday, String name) {
        setMethod("yuerbao.time.baby.create");
        if (avatar != null) {
            addParam("avatar", avatar);
        }
        addParam("relation", relation);
        addParam("gender", gender);
        addParam("birthday", birthday);
        if (name != null) {
            addParam("baby_name", name);
        }
    }
}
