/*
 * Gson model that maps the JSON keys trigger_count and target.
 */
package com.obterel.yuerbao.time.invite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteRule {

    @SerializedName("trigger_count")
    public List<Integer> triggerCounts;

    @SerializedName("target")
    public String target;
}
