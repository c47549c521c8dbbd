/*
 * Maps one page of posts for a keyword; getList returns mPosts as parsed, null when posts is
 * absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumLabelPostData extends PageModel<Post> {

    @SerializedName("keyword")
    public String mKeyword;

    @SerializedName("posts")
    public List<Post> mPosts;

    @Override
    public List<Post> getList() {
        return mPosts;
    }

}
