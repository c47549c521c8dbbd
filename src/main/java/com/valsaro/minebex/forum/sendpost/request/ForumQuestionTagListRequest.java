/*
 * Builds the request for the forum question category list by calling the tag list method with
 * query parameter api_v set to 2.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.minebex.forum.sendpost.model.ForumQuestionTypesResult;

/**
 * 问题分类列表
 */
public class ForumQuestionTagListRequest extends BaseApiRequest<ForumQuestionTypesResult> {

    public ForumQuestionTagListRequest() {
        setMethod("yuerbao.forum.question.tag.list");
        addQueryParam("api_v",2) ;
    }


}
