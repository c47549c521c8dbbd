/*
 * Builds the call that fetches mine home data as a MineHomeResult, whose groups still need
 * renderGroups afterwards.
 */
package com.obterel.yuerbao.main.mine.request;

import com.obterel.yuerbao.main.mine.model.MineHomeResult;
import com.valsaro.android.net.BaseApiRequest;

public class MineHomeRequest extends BaseApiRequest<MineHomeResult>
{
    public MineHomeRequest()
    {
        setMethod("yuerbao.user.home.get");
        addQueryParam("api_v", 5);
    }

}
