package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Creates a baby with the user's relation to it, as BabyManager.createBaby's callers pass it: the avatar's
 * address, the relation, the gender, the birthday in seconds (the due date while expected) and the nickname.
 */
public class BabyCreateRequest extends BaseApiRequest<BabyResult> {

    public BabyCreateRequest(String avatar, int relation, int gender, long birthday, String nickName) {
        setMethod("yuerbao.time.baby.create");
        if (avatar != null) {
            addParam("avatar", avatar);
        }
        addParam("relation", relation);
        addParam("gender", gender);
        addParam("birthday", birthday);
        if (nickName != null) {
            addParam("baby_name", nickName);
        }
    }
}
