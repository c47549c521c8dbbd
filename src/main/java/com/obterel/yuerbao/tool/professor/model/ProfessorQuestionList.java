/*
 * Page model for question results: Gson fills the problems array, and each item joins a doctor, a
 * reply and a patient to the question content and its target URL.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class ProfessorQuestionList extends PageModel<ProfessorQuestionList.ProfessorQuestionItem> {

    @SerializedName("problems")
    public ArrayList<ProfessorQuestionItem> mList;

    /**
     * Returns an empty list instead of null when the response had no problems key, so callers can
     * iterate without a check.
     */
    @Override
    public List<ProfessorQuestionItem> getList() {
        return mList == null ? new ArrayList<ProfessorQuestionItem>(0) : mList;
    }

    public class ProfessorQuestionItem {
        @SerializedName("content")
        public String content;
        @SerializedName("doctor")
        public DoctorInfo doctor;
        @SerializedName("target_url")
        public String targetUrl;
        @SerializedName("reply")
        public ReplyInfo reply;
        @SerializedName("patient")
        public PatientInfo patient;
    }
}
