/*
 * Request for the notice counter object, parsed into NoticeBadge and used by
 * BadgeManager.dispatchBadges.
 */
package com.obterel.yuerbao.badge;

import com.valsaro.android.net.BaseApiRequest;

public class NoticeBadgeRequest extends BaseApiRequest<NoticeBadge> {

    public NoticeBadgeRequest() {
        setMethod("yuerbao.user.counter.get");
        forceRefresh();
        setSilent(true);
    }
}
