/*
 * One page of a user's fans for the paging loader, plus the fan total as a number and as display
 * text. getList hands the loader the "fans" array, or an empty list when it is absent.
 */
package com.valsaro.minebex.forum.follow.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class MyFansResult extends PageModel<Follower> {

    @SerializedName("fans_count")
    public int fans_count;

    @SerializedName("fans_count_str")
    public String fans_count_str;

    @SerializedName("fans")
    private List<Follower> fans;

    @Override
    public List<Follower> getList() {
        if (fans == null){
            fans = new ArrayList<>(0);
        }
        return fans;
    }
}
