package com.obterel.yuerbao.video.home.request;

import com.obterel.yuerbao.video.home.model.ShrotVideoRedpot;
import com.valsaro.android.net.BaseApiRequest;

/**
 * Asks whether the follow tab has videos newer than the last one seen there.
 */
public class RedPotRequest extends BaseApiRequest<ShrotVideoRedpot> {

    public RedPotRequest(String lastViewId) {
        setMethod("yuerbao.show.follow.redpot.get");
        addQueryParam("last_view_id", lastViewId);
    }
}
