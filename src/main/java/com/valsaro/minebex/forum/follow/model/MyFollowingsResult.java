/*
 * One page of the users someone follows, plus the follow total as text and as a number. Note that
 * the number comes from "follow_count_int". getList supplies the "follow_users" array, or an empty
 * list when it is missing.
 */
package com.valsaro.minebex.forum.follow.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class MyFollowingsResult extends PageModel<Follower> {

    @SerializedName("follow_count_str")
    public String follow_count_str;

    @SerializedName("follow_count_int")
    public int follow_count;

    @SerializedName("follow_users")
    private List<Follower> followings;

    @Override
    public List<Follower> getList() {
        if (followings == null) {
            followings = new ArrayList<>(0);
        }
        return followings;
    }
}
