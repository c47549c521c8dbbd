/*
 * Builds a request to the birth-calculate API method, sending the last menses date and the cycle
 * length as parameters; the reply is typed as ConfinementDateResult.
 */
package com.obterel.yuerbao.time.baby.request;

import com.obterel.yuerbao.time.baby.model.ConfinementDateResult;
import com.valsaro.android.net.BaseApiRequest;

public class ConfinementDateRequest extends BaseApiRequest<ConfinementDateResult> {

    public ConfinementDateRequest(String date, int duration) {
        this.setMethod("yuerbao.tool.birth.calculate");
        addParam("last_menses", date);
        addParam("menses_cycle", duration);
    }
}
