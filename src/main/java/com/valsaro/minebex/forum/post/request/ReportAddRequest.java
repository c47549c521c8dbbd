package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class ReportAddRequest extends BaseApiRequest<ApiError> {

    /**
     *
     * @param type 举报类型 0 其他 1 垃圾广告 2 色情低俗 3 违法信息 4 歧视问题
     * @param content 举报原因
     * @param correlationId 被举报的数据ID
     * @param correlationType 被举报的数据类型 0 post 1 comment 2 sub_comment
     * @param ip 0，非厨房用
     */
    public ReportAddRequest(int type, String content, String correlationId, int correlationType, int ip) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.report.add");
        // Both codes go out as raw ints with no range check; the list above gives their meaning.
        addParam("type", type);
        addParam("content", content);
        addParam("correlation_id", correlationId);
        addParam("correlation_type", correlationType);
        addParam("ip", ip);
    }
}
