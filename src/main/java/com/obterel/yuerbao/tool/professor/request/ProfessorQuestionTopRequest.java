/*
 * Request for the question page's top data; it sends api_v=1 as a query parameter and parses the
 * reply into ProfessorQuestionTopResult.
 */
package com.obterel.yuerbao.tool.professor.request;

import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionTopResult;
import com.valsaro.android.loader.PageRequest;

public class ProfessorQuestionTopRequest extends PageRequest<ProfessorQuestionTopResult> {

    public ProfessorQuestionTopRequest() {
        setMethod("yuerbao.mom.problem.top.get");
        addQueryParam("api_v", 1);
    }

}
