/*
 * Paged result for ForumUserPostsRequest whose getList returns the posts array, each item a
 * ForumMyPostData with its content, group and recommendation fields.
 */
package com.valsaro.minebex.forum.yuerbao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumProfilePostsReqResult extends PageModel<ForumMyPostData> {

    @Expose
    @SerializedName("posts")
    public List<ForumMyPostData> mPostList;

    @Override
    public List<ForumMyPostData> getList() {
        return mPostList;
    }
}
