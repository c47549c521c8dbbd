/*
 * Builds a GET API request for the user home post list method, sending the given uid as the
 * user_id URL parameter and typing the result as ProfileUserReqResult.
 */
package com.obterel.yuerbao.main.profile;

import com.valsaro.android.frame.ApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;
import com.valsaro.android.nuwa.Hack;

public class ProfileUserInfoRequset extends ApiRequest<ProfileUserReqResult> {

    public ProfileUserInfoRequset(String uid){
        setMethod("yuerbao.user.home.post.list");
        addUrlParam("user_id", uid);
        setRequestType(HBNetRequest.RequestType.GET);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
