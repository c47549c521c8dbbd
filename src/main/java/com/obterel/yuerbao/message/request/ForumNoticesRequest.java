package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.GeneralNotices;
import com.valsaro.android.loader.PageRequest;

/**
 * One page of the forum notices of a type.
 */
public class ForumNoticesRequest extends PageRequest<GeneralNotices> {

    public ForumNoticesRequest(int type) {
        setApiMethod("yuerbao.user.notice.get");
        addParam("type", type);
        addParam("scene", "forum");
    }
}
