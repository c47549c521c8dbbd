package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Changes a baby's profile.
 */
public class BabyUpdateRequest extends BaseApiRequest<BabyResult> {

    /**
     * The callers (the baby profile pages) pass the new background and avatar images where BabyManager.updateBaby
     * names them name and nick, and the new name where it names the intro.
     */
    public BabyUpdateRequest(long babyId, String background, String avatar, int gender, long birthday, String name) {
        setMethod("yuerbao.time.baby.update");
        addParam("bid", babyId);
        // Only the values given are changed.
        if (background != null) {
            addParam("background", background);
        }
        if (avatar != null) {
            addParam("avatar", avatar);
        }
        if (gender > 0) {
            addParam("gender", gender);
        }
        if (birthday > 0) {
            addParam("birthday", birthday);
        }
        if (name != null) {
            addParam("baby_name", name);
        }
    }
}
