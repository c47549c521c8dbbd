/*
 * Gson-mapped paging model for group lists. The response carries three lists of the same item
 * type, but only one of them is handed to the PageModel paging machinery through getList.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumRecommendGroupData extends PageModel<ForumRecommendGroupItem> {

    @SerializedName("my_groups")
    public List<ForumRecommendGroupItem> mJoinedGroups;
    @SerializedName("visited_groups")
    public List<ForumRecommendGroupItem> mRecentGroups;
    @SerializedName("recommend_groups")
    public List<ForumRecommendGroupItem> mRecommendGroups;

    /**
     * Only recommend_groups feeds the page list. my_groups and visited_groups are parsed but not
     * returned here, so a response without recommend_groups gives a null list.
     */
    @Override
    public List<ForumRecommendGroupItem> getList() {
        return mRecommendGroups;
    }
}
