package com.valsaro.minebex.forum.profile;

import com.valsaro.android.frame.BaseApiRequest;

public class ProfileUserInfoRequset extends BaseApiRequest<ProfileUserReqResult>{

    public ProfileUserInfoRequset(String userIdAES){
        setApiMethod("yuerbao.user.home.post.list");
        addRequestParam("user_id",userIdAES);
        // Integer.MAX_VALUE as page size requests every post in one page.
        setPageSize(Integer.MAX_VALUE);
    }
}
