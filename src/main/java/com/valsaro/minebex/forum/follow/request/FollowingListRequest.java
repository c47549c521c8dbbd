/*
 * Paged request for the users a given uid follows, sending it as "user_id" and parsing pages into
 * MyFollowingsResult.
 */
package com.valsaro.minebex.forum.follow.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.follow.model.MyFollowingsResult;

public class FollowingListRequest extends PageRequest<MyFollowingsResult> {

    public FollowingListRequest(int uid) {
        setMethod("yuerbao.forum.follow.list");
        setRequestType(Integer.MAX_VALUE);
        addParam("user_id", uid);
    }
}
