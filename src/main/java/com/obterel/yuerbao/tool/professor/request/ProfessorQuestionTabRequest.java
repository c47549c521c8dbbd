/*
 * Paged request for one tab's questions; it sends tab_id through addParam, unlike the
 * addQueryParam calls of the other requests.
 */
package com.obterel.yuerbao.tool.professor.request;

import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionList;
import com.valsaro.android.loader.PageRequest;

public class ProfessorQuestionTabRequest extends PageRequest<ProfessorQuestionList> {

    public ProfessorQuestionTabRequest(int tabId) {
        setMethod("yuerbao.mom.problem.tab.list");
        addParam("tab_id", tabId);
    }

}
