/*
 * Paged request for a user's fans list, sending the given uid as "user_id" and parsing each page
 * into MyFansResult.
 */
package com.valsaro.minebex.forum.follow.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.follow.model.MyFansResult;

public class FansListRequest extends PageRequest<MyFansResult> {

    public FansListRequest(int uid) {
        setMethod("yuerbao.forum.follow.fans.list");
        setRequestType(Integer.MAX_VALUE);
        addParam("user_id", uid);
    }
}
