/*
 * The constructor takes a user id, sent as the user_id query parameter, and asks for that user's
 * wiki comments with page size Integer.MAX_VALUE, decoded as ForumMyExperienceReqResult.
 */
package com.valsaro.minebex.forum.yuerbao.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyExperienceReqResult;

public class ForumUserExperienceRequest extends PageRequest<ForumMyExperienceReqResult>{
    public ForumUserExperienceRequest(String userId) {
        setMethod("yuerbao.user.home.wiki.comment.list");
        addQueryParam("user_id", userId);
        setPageSize(Integer.MAX_VALUE);
    }
}
