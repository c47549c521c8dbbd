/*
 * Paged search request: sends the keyword and a fixed display_type of 0 as query parameters and
 * parses pages into ProfessorQuestionList.
 */
package com.obterel.yuerbao.tool.professor.request;

import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionList;
import com.valsaro.android.loader.PageRequest;

public class ProfessorQuestionSearchRequest extends PageRequest<ProfessorQuestionList> {

    public ProfessorQuestionSearchRequest(String keyword) {
        setMethod("yuerbao.mom.problem.search");
        addQueryParam("keyword", keyword);
        addQueryParam("display_type",0);
    }

}
