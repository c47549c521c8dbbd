/*
 * Builds a paged search request for questions whose subjects match a keyword, sending the keyword
 * as given with request type Integer.MAX_VALUE.
 */
package com.valsaro.minebex.forum.sendpost.request;

import com.valsaro.android.loader.PageRequest;
import com.valsaro.minebex.forum.sendpost.model.ForumSuggestionQuestionsResult;

/**
 * 搜索相关问题
 */
public class SuggestionQuestionsSearchRequest extends PageRequest<ForumSuggestionQuestionsResult> {

    public SuggestionQuestionsSearchRequest(String keyword) {
        setMethod("yuerbao.forum.wenda.post.subject.search");
        setRequestType(Integer.MAX_VALUE);
        addParam("keyword", keyword);
    }
}
