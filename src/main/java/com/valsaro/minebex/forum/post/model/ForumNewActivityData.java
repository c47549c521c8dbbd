/*
 * Maps one page of activity posts; getList hands post_activity_list to the paging code as parsed,
 * null when the key is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumNewActivityData extends PageModel<ForumNewActivityItem> {
    @SerializedName("post_activity_list")
    public List<ForumNewActivityItem> mItems;

    @Override
    public List<ForumNewActivityItem> getList() {
        return mItems;
    }


}
