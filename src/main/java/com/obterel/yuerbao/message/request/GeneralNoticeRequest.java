package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.GeneralNotices;
import com.valsaro.android.loader.PageRequest;

/**
 * One page of the notices of a type (activity notices, fans ...), with its tabs.
 */
public class GeneralNoticeRequest extends PageRequest<GeneralNotices> {

    public GeneralNoticeRequest(int type) {
        setApiMethod("yuerbao.user.notice.get");
        addParam("type", type);
    }

    public void setTargetId(long targetId) {
        addParam("target_id", targetId);
    }

    /** Whether the user has already seen the tabs. */
    public void setTabShown(boolean tabShown) {
        addParam("tab_shown", tabShown ? 1 : 0);
    }

    public void setBid(long bid) {
        addParam("bid", bid);
    }

    public void setShowBubble(boolean showBubble) {
        addParam("show_bubble", showBubble ? 1 : 0);
    }
}
