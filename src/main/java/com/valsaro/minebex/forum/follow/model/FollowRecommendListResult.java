/*
 * Parses the recommendation response's "talents" array into followers; the getter replaces a
 * missing array with an empty list, so callers never receive null.
 */
package com.valsaro.minebex.forum.follow.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class FollowRecommendListResult extends ApiError {

    @SerializedName("talents")
    private List<Follower> followers;

    public List<Follower> getFollowers() {
        if (followers == null) {
            followers = new ArrayList<>(0);
        }
        return followers;
    }
}
