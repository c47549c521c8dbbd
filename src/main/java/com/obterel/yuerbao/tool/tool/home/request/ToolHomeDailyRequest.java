/*
 * Sets up a request for the "yuerbao.time.yuer.daily.get" API method with the caller's bid as a
 * parameter, its response typed as ToolHomeResult.
 */
package com.obterel.yuerbao.tool.tool.home.request;

import com.obterel.yuerbao.tool.tool.home.model.ToolHomeResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.nuwa.Hack;

public class ToolHomeDailyRequest extends BaseApiRequest<ToolHomeResult> {
    public ToolHomeDailyRequest(long bid) {
        setApiMethod("yuerbao.time.yuer.daily.get");
        this.params.put("bid", bid);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
