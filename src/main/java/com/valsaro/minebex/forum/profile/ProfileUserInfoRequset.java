/*
 * Builds a paged API request for a user's home post list, keyed by user id, with maximum page
 * size.
 */
package com.valsaro.minebex.forum.profile;

import com.valsaro.android.loader.PageRequest;

public class ProfileUserInfoRequset extends PageRequest<ProfileUserReqResult>{

    public ProfileUserInfoRequset(String userIdAES){
        setApiMethod("yuerbao.user.home.post.list");
        addParam("user_id",userIdAES);
        setPageSize(Integer.MAX_VALUE);
    }
}
