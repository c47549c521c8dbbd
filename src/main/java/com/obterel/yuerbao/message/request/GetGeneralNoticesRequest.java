/*
 * Builds a yuerbao.user.notice.get request for one notice type with a fixed limit of 20; the
 * optional setters add nid and page_type to the same request before it is sent.
 */
package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.GeneralNotices;
import com.valsaro.android.net.BaseApiRequest;

public class GetGeneralNoticesRequest extends BaseApiRequest<GeneralNotices> {
    public GetGeneralNoticesRequest(int type) {
        setApiMethod("yuerbao.user.notice.get");
        addParam("type", type);
        addParam("limit", 20);
    }

    public void setNid(long notificationId) {
        addParam("nid", notificationId);
    }

    public void setPageType(int pageType) {
        addParam("page_type", pageType);
    }
}
