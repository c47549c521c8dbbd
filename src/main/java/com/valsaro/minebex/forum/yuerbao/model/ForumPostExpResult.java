/*
 * Paged result whose getList hands back the wiki_comments array as ForumPostExpData items.
 * ForumPostExpRequest names this type as its result.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumPostExpResult extends PageModel<ForumPostExpData>{

@Expose
@SerializedName("wiki_comments")
public List<ForumPostExpData> mWikiList;

    @Override
    public List<ForumPostExpData> getList() {
        return mWikiList;
    }
}
