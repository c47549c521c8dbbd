/*
 * Paged request that only sets its API method name and parses each page into
 * MyProfessorQuestionList.
 */
package com.obterel.yuerbao.tool.professor.request;

import com.obterel.yuerbao.tool.professor.model.MyProfessorQuestionList;
import com.valsaro.android.loader.PageRequest;

public class MyProfessorQuestionRequest extends PageRequest<MyProfessorQuestionList> {

    public MyProfessorQuestionRequest() {
        setMethod("yuerbao.mom.problem.mine.list");
    }
}
