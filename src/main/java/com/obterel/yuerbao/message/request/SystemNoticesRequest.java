package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.SystemNotices;
import com.valsaro.android.loader.PageRequest;

/**
 * One page of the system messages.
 */
public class SystemNoticesRequest extends PageRequest<SystemNotices> {

    public SystemNoticesRequest() {
        setApiMethod("yuerbao.user.system.notice.list");
    }

    /** Continues after the message with this id; 0 loads from the newest. */
    public SystemNoticesRequest setLastId(int lastId) {
        addParam("last_id", lastId);
        return this;
    }
}
