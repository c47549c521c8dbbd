/*
 * Request for a user's home post list, sending the uid as the user_id query parameter.
 */
package com.valsaro.minebex.forum.profile;

import com.valsaro.android.net.BaseApiRequest;

public class UserPostListRequest extends BaseApiRequest<ProfileUserReqResult> {

    public UserPostListRequest(String uid) {
        setMethod("yuerbao.user.home.post.list");
        addQueryParam("user_id", uid);
        setApiType(Integer.MAX_VALUE);
    }

}
