/*
 * Decodes one page of the user's experience entries from "wiki_comments" and returns them,
 * possibly null, as the PageModel page list.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumMyExperienceReqResult extends PageModel{

    @Expose
    @SerializedName("wiki_comments")
    public List<ForumMyExperienceData> mExperienceList;

    @Override
    public List<ForumMyExperienceData> getList() {
        return mExperienceList;
    }
}
