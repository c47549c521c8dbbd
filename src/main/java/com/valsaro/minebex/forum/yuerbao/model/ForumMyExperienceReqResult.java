/*
 * Wraps the wiki_comments array of a response and hands it out through ListProvider.getList, so
 * code written against ListProvider reads the entries without knowing the JSON key.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.ListProvider;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumMyExperienceReqResult extends ApiError implements ListProvider<ForumMyExperienceData>{

    @Expose
    @SerializedName("wiki_comments")
    public List<ForumMyExperienceData> mExperienceList;

    /**
     * Returns the field as it is, which is null when the response has no wiki_comments key.
     */
    @Override
    public List<ForumMyExperienceData> getList() {
        return mExperienceList;
    }
}
