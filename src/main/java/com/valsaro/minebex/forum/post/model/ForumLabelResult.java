/*
 * Holds the wiki and post lists from one label query, and its getters never return null.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.ArrayList;
import java.util.List;

public class ForumLabelResult extends BaseAnalyseModel{
    @SerializedName("wikis")
    private List<ForumLabelKnowledgeItem> mWikis;
    @SerializedName("posts")
    private List<ForumPostData> mPosts;

    public List<ForumLabelKnowledgeItem> getWikis() {
        // Replaces a null list with an empty one and stores it, so later calls return that same
        // list and anything added to it stays in this model.
        if (mWikis == null) {
            mWikis = new ArrayList<ForumLabelKnowledgeItem>(0);
        }
        return mWikis;
    }

    public List<ForumPostData> getPosts() {
        if (mPosts == null) {
            mPosts = new ArrayList<ForumPostData>(0);
        }
        return mPosts;
    }

}
