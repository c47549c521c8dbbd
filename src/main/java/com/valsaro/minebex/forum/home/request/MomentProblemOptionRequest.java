/*
 * Sends the three ids through addParam and api_v 2 through addQueryParam, with a request type one
 * below the Integer.MAX_VALUE used by the other requests here.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.home.model.MomentProblemOptionResult;

/**
 * 成长help困惑信息请求接口
 *
 */

public class MomentProblemOptionRequest extends BaseApiRequest<MomentProblemOptionResult> {

  public MomentProblemOptionRequest(int grow_id, int option_type,int fgc_type) {
    setRequestType(Integer.MAX_VALUE - 1);
    setMethod("yuerbao.tool.czbh.problem.option");
    addParam("grow_id", grow_id);
    addParam("option_type",option_type);
    addParam("fgc_type",fgc_type);
    addQueryParam("api_v",2);
  }
}
