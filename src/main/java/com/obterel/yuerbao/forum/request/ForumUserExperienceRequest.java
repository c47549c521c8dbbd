/*
 * Builds a GET request for the wiki comment list on one user's home page, with the user selected
 * by the userId sent as user_id.
 */
package com.obterel.yuerbao.forum.request;

import com.obterel.yuerbao.forum.model.ForumMyExperienceReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class ForumUserExperienceRequest extends BaseApiRequest<ForumMyExperienceReqResult> {
    public ForumUserExperienceRequest(String userId) {
        setAPI("yuerbao.user.home.wiki.comment.list");
        setParam("user_id", userId);

        setRequestType(HBNetRequest.RequestType.GET);
    }
}
