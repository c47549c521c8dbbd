/*
 * Pages a profile's "posts" array as ForumMyPostData items, and getList returns the decoded list,
 * which is null if the key is absent.
 */
package com.obterel.yuerbao.forum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.List;

public class ForumProfilePostsReqResult extends PageModel{

    @Expose
    @SerializedName("posts")
    public List<ForumMyPostData> mPostList;

    @Override
    public List<ForumMyPostData> getList() {
        return mPostList;
    }
}
