/*
 * Builds a GET request to the user wiki comment list; biz_type is sent only if setBizType is
 * called before the request is issued.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumPostExpResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumMyPostExpsRequsest extends BaseApiRequest<ForumPostExpResult> {

    public ForumMyPostExpsRequsest() {
        setAPI("yuerbao.user.wiki.comment.list");

        setRequestType(HBNetRequest.RequestType.GET);
    }

    public void setBizType(int bizType) {
        addParam("biz_type", bizType);
    }
}
