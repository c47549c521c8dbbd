/*
 * Maps one page of a user's activity entries together with that user; getList returns
 * post_activity_list as parsed, null when absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class ForumMyActivityData extends PageModel<ForumMyActivityItem> {
    @SerializedName("user")
    public ForumCommonUser mUser;
    @SerializedName("post_activity_list")
    public List<ForumMyActivityItem> mItems;

    @Override
    public List<ForumMyActivityItem> getList() {
        return mItems;
    }

}
