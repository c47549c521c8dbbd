/*
 * Reply to SaveHeightAndWeightRequest, parsed by Gson on top of ActionMomentResult. It adds the
 * saved moment's id, its modification time, its text and a target link.
 */
package com.obterel.yuerbao.tool.growth.model;

import com.obterel.yuerbao.time.post.model.ActionMomentResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 宝宝成长分享model
 *
 */
public class SaveHeightAndWeightResult extends ActionMomentResult {

    @Expose
    @SerializedName("moment_id")
    public String moment_id;

    /**
     * These are long ids, while moment_id above is a String, so comparing them needs a conversion.
     */
    @Expose
    @SerializedName("del_moments")
    public ArrayList<Long> del_moments;

    @Expose
    @SerializedName("gmt_modified")
    public long gmt_modified;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("target_url")
    public String target_url;


}
