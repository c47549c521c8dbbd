/*
 * Request for the forum activity list, answered with a ForumPromotionsReqResult.
 */
package com.valsaro.minebex.forum.promotion;

import com.valsaro.android.net.BaseApiRequest;

public class ForumPromotionsRequest extends BaseApiRequest<ForumPromotionsReqResult> {
    public ForumPromotionsRequest() {
        setMethod("yuerbao.forum.activity.list");
        setApiType(Integer.MAX_VALUE);
    }
}
