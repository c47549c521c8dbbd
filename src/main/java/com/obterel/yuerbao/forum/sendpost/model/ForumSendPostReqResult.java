/*
 * Carries the id of a newly published post, read by Gson from "post_id".
 */
package com.obterel.yuerbao.forum.sendpost.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class ForumSendPostReqResult extends BaseModel {
    /**
     * 	发布帖子的id
     */
    @SerializedName("post_id")
    public String mPostId;

}
