/*
 * Fetches the operation reasons for a given source, parsed into ForumOperateReasonReqResult. The
 * constructor routes source through setSource, the same chained setter that callers can use.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.post.model.ForumOperateReasonReqResult;

public class OperateReasonRequest extends BaseApiRequest<ForumOperateReasonReqResult> {
    public OperateReasonRequest(String source) {
        setMethod("yuerbao.forum.operate.reason.get");
        setRequestType(Integer.MAX_VALUE);
        setSource(source);
    }

    public OperateReasonRequest setSource(String source) {
        addQueryParam("source", source);
        return this;
    }
}
