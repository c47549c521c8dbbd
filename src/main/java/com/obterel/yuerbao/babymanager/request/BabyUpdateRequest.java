package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Changes a baby's profile.
 */
public class BabyUpdateRequest extends BaseApiRequest<BabyResult> {

    public BabyUpdateRequest(long babyId, String name, String nick, int gender, long birthday, String intro) {
        setMethod("yuerbao.time.baby.update");
        addParam("bid", babyId);
        // Only the values given are changed.
        if (name != null) {
            addParam("baby_name", name);
        }
        if (nick != null) {
            addParam("baby_nick", nick);
        }
        if (gender > 0) {
            addParam("gender", gender);
        }
        if (birthday > 0) {
            addParam("birthday", birthday);
        }
        if (intro != null) {
            addParam("intro", intro);
        }
    }
}
