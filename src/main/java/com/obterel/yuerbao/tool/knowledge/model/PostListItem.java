/*
 * List entry built by Gson from a block with a header title, two target URLs and a posts array.
 * Each post holds a subject, a description and an avatar. The entry reports the post-list UI type.
 */
package com.obterel.yuerbao.tool.knowledge.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostListItem implements UiTyped {
    @SerializedName("title_target_url")
    public String titleTargetUrl;
    @SerializedName("content_target_url")
    public String contentTargetUrl;
    @SerializedName("top_title")
    public String topTitle;
    @SerializedName("posts")
    public ArrayList<PostItem> posts;

    /**
     * One element of the posts array, with its three strings left null when their keys are
     * missing.
     */
    public class PostItem {
        @SerializedName("subject")
        public String subject;
        @SerializedName("desc")
        public String desc;
        @SerializedName("avatar")
        public String avatar;
    }

    @Override
    public int getUIType() {
        return UiTyped.TYPE_POST_LIST_ITEM;
    }
}
