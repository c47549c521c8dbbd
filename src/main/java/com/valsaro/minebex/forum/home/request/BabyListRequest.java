/*
 * Builds the request for the yuerbao.user.yuer.baby.list method; bid is sent only when positive,
 * so zero or a negative value leaves it out.
 */
package com.valsaro.minebex.forum.home.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.home.model.YuerHomeBabyList;

public class BabyListRequest extends BaseApiRequest<YuerHomeBabyList> {
  public BabyListRequest(long bid) {
    setMethod("yuerbao.user.yuer.baby.list");
    if (bid > 0) {
      addParam("bid", bid);
    }
  }
}
