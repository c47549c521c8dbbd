/*
 * Paged response listing recommended users grouped by tag. Gson fills tagRecommendUsers, and
 * getList hands that list to the PageModel base as the page's items.
 */
package com.valsaro.minebex.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class InviteToAnswerListResult extends PageModel<InviteToAnswerListResult.RecommendTag> {

    @SerializedName("tag_recommend_users")
    public List<RecommendTag> tagRecommendUsers;


    @Override
    public List<RecommendTag> getList() {
        // A missing list becomes an empty one, so callers never receive null. It is created once
        // and stored, so later calls return the same instance.
        if (tagRecommendUsers == null) {
            tagRecommendUsers = new ArrayList<>(0);
        }
        return tagRecommendUsers;
    }

    /**
     * One tag group; recommendUsers stays null when the JSON omits it.
     */
    public static class RecommendTag {
        @SerializedName("tag_name")
        public String tagName;

        @SerializedName("recommend_users")
        public List<RecommendUser> recommendUsers;
    }

    public static class RecommendUser {
        @SerializedName("uid")
        public int userId;
        @SerializedName("nick")
        public String nick;
        @SerializedName("avatar")
        public String avatar;
        // 已邀请
        @SerializedName("hasInvited")
        public boolean invited;
        @SerializedName("desc")
        public String description;
    }

    public static class InviteNote {
        public String content;
    }
}
