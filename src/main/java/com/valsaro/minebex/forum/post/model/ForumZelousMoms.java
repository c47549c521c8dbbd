/*
 * Gson-mapped response holding a list of ForumZelousMom entries and a single URL string beside
 * them.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumZelousMoms extends ApiError{
    @SerializedName("zelous_mom_lists")
    public List<ForumZelousMom> mMoms;
    @SerializedName("zelous_mom_url")
    public String mMomUrl;
}
