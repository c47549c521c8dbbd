/*
 * Response of the yuerbao.mom.problem.top.get call, extending ApiError. Gson fills the patient
 * count, tabs, hot and default keywords, ask texts, recommended doctors, bottom button title and
 * icon flag, an ads index, the ask link and an unread flag.
 */
package com.obterel.yuerbao.tool.professor.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;

public class ProfessorQuestionTopResult extends ApiError {

    @SerializedName("patient_num")
    public String mPatientNum;
    @SerializedName("tabs")
    public ArrayList<ProfessorTab> mTabList;
    @SerializedName("hot_keywords")
    public ArrayList<String> mHotTags;
    @SerializedName("default_keyword")
    public String mKeyWord;
    @SerializedName("ask_texts")
    public ArrayList<AskText> mAskProfessorList;
    @SerializedName("recom_doctors")
    public ArrayList<RecommendedDoctor> mRecomProfessors;
    @SerializedName("bottom_btn_title")
    public String mBottomBtnText;
    @SerializedName("show_bottom_btn_icon")
    public boolean mShowBtnIcon;
    @SerializedName("ads_index")
    public int mAdsIndex;
    @SerializedName("ask_target_url")
    public String mAskTarget;
    @SerializedName("has_unread")
    public boolean mHasUnReadMsg;
}
