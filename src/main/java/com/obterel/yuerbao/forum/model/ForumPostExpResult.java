/*
 * Pages the "wiki_comments" array as ForumPostExpData items, and getList returns the list itself,
 * which is null when the key is absent.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumPostExpResult extends PageModel {

    @Expose
    @SerializedName("wiki_comments")
    public List<ForumPostExpData> mWikiList;

    @Override
    public List<ForumPostExpData> getList() {
        return mWikiList;
    }

}
