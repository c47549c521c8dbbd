/*
 * Records a share of one wiki entry, sending wiki_id through addParam, unlike CommentShareRequest,
 * which uses a query param.
 */
package com.obterel.yuerbao.tool.knowledge.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class WikiShareRequest extends BaseApiRequest<ApiError> {

    public WikiShareRequest(String wikiId) {
        setRequestType(2147483646);
        setMethod("yuerbao.forum.wiki.share.add");
        addParam("wiki_id", wikiId);
    }
}
