/*
 * Page model for a list of questions: Gson fills the problems array and an empty_target_url
 * string, and getList gives the page loader a list that is never null. Each item carries a show
 * time, content, a target URL, a DoctorInfo, an integer status and a status description.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class MyProfessorQuestionList extends PageModel<MyProfessorQuestionList.MyProfessorQuestionItem> {

    /**
     * Status codes 1 to 7 are declared here for comparing with an item's status field; nothing in
     * this class reads them.
     */
    public static final int NEW_PROBLEM = 1;//新提交问题
    public static final int IN_SOLVEING = 2;
    public static final int HAD_COMMTNE_BUT_NOT_SEE = 3;
    public static final int HAD_COMMTNE_AND_SEE = 4;
    public static final int CLOSE_BUT_NOT_COMMTNE = 5;
    public static final int SYSTEM_REPORT = 6;
    public static final int HAD_FINISHED = 7;

    @SerializedName("problems")
    public ArrayList<MyProfessorQuestionItem> mProblemsList;

    @SerializedName("empty_target_url")
    public String mAskProfessorURL;

    @Override
    public List<MyProfessorQuestionItem> getList() {
        return mProblemsList == null ? new ArrayList<MyProfessorQuestionItem>(0) : mProblemsList;
    }

    public class MyProfessorQuestionItem {
        @SerializedName("show_time")
        public String showTime;
        @SerializedName("content")
        public String content;
        @SerializedName("target_url")
        public String targetUrl;
        @SerializedName("doctor")
        public DoctorInfo doctor;
        @SerializedName("status")
        public int status;
        @SerializedName("status_desc")//问题状态描述
        public String statusDesc;
    }
}
